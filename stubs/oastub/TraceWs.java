// OA server replacement (stubs/): hiTraceManagerWs, the workflow engine. A flow (workflow instance)
// has a title, an applicant, a form (table "forms"), a document body, attachments and its steps
// (table "steps", linked by their "next" ids); it waits at one step (flows.step) for that step's
// approvers and remembers the steps it went through (flows.path). A step's kind says what agreeing
// on it leads to: straight on, a free step the approver sets, a choice of branch, next approvers
// appointed from those offered or picked from everyone. Every action goes to table "records".
// The step screens' operations (free step, branch, approvers, hand-out, add tag) come last.
package oastub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TraceWs extends Service {

	/** The results the record shows, by saveTraceMind state (0 agree or save, 1 disagree, 2 read, 3 proof). */
	static final String AGREE = "同意", SAVE = "保存", DISAGREE = "不同意", READ = "已阅", PROOF = "校对", BACK = "退回";

	public TraceWs(OaServer server) {
		super(server);
		// The document body (正文) of a flow, as getTraceDocSrc names it.
		server.page("/OAapp/trace/", rest -> {
			Map<String, String> f = store.row("flows", rest.replace(".html", ""));
			return f.get("body").isEmpty() ? null : OaServer.html(f.get("title"), f.get("body"));
		});
	}

	// ----- Approvals (待我审批, 经我审批): counts, lists, the approval, its form, body and record -----

	/** doing: the flows waiting for the user; done: those the user has handled. */
	public String hiTraceManagerMenuWithCount(Call c) {
		String uid = c.userId();
		return Json.write(Json.obj("doing", Call.count("待我审批", pending(store, uid).size()), "done",
				Call.count("经我审批", handled(store, uid).size())));
	}

	public String fetchTraceInstanceIndexByWait(Call c) {
		return c.page(items(pending(store, c.userId())));
	}

	public String fetchTraceInstanceIndexByFinish(Call c) {
		return c.page(items(handled(store, c.userId())));
	}

	private static List<Object> items(List<Map<String, String>> flows) {
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> f : flows)
			items.add(Json.obj("traceInstanceIndexId", f.get("id"), "traceTitle", f.get("title")));
		return items;
	}

	/**
	 * The approval as this user sees it: read-only (viewFlg) when asked so or when it doesn't wait for
	 * the user; otherwise the buttons of its step, and back (isLastStepFlg) when it has a step before.
	 */
	public String traceView(Call c) {
		String uid = c.userId();
		Map<String, String> f = flow(c);
		Map<String, String> s = current(store, f);
		boolean view = c.flag("viewFlg") || !waitsFor(store, f, uid);
		String buttons = view ? "" : s.get("buttons");
		String remark = null;
		for (Map<String, String> r : store.where("records", "flow", f.get("id")))
			if (r.get("user").equals(uid) && (view || r.get("step").equals(s.get("id")) && r.get("result").equals(SAVE)))
				remark = r.get("opinion");
		return Json.write(Json.obj("traceInstanceIndexId", f.get("id"), "remark", remark == null ? "null" : remark,
				"traceTitleDetail", f.get("title"), "htmlFlg", !store.where("forms", "flow", f.get("id")).isEmpty(),
				"docFlg", !f.get("body").isEmpty(), "viewFlg", view, "isHandOutFlg", Store.listed(buttons, "handout"),
				"isAddFlg", Store.listed(buttons, "save"), "isHaveAddFlg", Store.listed(buttons, "addtag"),
				"isHaveNoFlg", Store.listed(buttons, "agree"), "isCheckFlg", Store.listed(buttons, "proof"),
				"isReadFlg", Store.listed(buttons, "read"), "isLastStepFlg", !view && ids(f.get("path")).size() > 1,
				"fileAry", Files.fsoArray(store, f.get("files"))));
	}

	/** The form: the main table's fields, and each sub-table's records (real arrays). */
	public String formShow(Call c) {
		Map<String, String> f = flow(c);
		List<Object> main = new ArrayList<Object>();
		Map<String, Map<String, List<Object>>> subs = new LinkedHashMap<String, Map<String, List<Object>>>();
		for (Map<String, String> row : store.where("forms", "flow", f.get("id"))) {
			Object field = Json.obj("functionId", row.get("field"), "functionName", row.get("value"));
			if (row.get("sub").isEmpty()) {
				main.add(field);
				continue;
			}
			subs.computeIfAbsent(row.get("sub"), k -> new LinkedHashMap<String, List<Object>>())
					.computeIfAbsent(row.get("row"), k -> new ArrayList<Object>()).add(field);
		}
		List<Object> subTables = new ArrayList<Object>();
		for (Map.Entry<String, Map<String, List<Object>>> sub : subs.entrySet())
			subTables.add(Json.obj("list_name", sub.getKey(), "list_content", new ArrayList<Object>(sub.getValue().values())));
		return Json.write(Json.obj("sub_tables", subTables, "main_table", main));
	}

	/** The path of the page showing the flow's document body (the app sends no user here). */
	public String getTraceDocSrc(Call c) {
		return "/OAapp/trace/" + c.str("traceInstanceIndexId") + ".html";
	}

	/** Applicant, start, attachments and the steps so far, each with its actions ("[]" when none). */
	public String recordShow(Call c) {
		Map<String, String> f = flow(c);
		List<Object> steps = new ArrayList<Object>();
		List<Object> actions = null;
		String last = null;
		for (Map<String, String> r : store.where("records", "flow", f.get("id"))) {
			if (!r.get("step").equals(last)) {
				// A new step each time the flow comes to a step again, numbered as the app shows them.
				last = r.get("step");
				actions = new ArrayList<Object>();
				steps.add(Json.obj("第" + (steps.size() + 1) + "步：", store.row("steps", last).get("name"), "detailAryNew", actions));
			}
			actions.add(Json.obj("审批结果", r.get("result"), "审批意见", r.get("opinion"), "审批时间", r.get("time"), "审批人",
					name(store, r.get("user"))));
		}
		return Json.write(Json.obj("traceTitle", f.get("title"), "userName", name(store, f.get("applicant")), "traceStartTime",
				f.get("started"), "fileAry", Files.fsoArray(store, f.get("files")), "objectsNew", Json.write(steps)));
	}

	/**
	 * The user's action on the step the flow waits at. State 0 agrees (or saves, on a step that has
	 * 保存 but no 同意), 1 disagrees (the flow stops), 2 marks read, 3 proof-reads. Saving keeps the
	 * opinion (offered again in the opinion box) and the flow where it is; the others go on as agree
	 * says. A flow not waiting for the user is refused.
	 */
	public String saveTraceMind(Call c) {
		String uid = c.userId();
		Map<String, String> f = waiting(c, uid);
		Map<String, String> s = current(store, f);
		String remark = remark(c);
		int state = c.num("state");
		String action = state == 1 ? DISAGREE : state == 2 ? READ : state == 3 ? PROOF
				: Store.listed(s.get("buttons"), "agree") ? AGREE : SAVE;
		if (action.equals(SAVE) || action.equals(DISAGREE)) {
			record(store, f, s, uid, action, remark);
			if (action.equals(DISAGREE))
				f.put("done", "2");
			return Json.write(reply(store, f, s, uid, state, action, remark, "OK",
					action.equals(SAVE) ? "保存成功" : "已提交：不同意，流程已终止"));
		}
		return Json.write(agree(store, f, s, uid, state, action, remark));
	}

	/** Sends the flow back to the step before the current one; the reply is shown as a toast. */
	public String backStep(Call c) {
		String uid = c.userId();
		Map<String, String> f = store.row("flows", c.str("traceInstanceIndexId"));
		List<String> path = ids(f.get("path")); // the steps it went through, the current one last
		if (!waitsFor(store, f, uid))
			return "2";
		Map<String, String> s = current(store, f), back = store.row("steps", path.get(path.size() - 2));
		record(store, f, s, uid, BACK, remark(c));
		s.put("acted", "");
		back.put("acted", "");
		f.put("step", back.get("id"));
		f.put("path", ";" + String.join(";", path.subList(0, path.size() - 1)) + ";");
		return "已退回上一步：" + back.get("name");
	}

	// ----- To-read (待我阅读): the flows handed out to the user, one of them, marking it read -----

	/** The user's unread items, the latest handed out first: the flow and the handout naming it. */
	public String fetchTraceHandout(Call c) {
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> h : unreadHandouts(store, c.userId())) {
			Map<String, String> f = store.row("flows", h.get("flow"));
			items.add(0, Json.obj("traceInstanceIndexId", f.get("id"), "traceTitle", f.get("title"), "traceHandoutId", h.get("id")));
		}
		return c.page(items);
	}

	/** An item handed out to the user: whether the flow has a form and a body, and its attachments. */
	public String detailRead(Call c) {
		Map<String, String> h = handout(c), f = store.row("flows", h.get("flow"));
		return Json.write(Json.obj("traceHandoutId", h.get("id"), "traceTitle", f.get("title"), "htmlFlg",
				!store.where("forms", "flow", f.get("id")).isEmpty(), "docFlg", !f.get("body").isEmpty(), "fileAry",
				Files.fsoArray(store, f.get("files"))));
	}

	/** 已阅: the item is read with the opinion given, and leaves the list; one read already is refused ("2"). */
	public String read(Call c) {
		Map<String, String> h = handout(c);
		if (!h.get("read").equals("0"))
			return "2";
		h.put("read", "1");
		h.put("remark", c.str("newRemark") == null ? "" : c.str("newRemark").trim());
		return "1";
	}

	/** The handout the call names (traceHandoutId). */
	private Map<String, String> handout(Call c) {
		c.user();
		return store.row("handouts", c.str("traceHandoutId"));
	}

	// ----- The engine: the routing operations (free step, branch, approvers, hand out, add tag) use these -----

	/** The flow the call names (traceInstanceIndexId). */
	private Map<String, String> flow(Call c) {
		c.user();
		return store.row("flows", c.str("traceInstanceIndexId"));
	}

	/** The flow the call names (traceInstanceIndexId), refused unless it waits for this user. */
	private Map<String, String> waiting(Call c, String uid) {
		Map<String, String> f = store.row("flows", c.str("traceInstanceIndexId"));
		if (!waitsFor(store, f, uid))
			throw new Call.Fault("该流程不在您的待办中");
		return f;
	}

	/** The opinion sent as remark, trimmed ("" when none). */
	private static String remark(Call c) {
		return c.str("remark") == null ? "" : c.str("remark").trim();
	}

	/** The step the flow waits at. */
	static Map<String, String> current(Store store, Map<String, String> flow) {
		return store.row("steps", flow.get("step"));
	}

	/** The ids of a ";a;b;" list, in order. */
	static List<String> ids(String list) {
		List<String> ids = new ArrayList<String>();
		for (String id : (list == null ? "" : list).split(";"))
			if (!id.trim().isEmpty())
				ids.add(id.trim());
		return ids;
	}

	/** Whether the running flow waits for this user: an approver of its step who hasn't acted (in turn, for "follow"). */
	static boolean waitsFor(Store store, Map<String, String> flow, String uid) {
		Map<String, String> s = current(store, flow);
		if (!flow.get("done").equals("0") || !Store.listed(s.get("approvers"), uid) || Store.listed(s.get("acted"), uid))
			return false;
		if (!"follow".equals(s.get("mode")))
			return true;
		for (String id : ids(s.get("approvers")))
			if (!Store.listed(s.get("acted"), id))
				return id.equals(uid);
		return false;
	}

	/** Whether the step is done once this user acts: any one approver ("or"), or the last of them. */
	static boolean lastToAct(Map<String, String> step, String uid) {
		String mode = step.get("mode");
		if (mode == null || mode.isEmpty() || mode.equals("or"))
			return true;
		for (String id : ids(step.get("approvers")))
			if (!id.equals(uid) && !Store.listed(step.get("acted"), id))
				return false;
		return true;
	}

	/** Adds an action to the flow's record. */
	static void record(Store store, Map<String, String> flow, Map<String, String> step, String uid, String result, String opinion) {
		store.insert("records", "flow", flow.get("id"), "step", step.get("id"), "user", uid, "result", result, "opinion",
				opinion, "time", Call.now());
	}

	/**
	 * Records the user's action at the step; once the step is done the flow moves to nextId (null:
	 * the step's own next, for a straight step; "0" or none: the flow ends). Returns the INFO to show.
	 */
	static String complete(Store store, Map<String, String> flow, Map<String, String> step, String uid, String result,
			String opinion, String nextId) {
		boolean done = lastToAct(step, uid);
		record(store, flow, step, uid, result, opinion);
		step.put("acted", (step.get("acted").isEmpty() ? ";" : step.get("acted")) + uid + ";");
		if (!done)
			return "已提交，等待其他人员审批";
		List<String> next = ids(nextId == null ? step.get("next") : nextId);
		if (next.isEmpty() || next.get(0).equals("0")) {
			flow.put("done", "1");
			return "审批完成，流程已结束";
		}
		Map<String, String> to = store.row("steps", next.get(0));
		to.put("acted", "");
		flow.put("step", to.get("id"));
		flow.put("path", flow.get("path") + to.get("id") + ";");
		return "已提交至下一步：" + to.get("name");
	}

	/**
	 * The user agrees (or proof-reads, reads) at the step: the action is recorded and the flow moves
	 * on, answering "OK"; but when that ends the step and its kind has the approver choose the route,
	 * only the reply is made, its KEY FREE, STEP or USER (see reply): the route's operation then
	 * records the action and moves the flow with complete.
	 */
	static Map<String, Object> agree(Store store, Map<String, String> flow, Map<String, String> step, String uid, int state,
			String result, String opinion) {
		String kind = step.get("kind");
		if (!lastToAct(step, uid) || kind.equals("straight"))
			return reply(store, flow, step, uid, state, result, opinion, "OK", complete(store, flow, step, uid, result, opinion, null));
		String key = kind.equals("free") ? "FREE" : kind.equals("branch") ? "STEP" : "USER";
		return reply(store, flow, step, uid, state, result, opinion, key, "请选择下一步");
	}

	/**
	 * The reply of saveTraceMind (and of the hand-out operations): the opaque texts the routing
	 * screens send back (eoTraceInstanceIndex names the flow, eoTraceInstanceDetail the step, the
	 * user, the result and opinion to record, eoTraceInstancePath the step's next steps), the
	 * branches (tracePathDetailArray, nextStepMap1) and, for USER, the mode, the step whose approvers
	 * are chosen and the people offered.
	 */
	static Map<String, Object> reply(Store store, Map<String, String> flow, Map<String, String> step, String uid, int state,
			String result, String opinion, String key, String info) {
		List<Object> branches = new ArrayList<Object>();
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (String id : key.equals("STEP") ? ids(step.get("next")) : Collections.<String>emptyList()) {
			String title = id.equals("0") ? "办结" : store.row("steps", id).get("name");
			branches.add(Json.obj("pathTitle", title, "stepId", Long.parseLong(id), "overPointFlag", id.equals("0") ? 1 : 0));
			map.put(id, title);
		}
		Map<String, Object> r = Json.obj("eoTraceInstanceIndex", Json.write(Json.obj("traceInstanceIndexId", flow.get("id"))),
				"eoTraceInstanceDetail", Json.write(Json.obj("traceInstanceDetailId", step.get("id"), "userId", uid, "result", result,
						"remark", opinion)),
				"eoTraceInstancePath", Json.write(Json.obj("tracePathId", step.get("id"), "next", step.get("next"))),
				"formValue", "{}", "nextStepMap1", Json.write(map), "state", state,
				"deptId", store.row("users", uid).get("dept"), "KEY", key, "INFO", info,
				"tracePathDetailArray", Json.write(branches));
		if (key.equals("USER")) {
			boolean appoint = step.get("kind").equals("appoint");
			r.put("MODE", appoint ? 1 : 2);
			r.put("STEP", Long.parseLong(ids(step.get("next")).get(0)));
			r.put("USERS", appoint ? step.get("offer") : "");
		}
		return r;
	}

	/** The flows the user has acted on that don't wait for the user now, the latest action first. */
	static List<Map<String, String>> handled(Store store, String uid) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		List<Map<String, String>> records = new ArrayList<Map<String, String>>(store.where("records", "user", uid));
		Collections.reverse(records);
		for (Map<String, String> r : records) {
			Map<String, String> f = store.row("flows", r.get("flow"));
			if (!found.contains(f) && !waitsFor(store, f, uid))
				found.add(f);
		}
		return found;
	}

	static String name(Store store, String uid) {
		Map<String, String> u = store.row("users", uid);
		return u == null ? uid : u.get("name");
	}

	/** The unfinished flows whose current step waits for this user, the latest first. */
	static List<Map<String, String>> pending(Store store, String uid) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : store.rows("flows"))
			if (waitsFor(store, f, uid))
				found.add(0, f);
		return found;
	}

	/** The flows handed out to this user to read, not read yet. */
	static List<Map<String, String>> unreadHandouts(Store store, String uid) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : store.where("handouts", "user", uid))
			if (h.get("read").equals("0"))
				found.add(h);
		return found;
	}

	// ----- The people pickers (ContactSingleSelectorAct, ContactMultiSelectorAct) -----

	/** The users of department deptId, all users when it is null or empty: [{"userId","name"}]. */
	public String getUserArray(Call c) {
		c.user();
		List<Object> users = new ArrayList<Object>();
		for (Map<String, String> u : ContactWs.users(store, c.str("deptId")))
			users.add(Json.obj("userId", u.get("id"), "name", u.get("name")));
		return Json.write(users);
	}

	/**
	 * The chosen users (";id1;id2;", in that order) as the selection the pickers hand back and the
	 * workflow operations take as arrayListJSONArrayString: [{"userId","name","deptId","deptName"},...].
	 */
	public String actOkBtn(Call c) {
		c.user();
		List<Object> chosen = new ArrayList<Object>();
		for (String id : ids(c.str("selectedUserList"))) {
			Map<String, String> u = store.row("users", id);
			chosen.add(Json.obj("userId", u.get("id"), "name", u.get("name"), "deptId", u.get("dept"), "deptName",
					ContactWs.deptName(store, u)));
		}
		return Json.write(chosen);
	}

	// ----- The workflow step screens: free step, branch, appointed approvers, pick from everyone, hand out, add tag -----
	// saveTraceMind (or a hand-out) answered FREE, STEP or USER without acting; the screen's operation
	// sends back the opaque texts of that reply: they name the flow, the step, the user, the result and
	// opinion to record. The operation records them and moves the flow with complete.

	/** A routing call's flow, step, user, and the result and opinion to record. */
	private static final class Route {
		Map<String, String> flow, step;
		String uid, result, opinion;
	}

	/** The route the call's opaque texts name, refused unless the flow still waits for the caller at that step. */
	private Route route(Call c) {
		Route r = new Route();
		r.uid = c.userId();
		r.flow = store.row("flows", String.valueOf(Json.object(c.str("eoTraceInstanceIndexString")).get("traceInstanceIndexId")));
		Map<String, Object> detail = Json.object(c.str("eoTraceInstanceDetailString"));
		r.step = current(store, r.flow);
		if (!r.step.get("id").equals(detail.get("traceInstanceDetailId")) || !waitsFor(store, r.flow, r.uid))
			throw new Call.Fault("该流程不在您的待办中");
		r.result = String.valueOf(detail.get("result"));
		r.opinion = String.valueOf(detail.get("remark"));
		return r;
	}

	/** The KI reply: {"KEY":"OK","INFO"}. */
	private static String ok(String info) {
		return Json.write(Json.obj("KEY", "OK", "INFO", info));
	}

	/** The users of a selection (actOkBtn's reply) as ";id;id;" ("" when none). */
	private static String users(String selection) {
		StringBuilder list = new StringBuilder(";");
		for (Object o : Json.array(selection))
			list.append(((Map<?, ?>) o).get("userId")).append(';');
		return list.length() == 1 ? "" : list.toString();
	}

	/** The names of a ";id;id;" list: "孙七、周八". */
	private String names(String list) {
		List<String> names = new ArrayList<String>();
		for (String id : ids(list))
			names.add(name(store, id));
		return String.join("、", names);
	}

	/** The step types a free step may be given (table "actions"). */
	public String getTraceActionDict(Call c) {
		c.user();
		List<Object> types = new ArrayList<Object>();
		for (Map<String, String> a : store.rows("actions"))
			types.add(Json.obj("actionTitle", a.get("title"), "actionType", Long.parseLong(a.get("type")), "traceActionDictId", a.get("id")));
		return Json.write(types);
	}

	/**
	 * 确定 on the free step: a new step (named pathTitle, else by its type) for the chosen approver, with
	 * its type's buttons, and the flow goes there. It is free again, its approver in turn adding a step
	 * or finishing; but a 阅办 step ends the flow once read, since reading can't choose a route.
	 */
	public String actChoseDataBtn(Call c) {
		Route r = route(c);
		Map<String, String> type = store.row("actions", c.str("traceActionDictId"));
		String approvers = users(c.str("arrayListJSONArrayString"));
		String title = c.str("pathTitle") == null || c.str("pathTitle").trim().isEmpty() ? type.get("title") : c.str("pathTitle").trim();
		boolean read = Store.listed(type.get("buttons"), "read");
		Map<String, String> step = store.insert("steps", "flow", r.flow.get("id"), "name", title, "approvers", approvers, "kind",
				read ? "straight" : "free", "next", "", "offer", "", "buttons", type.get("buttons"), "mode", "", "acted", "");
		return ok(complete(store, r.flow, r.step, r.uid, r.result, r.opinion, step.get("id")));
	}

	/** 完成 on the free step: the flow ends. */
	public String actFinishBtn(Call c) {
		Route r = route(c);
		return ok(complete(store, r.flow, r.step, r.uid, r.result, r.opinion, "0"));
	}

	/** The chosen branch (stepId; 0 or overPointFlag 1: 办结) taken. */
	public String actSelectBtn(Call c) {
		Route r = route(c);
		String to = c.num("overPointFlag") == 1 ? "0" : String.valueOf(c.num("stepId"));
		return ok(complete(store, r.flow, r.step, r.uid, r.result, r.opinion, to));
	}

	/** The people of a ";id;id;" list (USERS: those offered): [{"name","userId"}]. */
	public String getUserAry(Call c) {
		c.user();
		List<Object> users = new ArrayList<Object>();
		for (String id : ids(c.str("nextTraceUserList")))
			users.add(Json.obj("name", name(store, id), "userId", id));
		return Json.write(users);
	}

	/**
	 * The chosen people become the approvers of the next step (STEP), and the flow goes there: appointed
	 * (selectedUserList) only from those offered, or picked from everyone (the selection). Replies the text
	 * to show.
	 */
	public String actSelectUserBtn(Call c) {
		Route r = route(c);
		boolean appoint = r.step.get("kind").equals("appoint");
		String chosen = appoint ? c.str("selectedUserList") : users(c.str("arrayListJSONArrayString"));
		Map<String, String> next = store.row("steps", ids(r.step.get("next")).get(0));
		next.put("approvers", ";" + String.join(";", ids(chosen)) + ";");
		return complete(store, r.flow, r.step, r.uid, r.result, r.opinion, null);
	}

	/** 分发: the chosen readers get the flow to read (待我阅读), then the distributor agrees (replied as saveTraceMind). */
	public String actHandOut(Call c) {
		return handOut(c, users(c.str("arrayListJSONArrayString")));
	}

	/** 全部分发: everyone else gets it to read. */
	public String actAllHandOut(Call c) {
		StringBuilder all = new StringBuilder(";");
		for (Map<String, String> u : store.rows("users"))
			all.append(u.get("id")).append(';');
		return handOut(c, all.toString());
	}

	private String handOut(Call c, String readers) {
		String uid = c.userId();
		Map<String, String> f = waiting(c, uid);
		Map<String, String> s = current(store, f);
		readers = readers.replace(";" + uid + ";", ";");
		if (ids(readers).isEmpty())
			throw new Call.Fault("请选择阅读人");
		for (String id : ids(readers)) {
			boolean unread = false;
			for (Map<String, String> h : store.where("handouts", "flow", f.get("id")))
				unread |= h.get("user").equals(id) && h.get("read").equals("0");
			if (!unread)
				store.insert("handouts", "flow", f.get("id"), "user", id, "read", "0", "remark", "");
		}
		record(store, f, s, uid, "分发", "分发给：" + names(readers));
		return Json.write(agree(store, f, s, uid, 0, AGREE, remark(c)));
	}

	/** The selection with the person userId taken out (the app sends no user here). */
	public String actDeleteBtn(Call c) {
		List<Object> kept = new ArrayList<Object>();
		for (Object o : Json.array(c.str("arrayListJSONArrayString")))
			if (!String.valueOf(((Map<?, ?>) o).get("userId")).equals(c.str("userId")))
				kept.add(o);
		return Json.write(kept);
	}

	/** 加签 opens: the texts actSaveAddBtn sends back (as saveTraceMind's, the opinion an agree's). */
	public String actAddPathBtn(Call c) {
		String uid = c.userId();
		Map<String, String> f = waiting(c, uid);
		Map<String, String> s = current(store, f);
		Map<String, Object> r = reply(store, f, s, uid, 0, AGREE, remark(c), "OK", "");
		return Json.write(Json.obj("eoTraceInstanceIndex", r.get("eoTraceInstanceIndex"), "eoTraceInstanceDetail",
				r.get("eoTraceInstanceDetail"), "eoTraceInstancePath", r.get("eoTraceInstancePath"), "eoTracePathDetail",
				Json.write(Json.obj("tracePathDetailId", s.get("id"), "pathTitle", s.get("name"))), "deptId", r.get("deptId")));
	}

	/** The labels of the ways signers are added (before, after, together), table "addtags". */
	public String getMarkName_jqCategoryArray(Call c) {
		return tagLabels(c, "category");
	}

	/** The labels of how the signers approve (and, or, follow). */
	public String getMarkName_jqMethodArray(Call c) {
		return tagLabels(c, "method");
	}

	private String tagLabels(Call c, String group) {
		c.user();
		Map<String, Object> labels = new LinkedHashMap<String, Object>();
		for (Map<String, String> t : store.where("addtags", "group", group))
			labels.put(t.get("id"), t.get("label"));
		return Json.write(labels);
	}

	/** The key (before, and...) of a label of the group. */
	private String tagKey(String group, String label) {
		for (Map<String, String> t : store.where("addtags", "group", group))
			if (t.get("label").equals(label))
				return t.get("id");
		return null;
	}

	/**
	 * 加签: the signers approve as jqOrder says (and, or, follow), jqCategory: before the user (a step
	 * coming back to the user's), after (the user agrees now; their step leads on as the user's did), or
	 * together with the user at the user's step. Replies the text to show.
	 */
	public String actSaveAddBtn(Call c) {
		Route r = route(c);
		Map<String, String> f = r.flow, s = r.step;
		String category = tagKey("category", c.str("jqCategory")), method = tagKey("method", c.str("jqOrder"));
		String signers = users(c.str("arrayListJSONArrayString")).replace(";" + r.uid + ";", ";");
		if (ids(signers).isEmpty())
			throw new Call.Fault("请选择审批人");
		String told = "已加签（" + c.str("jqCategory") + "，" + c.str("jqOrder") + "）：" + names(signers);
		record(store, f, s, r.uid, c.str("jqCategory"), "加签人：" + names(signers)
				+ (category.equals("after") || r.opinion.isEmpty() ? "" : "；" + r.opinion));
		if (category.equals("together")) {
			for (String id : ids(signers))
				if (!Store.listed(s.get("approvers"), id))
					s.put("approvers", s.get("approvers") + (s.get("approvers").isEmpty() ? ";" : "") + id + ";");
			s.put("mode", method);
			return told;
		}
		boolean before = category.equals("before");
		Map<String, String> added = store.insert("steps", "flow", f.get("id"), "name", "加签", "approvers", signers, "kind",
				before ? "straight" : s.get("kind"), "next", before ? ";" + s.get("id") + ";" : s.get("next"), "offer",
				before ? "" : s.get("offer"), "buttons", ";agree;", "mode", method, "acted", "");
		if (before) {
			f.put("step", added.get("id"));
			f.put("path", f.get("path") + added.get("id") + ";");
			return told;
		}
		s.put("kind", "straight");
		s.put("next", ";" + added.get("id") + ";");
		return told + "；" + complete(store, f, s, r.uid, r.result, r.opinion, null);
	}
}

/*
 * Drives each route an approver can take from an opened approval through the real screens: free
 * step, branch, appointed approvers, people picked from everyone, hand-out to readers and added
 * signers. Each test logs in through pending, types an opinion and taps a button with tap, then
 * works the step screen it lands on. Most routes end in submit, which expects a toast and a return
 * to the approval list. Outcomes are then checked in other users' pending lists and in
 * server.store. Tests that edit server.store first (missing labels, the added branch flow) must do
 * so before the screen is opened, because the screen loads from the store when it opens.
 */
package com.sellalia.oa.process;

import static com.sellalia.oa.process.ApprovalTest.approvals;
import static com.sellalia.oa.process.ApprovalTest.open;
import static com.sellalia.oa.process.ToReadTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.sellalia.oa.AppTest;
import com.sellalia.oa.R;
import com.sellalia.oa.ui.HomeAct;
import com.sellalia.oa.ui.contact.ContactMultiSelectorAct;
import com.sellalia.oa.ui.contact.ContactSingleSelectorAct;
import com.sellalia.oa.ui.process.AddTagAct;
import com.sellalia.oa.ui.process.FreeStepSettingAct;
import com.sellalia.oa.ui.process.ProcessAct;
import com.sellalia.oa.ui.process.ProcessApproveAct;
import com.sellalia.oa.ui.process.ProcessApproveListAct;
import com.sellalia.oa.ui.process.ProcessAppointedAct;
import com.sellalia.oa.ui.process.ProcessBranchAct;
import com.sellalia.oa.ui.process.ProcessDistributionAct;
import com.sellalia.oa.ui.process.ProcessFromAllAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The workflow step screens an approver reaches from an approval: each route, as the user takes it from home. */
public class StepRouteTest extends AppTest {

	/** Logs in, opens the user's 待我审批 and the approval of that title. */
	ProcessApproveAct pending(String user, String title) {
		// Every user in these tests logs in with the same password, and index 0 is the 待我审批 list
		// the comment above names; open then picks the row with that title.
		return open(approvals(login(user, "123456"), 0), title);
	}

	/** Types the opinion, taps the button and returns the screen the approval opened. */
	public static <T extends Activity> T tap(ProcessApproveAct approval, String opinion, int button, Class<T> screen) {
		((EditText) approval.findViewById(R.id.edt_pad_content)).setText(opinion);
		// The opinion is set before the click so the action carries it; the hand-out test later
		// finds that text stored as the record's opinion.
		approval.findViewById(button).performClick();
		// Waiting for the approval to finish means it has already started its follow-on screen, so
		// next can find the screen of the expected type.
		waitUntil(() -> approval.isFinishing());
		return next(approval, screen);
	}

	/** Taps the button; the screen ends with this toast on the approval list. */
	static void submit(Activity screen, int button, String toast) {
		screen.findViewById(button).performClick();
		// The wait comes before reading the toast, so lastToast is the submit's result and not an
		// earlier validation message shown on the same screen.
		waitUntil(() -> screen.isFinishing());
		assertEquals(toast, lastToast());
		next(screen, ProcessApproveListAct.class);
	}

	/**
	 * ToReadTest.titles ends every row with ';', so an empty list gives "" and a single item gives
	 * "title;"; the tests rely on this for exact matches.
	 */
	String pendingTitles(String user) {
		return titles(approvals(login(user, "123456"), 0));
	}

	/** The texts of a list's rows, joined by spaces. */
	static String rows(ListView list) {
		// Each row view is built from the adapter instead of being read off the screen. Rows count
		// even if they are not laid out.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			b.append(' ').append(text(list.getAdapter().getView(i, null, list)));
		// The leading space is trimmed and runs of whitespace collapse to one. Two rows of two
		// texts each give e.g. "王五 财务部 赵六 财务部".
		return b.toString().trim().replaceAll("\\s+", " ");
	}

	static String rows(Activity a, int id) {
		return rows(list(a, id));
	}

	/** The entries of a dropdown. */
	static String entries(AutoCompleteTextView dropdown) {
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < dropdown.getAdapter().getCount(); i++)
			entries.add(dropdown.getAdapter().getItem(i).toString());
		return String.join(" ", entries);
	}

	/** In the multi-selector the screen opens: the department, the rows ticked, confirmed; the caller gets them back. */
	static void pickPeople(Activity caller, int button, String dept, int... rows) {
		caller.findViewById(button).performClick();
		ContactMultiSelectorAct picker = next(caller, ContactMultiSelectorAct.class);
		ListView people = list(picker, R.id.lv_contacts);
		// The contact list gets its adapter only once it has loaded; reading rows before that
		// would hit a null adapter.
		waitUntil(() -> people.getAdapter() != null);
		if (dept != null) {
			// The rows are snapshotted and the code waits until they change because the list
			// reloads asynchronously after a department is chosen. Ticking before then would tick
			// rows of the unfiltered list.
			String before = rows(people);
			choose((AutoCompleteTextView) picker.findViewById(R.id.actv_dept), dept);
			waitUntil(() -> !rows(people).equals(before));
		}
		// Row indexes refer to the list as it stands after any filtering; with a null dept they
		// index the unfiltered contacts.
		for (int row : rows)
			tapRow(people, row);
		picker.findViewById(R.id.btn_choose_ok).performClick();
		waitUntil(() -> picker.isFinishing());
		// Passing the picker's result back to the caller is how the ticked people reach the
		// caller's chosen list. Calling twice adds to that list.
		returnResult(caller, picker);
	}

	/** Taps the delete icon of the row of the list; waits until the row is gone. */
	static void remove(ListView list, int row) {
		// The count is taken before the click so the wait can tell when exactly one row has gone,
		// keeping the next assertion off the old list.
		int n = list.getAdapter().getCount();
		list.getAdapter().getView(row, null, list).findViewById(R.id.iv_delete).performClick();
		waitUntil(() -> list.getAdapter().getCount() == n - 1);
	}

	@Test
	public void freeStepAddsTheStepForThePickedApproverAndCompleteEndsTheFlow() {
		FreeStepSettingAct free = loaded(tap(pending("wangwu", "孙七的项目立项申请"), "同意立项。", R.id.btn_pad_agree, FreeStepSettingAct.class));
		AutoCompleteTextView type = (AutoCompleteTextView) free.findViewById(R.id.actv_operate_type);
		assertEquals("审批 阅办 校对", entries(type));
		// The approver is checked before the step type. With neither set, the approver message
		// shows; once an approver is picked, the missing type is reported.
		free.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择审批人", lastToast());

		free.findViewById(R.id.btn_choose_approver).performClick();
		ContactSingleSelectorAct picker = next(free, ContactSingleSelectorAct.class);
		ListView people = list(picker, R.id.lv_contacts);
		waitUntil(() -> people.getAdapter() != null);
		assertEquals("王五 财务部 赵六 财务部", rows(people));
		tapRow(people, 1);
		// Unlike the multi-selector, the single selector confirms a pick through a dialog, so
		// pickPeople does not fit here.
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> picker.isFinishing());
		returnResult(free, picker);
		assertEquals("赵六 财务部", text(free, R.id.ll_approver));
		free.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择步骤类型", lastToast());

		choose(type, "审批");
		((EditText) free.findViewById(R.id.edt_step_name)).setText("财务复核");
		// A step name and a type give a toast naming the new step. Afterwards the item has left
		// wangwu's pending list.
		submit(free, R.id.btn_ok, "已提交至下一步：财务复核");
		assertFalse(pendingTitles("wangwu").contains("孙七的项目立项申请"));

		// 赵六 now has it; his agree opens the free step again, where 完成 ends the flow
		FreeStepSettingAct again = tap(pending("zhaoliu", "孙七的项目立项申请"), "", R.id.btn_pad_agree, FreeStepSettingAct.class);
		// 完成 adds no further step. Flow row 3 is then expected to have done set to "1", and the
		// item leaves zhaoliu's list too.
		submit(again, R.id.btn_complete, "审批完成，流程已结束");
		assertEquals("1", server.store.row("flows", "3").get("done"));
		assertFalse(pendingTitles("zhaoliu").contains("孙七的项目立项申请"));
	}

	@Test
	public void branchChosenIsTheWayTheFlowGoes() {
		ProcessBranchAct branch = tap(pending("wangwu", "周八的设备采购申请"), "", R.id.btn_pad_agree, ProcessBranchAct.class);
		ListView branches = list(branch, R.id.lv_approvers);
		// The branches come in the step's order with 办结 last; tapping one asks for confirmation
		// with the branch's name.
		assertEquals("技术部审批 财务部审批 办结", rows(branches));
		tapRow(branches, 1);
		assertEquals("您选择的是：财务部审批", text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_message));
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> branch.isFinishing());
		assertEquals("已提交至下一步：财务部审批", lastToast());
		// Confirming sends the flow only down the chosen branch, so zhaoliu has it and sunqi does
		// not.
		assertTrue(pendingTitles("zhaoliu").contains("周八的设备采购申请"));
		assertFalse(pendingTitles("sunqi").contains("周八的设备采购申请"));
	}

	@Test
	public void appointedApproversTickedHaveItPending() {
		ProcessAppointedAct appoint = loaded(tap(pending("wangwu", "吴九的加班申请"), "", R.id.btn_pad_agree, ProcessAppointedAct.class));
		ListView offered = list(appoint, R.id.lv_approvers);
		assertEquals("孙七 周八 郑十", rows(offered));
		// OK with nothing ticked is refused. Ticking rows 0 and 2 then gives the item to those two
		// alone.
		appoint.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择审批人", lastToast());
		tapRow(offered, 0);
		tapRow(offered, 2);
		submit(appoint, R.id.btn_ok, "已提交至下一步：主管审批");
		// Each list holds exactly this one item, and the unticked middle person's list is "", so
		// nothing was sent beyond the ticked rows.
		assertEquals("吴九的加班申请;", pendingTitles("sunqi"));
		assertEquals("吴九的加班申请;", pendingTitles("zhengshi"));
		assertEquals("", pendingTitles("zhouba"));
	}

	@Test
	public void peoplePickedFromEveryoneHaveItPending() {
		ProcessFromAllAct pick = tap(pending("wangwu", "郑十的培训申请"), "", R.id.btn_pad_agree, ProcessFromAllAct.class);
		// Filters to 技术部 and ticks its first two people, who then fill the screen's chosen list in
		// that order.
		pickPeople(pick, R.id.btn_choose_reader, "技术部", 0, 1);
		ListView chosen = list(pick, R.id.lv_approvers);
		assertEquals("孙七 周八", rows(chosen));
		// Removing row 0 leaves one person, and after submitting only that person has the item
		// pending.
		remove(chosen, 0);
		assertEquals("周八", rows(chosen));
		submit(pick, R.id.btn_ok, "已提交至下一步：会签");
		assertEquals("郑十的培训申请;", pendingTitles("zhouba"));
		assertEquals("", pendingTitles("sunqi"));
	}

	@Test
	public void distributedReadersHaveItToReadAndTheFlowGoesOn() {
		ProcessDistributionAct hand = tap(pending("wangwu", "公司年会方案"), "请各位阅知。", R.id.btn_distribute,
				ProcessDistributionAct.class);
		// On this screen the same button id submits; with no reader chosen, it is refused.
		hand.findViewById(R.id.btn_distribute).performClick();
		assertEquals("请选择阅读人", lastToast());
		// No department filter, so rows 1 and 4 index the full contact list. Removing the first
		// leaves one reader.
		pickPeople(hand, R.id.btn_choose_reader, null, 1, 4);
		ListView readers = list(hand, R.id.lv_approvers);
		assertEquals("李四 孙七", rows(readers));
		remove(readers, 0);
		// Handing out also moves the flow on, which is why zhengshi has it pending as well as the
		// reader having it to read.
		submit(hand, R.id.btn_distribute, "已提交至下一步：总经理审批");
		assertEquals("待我阅读(1)", toRead("sunqi"));
		assertEquals("待我阅读(0)", toRead("lisi"));
		assertEquals("公司年会方案;", pendingTitles("zhengshi"));
		// The newest record's opinion is the text typed on the approval before tapping 分发.
		assertEquals("请各位阅知。", server.store.rows("records").get(server.store.rows("records").size() - 1).get("opinion"));
	}

	/** The 待我阅读 row of the user's 任务中心. */
	String toRead(String user) {
		// Home row 2 is 任务中心. Waiting for its four rows ensures the counts have loaded before row
		// 1, e.g. 待我阅读(1), is read.
		HomeAct home = login(user, "123456");
		ProcessAct center = fromHome(home, 2, ProcessAct.class);
		ListView rows = list(center, R.id.list_info_category);
		waitUntil(() -> rows.getCount() == 4);
		return rowText(rows, 1);
	}

	@Test
	public void addedSignersHaveItPendingBeforeTheApprover() {
		AddTagAct tag = loaded(tap(pending("wangwu", "办公用品采购合同"), "请财务先看。", R.id.btn_add_tag, AddTagAct.class));
		// Each dropdown defaults to its first entry, as the combined text checks.
		AutoCompleteTextView category = (AutoCompleteTextView) tag.findViewById(R.id.actv_tag_type);
		AutoCompleteTextView method = (AutoCompleteTextView) tag.findViewById(R.id.actv_approve_mode);
		assertEquals("前加签 后加签 并加签", entries(category));
		assertEquals("会签 或签 顺签", entries(method));
		assertEquals("前加签 会签", category.getText() + " " + method.getText());
		tag.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择审批人", lastToast());
		// The two picks add to each other: row 1 of the unfiltered contacts, then row 0 of 技术部.
		// The list keeps them in pick order.
		pickPeople(tag, R.id.btn_choose_approver, null, 1);
		pickPeople(tag, R.id.btn_choose_approver, "技术部", 0);
		assertEquals("赵六 孙七", rows(tag, R.id.lv_approvers));
		// The toast names the category, the mode and the signers joined by 、.
		submit(tag, R.id.btn_ok, "已加签（前加签，会签）：赵六、孙七");
		// After 前加签 the item leaves wangwu's list while both signers have it pending.
		assertFalse(pendingTitles("wangwu").contains("办公用品采购合同"));
		assertTrue(pendingTitles("zhaoliu").contains("办公用品采购合同"));
		assertEquals("办公用品采购合同;", pendingTitles("sunqi"));
	}

	/** The server's 加签 labels lack one (并加签, then 顺签): the fail view, until a retry finds them all. */
	@Test
	public void addTagLabelsLackingOneShowTheFailViewAndRetryLoadsThem() {
		List<Map<String, String>> labels = server.store.rows("addtags");
		// The second removal runs on the already shortened list, so it takes what was index 5 at
		// the start.
		Map<String, String> together = labels.remove(2), follow = labels.remove(4);
		AddTagAct tag = loaded(tap(pending("wangwu", "办公用品采购合同"), "", R.id.btn_add_tag, AddTagAct.class));
		assertTrue(failed(tag));
		labels.add(together);
		tag.findViewById(R.id.iv_loading).performClick();
		// Each retry is a tap on the loading icon. With one label still missing the reload fails
		// again, and the wait covers the reload running asynchronously.
		waitUntil(() -> failed(tag));
		labels.add(follow);
		tag.findViewById(R.id.iv_loading).performClick();
		loaded(tag);
		// Both entries come out in this order although both rows were added back at the end of the
		// store list.
		assertEquals("前加签 后加签 并加签", entries((AutoCompleteTextView) tag.findViewById(R.id.actv_tag_type)));
		assertEquals("会签 或签 顺签", entries((AutoCompleteTextView) tag.findViewById(R.id.actv_approve_mode)));
	}

	/** Adds a flow waiting for 王五 at a branch step that offers 分发, whose branches are 财务审核 (for 赵六) and 办结; returns the step's id. */
	private String addBranchFlow() {
		// The last step is inserted first so its id can go into the branch step's next list
		// ";id;0;", where 0 is the end branch.
		String last = server.store.insert("steps", "flow", "", "name", "财务审核", "approvers", ";4;", "kind", "straight", "next", "",
				"offer", "", "buttons", ";agree;", "mode", "", "acted", "").get("id");
		String step = server.store.insert("steps", "flow", "", "name", "部门审批", "approvers", ";3;", "kind", "branch", "next",
				";" + last + ";0;", "offer", "", "buttons", ";agree;handout;", "mode", "", "acted", "").get("id");
		// The flow is inserted after its step so it can point at it. The step's flow field is then
		// filled in, since neither id exists before its own insert. The step id in the title keeps
		// the title unique.
		Map<String, String> f = server.store.insert("flows", "title", "新流程" + step, "applicant", "2", "started",
				"2026-12-08 09:00", "step", step, "done", "0", "path", ";" + step + ";", "files", "", "body", "");
		server.store.row("steps", step).put("flow", f.get("id"));
		return step;
	}

	@Test
	public void handingOutToAllOnABranchStepGivesEveryoneItToReadAndTheEndBranchEndsIt() {
		String step = addBranchFlow(), flow = server.store.row("steps", step).get("flow");
		ProcessDistributionAct hand = tap(pending("wangwu", "新流程" + step), "已阅，请大家周知。", R.id.btn_distribute, ProcessDistributionAct.class);
		// 全部 hands out to everyone at once and brings its own toast. Because the step is a branch,
		// it then goes to the branch screen and not to the list.
		hand.findViewById(R.id.btn_all).performClick();
		waitUntil(() -> hand.isFinishing());
		assertEquals("已分发给所选人员", lastToast());
		ProcessBranchAct branch = next(hand, ProcessBranchAct.class);
		ListView branches = list(branch, R.id.lv_approvers);
		assertEquals("财务审核 办结", rows(branches));
		// The hand-out reply carries no overPointFlag: 办结 is known by its step id 0
		tapRow(branches, 1);
		// Confirming 办结 ends the flow, shown both by the toast and by done becoming "1".
		tapInDialog(R.id.btn_dialog_ok);
		waitUntil(() -> branch.isFinishing());
		assertEquals("审批完成，流程已结束", lastToast());
		assertNotNull(next(branch, ProcessApproveListAct.class));
		assertEquals("1", server.store.row("flows", flow).get("done"));
		String readers = "";
		// The user fields of the handout rows for this flow are concatenated in store order. The
		// expected string lists every user handed out to.
		for (Map<String, String> h : server.store.where("handouts", "flow", flow))
			readers += h.get("user");
		assertEquals("1245678", readers);
	}
}

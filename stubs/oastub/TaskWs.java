// OA server replacement (stubs/): hiOasp51ManagerWs, the task center's menu and tasks (任务待办).
package oastub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskWs extends Service {

	public TaskWs(OaServer server) {
		super(server);
	}

	/** 任务中心's counts: approvals waiting, items to read, open schedules, unfinished tasks. */
	public String hiOasp51ManagerMenuWithCount(Call c) {
		String uid = c.userId();
		return Json.write(Json.obj("waitTrace", Call.count("待我审批", TraceWs.pending(store, uid).size()),
				"waitView", Call.count("待我阅读", TraceWs.unreadHandouts(store, uid).size()),
				"waitCalendar", Call.count("日程待办", ScheduleWs.open(store, uid)),
				"waitTask", Call.count("任务待办", unfinished(store, uid))));
	}

	/** The number of the user's tasks (performer) in table "tasks" not at 100 percent yet. */
	static int unfinished(Store store, String uid) {
		int n = 0;
		for (Map<String, String> t : store.where("tasks", "performer", uid))
			if (!"100".equals(t.get("percent")))
				n++;
		return n;
	}

	// ----- Tasks (任务待办): the user's tasks, one task with its feedback, a feedback with a new percent -----

	/** The tasks the user performs, the latest first: state (by percent), manager (the creator) and title. */
	public String taskList(Call c) {
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> t : store.where("tasks", "performer", c.userId())) {
			int percent = Integer.parseInt(t.get("percent"));
			items.add(0, Json.obj("taskListId", t.get("id"), "title", t.get("title"), "doneState",
					percent == 0 ? "未开始" : percent < 100 ? "进行中" : "已完成", "taskManager", TraceWs.name(store, t.get("creator"))));
		}
		return c.page(items);
	}

	/** A task: period, people, percent as "NN%", attachments, feedback ("[]" when none). */
	public String detail(Call c) {
		Map<String, String> t = task(c);
		List<Object> feedbacks = new ArrayList<Object>();
		for (Map<String, String> f : store.where("feedbacks", "task", t.get("id")))
			feedbacks.add(Json.obj("feedbackCreaterNew", TraceWs.name(store, f.get("user")), "feedbackContent", f.get("content"),
					"createTimenew", f.get("time")));
		return Json.write(Json.obj("title", t.get("title"), "taskPerformerList", TraceWs.name(store, t.get("performer")),
				"percentValue", t.get("percent") + "%", "planFinishTime", t.get("end"), "taskCreater",
				TraceWs.name(store, t.get("creator")), "beginTime", t.get("begin"), "taskProgressId", t.get("id"), "taskListId",
				t.get("id"), "taskContent", t.get("content"), "fileAry",
				Files.fsoArray(store, t.get("files")), "objectsNewTaskFeedback", Json.write(feedbacks)));
	}

	/**
	 * 反馈 by the performer: the task goes to the new percent (percentNum) and a feedback entry keeps it
	 * with the opinion.
	 */
	public String actSaveBtn(Call c) {
		String uid = c.userId();
		Map<String, String> t = task(c);
		t.put("percent", String.valueOf(c.num("percentNum")));
		store.insert("feedbacks", "task", t.get("id"), "user", uid, "content",
				c.str("feedbackContent") == null ? "" : c.str("feedbackContent").trim(), "percent", t.get("percent"), "time", Call.now());
		return "1";
	}

	/** The task taskListId names. */
	private Map<String, String> task(Call c) {
		c.user();
		return store.row("tasks", c.str("taskListId"));
	}
}

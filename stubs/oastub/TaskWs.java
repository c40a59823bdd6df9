// OA server replacement (stubs/): hiOasp51ManagerWs, the task center's menu and tasks (任务待办).
package oastub;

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
}

// OA server replacement (stubs/): hiOasp10ManagerWs, the schedule (日程安排).
package oastub;

public class ScheduleWs extends Service {

	public ScheduleWs(OaServer server) {
		super(server);
	}

	/** The number of the user's schedules still in progress (state 0). */
	static int open(Store store, String uid) {
		int n = 0;
		for (java.util.Map<String, String> s : store.where("schedules", "owner", uid))
			if (s.get("state").equals("0"))
				n++;
		return n;
	}

	/**
	 * "1": the user may have tasks (任务待办, create task). The task center (ProcessAct) asks this
	 * first; the schedule issue owns this operation and may make it a setting of the data file.
	 */
	public String showTask(Call c) {
		c.user();
		return "1";
	}
}

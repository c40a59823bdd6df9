// OA server replacement (stubs/): wapMainMenuWs, the home menu's counts and the full version's page.
package oastub;

public class MainMenuWs extends Service {

	public MainMenuWs(OaServer server) {
		super(server);
		server.page("/OAapp/wap/", rest -> OaServer.html("协同OA 完整版", "请在电脑上登录完整版。"));
	}

	public String getWapUrl(Call c) {
		c.user();
		return "OAapp/wap/index.html";
	}

	/** message: unread messages; schedule: open schedules; wait: workflow items to handle; spck: approvals. */
	public String wapMainMenuWithCount(Call c) {
		String uid = c.userId();
		int approvals = TraceWs.pending(store, uid).size();
		return Json.write(Json.obj("message", Call.count("信息", MsgManagerWs.unread(store, uid)),
				"schedule", Call.count("日程", ScheduleWs.open(store, uid)),
				"wait", Call.count("待办", approvals + TraceWs.unreadHandouts(store, uid).size()),
				"spck", Call.count("审批", approvals)));
	}
}

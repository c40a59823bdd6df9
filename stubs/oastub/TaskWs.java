// OA server replacement (stubs/): hiOasp51ManagerWs, the task center's menu and tasks (任务待办).
package oastub;

public class TaskWs extends Service {

	public TaskWs(OaServer server) {
		super(server);
	}
}

// OA server replacement (stubs/): hiOasp05ManagerWs, the document center (知识中心).
package oastub;

public class DocWs extends Service {

	public DocWs(OaServer server) {
		super(server);
	}
}

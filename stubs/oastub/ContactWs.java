// OA server replacement (stubs/): hiOasp03ManagerWs, the address books (通讯录).
package oastub;

public class ContactWs extends Service {

	public ContactWs(OaServer server) {
		super(server);
	}
}

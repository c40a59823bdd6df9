// OA server replacement (stubs/): the base of the service classes, one per SOAP service. Each public
// method taking a Call is the operation of that name; it returns the reply text (or bytes).
package oastub;

public abstract class Service {

	protected final OaServer server;
	protected final Store store;

	protected Service(OaServer server) {
		this.server = server;
		this.store = server.store;
	}
}

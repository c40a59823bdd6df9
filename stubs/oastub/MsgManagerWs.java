// OA server replacement (stubs/): hiMsgManagerWs, the messages of the info center (and the file
// operations the app runs through this service).
package oastub;

import java.util.Map;

public class MsgManagerWs extends Service {

	public MsgManagerWs(OaServer server) {
		super(server);
	}

	/** The user's unread, undeleted received messages. */
	static int unread(Store store, String uid) {
		int n = 0;
		for (Map<String, String> in : store.where("inbox", "user", uid))
			if (in.get("read").equals("0") && in.get("deleted").equals("0"))
				n++;
		return n;
	}
}

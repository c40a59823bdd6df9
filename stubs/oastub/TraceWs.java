// OA server replacement (stubs/): hiTraceManagerWs, the workflow engine: instances (flows) move through
// their ordered steps as the approvers act.
package oastub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TraceWs extends Service {

	public TraceWs(OaServer server) {
		super(server);
	}

	/** The unfinished flows whose current step waits for this user. */
	static List<Map<String, String>> pending(Store store, String uid) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : store.rows("flows")) {
			if (!f.get("done").equals("0"))
				continue;
			for (Map<String, String> s : store.where("steps", "flow", f.get("id")))
				if (s.get("no").equals(f.get("step")) && Store.listed(s.get("approvers"), uid))
					found.add(f);
		}
		return found;
	}

	/** The flows handed out to this user to read, not read yet. */
	static List<Map<String, String>> unreadHandouts(Store store, String uid) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : store.where("handouts", "user", uid))
			if (h.get("read").equals("0"))
				found.add(h);
		return found;
	}
}

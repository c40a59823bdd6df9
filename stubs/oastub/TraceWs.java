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

	// ----- The people pickers (ContactSingleSelectorAct, ContactMultiSelectorAct) -----

	/** The users of department deptId, all users when it is null or empty: [{"userId","name"}]. */
	public String getUserArray(Call c) {
		c.user();
		String dept = c.str("deptId");
		if (dept != null && !dept.isEmpty() && store.row("depts", dept) == null)
			throw new Call.Fault("no department " + dept);
		List<Object> users = new ArrayList<Object>();
		for (Map<String, String> u : store.rows("users"))
			if (dept == null || dept.isEmpty() || u.get("dept").equals(dept))
				users.add(Json.obj("userId", u.get("id"), "name", u.get("name")));
		return Json.write(users);
	}

	/**
	 * The chosen users (";id1;id2;", each once, in that order) as the selection the pickers hand back and
	 * the workflow operations take as arrayListJSONArrayString:
	 * [{"userId","name","deptId","deptName"},...]. An unknown id is refused.
	 */
	public String actOkBtn(Call c) {
		c.user();
		List<Object> chosen = new ArrayList<Object>();
		List<String> seen = new ArrayList<String>();
		for (String id : String.valueOf(c.str("selectedUserList")).split(";")) {
			if (id.trim().isEmpty() || seen.contains(id.trim()))
				continue;
			Map<String, String> u = store.row("users", id.trim());
			if (u == null)
				throw new Call.Fault("no user " + id);
			seen.add(u.get("id"));
			chosen.add(Json.obj("userId", u.get("id"), "name", u.get("name"), "deptId", u.get("dept"), "deptName",
					ContactWs.deptName(store, u)));
		}
		return Json.write(chosen);
	}
}

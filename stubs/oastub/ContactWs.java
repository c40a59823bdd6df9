// OA server replacement (stubs/): hiOasp03ManagerWs, the address books (通讯录). The company book (公司,
// showType 2) is the users with their departments; the public (公共, 0) and personal (个人, 1) books are
// the [addressbook] rows, a personal one seen only by its owner. Lists are paged and searched by name.
package oastub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactWs extends Service {

	public ContactWs(OaServer server) {
		super(server);
	}

	/** The departments in their order, with the names the dropdowns show (indented by level). */
	public String deptAry(Call c) {
		c.user();
		List<Object> shown = new ArrayList<Object>(), depts = new ArrayList<Object>();
		for (Map<String, String> d : store.rows("depts")) {
			int level = Integer.parseInt(d.get("level"));
			shown.add(new String(new char[Math.max(0, level - 1)]).replace("\0", "　") + d.get("name"));
			depts.add(Json.obj("deptId", d.get("id"), "deptName", d.get("name"), "level", level));
		}
		return Json.write(Json.obj("listDeptNameForShow", Json.write(shown), "listDept", Json.write(depts)));
	}

	/** The public (showType 0) or the caller's personal (1) book, names containing queryName. */
	public String fetchAddressDetail(Call c) {
		String uid = c.userId();
		int book = c.num("showType");
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> e : store.rows("addressbook"))
			if (e.get("book").equals(String.valueOf(book)) && (book == 0 || e.get("owner").equals(uid))
					&& matches(e, c.str("queryName")))
				items.add(item(e, e.get("dept")));
		return c.page(items);
	}

	/** The company book: the users of department deptID (all when it is empty), names containing queryName. */
	public String fetchAddressDetailByCompany(Call c) {
		c.user();
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> u : users(store, c.str("deptID")))
			if (matches(u, c.str("queryName")))
				items.add(item(u, deptName(store, u)));
		return c.page(items);
	}

	/** The users of the department, all users when it is null or empty (the company book, the people pickers). */
	static List<Map<String, String>> users(Store store, String dept) {
		return dept == null || dept.isEmpty() ? store.rows("users") : store.where("users", "dept", dept);
	}

	/** One entry of any book: a user's id, or a public or personal entry. */
	public String getAddressListDetail(Call c) {
		c.user();
		String id = c.str("addressListDetailId");
		Map<String, String> e = store.row("users", id);
		if (e == null)
			e = store.row("addressbook", id);
		return Json.write(Json.obj("addressListDetailId", e.get("id"), "personnelName", e.get("name"),
				"mobile", e.get("mobile"), "businessTel", e.get("tel"), "personalEmail", e.get("email")));
	}

	private static boolean matches(Map<String, String> entry, String queryName) {
		return queryName == null || entry.get("name").contains(queryName.trim());
	}

	private static Map<String, Object> item(Map<String, String> entry, String deptName) {
		return Json.obj("personnelName", entry.get("name"), "deptmentName", deptName, "mobile", entry.get("mobile"),
				"addressListDetailId", entry.get("id"));
	}

	/** The name of the user's department. */
	static String deptName(Store store, Map<String, String> user) {
		Map<String, String> d = store.row("depts", user.get("dept"));
		return d == null ? "" : d.get("name");
	}
}

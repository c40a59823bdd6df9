// OA server replacement (stubs/): one SOAP call, its properties as the app's DataAccessSoap sent them,
// the calling user named by checkUserInfo, and the reply shapes the dao layer reads (PAGE, COUNT).
package oastub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Call {

	/** Ends the call with a SOAP fault, which every dao method takes as failure. */
	public static class Fault extends RuntimeException {
		public Fault(String message) {
			super(message);
		}
	}

	public static final int PAGE_SIZE = 10;

	public final String service;
	public final String operation;
	public final Map<String, String> params;
	public final Store store;

	public Call(String service, String operation, Map<String, String> params, Store store) {
		this.service = service;
		this.operation = operation;
		this.params = params;
		this.store = store;
	}

	/** A text property; null when it was sent empty-nil or not at all. */
	public String str(String name) {
		return params.get(name);
	}

	public int num(String name) {
		String v = params.get(name);
		return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
	}

	public boolean flag(String name) {
		return Boolean.parseBoolean(params.get(name));
	}

	/** A base64Binary property. */
	public byte[] bytes(String name) {
		String v = params.get(name);
		return v == null ? new byte[0] : Base64.getMimeDecoder().decode(v);
	}

	/** The user that checkUserInfo names; a wrong password is refused. */
	public Map<String, String> user() {
		Map<String, Object> info = Json.object(params.get("checkUserInfo"));
		Map<String, String> user = store.row("users", String.valueOf(info.get("id")));
		if (!user.get("password").equals(String.valueOf(info.get("pwd"))))
			throw new Fault("用户验证失败");
		return user;
	}

	public String userId() {
		return user().get("id");
	}

	/** PAGE: the items of page pageNumber, with pageSize, totalObjects and the list as array text. */
	public String page(List<?> items) {
		int page = Math.max(1, num("pageNumber"));
		List<Object> slice = new ArrayList<Object>();
		for (int k = (page - 1) * PAGE_SIZE; k < Math.min(items.size(), page * PAGE_SIZE); k++)
			slice.add(items.get(k));
		return Json.write(Json.obj("pageSize", PAGE_SIZE, "totalObjects", items.size(), "list", Json.write(slice)));
	}

	/** COUNT: "label(n)". */
	public static String count(String label, int n) {
		return label + "(" + n + ")";
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}

// OA server replacement (stubs/): hiUserInfoWs, logging in and out.
package oastub;

import java.util.Map;

public class UserInfoWs extends Service {

	public UserInfoWs(OaServer server) {
		super(server);
	}

	/** The typed login name and password; the reply names the user and the logos to fetch. */
	public String wapLogin(Call c) {
		for (Map<String, String> u : store.where("users", "login", c.str("id"))) {
			if (u.get("password").equals(c.str("pwd")))
				return Json.write(Json.obj("id", u.get("id"), "name", u.get("name"),
						"logoSmall", "/OAapp/logo/logo_small.png", "logoBig", "/OAapp/logo/logo_big.png"));
		}
		return "用户名或密码错误，请重新输入";
	}

	public String wapLogout(Call c) {
		c.user();
		return "success";
	}
}

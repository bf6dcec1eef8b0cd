package server;

import static server.ShopServer.fail;
import static server.ShopServer.ok;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Account endpoints (backend-api.md §10): login.
 */
class AccountApi {

	private final Data d;

	AccountApi(ShopServer s) {
		d = s.data;
		s.route("/login", this::login);
	}

	/**
	 * Password login: the user's stored password is MD5(password); the client sends
	 * user_password = MD5(MD5(password) + stamp). Success starts a session.
	 */
	JSONObject login(ShopServer.Req r) throws Exception {
		JSONObject user = d.userByPhone.get(r.str("tel_no"));
		if (user == null) {
			return fail("1", "用户名或密码错误");
		}
		String sent = r.str("user_password");
		String stored = user.optString("password");
		String stamp = r.str("stamp");
		if (!sent.equalsIgnoreCase(md5(stored.toLowerCase() + stamp))
				&& !sent.equalsIgnoreCase(md5(stored.toUpperCase() + stamp))) {
			return fail("1", "用户名或密码错误");
		}
		return ok().put("session_id", d.newSession(user.optString("phone"))).put("msg", "登录成功");
	}

	/** MD5 of the UTF-8 bytes, lower-case hex. */
	static String md5(String s) throws Exception {
		StringBuilder out = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			out.append(String.format("%02x", b));
		}
		return out.toString();
	}
}

package server;

import static server.ShopServer.fail;
import static server.ShopServer.ok;


import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Account endpoints (backend-api.md §10): password login, login by WeChat open id, and WeChat's
 * own token call ("/sns/oauth2/access_token", a GET the app asks of this machine in place of
 * WeChat's web API).
 */
class AccountApi {

	private final Data d;

	AccountApi(ShopServer s) {
		d = s.data;
		s.route("/login", this::login);
		s.route("/login2", this::login2);
		s.routeGet("/sns/oauth2/access_token", this::accessToken);
	}

	/**
	 * Password login: the user's stored password is MD5(password); the client sends
	 * user_password = MD5(MD5(password) + stamp). Success starts a session.
	 */
	JSONObject login(ShopServer.Req r) throws Exception {
		JSONObject user = d.userByPhone.get(r.str("tel_no"));
		if (user == null || !passwordMatches(user, r)) {
			return fail("1", "用户名或密码错误");
		}
		return ok().put("session_id", d.newSession(user.optString("phone"))).put("msg", "登录成功");
	}

	/** Whether the request's user_password and stamp prove the user's stored password. */
	static boolean passwordMatches(JSONObject user, ShopServer.Req r) throws Exception {
		String sent = r.str("user_password");
		String stored = user.optString("password");
		String stamp = r.str("stamp");
		return sent.equalsIgnoreCase(md5(stored.toLowerCase() + stamp))
				|| sent.equalsIgnoreCase(md5(stored.toUpperCase() + stamp));
	}

	/** Login by the open id a WeChat registration bound to a user; "114" when none has it. */
	JSONObject login2(ShopServer.Req r) throws Exception {
		String openId = r.str("open_id");
		for (JSONObject user : d.userByPhone.values()) {
			if (!openId.isEmpty() && openId.equals(user.optString("open_id"))) {
				return ok().put("session_id", d.newSession(user.optString("phone")));
			}
		}
		return fail("114", "该微信号尚未注册");
	}

	/**
	 * WeChat's code-for-token exchange: the access token and the user's openid, derived from the
	 * app id and the one-time code, in the form WeChat answers it.
	 */
	JSONObject accessToken(ShopServer.Req r) throws Exception {
		String code = r.str("code");
		if (code.isEmpty() || !r.str("grant_type").equals("authorization_code")) {
			return new JSONObject().put("errcode", "40029").put("errmsg", "invalid code");
		}
		return new JSONObject().put("access_token", md5("access" + code))
				.put("expires_in", "7200")
				.put("refresh_token", md5("refresh" + code))
				.put("openid", "o" + md5(r.str("appid") + code).substring(0, 27))
				.put("scope", "snsapi_userinfo");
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

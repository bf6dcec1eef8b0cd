package server;

import static server.ShopServer.fail;
import static server.ShopServer.money;
import static server.ShopServer.needLogin;
import static server.ShopServer.ok;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Account beyond login (§10): registration, codes, password, profile, settings, the member
 * header, the store's phone numbers, the service terms and the registration agreement page
 * (GET /registerprotocol).
 * <p>
 * Text messages are an outside service: /verficationcode keeps the code it "sends" for the
 * phone, and {@link #textTo} reads it as the phone would receive it.
 */
public class ProfileApi {

	/** Average monthly spend (yuan) that reaches each grade, 注册会员 to 钻石会员. */
	private static final int[] GRADE_AVG = { 0, 100, 300, 600, 1000 };

	/** The area of each running server, for {@link #textTo}. */
	private static final Map<ShopServer, ProfileApi> OF = new WeakHashMap<>();

	private final Data d;
	/** Phone → the last code sent to it and not yet used. */
	private final Map<String, String> codes = new HashMap<>();
	private final Random random = new Random();

	ProfileApi(ShopServer s) {
		d = s.data;
		synchronized (OF) {
			OF.put(s, this);
		}
		s.route("/verficationcode", this::verficationcode);
		s.route("/register", this::register);
		s.route("/register2", this::register2);
		s.route("/forgetpassword", this::forgetpassword);
		s.route("/changepassword", this::changepassword);
		s.route("/mine", this::mine);
		s.route("/getpersonalinfo", this::getpersonalinfo);
		s.route("/setpersonalinfo", this::setpersonalinfo);
		s.route("/integralconfig", this::integralconfig);
		s.route("/integralconfigure", this::integralconfigure);
		s.route("/storesummary", this::storesummary);
		s.route("/serviceterms", this::serviceterms);
		s.page("/registerprotocol", ex -> ShopServer.sendPage(ex, 200, "注册协议",
				"<h1>注册协议</h1><p>" + d.seed.optString("service_terms") + "</p>"));
	}

	/** The text message the server sent last to the phone (its code), or null when none is waiting. */
	public static String textTo(ShopServer s, String phone) {
		ProfileApi p;
		synchronized (OF) {
			p = OF.get(s);
		}
		synchronized (s.data) {
			return p.codes.get(phone);
		}
	}

	// ---- codes, registration, password ---------------------------------------------------

	/** "Sends" a new six-digit code to the phone. */
	JSONObject verficationcode(ShopServer.Req r) throws Exception {
		String phone = r.str("tel_no");
		if (phone.isEmpty()) {
			return fail("1", "请输入手机号");
		}
		codes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return ok().put("msg", "验证码已发送");
	}

	/** Whether the request carries the code last sent to its phone; a match uses the code up. */
	private boolean useCode(ShopServer.Req r) {
		String code = codes.get(r.str("tel_no"));
		if (code == null || !code.equals(r.str("verfication_code"))) {
			return false;
		}
		codes.remove(r.str("tel_no"));
		return true;
	}

	/** A new user with the default profile and settings. */
	private JSONObject newUser(String phone) throws Exception {
		JSONObject user = new JSONObject().put("phone", phone).put("password", "")
				.put("nick_name", "用户" + phone.substring(Math.max(0, phone.length() - 4)))
				.put("grade", "0").put("is_male", "1").put("value_star", "0")
				.put("code_notify", "1").put("is_night_notify_for_code", "0")
				.put("register_time", d.now().format(Data.TIME));
		d.userByPhone.put(phone, user);
		d.wishes.put(phone, new LinkedHashSet<>());
		d.carts.put(phone, new ArrayList<>());
		return user;
	}

	/** Registers a phone with its code; the password arrives as MD5(password) and is stored so. */
	JSONObject register(ShopServer.Req r) throws Exception {
		String phone = r.str("tel_no");
		if (d.userByPhone.containsKey(phone)) {
			return fail("1", "该手机号已注册");
		}
		if (!useCode(r)) {
			return fail("1", "验证码错误");
		}
		JSONObject user = newUser(phone).put("password", r.str("user_password"));
		if (!r.str("parent_tel").isEmpty()) {
			user.put("parent_tel", r.str("parent_tel"));
		}
		return ok().put("msg", "注册成功");
	}

	/**
	 * WeChat registration: binds the open id to the phone (a new user without a password when
	 * the phone is new) and logs in.
	 */
	JSONObject register2(ShopServer.Req r) throws Exception {
		if (!useCode(r)) {
			return fail("1", "验证码错误");
		}
		String phone = r.str("tel_no");
		JSONObject user = d.userByPhone.get(phone);
		if (user == null) {
			user = newUser(phone);
			for (String key : new String[] { "parent_tel", "parent_id" }) {
				if (!r.str(key).isEmpty()) {
					user.put(key, r.str(key));
				}
			}
		}
		user.put("open_id", r.str("open_id")).put("device_id", r.str("device_id"));
		return ok().put("session_id", d.newSession(phone));
	}

	/** Sets a new password (MD5(password)) for a registered phone with its code. */
	JSONObject forgetpassword(ShopServer.Req r) throws Exception {
		JSONObject user = d.userByPhone.get(r.str("tel_no"));
		if (user == null) {
			return fail("1", "该手机号未注册");
		}
		if (!useCode(r)) {
			return fail("1", "验证码错误");
		}
		user.put("password", r.str("new_password"));
		return ok().put("msg", "密码已重置");
	}

	/** Changes the logged-in user's password; the old one is proved as /login proves it. */
	JSONObject changepassword(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		if (!AccountApi.passwordMatches(r.user, r)) {
			return fail("1", "原密码错误");
		}
		r.user.put("password", r.str("new_password"));
		return ok().put("msg", "密码修改成功");
	}

	// ---- profile and settings ------------------------------------------------------------

	/**
	 * The member header. month_avg is the average monthly spend of the last three months
	 * (orders completed by now, by the orders area's clock); the grade is the one held or the
	 * higher one that spend reaches, and need_avg what is missing to the next grade.
	 */
	JSONObject mine(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		String phone = r.user.optString("phone");
		LocalDateTime since = d.now().minusMonths(3);
		BigDecimal spent = BigDecimal.ZERO;
		for (JSONObject o : d.orders) {
			if (!o.optString("phone").equals(phone)) {
				continue;
			}
			OrdersApi.advance(d, o);
			String time = OrdersApi.made(o);
			if (OrdersApi.done(o) && time.length() >= 19
					&& LocalDateTime.parse(time, Data.TIME).isAfter(since)) {
				spent = spent.add(new BigDecimal(o.optString("money", "0")));
			}
		}
		BigDecimal avg = spent.divide(BigDecimal.valueOf(3), 2, RoundingMode.HALF_UP);
		int grade = r.user.optInt("grade", 0);
		while (grade < 4 && avg.compareTo(BigDecimal.valueOf(GRADE_AVG[grade + 1])) >= 0) {
			grade++;
		}
		BigDecimal need = grade == 4 ? BigDecimal.ZERO : BigDecimal.valueOf(GRADE_AVG[grade + 1]).subtract(avg);
		JSONObject wallet = d.wallets.get(phone);
		String integral = wallet == null ? r.user.optString("integral", "0") : wallet.optString("integral", "0");
		return ok().put("grade", String.valueOf(grade))
				.put("nick_name", r.user.optString("nick_name"))
				.put("value_star", r.user.optString("value_star", "0"))
				.put("integral", ShopServer.num(integral))
				.put("month_avg", money(avg))
				.put("need_avg", money(need));
	}

	JSONObject getpersonalinfo(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		return ok().put("nick_name", r.user.optString("nick_name"))
				.put("is_male", r.user.optString("is_male", "1"))
				.put("tel_no", r.user.optString("phone"));
	}

	JSONObject setpersonalinfo(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		if (r.str("nick_name").trim().isEmpty()) {
			return fail("1", "昵称不能为空");
		}
		r.user.put("nick_name", r.str("nick_name")).put("is_male", r.str("is_male").equals("0") ? "0" : "1");
		return ok();
	}

	/** The points-notification switches. */
	JSONObject integralconfig(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		return ok().put("code_notify", r.user.optString("code_notify", "1"))
				.put("is_night_notify_for_code", r.user.optString("is_night_notify_for_code", "0"));
	}

	JSONObject integralconfigure(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		r.user.put("code_notify", r.str("code_notify").equals("1") ? "1" : "0")
				.put("is_night_notify_for_code", r.str("is_night_notify_for_code").equals("1") ? "1" : "0");
		return ok();
	}

	// ---- store contact and terms ---------------------------------------------------------

	/** The store's phone and the service phone, as digits ("02423456701"). */
	JSONObject storesummary(ShopServer.Req r) throws Exception {
		JSONObject store = d.store(r.str("cvs_no"));
		if (store == null) {
			return fail("1", "门店不存在");
		}
		return ok().put("store_tel", store.optString("store_tel").replaceAll("[^0-9]", ""))
				.put("service_tel", store.optString("service_tel").replaceAll("[^0-9]", ""));
	}

	JSONObject serviceterms(ShopServer.Req r) throws Exception {
		return ok().put("content", d.seed.optString("service_terms"));
	}
}

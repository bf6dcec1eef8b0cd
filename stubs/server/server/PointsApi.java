package server;

import static server.ShopServer.fail;
import static server.ShopServer.money;
import static server.ShopServer.needLogin;
import static server.ShopServer.num;
import static server.ShopServer.ok;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Coupons, points, coins, sign-in and referrals (§10, §13.15), and the pages the app shows of
 * them in web views: the member guide, the invite page and the gift-card recharge.
 * <p>
 * A wallet (Data.wallets, phone → record, seeded from seed.json "points"."wallets") holds
 * "integral" (points balance, whole number as text), "tuu_coin" (coin balance, "35.00"),
 * "last_signin" ("yyyy-MM-dd" of the last daily sign-in), "user_id" (the user's id in the
 * referral tree) and "ledger": entries {kind "integral"|"tuu_coin", time "yyyy-MM-dd HH:mm:ss",
 * type (reason text), amount (signed text), friend_id, radix, money (order amount)}. Whoever
 * spends or awards points or coins changes the balance and appends a ledger entry.
 * <p>
 * The referral tree: the seeded friends ("points"."friends": {user_id, parent (user_id of the
 * referrer), nick_name, member_type, register_time}) and the registered users with a referrer.
 * Points a friend's buying brought are the ledger entries naming the friend.
 */
class PointsApi {

	/** Points a daily sign-in gives. */
	private static final int SIGNIN_POINTS = 5;
	private static final String CONVERT = "积分兑换兔币";

	private final ShopServer s;
	private final Data d;
	private final List<JSONObject> friends;
	/** Gift cards {card_no, password, amount, used_by, used_time} ("points"."gift_cards"). */
	private final List<JSONObject> giftCards;
	/** Coupon template id → the stock it started with (remaining is shown as a share of it). */
	private final Map<String, Integer> firstStock = new HashMap<>();

	PointsApi(ShopServer s) {
		this.s = s;
		d = s.data;
		JSONObject points = d.seed.optJSONObject("points");
		JSONObject wallets = points == null ? null : points.optJSONObject("wallets");
		for (Iterator<String> it = wallets == null ? null : wallets.keys(); it != null && it.hasNext();) {
			String phone = it.next();
			d.wallets.put(phone, wallets.optJSONObject(phone));
		}
		friends = Data.list(points == null ? null : points.optJSONArray("friends"));
		giftCards = Data.list(points == null ? null : points.optJSONArray("gift_cards"));
		for (JSONObject c : d.coupons) {
			firstStock.put(c.optString("id"), c.optInt("stock"));
		}
		s.route("/couponlist", this::couponlist);
		s.route("/challengecoupon", this::challengecoupon);
		s.route("/mycoupon", this::mycoupon);
		s.route("/signin", this::signin);
		s.route("/qrcode", this::qrcode);
		s.route("/tuucoinconsume", this::tuucoinconsume);
		s.route("/integraldetails", this::integraldetails);
		s.route("/tuucoindetails", this::tuucoindetails);
		s.route("/friendslist", this::friendslist);
		s.route("/integralson", this::integralson);
		s.route("/sharelink", this::sharelink);
		s.page("/integralrule", ex -> page(ex, "会员指南", rulePage()));
		s.page("/invite.html", ex -> page(ex, "邀请注册", invitePage(ex)));
		s.page("/rechargecard", ex -> page(ex, "礼品卡充值", rechargePage(ex)));
	}

	/** The user's wallet, an empty one made for a user who has none yet. */
	private JSONObject wallet(JSONObject user) throws Exception {
		String phone = user.optString("phone");
		JSONObject w = d.wallets.get(phone);
		if (w == null) {
			w = new JSONObject().put("user_id", phone).put("integral", "0").put("tuu_coin", "0.00")
					.put("last_signin", "").put("ledger", new JSONArray());
			d.wallets.put(phone, w);
		}
		return w;
	}

	private String today() {
		return d.now().toLocalDate().format(Data.DAY);
	}

	// ---- coupons -------------------------------------------------------------------------

	/** The user's coupon of the template, or null. */
	private JSONObject held(String phone, String template) {
		for (JSONObject u : d.userCoupons) {
			if (u.optString("phone").equals(phone) && u.optString("template").equals(template)) {
				return u;
			}
		}
		return null;
	}

	/** The state a held coupon shows: "1" usable, "2" used, "3" expired. */
	private String state(JSONObject held) {
		String st = held.optString("state");
		return st.equals("1") && held.optString("valid_to").compareTo(today()) < 0 ? "3" : st;
	}

	/** Percent of the first stock left, "0" only when none is left. */
	private String remaining(JSONObject c) {
		int stock = c.optInt("stock");
		int first = Math.max(firstStock.getOrDefault(c.optString("id"), stock), 1);
		return stock <= 0 ? "0" : String.valueOf(Math.max(1, stock * 100 / first));
	}

	/** A COUPON row: of a held coupon, or of the template when held is null. */
	private JSONObject couponRow(JSONObject c, JSONObject held) throws Exception {
		return new JSONObject().put("coupon_id", held == null ? "" : held.optString("coupon_id"))
				.put("title", c.optString("title")).put("off", money(c.optString("off")))
				.put("full", money(c.optString("full"))).put("description", c.optString("description"))
				.put("valid_time", held == null ? "领取后" + c.optString("valid_days") + "天内"
						: held.optString("got").substring(0, 10) + "至" + held.optString("valid_to"))
				.put("promotion_no", c.optString("promotion_no")).put("coupon_kind", c.optString("coupon_kind"))
				.put("remaining", remaining(c)).put("member_type", c.optString("member_type"))
				.put("coupon_state", held == null ? "0" : state(held));
	}

	private static boolean forStore(JSONObject c, String cvsNo) {
		return c.optString("cvs_no").isEmpty() || c.optString("cvs_no").equals(cvsNo);
	}

	/** Coupon centre: the store's coupons; kind "0" all, "1" not yet claimed, "2" claimed. */
	JSONObject couponlist(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		String kind = r.str("kind");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : d.coupons) {
			JSONObject held = held(r.user.optString("phone"), c.optString("id"));
			if (forStore(c, r.str("cvs_no")) && (kind.equals("1") ? held == null : !kind.equals("2") || held != null)) {
				rows.add(couponRow(c, held));
			}
		}
		return ok().put("coupon", new JSONArray(ShopServer.page(rows, r))).put("total", String.valueOf(rows.size()));
	}

	/** Claims one coupon of the store's campaign: once a user, while stock and grade allow. */
	JSONObject challengecoupon(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		for (JSONObject c : d.coupons) {
			if (!c.optString("promotion_no").equals(r.str("promotion_no")) || !forStore(c, r.str("cvs_no"))) {
				continue;
			}
			String phone = r.user.optString("phone");
			if (d.holdsCoupon(phone, c.optString("id"))) {
				return fail("1", "您已领取过该优惠券");
			}
			if (c.optInt("stock") <= 0) {
				return fail("1", "优惠券已抢光");
			}
			if (Integer.parseInt(c.optString("member_type", "0")) > Integer.parseInt(r.user.optString("grade", "0"))) {
				return fail("1", "会员等级不足，不能领取");
			}
			d.grantCoupon(phone, c);
			return ok().put("msg", "领取成功");
		}
		return fail("1", "优惠券不存在");
	}

	/** My coupons, newest first: kind "0" usable, "1" used, "2" expired. */
	JSONObject mycoupon(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin().put("coupon", new JSONArray()).put("total", "0");
		}
		String want = r.str("kind").equals("1") ? "2" : r.str("kind").equals("2") ? "3" : "1";
		List<JSONObject> rows = new ArrayList<>();
		for (int i = d.userCoupons.size() - 1; i >= 0; i--) {
			JSONObject held = d.userCoupons.get(i);
			if (held.optString("phone").equals(r.user.optString("phone")) && state(held).equals(want)) {
				for (JSONObject c : d.coupons) {
					if (c.optString("id").equals(held.optString("template"))) {
						rows.add(couponRow(c, held));
					}
				}
			}
		}
		return ok().put("coupon", new JSONArray(ShopServer.page(rows, r))).put("total", String.valueOf(rows.size()));
	}

	// ---- sign-in and coins ---------------------------------------------------------------

	/** Daily sign-in: SIGNIN_POINTS, once a day. */
	JSONObject signin(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		JSONObject w = wallet(r.user);
		if (w.optString("last_signin").equals(today())) {
			return fail("1", "今天已经签到过了");
		}
		w.put("last_signin", today()).put("integral", String.valueOf(w.optInt("integral") + SIGNIN_POINTS));
		w.getJSONArray("ledger").put(new JSONObject().put("kind", "integral").put("time", d.now().format(Data.TIME))
				.put("type", "每日签到").put("amount", String.valueOf(SIGNIN_POINTS)));
		return ok().put("integral", w.optString("integral")).put("msg", "签到成功，积分+" + SIGNIN_POINTS);
	}

	/** The in-store pay code: the coin balance and a new code naming the user, kept in the wallet. */
	JSONObject qrcode(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		JSONObject w = wallet(r.user);
		String code = "TYPAY-" + w.optString("user_id") + "-" + d.now().format(Data.TIME).replaceAll("\\D", "");
		w.put("pay_code", code);
		return ok().put("integral", money(w.optString("tuu_coin"))).put("code", code);
	}

	/** The wallet's ledger entries of a kind, newest first, within [beg, end] when given. */
	private List<JSONObject> entries(JSONObject w, String kind, String beg, String end) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray ledger = w.optJSONArray("ledger");
		for (int i = ledger == null ? -1 : ledger.length() - 1; i >= 0; i--) {
			JSONObject e = ledger.optJSONObject(i);
			String t = e.optString("time");
			if (e.optString("kind").equals(kind) && (beg.isEmpty() || t.compareTo(beg) >= 0)
					&& (end.isEmpty() || t.compareTo(end) <= 0)) {
				out.add(e);
			}
		}
		return out;
	}

	/** Coin spending, newest first. */
	JSONObject tuucoinconsume(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject e : entries(wallet(r.user), "tuu_coin", "", "")) {
			if (Data.dec(e, "amount").signum() < 0) {
				rows.add(new JSONObject().put("engender_time", e.optString("time"))
						.put("tuu_coin", money(e.optString("amount"))).put("engender_type", e.optString("type")));
			}
		}
		return ok().put("details", new JSONArray(ShopServer.page(rows, r))).put("total", String.valueOf(rows.size()));
	}

	/** The user's id in the referral tree: his wallet's, else his phone. */
	private String userId(JSONObject user) {
		JSONObject w = d.wallets.get(user.optString("phone"));
		return w == null ? user.optString("phone") : w.optString("user_id");
	}

	/**
	 * Everyone in the referral tree: the seeded friends and the users who registered from an
	 * invite (parent_id) or named their referrer's phone (parent_tel).
	 */
	private List<JSONObject> tree() throws Exception {
		List<JSONObject> out = new ArrayList<>(friends);
		for (JSONObject u : d.userByPhone.values()) {
			JSONObject referrer = d.userByPhone.get(u.optString("parent_tel"));
			String parent = !u.optString("parent_id").isEmpty() ? u.optString("parent_id")
					: referrer == null ? "" : userId(referrer);
			if (!parent.isEmpty()) {
				out.add(new JSONObject().put("user_id", userId(u)).put("parent", parent)
						.put("nick_name", u.optString("nick_name")).put("member_type", u.optString("grade", "0"))
						.put("register_time", u.optString("register_time")));
			}
		}
		return out;
	}

	private JSONObject friend(String userId) throws Exception {
		for (JSONObject f : tree()) {
			if (f.optString("user_id").equals(userId)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * The ledger rows of a kind in the date range asked, 20 a page; the friend named by an
	 * entry (direct or indirect), or the user himself.
	 */
	private JSONObject details(ShopServer.Req r, JSONObject w, String kind, String key) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject e : entries(w, kind, r.str("beg_time"), r.str("end_time"))) {
			JSONObject f = friend(e.optString("friend_id"));
			String amount = kind.equals("integral") ? num(e.optString("amount")) : money(e.optString("amount"));
			rows.add(new JSONObject().put("engender_time", e.optString("time")).put("engender_type", e.optString("type"))
					.put(key, amount).put("money", money(e.optString("money", "0"))).put("radix", e.optString("radix"))
					.put("friend_id", e.optString("friend_id"))
					.put("nick_name", f == null ? r.user.optString("nick_name") : f.optString("nick_name"))
					.put("friend_type", f == null ? "本人" : f.optString("parent").equals(w.optString("user_id")) ? "直接好友" : "间接好友")
					.put("friend_member_type", f == null ? r.user.optString("grade", "0") : f.optString("member_type")));
		}
		return ok().put("details", new JSONArray(ShopServer.page(rows, r))).put("total", String.valueOf(rows.size()));
	}

	/** Sum of the kind's entries of one sign (all time). */
	private BigDecimal sum(JSONObject w, String kind, int sign) {
		BigDecimal out = BigDecimal.ZERO;
		for (JSONObject e : entries(w, kind, "", "")) {
			BigDecimal a = Data.dec(e, "amount");
			if (a.signum() == sign) {
				out = out.add(a.abs());
			}
		}
		return out;
	}

	/** Points ledger: earned in all (addup), the balance not yet converted, what was converted. */
	JSONObject integraldetails(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		JSONObject w = wallet(r.user);
		BigDecimal converted = BigDecimal.ZERO;
		for (JSONObject e : entries(w, "integral", "", "")) {
			if (e.optString("type").equals(CONVERT)) {
				converted = converted.add(Data.dec(e, "amount").abs());
			}
		}
		return details(r, w, "integral", "integral").put("addup", num(sum(w, "integral", 1)))
				.put("unconverted", num(w.optString("integral", "0"))).put("converted", num(converted));
	}

	/** Coin ledger: received in all (addup), the balance (useable) and what was spent (used). */
	JSONObject tuucoindetails(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		JSONObject w = wallet(r.user);
		return details(r, w, "tuu_coin", "tuu_coin").put("addup", money(sum(w, "tuu_coin", 1)))
				.put("useable", money(w.optString("tuu_coin", "0"))).put("used", money(sum(w, "tuu_coin", -1)));
	}

	// ---- referrals -----------------------------------------------------------------------

	/** The referrals of a user id, in the order they registered. */
	private List<JSONObject> children(String userId) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject f : tree()) {
			if (f.optString("parent").equals(userId)) {
				out.add(f);
			}
		}
		return out;
	}

	/** Points the friend's buying brought the wallet's owner. */
	private BigDecimal brought(JSONObject w, String friendId) {
		BigDecimal out = BigDecimal.ZERO;
		for (JSONObject e : entries(w, "integral", "", "")) {
			if (e.optString("friend_id").equals(friendId)) {
				out = out.add(Data.dec(e, "amount"));
			}
		}
		return out;
	}

	/**
	 * The referrals of user_id ("0" = me, else one of my direct friends), with the points each
	 * brought me; the header names that user and sums all of them.
	 */
	JSONObject friendslist(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		JSONObject w = wallet(r.user);
		String me = w.optString("user_id");
		String id = r.str("user_id").equals("0") ? me : r.str("user_id");
		JSONObject f = friend(id);
		if (!id.equals(me) && (f == null || !f.optString("parent").equals(me))) {
			return fail("1", "只能查看自己的好友");
		}
		List<JSONObject> rows = new ArrayList<>();
		BigDecimal all = BigDecimal.ZERO;
		for (JSONObject c : children(id)) {
			BigDecimal b = brought(w, c.optString("user_id"));
			all = all.add(b);
			rows.add(new JSONObject().put("user_id", c.optString("user_id")).put("nick_name", c.optString("nick_name"))
					.put("register_time", c.optString("register_time")).put("integral", num(b)));
		}
		return ok().put("nick_name", f == null ? r.user.optString("nick_name") : f.optString("nick_name"))
				.put("member_type", f == null ? r.user.optString("grade", "0") : f.optString("member_type"))
				.put("integral", num(all)).put("total", String.valueOf(rows.size()))
				.put("friends", new JSONArray(ShopServer.page(rows, r)));
	}

	/** The whole referral tree under me: each direct friend with their own referrals. */
	JSONObject integralson(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		JSONArray tree = new JSONArray();
		for (JSONObject f : children(wallet(r.user).optString("user_id"))) {
			JSONArray sons = new JSONArray();
			for (JSONObject c : children(f.optString("user_id"))) {
				sons.put(new JSONObject().put("user_id", c.optString("user_id")).put("nick_name", c.optString("nick_name"))
						.put("member_type", c.optString("member_type")));
			}
			tree.put(new JSONObject().put("user_id", f.optString("user_id")).put("nick_name", f.optString("nick_name"))
					.put("member_type", f.optString("member_type")).put("friends", sons));
		}
		return ok().put("friends", tree);
	}

	/** The invite page of the user: a friend who registers from it (parent_id after '=') is his referral. */
	JSONObject sharelink(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		return ok().put("url", s.base() + "/invite.html?parent_id=" + wallet(r.user).optString("user_id"))
				.put("title", r.user.optString("nick_name") + "邀请您注册")
				.put("subhead", "注册成为会员，购物赚积分，积分兑换兔币");
	}

	// ---- pages (web views) ---------------------------------------------------------------

	private static final String[] GRADES = { "注册会员", "铜牌会员", "银牌会员", "金牌会员", "钻石会员" };
	private static final String[] RADIX = { "0.0", "0.4", "0.6", "0.8", "1.0" };

	/** Answers an HTML page; its body is made under the data's lock. */
	private void page(HttpExchange ex, String title, Page body) throws IOException {
		String html;
		try {
			synchronized (d) {
				html = body.html();
			}
		} catch (Exception e) {
			html = "<p>" + e + "</p>";
		}
		ShopServer.sendPage(ex, 200, title, html);
	}

	/** The body of a page. */
	interface Page {
		String html() throws Exception;
	}

	/** The member guide: the grades with their points radix, sign-in points and what coins are worth. */
	private Page rulePage() {
		return () -> {
			StringBuilder b = new StringBuilder("<h1>会员指南</h1><table><tr><th>会员等级</th><th>积分基数</th></tr>");
			for (int i = 0; i < GRADES.length; i++) {
				b.append("<tr><td>").append(GRADES[i]).append("</td><td>").append(RADIX[i]).append("</td></tr>");
			}
			return b.append("</table><p>每日签到可得").append(SIGNIN_POINTS).append("积分。好友消费时您也获得积分，会员等级越高，积分基数越高。</p>")
					.append("<p>积分可兑换兔币，下单时1兔币抵1元。</p>").toString();
		};
	}

	/** The page a shared invite link opens: who invites, and the code to register with. */
	private Page invitePage(HttpExchange ex) {
		return () -> {
			String parent = ShopServer.query(ex.getRequestURI().getRawQuery()).optString("parent_id");
			for (Map.Entry<String, JSONObject> w : d.wallets.entrySet()) {
				JSONObject user = d.userByPhone.get(w.getKey());
				if (user != null && w.getValue().optString("user_id").equals(parent)) {
					return "<h1>" + user.optString("nick_name") + "邀请您注册</h1><p>邀请码：" + parent
							+ "</p><p>注册成为会员，购物赚积分，积分兑换兔币。</p>";
				}
			}
			return "<p>邀请链接无效</p>";
		};
	}

	/**
	 * Gift-card recharge for the session's user (the SessionID header, or the form's sid): GET
	 * shows the coin balance and the form; POST of card_no and card_pwd adds the card's amount
	 * to the coins, once a card.
	 */
	private Page rechargePage(HttpExchange ex) {
		return () -> {
			boolean post = ex.getRequestMethod().equals("POST");
			JSONObject form = post ? ShopServer.query(ShopServer.text(ex))
					: new JSONObject();
			String sid = post ? form.optString("sid") : ex.getRequestHeaders().getFirst("SessionID");
			JSONObject user = d.sessionUserRecord(sid);
			if (user == null) {
				return "<p>请先登录</p>";
			}
			JSONObject w = wallet(user);
			String msg = post ? recharge(w, form.optString("card_no"), form.optString("card_pwd")) : "";
			return "<h1>礼品卡充值</h1><p>" + msg + "</p><p>兔币余额：" + money(w.optString("tuu_coin")) + "</p>"
					+ "<form method=\"post\" action=\"/rechargecard\"><input type=\"hidden\" name=\"sid\" value=\"" + sid + "\">"
					+ "<input name=\"card_no\" placeholder=\"卡号\"><input name=\"card_pwd\" type=\"password\" placeholder=\"密码\">"
					+ "<button type=\"submit\">充值</button></form>";
		};
	}

	/** Credits the card to the wallet's coins; the outcome as text. */
	private String recharge(JSONObject w, String cardNo, String password) throws Exception {
		for (JSONObject c : giftCards) {
			if (!c.optString("card_no").equals(cardNo) || !c.optString("password").equals(password)) {
				continue;
			}
			if (!c.optString("used_by").isEmpty()) {
				return "该礼品卡已使用";
			}
			String now = d.now().format(Data.TIME);
			c.put("used_by", w.optString("user_id")).put("used_time", now);
			w.put("tuu_coin", money(Data.dec(w, "tuu_coin").add(Data.dec(c, "amount"))));
			w.getJSONArray("ledger").put(new JSONObject().put("kind", "tuu_coin").put("time", now)
					.put("type", "礼品卡充值").put("amount", money(c.optString("amount"))));
			return "充值成功，兔币+" + money(c.optString("amount"));
		}
		return "卡号或密码错误";
	}
}

package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The server's state, in memory: the tables read from seed.json (records kept as the
 * JSONObjects of the file) and what the users change (sessions, wishlists, carts, coupons).
 */
public class Data {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	final Clock clock;
	/** The whole seed file, for the areas that read their own section of it. */
	final JSONObject seed;
	final String appVersion;
	/** Daily seckill hours, "HH:mm-HH:mm". */
	final String seckillTime;
	final List<JSONObject> stores;
	final List<JSONObject> categories;
	final List<JSONObject> goods;
	final List<JSONObject> banners;
	final List<JSONObject> cartPromos;
	final List<JSONObject> notices;
	final List<JSONObject> news;
	final List<JSONObject> coupons;
	final List<JSONObject> ratings;
	final Map<String, JSONObject> storeByNo = new LinkedHashMap<>();
	final Map<String, JSONObject> goodsByNo = new LinkedHashMap<>();
	final Map<String, JSONObject> promotionById = new LinkedHashMap<>();
	final Map<String, JSONObject> userByPhone = new LinkedHashMap<>();

	/** Session id → phone of its user. */
	final Map<String, String> sessions = new HashMap<>();
	/** Phone → product numbers on the wishlist, in the order added. */
	final Map<String, Set<String>> wishes = new HashMap<>();
	/** Phone → server-side cart lines {cvs_no, product_no, count (int), is_selected}. */
	final Map<String, List<JSONObject>> carts = new HashMap<>();
	/** Coupons held by users: {coupon_id, phone, template, state, got, valid_to}. */
	final List<JSONObject> userCoupons = new ArrayList<>();
	private int couponSeq = 0;
	/**
	 * Every order, main-store (order_type "1") and fresh (order_type "2"), newest last: the record
	 * holds what /orderdetail or /forderdetail answers (order_id, phone, cvs_no, state, lines...),
	 * made by the checkout areas and moved on by the orders area.
	 */
	final List<JSONObject> orders = new ArrayList<>();
	/** Phone → delivery addresses (backend-api.md §9 ADDRESS records). */
	final Map<String, List<JSONObject>> addresses = new HashMap<>();
	/** Phone → points, coins and sign-in state {integral, tuu_coin, last_signin, ...} and ledgers. */
	final Map<String, JSONObject> wallets = new HashMap<>();

	Data(String seedPath, Clock clock) {
		this.clock = clock;
		JSONObject seed;
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalArgumentException(seedPath + ": " + e.getMessage(), e);
		}
		this.seed = seed;
		appVersion = seed.optString("app_version");
		seckillTime = seed.optString("seckill_time");
		stores = list(seed.optJSONArray("stores"));
		categories = list(seed.optJSONArray("categories"));
		goods = list(seed.optJSONArray("goods"));
		banners = list(seed.optJSONArray("banners"));
		cartPromos = list(seed.optJSONArray("cart_promos"));
		notices = list(seed.optJSONArray("notices"));
		news = list(seed.optJSONArray("news"));
		coupons = list(seed.optJSONArray("coupons"));
		ratings = list(seed.optJSONArray("ratings"));
		for (JSONObject s : stores) {
			storeByNo.put(s.optString("cvs_no"), s);
		}
		for (JSONObject g : goods) {
			goodsByNo.put(g.optString("product_no"), g);
		}
		for (JSONObject p : list(seed.optJSONArray("promotions"))) {
			promotionById.put(p.optString("id"), p);
		}
		for (JSONObject u : list(seed.optJSONArray("users"))) {
			String phone = u.optString("phone");
			userByPhone.put(phone, u);
			wishes.put(phone, new LinkedHashSet<>(strings(u.optJSONArray("wish"))));
			carts.put(phone, list(u.optJSONArray("cart")));
		}
	}

	/** The objects of a JSON array (none when absent). */
	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optJSONObject(i));
		}
		return out;
	}

	/** The values of a JSON array as text (none when absent). */
	static List<String> strings(JSONArray a) {
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optString(i));
		}
		return out;
	}

	// ---- time ----------------------------------------------------------------------------

	LocalDateTime now() {
		return LocalDateTime.now(clock);
	}

	/** Whether the time falls in hours "HH:mm-HH:mm" ("24:00" = end of day; may pass midnight). */
	static boolean within(String hours, LocalTime t) {
		LocalTime open = LocalTime.parse(hours.substring(0, hours.indexOf('-')));
		LocalTime close = closeOf(hours);
		if (open.isBefore(close)) {
			return !t.isBefore(open) && t.isBefore(close);
		}
		return !t.isBefore(open) || t.isBefore(close);
	}

	/** The closing time of hours "HH:mm-HH:mm". */
	static LocalTime closeOf(String hours) {
		String close = hours.substring(hours.indexOf('-') + 1);
		return close.equals("24:00") ? LocalTime.MAX : LocalTime.parse(close);
	}

	/** The order of the id, or null (a seeded member's ""). */
	JSONObject order(String id) {
		for (JSONObject o : orders) {
			if (o.optString("order_id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The user's order of the id, or null. */
	JSONObject order(JSONObject user, String id) {
		JSONObject o = order(id);
		return o != null && o.optString("phone").equals(user.optString("phone")) ? o : null;
	}

	// ---- stores and goods ----------------------------------------------------------------

	JSONObject store(String cvsNo) {
		return storeByNo.get(cvsNo);
	}

	/** Whether the store is open now, by its hours. */
	boolean isOpen(JSONObject store) {
		return within(store.optString("hours"), now().toLocalTime());
	}

	/** Whether the store sells the product (has a stock entry for it). */
	boolean sells(String cvsNo, String productNo) {
		JSONObject s = store(cvsNo);
		return s != null && s.optJSONObject("stock").has(productNo);
	}

	/** The store's stock of the product, 0 when it has none. */
	int stock(String cvsNo, String productNo) {
		JSONObject s = store(cvsNo);
		return s == null ? 0 : s.optJSONObject("stock").optInt(productNo, 0);
	}

	/** The goods the store sells, in seed order. */
	List<JSONObject> goodsOf(String cvsNo) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject g : goods) {
			if (sells(cvsNo, g.optString("product_no"))) {
				out.add(g);
			}
		}
		return out;
	}

	/** Whether the goods can be bought now: always, or within its "sale_time" hours. */
	boolean onSale(JSONObject g) {
		String hours = g.optString("sale_time");
		return hours.isEmpty() || within(hours, now().toLocalTime());
	}

	/** A decimal field of a record. */
	static BigDecimal dec(JSONObject o, String key) {
		return new BigDecimal(o.optString(key, "0"));
	}

	// ---- users ---------------------------------------------------------------------------

	/** Starts a session for the user and returns its id. */
	String newSession(String phone) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, phone);
		return id;
	}

	/** The phone of the user of a live session, or null (for tests). */
	public synchronized String sessionUser(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	/** The user record of a live session, or null when anonymous. */
	JSONObject sessionUserRecord(String sessionId) {
		String phone = sessionId == null ? null : sessions.get(sessionId);
		return phone == null ? null : userByPhone.get(phone);
	}

	/** Whether the user holds (or held) a coupon of the template. */
	boolean holdsCoupon(String phone, String template) {
		for (JSONObject u : userCoupons) {
			if (u.optString("phone").equals(phone) && u.optString("template").equals(template)) {
				return true;
			}
		}
		return false;
	}

	/** Gives the user a coupon of the template (valid for its valid_days from today). */
	JSONObject grantCoupon(String phone, JSONObject template) throws JSONException {
		LocalDateTime now = now();
		JSONObject held = new JSONObject().put("coupon_id", "U" + (++couponSeq)).put("phone", phone)
				.put("template", template.optString("id")).put("state", "1").put("got", now.format(TIME))
				.put("valid_to", now.toLocalDate().plusDays(template.optInt("valid_days")).format(DAY));
		userCoupons.add(held);
		template.put("stock", template.optInt("stock") - 1);
		return held;
	}

	// ---- news ----------------------------------------------------------------------------

	/** The HTML page of a news article, or null when there is none with that id. */
	String newsPage(String id) {
		for (JSONObject n : news) {
			if (n.optString("id").equals(id)) {
				return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n.optString("title")
						+ "</title></head><body><h1>" + n.optString("title") + "</h1><p>" + n.optString("time")
						+ "</p><p>" + n.optString("content") + "</p></body></html>";
			}
		}
		return null;
	}
}

/*
 * Answers the shop server's store and home-page requests: the constructor registers one handler
 * per path with ShopServer.route, and each handler reads request fields through Req.str, reads the
 * shared Data in d and replies with ok() or fail(). storenearby picks, among stores whose
 * service_distance covers the point, the nearest by haversine distance (earth radius 6371 km).
 * index builds the home page, listing seckill goods only while the clock is inside d.seckillTime
 * and counting seconds until its close, adding a day when that falls past midnight. noticemsg and
 * newsmsg share forStore, which keeps rows whose cvs_no is empty or the store's and sorts them by
 * their time text, newest first. challengecoupon2 needs a logged-in user and grants each unheld
 * home coupon with stock, a matching store and an allowed grade.
 */
package server;

import static server.ShopServer.fail;
import static server.ShopServer.money;
import static server.ShopServer.needLogin;
import static server.ShopServer.num;
import static server.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Store and home endpoints (backend-api.md §11): the nearest store, its home page, notices,
 * news and the coupons granted on the home page.
 */
class StoreApi {

	/** Home tiles, each an image named after its key. */
	private static final String[] TILES = { "specialarea", "second", "give", "new", "newchecken2",
			"newfastfood", "newbood", "mousse", "oden", "buity" };

	private final ShopServer s;
	private final Data d;

	StoreApi(ShopServer s) {
		this.s = s;
		d = s.data;
		s.route("/storenearby", this::storenearby);
		s.route("/index", this::index);
		s.route("/noticemsg", this::noticemsg);
		s.route("/newsmsg", this::newsmsg);
		s.route("/challengecoupon2", this::challengecoupon2);
	}

	/** Great-circle distance in km between two points in decimal degrees. */
	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The nearest store whose service distance covers the point; "119" when none does. */
	JSONObject storenearby(ShopServer.Req r) throws Exception {
		double lat = Double.parseDouble(r.str("latitude"));
		double lon = Double.parseDouble(r.str("longitude"));
		JSONObject best = null;
		double bestKm = 0;
		for (JSONObject store : d.stores) {
			double km = distanceKm(lat, lon, store.optDouble("latitude"), store.optDouble("longitude"));
			if (km <= store.optDouble("service_distance") && (best == null || km < bestKm)) {
				best = store;
				bestKm = km;
			}
		}
		if (best == null) {
			return fail("119", "当前位置没有可配送的店铺");
		}
		return ok().put("cvs_no", best.optString("cvs_no"))
				.put("cvs_name", best.optString("cvs_name"))
				.put("store_tel", best.optString("store_tel"))
				.put("longitude", num(best.optString("longitude")))
				.put("latitude", num(best.optString("latitude")))
				.put("service_distance", num(best.optString("service_distance")));
	}

	/** The store's home page. */
	JSONObject index(ShopServer.Req r) throws Exception {
		String cvsNo = r.str("cvs_no");
		JSONObject store = d.store(cvsNo);
		if (store == null) {
			return fail("1", "门店不存在");
		}
		JSONObject o = ok();
		JSONArray cartPromos = new JSONArray();
		for (JSONObject p : d.cartPromos) {
			cartPromos.put(new JSONObject().put("amount", money(p.optString("amount")))
					.put("tag", p.optString("tag")).put("info", p.optString("info"))
					.put("ptag", p.optString("ptag")));
		}
		o.put("promo_cart_list", cartPromos);
		List<JSONObject> sold = d.goodsOf(cvsNo);
		o.put("promo_list", CatalogApi.promoHeaders(d, sold));

		JSONArray banners = new JSONArray();
		for (JSONObject b : d.banners) {
			String type = b.optString("type");
			banners.put(new JSONObject().put("img_url", s.img(b.optString("img")))
					.put("transf_param", type.equals("1") ? b.optString("product_no") : s.newsUrl(b.optString("news")))
					.put("name", b.optString("name")).put("type", type));
		}
		o.put("home_show", banners);
		o.put("is_opening", d.isOpen(store) ? "1" : "0");
		for (String tile : TILES) {
			o.put(tile, s.img(tile));
		}
		for (int i = 11; i <= 20; i++) {
			o.put("menubutton" + i, s.img("menubutton" + i));
		}

		o.put("service_distance", num(store.optString("service_distance")));
		o.put("initial_price", money(store.optString("initial_price")));
		JSONObject freight = store.optJSONObject("freight");
		for (String k : new String[] { "freight", "freight1", "freight2", "free_freight1", "free_freight2" }) {
			o.put(k, money(freight.optString(k)));
		}
		o.put("distance1", num(freight.optString("distance1")));
		o.put("distance2", num(freight.optString("distance2")));

		LocalDateTime now = d.now();
		boolean seckillOn = Data.within(d.seckillTime, now.toLocalTime());
		JSONArray special = new JSONArray();
		JSONArray seckill = new JSONArray();
		JSONArray spOffer = new JSONArray();
		for (JSONObject g : sold) {
			String home = g.optString("home");
			if (home.equals("special")) {
				special.put(CatalogApi.item(s, g, cvsNo));
			} else if (home.equals("seckill") && seckillOn) {
				seckill.put(CatalogApi.item(s, g, cvsNo));
			} else if (home.equals("sp_offer")) {
				spOffer.put(CatalogApi.item(s, g, cvsNo));
			}
		}
		o.put("special_goods", special);
		o.put("seckill", seckill);
		o.put("sp_offer", spOffer);
		long left = 0;
		if (seckill.length() > 0) {
			LocalTime close = Data.closeOf(d.seckillTime);
			left = Duration.between(now.toLocalTime(), close).getSeconds();
			if (left < 0) {
				left += 24 * 3600;
			}
		}
		o.put("seckill_time", String.valueOf(left));
		return o;
	}

	/** The records for this store (their cvs_no is the store's or "" for all), newest first. */
	private static List<JSONObject> forStore(List<JSONObject> rows, String cvsNo) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject n : rows) {
			if (n.optString("cvs_no").isEmpty() || n.optString("cvs_no").equals(cvsNo)) {
				out.add(n);
			}
		}
		out.sort(Comparator.comparing((JSONObject n) -> n.optString("time")).reversed());
		return out;
	}

	/** The notices of the store. */
	JSONObject noticemsg(ShopServer.Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject n : forStore(d.notices, r.str("cvs_no"))) {
			list.put(new JSONObject().put("icon", s.img(n.optString("icon"))).put("title", n.optString("title"))
					.put("content", n.optString("content")).put("time", n.optString("time")));
		}
		return ok().put("notice", list);
	}

	/** The news feed of the store. */
	JSONObject newsmsg(ShopServer.Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject n : forStore(d.news, r.str("cvs_no"))) {
			list.put(new JSONObject().put("title", n.optString("title")).put("pic", s.img(n.optString("pic")))
					.put("time", n.optString("time")).put("url", s.newsUrl(n.optString("id"))));
		}
		return ok().put("news", list);
	}

	/**
	 * Grants the user the home-page coupons of this store that the user does not hold yet and
	 * whose member grade the user has, and lists the ones granted now.
	 */
	JSONObject challengecoupon2(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin().put("coupon", new JSONArray());
		}
		String phone = r.user.optString("phone");
		int grade = Integer.parseInt(r.user.optString("grade", "0"));
		String cvsNo = r.str("cvs_no");
		JSONArray granted = new JSONArray();
		for (JSONObject c : d.coupons) {
			if (!c.optString("grant").equals("home") || c.optInt("stock") <= 0
					|| !(c.optString("cvs_no").isEmpty() || c.optString("cvs_no").equals(cvsNo))
					|| Integer.parseInt(c.optString("member_type", "0")) > grade
					|| d.holdsCoupon(phone, c.optString("id"))) {
				continue;
			}
			JSONObject held = d.grantCoupon(phone, c);
			granted.put(new JSONObject().put("title", c.optString("title"))
					.put("valid_time", held.optString("got").substring(0, 10) + "至" + held.optString("valid_to"))
					.put("full", money(c.optString("full"))).put("off", money(c.optString("off")))
					.put("description", c.optString("description")));
		}
		return ok().put("coupon", granted);
	}
}

package server;

import static server.ShopServer.fail;
import static server.ShopServer.money;
import static server.ShopServer.needLogin;
import static server.ShopServer.ok;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Checkout and payment (§13.5–13.8): settle, settlecoupon, ordersubmit, payment, and the
 * pickup explanation page (GET /sendself).
 * <p>
 * Prices: a line costs count × price, less the "second item" offer (type 5: every second unit
 * at sa_ratio tenths); buy-N-get-M offers (type 4) add gift lines. The cart promotions of the
 * seed apply to the goods total: "jian" takes off its "off", "song" adds its gift, and "huan"
 * lets up to "limit" units of its product go at "exchg_price" when the other goods reach its
 * amount. Then a held coupon, the freight of the store's distance tiers (delivery only) and
 * coins (the wallet's tuu_coin, ¥1 each, up to the amount to pay).
 */
class CheckoutApi {

	/** Seconds an online order waits for its payment. */
	static final int PAY_SECONDS = 15 * 60;
	/** The merchant key that WeChat Pay parameters are signed with. */
	private static final String MCH_KEY = "shopapp-merchant-key";
	private static final DateTimeFormatter ID_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private final ShopServer s;
	private final Data d;
	private int orderSeq = 0;

	CheckoutApi(ShopServer s) {
		this.s = s;
		d = s.data;
		s.route("/settle", this::settle);
		s.route("/settlecoupon", this::settlecoupon);
		s.route("/ordersubmit", this::ordersubmit);
		s.route("/orderpay", this::orderpay);
		s.route("/forderpay", this::orderpay);
		s.route("/prepay", this::prepay);
		s.route("/alitrade", this::alitrade);
		s.route("/prepaynotify", this::prepaynotify);
		s.page("/sendself", this::sendself);
	}

	/** 自提说明: how store pickup and in-store orders go, and the stores with their hours. */
	private void sendself(HttpExchange ex) throws IOException {
		StringBuilder html = new StringBuilder("<h1>自提说明</h1><p>下单时选择“到店自提”，填写取货手机号，到店后出示订单二维码取货，"
				+ "免收运费。在线支付的订单须在" + PAY_SECONDS / 60 + "分钟内付款。</p><ul>");
		synchronized (d) {
			for (JSONObject store : d.stores) {
				html.append("<li>").append(store.optString("cvs_name")).append("：").append(store.optString("address"))
						.append("，营业时间 ").append(store.optString("hours")).append("</li>");
			}
		}
		ShopServer.sendPage(ex, 200, "自提说明", html.append("</ul>").toString());
	}

	/** An order priced from its lines: what /settle answers and /ordersubmit keeps. */
	private static final class Priced {
		/** Refusal text, or null. */
		String error;
		BigDecimal total = BigDecimal.ZERO;
		/** The goods after the line offers, which the cart promotions and coupons go by. */
		BigDecimal goods = BigDecimal.ZERO;
		BigDecimal discount = BigDecimal.ZERO;
		BigDecimal freight = BigDecimal.ZERO;
		BigDecimal money = BigDecimal.ZERO;
		/** Coins (兔币, ¥1 each) the user may put to the order, and those put to it. */
		BigDecimal integralUsable = BigDecimal.ZERO;
		BigDecimal integralUsed = BigDecimal.ZERO;
		int count;
		JSONObject coupon;
		JSONArray lines = new JSONArray();
		JSONArray gifts = new JSONArray();
		JSONArray promos = new JSONArray();
		JSONArray coupons = new JSONArray();
		JSONArray exchg = new JSONArray();
		/** product_no → units taken from the store's stock. */
		Map<String, Integer> taken = new TreeMap<>();
	}

	// ---- pricing -------------------------------------------------------------------------

	/** A line of settle_info / product[] for count units of g costing price. */
	private JSONObject line(JSONObject g, int count, BigDecimal price, BigDecimal unit) throws Exception {
		return new JSONObject().put("product_no", g.optString("product_no"))
				.put("description", g.optString("description")).put("product_name", g.optString("description"))
				.put("cap_description", g.optString("capacity")).put("capacity_description", g.optString("capacity"))
				.put("count", String.valueOf(count)).put("price", money(price)).put("sales_price", money(price))
				.put("sa_price", money(g.optString("price"))).put("dis_price", money(unit))
				.put("product_url", s.img(g.optString("img")));
	}

	private static JSONObject promo(String tag, String info, String ptag, BigDecimal discount) throws Exception {
		return new JSONObject().put("tag", tag).put("info", info).put("ptag", ptag).put("discount", money(discount));
	}

	/** The cart promotion of the given ptag, or null. */
	private JSONObject cartPromo(String ptag) {
		for (JSONObject p : d.cartPromos) {
			if (p.optString("ptag").equals(ptag)) {
				return p;
			}
		}
		return null;
	}

	/** Adds a gift line of up to count units of the product, as far as the store has them. */
	private void gift(Priced o, String cvsNo, String productNo, int count, String tag, String info, String ptag)
			throws Exception {
		JSONObject g = d.goodsByNo.get(productNo);
		int n = Math.min(count, d.stock(cvsNo, productNo) - o.taken.getOrDefault(productNo, 0));
		if (g == null || n <= 0) {
			return;
		}
		o.taken.merge(productNo, n, Integer::sum);
		o.gifts.put(line(g, n, BigDecimal.ZERO, BigDecimal.ZERO));
		o.promos.put(promo(tag, info, ptag, Data.dec(g, "price").multiply(BigDecimal.valueOf(n))));
	}

	/** The user's coupons that the goods total allows at the store, the largest first. */
	private List<JSONObject> usableCoupons(JSONObject user, String cvsNo, BigDecimal goods) {
		List<JSONObject> out = new ArrayList<>();
		String today = d.now().toLocalDate().format(Data.DAY);
		for (JSONObject held : d.userCoupons) {
			JSONObject t = template(held.optString("template"));
			if (t == null || !held.optString("phone").equals(user.optString("phone"))
					|| !held.optString("state").equals("1") || held.optString("valid_to").compareTo(today) < 0
					|| !(t.optString("cvs_no").isEmpty() || t.optString("cvs_no").equals(cvsNo))
					|| Data.dec(t, "full").compareTo(goods) > 0) {
				continue;
			}
			out.add(held);
		}
		out.sort((a, b) -> Data.dec(template(b.optString("template")), "off")
				.compareTo(Data.dec(template(a.optString("template")), "off")));
		return out;
	}

	private JSONObject template(String id) {
		for (JSONObject c : d.coupons) {
			if (c.optString("id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Prices the lines for the user at the store. couponId "0" takes the best usable coupon, ""
	 * none. With submit set, the order must be fillable: stock, sale time, open store and range.
	 */
	private Priced price(JSONObject user, JSONArray sent, String cvsNo, String pickup, String lat, String lon,
			String couponId, boolean useIntegral, boolean submit) throws Exception {
		Priced o = new Priced();
		JSONObject store = d.store(cvsNo);
		if (store == null) {
			o.error = "门店不存在";
			return o;
		}
		List<JSONObject> lines = Data.list(sent);
		if (lines.isEmpty()) {
			o.error = "请选择商品";
			return o;
		}
		JSONObject huan = cartPromo("huan");
		String exNo = huan == null ? "" : huan.optString("product_no");
		// Goods at list price, without the units that may go at the exchange price.
		BigDecimal base = BigDecimal.ZERO;
		int exUnits = 0;
		for (JSONObject l : lines) {
			String no = l.optString("product_no");
			JSONObject g = d.goodsByNo.get(no);
			int count = Integer.parseInt(l.optString("count"));
			if (g == null || !d.sells(cvsNo, no)) {
				o.error = "本店没有此商品";
				return o;
			}
			if (submit && !d.onSale(g)) {
				o.error = g.optString("description") + "不在售卖时间";
				return o;
			}
			if (submit && count > d.stock(cvsNo, no)) {
				o.error = g.optString("description") + "库存不足";
				return o;
			}
			o.taken.merge(no, count, Integer::sum);
			o.count += count;
			int ex = no.equals(exNo) ? Math.min(count, huan.optInt("limit")) : 0;
			exUnits += ex;
			base = base.add(Data.dec(g, "price").multiply(BigDecimal.valueOf(count - ex)));
		}
		boolean exchange = huan != null && base.compareTo(Data.dec(huan, "amount")) >= 0;
		if (exchange) {
			JSONObject g = d.goodsByNo.get(exNo);
			o.exchg.put(new JSONObject().put("product_no", exNo).put("description", g.optString("description"))
					.put("sa_price", money(g.optString("price"))).put("exchg_price", money(huan.optString("exchg_price")))
					.put("stock_qty", String.valueOf(d.stock(cvsNo, exNo))).put("count", huan.optString("limit"))
					.put("capacity_description", g.optString("capacity")).put("product_url", s.img(g.optString("img"))));
		}

		BigDecimal goods = BigDecimal.ZERO;
		for (JSONObject l : lines) {
			String no = l.optString("product_no");
			JSONObject g = d.goodsByNo.get(no);
			BigDecimal unit = Data.dec(g, "price");
			int count = Integer.parseInt(l.optString("count"));
			int ex = exchange && no.equals(exNo) ? Math.min(count, huan.optInt("limit")) : 0;
			BigDecimal listPrice = unit.multiply(BigDecimal.valueOf(count));
			BigDecimal linePrice = unit.multiply(BigDecimal.valueOf(count - ex));
			if (ex > 0) {
				BigDecimal exPrice = Data.dec(huan, "exchg_price").multiply(BigDecimal.valueOf(ex));
				linePrice = linePrice.add(exPrice);
				o.promos.put(promo(huan.optString("tag"), huan.optString("info"), "huan",
						unit.multiply(BigDecimal.valueOf(ex)).subtract(exPrice)));
			}
			for (JSONObject p : Data.list(g.optJSONArray("promo_product"))) {
				if (p.optString("type").equals("5")) {
					int pairs = (count - ex) / 2;
					BigDecimal off = unit.multiply(BigDecimal.TEN.subtract(new BigDecimal(p.optString("sa_ratio"))))
							.divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(pairs));
					if (pairs > 0) {
						linePrice = linePrice.subtract(off);
						o.promos.put(promo("折", g.optString("description") + "第二件" + p.optString("sa_ratio") + "折",
								"zhe", off));
					}
				} else if (p.optString("type").equals("4")) {
					int n = count / p.optInt("buy_count") * p.optInt("give_count");
					JSONObject other = d.goodsByNo.get(p.optString("product_no"));
					if (n > 0) {
						gift(o, cvsNo, other.optString("product_no"), n, "赠", g.optString("description") + "买"
								+ p.optString("buy_count") + "赠" + other.optString("description") + p.optString("give_count"), "zeng");
					}
				}
			}
			o.total = o.total.add(listPrice);
			o.discount = o.discount.add(listPrice.subtract(linePrice));
			goods = goods.add(linePrice);
			o.lines.put(line(g, count, linePrice, unit));
		}

		o.goods = goods;
		BigDecimal pay = goods;
		JSONObject jian = cartPromo("jian");
		if (jian != null && goods.compareTo(Data.dec(jian, "amount")) >= 0) {
			BigDecimal off = Data.dec(jian, "off");
			pay = pay.subtract(off);
			o.discount = o.discount.add(off);
			o.promos.put(promo(jian.optString("tag"), "满" + ShopServer.num(jian.optString("amount")) + jian.optString("info"),
					"jian", off));
		}
		JSONObject song = cartPromo("song");
		if (song != null && goods.compareTo(Data.dec(song, "amount")) >= 0) {
			gift(o, cvsNo, song.optString("product_no"), song.optInt("count"), song.optString("tag"),
					"满" + ShopServer.num(song.optString("amount")) + song.optString("info"), "song");
		}

		List<JSONObject> usable = usableCoupons(user, cvsNo, goods);
		for (JSONObject held : usable) {
			JSONObject t = template(held.optString("template"));
			o.coupons.put(new JSONObject().put("coupon_id", held.optString("coupon_id")).put("title", t.optString("title"))
					.put("off", money(t.optString("off"))).put("full", money(t.optString("full")))
					.put("valid_time", held.optString("got").substring(0, 10) + "至" + held.optString("valid_to")));
			if (couponId.equals(held.optString("coupon_id")) || (couponId.equals("0") && o.coupon == null)) {
				o.coupon = held;
			}
		}
		if (submit && o.coupon == null && !couponId.isEmpty() && !couponId.equals("0")) {
			o.error = "优惠券不可用";
			return o;
		}
		if (o.coupon != null) {
			JSONObject t = template(o.coupon.optString("template"));
			BigDecimal off = Data.dec(t, "off");
			pay = pay.subtract(off);
			o.discount = o.discount.add(off);
			o.promos.put(promo("券", t.optString("title"), "quan", off));
		}

		if (pickup.equals("0")) {
			if (submit && !d.isOpen(store)) {
				o.error = "外卖打烊了";
				return o;
			}
			if (submit && (lat.isEmpty() || lon.isEmpty())) {
				o.error = "请选择收货地址";
				return o;
			}
			JSONObject f = store.optJSONObject("freight");
			o.freight = Data.dec(f, "freight");
			if (!lat.isEmpty() && !lon.isEmpty()) {
				double km = StoreApi.distanceKm(store.optDouble("latitude"), store.optDouble("longitude"),
						Double.parseDouble(lat), Double.parseDouble(lon));
				if (submit && km >= store.optDouble("service_distance")) {
					o.error = "此地址不在配送范围内";
					return o;
				}
				String tier = km <= f.optDouble("distance1") ? "1" : "2";
				o.freight = goods.compareTo(Data.dec(f, "free_freight" + tier)) >= 0 ? BigDecimal.ZERO
						: Data.dec(f, "freight" + tier);
			}
		}
		pay = pay.max(BigDecimal.ZERO).add(o.freight);

		JSONObject wallet = d.wallets.get(user.optString("phone"));
		BigDecimal balance = wallet == null ? BigDecimal.ZERO : Data.dec(wallet, "tuu_coin");
		o.integralUsable = balance.min(pay).max(BigDecimal.ZERO);
		if (useIntegral) {
			o.integralUsed = o.integralUsable;
			pay = pay.subtract(o.integralUsed);
			o.discount = o.discount.add(o.integralUsed);
		}
		o.money = pay;
		return o;
	}

	// ---- endpoints -----------------------------------------------------------------------

	/** Prices the local cart (§13.5). */
	JSONObject settle(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		String cvsNo = r.str("cvs_no");
		Priced o = price(r.user, r.body.optJSONArray("settle"), cvsNo, r.str("order_pickup").isEmpty() ? "0"
				: r.str("order_pickup"), r.str("latitude"), r.str("longitude"), r.body.has("coupon_id")
						? r.str("coupon_id") : "0", r.str("use_integral").equals("1"), false);
		if (o.error != null) {
			return fail("1", o.error);
		}
		JSONObject store = d.store(cvsNo);
		LocalDateTime now = d.now().withNano(0);
		LocalTime close = Data.closeOf(store.optString("hours"));
		return ok().put("store_address", store.optString("address"))
				.put("deliver_time", now.plusMinutes(30).format(Data.TIME))
				.put("deliver_beg", now.format(Data.TIME))
				.put("deliver_end", now.toLocalDate().atTime(close).withNano(0).format(Data.TIME))
				.put("freight", money(o.freight)).put("integral_usable", money(o.integralUsable))
				.put("total", money(o.total)).put("discount", money(o.discount)).put("money", money(o.money))
				.put("settle_info", o.lines).put("gift", o.gifts).put("coupon", o.coupons).put("exchg", o.exchg)
				.put("promo_list", o.promos).put("first_order", "0")
				.put("user_first_order", firstOrder(r.user) ? "1" : "0");
	}

	/** Whether the user has placed no main-store order yet. */
	private boolean firstOrder(JSONObject user) {
		for (JSONObject order : d.orders) {
			if (order.optString("phone").equals(user.optString("phone")) && order.optString("order_type").equals("1")) {
				return false;
			}
		}
		return true;
	}

	/** The user's coupons usable for the cart at the store (§13.6), 20 a page. */
	JSONObject settlecoupon(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin().put("coupon", new JSONArray()).put("total", "0");
		}
		Priced o = price(r.user, r.body.optJSONArray("settle"), r.str("cvs_no"), "1", "", "", "", false, false);
		List<JSONObject> rows = new ArrayList<>();
		if (o.error == null) {
			for (JSONObject held : usableCoupons(r.user, r.str("cvs_no"), o.goods)) {
				JSONObject t = template(held.optString("template"));
				rows.add(new JSONObject().put("coupon_id", held.optString("coupon_id")).put("title", t.optString("title"))
						.put("off", money(t.optString("off"))).put("full", money(t.optString("full")))
						.put("description", t.optString("description"))
						.put("valid_time", held.optString("got").substring(0, 10) + "至" + held.optString("valid_to"))
						.put("promotion_no", t.optString("promotion_no")).put("coupon_kind", t.optString("coupon_kind"))
						.put("member_type", t.optString("member_type")).put("coupon_state", held.optString("state")));
			}
		}
		return ok().put("coupon", new JSONArray(ShopServer.page(rows, r))).put("total", String.valueOf(rows.size()));
	}

	/** Places a main-store order from the lines (§13.7). */
	JSONObject ordersubmit(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		String cvsNo = r.str("cvs_no");
		String pickup = r.str("order_pickup").isEmpty() ? "0" : r.str("order_pickup");
		Priced o = price(r.user, r.body.optJSONArray("ordersubmit"), cvsNo, pickup, r.str("latitude"),
				r.str("longitude"), r.str("coupon_id"), r.str("use_integral").equals("1"), true);
		if (o.error != null) {
			return fail("1", o.error);
		}
		if (!r.str("pay_type").equals("1") && !r.str("pay_type").equals("2")) {
			return fail("1", "请选择支付方式");
		}
		String phone = r.user.optString("phone");
		JSONObject store = d.store(cvsNo);
		for (Map.Entry<String, Integer> e : o.taken.entrySet()) {
			store.optJSONObject("stock").put(e.getKey(), d.stock(cvsNo, e.getKey()) - e.getValue());
		}
		if (o.coupon != null) {
			o.coupon.put("state", "2");
		}
		LocalDateTime now = d.now().withNano(0);
		if (o.integralUsed.signum() > 0) {
			JSONObject wallet = d.wallets.get(phone);
			wallet.put("tuu_coin", money(Data.dec(wallet, "tuu_coin").subtract(o.integralUsed)));
			if (wallet.optJSONArray("ledger") != null) {
				wallet.optJSONArray("ledger").put(new JSONObject().put("kind", "tuu_coin").put("time", now.format(Data.TIME))
						.put("type", "订单抵扣").put("amount", money(o.integralUsed.negate())).put("money", money(o.money)));
			}
		}
		if (r.str("cart_delete").equals("1") && d.carts.get(phone) != null) {
			d.carts.get(phone).removeIf(l -> l.optString("cvs_no").equals(cvsNo) && o.taken.containsKey(l.optString("product_no")));
		}
		boolean unpaid = r.str("pay_type").equals("2") && o.money.signum() > 0;
		String id = "1" + now.format(ID_TIME) + String.format("%03d", ++orderSeq % 1000);
		JSONArray product = new JSONArray();
		for (int i = 0; i < o.lines.length(); i++) {
			product.put(o.lines.get(i));
		}
		for (int i = 0; i < o.gifts.length(); i++) {
			product.put(o.gifts.get(i));
		}
		String delay = r.str("delay_time").isEmpty() ? now.plusMinutes(30).format(Data.TIME) : r.str("delay_time");
		JSONObject order = new JSONObject().put("order_id", id).put("order_type", "1").put("phone", phone)
				.put("cvs_no", cvsNo).put("store_name", store.optString("cvs_name")).put("cvs_name", store.optString("cvs_name"))
				.put("store_tel", store.optString("store_tel")).put("state", unpaid ? "0" : "2")
				.put("pay_type", r.str("pay_type")).put("order_pickup", pickup).put("user_cancel", "0")
				.put("count_down", unpaid ? String.valueOf(PAY_SECONDS) : "0").put("time", now.format(Data.TIME))
				.put("submit_time", now.format(Data.TIME)).put("paid_time", "").put("deliverd_time", delay)
				.put("has_return", "0").put("return_state", "").put("has_rate", "0").put("staff_name", "")
				.put("staff_tel", "").put("staff_rate", "0").put("name", r.str("name")).put("tel_no", r.str("tel_no"))
				.put("pickup_tel", r.str("pickup_tel")).put("address", r.str("address")).put("building", r.str("building"))
				.put("latitude", r.str("latitude")).put("longitude", r.str("longitude")).put("comments", r.str("comments"))
				.put("coupon_id", o.coupon == null ? "" : o.coupon.optString("coupon_id"))
				.put("count", String.valueOf(o.count)).put("total", money(o.total))
				.put("integral", money(o.integralUsed)).put("discount", money(o.discount))
				.put("freight", money(o.freight)).put("money", money(o.money)).put("price", money(o.money))
				.put("product", product).put("promo_list", o.promos).put("first_order", "0")
				.put("user_first_order", firstOrder(r.user) ? "1" : "0");
		d.orders.add(order);
		return ok().put("order_id", id).put("money", money(o.money));
	}

	/** Seconds left to pay an unpaid order, 0 once the time is up. */
	private long secondsLeft(JSONObject order) {
		String placed = order.optString("time", order.optString("order_time"));
		long gone = Duration.between(LocalDateTime.parse(placed, Data.TIME), d.now()).getSeconds();
		return Math.max(0, PAY_SECONDS - gone);
	}

	/**
	 * The user's order that can still be paid, or the refusal (which has a status). An order
	 * whose time ran out cannot.
	 */
	private JSONObject payable(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		JSONObject order = d.order(r.user, r.str("order_id"));
		if (order == null) {
			return fail("1", "订单不存在");
		}
		if (!order.optString("state").equals("0") || secondsLeft(order) <= 0) {
			return fail("1", "不能支付的订单");
		}
		return order;
	}

	/** The pay screen of an unpaid order (§13.8): the seconds left to pay and the money. */
	JSONObject orderpay(ShopServer.Req r) throws Exception {
		JSONObject order = payable(r);
		if (order.has("status")) {
			return order;
		}
		return ok().put("count_down", String.valueOf(secondsLeft(order))).put("money", money(order.optString("money")));
	}

	/** The WeChat Pay parameters of an unpaid order (§13.8), signed as WeChat asks. */
	JSONObject prepay(ShopServer.Req r) throws Exception {
		JSONObject order = payable(r);
		if (order.has("status")) {
			return order;
		}
		Map<String, String> params = new TreeMap<>();
		params.put("appid", "WX_APP_ID");
		params.put("partnerid", "1900000109");
		// The prepay id is built here from the time and the order id, and no call to WeChat is
		// made. With WeChat Pay, the prepay id is the one that WeChat's unified-order call
		// returns.
		params.put("prepayid", "wx" + d.now().format(ID_TIME) + order.optString("order_id"));
		params.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		params.put("timestamp", String.valueOf(d.now().atZone(d.clock.getZone()).toEpochSecond()));
		params.put("package", "Sign=WXPay");
		JSONObject out = ok();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.put(e.getKey(), e.getValue());
		}
		return out.put("sign", AccountApi.md5(query(params) + "&key=" + MCH_KEY).toUpperCase());
	}

	/** The Alipay order string of an unpaid order (§13.8). */
	JSONObject alitrade(ShopServer.Req r) throws Exception {
		JSONObject order = payable(r);
		if (order.has("status")) {
			return order;
		}
		Map<String, String> params = new TreeMap<>();
		params.put("app_id", "2021000000000000");
		params.put("method", "alipay.trade.app.pay");
		params.put("charset", "utf-8");
		params.put("sign_type", "RSA2");
		params.put("timestamp", d.now().format(Data.TIME));
		params.put("version", "1.0");
		params.put("biz_content", new JSONObject().put("out_trade_no", order.optString("order_id"))
				.put("total_amount", money(order.optString("money"))).put("subject", order.optString("store_name"))
				.put("product_code", "QUICK_MSECURITY_PAY").toString());
		String q = query(params);
		// The sign is the MD5 hex of the query with unencoded values, even though sign_type says
		// RSA2. Alipay's own order strings carry an RSA-SHA256 signature made with the merchant's
		// private key, and each value in them is URL-encoded.
		return ok().put("trade_msg", q + "&sign=" + AccountApi.md5(q));
	}

	/**
	 * The payment provider's word that the order is paid: an unpaid order, main or fresh,
	 * becomes paid (§13.8).
	 */
	JSONObject prepaynotify(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		JSONObject order = d.order(r.user, r.str("order_id"));
		if (order == null) {
			return fail("1", "订单不存在");
		}
		if (!order.optString("state").equals("0")) {
			return fail("1", "订单不是待支付状态");
		}
		order.put("state", "2").put("count_down", "0").put("paid_time", d.now().withNano(0).format(Data.TIME));
		if (order.optString("order_type").equals("2")) {
			// a paid member may complete its group
			FreshApi.advance(d);
		}
		return ok();
	}

	private static String query(Map<String, String> params) {
		StringBuilder q = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			q.append(q.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		return q.toString();
	}

}

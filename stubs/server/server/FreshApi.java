package server;

import static server.ShopServer.fail;
import static server.ShopServer.money;
import static server.ShopServer.needLogin;
import static server.ShopServer.num;
import static server.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fresh group-buy and box-buy store (§14, §13.16). Fresh goods are ordered by the unit (sku)
 * in steps, by the box, or in a group: a group opens with the first order, stays open for
 * {@link #GROUP_HOURS}, fills with the counts its members order, and completes (its orders go to
 * state 3) once it is full and every member has paid; one that does not complete in time fails
 * (state 11). An unpaid order is cancelled after {@link #PAY_MINUTES} (state 10). The groups are
 * the live records of the seed's "fresh_groups": {group_id, product_no, cvs_no, nick_name, phone,
 * started, state ("open", "done", "failed"), members [{order_id ("" = a seeded member who paid),
 * count}]}.
 */
class FreshApi {

	/** Hours a group stays open. */
	static final int GROUP_HOURS = 24;
	/** Minutes an unpaid fresh order waits for its payment. */
	static final int PAY_MINUTES = 15;
	private static final DateTimeFormatter ID_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	private final ShopServer s;
	private final Data d;
	private final List<JSONObject> categories;
	private final List<JSONObject> specials;
	private final List<JSONObject> adverts;
	private final List<JSONObject> goods;
	private final List<JSONObject> ratings;
	private final Map<String, JSONObject> goodsByNo = new LinkedHashMap<>();
	private int orderSeq = 0;
	private int groupSeq = 0;

	FreshApi(ShopServer s) {
		this.s = s;
		d = s.data;
		categories = Data.list(d.seed.optJSONArray("fresh_categories"));
		specials = Data.list(d.seed.optJSONArray("fresh_specials"));
		adverts = Data.list(d.seed.optJSONArray("fresh_adverts"));
		goods = Data.list(d.seed.optJSONArray("fresh_goods"));
		ratings = Data.list(d.seed.optJSONArray("fresh_ratings"));
		for (JSONObject g : goods) {
			goodsByNo.put(g.optString("product_no"), g);
		}
		try {
			if (!d.seed.has("fresh_groups")) {
				d.seed.put("fresh_groups", new JSONArray());
			}
			for (JSONObject g : groups(d)) {
				g.put("state", "open");
				g.put("started", d.now().minusMinutes(g.optInt("age_minutes")).format(Data.TIME));
				groupSeq++;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		s.route("/fclassification", this::fclassification);
		s.route("/fclassification2", this::fclassification2);
		s.route("/fcateproduct", this::fcateproduct);
		s.route("/fspecialgoods", this::fspecialgoods);
		s.route("/fsearch", this::fsearch);
		s.route("/fproductinfo", this::fproductinfo);
		s.route("/fgrouplist", this::fgrouplist);
		s.route("/fsettle", this::fsettle);
		s.route("/fordersubmit", this::fordersubmit);
		s.route("/forderdetail", this::forderdetail);
		s.route("/fratelist", this::fratelist);
		s.page("/fresh/", ex -> {
			String path = ex.getRequestURI().getPath();
			JSONObject g;
			synchronized (d) {
				g = goodsByNo.get(path.substring("/fresh/".length()).replace(".html", ""));
			}
			if (g == null) {
				ShopServer.send(ex, 404, "text/html; charset=UTF-8", new byte[0]);
			} else {
				ShopServer.sendPage(ex, 200, g.optString("product_name"),
						"<h3>" + g.optString("product_name") + "</h3><p>" + g.optString("detail") + "</p>");
			}
		});
	}

	// ---- groups and order states ---------------------------------------------------------

	/** The group records. */
	static List<JSONObject> groups(Data d) {
		return Data.list(d.seed.optJSONArray("fresh_groups"));
	}

	/** The group of the id, or null. */
	static JSONObject group(Data d, String id) {
		for (JSONObject g : groups(d)) {
			if (g.optString("group_id").equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** Whether a member's order is cancelled or failed, so that its count no longer fills the group. */
	private static boolean dropped(JSONObject order) {
		return order != null && (order.optString("state").equals("10") || order.optString("state").equals("11"));
	}

	/** The count the group's members have ordered. */
	static int ready(Data d, JSONObject group) {
		int ready = 0;
		for (JSONObject m : Data.list(group.optJSONArray("members"))) {
			if (!dropped(d.order(m.optString("order_id")))) {
				ready += m.optInt("count");
			}
		}
		return ready;
	}

	/** Seconds the group stays open from now (0 when its time is up). */
	static long groupLeft(Data d, JSONObject group) {
		LocalDateTime end = LocalDateTime.parse(group.optString("started"), Data.TIME).plusHours(GROUP_HOURS);
		return Math.max(0, Duration.between(d.now(), end).getSeconds());
	}

	/**
	 * Moves the fresh orders and groups on with the clock and the payments: unpaid orders past
	 * their time are cancelled (10); a full group whose members have all paid completes (its
	 * orders go to 3); a group past its time fails (its live orders go to 11). Called by every
	 * fresh endpoint, and meant to be called after a fresh order is marked paid.
	 */
	static void advance(Data d) throws Exception {
		LocalDateTime now = d.now();
		for (JSONObject o : d.orders) {
			if (o.optString("order_type").equals("2") && o.optString("state").equals("0") && !now
					.isBefore(LocalDateTime.parse(o.optString("order_time"), Data.TIME).plusMinutes(PAY_MINUTES))) {
				o.put("state", "10");
			}
		}
		for (JSONObject g : groups(d)) {
			if (!g.optString("state").equals("open")) {
				continue;
			}
			JSONObject product = goodsRecord(d, g.optString("product_no"));
			boolean allPaid = true;
			List<JSONObject> live = new ArrayList<>();
			for (JSONObject m : Data.list(g.optJSONArray("members"))) {
				JSONObject o = d.order(m.optString("order_id"));
				if (o != null && !dropped(o)) {
					live.add(o);
					allPaid &= !o.optString("state").equals("0");
				}
			}
			String to = null;
			if (ready(d, g) >= product.optInt("g_sku_cnt") && allPaid) {
				g.put("state", "done");
				to = "3";
			} else if (groupLeft(d, g) == 0) {
				g.put("state", "failed");
				to = "11";
			}
			for (JSONObject o : live) {
				if (to != null) {
					o.put("state", to);
				}
				o.put("remain_count", String.valueOf(Math.max(0, product.optInt("g_sku_cnt") - ready(d, g))));
			}
		}
	}

	/** The fresh goods record of the product number. */
	static JSONObject goodsRecord(Data d, String no) {
		for (JSONObject g : Data.list(d.seed.optJSONArray("fresh_goods"))) {
			if (g.optString("product_no").equals(no)) {
				return g;
			}
		}
		return null;
	}

	/** The open groups of a product that still need members, oldest first. */
	private List<JSONObject> openGroups(String productNo) {
		List<JSONObject> out = new ArrayList<>();
		JSONObject g = goodsByNo.get(productNo);
		for (JSONObject group : groups(d)) {
			if (group.optString("product_no").equals(productNo) && group.optString("state").equals("open")
					&& ready(d, group) < g.optInt("g_sku_cnt")) {
				out.add(group);
			}
		}
		return out;
	}

	// ---- goods ---------------------------------------------------------------------------

	/** Seconds since midnight of "HH:mm". */
	private static int secondOfDay(String hhmm) {
		return LocalTime.parse(hhmm).toSecondOfDay();
	}

	/** Whether the goods' hot sale is on now. */
	private boolean hotOn(JSONObject g) {
		JSONObject hot = g.optJSONObject("hot_sale");
		if (hot == null) {
			return false;
		}
		int now = d.now().toLocalTime().toSecondOfDay();
		return now >= secondOfDay(hot.optString("begin")) && now < secondOfDay(hot.optString("end"));
	}

	/** The FRESH_PRODUCT record of the goods (backend-api.md §9). */
	private JSONObject item(JSONObject g) throws Exception {
		String no = g.optString("product_no");
		List<JSONObject> open = openGroups(no);
		int ready = open.isEmpty() ? 0 : ready(d, open.get(0));
		JSONObject o = new JSONObject().put("product_no", no)
				.put("product_name", g.optString("product_name"))
				.put("sumary_url", s.img(g.optString("img")))
				.put("product_sumary", g.optString("sumary"))
				.put("sales_qty", String.valueOf(g.optInt("sales")))
				.put("market_price", money(g.optString("market_price")))
				.put("video_url", g.optString("video").isEmpty() ? "" : s.base() + "/video/" + g.optString("video") + ".mp4")
				.put("sku", g.optString("sku"))
				.put("sku_desc", g.optString("sku_desc"))
				.put("unit_price", money(g.optString("unit_price")))
				.put("stock_qty", String.valueOf(g.optInt("stock")))
				.put("sku_sales_count", String.valueOf(g.optInt("step")))
				.put("grade", g.optString("grade"))
				.put("producing_area", g.optString("producing_area"))
				.put("prod_size", g.optString("prod_size"))
				.put("g_sku_cnt", String.valueOf(g.optInt("g_sku_cnt")))
				.put("g_box_cnt", String.valueOf(g.optInt("g_box_cnt")))
				.put("ready_count", String.valueOf(ready))
				.put("remain_count", String.valueOf(g.optInt("g_sku_cnt") - ready))
				.put("box_sku", g.optString("box_sku"))
				.put("box_price", money(g.optString("box_price")))
				.put("box_sku_desc", g.optString("box_sku_desc"))
				.put("net_weight", String.valueOf(g.optInt("net_weight")))
				.put("l_kind_code", g.optString("category"))
				.put("mark_type", g.optString("mark_type"));
		for (String kind : new String[] { "unit", "group", "box" }) {
			o.put(kind + "_p_price", money(g.optString(kind + "_p_price")))
					.put(kind + "_profit", num(g.optString(kind + "_profit")))
					.put(kind + "_enable", g.optString(kind + "_enable"));
		}
		JSONObject hot = g.optJSONObject("hot_sale");
		if (hot == null) {
			o.put("hot_sale_price", "0.00").put("profit_hot_sale_price", "0.00").put("hot_sale_beg_time", "0")
					.put("hot_sale_end_time", "0").put("hot_sale_count_down", "0").put("hot_sale_qty", "0");
		} else {
			int begin = secondOfDay(hot.optString("begin"));
			int now = d.now().toLocalTime().toSecondOfDay();
			int wait = hotOn(g) ? 0 : (begin - now + 24 * 3600) % (24 * 3600);
			o.put("hot_sale_price", money(hot.optString("price")))
					.put("profit_hot_sale_price", money(hot.optString("price")))
					.put("hot_sale_beg_time", String.valueOf(begin))
					.put("hot_sale_end_time", String.valueOf(secondOfDay(hot.optString("end"))))
					.put("hot_sale_count_down", String.valueOf(wait))
					.put("hot_sale_qty", String.valueOf(hot.optInt("qty")));
		}
		return o;
	}

	/** The open groups of the goods as the rotating banner shows them. */
	private JSONArray banner(List<JSONObject> rows) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject g : rows) {
			for (JSONObject group : openGroups(g.optString("product_no"))) {
				JSONObject store = d.store(group.optString("cvs_no"));
				out.put(new JSONObject().put("product_url", s.img(g.optString("img")))
						.put("store_name", store == null ? "" : store.optString("cvs_name"))
						.put("nick_name", group.optString("nick_name")));
			}
		}
		return out;
	}

	/** A product list page with its group banner and the slider of the given category. */
	private JSONObject list(List<JSONObject> rows, String category, ShopServer.Req r) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject g : ShopServer.page(rows, r)) {
			result.put(item(g));
		}
		JSONArray advert = new JSONArray();
		for (JSONObject a : adverts) {
			if (a.optString("category").isEmpty() || a.optString("category").equals(category)) {
				advert.put(new JSONObject().put("advert_url", s.img(a.optString("img"))).put("transf_param", "")
						.put("name", a.optString("name")).put("type", "3"));
			}
		}
		return ok().put("result", result).put("total", String.valueOf(rows.size())).put("grouplist", banner(rows))
				.put("advert", advert);
	}

	/** Top-level tabs (id "-1") or the sub-categories of a tab. */
	JSONObject fclassification(ShopServer.Req r) throws Exception {
		advance(d);
		String id = r.str("id");
		JSONArray out = new JSONArray();
		for (JSONObject c : categories) {
			if (id.equals("-1")) {
				out.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name"))
						.put("url", s.img(c.optString("icon"))).put("type", "1"));
			} else if (c.optString("id").equals(id)) {
				for (JSONObject sub : Data.list(c.optJSONArray("sub"))) {
					out.put(new JSONObject().put("id", sub.optString("id")).put("name", sub.optString("name"))
							.put("url", s.img(sub.optString("icon"))).put("type", "1"));
				}
			}
		}
		return ok().put("category", out);
	}

	/** The special tabs, each with its banner. */
	JSONObject fclassification2(ShopServer.Req r) throws Exception {
		advance(d);
		JSONArray out = new JSONArray();
		for (JSONObject c : specials) {
			out.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name"))
					.put("url", s.img(c.optString("banner"))).put("type", "2"));
		}
		return ok().put("category", out);
	}

	/** The goods of a tab, or of one of its sub-categories ("-1" = all). */
	JSONObject fcateproduct(ShopServer.Req r) throws Exception {
		advance(d);
		String l = r.str("l_kind_code");
		String m = r.str("m_kind_code");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : goods) {
			if (g.optString("category").equals(l) && (m.equals("-1") || g.optString("sub").equals(m))) {
				rows.add(g);
			}
		}
		return list(rows, l, r);
	}

	/** The goods of a special tab. */
	JSONObject fspecialgoods(ShopServer.Req r) throws Exception {
		advance(d);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : goods) {
			if (Data.strings(g.optJSONArray("specials")).contains(r.str("type"))) {
				rows.add(g);
			}
		}
		return list(rows, "", r);
	}

	/** Goods whose name, producing area or summary holds the words. */
	JSONObject fsearch(ShopServer.Req r) throws Exception {
		advance(d);
		String words = r.str("condition").trim();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : goods) {
			if ((g.optString("product_name") + " " + g.optString("producing_area") + " " + g.optString("sumary"))
					.contains(words)) {
				rows.add(g);
			}
		}
		JSONArray result = new JSONArray();
		for (JSONObject g : ShopServer.page(rows, r)) {
			result.put(item(g));
		}
		return ok().put("result", result).put("total", String.valueOf(rows.size()));
	}

	/** The product's detail: the list record plus group price, buyer, detail page and first comments. */
	JSONObject fproductinfo(ShopServer.Req r) throws Exception {
		advance(d);
		JSONObject g = goodsByNo.get(r.str("product_no"));
		if (g == null) {
			return fail("1", "商品不存在");
		}
		JSONObject o = ok();
		JSONObject fields = item(g);
		for (String k : fields.keySet()) {
			if (!k.equals("l_kind_code")) {
				o.put(k, fields.get(k));
			}
		}
		BigDecimal boxFee = Data.dec(g, "box_p_price").divide(new BigDecimal(g.optInt("net_weight")), 2,
				RoundingMode.HALF_UP);
		JSONArray rateinfo = new JSONArray();
		int rated = 0;
		for (JSONObject rating : ratings) {
			if (rating.optString("product_no").equals(g.optString("product_no"))) {
				rated++;
				rateinfo.put(new JSONObject().put("nick_name", rating.optString("nick_name"))
						.put("rate_msg", rating.optString("msg")));
			}
		}
		o.put("group_price", money(g.optString("group_price"))).put("bunit_p_price", money(boxFee))
				.put("staff_name", g.optString("staff_name")).put("staff_age", g.optString("staff_age"))
				.put("staff_desc", g.optString("staff_desc"))
				.put("detail_url", s.base() + "/fresh/" + g.optString("product_no") + ".html")
				.put("rateinfo", rateinfo).put("num_of_rate", String.valueOf(rated));
		if (hotOn(g)) {
			int end = secondOfDay(g.optJSONObject("hot_sale").optString("end"));
			o.put("count_down", String.valueOf(end - d.now().toLocalTime().toSecondOfDay()));
		}
		return o;
	}

	/** The product's open groups that still need members, paged. */
	JSONObject fgrouplist(ShopServer.Req r) throws Exception {
		advance(d);
		JSONObject g = goodsByNo.get(r.str("product_no"));
		if (g == null) {
			return fail("1", "商品不存在");
		}
		List<JSONObject> open = openGroups(g.optString("product_no"));
		JSONArray out = new JSONArray();
		for (JSONObject group : ShopServer.page(open, r)) {
			int ready = ready(d, group);
			out.put(new JSONObject().put("group_id", group.optString("group_id"))
					.put("nick_name", group.optString("nick_name"))
					.put("count_down", String.valueOf(groupLeft(d, group)))
					.put("ready_count", String.valueOf(ready))
					.put("remain_count", String.valueOf(g.optInt("g_sku_cnt") - ready))
					.put("sku", g.optString("sku")));
		}
		return ok().put("grouplist", out).put("total", String.valueOf(open.size()));
	}

	// ---- checkout ------------------------------------------------------------------------

	/** The user's coins (0 when anonymous or without a wallet). */
	private BigDecimal coins(JSONObject user) {
		JSONObject wallet = user == null ? null : d.wallets.get(user.optString("phone"));
		return wallet == null ? BigDecimal.ZERO : new BigDecimal(wallet.optString("tuu_coin", "0"));
	}

	/** How much of the product the user has bought at the hot-sale price today. */
	private int hotBoughtToday(JSONObject user, String productNo) {
		int n = 0;
		String today = d.now().toLocalDate().format(Data.DAY);
		for (JSONObject o : d.orders) {
			if (user != null && o.optString("order_type").equals("2") && o.optString("phone").equals(user.optString("phone"))
					&& o.optString("order_time").startsWith(today) && !dropped(o)) {
				for (JSONObject line : Data.list(o.optJSONArray("product"))) {
					if (line.optString("product_no").equals(productNo) && line.optString("hot").equals("1")) {
						n += line.optInt("count");
					}
				}
			}
		}
		return n;
	}

	/**
	 * Prices the one line of a purchase ({product_no, count, group_type, group_id}) for the
	 * user: the line of the order record, or a failure answer when the purchase is refused.
	 */
	private JSONObject line(JSONObject item, JSONObject user) throws Exception {
		JSONObject g = goodsByNo.get(item.optString("product_no"));
		if (g == null) {
			return fail("1", "商品不存在");
		}
		String type = item.optString("group_type");
		String sku = g.optString("sku");
		int count;
		try {
			count = Integer.parseInt(item.optString("count"));
		} catch (NumberFormatException e) {
			count = 0;
		}
		if (count <= 0) {
			return fail("1", "购买数量有误");
		}
		boolean hot = false;
		BigDecimal price;
		BigDecimal fee;
		int units = count;
		String unit = sku;
		String spec = g.optString("sku_desc");
		BigDecimal market = Data.dec(g, "market_price");
		if (type.equals("2")) {
			if (!g.optString("box_enable").equals("1")) {
				return fail("1", "该商品不能成箱购买");
			}
			price = Data.dec(g, "box_price");
			fee = Data.dec(g, "box_p_price");
			units = count * g.optInt("net_weight");
			unit = g.optString("box_sku");
			spec = g.optString("box_sku_desc");
			market = market.multiply(new BigDecimal(g.optInt("net_weight")));
		} else if (type.equals("1") || type.equals("3") || type.equals("4")) {
			if (count % g.optInt("step") != 0) {
				return fail("1", "请按" + g.optInt("step") + sku + "的倍数购买");
			}
			if (type.equals("1")) {
				if (!g.optString("unit_enable").equals("1")) {
					return fail("1", "该商品不能单独购买");
				}
				hot = hotOn(g);
				if (hot && hotBoughtToday(user, g.optString("product_no")) + count > g.optJSONObject("hot_sale")
						.optInt("qty")) {
					return fail("1", "特价商品每人限购" + g.optJSONObject("hot_sale").optInt("qty") + sku);
				}
				price = hot ? Data.dec(g.optJSONObject("hot_sale"), "price") : Data.dec(g, "unit_price");
				fee = hot ? BigDecimal.ZERO : Data.dec(g, "unit_p_price");
			} else {
				if (!g.optString("group_enable").equals("1")) {
					return fail("1", "该商品不能拼单");
				}
				if (type.equals("4")) {
					JSONObject group = group(d, item.optString("group_id"));
					if (group == null || !group.optString("product_no").equals(g.optString("product_no"))
							|| !group.optString("state").equals("open")) {
						return fail("1", "该拼单已结束");
					}
					int remain = g.optInt("g_sku_cnt") - ready(d, group);
					if (count > remain) {
						return fail("1", "已超出拼单剩余数量，请订购" + remain + sku + "以内");
					}
				}
				price = Data.dec(g, "group_price");
				fee = Data.dec(g, "group_p_price");
			}
		} else {
			return fail("1", "购买方式有误");
		}
		if (units > g.optInt("stock")) {
			return fail("1", "库存不足");
		}
		BigDecimal each = price.add(fee);
		BigDecimal total = each.multiply(new BigDecimal(count));
		return new JSONObject().put("product_no", g.optString("product_no"))
				.put("product_name", g.optString("product_name")).put("description", g.optString("product_name"))
				.put("count", String.valueOf(count)).put("units", String.valueOf(units)).put("sku", unit).put("sku_desc", spec)
				.put("cap_description", spec).put("capacity_description", spec)
				.put("group_type", type).put("hot", hot ? "1" : "0")
				.put("sales_price", money(each)).put("dis_price", money(each))
				.put("sa_price", money(market)).put("sales_total", money(total))
				.put("market_total", money(market.multiply(new BigDecimal(count))))
				.put("real_unit_price", money(each)).put("real_count", String.valueOf(count))
				.put("real_sales_total", money(total)).put("refund_price", "0.00")
				.put("real_profit_price", money(fee.multiply(new BigDecimal(count))))
				.put("product_url", s.img(g.optString("img")));
	}

	/**
	 * Prices a purchase for /fsettle and /fordersubmit (lines under the given key): the settle
	 * answer with its lines, or a failure answer.
	 */
	private JSONObject quote(ShopServer.Req r, String key) throws Exception {
		JSONObject store = d.store(r.str("store_no"));
		if (store == null) {
			return fail("1", "门店不存在");
		}
		List<JSONObject> items = Data.list(r.body.optJSONArray(key));
		if (items.isEmpty()) {
			return fail("1", "请选择商品");
		}
		JSONArray lines = new JSONArray();
		BigDecimal price = BigDecimal.ZERO;
		for (JSONObject item : items) {
			JSONObject line = line(item, r.user);
			if (line.has("status")) {
				return line;
			}
			lines.put(line);
			price = price.add(new BigDecimal(line.optString("sales_total")));
		}
		BigDecimal freight = BigDecimal.ZERO;
		if (r.str("order_pickup").equals("0")) {
			if (!r.str("latitude").isEmpty() && !r.str("longitude").isEmpty()
					&& StoreApi.distanceKm(store.optDouble("latitude"), store.optDouble("longitude"),
							Double.parseDouble(r.str("latitude")), Double.parseDouble(r.str("longitude")))
							> store.optDouble("service_distance")) {
				return fail("102", "此地址不在配送范围内");
			}
			freight = new BigDecimal(store.optJSONObject("freight").optString("freight"));
		}
		BigDecimal usable = coins(r.user).min(price.add(freight));
		BigDecimal used = r.str("use_tuucoin").equals("1") ? usable : BigDecimal.ZERO;
		LocalDateTime deliver = d.now().toLocalDate().plusDays(1).atTime(14, 0);
		return ok().put("store_address", store.optString("address"))
				.put("deliver_time", deliver.format(Data.TIME)).put("deliver_beg", deliver.format(Data.TIME))
				.put("deliver_end", deliver.plusHours(4).format(Data.TIME))
				.put("tuucoin_usable", money(usable)).put("tuucoin_used", money(used))
				.put("freight", money(freight)).put("price", money(price))
				.put("money", money(price.add(freight).subtract(used))).put("settle_info", lines);
	}

	/** Prices the purchase the order screen shows. */
	JSONObject fsettle(ShopServer.Req r) throws Exception {
		advance(d);
		JSONObject q = quote(r, "settle");
		if (q.optString("status").equals("0")) {
			q.remove("tuucoin_used");
		}
		return q;
	}

	/**
	 * Places a fresh order (order_type "2"): state 0 to be paid, or 2 when coins paid it all;
	 * group_type 3 opens a group with it, 4 adds it to the group; stock, sales and coins follow.
	 */
	JSONObject fordersubmit(ShopServer.Req r) throws Exception {
		advance(d);
		if (r.user == null) {
			return needLogin();
		}
		JSONObject q = quote(r, "ordersubmit");
		if (!q.optString("status").equals("0")) {
			return q;
		}
		String phone = r.user.optString("phone");
		JSONObject store = d.store(r.str("store_no"));
		LocalDateTime now = d.now();
		String orderId = "F" + now.format(ID_DAY) + String.format("%04d", ++orderSeq);
		JSONObject line = q.getJSONArray("settle_info").getJSONObject(0);
		JSONObject item = r.body.getJSONArray("ordersubmit").getJSONObject(0);
		BigDecimal used = new BigDecimal(q.optString("tuucoin_used"));
		boolean paid = new BigDecimal(q.optString("money")).signum() <= 0;
		String groupId = "0";
		String type = line.optString("group_type");
		if (type.equals("3")) {
			groupId = "G" + (++groupSeq);
			d.seed.getJSONArray("fresh_groups").put(new JSONObject().put("group_id", groupId)
					.put("product_no", line.optString("product_no")).put("cvs_no", r.str("store_no"))
					.put("nick_name", r.user.optString("nick_name")).put("phone", phone)
					.put("started", now.format(Data.TIME)).put("state", "open").put("members", new JSONArray()));
		} else if (type.equals("4")) {
			groupId = item.optString("group_id");
		}
		if (!groupId.equals("0")) {
			group(d, groupId).getJSONArray("members")
					.put(new JSONObject().put("order_id", orderId).put("count", line.optInt("count")));
		}
		JSONObject g = goodsByNo.get(line.optString("product_no"));
		g.put("stock", g.optInt("stock") - line.optInt("units"));
		g.put("sales", g.optInt("sales") + line.optInt("units"));
		if (used.signum() > 0) {
			JSONObject wallet = d.wallets.get(phone);
			wallet.put("tuu_coin", money(coins(r.user).subtract(used)));
			if (wallet.optJSONArray("ledger") != null) {
				wallet.optJSONArray("ledger").put(new JSONObject().put("kind", "tuu_coin").put("time", now.format(Data.TIME))
						.put("type", "订单抵扣").put("amount", money(used.negate())).put("money", q.optString("price")));
			}
		}
		String serial = String.format("%03d", orderSeq);
		JSONObject o = new JSONObject().put("order_id", orderId).put("order_type", "2").put("phone", phone)
				.put("cvs_no", r.str("store_no")).put("store_name", store.optString("cvs_name"))
				.put("store_tel", store.optString("store_tel")).put("state", paid ? "2" : "0")
				.put("pay_type", paid ? "4" : r.str("pay_type")).put("order_pickup", r.str("order_pickup"))
				.put("name", r.str("name")).put("tel_no", r.str("tel_no")).put("address", r.str("address"))
				.put("building", r.str("building")).put("latitude", r.str("latitude"))
				.put("longitude", r.str("longitude")).put("comments", r.str("comments"))
				.put("group_id", groupId).put("sku", line.optString("sku"))
				.put("remain_count", "0").put("gcount_down", "0").put("pcount_down", "0").put("count_down", "0")
				.put("user_serial", phone.substring(phone.length() - 4)).put("order_serial", serial)
				.put("freight", q.optString("freight")).put("integral", money(used))
				.put("price", q.optString("price")).put("money", q.optString("money"))
				.put("count", String.valueOf(q.getJSONArray("settle_info").length()))
				.put("order_time", now.format(Data.TIME)).put("delivery_time", r.str("delay_time").isEmpty() ? q.optString("deliver_beg") : r.str("delay_time"))
				.put("user_cancel", "0").put("has_rate", "0").put("has_return", "0").put("return_state", "0")
				.put("staff_name", "").put("staff_tel", "").put("staff_rate", "0")
				.put("first_order", "0").put("user_first_order", "0")
				.put("product", q.getJSONArray("settle_info")).put("promo_list", new JSONArray());
		if (paid) {
			o.put("paid_time", now.format(Data.TIME));
		}
		d.orders.add(o);
		advance(d);
		return ok().put("order_id", orderId).put("money", q.optString("money"));
	}

	/** The user's fresh order with its group's progress and the time left to pay. */
	JSONObject forderdetail(ShopServer.Req r) throws Exception {
		advance(d);
		if (r.user == null) {
			return needLogin();
		}
		JSONObject o = d.order(r.user, r.str("order_id"));
		if (o == null || !o.optString("order_type").equals("2")) {
			return fail("1", "订单不存在");
		}
		OrdersApi.advance(d, o);
		long pay = 0;
		if (o.optString("state").equals("0")) {
			pay = Math.max(0, Duration.between(d.now(),
					LocalDateTime.parse(o.optString("order_time"), Data.TIME).plusMinutes(PAY_MINUTES)).getSeconds());
		}
		o.put("pcount_down", String.valueOf(pay)).put("count_down", String.valueOf(pay));
		JSONObject group = group(d, o.optString("group_id"));
		if (group != null) {
			JSONObject g = goodsByNo.get(group.optString("product_no"));
			o.put("gcount_down", String.valueOf(group.optString("state").equals("open") ? groupLeft(d, group) : 0))
					.put("remain_count", String.valueOf(Math.max(0, g.optInt("g_sku_cnt") - ready(d, group))));
		}
		JSONObject out = ok();
		for (String k : o.keySet()) {
			if (!k.equals("phone")) {
				out.put(k, o.get(k));
			}
		}
		return out;
	}

	/** All comments on a fresh product, paged; for logged-in users. */
	JSONObject fratelist(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject rating : ratings) {
			if (rating.optString("product_no").equals(r.str("product_no"))) {
				rows.add(rating);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject rating : ShopServer.page(rows, r)) {
			JSONObject store = d.store(rating.optString("cvs_no"));
			out.put(new JSONObject().put("nick_name", rating.optString("nick_name"))
					.put("store_name", store == null ? "" : store.optString("cvs_name"))
					.put("rate_msg", rating.optString("msg")));
		}
		return ok().put("ratelist", out).put("total", String.valueOf(rows.size()));
	}
}

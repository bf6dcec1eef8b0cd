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
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Orders, returns and ratings (backend-api.md §13.9–13.14, §14 fresh ratings) and the return
 * request pages the app shows in a web view (GET /returngoods, GET /freturngoods; their forms
 * post back to the same paths).
 * <p>
 * The store and the rider are other parties; they act by this server's clock. A main order
 * (order_type "1") paid online, or submitted for cash, is accepted by the store after
 * {@link #ACCEPT_MIN} minutes (state 3, a rider named), goes out for delivery after
 * {@link #DELIVER_MIN} (state 4) and is delivered after {@link #DONE_MIN} (state 5); an unpaid
 * order (state 0) is cancelled after {@link #PAY_MIN} minutes (state 6). A cancel request made
 * in state 3 or 4 is answered by the store {@link #DECIDE_MIN} minutes later: granted before
 * the order left the store, refused after. A paid fresh order (order_type "2", not waiting for
 * its group) moves one stage (states 4 to 9) every {@link #FRESH_STEP_MIN} minutes. A return
 * goes through its states 0 to 4 at the minutes of {@link #RETURN_STEPS} after it was asked.
 * <p>
 * Seed key "orders": order records as /orderdetail and /forderdetail answer them, with "ago"
 * (minutes before the server starts at which the order was made) and "paid_after" (minutes
 * after that it was paid; absent = unpaid or cash) instead of times. Seed key "riders": the
 * stores' riders {staff_id, staff_name, staff_tel, staff_rate, cvs_no}. Seed key "order_rates":
 * given ratings, with "ago" for the rating time. Seed key "rate_tags": the fresh rating tags
 * {product_rate, staff_rate, store_rate: [{id, tag}]}.
 */
class OrdersApi {

	static final int PAY_MIN = 15;
	static final int ACCEPT_MIN = 5;
	static final int DELIVER_MIN = 15;
	static final int DONE_MIN = 35;
	static final int DECIDE_MIN = 5;
	/** Minutes after payment from which an order may be urged, and between two urges. */
	static final int URGE_MIN = 20;
	static final int URGE_AGAIN_MIN = 10;
	static final int FRESH_STEP_MIN = 10;
	/** Minutes after the request at which a return reaches states 1, 2, 3 and 4. */
	static final int[] RETURN_STEPS = { 5, 15, 30, 45 };
	/** Labels of the main return states 0..4. */
	static final String[] RETURN_LABELS = { "等待受理", "商家审核中", "退货待验收中", "骑手已完成取货", "退货成功" };
	static final String[] RETURN_NOTES = { "退货申请已提交，等待商家受理", "商家正在审核您的退货申请", "审核已通过，骑手将上门取货",
			"骑手已取回商品，等待商家验收", "退款已原路退回" };
	/** Reasons offered on the return pages. */
	static final String[] REASONS = { "商品质量问题", "商品与描述不符", "送错商品", "不想要了" };

	private final Data d;
	/** Given ratings {order_id, phone, cvs_no, cvs_rate, staff_rate, rate_msg, rate_time, feedback_msg}. */
	private final List<JSONObject> rates;
	private final JSONObject rateTags;

	OrdersApi(ShopServer s) {
		d = s.data;
		rates = Data.list(d.seed.optJSONArray("order_rates"));
		rateTags = d.seed.optJSONObject("rate_tags") == null ? new JSONObject() : d.seed.optJSONObject("rate_tags");
		LocalDateTime now = d.now();
		try {
			for (JSONObject o : Data.list(d.seed.optJSONArray("orders"))) {
				LocalDateTime made = now.minusMinutes(o.optLong("ago"));
				o.put(o.optString("order_type").equals("2") ? "order_time" : "time", made.format(Data.TIME));
				o.put("paid_time", o.has("paid_after") ? made.plusMinutes(o.optLong("paid_after")).format(Data.TIME) : "");
				if (o.has("return_ago")) {
					o.put("return_time", now.minusMinutes(o.optLong("return_ago")).format(Data.TIME))
							.put("return_money", money(o.optString("money")));
				}
				for (JSONObject line : Data.list(o.optJSONArray("product"))) {
					line.put("product_url", s.img(line.optString("img")));
					line.remove("img");
				}
				o.put(o.optString("order_type").equals("2") ? "delivery_time" : "deliverd_time",
						made.plusMinutes(DONE_MIN).format(Data.TIME));
				o.remove("ago");
				o.remove("paid_after");
				o.remove("return_ago");
				d.orders.add(o);
			}
			for (JSONObject r : rates) {
				r.put("rate_time", now.minusMinutes(r.optLong("ago")).format(Data.TIME));
				r.remove("ago");
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("seed orders: " + e.getMessage(), e);
		}
		s.route("/forderlist", this::forderlist);
		s.route("/orderlist", this::orderlist);
		s.route("/orderdetail", onOwn(this::orderdetail));
		s.route("/logisticsinfo", this::logisticsinfo);
		s.route("/ordercancel", onOwn(this::ordercancel));
		s.route("/confirmreceipt", onOwn(this::confirmreceipt));
		s.route("/orderurge", onOwn(this::orderurge));
		s.route("/orderdelete", onOwn(this::orderdelete));
		s.route("/returnstate", this::returnstate);
		s.route("/freturndetail", this::freturndetail);
		s.route("/orderrate", this::orderrate);
		s.route("/orderratesubmit", onOwn(this::orderratesubmit));
		s.route("/forderrate", this::forderrate);
		s.route("/forderratesubmit", onOwn(this::forderratesubmit));
		s.route("/myrateinfo", this::myrateinfo);
		s.route("/orderratedelete", this::orderratedelete);
		s.page("/returngoods", this::returnPage);
		s.page("/freturngoods", this::returnPage);
	}

	// ---- the store's and the rider's clock ----------------------------------------------

	static LocalDateTime at(String time) {
		return LocalDateTime.parse(time, Data.TIME);
	}

	static String fmt(LocalDateTime t) {
		return t.format(Data.TIME);
	}

	static boolean fresh(JSONObject o) {
		return o.optString("order_type").equals("2");
	}

	/** Whether the order is completed: state 9 for a fresh order, 5 for a main one. */
	static boolean done(JSONObject o) {
		return o.optInt("state") == (fresh(o) ? 9 : 5);
	}

	/** When the order was made. */
	static String made(JSONObject o) {
		return fresh(o) ? o.optString("order_time") : o.optString("time");
	}

	/** When the store's work began: payment, or the submission of a cash order. */
	static LocalDateTime base(JSONObject o) {
		String paid = o.optString("paid_time");
		return at(paid.isEmpty() ? made(o) : paid);
	}

	/** The store number of an order. */
	static String storeNo(JSONObject o) {
		return o.has("cvs_no") ? o.optString("cvs_no") : o.optString("store_no");
	}

	String storeName(JSONObject o) {
		JSONObject store = d.store(storeNo(o));
		return store != null ? store.optString("cvs_name") : o.optString("store_name");
	}

	/**
	 * Moves the order on to where the store, the rider and the clock have brought it by now
	 * (for the other areas' order screens too, e.g. /forderdetail).
	 */
	static void advance(Data d, JSONObject o) throws Exception {
		LocalDateTime now = d.now();
		int state = o.optInt("state");
		if (!o.has("user_cancel")) {
			o.put("user_cancel", "0");
		}
		if (fresh(o)) {
			if (state == 0 && !now.isBefore(at(made(o)).plusMinutes(PAY_MIN))) {
				closeCancelled(o, at(made(o)).plusMinutes(PAY_MIN), "10", "0");
			}
			boolean waiting = state == 2 && !o.optString("group_id", "0").equals("0");
			if (state >= 2 && state < 9 && !waiting) {
				LocalDateTime stage = o.has("stage_time") ? at(o.optString("stage_time")) : base(o);
				while (state < 9 && !now.isBefore(stage.plusMinutes(FRESH_STEP_MIN))) {
					stage = stage.plusMinutes(FRESH_STEP_MIN);
					state = state == 2 ? 4 : state + 1;
					stage(d, o, state, stage);
				}
				o.put("stage_time", fmt(stage));
			}
		} else {
			LocalDateTime b = base(o);
			if (state == 0 && !now.isBefore(at(made(o)).plusMinutes(PAY_MIN))) {
				closeCancelled(o, at(made(o)).plusMinutes(PAY_MIN), "6", "0");
			}
			if (o.optString("user_cancel").equals("1") && (state == 3 || state == 4)) {
				LocalDateTime decided = at(o.optString("cancel_ask_time")).plusMinutes(DECIDE_MIN);
				if (now.isBefore(decided)) {
					return;
				}
				if (state == 3) {
					closeCancelled(o, decided, "6", "1");
					return;
				}
				o.put("user_cancel", "2");
			}
			if (state >= 2 && state < 5) {
				if (state < 3 && !now.isBefore(b.plusMinutes(ACCEPT_MIN))) {
					stage(d, o, 3, b.plusMinutes(ACCEPT_MIN));
				}
				if (o.optInt("state") < 4 && !now.isBefore(b.plusMinutes(DELIVER_MIN))) {
					stage(d, o, 4, b.plusMinutes(DELIVER_MIN));
				}
				if (!now.isBefore(b.plusMinutes(DONE_MIN))) {
					stage(d, o, 5, b.plusMinutes(DONE_MIN));
				}
			}
		}
		advanceReturn(o, now);
	}

	/** Puts the order in a state reached at the given time, with the rider from acceptance on. */
	private static void stage(Data d, JSONObject o, int state, LocalDateTime t) throws Exception {
		List<JSONObject> riders = Data.list(d.seed.optJSONArray("riders"));
		o.put("state", String.valueOf(state));
		String key = fresh(o) ? (state == 9 ? "finish_time" : state == 8 ? "distribute_time" : state == 4 ? "taking_time" : "")
				: (state == 3 ? "taking_time" : state == 4 ? "distribute_time" : "finish_time");
		if (!key.isEmpty()) {
			o.put(key, fmt(t));
		}
		if (o.optString("staff_name").isEmpty()) {
			JSONObject rider = riders.isEmpty() ? null : riders.get(0);
			for (JSONObject r : riders) {
				if (r.optString("cvs_no").equals(storeNo(o))) {
					rider = r;
				}
			}
			if (rider != null) {
				o.put("staff_id", rider.optString("staff_id")).put("staff_name", rider.optString("staff_name"))
						.put("staff_tel", rider.optString("staff_tel")).put("staff_rate", rider.optString("staff_rate"));
			}
		}
	}

	/** Closes an order as cancelled at the given time, refunding what was paid. */
	private static void closeCancelled(JSONObject o, LocalDateTime t, String state, String byUser) throws Exception {
		o.put("state", state).put("user_cancel", byUser).put("cancel_time", fmt(t)).put("finish_time", fmt(t));
		if (!o.optString("paid_time").isEmpty()) {
			o.put("return_money", money(o.optString("money", "0"))).put("return_money_time", fmt(t));
		}
	}

	/** Moves a return on by the clock. */
	private static void advanceReturn(JSONObject o, LocalDateTime now) throws Exception {
		if (!o.optString("has_return").equals("1") || o.optString("return_time").isEmpty()) {
			return;
		}
		LocalDateTime asked = at(o.optString("return_time"));
		int state = 0;
		for (int step : RETURN_STEPS) {
			if (!now.isBefore(asked.plusMinutes(step))) {
				state++;
			}
		}
		o.put("return_state", String.valueOf(state));
	}

	/** Seconds left: to pay in state 0, until urging is allowed in the delivery states. */
	String countDown(JSONObject o) {
		LocalDateTime now = d.now();
		int state = o.optInt("state");
		LocalDateTime until;
		if (state == 0) {
			until = at(made(o)).plusMinutes(PAY_MIN);
		} else if (fresh(o) ? state >= 4 && state <= 8 : state == 3 || state == 4) {
			String urged = o.optString("urge_time");
			until = urged.isEmpty() ? base(o).plusMinutes(URGE_MIN) : at(urged).plusMinutes(URGE_AGAIN_MIN);
		} else {
			return "0";
		}
		return String.valueOf(Math.max(0, Duration.between(now, until).getSeconds()));
	}

	// ---- lookups -------------------------------------------------------------------------

	/** A handler of one of the user's own orders. */
	interface OrderHandler {
		JSONObject handle(ShopServer.Req r, JSONObject o) throws Exception;
	}

	/** Answers a stale session and an unknown "order_id" before the handler gets the order. */
	ShopServer.Handler onOwn(OrderHandler h) {
		return r -> {
			if (r.user == null) {
				return needLogin();
			}
			JSONObject o = own(r, r.str("order_id"));
			return o == null ? fail("1", "订单不存在") : h.handle(r, o);
		};
	}

	/** The user's order of that id, moved on by the clock, or null. */
	JSONObject own(ShopServer.Req r, String orderId) throws Exception {
		JSONObject o = d.order(r.user, orderId);
		if (o != null) {
			advance(d, o);
		}
		return o;
	}

	/** The user's orders of the type ("" = both), newest first, moved on by the clock. */
	List<JSONObject> ordersOf(String phone, String orderType) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : d.orders) {
			if (o.optString("phone").equals(phone) && !o.optString("deleted").equals("1")
					&& (orderType.isEmpty() || o.optString("order_type", "1").equals(orderType))) {
				advance(d, o);
				out.add(o);
			}
		}
		out.sort((a, b) -> made(b).compareTo(made(a)));
		return out;
	}

	/** Number of items of an order. */
	static String count(JSONObject o) {
		BigDecimal n = BigDecimal.ZERO;
		for (JSONObject line : Data.list(o.optJSONArray("product"))) {
			n = n.add(new BigDecimal(line.optString("count", "0")));
		}
		return num(n);
	}

	// ---- order lists ---------------------------------------------------------------------

	/** The user's orders, main and fresh: type "0" all, "1" awaiting a rating, "2" returns. */
	JSONObject forderlist(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		String type = r.str("type");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : ordersOf(r.user.optString("phone"), "")) {
			if (type.equals("1") ? done(o) && o.optString("has_rate", "0").equals("0")
					: !type.equals("2") || o.optString("has_return").equals("1")) {
				rows.add(o);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject o : ShopServer.page(rows, r)) {
			out.put(row(o).put("order_type", o.optString("order_type", "1")).put("store_name", storeName(o)));
		}
		return ok().put("orderlist", out).put("total", String.valueOf(rows.size()));
	}

	/** The user's main-store orders, as the older list shows them. */
	JSONObject orderlist(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		String type = r.str("type");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : ordersOf(r.user.optString("phone"), "1")) {
			if (type.equals("1") ? o.optInt("state") == 5 && o.optString("has_rate", "0").equals("0")
					: !type.equals("2") || o.optString("has_return").equals("1")) {
				rows.add(o);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject o : ShopServer.page(rows, r)) {
			out.put(row(o).put("cvs_name", storeName(o)).put("ltime", ltime(o)));
		}
		return ok().put("orderlist", out).put("total", String.valueOf(rows.size()));
	}

	/** When the order was made, in Unix seconds. */
	String ltime(JSONObject o) {
		return String.valueOf(at(made(o)).atZone(d.clock.getZone()).toEpochSecond());
	}

	/** The fields of a list row common to both lists. */
	JSONObject row(JSONObject o) throws Exception {
		JSONArray products = new JSONArray();
		for (JSONObject line : Data.list(o.optJSONArray("product"))) {
			String name = line.optString("product_name", line.optString("description"));
			String price = fresh(o) ? line.optString("sales_price") : line.optString("dis_price");
			products.put(new JSONObject().put("product_no", line.optString("product_no")).put("product_name", name)
					.put("description", name).put("count", line.optString("count"))
					.put("sales_price", price).put("sa_price", line.optString("sa_price", price)));
		}
		return new JSONObject().put("order_id", o.optString("order_id")).put("count", count(o))
				.put("price", money(o.optString("money", "0"))).put("state", o.optString("state"))
				.put("user_cancel", o.optString("user_cancel", "0")).put("pay_type", o.optString("pay_type"))
				.put("count_down", countDown(o)).put("has_rate", o.optString("has_rate", "0"))
				.put("has_return", o.optString("has_return", "0")).put("return_state", o.optString("return_state", "0"))
				.put("product", products);
	}

	// ---- one order -----------------------------------------------------------------------

	/** A main-store order with its current state. */
	JSONObject orderdetail(ShopServer.Req r, JSONObject o) throws Exception {
		JSONObject out = ok();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			out.put(k, o.get(k));
		}
		JSONObject store = d.store(storeNo(o));
		out.put("status", "0").put("count_down", countDown(o)).put("store_tel", store == null ? "" : store.optString("store_tel"));
		for (String k : new String[] { "user_cancel", "has_return", "return_state", "has_rate", "staff_name",
				"staff_tel", "first_order", "user_first_order" }) {
			out.put(k, o.optString(k, k.startsWith("has") || k.endsWith("state") || k.endsWith("cancel") ? "0" : ""));
		}
		out.put("staff_rate", o.optString("staff_rate", "0")).put("ltime", ltime(o));
		// the order time in the form the detail screen parses (add30h)
		out.put("time", made(o).replace('-', '/'));
		if (!out.has("promo_list")) {
			out.put("promo_list", new JSONArray());
		}
		return out;
	}

	/** The order's timeline; "" for what has not happened. */
	JSONObject logisticsinfo(ShopServer.Req r) throws Exception {
		JSONObject o = r.user == null ? null : own(r, r.str("order_id"));
		if (o == null) {
			return fail("1", "订单不存在");
		}
		JSONObject out = ok().put("submit_time", made(o));
		for (String k : new String[] { "paid_time", "taking_time", "distribute_time", "finish_time", "cancel_time",
				"return_money_time", "return_money", "staff_name", "staff_tel" }) {
			out.put(k, o.optString(k));
		}
		if (o.optString("pay_type").equals("1")) {
			// a cash order's confirmation (its submission) stands in paid_time; the order stays unpaid
			out.put("paid_time", fmt(base(o)));
		}
		return out;
	}

	// ---- order actions -------------------------------------------------------------------

	/** Cancels an order not yet accepted, or asks the store to cancel one it has accepted. */
	JSONObject ordercancel(ShopServer.Req r, JSONObject o) throws Exception {
		int state = o.optInt("state");
		if (fresh(o) ? state <= 2 : state == 0 || state == 2) {
			closeCancelled(o, d.now(), fresh(o) ? "10" : "6", "1");
			return ok();
		}
		if (!fresh(o) && (state == 3 || state == 4)) {
			if (!o.optString("user_cancel").equals("0")) {
				return fail("1", o.optString("user_cancel").equals("1") ? "已申请取消，请等待商家处理" : "商家已拒绝取消订单");
			}
			o.put("user_cancel", "1").put("cancel_ask_time", fmt(d.now()));
			return ok();
		}
		return fail("1", "订单当前状态不能取消");
	}

	/** The user has received the goods. */
	JSONObject confirmreceipt(ShopServer.Req r, JSONObject o) throws Exception {
		int state = o.optInt("state");
		if (fresh(o) ? state == 7 || state == 8 : state == 4 && !o.optString("user_cancel").equals("1")) {
			stage(d, o, fresh(o) ? 9 : 5, d.now());
			return ok();
		}
		return fail("1", "订单当前状态不能确认收货");
	}

	/** Urges the store and the rider, once the urge countdown has run out. */
	JSONObject orderurge(ShopServer.Req r, JSONObject o) throws Exception {
		int state = o.optInt("state");
		if (!(fresh(o) ? state >= 4 && state <= 8 : state == 3 || state == 4)) {
			return fail("1", "订单当前状态不能催单");
		}
		if (!countDown(o).equals("0")) {
			return fail("1", "未到催单时间");
		}
		o.put("urge_time", fmt(d.now()));
		return ok().put("msg", "已催单，商家会尽快为您送达");
	}

	/** Hides a finished order from the user's lists. */
	JSONObject orderdelete(ShopServer.Req r, JSONObject o) throws Exception {
		int state = o.optInt("state");
		if (!(fresh(o) ? state >= 9 : state >= 5)) {
			return fail("1", "订单未完成，不能删除");
		}
		o.put("deleted", "1");
		return ok();
	}

	// ---- returns -------------------------------------------------------------------------

	/** A main order's return: money, coins and its steps, newest first. */
	JSONObject returnstate(ShopServer.Req r) throws Exception {
		JSONObject o = r.user == null ? null : own(r, r.str("order_id"));
		JSONObject out = ok().put("order_id", r.str("order_id")).put("info", new JSONArray());
		if (o == null || !o.optString("has_return").equals("1")) {
			return out.put("status", "1").put("cvs_name", "").put("money", "0.00").put("integral", "0");
		}
		LocalDateTime asked = at(o.optString("return_time"));
		JSONArray info = new JSONArray();
		for (int i = o.optInt("return_state"); i >= 0; i--) {
			LocalDateTime t = i == 0 ? asked : asked.plusMinutes(RETURN_STEPS[i - 1]);
			info.put(new JSONObject().put("time", fmt(t)).put("state", RETURN_LABELS[i]).put("description",
					i == 4 ? "退款¥" + o.optString("return_money") + "已原路退回" : RETURN_NOTES[i]));
		}
		return out.put("cvs_name", storeName(o)).put("money", o.optString("return_money"))
				.put("integral", o.optString("return_integral", "0")).put("info", info);
	}

	/** A fresh order's return: money and the time each stage was reached. */
	JSONObject freturndetail(ShopServer.Req r) throws Exception {
		JSONObject o = r.user == null ? null : own(r, r.str("order_id"));
		JSONObject out = ok().put("order_id", r.str("order_id"));
		String[] keys = { "taking_time", "fetching_time", "stocking_time", "finish_time" };
		if (o == null || !o.optString("has_return").equals("1")) {
			out.put("status", "1").put("store_name", "").put("money", "0.00").put("tuucoin", "0").put("state", "")
					.put("order_time", "");
			for (String k : keys) {
				out.put(k, "");
			}
			return out;
		}
		LocalDateTime asked = at(o.optString("return_time"));
		int state = o.optInt("return_state");
		out.put("store_name", storeName(o)).put("money", o.optString("return_money"))
				.put("tuucoin", o.optString("return_integral", "0")).put("state", String.valueOf(state))
				.put("order_time", fmt(asked));
		for (int i = 0; i < keys.length; i++) {
			out.put(keys[i], state > i ? fmt(asked.plusMinutes(RETURN_STEPS[i])) : "");
		}
		return out;
	}

	/** GET: the return form for an order (fresh: one product of it); POST: records the return. */
	private void returnPage(HttpExchange ex) throws IOException {
		boolean isFresh = ex.getRequestURI().getPath().equals("/freturngoods");
		boolean post = ex.getRequestMethod().equals("POST");
		String html;
		try {
			JSONObject q = ShopServer.query(post ? ShopServer.text(ex) : ex.getRequestURI().getRawQuery());
			String sid = post ? q.optString("sid") : ex.getRequestHeaders().getFirst("SessionID");
			synchronized (d) {
				html = returnHtml(post, isFresh, q, sid);
			}
		} catch (Exception e) {
			html = "<p>" + e + "</p>";
		}
		ShopServer.sendPage(ex, 200, "申请退货", html);
	}

	private String returnHtml(boolean submit, boolean isFresh, JSONObject q, String sid) throws Exception {
		JSONObject user = d.sessionUserRecord(sid);
		if (user == null) {
			return "<p>请先登录</p>";
		}
		ShopServer.Req r = new ShopServer.Req(new JSONObject(), user);
		JSONObject o = own(r, q.optString("order_id"));
		if (o == null || fresh(o) != isFresh) {
			return "<p>订单不存在</p>";
		}
		int state = o.optInt("state");
		if (o.optString("has_return").equals("1")) {
			return "<p>该订单已申请退货</p>";
		}
		if (isFresh ? state < 4 || state > 9 : state != 5) {
			return "<p>该订单当前状态不能申请退货</p>";
		}
		JSONObject line = null;
		for (JSONObject l : Data.list(o.optJSONArray("product"))) {
			if (!isFresh || l.optString("product_no").equals(q.optString("product_no"))) {
				line = l;
				break;
			}
		}
		if (line == null) {
			return "<p>订单中没有该商品</p>";
		}
		BigDecimal most = new BigDecimal(line.optString("count"));
		if (!submit) {
			StringBuilder b = new StringBuilder("<h3>申请退货</h3><form method=\"post\" action=\"")
					.append(isFresh ? "/freturngoods" : "/returngoods").append("\">")
					.append("<input type=\"hidden\" name=\"sid\" value=\"").append(sid).append("\">")
					.append("<input type=\"hidden\" name=\"order_id\" value=\"").append(o.optString("order_id")).append("\">");
			if (isFresh) {
				b.append("<p>").append(line.optString("product_name")).append("</p>")
						.append("<input type=\"hidden\" name=\"product_no\" value=\"").append(line.optString("product_no"))
						.append("\"><p>退货数量 <input type=\"number\" name=\"count\" value=\"")
						.append(q.optString("count", num(most))).append("\"></p>");
			}
			for (int i = 0; i < REASONS.length; i++) {
				b.append("<p><label><input type=\"radio\" name=\"reason\" value=\"").append(REASONS[i]).append("\"")
						.append(i == 0 ? " checked" : "").append(">").append(REASONS[i]).append("</label></p>");
			}
			return b.append("<p><textarea name=\"description\" placeholder=\"问题描述\"></textarea></p>")
					.append("<p><button type=\"submit\">提交申请</button></p></form>").toString();
		}
		BigDecimal refund;
		if (isFresh) {
			BigDecimal n = new BigDecimal(q.optString("count").isEmpty() ? "0" : q.optString("count"));
			if (n.signum() <= 0 || n.compareTo(most) > 0) {
				return "<p>退货数量不正确</p>";
			}
			refund = n.multiply(new BigDecimal(line.optString("sales_price", "0")));
			o.put("return_product_no", line.optString("product_no")).put("return_count", num(n));
		} else {
			refund = new BigDecimal(o.optString("money", "0"));
			o.put("return_integral", num(o.optString("integral", "0")));
		}
		o.put("has_return", "1").put("return_state", "0").put("return_time", fmt(d.now()))
				.put("return_reason", q.optString("reason")).put("return_description", q.optString("description"))
				.put("return_money", money(refund));
		return "<p>退货申请已提交，请等待商家受理</p>";
	}

	// ---- ratings -------------------------------------------------------------------------

	/** What there is to rate on a completed main order: the rider, the store, the products. */
	JSONObject orderrate(ShopServer.Req r) throws Exception {
		JSONObject o = r.user == null ? null : own(r, r.str("order_id"));
		JSONArray lines = new JSONArray();
		if (o == null) {
			return fail("1", "订单不存在").put("staff_name", "").put("cvs_name", "").put("staff_id", "").put("cvs_no", "")
					.put("orderrate", lines);
		}
		for (JSONObject l : Data.list(o.optJSONArray("product"))) {
			lines.put(new JSONObject().put("product_no", l.optString("product_no")).put("description", l.optString("description")));
		}
		return ok().put("staff_name", o.optString("staff_name")).put("cvs_name", storeName(o))
				.put("staff_id", o.optString("staff_id")).put("cvs_no", storeNo(o)).put("orderrate", lines);
	}

	/** Rates a completed main order: the rider's and the store's stars both required. */
	JSONObject orderratesubmit(ShopServer.Req r, JSONObject o) throws Exception {
		return rate(r, o, r.str("cvs_rate"), 5);
	}

	/** The tags to pick from and the products of a completed fresh order. */
	JSONObject forderrate(ShopServer.Req r) throws Exception {
		JSONObject o = r.user == null ? null : own(r, r.str("order_id"));
		JSONObject out = o == null ? fail("1", "订单不存在") : ok();
		for (String k : new String[] { "product_rate", "staff_rate", "store_rate" }) {
			out.put(k, rateTags.optJSONArray(k) == null ? new JSONArray() : rateTags.optJSONArray(k));
		}
		JSONArray lines = new JSONArray();
		for (JSONObject l : o == null ? new ArrayList<JSONObject>() : Data.list(o.optJSONArray("product"))) {
			JSONObject g = FreshApi.goodsRecord(d, l.optString("product_no"));
			lines.put(new JSONObject().put("product_no", l.optString("product_no")).put("product_name", l.optString("product_name"))
					.put("grade", g.optString("grade")).put("producing_area", g.optString("producing_area"))
					.put("prod_size", g.optString("prod_size")));
		}
		return out.put("staff_name", o == null ? "" : o.optString("staff_name")).put("cvs_name", o == null ? "" : storeName(o))
				.put("staff_id", o == null ? "" : o.optString("staff_id")).put("cvs_no", o == null ? "" : storeNo(o))
				.put("orderrate", lines);
	}

	/** Rates a completed fresh order. */
	JSONObject forderratesubmit(ShopServer.Req r, JSONObject o) throws Exception {
		return rate(r, o, r.str("store_rate"), 9);
	}

	/** Records the user's rating of a completed order. */
	private JSONObject rate(ShopServer.Req r, JSONObject o, String storeRate, int done) throws Exception {
		if (o.optInt("state") != done) {
			return fail("1", "订单未完成，不能评价");
		}
		if (o.optString("has_rate").equals("1")) {
			return fail("1", "订单已评价");
		}
		double staff = r.str("staff_rate").isEmpty() ? 0 : Double.parseDouble(r.str("staff_rate"));
		double store = storeRate.isEmpty() ? 0 : Double.parseDouble(storeRate);
		if (staff <= 0 || store <= 0) {
			return fail("1", "请为配送员和门店打分");
		}
		rates.add(new JSONObject().put("order_id", o.optString("order_id")).put("phone", r.user.optString("phone"))
				.put("cvs_no", storeNo(o)).put("cvs_rate", num(store)).put("staff_rate", num(staff))
				.put("product_rate", r.str("product_rate")).put("rate_msg", r.str("rate_msg"))
				.put("rate_time", fmt(d.now())).put("feedback_msg", ""));
		o.put("has_rate", "1");
		return ok();
	}

	/** The user's ratings, newest first. */
	JSONObject myrateinfo(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject rate : rates) {
			if (rate.optString("phone").equals(r.user.optString("phone"))) {
				rows.add(0, rate);
			}
		}
		JSONArray info = new JSONArray();
		for (JSONObject rate : ShopServer.page(rows, r)) {
			JSONObject store = d.store(rate.optString("cvs_no"));
			info.put(new JSONObject().put("nick_name", r.user.optString("nick_name"))
					.put("cvs_name", store == null ? "" : store.optString("cvs_name")).put("cvs_rate", rate.optString("cvs_rate"))
					.put("staff_rate", rate.optString("staff_rate")).put("rate_msg", rate.optString("rate_msg"))
					.put("rate_time", rate.optString("rate_time")).put("order_id", rate.optString("order_id"))
					.put("feedback_msg", rate.optString("feedback_msg")));
		}
		return ok().put("info", info).put("total", String.valueOf(rows.size()));
	}

	/** Withdraws one of the user's ratings. */
	JSONObject orderratedelete(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		for (Iterator<JSONObject> it = rates.iterator(); it.hasNext();) {
			JSONObject rate = it.next();
			if (rate.optString("order_id").equals(r.str("order_id")) && rate.optString("phone").equals(r.user.optString("phone"))) {
				it.remove();
				return ok();
			}
		}
		return fail("1", "评价不存在");
	}
}

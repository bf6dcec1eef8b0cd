package server;

import static server.ShopServer.fail;
import static server.ShopServer.needLogin;
import static server.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

/**
 * Cart endpoints (backend-api.md §13.1–13.3): the stock check of the client's local cart, and
 * the user's server-side cart (lines {cvs_no, product_no, count, is_selected}). The server-cart
 * endpoints answer "code" as well as "status", which is what their screen reads.
 */
class CartApi {

	private final ShopServer s;
	private final Data d;

	CartApi(ShopServer s) {
		this.s = s;
		d = s.data;
		s.route("/cartcheck", this::cartcheck);
		s.route("/cartcount", this::cartcount);
		s.route("/cart", this::cart);
		s.route("/cartmodify", this::cartmodify);
		s.route("/cartdelete", this::cartdelete);
		s.route("/cartsettle", this::cartsettle);
	}

	/** The store's stock of each product of the local cart, one answer line per request line. */
	JSONObject cartcheck(ShopServer.Req r) throws Exception {
		String cvsNo = r.str("cvs_no");
		if (d.store(cvsNo) == null) {
			return fail("1", "门店不存在");
		}
		JSONArray out = new JSONArray();
		for (JSONObject line : Data.list(r.body.optJSONArray("cartcheck"))) {
			String no = line.optString("product_no");
			out.put(new JSONObject().put("product_no", no).put("stock_qty", String.valueOf(d.stock(cvsNo, no))));
		}
		return ok().put("cartcheck", out);
	}

	/** The number of items in the user's server-side cart ("0" when anonymous or empty). */
	JSONObject cartcount(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin().put("cart_cnt", "0");
		}
		int count = 0;
		for (JSONObject line : d.carts.get(r.user.optString("phone"))) {
			count += line.optInt("count");
		}
		return ok().put("cart_cnt", String.valueOf(count));
	}

	/** A cart answer with "code" equal to "status". */
	private static JSONObject coded(JSONObject answer) throws Exception {
		return answer.put("code", answer.optString("status"));
	}

	/** The user's server-side cart at the store. */
	JSONObject cart(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return coded(needLogin());
		}
		String cvsNo = r.str("cvs_no");
		JSONArray out = new JSONArray();
		for (JSONObject line : d.carts.get(r.user.optString("phone"))) {
			if (!line.optString("cvs_no").equals(cvsNo)) {
				continue;
			}
			String no = line.optString("product_no");
			JSONObject g = d.goodsByNo.get(no);
			List<String> promos = Data.strings(g.optJSONArray("promos"));
			out.put(new JSONObject().put("product_no", no)
					.put("description", g.optString("description"))
					.put("dis_price", ShopServer.money(g.optString("price")))
					.put("count", String.valueOf(line.optInt("count")))
					.put("product_url", s.img(g.optString("img")))
					.put("is_selected", line.optString("is_selected", "1"))
					.put("stock_qty", String.valueOf(d.stock(cvsNo, no)))
					.put("promotion_name", promos.isEmpty() ? "" : d.promotionById.get(promos.get(0)).optString("tag"))
					.put("capacity_description", g.optString("capacity")));
		}
		return coded(ok().put("cart", out));
	}

	/** Sets the count and the selection of the given lines ("201" when a count is beyond stock). */
	JSONObject cartmodify(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return coded(needLogin());
		}
		List<JSONObject> lines = d.carts.get(r.user.optString("phone"));
		for (JSONObject m : Data.list(r.body.optJSONArray("cartmodify"))) {
			for (JSONObject line : lines) {
				if (line.optString("product_no").equals(m.optString("product_no"))) {
					int count = Integer.parseInt(m.optString("count"));
					if (count < 1 || count > d.stock(line.optString("cvs_no"), line.optString("product_no"))) {
						return coded(fail("201", "库存不足"));
					}
					line.put("count", count).put("is_selected", m.optString("is_selected"));
				}
			}
		}
		return coded(ok());
	}

	/** Removes the given products from the user's cart. */
	JSONObject cartdelete(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return coded(needLogin());
		}
		List<JSONObject> lines = d.carts.get(r.user.optString("phone"));
		for (JSONObject m : Data.list(r.body.optJSONArray("cartdelete"))) {
			for (Iterator<JSONObject> it = lines.iterator(); it.hasNext();) {
				if (it.next().optString("product_no").equals(m.optString("product_no"))) {
					it.remove();
				}
			}
		}
		return coded(ok());
	}

	/**
	 * Prices the given lines at the store: money (goods), discount (the highest "jian" cart
	 * promotion reached: "减5元" takes 5 off) and total (money - discount).
	 */
	JSONObject cartsettle(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return coded(needLogin());
		}
		String cvsNo = r.str("cvs_no");
		BigDecimal money = BigDecimal.ZERO;
		for (JSONObject m : Data.list(r.body.optJSONArray("cartsettle"))) {
			String no = m.optString("product_no");
			int count = Integer.parseInt(m.optString("count"));
			if (d.goodsByNo.get(no) == null || count > d.stock(cvsNo, no)) {
				return coded(fail("1", "商品库存不足"));
			}
			money = money.add(Data.dec(d.goodsByNo.get(no), "price").multiply(BigDecimal.valueOf(count)));
		}
		BigDecimal discount = BigDecimal.ZERO;
		for (JSONObject p : d.cartPromos) {
			if (p.optString("ptag").equals("jian") && money.compareTo(Data.dec(p, "amount")) >= 0) {
				discount = new BigDecimal(p.optString("info").replaceAll("[^0-9.]", ""));
			}
		}
		return coded(ok().put("money", ShopServer.money(money)).put("discount", ShopServer.money(discount))
				.put("total", ShopServer.money(money.subtract(discount))));
	}
}

package server;

import static server.ShopServer.fail;
import static server.ShopServer.needLogin;
import static server.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cart endpoints (backend-api.md §13.1–13.3): the stock check of the client's local cart and
 * the count of the user's server-side cart.
 */
class CartApi {

	private final Data d;

	CartApi(ShopServer s) {
		d = s.data;
		s.route("/cartcheck", this::cartcheck);
		s.route("/cartcount", this::cartcount);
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
}

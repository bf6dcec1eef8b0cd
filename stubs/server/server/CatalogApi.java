package server;

import static server.ShopServer.fail;
import static server.ShopServer.money;
import static server.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalog endpoints (backend-api.md §12): themed lists and product detail, and the PRODUCT
 * list item that every product list uses.
 */
class CatalogApi {

	private final ShopServer s;
	private final Data d;

	CatalogApi(ShopServer s) {
		this.s = s;
		d = s.data;
		s.route("/specialgoods", this::specialgoods);
		s.route("/productinfo", this::productinfo);
	}

	/** A PRODUCT list item (backend-api.md §9) of a goods record at a store. */
	static JSONObject item(ShopServer s, JSONObject g, String cvsNo) throws Exception {
		Data d = s.data;
		String no = g.optString("product_no");
		JSONArray promos = new JSONArray();
		for (String id : Data.strings(g.optJSONArray("promos"))) {
			promos.put(new JSONObject().put("tag", d.promotionById.get(id).optString("tag")));
		}
		JSONArray addOns = new JSONArray();
		for (JSONObject p : Data.list(g.optJSONArray("promo_product"))) {
			JSONObject other = d.goodsByNo.get(p.optString("product_no"));
			BigDecimal price = Data.dec(other, "price");
			JSONObject a = new JSONObject().put("type", p.optString("type"))
					.put("product_no", other.optString("product_no"))
					.put("description", other.optString("description"))
					.put("cap_description", other.optString("capacity"))
					.put("sa_price", money(price))
					.put("product_url", s.img(other.optString("img")));
			if (p.optString("type").equals("4")) {
				// buy buy_count, get give_count of the other product free
				a.put("dis_price", money(0)).put("buy_count", p.optString("buy_count"))
						.put("give_count", p.optString("give_count"));
			} else {
				// second item at sa_ratio tenths of the price
				a.put("dis_price", money(price.multiply(new BigDecimal(p.optString("sa_ratio")))
						.divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP))).put("sa_ratio", p.optString("sa_ratio"));
			}
			addOns.put(a);
		}
		return new JSONObject().put("product_no", no)
				.put("description", g.optString("description"))
				.put("product_url", s.img(g.optString("img")))
				.put("dis_price", money(g.optString("price")))
				.put("sa_price", money(g.optString("sa_price")))
				.put("stock_qty", String.valueOf(d.stock(cvsNo, no)))
				.put("on_sale", d.onSale(g) ? "1" : "0")
				.put("box_unit", g.optString("box_unit", "0"))
				.put("l_kind_code", g.optString("category1"))
				.put("capacity_description", g.optString("capacity"))
				.put("promo_list", promos)
				.put("promo_product", addOns);
	}

	/** The list-level promo_list (PROMO_HDR): the promotions of the given goods, once each. */
	static JSONArray promoHeaders(Data d, List<JSONObject> goods) throws Exception {
		Map<String, JSONObject> seen = new LinkedHashMap<>();
		for (JSONObject g : goods) {
			for (String id : Data.strings(g.optJSONArray("promos"))) {
				seen.put(id, d.promotionById.get(id));
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject p : seen.values()) {
			out.put(new JSONObject().put("tag", p.optString("short")).put("info", p.optString("info")));
		}
		return out;
	}

	/** A themed list: the store's goods of the given type, paged. */
	JSONObject specialgoods(ShopServer.Req r) throws Exception {
		String cvsNo = r.str("cvs_no");
		String type = r.str("type");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : d.goodsOf(cvsNo)) {
			if (Data.strings(g.optJSONArray("types")).contains(type)) {
				rows.add(g);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject g : ShopServer.page(rows, r)) {
			list.put(item(s, g, cvsNo));
		}
		return ok().put("promo_list", promoHeaders(d, rows)).put("special_goods", list)
				.put("total", String.valueOf(rows.size()));
	}

	/** Product detail at the store, with whether it is on the user's wishlist. */
	JSONObject productinfo(ShopServer.Req r) throws Exception {
		String no = r.str("product_no");
		JSONObject g = d.goodsByNo.get(no);
		if (g == null) {
			return fail("1", "商品不存在");
		}
		int praise = 0;
		for (JSONObject rating : d.ratings) {
			if (rating.optString("product_no").equals(no) && Integer.parseInt(rating.optString("score")) >= 4) {
				praise++;
			}
		}
		boolean wished = r.user != null && d.wishes.get(r.user.optString("phone")).contains(no);
		return ok().put("product_no", no)
				.put("description", g.optString("description"))
				.put("dis_price", money(g.optString("price")))
				.put("sa_price", money(g.optString("sa_price")))
				.put("product_description", g.optString("detail"))
				.put("capacity_description", g.optString("capacity"))
				.put("praise_count", String.valueOf(praise))
				.put("product_url", new JSONArray().put(new JSONObject().put("url", s.img(g.optString("img")))))
				.put("stock_qty", String.valueOf(d.stock(r.str("cvs_no"), no)))
				.put("is_in_wish", wished ? "1" : "0")
				.put("on_sale", d.onSale(g) ? "1" : "0");
	}
}

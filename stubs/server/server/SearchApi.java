package server;

import static server.ShopServer.needLogin;
import static server.ShopServer.fail;
import static server.ShopServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogue browsing and search (§12): classification, cateproduct, hotsearch, search, wishlist.
 * Seed section "search": {hot: [keywords], guess: [keywords]}; categories may carry "advert" (an
 * image name shown at the top of their product list). Also serves GET /runhelp, the errand-run
 * help page of the cigarettes category (seed "run_help").
 */
class SearchApi {

	private final ShopServer s;
	private final Data d;
	/** Keyword → times searched since start; hot keywords are listed most searched first. */
	private final Map<String, Integer> searched = new HashMap<>();

	SearchApi(ShopServer s) {
		this.s = s;
		d = s.data;
		s.route("/classification", this::classification);
		s.route("/cateproduct", this::cateproduct);
		s.route("/hotsearch", this::hotsearch);
		s.route("/search", this::search);
		s.route("/wishlist", this::wishlist);
		s.route("/wishlistadd", this::wishlistadd);
		s.route("/wishlistdelete", this::wishlistdelete);
		s.page("/runhelp", ex -> {
			String text;
			synchronized (d) {
				text = d.seed.optString("run_help");
			}
			ShopServer.sendPage(ex, 200, "跑腿说明", "<h1>跑腿说明</h1><p>" + text + "</p>");
		});
	}

	/** The category tree, level 1 with its level-2 categories. */
	JSONObject classification(ShopServer.Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : d.categories) {
			JSONArray sub = new JSONArray();
			for (JSONObject c2 : Data.list(c.optJSONArray("category2"))) {
				sub.put(new JSONObject().put("id", c2.optString("id")).put("name", c2.optString("name")));
			}
			out.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")).put("category2", sub));
		}
		return ok().put("category", out);
	}

	/** The store's goods of a level-1/level-2 category, paged. */
	JSONObject cateproduct(ShopServer.Req r) throws Exception {
		String cvsNo = r.str("cvs_no");
		String level1 = r.str("category_level1");
		String level2 = r.str("category_level2");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : d.goodsOf(cvsNo)) {
			if (g.optString("category1").equals(level1)
					&& (level2.isEmpty() || g.optString("category2").equals(level2))) {
				rows.add(g);
			}
		}
		String advert = "";
		for (JSONObject c : d.categories) {
			if (c.optString("id").equals(level1) && !c.optString("advert").isEmpty()) {
				advert = s.img(c.optString("advert"));
			}
		}
		return ok().put("promo_list", CatalogApi.promoHeaders(d, rows)).put("product", items(rows, r, cvsNo))
				.put("advert_url", advert).put("total", String.valueOf(rows.size()));
	}

	/** Hot keywords (most searched first) and suggested keywords. */
	JSONObject hotsearch(ShopServer.Req r) throws Exception {
		JSONObject seed = d.seed.optJSONObject("search");
		List<String> hot = Data.strings(seed == null ? null : seed.optJSONArray("hot"));
		hot.sort((a, b) -> searched.getOrDefault(b, 0) - searched.getOrDefault(a, 0));
		JSONArray hotOut = new JSONArray();
		for (String k : hot) {
			hotOut.put(new JSONObject().put("condition", k));
		}
		JSONArray guessOut = new JSONArray();
		for (String k : Data.strings(seed == null ? null : seed.optJSONArray("guess"))) {
			guessOut.put(new JSONObject().put("condition", k));
		}
		return ok().put("hot_search", hotOut).put("hot_guess", guessOut);
	}

	/** The store's goods whose name or spec holds the keyword, paged. */
	JSONObject search(ShopServer.Req r) throws Exception {
		String cvsNo = r.str("cvs_no");
		String key = r.str("condition").trim().toLowerCase();
		if (r.page() == 0) {
			searched.merge(key, 1, Integer::sum);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : d.goodsOf(cvsNo)) {
			if (!key.isEmpty() && (g.optString("description").toLowerCase().contains(key)
					|| g.optString("capacity").toLowerCase().contains(key))) {
				rows.add(g);
			}
		}
		return ok().put("result", items(rows, r, cvsNo)).put("total", String.valueOf(rows.size()));
	}

	/** The user's favourites, newest first, as items of the store, paged. */
	JSONObject wishlist(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin().put("wish", new JSONArray()).put("total", "0");
		}
		List<JSONObject> rows = new ArrayList<>();
		for (String no : d.wishes.get(r.user.optString("phone"))) {
			rows.add(0, d.goodsByNo.get(no));
		}
		return ok().put("wish", items(rows, r, r.str("cvs_no"))).put("total", String.valueOf(rows.size()));
	}

	JSONObject wishlistadd(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		String no = r.str("product_no");
		if (!d.goodsByNo.containsKey(no)) {
			return fail("1", "商品不存在");
		}
		d.wishes.get(r.user.optString("phone")).add(no);
		return ok();
	}

	JSONObject wishlistdelete(ShopServer.Req r) throws Exception {
		if (r.user == null) {
			return needLogin();
		}
		if (!d.wishes.get(r.user.optString("phone")).remove(r.str("product_no"))) {
			return fail("1", "商品不在收藏中");
		}
		return ok();
	}

	/** The PRODUCT items of the requested page of rows. */
	private JSONArray items(List<JSONObject> rows, ShopServer.Req r, String cvsNo) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : ShopServer.page(rows, r)) {
			list.put(CatalogApi.item(s, g, cvsNo));
		}
		return list;
	}
}

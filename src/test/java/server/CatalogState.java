package server;

import org.json.JSONObject;

/** Test changes of the goods and favourites the server holds. */
public class CatalogState {

	/** Adds n more goods, copies of one with their own numbers, to a user's favourites. */
	public static void favourCopies(ShopServer s, String phone, String productNo, int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			JSONObject copy = new JSONObject(s.data.goodsByNo.get(productNo).toString()).put("product_no", productNo + "-" + i);
			s.data.goodsByNo.put(copy.optString("product_no"), copy);
			s.data.wishes.get(phone).add(copy.optString("product_no"));
		}
	}
}

package server;

import org.json.JSONObject;

import java.util.List;

/** Test reads of the server's state that the checkout tests check (and one change of stock). */
public class CheckoutState {

	public static List<JSONObject> addresses(ShopServer s, String phone) {
		return s.data.addresses.get(phone);
	}

	public static int stock(ShopServer s, String cvsNo, String productNo) {
		return s.data.stock(cvsNo, productNo);
	}

	/** Sets the store's stock of a product, as other customers' orders would leave it. */
	public static void setStock(ShopServer s, String cvsNo, String productNo, int n) throws Exception {
		s.data.store(cvsNo).optJSONObject("stock").put(productNo, n);
	}
}

package server;

/**
 * Orders, returns and ratings (§13.9–13.14).
 */
class OrdersApi {

	private final Data d;

	OrdersApi(ShopServer s) {
		d = s.data;
	}
}

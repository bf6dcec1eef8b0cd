package server;

/**
 * The fresh group-buy and box-buy store (§14).
 */
class FreshApi {

	private final Data d;

	FreshApi(ShopServer s) {
		d = s.data;
	}
}

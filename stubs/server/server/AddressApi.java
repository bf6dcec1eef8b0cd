package server;

/**
 * Addresses, store lists and the place search (§11, §13.4).
 */
class AddressApi {

	private final Data d;

	AddressApi(ShopServer s) {
		d = s.data;
	}
}

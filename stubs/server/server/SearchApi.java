package server;

/**
 * Catalogue browsing and search (§12): classification, cateproduct, hotsearch, search, wishlist.
 */
class SearchApi {

	private final Data d;

	SearchApi(ShopServer s) {
		d = s.data;
	}
}

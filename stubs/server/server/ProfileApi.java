package server;

/**
 * Account beyond login (§10): registration, codes, password, profile, settings.
 */
class ProfileApi {

	private final Data d;

	ProfileApi(ShopServer s) {
		d = s.data;
	}
}

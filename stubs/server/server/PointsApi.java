package server;

/**
 * Coupons, points, coins, sign-in and referrals (§10, §13.15).
 */
class PointsApi {

	private final Data d;

	PointsApi(ShopServer s) {
		d = s.data;
	}
}

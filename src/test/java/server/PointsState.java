package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Test reads of the coupons, wallets and coupon stock the server holds */
public class PointsState {

	public static JSONObject wallet(ShopServer s, String phone) {
		return s.data.wallets.get(phone);
	}

	public static JSONObject user(ShopServer s, String phone) {
		return s.data.userByPhone.get(phone);
	}

	/** A copy, taken under the lock the server's handlers hold. */
	public static List<JSONObject> userCoupons(ShopServer s) {
		synchronized (s.data) {
			return new ArrayList<JSONObject>(s.data.userCoupons);
		}
	}

	/** The coupon template of a campaign (promotion_no). */
	public static JSONObject coupon(ShopServer s, String promotionNo) {
		for (JSONObject c : s.data.coupons) {
			if (c.optString("promotion_no").equals(promotionNo)) {
				return c;
			}
		}
		return null;
	}
}

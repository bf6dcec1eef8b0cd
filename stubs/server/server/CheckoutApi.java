package server;

/**
 * Checkout and payment (§13.4 address read, §13.5–13.8): settle, settlecoupon, ordersubmit, payment.
 */
class CheckoutApi {

	private final Data d;

	CheckoutApi(ShopServer s) {
		d = s.data;
	}
}

/*
 * Places an online order from a one-line cart, through the cart and order screens, and then drives
 * the pay screen. Server-side order state is read through OrdersState after each step. WeChat
 * answers are built by payResp and handed to onResp directly; the outgoing pay request is read
 * from WXAPIFactory.lastRequest. Only a success answer moves an order to state 2. Cancelled,
 * failed or overdue payments leave it unpaid. The countdown thread is checked to end when the pay
 * screen is destroyed.
 */
package com.dorlalor.business.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.activitys.CartNewActivity;
import com.dorlalor.business.activitys.CheckoutOrderTest;
import com.dorlalor.business.activitys.OrderActivity;
import com.dorlalor.business.activitys.SorderActivity;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.dorlalor.business.request.CartWareItem;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.OrdersState;
import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order placed online on the pay screen; only a paying app's word marks it paid. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutPayTest {
	private ShopServer server;
	private DemoApplication app;

	@Before
	public void setUp() throws Exception {
		// This server comes from CheckoutOrderTest, not from Host.startServer.
		server = CheckoutOrderTest.startServer();
		app = DemoApplication.getInstance();
		app.getCartWareList().clear();
		// The stored phone and password let the app log in on its own. The store fields are set
		// directly so the order goes to S001 without the picker.
		app.getSharedPreferences("data_file", Context.MODE_APPEND).edit().putString("phoneNo", "13800000000")
				.putString("passWord", "e14fcd72fc01736928c70c08a0328de5").commit();
		app.setTuuyuu_cvs_no("S001");
		app.setTuuyuu_cvs_name("和平北大街店");
		app.setTuuyuu_cvs_no_lat("41.7960");
		app.setTuuyuu_cvs_no_lon("123.4010");
		app.setTuuyuu_service_distance("3");
		app.setIsOpen("1");
		// lastRequest is static and would carry the previous test's request, so it is reset here;
		// the overdue-order test relies on it staying null.
		WXAPIFactory.lastRequest = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Intent started(final Activity a) throws Exception {
		// Waits until an activity start has been recorded, then passes that intent through
		// CheckoutOrderTest.delivered before returning it.
		Host.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return CheckoutOrderTest.delivered(shadowOf(a).getNextStartedActivity());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Orders ten colas online from the cart and returns the pay screen's intent. */
	private Intent orderOnline(Activity[] order) throws Exception {
		// The whole quantity goes in as one line with count 10. The order array is an
		// out-parameter so callers can check later that the order screen finished.
		CartWareItem item = new CartWareItem();
		item.setWareID("P1001");
		item.setWareID_second("P1001");
		item.setWareID_fa("");
		item.setWareName("可口可乐");
		item.setMobileSellPrice("3.00");
		item.setWarePrice("3.00");
		item.setCapacity_description("330ml");
		item.setWareCount("10");
		app.addCartCount(item, "P1001");
		CartNewActivity cart = Robolectric.buildActivity(CartNewActivity.class,
				new Intent().putExtra("from", "classification")).setup().get();
		cart.findViewById(R.id.gosettlement).performClick();
		final OrderActivity o = Robolectric.buildActivity(OrderActivity.class, started(cart)).setup().get();
		order[0] = o;
		// Committing waits until both the amount and the user name have been filled in from the
		// server.
		Host.idleUntil(() -> !text(o, R.id.paymoney2).isEmpty() && !text(o, R.id.userName).isEmpty());
		o.findViewById(R.id.commitBtn).performClick();
		return started(o);
	}

	private JSONObject order(String id) {
		return OrdersState.order(server, id);
	}

	private static BaseResp payResp(int errCode) {
		// The answer reports the pay-by-WeChat type so the pay screen handles it as a payment
		// result. The tests use errCode 0 for success and -2 for cancel.
		BaseResp resp = new BaseResp() {
			@Override
			public int getType() {
				return ConstantsAPI.COMMAND_PAY_BY_WX;
			}
		};
		resp.errCode = errCode;
		return resp;
	}

	@Test
	public void wechatPaymentIsAskedForAndOnlyThePayersWordMarksItPaid() throws Exception {
		Activity[] order = new Activity[1];
		Intent intent = orderOnline(order);
		String id = intent.getStringExtra("order_id");
		final WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		Host.idleUntil(() -> !text(pay, R.id.address).isEmpty());
		// The address line joins the store name and the order id with a dash.
		assertEquals("和平北大街店-" + id, text(pay, R.id.address));
		assertEquals("¥28.00", text(pay, R.id.money));
		// 15 minutes to pay
		Host.idleUntil(() -> text(pay, R.id.second_1).equals("1"));
		assertEquals("4", text(pay, R.id.second_2));

		pay.findViewById(R.id.pay).performClick();
		Host.idleUntil(() -> WXAPIFactory.lastRequest != null);
		// Clicking pay hands a PayReq to the WeChat API, and the test reads it from lastRequest.
		// The prepay id must end with the order id; only the sign's length is checked.
		PayReq req = (PayReq) WXAPIFactory.lastRequest;
		assertEquals("Sign=WXPay", req.packageValue);
		assertTrue(req.prepayId.endsWith(id));
		assertEquals(32, req.sign.length());
		// WeChat is not there: nothing is paid
		assertEquals("0", order(id).optString("state"));

		// the paying app's answer: paid
		pay.onResp(payResp(0));
		// On success the screen opens the order detail for this id and finishes. The server then
		// shows state 2 with a paid time, the order screen has closed and the cart is empty.
		Intent detail = started(pay);
		assertEquals(SorderActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("forderID"));
		Host.idleUntil(pay::isFinishing);
		assertEquals("2", order(id).optString("state"));
		assertFalse(order(id).optString("paid_time").isEmpty());
		assertTrue(order[0].isFinishing());
		assertTrue(app.getCartWareList().isEmpty());
	}

	@Test
	public void cancelledOrFailedPaymentsLeaveTheOrderUnpaid() throws Exception {
		Activity[] order = new Activity[1];
		Intent intent = orderOnline(order);
		String id = intent.getStringExtra("order_id");
		final WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		Host.idleUntil(() -> !text(pay, R.id.address).isEmpty());

		// Alipay: the order string is fetched and handed to the SDK, which pays nothing here
		// (the served Alipay SDK answers a result other than "9000"), so the order screen closes
		pay.findViewById(R.id.pay_zfb_select).performClick();
		pay.findViewById(R.id.pay).performClick();
		// The Alipay path is judged by the order screen finishing, not the pay screen. Nothing is
		// started and the order stays in state 0.
		Host.idleUntil(order[0]::isFinishing);
		assertEquals("0", order(id).optString("state"));
		assertNull(shadowOf(pay).peekNextStartedActivity());

		// WeChat: cancelled by the user
		pay.onResp(payResp(-2));
		// A cancel starts nothing and keeps the pay screen open, so another payment can be tried.
		assertNull(shadowOf(pay).peekNextStartedActivity());
		assertFalse(pay.isFinishing());
		assertEquals("0", order(id).optString("state"));
	}

	/** The pay screen as the order list's "去支付" opens it (no order detail screen open). */
	private WXPayEntryActivity payFromList(String id, String money) {
		return payScreenFromList(id, money).get();
	}

	private static ActivityController<WXPayEntryActivity> payScreenFromList(String id, String money) {
		// The intent mirrors the order list's: fromactivity is sorderactivity and the amount is
		// passed as a string.
		Intent intent = new Intent().putExtra("order_id", id).putExtra("fromactivity", "sorderactivity")
				.putExtra("money", money);
		return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
	}

	@Test
	public void orderPaidFromTheOrderListOpensItsDetail() throws Exception {
		// the seeded order placed three minutes ago, unpaid
		logIn();
		final WXPayEntryActivity pay = payFromList("1000000000001", "13.50");
		Host.idleUntil(() -> !text(pay, R.id.address).isEmpty());
		pay.onResp(payResp(0));
		Intent detail = started(pay);
		assertEquals("1000000000001", detail.getStringExtra("forderID"));
		// The server records the payment after the detail screen is started, so the state is
		// polled rather than read once.
		Host.idleUntil(() -> order("1000000000001").optString("state").equals("2"));
	}

	@Test
	public void theCountdownEndsWithThePayScreen() throws Exception {
		logIn();
		Set<Thread> before = countdowns();
		ActivityController<WXPayEntryActivity> screen = payScreenFromList("1000000000001", "13.50");
		Set<Thread> mine = new HashSet<>();
		// Threads seen before the screen opened are removed, so countdowns left by earlier pay
		// screens in the same JVM are not counted; exactly one new one is expected.
		Host.idleUntil(() -> {
			mine.addAll(countdowns());
			mine.removeAll(before);
			return !mine.isEmpty();
		});
		assertEquals(1, mine.size());
		// Destroying the screen should end its countdown. The join allows up to five seconds
		// before asserting the thread is gone.
		screen.pause().stop().destroy();
		Thread countdown = mine.iterator().next();
		countdown.join(5000);
		assertFalse(countdown.isAlive());
	}

	/** The running countdown threads of pay screens. */
	private static Set<Thread> countdowns() {
		Set<Thread> found = new HashSet<>();
		// A thread counts only while some frame on its current stack belongs to MyThread, so a
		// countdown that has ended drops out.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : t.getValue()) {
				if (f.getClassName().equals(WXPayEntryActivity.MyThread.class.getName())) {
					found.add(t.getKey());
				}
			}
		}
		return found;
	}

	@Test
	public void anOrderPastItsPayingTimeCannotBePaid() throws Exception {
		// the seeded unpaid order placed ten hours ago
		logIn();
		final WXPayEntryActivity pay = payFromList("1000000000008", "19.50");
		// each answer closes the loading dialog
		Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(pay, R.id.address));
		pay.findViewById(R.id.pay).performClick();
		// The loading dialog shows at once on the click. After it closes, no WeChat request has
		// been made and the order is still not paid.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(WXAPIFactory.lastRequest);
		assertFalse(order("1000000000008").optString("state").equals("2"));
	}
}

/*
 * Robolectric tests for checkout: cart lines go into the app's local list, CartNewActivity's 去结算
 * starts OrderActivity, and the tests check both the figures it shows and the orders, coins,
 * coupons and stock the server then holds. setUp clears the cart and stores the login and the
 * store fields, so checkout works without visiting the home screen. Screens pass intents through
 * delivered, a parcel round trip, so extras arrive as copies as they would on a device. The order
 * screen makes several requests, so settled waits for a price and then gives later answers time to
 * land; the saved controller lets a test pause and resume the order screen to make it load again.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import server.CheckoutState;
import server.OrdersState;
import server.PointsState;
import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout: the order screen opened from the cart's "去结算" as the cart
 * opens it, priced by /settle, and the orders /ordersubmit makes.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutOrderTest {
	/**
	 * Started per test by this class's own startServer, with a fixed clock.
	 */
	private ShopServer server;
	private DemoApplication app;
	/**
	 * Set by checkout; tests that change the address or the store pause and resume through it.
	 */
	private ActivityController<OrderActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		app = DemoApplication.getInstance();
		// An empty cart at the start keeps the counts and prices each test adds exact.
		app.getCartWareList().clear();
		// Logged in as LoginActivity leaves it, in store S001 as the home page sets it.
		app.getSharedPreferences("data_file", Context.MODE_APPEND).edit().putString("phoneNo", "13800000000")
				.putString("passWord", "e14fcd72fc01736928c70c08a0328de5").commit();
		// Store S001 and its name, position, service distance of 3 and open flag "1" stand where
		// the home page would put them.
		app.setTuuyuu_cvs_no("S001");
		app.setTuuyuu_cvs_name("和平北大街店");
		app.setTuuyuu_cvs_no_lat("41.7960");
		app.setTuuyuu_cvs_no_lon("123.4010");
		app.setTuuyuu_service_distance("3");
		// "1" lets delivery be chosen; pickupAndDeliveryTabs… sets "0" to see delivery refused.
		app.setIsOpen("1");
	}

	/** The server replacement on the app's port, its clock at 10:00 today (shop time). */
	public static ShopServer startServer() throws Exception {
		ZoneId zone = ZoneId.of("Asia/Shanghai");
		// A fixed clock at 10:00 today in the Asia/Shanghai zone keeps time slots and order times
		// the same on every run.
		Clock clock = Clock.fixed(LocalDate.now(zone).atTime(10, 0).atZone(zone).toInstant(), zone);
		// The port comes from the app's own address_base string, so the app's requests reach this
		// server.
		String base = RuntimeEnvironment.getApplication().getString(R.string.address_base);
		ShopServer server = new ShopServer(Uri.parse(base).getPort(), "stubs/server/seed.json", clock);
		server.start();
		return server;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Adds n pieces of a product to the local cart as the list screens do. */
	private void add(String no, String price, int n) {
		// Each piece is added as a separate item with count "1", so n pieces take n calls to
		// addCartCount.
		for (int i = 0; i < n; i++) {
			CartWareItem item = new CartWareItem();
			item.setWareID(no);
			item.setWareID_second(no);
			item.setWareID_fa("");
			item.setWareName(no);
			item.setMobileSellPrice(price);
			item.setWarePrice(price);
			item.setCapacity_description("");
			item.setWareCount("1");
			app.addCartCount(item, no);
		}
	}

	/** Opens the cart from the given screen, taps "去结算" and opens what it starts, priced. */
	private OrderActivity checkout(String from) throws Exception {
		// The from extra tells the cart which screen opened it; scanAndBuyInTheStore passes
		// "scanbuy".
		final CartNewActivity cart = Robolectric.buildActivity(CartNewActivity.class,
				new Intent().putExtra("from", from)).setup().get();
		cart.findViewById(R.id.gosettlement).performClick();
		// peekNextStartedActivity does not consume the intent, so the wait can poll until the
		// click has started the order screen.
		Host.idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
		// Kept in a field so a test can pause and resume the same order screen later.
		controller = Robolectric.buildActivity(OrderActivity.class, next).setup();
		OrderActivity order = controller.get();
		settled(order);
		return order;
	}

	/** Waits for the order's address and price, and for the later answers to land too. */
	private void settled(final OrderActivity order) throws Exception {
		// The first price to appear marks that the first settlement answer has landed.
		Host.idleUntil(() -> !text(order, R.id.paymoney2).isEmpty());
		// Eight 50 ms sleeps, about 400 ms, each followed by Host.idleUntil with a condition
		// already met, so answers that arrive after the price are handled before the test asserts.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(50);
			Host.idleUntil(() -> true);
		}
	}

	/** Waits for the price that the new settlement brings, then as above. */
	private void settled(final OrderActivity order, final String pay) throws Exception {
		// The price shown before is already non-empty, so waiting for this exact new value is what
		// proves the new settlement landed.
		Host.idleUntil(() -> pay.equals(text(order, R.id.paymoney2)));
		settled(order);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the activity has started another and returns its intent, as delivered. */
	private static Intent started(final Activity a) throws Exception {
		Host.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return delivered(shadowOf(a).getNextStartedActivity());
	}

	/** An intent as the system hands it over: through a parcel, so its extras are copies. */
	public static Intent delivered(Intent intent) {
		Parcel p = Parcel.obtain();
		// Writing the intent to a parcel and reading it back from position 0 gives an intent whose
		// extras are new copies, not the sender's objects.
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		// The parcel is recycled once the copy exists.
		p.recycle();
		return copy;
	}

	/** Picks a row of the picker popup the order screen opened last. */
	private static void pick(int position) {
		// The popup is the latest one the application's shadow recorded, so pick must follow the
		// click that opens it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listView1);
		// Clicks with a null view, so only the position and id reach the list's item listener.
		list.performItemClick(null, position, position);
	}

	/** Hands a started screen's result back to the order screen. */
	private void result(OrderActivity order, Intent request, Activity screen) {
		shadowOf(order).receiveResult(request, shadowOf(screen).getResultCode(),
				delivered(shadowOf(screen).getResultIntent()));
	}

	private JSONObject lastOrder() {
		List<JSONObject> orders = OrdersState.orders(server);
		// Returns null when the server holds no orders at all.
		return orders.isEmpty() ? null : orders.get(orders.size() - 1);
	}

	/** The user's coins now. */
	private String coins() {
		// optString gives "" if the wallet has no tuu_coin entry.
		return PointsState.wallet(server, "13800000000").optString("tuu_coin");
	}

	/** Asks the server for the home page's coupons, as the home page does after logging in. */
	private void homeCoupons() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/challengecoupon2").openConnection();
		c.setRequestMethod("POST");
		// The body is JSON naming store S001, sent with the current session header.
		c.setDoOutput(true);
		c.setRequestProperty("SessionID", app.getTuuuu_session_id());
		try (OutputStream out = c.getOutputStream()) {
			out.write("{\"cvs_no\":\"S001\"}".getBytes(StandardCharsets.UTF_8));
		}
		// Asserting 200 makes the test fail here if the coupon request is refused; the body is not
		// read.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void pricesTheCartWithItsOffersGiftAndDefaultAddress() throws Exception {
		add("P1001", "3.00", 2);
		add("P1004", "7.50", 2);
		add("P1003", "6.00", 2);
		OrderActivity order = checkout("classification");

		assertEquals("小明", text(order, R.id.userName));
		assertEquals("沈阳市和平区北京街12号3号楼2单元501", text(order, R.id.address));
		// 6 + 15 + 12 less the second beer at half price (3) and 满30减5, plus ¥3 freight within 1 km
		assertEquals("¥3.00", text(order, R.id.freight));
		// The discount is 3 for the half-price beer plus 5 for 满30减5, 8 in all.
		assertEquals("¥8", text(order, R.id.dismoney2));
		// Goods of 6 + 15 + 12 = 33, less 8, plus 3 freight gives 28.
		assertEquals("¥28", text(order, R.id.paymoney2));
		// three lines and the gift of buy-2-get-1
		LinearLayout lines = (LinearLayout) order.findViewById(R.id.commoditylayout);
		assertEquals(4, lines.getChildCount());
		assertEquals("X 1", ((TextView) lines.getChildAt(3).findViewById(R.id.goodscount)).getText().toString());
		assertEquals(3, ((LinearLayout) order.findViewById(R.id.layout_giftlist)).getChildCount());
		assertEquals("没有可使用的优惠劵", text(order, R.id.title_coupon));
		// The coin balance shown here is the one coinsPayTheWholeOrder… spends.
		assertEquals("(可用兔币:28.0)", text(order, R.id.allintegral));
	}

	@Test
	public void pickupAndDeliveryTabsRepriceAndClosedStoreRefusesDelivery() throws Exception {
		// Ten pieces at 3.00 make 30, just reaching 满30减5.
		add("P1001", "3.00", 10);
		OrderActivity order = checkout("classification");
		// 30 less 满30减5, plus ¥3 freight
		assertEquals("¥28", text(order, R.id.paymoney2));

		order.findViewById(R.id.tv_sendself_small).performClick();
		// Pickup drops the ¥3 freight: 30 - 5 = 25.
		settled(order, "¥25");
		assertEquals(View.VISIBLE, order.findViewById(R.id.layout_sendself_detail).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.layout_address).getVisibility());
		assertEquals("¥0.00", text(order, R.id.freight));
		assertEquals("¥25", text(order, R.id.paymoney2));
		assertEquals("自提门店:和平北大街店（和平区北大街28号）", text(order, R.id.sendself_address));
		assertEquals("13800000000", text(order, R.id.sendself_phone));

		// With the store closed the delivery tab is refused locally with a toast, so pickup stays
		// shown and no wait is needed.
		app.setIsOpen("0");
		order.findViewById(R.id.tv_staffsend_small).performClick();
		assertEquals("外卖打烊了", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, order.findViewById(R.id.layout_sendself_detail).getVisibility());

		app.setIsOpen("1");
		order.findViewById(R.id.tv_staffsend_small).performClick();
		// Open again, delivery is priced anew and the freight returns: 25 + 3 = 28.
		settled(order, "¥28");
		assertEquals(View.VISIBLE, order.findViewById(R.id.layout_address).getVisibility());
		assertEquals("¥28", text(order, R.id.paymoney2));
	}

	@Test
	public void choosesAnotherAddressWithinTheStoresRange() throws Exception {
		add("P1001", "3.00", 10);
		OrderActivity order = checkout("classification");
		order.findViewById(R.id.layout_address).performClick();
		Intent request = started(order);
		assertEquals(AddressActivity.class.getName(), request.getComponent().getClassName());
		// The order screen asks the list for the range-checking mode.
		assertEquals("1", request.getStringExtra("fromorder"));

		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class, request).setup().get();
		final ListView list = (ListView) addresses.findViewById(R.id.addressList);
		Host.idleUntil(() -> list.getAdapter().getCount() == 2);
		// 王芳's address is some 2.7 km away: too far for a store that serves 2 km
		app.setTuuyuu_service_distance("2");
		// The same tap is refused at 2 km and accepted at 3 km; the screen stays open after the
		// refusal.
		list.performItemClick(null, 1, 1);
		assertEquals("此地址不在配送范围内", ShadowToast.getTextOfLatestToast());
		assertFalse(addresses.isFinishing());

		app.setTuuyuu_service_distance("3");
		list.performItemClick(null, 1, 1);
		Host.idleUntil(addresses::isFinishing);
		// Choosing the address makes it the default on the server, which is where the order screen
		// reads it from.
		assertEquals("1", CheckoutState.addresses(server, "13800000000").get(1).optString("is_default"));

		// Pausing and resuming makes the order screen load the now-default address and price
		// again.
		controller.pause().resume();
		Host.idleUntil(() -> text(order, R.id.userName).equals("王芳"));
		// 30 - 5 + 5 freight gives 30.
		settled(order, "¥30");
		// beyond 1 km the freight is ¥5
		assertEquals("¥5.00", text(order, R.id.freight));
		assertEquals("¥30", text(order, R.id.paymoney2));
	}

	@Test
	public void deliveryAndPickupTimesAreSentAndPickupPhoneMustHave11Digits() throws Exception {
		add("P1001", "3.00", 10);
		OrderActivity order = checkout("classification");
		order.findViewById(R.id.layout_selecttime).performClick();
		// Row 2 of the time picker chooses a set time and shows the slot in brackets.
		pick(2);
		assertEquals("指定时间", text(order, R.id.lb_ljsc));
		String slot = text(order, R.id.deliver_time);

		order.findViewById(R.id.commitBtn).performClick();
		Intent pay = started(order);
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject placed = lastOrder();
		// The five characters from index 11 of the stored delivery time must match the slot shown
		// in brackets.
		assertEquals("(" + placed.optString("deliverd_time").substring(11, 16) + ")", slot);
		assertEquals("0", placed.optString("state"));
		// An online-paid delivery order is stored with state "0" and order_pickup "0" and opens
		// the payment screen.
		assertEquals("0", placed.optString("order_pickup"));

		// Counted before the pickup attempts so the refused submit can be shown to add no order.
		int before = OrdersState.orders(server).size();
		order.findViewById(R.id.tv_sendself_small).performClick();
		settled(order);
		String first = text(order, R.id.sendself_time);
		order.findViewById(R.id.layout_sendself_time).performClick();
		pick(3);
		String picked = text(order, R.id.sendself_time);
		// A picked pickup time has the form HH:M0, for example 10:40, and must differ from the
		// first one shown.
		assertTrue(picked.matches("\\d\\d:\\d0"));
		assertFalse(first.equals(picked));
		((EditText) order.findViewById(R.id.sendself_phone)).setText("1380000");
		// Seven digits are refused before any request: the pickup phone needs 11.
		order.findViewById(R.id.commitBtn).performClick();
		assertEquals("请填写正确的取货手机号", ShadowToast.getTextOfLatestToast());
		settled(order);
		assertEquals(before, OrdersState.orders(server).size());

		// the pickup time picked is the one the order keeps
		((EditText) order.findViewById(R.id.sendself_phone)).setText("13800000000");
		order.findViewById(R.id.commitBtn).performClick();
		started(order);
		placed = lastOrder();
		assertEquals("1", placed.optString("order_pickup"));
		// The stored time keeps only its first four characters from index 11 and a 0 is appended,
		// so a stored 10:40 compares as "10:4" + "0" = "10:40".
		assertEquals(picked, placed.optString("deliverd_time").substring(11, 15) + "0");
	}

	@Test
	public void cashOrderIsConfirmedAndOpensTheOrder() throws Exception {
		add("P1001", "3.00", 10);
		OrderActivity order = checkout("classification");
		order.findViewById(R.id.layout_paytype).performClick();
		// Row 1 of the payment picker is cash.
		pick(1);
		assertEquals("现金支付", text(order, R.id.tv_paytype));

		order.findViewById(R.id.commitBtn).performClick();
		// A cash order first asks for confirmation; the count is taken while the dialog is open,
		// so nothing has been sent yet.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		int before = OrdersState.orders(server).size();
		confirm.getWindow().findViewById(R.id.tv_confirm_delete).performClick();

		Intent detail = started(order);
		assertEquals(SorderActivity.class.getName(), detail.getComponent().getClassName());
		JSONObject placed = lastOrder();
		// The order detail screen gets the new order's id as forderID.
		assertEquals(placed.optString("order_id"), detail.getStringExtra("forderID"));
		assertEquals("1", placed.optString("pay_type"));
		// A cash order is stored with pay_type "1" and state "2", and no payment screen opens.
		assertEquals("2", placed.optString("state"));
		assertEquals(before + 1, OrdersState.orders(server).size());
		assertEquals("28.00", placed.optString("money"));
		// Placing the order empties the local cart and closes the order screen.
		assertTrue(app.getCartWareList().isEmpty());
		assertTrue(order.isFinishing());
	}

	@Test
	public void coinsPayTheWholeOrderWhichSkipsPayment() throws Exception {
		add("P1001", "3.00", 10);
		OrderActivity order = checkout("classification");
		assertEquals(View.VISIBLE, order.findViewById(R.id.check).getVisibility());
		((CheckBox) order.findViewById(R.id.check)).setChecked(true);
		settled(order, "¥0");
		assertEquals("¥0", text(order, R.id.paymoney2));

		order.findViewById(R.id.commitBtn).performClick();
		Intent detail = started(order);
		assertEquals(SorderActivity.class.getName(), detail.getComponent().getClassName());
		JSONObject placed = lastOrder();
		assertEquals("2", placed.optString("state"));
		// The order records 28.00 paid in coins and the wallet reads 7.00 afterwards.
		assertEquals("28.00", placed.optString("integral"));
		assertEquals("7.00", coins());
	}

	@Test
	public void couponIsPickedOnTheCouponScreenAndCanBeDropped() throws Exception {
		add("P1001", "3.00", 10);
		// logIn and then homeCoupons give the user the coupon the order screen picks on its own.
		logIn();
		homeCoupons();
		OrderActivity order = checkout("classification");
		// the best coupon the user holds is taken at first: 新人专享券, ¥5 off from ¥30
		assertEquals("新人专享券", text(order, R.id.title_coupon));
		// 30 less 5 for 满30减5, less 5 for the coupon, plus 3 freight gives 23.
		assertEquals("¥23", text(order, R.id.paymoney2));

		order.findViewById(R.id.layout_coupon).performClick();
		Intent request = started(order);
		CouponOrderlistActivity coupons = Robolectric.buildActivity(CouponOrderlistActivity.class, request).setup().get();
		final GridView grid = ((PullToRefreshGridView) coupons.findViewById(R.id.warelist)).getRefreshableView();
		Host.idleUntil(() -> grid.getAdapter().getCount() == 1);
		// Cancel returns a result that clears the coupon, so the price goes back to 28.
		coupons.findViewById(R.id.cancel).performClick();
		result(order, request, coupons);
		settled(order, "¥28");
		assertEquals("请选择优惠劵", text(order, R.id.title_coupon));
		assertEquals("¥28", text(order, R.id.paymoney2));

		order.findViewById(R.id.layout_coupon).performClick();
		request = started(order);
		coupons = Robolectric.buildActivity(CouponOrderlistActivity.class, request).setup().get();
		final GridView grid2 = ((PullToRefreshGridView) coupons.findViewById(R.id.warelist)).getRefreshableView();
		Host.idleUntil(() -> grid2.getAdapter().getCount() == 1);
		// Choosing the only coupon returns it to the order screen, which prices it again at 23.
		grid2.performItemClick(null, 0, 0);
		result(order, request, coupons);
		settled(order, "¥23");
		assertEquals("新人专享券", text(order, R.id.title_coupon));
		assertEquals("¥23", text(order, R.id.paymoney2));

		order.findViewById(R.id.commitBtn).performClick();
		started(order);
		// The coupon's state on the server reads "2" once the order is placed.
		assertEquals("2", PointsState.userCoupons(server).get(0).optString("state"));
		assertEquals("23.00", lastOrder().optString("money"));
	}

	@Test
	public void swapBuyItemIsPickedAndPricedAtItsExchangePrice() throws Exception {
		add("P1009", "45.00", 2);
		OrderActivity order = checkout("classification");
		// The swap-buy row is clickable because the cart qualifies for it.
		assertTrue(order.findViewById(R.id.layout_hg).isClickable());
		order.findViewById(R.id.layout_hg).performClick();
		Intent request = started(order);
		HgWarelistActivity swap = Robolectric.buildActivity(HgWarelistActivity.class, request).setup().get();
		GridView grid = ((PullToRefreshGridView) swap.findViewById(R.id.warelist)).getRefreshableView();
		View row = grid.getAdapter().getView(0, null, grid);
		// The row's add button picks the swap item and sure returns it to the order screen.
		row.findViewById(R.id.addcartimg).performClick();
		swap.findViewById(R.id.sure).performClick();
		result(order, request, swap);
		// 90 + 1 - 5 = 86, with no freight over ¥39.
		settled(order, "¥86");
		// 90 + the tissue at ¥1 instead of ¥12.80, less 满30减5; free delivery over ¥39
		LinearLayout lines = (LinearLayout) order.findViewById(R.id.commoditylayout);
		assertEquals("¥1.00", ((TextView) lines.getChildAt(1).findViewById(R.id.goodsvalue)).getText().toString());
		assertEquals("¥86", text(order, R.id.paymoney2));

		order.findViewById(R.id.commitBtn).performClick();
		started(order);
		// The swap item is P1008; its stock in store S001 reads 14 once the order is placed.
		assertEquals(14, CheckoutState.stock(server, "S001", "P1008"));
	}

	@Test
	public void remarkGoesWithTheOrder() throws Exception {
		add("P1001", "3.00", 10);
		OrderActivity order = checkout("classification");
		order.findViewById(R.id.layout_bz).performClick();
		Intent request = started(order);
		assertEquals(OrderBZActivity.class.getName(), request.getComponent().getClassName());
		OrderBZActivity remark = Robolectric.buildActivity(OrderBZActivity.class, request).setup().get();
		((EditText) remark.findViewById(R.id.commentedit)).setText("不要辣");
		// Commit sets the remark as the result that the order screen then shows.
		remark.findViewById(R.id.commitBtn).performClick();
		result(order, request, remark);
		assertEquals("不要辣", text(order, R.id.tv_bz));

		order.findViewById(R.id.commitBtn).performClick();
		Intent pay = started(order);
		// The payment screen gets the amount as "28.00" and the name of the screen that opened it.
		assertEquals("28.00", pay.getStringExtra("money"));
		assertEquals("orderactivity", pay.getStringExtra("fromactivity"));
		assertEquals("不要辣", lastOrder().optString("comments"));
	}

	@Test
	public void pickupExplanationOpens() throws Exception {
		add("P1001", "3.00", 10);
		OrderActivity order = checkout("classification");
		order.findViewById(R.id.layout_sendself_word).performClick();
		Intent intent = started(order);
		assertEquals(SendSelfWebviewActivity.class.getName(), intent.getComponent().getClassName());
		SendSelfWebviewActivity page = Robolectric.buildActivity(SendSelfWebviewActivity.class, intent).setup().get();
		// The shadowed WebView only records the URL it was asked to load, so the page is fetched
		// below to check its text.
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(server.base() + "/sendself", url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("和平北大街店：和平区北大街28号，营业时间 00:00-24:00"));
	}

	@Test
	public void serverRefusalIsShownAndNoOrderIsMade() throws Exception {
		add("P1001", "3.00", 10);
		OrderActivity order = checkout("classification");
		int before = OrdersState.orders(server).size();
		// meanwhile other customers leave only 5
		CheckoutState.setStock(server, "S001", "P1001", 5);
		order.findViewById(R.id.commitBtn).performClick();
		// The server's refusal is shown as a toast; no order is stored and the screen stays open.
		Host.idleUntil(() -> "可口可乐库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, OrdersState.orders(server).size());
		assertFalse(order.isFinishing());
	}

	@Test
	public void scanAndBuyInTheStore() throws Exception {
		ScanBuyActivity scan = Robolectric.buildActivity(ScanBuyActivity.class).setup().get();
		((EditText) scan.findViewById(R.id.wareCode)).setText("P1001");
		// Checking the code shows the product panel once the server answers.
		scan.findViewById(R.id.checkBtn).performClick();
		Host.idleUntil(() -> scan.findViewById(R.id.commoditylayout).getVisibility() == View.VISIBLE);
		assertEquals("可口可乐", text(scan, R.id.wareName));
		scan.findViewById(R.id.addcart).performClick();
		// Two taps add two pieces of the scanned product.
		scan.findViewById(R.id.addcart).performClick();
		scan.findViewById(R.id.gosettlement).performClick();
		Intent cart = started(scan);
		// The scan screen opens the cart with from "scanbuy".
		assertEquals("scanbuy", cart.getStringExtra("from"));

		// A new cart built with from "scanbuy" prices the two scanned pieces: 2 × 3.00 = 6, with
		// no freight in store.
		OrderActivity order = checkout("scanbuy");
		assertEquals("店内自助购物", text(order, R.id.tv_sendself));
		assertEquals("购物门店:和平北大街店（和平区北大街28号）", text(order, R.id.sendself_address));
		assertEquals("¥0.00", text(order, R.id.freight));
		assertEquals("¥6", text(order, R.id.paymoney2));
		order.findViewById(R.id.commitBtn).performClick();
		started(order);
		JSONObject placed = lastOrder();
		// An in-store order is stored with order_pickup "2", a fixed building text and the user's
		// phone.
		assertEquals("2", placed.optString("order_pickup"));
		assertEquals("店内自助购订单", placed.optString("building"));
		assertEquals("13800000000", placed.optString("pickup_tel"));
	}

	@Test
	public void olderOrderFormPricesAndPlacesTheOrder() throws Exception {
		add("P1001", "3.00", 10);
		logIn();
		// The older form with isagainorder "0" prices the cart itself; the wait also needs the
		// address loaded before commit.
		final OrderXiangyanActivity form = Robolectric.buildActivity(OrderXiangyanActivity.class,
				new Intent().putExtra("isagainorder", "0")).setup().get();
		Host.idleUntil(() -> text(form, R.id.paymoney2).equals("¥28") && !text(form, R.id.userName).isEmpty());
		int before = OrdersState.orders(server).size();
		form.findViewById(R.id.commitBtn).performClick();
		Intent pay = started(form);
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(before + 1, OrdersState.orders(server).size());
		JSONObject placed = lastOrder();
		assertEquals("0", placed.optString("order_pickup"));
		// The order stores the street address without the building part the new screen shows.
		assertEquals("沈阳市和平区北京街12号", placed.optString("address"));
		assertEquals("28.00", placed.optString("money"));
	}

	@Test
	public void olderOrderFormPricesAHistoryReorder() throws Exception {
		// the again button has put the old order's products in the cart
		add("P1001", "3.00", 10);
		logIn();
		// With isagainorder "1" the same form prices the cart the again button filled.
		final OrderXiangyanActivity form = Robolectric.buildActivity(OrderXiangyanActivity.class,
				new Intent().putExtra("isagainorder", "1")).setup().get();
		Host.idleUntil(() -> text(form, R.id.paymoney2).equals("¥28"));
	}

	@Test
	public void olderOrderFormRefusesAnAddressDeletedMeanwhile() throws Exception {
		add("P1001", "3.00", 10);
		logIn();
		ActivityController<OrderXiangyanActivity> controller = Robolectric.buildActivity(OrderXiangyanActivity.class,
				new Intent().putExtra("isagainorder", "0")).setup();
		final OrderXiangyanActivity form = controller.get();
		Host.idleUntil(() -> !text(form, R.id.userName).isEmpty());
		// Clears the user's addresses on the server behind the form's back.
		CheckoutState.addresses(server, "13800000000").clear();
		// Pausing and resuming makes the form load again, find no address and show the add-address
		// prompt.
		controller.pause().resume();
		Host.idleUntil(() -> form.findViewById(R.id.tv_addaddress).getVisibility() == View.VISIBLE);
		int before = OrdersState.orders(server).size();
		form.findViewById(R.id.commitBtn).performClick();
		// The commit is refused locally; no order reaches the server.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertEquals(before, OrdersState.orders(server).size());
	}

	@Test
	public void scanFlowsOwnListAndCartLeadToCheckout() throws Exception {
		final EightCategoryScanActivity list = Robolectric.buildActivity(EightCategoryScanActivity.class,
				new Intent().putExtra("type", "1")).setup().get();
		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.warelist)).getRefreshableView();
		// The grid's adapter may not be set yet, so the wait checks for null before counting.
		Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// The cart is filled only after the list has loaded, so its settle button has lines to
		// check out.
		add("P1001", "3.00", 10);
		list.findViewById(R.id.gosettlement).performClick();
		Intent order = started(list);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());

		CartNewScanActivity cart = Robolectric.buildActivity(CartNewScanActivity.class,
				new Intent().putExtra("from", "scanbuy")).setup().get();
		// The scan cart also starts OrderActivity, passing isagainorder "0".
		cart.findViewById(R.id.gosettlement).performClick();
		order = started(cart);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("0", order.getStringExtra("isagainorder"));
	}
}

/*
 * Opens order detail screens the way the orders list opens them and checks what they show and do
 * against the seeded server. open() builds the orders tab and taps the order's row. It checks that
 * the recorded intent names the expected screen and carries the order id under "forderID", then
 * builds that screen from the intent. Each test waits for the status text to load before
 * asserting. Server-side effects are read back through OrdersState.order. The cart lives in the
 * DemoApplication singleton, so setUp empties it, and reorder counts then start from nothing.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import server.OrdersState;
import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static com.dorlalor.business.activitys.OrdersListTest.ordersTab;
import static com.dorlalor.business.activitys.OrdersListTest.row;
import static com.dorlalor.business.activitys.OrdersListTest.rows;
import static com.dorlalor.business.activitys.OrdersListTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An order's detail, opened from its row in the orders tab. */
@RunWith(RobolectricTestRunner.class)
public class OrdersDetailTest {
	/**
	 * The pattern of the order's "time" field, parsed to work out the expected arrival time.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private ShopServer server;
	private DemoApplication app;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		app = DemoApplication.getInstance();
		// The application singleton outlives each test instance, so items an earlier test left in
		// the cart are removed here.
		app.getCartWareList().clear();
		logIn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The detail screen of an order, opened by tapping its row as the list opens it. */
	private android.app.Activity open(String orderId, Class<? extends android.app.Activity> screen) throws Exception {
		final ForderActivity orders = ordersTab();
		Host.idleUntil(() -> rows(orders) > 0);
		row(orders, orderId).findViewById(R.id.layout_sum).performClick();
		Intent intent = started(orders);
		// The checks run before the screen is built, so a row that opens the wrong screen fails
		// here and not later with a confusing lookup error.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(orderId, intent.getStringExtra("forderID"));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		// The view with this id must be a TextView, or the cast throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private org.json.JSONObject order(String id) {
		return OrdersState.order(server, id);
	}

	private String state(String id) {
		// optString gives an empty string when the key is absent, so a missing state fails the
		// comparison instead of throwing.
		return order(id).optString("state");
	}

	@Test
	public void showsAPickupOrderWithItsPickupCode() throws Exception {
		final android.app.Activity detail = open(OrdersListTest.CASH, SorderActivity.class);
		Host.idleUntil(() -> text(detail, R.id.orderstatedetail).equals("等待商家接单"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_sendself).getVisibility());
		assertEquals("请现金支付", text(detail, R.id.sendself_paytype));
		// The pickup code must be set as a BitmapDrawable holding a bitmap; any other drawable
		// type fails the cast.
		BitmapDrawable code = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.getgoodscode)).getDrawable();
		assertNotNull(code.getBitmap());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_cancelorder).getVisibility());
	}

	@Test
	public void showsAFreshOrder() throws Exception {
		// This order id opens SorderFreshStartActivity rather than SorderActivity; the test waits
		// for the pay button so the texts below are already bound.
		final android.app.Activity detail = open("2000000000001", SorderFreshStartActivity.class);
		Host.idleUntil(() -> detail.findViewById(R.id.tv_pay).getVisibility() == View.VISIBLE);
		assertEquals("用户号:8   提货号:A001", text(detail, R.id.orderstatedetail));
		assertTrue(text(detail, R.id.orderdetailmsg).startsWith("等待支付:"));
	}

	@Test
	public void cancelsFromTheDetailAfterConfirming() throws Exception {
		final android.app.Activity detail = open(OrdersListTest.CASH, SorderActivity.class);
		Host.idleUntil(() -> text(detail, R.id.orderstatedetail).equals("等待商家接单"));
		detail.findViewById(R.id.tv_cancelorder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		Host.idleUntil(() -> text(detail, R.id.orderstatedetail).equals("订单已取消"));
		// The server record holds the same state value the list test checks after a cancel from a
		// row.
		assertEquals("6", state(OrdersListTest.CASH));
	}

	@Test
	public void showsTheProgressTimeline() throws Exception {
		final android.app.Activity detail = open(OrdersListTest.DELIVERING, SorderActivity.class);
		Host.idleUntil(() -> text(detail, R.id.orderstatedetail).equals("骑手正在配送中"));
		// expected half an hour after the order was made
		String made = order(OrdersListTest.DELIVERING).optString("time");
		// Expected text is the order time plus 30 minutes in hours and minutes; for example, a
		// time ending 12:10:00 gives "预计送达: 12:40".
		assertEquals("预计送达: " + LocalDateTime.parse(made, TIME).plusMinutes(30).format(DateTimeFormatter.ofPattern("HH:mm")),
				text(detail, R.id.orderdetailmsg));
		detail.findViewById(R.id.orderstatedetail).performClick();
		Host.idleUntil(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// submitted, paid, accepted by the store, out for delivery
		assertEquals(4, ((ListView) pop.getContentView().findViewById(R.id.processList)).getAdapter().getCount());
	}

	@Test
	public void offersAReturnOnACompletedOrderWithinSevenDays() throws Exception {
		final android.app.Activity detail = open(OrdersListTest.DONE, SorderActivity.class);
		Host.idleUntil(() -> text(detail, R.id.orderstatedetail).equals("订单已完成"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_backgood).getVisibility());
	}

	@Test
	public void dialsTheStoreAboutTheOrder() throws Exception {
		final android.app.Activity detail = open(OrdersListTest.DELIVERING, SorderActivity.class);
		Host.idleUntil(() -> text(detail, R.id.orderstatedetail).equals("骑手正在配送中"));
		// Tapping the phone shows a confirm dialog with the number; confirming starts an
		// ACTION_DIAL intent whose data is that number with the tel: scheme.
		detail.findViewById(R.id.storephone).performClick();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("024-23456701", ((TextView) dialog.getWindow().findViewById(R.id.msg)).getText().toString());
		dialog.getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		Intent dial = started(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:024-23456701", dial.getData().toString());
	}

	@Test
	public void reordersFromTheDetail() throws Exception {
		final android.app.Activity detail = open(OrdersListTest.DELIVERING, SorderActivity.class);
		Host.idleUntil(() -> text(detail, R.id.orderstatedetail).equals("骑手正在配送中"));
		// Emptied again just before the tap, so only the items the reorder adds are counted.
		app.getCartWareList().clear();
		detail.findViewById(R.id.tv_againorder).performClick();
		Intent next = started(detail);
		assertEquals(ClassificationActivity.class.getName(), next.getComponent().getClassName());
		// The delivering order holds one line, product P1001 with a count of "6", and the reorder
		// copies it into the cart.
		assertEquals(1, app.getCartWareList().size());
		assertEquals("P1001", app.getCartWareList().get(0).getWareID());
		assertEquals("6", app.getCartWareList().get(0).getWareCount());
	}
}

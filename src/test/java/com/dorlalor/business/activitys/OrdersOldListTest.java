/*
 * Starts ForderFreshActivity and SorderFreshAssembleActivity straight from intents and checks
 * their lists against the seeded server. Row lookup comes from OrdersListTest's helpers, which
 * work on any activity holding the forderList grid. setUp logs in. The list tests wait for eight
 * rows, act on a row, and read the outcome from the server's orders or from the application's
 * cart.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.view.ViewGroup;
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

import server.OrdersState;
import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static com.dorlalor.business.activitys.OrdersListTest.row;
import static com.dorlalor.business.activitys.OrdersListTest.rows;
import static com.dorlalor.business.activitys.OrdersListTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older order list (ForderFreshActivity, /orderlist) and the assembled order detail, started as an intent would start them. */
@RunWith(RobolectricTestRunner.class)
public class OrdersOldListTest {
	private ShopServer server;
	private DemoApplication app;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		app = DemoApplication.getInstance();
		logIn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsMainOrdersAndConfirmsReceipt() throws Exception {
		// Built from an explicit intent instead of through HomeActivity's tabs.
		final ForderFreshActivity orders = Robolectric.buildActivity(ForderFreshActivity.class,
				new Intent(app, ForderFreshActivity.class)).setup().get();
		// the eight main-store orders
		Host.idleUntil(() -> rows(orders) == 8);
		assertEquals("配送中", text(row(orders, OrdersListTest.DELIVERING), R.id.status));
		row(orders, OrdersListTest.DELIVERING).findViewById(R.id.get_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		Host.idleUntil(() -> text(row(orders, OrdersListTest.DELIVERING), R.id.status).equals("订单已完成"));
		// Scans every order and keeps the last match; if the order is missing, state stays null
		// and the assertion fails showing null.
		String state = null;
		for (org.json.JSONObject o : OrdersState.orders(server)) {
			if (o.optString("order_id").equals(OrdersListTest.DELIVERING)) {
				state = o.optString("state");
			}
		}
		assertEquals("5", state);
	}

	@Test
	public void reordersACancelledOrderIntoTheCart() throws Exception {
		final ForderFreshActivity orders = Robolectric.buildActivity(ForderFreshActivity.class,
				new Intent(app, ForderFreshActivity.class)).setup().get();
		Host.idleUntil(() -> rows(orders) == 8);
		// the unpaid order the clock has cancelled
		assertEquals("订单已取消", text(row(orders, "1000000000008"), R.id.status));
		row(orders, "1000000000008").findViewById(R.id.again_btn).performClick();
		Intent next = shadowOf(orders).getNextStartedActivity();
		assertEquals(ClassificationActivity.class.getName(), next.getComponent().getClassName());
		// A second poll returns null, proving that the tap started only one screen.
		assertEquals(null, shadowOf(orders).getNextStartedActivity());
		// The cancelled order's two items fill the cart, P1003 first.
		assertEquals(2, app.getCartWareList().size());
		assertEquals("P1003", app.getCartWareList().get(0).getWareID());
	}

	@Test
	public void showsTheProductsOfAFreshOrder() throws Exception {
		Intent intent = new Intent(app, SorderFreshAssembleActivity.class).putExtra("forderID", OrdersListTest.FRESH_DONE);
		final SorderFreshAssembleActivity detail = Robolectric.buildActivity(SorderFreshAssembleActivity.class, intent)
				.setup().get();
		final ViewGroup lines = (ViewGroup) detail.findViewById(R.id.commoditylayout);
		// Product lines are added to the layout after loading, so the test waits for exactly one.
		Host.idleUntil(() -> lines.getChildCount() == 1);
		assertEquals("红富士苹果", ((TextView) lines.getChildAt(0).findViewById(R.id.goodsname)).getText().toString());
		// The count is shown with an "X " prefix.
		assertEquals("X 2", ((TextView) lines.getChildAt(0).findViewById(R.id.goodscount)).getText().toString());
	}
}

/*
 * Drives a seeded ShopServer on a clock the test controls and checks the status text that order
 * rows in the orders tab show as time passes. setUp builds a MovableClock and gives it to the
 * server, which listens on the port of the app's configured base address. It then logs in and
 * waits for the first list load. after() moves that shared clock forward and reloads through the
 * "all" tab, so the server works out each order's state at the new instant. Row lookup and text
 * reading come from OrdersListTest's static helpers. The minutes passed to after() add up within a
 * test, because each call adds to the time the last call left.
 */
package com.dorlalor.business.activitys;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dorlalor.business.R;
import com.dorlalor.business.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static com.dorlalor.business.activitys.OrdersListTest.ordersTab;
import static com.dorlalor.business.activitys.OrdersListTest.row;
import static com.dorlalor.business.activitys.OrdersListTest.rows;
import static com.dorlalor.business.activitys.OrdersListTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The store and the rider move orders on by the server's clock; the orders tab shows each state. */
@RunWith(RobolectricTestRunner.class)
public class OrdersClockTest {
	/** A clock the test moves on. */
	static class MovableClock extends Clock {
		/**
		 * Starts at the real time when the test instance is built and only changes when a test
		 * reassigns it; instant() returns the last value assigned, so time stands still between
		 * steps.
		 */
		Instant now = Instant.now();

		/**
		 * A fixed zone, so any local time the server derives from this clock does not depend on
		 * the host machine's default zone.
		 */
		public ZoneId getZone() {
			return ZoneId.of("Asia/Shanghai");
		}

		/**
		 * Ignores the requested zone and returns this same clock, so any derived clock still
		 * shares the movable now.
		 */
		public Clock withZone(ZoneId zone) {
			return this;
		}

		public Instant instant() {
			return now;
		}
	}

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own clock starting
	 * at the current real time; setUp passes it to the server.
	 */
	private final MovableClock clock = new MovableClock();
	private ShopServer server;
	private ForderActivity orders;

	@Before
	public void setUp() throws Exception {
		String base = RuntimeEnvironment.getApplication().getString(R.string.address_base);
		// The port comes from the app's own base address string, so the app's requests reach this
		// server; the seed file supplies the orders the tests look up.
		server = new ShopServer(Uri.parse(base).getPort(), "stubs/server/seed.json", clock);
		server.start();
		logIn();
		orders = ordersTab();
		// Waits until the adapter has rows, because row() throws an AssertionError when an order
		// is not in the adapter.
		Host.idleUntil(() -> rows(orders) > 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Moves the clock on and reloads the list as the "all" tab does. */
	private String after(int minutes, String orderId) throws Exception {
		// The clock must move before the click, so that the reload the click triggers sees the new
		// time.
		clock.now = clock.now.plus(Duration.ofMinutes(minutes));
		orders.findViewById(R.id.tv_all).performClick();
		Host.idleUntil(() -> rows(orders) > 0);
		// Reads the status from a row view bound again after the reload, not from a view fetched
		// before it.
		return text(row(orders, orderId), R.id.status);
	}

	@Test
	public void theStoreAcceptsAndTheRiderDelivers() throws Exception {
		// a cash order submitted a minute ago
		assertEquals("订单提交成功", text(row(orders, OrdersListTest.CASH), R.id.status));
		// Cumulative times: 4 minutes after setup, then 4 + 10 = 14, then 14 + 20 = 34.
		assertEquals("骑手已接单", after(4, OrdersListTest.CASH));
		assertEquals("配送中", after(10, OrdersListTest.CASH));
		assertEquals("订单已完成", after(20, OrdersListTest.CASH));
		// an unpaid order is cancelled when its time to pay is up
		assertEquals("订单已取消", text(row(orders, OrdersListTest.UNPAID), R.id.status));
	}

	@Test
	public void aDeliveredCashOrderShowsEveryStepOfItsProgress() throws Exception {
		// One 40-minute jump takes the order straight to completed; the timeline below must still
		// list all five steps.
		assertEquals("订单已完成", after(40, OrdersListTest.CASH));
		row(orders, OrdersListTest.CASH).findViewById(R.id.layout_sum).performClick();
		// Robolectric only records the intent the row tap started, so the detail screen is built
		// from that intent by hand.
		final SorderActivity detail = Robolectric.buildActivity(SorderActivity.class, OrdersListTest.started(orders)).setup().get();
		Host.idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.orderstatedetail).equals("订单已完成"));
		detail.findViewById(R.id.orderstatedetail).performClick();
		// The timeline opens in a popup window, so the test waits for the application's latest
		// popup before reading its list.
		Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView steps = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.processList);
		// submitted, confirmed for cash, accepted by the store, out for delivery, delivered
		Host.idleUntil(() -> steps.getAdapter().getCount() == 5);
	}

	@Test
	public void theStoreGrantsACancelBeforeDeliveryAndRefusesItAfter() throws Exception {
		// For the accepted order, the dialog's confirm button sends the cancel request.
		row(orders, OrdersListTest.ACCEPTED).findViewById(R.id.cancle2_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		Host.idleUntil(() -> text(row(orders, OrdersListTest.ACCEPTED), R.id.status).equals("退单中"));
		// out for delivery: the dialog's other button sends the request
		row(orders, OrdersListTest.DELIVERING).findViewById(R.id.cancle2_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_cancel_delete).performClick();
		Host.idleUntil(() -> text(row(orders, OrdersListTest.DELIVERING), R.id.status).equals("退单中"));

		// Five minutes on, the store has granted the accepted order's cancel. It has refused the
		// delivering one, whose row is back to out for delivery with the receive button shown and
		// the cancel button hidden.
		assertEquals("订单已取消", after(5, OrdersListTest.ACCEPTED));
		View refused = row(orders, OrdersListTest.DELIVERING);
		assertEquals("配送中", text(refused, R.id.status));
		assertEquals(View.VISIBLE, refused.findViewById(R.id.get_btn).getVisibility());
		assertEquals(View.GONE, refused.findViewById(R.id.cancle2_btn).getVisibility());
	}

	@Test
	public void confirmingAnOrderTheRiderHasSinceDeliveredIsRefused() throws Exception {
		View row = row(orders, OrdersListTest.DELIVERING);
		// The clock moves without a reload, so the row still shows out for delivery while the
		// server already counts the order as delivered.
		clock.now = clock.now.plus(Duration.ofMinutes(10));
		row.findViewById(R.id.get_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		Host.idleUntil(() -> "订单当前状态不能确认收货".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("配送中", text(row(orders, OrdersListTest.DELIVERING), R.id.status));
		// after(0) reloads without moving time, so the list shows the completed state the server
		// had already reached.
		assertEquals("订单已完成", after(0, OrdersListTest.DELIVERING));
	}

	@Test
	public void aReturnMovesOnUntilRefunded() throws Exception {
		assertEquals("退货待验收中", text(row(orders, OrdersListTest.RETURNING), R.id.status));
		// Cumulative: 10 minutes, then 10 + 15 = 25.
		assertEquals("骑手已完成取货", after(10, OrdersListTest.RETURNING));
		assertEquals("退货成功", after(15, OrdersListTest.RETURNING));
	}
}

/*
 * Exercises the orders tab of HomeActivity and the buttons on its rows against the seeded orders.
 * The class also holds the static helpers that the clock, detail and old-list tests import.
 * ordersTab builds the home screen and switches tabs, grid, rows, row and text read the
 * pull-to-refresh grid's adapter, and pull fakes a drag gesture. started pops the next recorded
 * intent, order reads the server's record, and confirm presses a dialog button. A typical test
 * logs in, opens the tab, waits for rows, and presses a row button. It then confirms any dialog,
 * waits for the row's status text and checks the server's record.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.dorlalor.business.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.OrdersState;
import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders: the orders tab of HomeActivity and the buttons of its
 * rows, against the seeded orders of 13800000000 (see seed.json "orders").
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersListTest {
	/**
	 * Ids of orders in the server's seed data; row() throws an AssertionError for any id the
	 * adapter does not hold.
	 */
	static final String UNPAID = "1000000000001", CASH = "1000000000002", DELIVERING = "1000000000003",
			ACCEPTED = "1000000000004", DONE = "1000000000005", RETURNING = "1000000000007",
			FRESH_DONE = "2000000000002";

	private ShopServer server;
	private DemoApplication app;

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test, stopped in tearDown, so changes one test makes to orders
		// do not reach the next.
		server = Host.startServer();
		app = DemoApplication.getInstance();
		app.getCartWareList().clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The orders tab, opened from HomeActivity. */
	static ForderActivity ordersTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TabHost tabs = home.getTabHost();
		// Index 3 must host ForderActivity, or the cast below throws.
		tabs.setCurrentTab(3);
		return (ForderActivity) home.getCurrentActivity();
	}

	static GridView grid(Activity a) {
		// The adapter that holds the rows sits on the GridView inside the pull-to-refresh wrapper,
		// not on the wrapper itself.
		return ((PullToRefreshGridView) a.findViewById(R.id.forderList)).getRefreshableView();
	}

	static int rows(Activity a) {
		ListAdapter ad = grid(a).getAdapter();
		// No adapter yet counts as zero rows, so callers can poll rows() before the first load
		// finishes.
		return ad == null ? 0 : ad.getCount();
	}

	/** The row of an order, bound by the list's adapter. */
	static View row(Activity a, String orderId) throws Exception {
		// No null check here, so callers first wait for rows() to be above zero.
		ListAdapter ad = grid(a).getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// Each adapter item is a JSONObject, matched on its "order_id" field; the first match
			// wins.
			if (((JSONObject) ad.getItem(i)).optString("order_id").equals(orderId)) {
				// No view is passed for reuse, so the row reflects the adapter's data at the time
				// of the call; tests fetch the row again after each wait rather than keeping an
				// old one.
				return ad.getView(i, null, grid(a));
			}
		}
		throw new AssertionError("no row " + orderId);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Pulls the list down (dy > 0) or up (dy < 0) far enough to refresh. */
	static void pull(Activity a, float dy) {
		View list = a.findViewById(R.id.forderList);
		// All four events share one down time; their event times run 0, 10, 20 and 30 ms after it.
		long t = SystemClock.uptimeMillis();
		// The finger starts at y = 400 and moves half of dy, then all of it; for dy = -400 that is
		// 200 then 0 (a pull up), and for dy = 400 it is 600 then 800 (a pull down).
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
	}

	static Intent started(Activity a) {
		// Each call removes the intent it returns, so a second call gives the next started
		// activity or null; tests use this to prove that only one screen was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The server's record of an order. */
	JSONObject order(String id) {
		return OrdersState.order(server, id);
	}

	/** Clicks the confirm button of the dialog the last click showed. */
	static void confirm(int id) {
		// Acts on the latest dialog only, so it must follow the click that showed the dialog; id
		// picks which of its buttons is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id).performClick();
	}

	@Test
	public void listsMyOrdersByTabAndPagesAndRefreshes() throws Exception {
		logIn();
		// more orders than a page: ten more cash orders
		for (int i = 0; i < 10; i++) {
			// Orders are submitted straight to the server with the logged-in session, so the
			// account holds more orders than fit on one page.
			OrdersState.post(server, app.getTuuuu_session_id(), "/ordersubmit", "{\"cvs_no\":\"S001\",\"pay_type\":\"1\","
					+ "\"name\":\"小明\",\"tel_no\":\"13800000000\",\"address\":\"沈阳市和平区北京街12号\",\"building\":\"501\","
					+ "\"latitude\":\"41.799\",\"longitude\":\"123.405\",\"order_pickup\":\"0\","
					+ "\"ordersubmit\":[{\"product_no\":\"P1002\",\"count\":\"10\",\"type\":\"0\"}]}");
		}
		final ForderActivity orders = ordersTab();
		// The first page fills at 20 rows even though more orders now exist.
		Host.idleUntil(() -> rows(orders) == 20);
		// Item 0 is the newest order, one of the ten just submitted.
		View newest = row(orders, (String) ((JSONObject) grid(orders).getAdapter().getItem(0)).optString("order_id"));
		assertEquals("订单提交成功", text(newest, R.id.status));
		assertEquals("和平北大街店", text(newest, R.id.cvsname));

		// scrolled to the end, the list is pulled up for the next page
		grid(orders).setSelection(19);
		Host.idleUntil(() -> !grid(orders).canScrollVertically(1));
		pull(orders, -400);
		Host.idleUntil(() -> rows(orders) == 21);
		// back at the top, pulled down it reloads from the first page
		grid(orders).setSelection(0);
		Host.idleUntil(() -> !grid(orders).canScrollVertically(-1));
		pull(orders, 400);
		Host.idleUntil(() -> rows(orders) == 20);

		// The tv_waitcomment filter narrows the list to 4 orders, including DONE and FRESH_DONE,
		// whose row offers a comment button.
		orders.findViewById(R.id.tv_waitcomment).performClick();
		Host.idleUntil(() -> rows(orders) == 4);
		assertEquals("订单已完成", text(row(orders, DONE), R.id.status));
		assertEquals(View.VISIBLE, row(orders, FRESH_DONE).findViewById(R.id.comment_btn).getVisibility());

		// The tv_backmoney filter narrows the list to the 2 orders with returns.
		orders.findViewById(R.id.tv_backmoney).performClick();
		Host.idleUntil(() -> rows(orders) == 2);
		assertEquals("退货待验收中", text(row(orders, RETURNING), R.id.status));
	}

	@Test
	public void loggedOutShowsTheLoginPrompt() throws Exception {
		// No logIn here, so the tab shows the login prompt, and its button starts LoginActivity.
		ForderActivity orders = ordersTab();
		assertEquals(View.VISIBLE, orders.findViewById(R.id.layout_cart_islogin).getVisibility());
		orders.findViewById(R.id.go_to_lgoin_button).performClick();
		assertEquals(LoginActivity.class.getName(), started(orders).getComponent().getClassName());
	}

	@Test
	public void aSessionTheServerNoLongerKnowsShowsTheLoginPrompt() throws Exception {
		logIn();
		// Replaces the session with one the server does not know, so the list load fails; the tab
		// then shows the login prompt and no rows.
		app.setTuuuu_session_id("expired");
		final ForderActivity orders = ordersTab();
		Host.idleUntil(() -> orders.findViewById(R.id.layout_cart_islogin).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(orders));
	}

	@Test
	public void cancelsAnUnpaidOrderAfterConfirming() throws Exception {
		logIn();
		final ForderActivity orders = ordersTab();
		Host.idleUntil(() -> rows(orders) > 0);
		row(orders, UNPAID).findViewById(R.id.cancle_btn).performClick();
		// The dialog title is checked before confirming, so the cancel path really opened the
		// cancel dialog.
		assertEquals("确定取消订单吗?", ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow()
				.findViewById(R.id.title)).getText().toString());
		confirm(R.id.tv_confirm_delete);
		Host.idleUntil(() -> text(row(orders, UNPAID), R.id.status).equals("订单已取消"));
		assertEquals("6", order(UNPAID).optString("state"));
		// The record also marks that the user made the cancel.
		assertEquals("1", order(UNPAID).optString("user_cancel"));
	}

	@Test
	public void cancellingAnAcceptedOrderAsksTheStore() throws Exception {
		logIn();
		final ForderActivity orders = ordersTab();
		Host.idleUntil(() -> rows(orders) > 0);
		assertEquals("骑手已接单", text(row(orders, ACCEPTED), R.id.status));
		row(orders, ACCEPTED).findViewById(R.id.cancle2_btn).performClick();
		confirm(R.id.tv_confirm_delete);
		Host.idleUntil(() -> text(row(orders, ACCEPTED), R.id.status).equals("退单中"));
		assertEquals("3", order(ACCEPTED).optString("state"));
		assertEquals("1", order(ACCEPTED).optString("user_cancel"));
	}

	@Test
	public void urgesOnlyOnceTheCountdownHasRunOut() throws Exception {
		logIn();
		final ForderActivity orders = ordersTab();
		Host.idleUntil(() -> rows(orders) > 0);
		row(orders, ACCEPTED).findViewById(R.id.urge_btn).performClick();
		// The accepted order's countdown has not run out, so a toast appears and urge_time stays
		// empty, meaning no urge reached the server.
		assertEquals("未到催单时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", order(ACCEPTED).optString("urge_time"));

		row(orders, DELIVERING).findViewById(R.id.urge_btn).performClick();
		// Both the server record and a dialog must appear, because an accepted urge shows a dialog
		// after the request.
		Host.idleUntil(() -> !order(DELIVERING).optString("urge_time").isEmpty()
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void confirmsReceiptOfADeliveredOrder() throws Exception {
		logIn();
		final ForderActivity orders = ordersTab();
		Host.idleUntil(() -> rows(orders) > 0);
		assertEquals("配送中", text(row(orders, DELIVERING), R.id.status));
		row(orders, DELIVERING).findViewById(R.id.get_btn).performClick();
		confirm(R.id.tv_confirm_delete);
		Host.idleUntil(() -> text(row(orders, DELIVERING), R.id.status).equals("订单已完成"));
		assertEquals("5", order(DELIVERING).optString("state"));
		assertEquals(View.VISIBLE, row(orders, DELIVERING).findViewById(R.id.comment_btn).getVisibility());
	}

	@Test
	public void paysAnUnpaidOrderLaterOnThePayScreen() throws Exception {
		logIn();
		final ForderActivity orders = ordersTab();
		Host.idleUntil(() -> rows(orders) > 0);
		row(orders, UNPAID).findViewById(R.id.pay_btn).performClick();
		Intent pay = started(orders);
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(UNPAID, pay.getStringExtra("order_id"));
		// The amount travels as a two-decimal string, and no order_type extra is set for this
		// order.
		assertEquals("13.50", pay.getStringExtra("money"));
		assertNull(pay.getStringExtra("order_type"));
		Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
		Host.idleUntil(() -> true);
		// the payment service stays unpaid
		assertEquals("0", order(UNPAID).optString("state"));
	}

	@Test
	public void reordersIntoTheCartAndOpensTheCategories() throws Exception {
		logIn();
		final ForderActivity orders = ordersTab();
		Host.idleUntil(() -> rows(orders) > 0);
		// Two calls to started() check that exactly one screen opened; the done order's two items
		// go into the cart, P1001 first with a count of "2".
		row(orders, DONE).findViewById(R.id.again_btn).performClick();
		Intent next = started(orders);
		assertEquals(ClassificationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("classification", next.getStringExtra("from"));
		assertNull(started(orders));
		assertEquals(2, app.getCartWareList().size());
		assertEquals("P1001", app.getCartWareList().get(0).getWareID());
		assertEquals("2", app.getCartWareList().get(0).getWareCount());
	}

	@Test
	public void requestsAReturnOnTheServedPageAndFollowsIt() throws Exception {
		logIn();
		final ForderActivity orders = ordersTab();
		Host.idleUntil(() -> rows(orders) > 0);
		row(orders, DONE).findViewById(R.id.reduce_btn).performClick();
		Intent page = started(orders);
		assertEquals(ReturnWebviewActivity.class.getName(), page.getComponent().getClassName());
		ReturnWebviewActivity web = Robolectric.buildActivity(ReturnWebviewActivity.class, page).setup().get();
		// The web view's last loaded URL is fetched with the session to get the return form's
		// HTML.
		String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		String form = OrdersState.get(url, app.getTuuuu_session_id());
		assertTrue(form, form.contains("name=\"reason\""));
		// the user picks a reason and submits the form, as the web view would post it
		String sid = form.replaceAll("(?s).*name=\"sid\" value=\"([^\"]*)\".*", "$1");
		// The form is posted as the web view would post it, with the reason URL-encoded as UTF-8.
		String done = OrdersState.postForm(server.base() + "/returngoods", "sid=" + sid + "&order_id=" + DONE
				+ "&reason=" + java.net.URLEncoder.encode("送错商品", "UTF-8"));
		assertTrue(done, done.contains("退货申请已提交"));
		assertEquals("1", order(DONE).optString("has_return"));

		orders.findViewById(R.id.tv_backmoney).performClick();
		// The returns filter now shows 3 rows: the 2 seeded ones plus DONE.
		Host.idleUntil(() -> rows(orders) == 3);
		assertEquals("等待受理", text(row(orders, DONE), R.id.status));
		row(orders, DONE).findViewById(R.id.returndetail_btn).performClick();
		Intent detail = started(orders);
		assertEquals(ReturnDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(DONE, detail.getStringExtra("forderID"));
	}

	@Test
	public void requestsAFreshReturnForTheFirstProduct() throws Exception {
		logIn();
		final ForderActivity orders = ordersTab();
		Host.idleUntil(() -> rows(orders) > 0);
		row(orders, FRESH_DONE).findViewById(R.id.reduce_btn).performClick();
		Intent page = started(orders);
		assertEquals(ReturnWebviewFreshActivity.class.getName(), page.getComponent().getClassName());
		// The first product of the fresh order and its bought count travel as extras.
		assertEquals("F001", page.getStringExtra("product_no"));
		assertEquals("2", page.getStringExtra("count"));
		assertNull(started(orders));
		ReturnWebviewFreshActivity web = Robolectric.buildActivity(ReturnWebviewFreshActivity.class, page).setup().get();
		String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		String form = OrdersState.get(url, app.getTuuuu_session_id());
		String sid = form.replaceAll("(?s).*name=\"sid\" value=\"([^\"]*)\".*", "$1");
		// more than was bought is refused
		assertTrue(OrdersState.postForm(server.base() + "/freturngoods", "sid=" + sid + "&order_id=" + FRESH_DONE
				+ "&product_no=F001&count=3").contains("退货数量不正确"));
		OrdersState.postForm(server.base() + "/freturngoods", "sid=" + sid + "&order_id=" + FRESH_DONE
				+ "&product_no=F001&count=1");
		assertEquals("7.30", order(FRESH_DONE).optString("return_money"));
	}
}

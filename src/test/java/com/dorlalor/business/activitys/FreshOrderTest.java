/*
 * Runs the fresh-goods buying flows end to end under Robolectric against a local ShopServer, with
 * the app's store set to S001 before each test. A test works the product page's or the channel
 * list's popup, hands the intent the popup starts to the checkout, and commits. It then checks the
 * screens and also asks the server directly through post with the app's session. The static
 * helpers wait until each screen has its server answer before anything reads it. One test swaps in
 * a server on a movable clock so that orders and groups expire.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.dorlalor.business.R;
import com.dorlalor.business.host.Host;
import com.dorlalor.business.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static com.dorlalor.business.activitys.FreshTestSupport.click;
import static com.dorlalor.business.activitys.FreshTestSupport.follow;
import static com.dorlalor.business.activitys.FreshTestSupport.open;
import static com.dorlalor.business.activitys.FreshTestSupport.popup;
import static com.dorlalor.business.activitys.FreshTestSupport.post;
import static com.dorlalor.business.activitys.FreshTestSupport.session;
import static com.dorlalor.business.activitys.FreshTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying fresh goods alone, by the box or in groups, the fresh checkout and the order screen. */
@RunWith(RobolectricTestRunner.class)
public class FreshOrderTest {
	/**
	 * Replaced by the expiry test, so tearDown stops whichever server is current.
	 */
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		// The last argument is the store's service distance; the out-of-range test sets another
		// store with "2" here.
		FreshTestSupport.atStore("S001", "和平北大街店", "41.796", "123.401", "3");
	}

	@After
	public void tearDown() {
		// The opened activities are destroyed before the server they talk to is stopped.
		FreshTestSupport.closeAll();
		server.stop();
	}

	/** The product page as the list opens it. */
	static WareinfoFreshActivity product(String no) throws Exception {
		Bundle extras = new Bundle();
		// The product number travels under the same extra key the list uses.
		extras.putString("wareID", no);
		WareinfoFreshActivity info = open(WareinfoFreshActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WareinfoFreshActivity.class).putExtras(extras));
		// A filled price shows the product answer has arrived; a popup opened earlier would read
		// empty values.
		Host.idleUntil(() -> text(info, R.id.goodsvalue).length() > 0);
		return info;
	}

	/**
	 * The checkout once it has priced the purchase: it settles on opening, in each mode, and again
	 * when the address list arrives; the answers may come in any order, so this waits for the
	 * address list and a little more for the settle it sends.
	 */
	static OrderFreshStartActivity checkout(Intent intent) throws Exception {
		OrderFreshStartActivity order = open(OrderFreshStartActivity.class, intent);
		// A total and a user name together mean the address list has been answered, but the settle
		// it triggers may still be in flight.
		Host.idleUntil(() -> text(order, R.id.all).startsWith("总计¥") && text(order, R.id.userName).length() > 0);
		// About half a second of wall-clock idling lets that last settle answer, so totals read
		// afterwards are final.
		long until = System.currentTimeMillis() + 500;
		Host.idleUntil(() -> System.currentTimeMillis() > until);
		return order;
	}

	/** The fresh order screen once its detail is shown. */
	static SorderFreshStartActivity orderScreen(String orderId) throws Exception {
		SorderFreshStartActivity screen = open(SorderFreshStartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SorderFreshStartActivity.class).putExtra("forderID", orderId));
		// The order id appears only once the detail request has answered.
		Host.idleUntil(() -> text(screen, R.id.orderid).equals(orderId));
		return screen;
	}

	/** Places a fresh order as the checkout does, picked up at S001. */
	static JSONObject submit(String no, String count, String type, String group) throws Exception {
		// The body is built by concatenation with no escaping, so arguments must be plain digits
		// and codes; the session makes the order the logged-in user's.
		return post("/fordersubmit", "{\"ordersubmit\":[{\"product_no\":\"" + no + "\",\"count\":\"" + count
				+ "\",\"group_type\":\"" + type + "\",\"group_id\":\"" + group + "\"}],\"use_tuucoin\":\"0\","
				+ "\"store_no\":\"S001\",\"order_pickup\":\"1\",\"pay_type\":\"2\",\"tel_no\":\"13800000000\"}", session());
	}

	static JSONObject detail(String orderId) throws Exception {
		return post("/forderdetail", "{\"order_id\":\"" + orderId + "\"}", session());
	}

	@Test
	public void buyAloneAtTheHotSalePrice() throws Exception {
		logIn();
		WareinfoFreshActivity info = product("F002");
		// Hot-sale buying opens a quantity popup priced at the special price.
		info.findViewById(R.id.rl_hotsale).performClick();
		View pop = popup();
		assertEquals("3.99", text(pop, R.id.goodsvalue));
		assertEquals("限购4斤", text(pop, R.id.alert_xiangou));
		// The count starts at 1, and one add makes it 2, so 2 × 3.99 = 7.98.
		click(pop, R.id.cart_addcount_btn);
		assertEquals("实付  ¥7.98", text(pop, R.id.allprice));
		click(pop, R.id.tv_ok);
		// get consumes the started intent, so it is read once and then passed on.
		Intent started = shadowOf(info).getNextStartedActivity();
		assertEquals("1", started.getStringExtra("fresh_type"));
		assertEquals("1", started.getStringExtra("group_type"));
		assertEquals("2", started.getStringExtra("count"));
		assertEquals("F002", started.getStringExtra("wareID"));

		OrderFreshStartActivity order = checkout(started);
		assertEquals("总计¥7.98", text(order, R.id.all));
		order.findViewById(R.id.commitBtn).performClick();
		// peek waits without consuming, which leaves the intent for the get below.
		Host.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("7.98", pay.getStringExtra("money"));
		// The server still holds the order at state 0 because nothing has paid it, and it keeps
		// the hot-sale price per unit.
		JSONObject held = detail(pay.getStringExtra("order_id"));
		assertEquals("0", held.getString("state"));
		assertEquals("3.99", held.getJSONArray("product").getJSONObject(0).getString("sales_price"));
	}

	@Test
	public void buyingNeedsALoginAndTheHotSaleLimitHolds() throws Exception {
		// No logIn here, so confirming the popup starts the login screen instead of the checkout.
		WareinfoFreshActivity info = product("F002");
		info.findViewById(R.id.rl_hotsale).performClick();
		click(popup(), R.id.tv_ok);
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		logIn();
		// A direct order of 3 is accepted and counts toward the personal limit of 4.
		assertEquals("0", submit("F002", "3", "1", "0").getString("status"));
		// This is opened by hand rather than through checkout, and the wait is only for the commit
		// button.
		OrderFreshStartActivity order = open(OrderFreshStartActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OrderFreshStartActivity.class).putExtra("isagainorder", "0").putExtra("fresh_type", "1")
				.putExtra("group_type", "1").putExtra("group_id", "0").putExtra("count", "2").putExtra("wareID", "F002"));
		Host.idleUntil(() -> order.findViewById(R.id.commitBtn).isClickable());
		((android.widget.EditText) order.findViewById(R.id.sendself_phone)).setText("13800000000");
		// A further 2 makes 3 + 2 = 5 over the limit of 4, so the server refuses with a toast and
		// nothing is started.
		order.findViewById(R.id.commitBtn).performClick();
		Host.idleUntil(() -> "特价商品每人限购4斤".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void buyByTheBoxFromTheList() throws Exception {
		logIn();
		TYFreshActivity fresh = FreshChannelTest.openChannel();
		// Row 2 of the channel list has a box-buying button, which opens the box popup.
		click(FreshChannelTest.row(fresh, 2), R.id.tv_pifajiagou);
		View pop = popup();
		assertEquals("成箱购买，净重10斤/箱，约20个", text(pop, R.id.selectalert));
		// One box at its box price makes the popup's total ¥61.
		assertEquals("实付  ¥61", text(pop, R.id.allprice));
		click(pop, R.id.tv_ok);
		Intent started = shadowOf(fresh).getNextStartedActivity();
		assertEquals("2", started.getStringExtra("fresh_type"));
		assertEquals("1", started.getStringExtra("count"));

		OrderFreshStartActivity order = checkout(started);
		assertEquals("总计¥61", text(order, R.id.all));
		order.findViewById(R.id.commitBtn).performClick();
		Host.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		JSONObject held = detail(shadowOf(order).getNextStartedActivity().getStringExtra("order_id"));
		assertEquals("箱", held.getJSONArray("product").getJSONObject(0).getString("sku"));
		// The stock check reads F001 with no session, after the box order has been placed.
		assertEquals("190", post("/fproductinfo", "{\"product_no\":\"F001\"}", "").getString("stock_qty"));

		// goods that are not sold by the box say so
		product("F003").findViewById(R.id.rl_chengxianggou).performClick();
		assertEquals("该商品不能成箱购买", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startAGroupThatThenWaitsForMembers() throws Exception {
		logIn();
		WareinfoFreshActivity info = product("F001");
		info.findViewById(R.id.rl_faqipindan).performClick();
		View pop = popup();
		assertEquals("最低按2箱拼单", text(pop, R.id.selectalert));
		click(pop, R.id.tv_ok);
		Intent started = shadowOf(info).getNextStartedActivity();
		assertEquals("3", started.getStringExtra("fresh_type"));
		// group_id "0" starts a new group rather than joining one.
		assertEquals("0", started.getStringExtra("group_id"));

		OrderFreshStartActivity order = checkout(started);
		order.findViewById(R.id.commitBtn).performClick();
		Host.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals("11.60", pay.getStringExtra("money"));
		// The checkout marks its pay intent with order_type "fresh"; the order screen's own pay
		// button in anUnpaidOrderOffersPayment sends "2".
		assertEquals("fresh", pay.getStringExtra("order_type"));

		JSONObject groups = post("/fgrouplist", "{\"product_no\":\"F001\",\"page\":\"0\"}", "");
		// The new group is the third and last in the list, and 18 is still missing from it.
		assertEquals("3", groups.getString("total"));
		JSONObject mine = groups.getJSONArray("grouplist").getJSONObject(2);
		assertEquals("小明", mine.getString("nick_name"));
		assertEquals("18", mine.getString("remain_count"));

		SorderFreshStartActivity screen = orderScreen(pay.getStringExtra("order_id"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_fresh).getVisibility());
		// The order screen shows the same 18 that the group list reports.
		assertEquals("还差18斤,赶快邀请好友来拼单吧。", text(screen, R.id.pd_remain));
	}

	@Test
	public void joinAGroupWithCoinsAndItCompletes() throws Exception {
		logIn();
		TYFreshActivity fresh = FreshChannelTest.openChannel();
		click(FreshChannelTest.row(fresh, 2), R.id.tv_qupindan);
		// The group list comes from the server, so the popup appears only after that answer.
		Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		GridView groups = ((PullToRefreshGridView) popup().findViewById(R.id.grouplist)).getRefreshableView();
		assertEquals(2, groups.getAdapter().getCount());
		View second = groups.getAdapter().getView(1, null, groups);
		// The second of the two open groups lacks 6 to fill.
		assertEquals("还差6斤拼成", text(second, R.id.size));
		click(second, R.id.alertpindanlist);
		assertEquals("参与张先生的拼单", text(popup(), R.id.title));
		click(popup(), R.id.sure);
		View pop = popup();
		assertEquals("20斤成团，已拼14斤,还剩6斤", text(pop, R.id.selectalert));
		// The joining popup allows at most the 6 left. The last of these adds goes beyond that, so
		// a toast refuses it and the count stays at 6.
		click(pop, R.id.cart_addcount_btn);
		click(pop, R.id.cart_addcount_btn);
		click(pop, R.id.cart_addcount_btn);
		assertEquals("已超出成箱拼购规格，请订购6斤以内", ShadowToast.getTextOfLatestToast());
		assertEquals("6", text(pop, R.id.number));
		click(pop, R.id.tv_ok);
		Intent started = shadowOf(fresh).getNextStartedActivity();
		assertEquals("4", started.getStringExtra("fresh_type"));
		// Joining carries the chosen group's id, G2, instead of "0".
		assertEquals("G2", started.getStringExtra("group_id"));

		// the coins (35.00) pay the whole 34.80, so the order needs no payment
		OrderFreshStartActivity order = checkout(started);
		// The coin balance is 35.00, but the usable amount shown is the order's 34.8.
		Host.idleUntil(() -> text(order, R.id.allintegral).equals("(可用兔币:34.8)"));
		order.findViewById(R.id.check).performClick();
		// Checking the coin box brings the amount left to pay to ¥0.
		Host.idleUntil(() -> text(order, R.id.paymoney).equals("¥0"));
		order.findViewById(R.id.commitBtn).performClick();
		Host.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		// With nothing to pay, the commit starts the order screen rather than the pay screen, and
		// follow opens it.
		SorderFreshStartActivity screen = follow(order, SorderFreshStartActivity.class);
		Host.idleUntil(() -> text(screen, R.id.orderdetailmsg).equals("已成团"));

		JSONObject left = post("/fgrouplist", "{\"product_no\":\"F001\",\"page\":\"0\"}", "");
		// Only G1 is still open because G2 was filled by this order.
		assertEquals("1", left.getString("total"));
		assertEquals("G1", left.getJSONArray("grouplist").getJSONObject(0).getString("group_id"));
	}

	@Test
	public void deliveryCheckoutWithRemarkGoesToThePayScreen() throws Exception {
		logIn();
		// The extras match what the hot-sale popup starts, here for 2 of F001.
		OrderFreshStartActivity order = checkout(new Intent(RuntimeEnvironment.getApplication(), OrderFreshStartActivity.class)
				.putExtra("isagainorder", "0").putExtra("fresh_type", "1").putExtra("group_type", "1")
				.putExtra("group_id", "0").putExtra("count", "2").putExtra("wareID", "F001"));
		// Store pickup is the default, showing the store's address and the user's phone.
		assertEquals("自提门店:和平北大街店（和平区北大街28号）", text(order, R.id.sendself_address));
		assertEquals("13800000000", text(order, R.id.sendself_phone));
		// the settle of the address list (picked up at the store) is the last one answered
		Host.idleUntil(() -> text(order, R.id.paymoney).equals("¥14.6"));

		// Switching to delivery adds a ¥3 fee: 14.6 + 3 = 17.6.
		order.findViewById(R.id.tv_staffsend_small).performClick();
		Host.idleUntil(() -> text(order, R.id.paymoney).equals("¥17.6"));
		assertEquals("¥3", text(order, R.id.dismoney));

		// delivery slots every 20 minutes from the next afternoon's 14:00 until midnight
		order.findViewById(R.id.layout_selecttime).performClick();
		android.widget.ListView slots = (android.widget.ListView) popup().findViewById(R.id.listView1);
		// From 14:00 to midnight in 20-minute steps is 10 hours × 3 = 30 slots.
		assertEquals(30, slots.getAdapter().getCount());
		// Index 3 counts 14:00, 14:20, 14:40, 15:00, which gives 15:00.
		slots.performItemClick(null, 3, 3);
		assertEquals("(15:00)", text(order, R.id.deliver_time));

		order.findViewById(R.id.layout_bz).performClick();
		// The remark screen is not run; its result is fed back as if it had returned.
		Intent remark = shadowOf(order).getNextStartedActivity();
		shadowOf(order).receiveResult(remark, Activity.RESULT_OK, new Intent().putExtra("orderbz", "切小块"));
		assertEquals("切小块", text(order, R.id.tv_bz));

		order.findViewById(R.id.commitBtn).performClick();
		Host.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("17.60", pay.getStringExtra("money"));
		JSONObject held = detail(pay.getStringExtra("order_id"));
		// order_pickup "0" marks delivery to the user's address rather than store pickup.
		assertEquals("0", held.getString("order_pickup"));
		assertEquals("沈阳市和平区北京街12号", held.getString("address"));
		assertEquals("切小块", held.getString("comments"));
		// Characters 11 to 16 of a "yyyy-MM-dd HH:mm" time are the HH:mm part.
		assertEquals("15:00", held.getString("delivery_time").substring(11, 16));
		assertEquals("0", held.getString("state"));
	}

	@Test
	public void deliveryOutOfTheStoresRangeIsRefused() throws Exception {
		// The store is changed before login, and with it the delivery range the checkout checks.
		FreshTestSupport.atStore("S003", "北陵公园店", "41.835", "123.44", "2");
		logIn();
		OrderFreshStartActivity order = checkout(new Intent(RuntimeEnvironment.getApplication(), OrderFreshStartActivity.class)
				.putExtra("isagainorder", "0").putExtra("fresh_type", "1").putExtra("group_type", "1")
				.putExtra("group_id", "0").putExtra("count", "2").putExtra("wareID", "F001"));
		order.findViewById(R.id.tv_staffsend_small).performClick();
		// The refusal comes as a dialog only after the server answers the switch to delivery.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("此地址不在配送范围内，请重新选择地址。", text(dialog.getWindow().getDecorView(), R.id.msg));
	}

	@Test
	public void anUnpaidOrderOffersPayment() throws Exception {
		logIn();
		// Submitted directly, so the order exists unpaid without going through the checkout.
		String id = submit("F004", "2", "1", "0").getString("order_id");
		SorderFreshStartActivity screen = orderScreen(id);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.scroll_orderdetail).getVisibility());
		assertTrue(text(screen, R.id.orderdetailmsg).startsWith("等待支付:"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_pay).getVisibility());
		screen.findViewById(R.id.tv_pay).performClick();
		Intent pay = shadowOf(screen).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, pay.getStringExtra("order_id"));
		// The order screen's pay button sends its own order type, "2".
		assertEquals("2", pay.getStringExtra("order_type"));
	}

	@Test
	public void aFullGroupWaitsForPaymentThenCompletes() throws Exception {
		logIn();
		// Joining G1 with 12 fills it, and the list then offers only G2.
		String id = submit("F001", "12", "4", "G1").getString("order_id");
		SorderFreshStartActivity screen = orderScreen(id);
		// A full group whose members have not all paid waits rather than completing.
		assertEquals("等待其他成员支付中，请耐心等待", text(screen, R.id.pd_remain));
		JSONObject open = post("/fgrouplist", "{\"product_no\":\"F001\",\"page\":\"0\"}", "");
		assertEquals("1", open.getString("total"));
		assertEquals("G2", open.getJSONArray("grouplist").getJSONObject(0).getString("group_id"));

		// the pay screen reports WeChat's success to the server
		assertEquals("0", post("/prepaynotify", "{\"order_id\":\"" + id + "\"}", session()).getString("status"));
		SorderFreshStartActivity paid = orderScreen(id);
		Host.idleUntil(() -> text(paid, R.id.orderdetailmsg).equals("已成团"));
		// State 3 is what the server holds for this completed group order.
		assertEquals("3", detail(id).getString("state"));
	}

	/** The shop's clock, moved on by the test. */
	static class ShopClock extends java.time.Clock {
		java.time.Instant now = java.time.Instant.now();

		public java.time.ZoneId getZone() {
			return java.time.ZoneId.of("Asia/Shanghai");
		}

		public java.time.Clock withZone(java.time.ZoneId zone) {
			// Returning itself keeps one shared instant whatever zone a caller asks for.
			return this;
		}

		public java.time.Instant instant() {
			return now;
		}
	}

	@Test
	public void unpaidOrdersAndUnfilledGroupsRunOutOfTime() throws Exception {
		// The default server is replaced by one driven by ShopClock.
		server.stop();
		ShopClock clock = new ShopClock();
		// The replacement listens on the port of the app's base address, so the app reaches it
		// unchanged.
		server = new ShopServer(android.net.Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.address_base))
				.getPort(), "stubs/server/seed.json", clock);
		server.start();
		logIn();
		// Started and left unpaid, this group order is cancelled once the payment time runs out.
		String unpaid = submit("F003", "1", "3", "0").getString("order_id");
		// use_tuucoin "1" pays this order with coins, so it goes straight to state 2.
		String paid = post("/fordersubmit", "{\"ordersubmit\":[{\"product_no\":\"F003\",\"count\":\"1\",\"group_type\":\"3\","
				+ "\"group_id\":\"0\"}],\"use_tuucoin\":\"1\",\"store_no\":\"S001\",\"order_pickup\":\"1\",\"pay_type\":\"2\"}",
				session()).getString("order_id");
		assertEquals("2", detail(paid).getString("state"));

		// Sixteen minutes on, the unpaid order has been cancelled.
		clock.now = clock.now.plusSeconds(16 * 60);
		assertEquals("订单未及时支付，已取消", text(orderScreen(unpaid), R.id.pd_remain));
		// A further day on, the paid group has not filled, so it fails with state 11 and leaves no
		// open group for F003.
		clock.now = clock.now.plusSeconds(24 * 3600);
		assertEquals("该单未能按时凑齐斤数，拼单失败", text(orderScreen(paid), R.id.pd_remain));
		assertEquals("11", detail(paid).getString("state"));
		assertEquals("0", post("/fgrouplist", "{\"product_no\":\"F003\",\"page\":\"0\"}", "").getString("total"));
	}

	@Test
	public void inviteFriendsIntoMyGroupAndShareTheProduct() throws Exception {
		// Without WeChat installed, sharing would not reach WeChat's entry activity, which
		// sentToWeChat reads.
		FreshTestSupport.installWeChat();
		logIn();
		String id = submit("F003", "2", "3", "0").getString("order_id");
		SorderFreshStartActivity screen = orderScreen(id);
		// the card's thumbnail is the product image the screen has loaded
		android.widget.LinearLayout goods = (android.widget.LinearLayout) screen.findViewById(R.id.commoditylayout);
		// The share card uses the loaded product image as its thumbnail, so the test waits until
		// it is present.
		Host.idleUntil(() -> goods.getChildCount() > 0
				&& ((android.widget.ImageView) goods.getChildAt(0).findViewById(R.id.cartitemimg)).getDrawable() != null);
		screen.findViewById(R.id.pd_share).performClick();
		Bundle card = FreshTestSupport.sentToWeChat();
		// The group's card opens the mini-program page for this group, G4.
		assertEquals("pages/youxianding/ordershare/ordershare?groupid=G4", card.getString("_wxminiprogram_path"));
		assertEquals("您的好友在这下了一单，您也来看看吧", card.getString("_wxobject_title"));

		screen.findViewById(R.id.share).performClick();
		card = FreshTestSupport.sentToWeChat();
		// Sharing the product itself opens the product page by its number.
		assertEquals("pages/youxianding/detail/detail?id=F003", card.getString("_wxminiprogram_path"));
	}
}

/*
 * Robolectric tests that drive the fresh-produce channel end to end against a local ShopServer,
 * using screens, adapters and popups as a user would reach them. Each test gets a new server from
 * setUp. Tests reach screens either through the helpers openChannel and openApples, or by
 * launching an activity with a hand-built Intent. After a click, the test reads the recorded
 * Intent and starts the activity it names itself with open. Where a request must answer first, the
 * test waits on a condition through Host.idleUntil before asserting.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorlalor.business.R;
import com.dorlalor.business.host.Host;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static com.dorlalor.business.activitys.FreshTestSupport.click;
import static com.dorlalor.business.activitys.FreshTestSupport.follow;
import static com.dorlalor.business.activitys.FreshTestSupport.open;
import static com.dorlalor.business.activitys.FreshTestSupport.popup;
import static com.dorlalor.business.activitys.FreshTestSupport.post;
import static com.dorlalor.business.activitys.FreshTestSupport.pullUp;
import static com.dorlalor.business.activitys.FreshTestSupport.session;
import static com.dorlalor.business.activitys.FreshTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fresh channel, its lists, search, product detail, video, sharing and comments. */
@RunWith(RobolectricTestRunner.class)
public class FreshChannelTest {
	/**
	 * Server for the current test only; setUp replaces it before every test, so orders posted in
	 * one test are not seen by another.
	 */
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		// Activities opened through the support helpers are closed before the server they talk to
		// is stopped.
		FreshTestSupport.closeAll();
		server.stop();
	}

	/** The channel as the home icon opens it, once its first product page is shown. */
	static TYFreshActivity openChannel() throws Exception {
		// Starts from the home screen with an empty Intent and takes its current embedded page,
		// which must be an IndexActivity or the cast fails.
		HomeActivity home = open(HomeActivity.class, new Intent());
		IndexActivity index = (IndexActivity) home.getCurrentActivity();
		click(index.getWindow().getDecorView(), R.id.index_icon_3);
		TYFreshActivity fresh = follow(index, TYFreshActivity.class);
		GridView grid = ((PullToRefreshGridView) fresh.findViewById(R.id.warelist)).getRefreshableView();
		// Rows 0 and 1 of the special tab are the banner and the advert, so a count above 2 means
		// at least one goods row exists; the list check covers the activity's own data too.
		Host.idleUntil(() -> grid.getAdapter().getCount() > 2 && !fresh.list.isEmpty());
		return fresh;
	}

	/** The row of a product list (two products a row). */
	static View row(Object activity, int position) {
		// Works for any activity whose layout has a warelist pull-to-refresh grid, which is why it
		// takes Object and casts.
		GridView grid = ((PullToRefreshGridView) ((android.app.Activity) activity).findViewById(R.id.warelist))
				.getRefreshableView();
		// Passing a null convertView makes the adapter build a new view on each call, so the
		// result is a detached snapshot; after the data changes, call row again rather than
		// reusing an older view.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void homeIconOpensTheChannelWithTabsBannerSliderGoodsAndGrid() throws Exception {
		TYFreshActivity fresh = openChannel();
		ViewGroup tabs = (ViewGroup) fresh.findViewById(R.id.twolevelayout);
		// The tab strip is expected to hold exactly four category tabs.
		assertEquals(4, tabs.getChildCount());
		assertEquals("今日特惠", text(tabs.getChildAt(0), R.id.classification_title));
		assertEquals("水果", text(tabs.getChildAt(1), R.id.classification_title));

		// the special tab: its banner, its one advert, then the goods two to a row
		assertEquals(View.VISIBLE, row(fresh, 0).findViewById(R.id.specialad).getVisibility());
		assertEquals(View.VISIBLE, row(fresh, 1).findViewById(R.id.slideshowViewimg).getVisibility());
		View goods = row(fresh, 2);
		assertEquals("一级-烟台-红富士苹果(果径80mm)", text(goods, R.id.goodsname));
		assertEquals("6.80", text(goods, R.id.goodsvalue));
		assertEquals("特级-广西-砂糖橘(中果)", text(goods, R.id.goodsname2));
		assertEquals("3.99", text(goods, R.id.goodsvalue2));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.tv_hotsale2).getVisibility());

		// the rotating banner shows the first open group on the fifth tick (the test's ticks alone)
		fresh.th.interrupt();
		// Six messages with what 1 are queued, one more than the fifth tick that the group banner
		// needs.
		for (int i = 0; i < 6; i++) {
			fresh.handler.sendMessage(Message.obtain(fresh.handler, 1));
		}
		Host.idleUntil(() -> fresh.findViewById(R.id.rl_group).getVisibility() == View.VISIBLE);
		assertEquals("和平北大街店的李阿姨发起了拼单", text(fresh, R.id.lb_textview));

		// a normal tab: its sub-category grid ends with "查看全部"
		tabs.getChildAt(1).performClick();
		GridView list = ((PullToRefreshGridView) fresh.findViewById(R.id.warelist)).getRefreshableView();
		// Both the list size and the four cells of row 0's sub-category grid are required, so the
		// assertions below read a filled grid.
		Host.idleUntil(() -> list.getAdapter().getCount() == 4
				&& ((ViewGroup) row(fresh, 0).findViewById(R.id.layout_fresh_two_classification)).getChildCount() == 4);
		ViewGroup grid = (ViewGroup) row(fresh, 0).findViewById(R.id.layout_fresh_two_classification);
		assertEquals("苹果梨", text(grid.getChildAt(0), R.id.name));
		assertEquals("查看全部", text(grid.getChildAt(3), R.id.name));
		assertEquals(View.VISIBLE, row(fresh, 1).findViewById(R.id.slideshowView).getVisibility());
	}

	@Test
	public void aGridCellOpensItsSubCategory() throws Exception {
		TYFreshActivity fresh = openChannel();
		((ViewGroup) fresh.findViewById(R.id.twolevelayout)).getChildAt(1).performClick();
		Host.idleUntil(() -> ((ViewGroup) row(fresh, 0).findViewById(R.id.layout_fresh_two_classification)).getChildCount() == 4);
		ViewGroup grid = (ViewGroup) row(fresh, 0).findViewById(R.id.layout_fresh_two_classification);
		// Child 1 is the second cell; its click records an Intent carrying the two category ids
		// instead of opening a screen.
		grid.getChildAt(1).performClick();
		Intent started = shadowOf(fresh).getNextStartedActivity();
		assertEquals("10", started.getStringExtra("id1"));
		assertEquals("102", started.getStringExtra("id2"));

		// Robolectric only records started intents, so the sub-category screen is launched from
		// that captured Intent by hand.
		TYFreshAllActivity all = open(TYFreshAllActivity.class, started);
		GridView list = ((PullToRefreshGridView) all.findViewById(R.id.warelist)).getRefreshableView();
		Host.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("特级-广西-砂糖橘(中果)", text(row(all, 0), R.id.goodsname));
		// a row with one product buys it by the box
		click(row(all, 0), R.id.tv_pifajiagou);
		// The popup text is read from the dialog opened by the box-purchase button.
		assertEquals("成箱购买，净重10斤/箱，", text(popup(), R.id.selectalert));
	}

	@Test
	public void searchFindsFreshGoodsAndWantsWords() throws Exception {
		TYFreshActivity fresh = openChannel();
		fresh.findViewById(R.id.iv_search).performClick();
		TYFreshSearchActivity search = follow(fresh, TYFreshSearchActivity.class);
		// Searching with the box still empty only raises a toast, and no list is loaded.
		search.findViewById(R.id.tv_search).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		((TextView) search.findViewById(R.id.search_edit)).setText("丹东");
		search.findViewById(R.id.tv_search).performClick();
		GridView list = ((PullToRefreshGridView) search.findViewById(R.id.warelist)).getRefreshableView();
		// The keyword is expected to match exactly one product on the test server.
		Host.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("丹东-丹东草莓", text(row(search, 0), R.id.goodsname));
	}

	/** The product page of the left product of the channel's first goods row. */
	static WareinfoFreshActivity openApples() throws Exception {
		TYFreshActivity fresh = openChannel();
		// Row 2 is the first goods row, and cartitemimg is its left product's image, as in the
		// home test.
		row(fresh, 2).findViewById(R.id.cartitemimg).performClick();
		WareinfoFreshActivity info = follow(fresh, WareinfoFreshActivity.class);
		// Waits for both the filled name and the two open groups that the assertions below count.
		Host.idleUntil(() -> text(info, R.id.goodsname).length() > 0 && ((ViewGroup) info.findViewById(R.id.pindanList)).getChildCount() == 2);
		return info;
	}

	@Test
	public void productPageShowsPricesCommentsAndOpenGroups() throws Exception {
		WareinfoFreshActivity info = openApples();
		assertEquals("一级-烟台-红富士苹果(果径80mm)", text(info, R.id.goodsname));
		assertEquals("6.80", text(info, R.id.goodsvalue));
		assertEquals("¥6.80+0.50(7%)", text(info, R.id.tv_dandugoumai));
		assertEquals("¥5.50+0.30(5%)", text(info, R.id.tv_faqipindan));
		assertEquals("¥58.00+3.00(5%)", text(info, R.id.tv_chengxianggou));
		assertEquals("商品评价（3）", text(info, R.id.commentsum));
		assertEquals("2人正在拼单，可直接参与", text(info, R.id.pindan_count));
		View first = ((ViewGroup) info.findViewById(R.id.pindanList)).getChildAt(0);
		assertEquals("李阿姨", text(first, R.id.nick_name));
		assertEquals("还差12斤拼成", text(first, R.id.size));
		// A single what 1 message is enough to refill the group's remaining-time text.
		info.handler.sendMessage(Message.obtain(info.handler, 1));
		Host.idleUntil(() -> text(first, R.id.time).startsWith("剩余拼单时间2"));
		// This product has no hot-sale window; compare F002 below, where the same view is visible.
		assertEquals(View.GONE, info.findViewById(R.id.rl_hotsale).getVisibility());
		// The description web page is loaded from the test server, at a path built from the
		// product number F001.
		assertEquals(server.base() + "/fresh/F001.html",
				shadowOf((android.webkit.WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());

		// the inline group's button opens the join popup
		click(first, R.id.alertpindanlist);
		assertEquals("参与李阿姨的拼单", text(popup(), R.id.title));
	}

	@Test
	public void groupPopupPagesThroughManyGroupsAndHotSaleShowsItsWindow() throws Exception {
		logIn();
		// Twenty-one orders for F005 are placed, one more than the popup's first page of 20, so
		// exactly one more group arrives after a pull-up. Each must return status "0", or the
		// group count below would not reach 21.
		for (int i = 0; i < 21; i++) {
			JSONObject r = post("/fordersubmit", "{\"ordersubmit\":[{\"product_no\":\"F005\",\"count\":\"5\",\"group_type\":\"3\","
					+ "\"group_id\":\"0\"}],\"store_no\":\"S001\",\"order_pickup\":\"1\",\"pay_type\":\"2\"}", session());
			assertEquals("0", r.getString("status"));
		}
		// Opened directly with a wareID extra rather than through the channel, since F005 need not
		// appear on the channel's first page.
		WareinfoFreshActivity info = open(WareinfoFreshActivity.class,
				new Intent().setClass(org.robolectric.RuntimeEnvironment.getApplication(), WareinfoFreshActivity.class)
						.putExtra("wareID", "F005"));
		Host.idleUntil(() -> text(info, R.id.pindan_count).startsWith("21"));
		info.findViewById(R.id.togrouplist).performClick();
		PullToRefreshGridView groups = (PullToRefreshGridView) popup().findViewById(R.id.grouplist);
		assertEquals(20, groups.getRefreshableView().getAdapter().getCount());
		// Loading the second page brings the one remaining group; with nothing left, the grid's
		// pull mode is set to DISABLED.
		pullUp(groups);
		Host.idleUntil(() -> groups.getRefreshableView().getAdapter().getCount() == 21);
		assertEquals(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED, groups.getMode());

		WareinfoFreshActivity hot = open(WareinfoFreshActivity.class,
				new Intent().setClass(org.robolectric.RuntimeEnvironment.getApplication(), WareinfoFreshActivity.class)
						.putExtra("wareID", "F002"));
		Host.idleUntil(() -> text(hot, R.id.goodsvalue).length() > 0);
		assertEquals("3.99", text(hot, R.id.goodsvalue));
		assertEquals("0:00-23:59", text(hot, R.id.yellow_time));
		assertEquals("每人限量4斤", text(hot, R.id.red_xianliang));
		assertEquals(View.VISIBLE, hot.findViewById(R.id.rl_hotsale).getVisibility());
	}

	@Test
	public void videoIconOpensThePlayerWithTheVideo() throws Exception {
		WareinfoFreshActivity info = openApples();
		info.findViewById(R.id.video).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		assertEquals(FreshVideoActivity.class.getName(), started.getComponent().getClassName());
		// The player receives the video address as the path extra, rooted at the test server.
		assertEquals(server.base() + "/video/fresh_f001.mp4", started.getStringExtra("path"));
		FreshVideoActivity video = open(FreshVideoActivity.class, started);
		// the address it plays answers a video
		String played = shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString();
		// A real HTTP request to the played address checks that the server actually serves the
		// file, beyond what the view was given.
		HttpURLConnection c = (HttpURLConnection) new URL(played).openConnection();
		assertEquals("video/mp4", c.getContentType());
		try (InputStream in = c.getInputStream()) {
			byte[] head = new byte[8];
			assertEquals(8, in.read(head));
			// In an MP4 file, bytes 4 to 7 hold the type of the first box, which is "ftyp", so
			// this confirms the body is an MP4 stream.
			assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
		}
		video.findViewById(R.id.iv_back).performClick();
		assertTrue(video.isFinishing());
	}

	@Test
	public void channelAndProductAreSharedAsMiniProgramCards() throws Exception {
		// Installed before any share click, so that every share below has somewhere to send its
		// card.
		FreshTestSupport.installWeChat();
		WareinfoFreshActivity info = openApples();
		info.findViewById(R.id.share).performClick();
		// The returned Bundle uses the SDK's own key names, which the assertions read directly.
		Bundle card = FreshTestSupport.sentToWeChat();
		assertEquals("pages/youxianding/detail/detail?id=F001", card.getString("_wxminiprogram_path"));
		assertEquals("一级-烟台-红富士苹果(果径80mm)现价:6.80/斤(约2个) 原价:9.90", card.getString("_wxobject_title"));

		TYFreshActivity fresh = openChannel();
		fresh.findViewById(R.id.iv_share).performClick();
		card = FreshTestSupport.sentToWeChat();
		assertEquals("/pages/youxianding/index/index", card.getString("_wxminiprogram_path"));
		// The channel's share is sent to the timeline scene, not to a single chat.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, card.getInt("_wxapi_sendmessagetowx_req_scene"));

		TYFreshAllActivity all = open(TYFreshAllActivity.class, new Intent(fresh, TYFreshAllActivity.class)
				.putExtra("id1", "10").putExtra("id2", "-1"));
		all.findViewById(R.id.iv_share).performClick();
		// The sub-category screen shares a card with its own mini-program path, different from the
		// channel's.
		assertEquals("pages/demoshop/index/index", FreshTestSupport.sentToWeChat().getString("_wxminiprogram_path"));
	}

	@Test
	public void allCommentsOfAProductNeedALogin() throws Exception {
		WareinfoFreshActivity info = openApples();
		info.findViewById(R.id.ly_comment).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		assertEquals("F001", started.getStringExtra("product_no"));

		FreshCommentListActivity anonymous = open(FreshCommentListActivity.class, started);
		// Without a login, the comment list redirects at once; peek leaves the Intent in place,
		// and the next line consumes it.
		Host.idleUntil(() -> shadowOf(anonymous).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());

		// After logging in, the same captured Intent opens the list normally.
		logIn();
		FreshCommentListActivity comments = open(FreshCommentListActivity.class, started);
		Host.idleUntil(() -> FreshTestSupport.listOf(comments).getAdapter() != null
				&& FreshTestSupport.listOf(comments).getAdapter().getCount() == 3);
		View first = FreshTestSupport.listOf(comments).getAdapter().getView(0, null, FreshTestSupport.listOf(comments));
		assertEquals("很甜很脆，孩子爱吃", text(first, R.id.msg));
		assertEquals("和平北大街店", text(first, R.id.cvs_name));

		// a product with more than a page of comments: pulling at the end loads the rest
		FreshCommentListActivity many = open(FreshCommentListActivity.class, new Intent(started).putExtra("product_no", "F003"));
		Host.idleUntil(() -> FreshTestSupport.listOf(many).getAdapter().getCount() == 20);
		pullUp(many.findViewById(R.id.couponList));
		Host.idleUntil(() -> FreshTestSupport.listOf(many).getAdapter().getCount() == 21);
	}
}

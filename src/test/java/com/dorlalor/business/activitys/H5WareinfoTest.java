/*
 * Robolectric tests of the product page, reached the way a user gets there. The path runs through
 * the category screen, a level-1 row, a level-2 tab and a tap on the goods, then waits for the
 * page to show that name. Each test runs against a fresh local shop server, and one restarts it on
 * the same port with a fixed clock. Cart effects are read from the app's shared local cart, and
 * favourites from the server's /wishlist in the app's session. Shares are read from the last
 * requests kept by the WeChat and QQ classes.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.dorlalor.business.request.CartWareItem;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

import static com.dorlalor.business.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product page opened from the category list. */
@RunWith(RobolectricTestRunner.class)
public class H5WareinfoTest {
	/**
	 * One test restarts the server on the same port and replaces this instance. tearDown stops
	 * whichever one is current.
	 */
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		H5Shop.atStore();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the categories, level-1 row and level-2 tab given, and taps the named goods. */
	private static WareinfoActivity open(int level1, int level2, String name) throws Exception {
		ClassificationActivity c = H5Shop.openCategories();
		final GridView g = ((PullToRefreshGridView) c.findViewById(R.id.warelist)).getRefreshableView();
		Host.idleUntil(() -> g.getAdapter().getCount() > 1);
		// Row 0 is the one the screen opens on, so only other rows need a tap.
		if (level1 > 0) {
			ListView l1 = (ListView) c.findViewById(R.id.catergory_listview);
			l1.performItemClick(l1.getChildAt(level1), level1, 0);
		}
		((ViewGroup) c.findViewById(R.id.twolevelayout)).getChildAt(level2).performClick();
		// The check is above 0 because the grid's row 0 is the advert row.
		Host.idleUntil(() -> H5Shop.find(g, R.id.goodsname, name) > 0);
		H5Shop.row(g, H5Shop.find(g, R.id.goodsname, name)).findViewById(R.id.activity_cart_ware_item).performClick();
		final WareinfoActivity w = H5Shop.follow(c, WareinfoActivity.class);
		// The page fills from the server, so the test waits for the name rather than idling once.
		Host.idleUntil(() -> name.equals(H5Shop.text(w.findViewById(android.R.id.content), R.id.wareName)));
		return w;
	}

	private static String text(WareinfoActivity w, int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}

	private JSONArray wishes() throws Exception {
		// This asks for page 0 of store S001's wish list.
		return H5Shop.post(server, "/wishlist", "{\"cvs_no\":\"S001\",\"page\":\"0\"}").getJSONArray("wish");
	}

	@Test
	public void showsTheProductAndChangesItsQuantity() throws Exception {
		WareinfoActivity w = open(0, 1, "青岛啤酒");
		assertEquals("6.00", text(w, R.id.warePrice));
		assertEquals("500ml", text(w, R.id.waresize));
		assertEquals("清爽麦香，第二件5折。", text(w, R.id.goodmsg));
		assertEquals(View.GONE, w.findViewById(R.id.sold_out).getVisibility());

		w.findViewById(R.id.addcartimg).performClick();
		w.findViewById(R.id.addcartimg).performClick();
		// Two taps add two to the main line, and both badges follow.
		assertEquals(2, H5Shop.inCart("P1003"));
		assertEquals("2", text(w, R.id.classification_cart_count));
		assertEquals("2", text(w, R.id.number_textview_classification));

		// two second items at half price beside the two: one fewer main item takes one with it
		CartWareItem second = new CartWareItem();
		second.setWareID("P1003");
		second.setWareID_second("P1003_");
		second.setWareID_fa("P1003");
		second.setWareName("青岛啤酒");
		second.setMobileSellPrice("3.00");
		second.setWarePrice("6.00");
		second.setWareCount("2");
		DemoApplication.getInstance().getCartWareList().add(second);
		// Removing one main beer lowers the add-on as well: 2 and 2 become 1 and 1. The next
		// removal drops both lines and hides the badge.
		w.findViewById(R.id.discartimg).performClick();
		assertEquals(1, H5Shop.inCart("P1003"));
		assertEquals(1, H5Shop.inCart("P1003_"));
		w.findViewById(R.id.discartimg).performClick();
		assertTrue(DemoApplication.getInstance().getCartWareList().isEmpty());
		assertEquals(View.GONE, w.findViewById(R.id.classification_cart_count).getVisibility());
	}

	@Test
	public void refusesSoldOutGoodsAndGoodsOutOfTheirSaleHours() throws Exception {
		// the shop's clock at noon
		server.stop();
		// 04:00 UTC is 12:00 in Shanghai, which falls outside the sandwich's 06:00 to 10:00
		// window.
		server = new ShopServer(android.net.Uri.parse(server.base()).getPort(), "stubs/server/seed.json",
				Clock.fixed(Instant.parse("2026-01-05T04:00:00Z"), ZoneId.of("Asia/Shanghai")));
		server.start();
		WareinfoActivity w = open(1, 1, "旺旺雪饼");
		assertEquals(View.VISIBLE, w.findViewById(R.id.sold_out).getVisibility());
		w.findViewById(R.id.addcartimg).performClick();
		assertEquals("该商品已售罄", ShadowToast.getTextOfLatestToast());

		// the breakfast sandwich sells 06:00-10:00 only
		WareinfoActivity s = open(1, 1, "鸡蛋三明治早餐");
		s.findViewById(R.id.addcartimg).performClick();
		assertEquals("该商品售卖时间有限，暂时无法购买", ShadowToast.getTextOfLatestToast());
		// Neither refused add reached the local cart.
		assertTrue(DemoApplication.getInstance().getCartWareList().isEmpty());
	}

	@Test
	public void aClosedStoreWithNoMinimumOffersNoCheckout() throws Exception {
		DemoApplication.getInstance().setInitial_price("0");
		DemoApplication.getInstance().setIsOpen("0");
		WareinfoActivity w = open(0, 1, "青岛啤酒");
		// With the store closed and a zero minimum, the settle button is hidden and the closed
		// notice shows.
		assertEquals(View.GONE, w.findViewById(R.id.gosettle).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.rl_isopen).getVisibility());
	}

	@Test
	public void favouritesAndUnfavouritesReloggingInSilentlyOnA202() throws Exception {
		logIn();
		WareinfoActivity w = open(0, 0, "可口可乐");
		// The label pads the count with spaces after the colon.
		assertEquals("好评数:   1", text(w, R.id.commentCount));
		// the session has run out meanwhile: 202, the silent login, and the retry
		String stale = DemoApplication.getInstance().getTuuuu_session_id();
		// A session id the server does not know makes it answer 202. The app then logs in again
		// silently and retries the favourite.
		DemoApplication.getInstance().setTuuuu_session_id("expired");
		w.findViewById(R.id.faver).performClick();
		Host.idleUntil(() -> !"expired".equals(DemoApplication.getInstance().getTuuuu_session_id()));
		// The new session differs from both the expired id and the original one.
		assertNotEquals(stale, DemoApplication.getInstance().getTuuuu_session_id());
		final android.widget.ImageView heart = (android.widget.ImageView) w.findViewById(R.id.faver);
		// The heart changes to the filled icon once the retried request succeeds.
		Host.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.icon_wareinfo_faver_h);
		assertEquals(2, wishes().length());
		// Newest first: P1001 comes ahead of the seeded P1002.
		assertEquals("P1001", wishes().getJSONObject(0).getString("product_no"));

		w.findViewById(R.id.faver).performClick();
		Host.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.icon_wareinfo_faver_n);
		// Unfavouriting leaves only the seeded P1002.
		assertEquals(1, wishes().length());
		assertEquals("P1002", wishes().getJSONObject(0).getString("product_no"));
	}

	@Test
	public void sharesTheProductToWeChatAndQQ() throws Exception {
		WareinfoActivity w = open(0, 0, "可口可乐");
		w.findViewById(R.id.share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.layout_pengyouquan).performClick();
		assertFalse(pop.isShowing());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		// Scene 1 is the WeChat SDK's timeline scene, which the 朋友圈 option picks, and the message
		// carries an image.
		assertEquals(1, req.scene);
		assertTrue(req.message.mediaObject instanceof WXImageObject);

		w.findViewById(R.id.share).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_qq).performClick();
		assertEquals("可口可乐", Tencent.lastShare.getString("title"));
		// The QQ share uses the product image address as both the link and the image.
		assertEquals(server.base() + "/img/cola.png", Tencent.lastShare.getString("targetUrl"));
		assertEquals(server.base() + "/img/cola.png", Tencent.lastShare.getString("imageUrl"));
	}

	@Test
	public void goesToTheCartOrToCheckout() throws Exception {
		WareinfoActivity w = open(0, 0, "可口可乐");
		w.findViewById(R.id.classification_cart).performClick();
		Intent cart = shadowOf(w).getNextStartedActivity();
		assertEquals(CartNewActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("wareinfo", cart.getStringExtra("from"));

		// Seven colas at 3.00 come to 21, above the ¥20 minimum set by atStore.
		for (int i = 0; i < 7; i++) {
			w.findViewById(R.id.addcartimg).performClick();
		}
		logIn();
		w.findViewById(R.id.gosettlement).performClick();
		// OrderActivity starts only after an asynchronous step, so the test waits for the intent
		// to appear.
		Host.idleUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
		Intent order = shadowOf(w).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("0", order.getStringExtra("isagainorder"));
	}
}

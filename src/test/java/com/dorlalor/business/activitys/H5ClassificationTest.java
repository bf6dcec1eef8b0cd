/*
 * Robolectric tests of the category screen against a local shop server. They cover browsing
 * level-1 categories and their level-2 tabs, adding goods from the grid, paging, the offline
 * reload, the errand-run page and settling. Each test starts from store S001's state set by
 * H5Shop.atStore, opens the screen through the home tab, and waits for the grid to fill before
 * acting. Cart effects are read back from the app's shared local cart through H5Shop.inCart.
 * Screens the activity starts are taken from Robolectric's started-intent queue, one at a time.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.host.Host;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static com.dorlalor.business.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the categories, adding from the list, the errand-run page. */
@RunWith(RobolectricTestRunner.class)
public class H5ClassificationTest {
	/**
	 * Some tests restart the server on the same port and replace this instance. tearDown stops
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

	private static GridView grid(ClassificationActivity a) {
		// The warelist view wraps the real GridView, and adapters and rows are read from the inner
		// one.
		return ((PullToRefreshGridView) a.findViewById(R.id.warelist)).getRefreshableView();
	}

	/** Opens the categories and waits for the first category's goods. */
	private static ClassificationActivity open() throws Exception {
		final ClassificationActivity a = H5Shop.openCategories();
		// More than one row means goods have arrived, because the grid's first row is the advert
		// row.
		Host.idleUntil(() -> grid(a).getAdapter().getCount() > 1);
		return a;
	}

	private static void waitFor(final GridView g, final String name) throws Exception {
		// find returns -1 when the name is absent. Goods sit after the advert row, so a position
		// above 0 means the name has loaded.
		Host.idleUntil(() -> H5Shop.find(g, R.id.goodsname, name) > 0);
	}

	@Test
	public void browsesCategoriesTheirTabsAndGoods() throws Exception {
		ClassificationActivity a = open();
		ListView level1 = (ListView) a.findViewById(R.id.catergory_listview);
		// Six level-1 categories, and the first one has two tabs.
		assertEquals(6, level1.getAdapter().getCount());
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.twolevelayout);
		assertEquals(2, strip.getChildCount());
		assertEquals("饮料", H5Shop.text(strip.getChildAt(0), R.id.classification_title));
		assertEquals("啤酒", H5Shop.text(strip.getChildAt(1), R.id.classification_title));

		GridView g = grid(a);
		// the advert row, the store's three drinks, the end-of-list row; no more pages
		assertEquals(5, g.getAdapter().getCount());
		assertEquals("可口可乐", H5Shop.text(H5Shop.row(g, 1), R.id.goodsname));
		assertEquals("¥3.5", H5Shop.text(H5Shop.row(g, 1), R.id.goodsvalue_old));
		// With every drink on a single page, pull-up loading is switched off.
		assertEquals(Mode.DISABLED, ((PullToRefreshGridView) a.findViewById(R.id.warelist)).getMode());
		assertEquals("等2个活动", ((TextView) a.findViewById(R.id.tv_cuxiao_count)).getText().toString());

		strip.getChildAt(1).performClick();
		waitFor(g, "青岛啤酒");
		// The beer tab holds the advert row, one good and the end row.
		assertEquals(3, g.getAdapter().getCount());

		// Picking the second level-1 row swaps the tab strip to that category's tabs and hides the
		// errand-run banner.
		level1.performItemClick(level1.getChildAt(1), 1, 0);
		waitFor(g, "乐事薯片原味");
		assertEquals("膨化食品", H5Shop.text(strip.getChildAt(0), R.id.classification_title));
		assertEquals(View.GONE, a.findViewById(R.id.layout_runhelp).getVisibility());
	}

	@Test
	public void offersAReloadWhenTheServerCannotBeReached() throws Exception {
		// The port is kept so the new server answers at the address the app already uses.
		int port = android.net.Uri.parse(server.base()).getPort();
		server.stop();
		final ClassificationActivity a = H5Shop.openCategories();
		// With no server reachable, the screen swaps its content for the no-network layout.
		Host.idleUntil(() -> a.findViewById(R.id.layout_nonework).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.classlayout).getVisibility());

		server = new ShopServer(port);
		server.start();
		// The reload button retries the request against the restarted server, and the goods appear
		// again.
		a.findViewById(R.id.renetworkbtn).performClick();
		waitFor(grid(a), "可口可乐");
		assertEquals(View.GONE, a.findViewById(R.id.layout_nonework).getVisibility());
	}

	@Test
	public void addsRemovesBoxesAndSecondItemsThenSettles() throws Exception {
		ClassificationActivity a = open();
		GridView g = grid(a);
		View cola = H5Shop.row(g, 1);
		cola.findViewById(R.id.addcartimg).performClick();
		cola.findViewById(R.id.addcartimg).performClick();
		cola.findViewById(R.id.discartimg).performClick();
		// Two adds and one removal leave one cola, and the row's own badge shows it.
		assertEquals(1, H5Shop.inCart("P1001"));
		assertEquals("1", H5Shop.text(cola, R.id.classification_cart_count));

		// a box of milk: 16 at once
		View milk = H5Shop.row(g, H5Shop.find(g, R.id.goodsname, "蒙牛纯牛奶"));
		milk.findViewById(R.id.boxbuy).performClick();
		assertEquals(16, H5Shop.inCart("P1010"));
		// The cart badge sums all lines: 1 cola + 16 milk = 17. The money label covers both lines.
		assertEquals("17", ((TextView) a.findViewById(R.id.number_textview_classification)).getText().toString());
		assertEquals("¥59", ((TextView) a.findViewById(R.id.cartmoney)).getText().toString());

		// beer: the second at half price only beside a first one
		((ViewGroup) a.findViewById(R.id.twolevelayout)).getChildAt(1).performClick();
		waitFor(g, "青岛啤酒");
		View beer = H5Shop.row(g, 1);
		View second = ((ViewGroup) beer.findViewById(R.id.layout_gift)).getChildAt(0);
		assertEquals("第二件5折", H5Shop.text(second, R.id.tv_zhekou));
		// With no main beer in the cart, the add-on is refused. After one main beer it is accepted
		// under the add-on key that ends in an underscore.
		second.findViewById(R.id.addcartimg).performClick();
		assertEquals("第二件折扣商品不能超过主商品，您需要再订购主商品", ShadowToast.getTextOfLatestToast());
		beer.findViewById(R.id.addcartimg).performClick();
		second.findViewById(R.id.addcartimg).performClick();
		assertEquals(1, H5Shop.inCart("P1003_"));
		assertEquals(1, H5Shop.inCart("P1003"));
		// a box of beer leaves the half-price second as it was
		beer.findViewById(R.id.boxbuy).performClick();
		// The box adds 12 to the main line: 1 + 12 = 13.
		assertEquals(13, H5Shop.inCart("P1003"));
		assertEquals(1, H5Shop.inCart("P1003_"));

		beer.findViewById(R.id.activity_cart_ware_item).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(WareinfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("P1003", detail.getExtras().getString("wareID"));
		// The detail intent carries isagainorder "0", the same value the checkout intent carries
		// below.
		assertEquals("0", detail.getExtras().getString("isagainorder"));

		a.findViewById(R.id.classification_cart).performClick();
		Intent cart = shadowOf(a).getNextStartedActivity();
		assertEquals(CartNewActivity.class.getName(), cart.getComponent().getClassName());
		// The cart is told which screen opened it.
		assertEquals("classification", cart.getStringExtra("from"));

		// not logged in: the login screen
		a.findViewById(R.id.gosettlement).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		logIn();
		a.findViewById(R.id.gosettlement).performClick();
		// Logged in, OrderActivity starts only after an asynchronous step, so the test waits for
		// the intent to appear.
		Host.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("0", order.getStringExtra("isagainorder"));
	}

	@Test
	public void refusesGoodsOffSaleOrSoldOutAndASettleShortOfStock() throws Exception {
		ClassificationActivity a = open();
		GridView g = grid(a);
		ListView level1 = (ListView) a.findViewById(R.id.catergory_listview);
		// This is the second level-1 row and then its second tab, where the sold-out good sits.
		level1.performItemClick(level1.getChildAt(1), 1, 0);
		waitFor(g, "乐事薯片原味");
		((ViewGroup) a.findViewById(R.id.twolevelayout)).getChildAt(1).performClick();
		waitFor(g, "旺旺雪饼");
		View soldOut = H5Shop.row(g, H5Shop.find(g, R.id.goodsname, "旺旺雪饼"));
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.sold_out).getVisibility());
		// The sold-out mark shows, and an add only raises a toast while the cart stays without the
		// good.
		soldOut.findViewById(R.id.addcartimg).performClick();
		assertEquals("该商品已售罄", ShadowToast.getTextOfLatestToast());
		assertEquals(0, H5Shop.inCart("P1006"));

		// the server's store runs out between adding and settling
		H5Shop.addToCart("P1004", "乐事薯片原味", "7.50", "30");
		logIn();
		// The local cart holds 30 bags against a store stock of 25. The settle check answers with
		// a toast, and no screen starts.
		a.findViewById(R.id.gosettlement).performClick();
		Host.idleUntil(() -> "购物车部分商品没有库存".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void pagesTheGoodsTwentyAtATimeOnPullUp() throws Exception {
		// a store with 22 goods under 日用百货/纸品清洁: the seed plus 21 packs of tissues
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		JSONObject stock = seed.getJSONArray("stores").getJSONObject(0).getJSONObject("stock");
		for (int i = 1; i <= 21; i++) {
			// This builds numbers P2001 to P2021, with single digits padded by a leading zero.
			String no = "P20" + (i < 10 ? "0" : "") + i;
			// category1 "9" and category2 "10" place each pack beside the seed's one good there.
			// Each pack gets 5 in stock at the first store.
			seed.getJSONArray("goods").put(new JSONObject().put("product_no", no).put("description", "抽纸" + i)
					.put("capacity", "1包").put("price", "2.00").put("sa_price", "2.00").put("category1", "9")
					.put("category2", "10").put("box_unit", "0").put("img", "tissue").put("promos", new JSONArray()));
			stock.put(no, 5);
		}
		// The edited seed goes to a temp file, and the server restarts on the same port with that
		// file.
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = new ShopServer(android.net.Uri.parse(server.base()).getPort(), file.toString());
		server.start();

		ClassificationActivity a = open();
		GridView g = grid(a);
		ListView level1 = (ListView) a.findViewById(R.id.catergory_listview);
		level1.performItemClick(level1.getChildAt(3), 3, 0);
		waitFor(g, "抽纸19");
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.warelist);
		// The first page is the advert row plus 20 goods, with no end row yet. Pull-up loading is
		// enabled because more goods remain.
		assertEquals(21, g.getAdapter().getCount());
		assertEquals(Mode.PULL_FROM_END, pull.getMode());

		// scrolled to the end, the finger pulls up
		g.setSelection(g.getAdapter().getCount() - 1);
		// Idling lets the selection take effect before the check that the grid cannot scroll
		// further down.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!g.canScrollVertically(1));
		// The finger drags up 700 pixels in two steps, from y 800 to 100, while the grid is at its
		// end.
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 800, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 700, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor(g, "抽纸21");
		// the advert row, 22 goods, the end-of-list row
		assertEquals(24, g.getAdapter().getCount());
		// The second page held the last two goods, so loading is switched off again.
		assertEquals(Mode.DISABLED, pull.getMode());
	}

	@Test
	public void cigarettesShowTheErrandRunPage() throws Exception {
		ClassificationActivity a = open();
		GridView g = grid(a);
		ListView level1 = (ListView) a.findViewById(R.id.catergory_listview);
		// The fifth level-1 row holds the cigarettes, and it shows the errand-run banner.
		level1.performItemClick(level1.getChildAt(4), 4, 0);
		waitFor(g, "中华香烟（硬）");
		View runhelp = a.findViewById(R.id.layout_runhelp);
		assertEquals(View.VISIBLE, runhelp.getVisibility());
		runhelp.performClick();
		RunHelpWebviewActivity page = H5Shop.follow(a, RunHelpWebviewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The web view loads the /runhelp path on the same server base address the app uses.
		assertEquals(server.base() + "/runhelp", shadowOf(web).getLastLoadedUrl());
		// the page the server gives for that address
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(server.base() + "/runhelp").openStream(), "UTF-8")) {
			// With \A as the delimiter, the whole response is read as one token.
			assertTrue(in.useDelimiter("\\A").next().contains("香烟类商品由门店店员跑腿代购"));
		}
	}
}

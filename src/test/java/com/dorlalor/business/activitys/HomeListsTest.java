/*
 * Drives the screens reached from the home page: a category tile, the notice bell and the news
 * tab, each opened through IndexActivityTest's helpers at a fixed location. Each test first calls
 * lastStarted to drain earlier activity starts, so the next call returns only the intent of its
 * own click. It then builds that intent's activity and waits for the server's rows before counting
 * them. The shared cart list is emptied before each test because the add-to-cart check reads the
 * cart's first entry and the badge count.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ShopServer;

import static com.dorlalor.business.activitys.IndexActivityTest.homeAt;
import static com.dorlalor.business.activitys.IndexActivityTest.lastStarted;
import static com.dorlalor.business.activitys.IndexActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The lists that open from the home screen (themed goods, notices, news). */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		DemoApplication.getInstance().getCartWareList().clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aTileOpensItsThemedList() throws Exception {
		// This point selects store S001, whose goods and notices the assertions below expect.
		IndexActivity index = homeAt(41.7960, 123.4010);
		lastStarted();
		((ViewGroup) index.findViewById(R.id.contain_layout1)).getChildAt(0).performClick();
		Intent intent = lastStarted();
		assertEquals(EightCategoryActivity.class.getName(), intent.getComponent().getClassName());
		// The first tile carries type 2; the list screen's title and the goods it shows both
		// follow from that value.
		assertEquals("2", intent.getStringExtra("type"));

		final EightCategoryActivity list = Robolectric.buildActivity(EightCategoryActivity.class, intent).setup().get();
		assertEquals("特价专区", text(list, R.id.tv_title));
		final GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.warelist)).getRefreshableView();
		// The grid's adapter fills asynchronously, so counting right after setup would see no
		// rows.
		Host.idleUntil(() -> grid.getAdapter().getCount() > 0);
		// the store's goods of type 2 (P1001, P1004), then the end-of-list row
		ListAdapter rows = grid.getAdapter();
		assertEquals(3, rows.getCount());
		View first = rows.getView(0, null, grid);
		assertEquals("可口可乐", text(first, R.id.goodsname));
		assertEquals("乐事薯片原味", text(rows.getView(1, null, grid), R.id.goodsname));

		// One tap adds quantity one, so the badge reads 1 and the cart's first entry is the first
		// row's item.
		first.findViewById(R.id.addcartimg).performClick();
		assertEquals("P1001", DemoApplication.getInstance().getCartWareList().get(0).getWareID());
		assertEquals("1", text(list, R.id.number_textview_classification));
	}

	@Test
	public void theBellShowsTheStoresNotices() throws Exception {
		IndexActivity index = homeAt(41.7960, 123.4010);
		lastStarted();
		index.findViewById(R.id.noticemsg).performClick();
		Intent intent = lastStarted();
		assertEquals(IndexNoticeActivity.class.getName(), intent.getComponent().getClassName());

		IndexNoticeActivity notices = Robolectric.buildActivity(IndexNoticeActivity.class, intent).setup().get();
		final ViewGroup rows = (ViewGroup) notices.findViewById(R.id.layout_tywx);
		// Notices are added as child views, not through an adapter, so the wait watches the
		// container's child count.
		Host.idleUntil(() -> rows.getChildCount() > 0);
		// this store's notice and the one for all stores, newest first; the other store's is not shown
		assertEquals(2, rows.getChildCount());
		assertEquals("和平北大街店24小时营业", text(rows.getChildAt(0), R.id.title));
		assertEquals("2025-06-05", text(rows.getChildAt(0), R.id.time));
		assertEquals("配送时间调整", text(rows.getChildAt(1), R.id.title));
	}

	@Test
	public void theNewsTabListsArticlesThatOpenInAPage() throws Exception {
		// This point selects S002 rather than S001, which changes which articles the news tab
		// lists.
		IndexActivity index = homeAt(41.8050, 123.4300);
		TabHost tabs = HomeActivity.instance.getTabHost();
		// Tab 2 is the news tab; its activity is taken from the host's current activity rather
		// than built by the test.
		tabs.setCurrentTab(2);
		TywxActivity news = (TywxActivity) HomeActivity.instance.getCurrentActivity();
		final ViewGroup rows = (ViewGroup) news.findViewById(R.id.layout_tywx);
		Host.idleUntil(() -> rows.getChildCount() > 0);
		// S002 sees its own article and the two for all stores, newest first
		assertEquals(3, rows.getChildCount());
		assertEquals("夏日饮品推荐", text(rows.getChildAt(0), R.id.title));
		assertEquals("中街店新米到货", text(rows.getChildAt(2), R.id.title));

		lastStarted();
		rows.getChildAt(2).performClick();
		Intent intent = lastStarted();
		assertEquals(TYWXDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The expected URL is server.base() plus the article path, so it follows whatever port the
		// stub server runs on.
		assertEquals(server.base() + "/news/N3.html", intent.getStringExtra("url"));
		TYWXDetailActivity page = Robolectric.buildActivity(TYWXDetailActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The shadow WebView records the last URL passed to it, which checks that the detail page
		// loaded the intent's url unchanged.
		assertEquals(server.base() + "/news/N3.html", shadowOf(web).getLastLoadedUrl());
	}
}

/*
 * Robolectric tests of the favourites list reached from the fifth tab of HomeActivity, run against
 * a local shop server. setUp clears the app's data_file preferences so no saved state carries over
 * from an earlier test. tapFavourites goes through the home screen each time. Logged out it leads
 * to LoginActivity, and logged in it leads to FavWarelistActivity, which the test then builds from
 * that intent. Removals are checked both on screen and by asking the server's /wishlist directly
 * in the app's session.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import server.CatalogState;
import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The favourites list from "我的" (login required): remove one, add one to the cart. */
@RunWith(RobolectricTestRunner.class)
public class H5FavWarelistTest {
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		H5Shop.atStore();
		DemoApplication.getInstance().getSharedPreferences("data_file", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps "我的收藏" on the "我的" tab and returns the intent it starts. */
	private static Intent tapFavourites() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Tab index 4 is the "我的" screen, and its current activity holds the favourites entry.
		home.getTabHost().setCurrentTab(4);
		Activity my = home.getCurrentActivity();
		((ViewGroup) my.findViewById(R.id.contain_layout2)).getChildAt(0).performClick();
		Intent started = shadowOf(my).getNextStartedActivity();
		// The intent may be queued on either the tab's activity or the home activity, so both
		// queues are checked.
		return started != null ? started : shadowOf((Activity) home).getNextStartedActivity();
	}

	private static GridView grid(FavWarelistActivity a) {
		return ((PullToRefreshGridView) a.findViewById(R.id.warelist)).getRefreshableView();
	}

	@Test
	public void listsRemovesAndAddsFavouritesToTheCart() throws Exception {
		assertEquals(LoginActivity.class.getName(), tapFavourites().getComponent().getClassName());

		logIn();
		Intent started = tapFavourites();
		assertEquals(FavWarelistActivity.class.getName(), started.getComponent().getClassName());
		// one more favourite, made on the detail page meanwhile
		final FavWarelistActivity fav = Robolectric.buildActivity(FavWarelistActivity.class, started).setup().get();
		final GridView g = grid(fav);
		Host.idleUntil(() -> g.getAdapter().getCount() == 2);
		assertEquals("农夫山泉饮用天然水", H5Shop.text(H5Shop.row(g, 0), R.id.goodsname));

		H5Shop.row(g, 0).findViewById(R.id.addcartimg).performClick();
		assertEquals(1, H5Shop.inCart("P1002"));
		fav.findViewById(R.id.classification_cart).performClick();
		Intent cart = shadowOf(fav).getNextStartedActivity();
		assertEquals(CartNewActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("favware", cart.getStringExtra("from"));

		H5Shop.row(g, 0).findViewById(R.id.deletebtn).performClick();
		// The delete button asks for confirmation first, and only the confirm button sends the
		// removal.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		Host.idleUntil(() -> g.getAdapter().getCount() == 0);

		// the server no longer holds it
		assertEquals(0, H5Shop.post(server, "/wishlist", "{\"cvs_no\":\"S001\",\"page\":\"0\"}")
				.getJSONArray("wish").length());
	}

	@Test
	public void pullsTheNextPageOfFavourites() throws Exception {
		logIn();
		// 21 copies plus the seeded favourite make 22, and the list loads them 20 at a time.
		CatalogState.favourCopies(server, PointsCouponsTest.PHONE, "P1001", 21);
		final FavWarelistActivity fav = Robolectric.buildActivity(FavWarelistActivity.class, tapFavourites()).setup().get();
		final GridView g = grid(fav);
		Host.idleUntil(() -> g.getAdapter().getCount() == 20);
		PointsWalletTest.pullUp(fav, R.id.warelist);
		// The second page brings the last 2, for 22 rows in all.
		Host.idleUntil(() -> g.getAdapter().getCount() == 22);
		// the second page: the seeded favourite, then the oldest copy, priced as the first page
		assertEquals("农夫山泉饮用天然水", H5Shop.text(H5Shop.row(g, 21), R.id.goodsname));
		assertEquals("3.00", H5Shop.text(H5Shop.row(g, 20), R.id.goodsvalue));
		assertEquals("330ml", H5Shop.text(H5Shop.row(g, 20), R.id.capacity_description));
	}
}

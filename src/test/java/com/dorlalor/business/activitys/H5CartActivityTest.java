/*
 * Drives CartActivity against the local server's cart for store S001. The test raises a line's
 * count, clears its selection, settles, deletes the selected line and then the rest. Each step is
 * checked both in the shown lines and total and in the server's own cart. HomeActivity is built
 * before login and is later asked which tab the empty cart's button has selected.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorlalor.business.R;
import com.dorlalor.business.host.Host;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The older server-side cart screen, started by a plain intent. */
@RunWith(RobolectricTestRunner.class)
public class H5CartActivityTest {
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

	private JSONArray serverCart() throws Exception {
		// Reads page 0 of the server's cart directly, in the same line order the screen shows.
		return H5Shop.post(server, "/cart", "{\"cvs_no\":\"S001\",\"page\":\"0\"}").getJSONArray("cart");
	}

	/** The goods names of the cart's lines, as the screen shows them. */
	private static String shown(ViewGroup lines) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < lines.getChildCount(); i++) {
			names.add(H5Shop.text(lines.getChildAt(i), R.id.goodsname));
		}
		// The list's toString form, such as "[乐事薯片原味]", is what the deletion wait compares.
		return names.toString();
	}

	private static String text(CartActivity a, int id) {
		// Text is looked up from the content view so the shared helper can take a View.
		return H5Shop.text(a.findViewById(android.R.id.content), id);
	}

	@Test
	public void selectsChangesDeletesAndSettlesTheServerCart() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		logIn();
		final CartActivity a = Robolectric.buildActivity(CartActivity.class, new Intent()).setup().get();
		final ViewGroup lines = (ViewGroup) a.findViewById(R.id.alllayout);
		// The total of the two lines starts at 13.50.
		Host.idleUntil(() -> lines.getChildCount() == 2 && text(a, R.id.commodity_price).equals("13.50"));
		assertEquals("可口可乐", H5Shop.text(lines.getChildAt(0), R.id.goodsname));

		// the chips: one more, and out of the selection
		final View chips = lines.getChildAt(1);
		chips.findViewById(R.id.cart_addcount_btn).performClick();
		// One more bag of chips raises the total from 13.50 to 21.00, so each bag is 7.50 and the
		// cola is 6.00.
		Host.idleUntil(() -> text(a, R.id.commodity_price).equals("21.00"));
		assertEquals("2", serverCart().getJSONObject(1).getString("count"));
		lines.getChildAt(1).findViewById(R.id.image_select).performClick();
		// With the chips unselected, only the 6.00 cola counts.
		Host.idleUntil(() -> text(a, R.id.commodity_price).equals("6.00"));
		assertEquals("0", serverCart().getJSONObject(1).getString("is_selected"));

		a.findViewById(R.id.gosettlement).performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		// Settling hands the selected goods to the order screen as a serialized detail.
		assertNotNull(order.getExtras().getSerializable("detail"));

		// the selected cola goes, then the rest
		a.findViewById(R.id.deleteall).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		// the reload selects the whole cart again; select-all then toggles it off and on
		Host.idleUntil(() -> shown(lines).equals("[乐事薯片原味]") && text(a, R.id.commodity_price).equals("15.00"));
		assertEquals("P1004", serverCart().getJSONObject(0).getString("product_no"));
		assertEquals(1, serverCart().length());
		a.findViewById(R.id.selectall).performClick();
		Host.idleUntil(() -> text(a, R.id.commodity_price).equals("0.00"));
		a.findViewById(R.id.selectall).performClick();
		Host.idleUntil(() -> text(a, R.id.commodity_price).equals("15.00"));
		a.findViewById(R.id.deleteall).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		Host.idleUntil(() -> a.findViewById(R.id.layout_cart_isnull).getVisibility() == View.VISIBLE);
		assertEquals(0, serverCart().length());

		// the empty cart's button returns to the home tab
		home.getTabHost().setCurrentTab(3);
		a.findViewById(R.id.go_to_choose_commodity_button).performClick();
		assertEquals(0, home.getTabHost().getCurrentTab());
	}
}

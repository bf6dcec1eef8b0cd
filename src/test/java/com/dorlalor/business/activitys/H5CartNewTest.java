/*
 * Robolectric tests of the cart screen opened from the category screen's cart icon. Each test runs
 * against a fresh local shop server that setUp starts and tearDown stops. setUp also puts the app
 * in store S001's open state and loads three cart promotion tiers, so totals can be checked
 * against them. Lines go straight into the app's shared local cart through H5Shop. open() then
 * taps the cart icon and waits until the cart shows the expected number of lines.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart overlay opened from the category screen's cart icon. */
@RunWith(RobolectricTestRunner.class)
public class H5CartNewTest {
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		H5Shop.atStore();
		H5Shop.cartPromos();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the cart from the category screen and waits for the stock check's answer. */
	private static CartNewActivity open(int rows) throws Exception {
		ClassificationActivity c = H5Shop.openCategories();
		c.findViewById(R.id.classification_cart).performClick();
		final CartNewActivity cart = H5Shop.follow(c, CartNewActivity.class);
		// The row count is only reached once the server's stock answer has been applied, so the
		// caller must pass the exact number of lines it put in the cart.
		Host.idleUntil(() -> lines(cart).getChildCount() == rows);
		return cart;
	}

	private static ViewGroup lines(CartNewActivity cart) {
		return (ViewGroup) cart.findViewById(R.id.alllayout);
	}

	private static View line(CartNewActivity cart, int i) {
		return lines(cart).getChildAt(i);
	}

	@Test
	public void showsTheCartGreyingLinesShortOfStock() throws Exception {
		H5Shop.addToCart("P1001", "可口可乐", "3.00", "2");
		H5Shop.addToCart("P1004", "乐事薯片原味", "7.50", "30");
		ClassificationActivity c = H5Shop.openCategories();
		c.findViewById(R.id.classification_cart).performClick();
		CartNewActivity out = H5Shop.follow(c, CartNewActivity.class);
		// Logged out, the cart sends the user to LoginActivity and finishes itself. The two lines
		// stay in the local cart for the logged-in pass below.
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		assertTrue(out.isFinishing());

		logIn();
		CartNewActivity cart = open(2);
		assertEquals("乐事薯片原味", H5Shop.text(line(cart, 1), R.id.goodsname));
		// 30 bags at 7.50 come to 225.
		assertEquals("¥225", H5Shop.text(line(cart, 1), R.id.goodsvalue));
		assertEquals(Color.WHITE, ((ColorDrawable) line(cart, 0).findViewById(R.id.layout_cart_item).getBackground()).getColor());
		// the store holds 25 bags
		assertEquals(Color.rgb(220, 220, 220),
				((ColorDrawable) line(cart, 1).findViewById(R.id.layout_cart_item).getBackground()).getColor());
		// The total counts the greyed line too: 2 colas at 3.00 plus the crisps give 6 + 225 =
		// 231. The badge count is 2 + 30 = 32.
		assertEquals("¥231", H5Shop.text(cart.findViewById(android.R.id.content), R.id.commodity_price));
		assertEquals("32", H5Shop.text(cart.findViewById(android.R.id.content), R.id.number_textview_classification));
		// 231 passes all three tiers set in setUp (30, 50, 80), and the first promo row shows the
		// 80 tier.
		assertEquals("已满80元，可加1元换购维达抽纸",
				H5Shop.text(((ViewGroup) cart.findViewById(R.id.cart_promo_list)).getChildAt(0), R.id.cuxiao_title));
	}

	@Test
	public void changesQuantitiesAndDeletes() throws Exception {
		logIn();
		H5Shop.addToCart("P1001", "可口可乐", "3.00", "1");
		H5Shop.addToCart("P1003", "青岛啤酒", "6.00", "2");
		H5Shop.addSecond("P1003", "青岛啤酒", "3.00", "2");
		H5Shop.addToCart("P1004", "乐事薯片原味", "7.50", "25");
		CartNewActivity cart = open(4);
		assertEquals("青岛啤酒(第二件)", H5Shop.text(line(cart, 2), R.id.goodsname));

		// The add-on line already holds 2, as many as the two main beers, so one more is refused.
		line(cart, 2).findViewById(R.id.cart_addcount_btn).performClick();
		assertEquals("第二件折扣商品不能超过主商品，您需要再订购主商品", ShadowToast.getTextOfLatestToast());
		// The crisps already stand at 25, the store's stock, so the add is refused and the count
		// stays at 25.
		line(cart, 3).findViewById(R.id.cart_addcount_btn).performClick();
		assertEquals("库存不够", ShadowToast.getTextOfLatestToast());
		assertEquals(25, H5Shop.inCart("P1004"));
		line(cart, 1).findViewById(R.id.cart_addcount_btn).performClick();
		assertEquals(3, H5Shop.inCart("P1003"));
		assertEquals("3", H5Shop.text(line(cart, 1), R.id.number));

		// one less at 1 takes the line out
		line(cart, 0).findViewById(R.id.cart_discount_btn).performClick();
		assertEquals(0, H5Shop.inCart("P1001"));
		// Four lines less the cola leave three, and the beer moves up to row 0.
		assertEquals(3, lines(cart).getChildCount());
		assertEquals("青岛啤酒", H5Shop.text(line(cart, 0), R.id.goodsname));

		cart.findViewById(R.id.deleteall).performClick();
		// Cancelling the confirm dialog leaves all three lines in place.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_cancel_delete).performClick();
		assertEquals(3, DemoApplication.getInstance().getCartWareList().size());
		cart.findViewById(R.id.deleteall).performClick();
		// Confirming empties the local cart and closes the cart screen.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		assertTrue(DemoApplication.getInstance().getCartWareList().isEmpty());
		assertTrue(cart.isFinishing());
	}

	@Test
	public void opensAProductAndChecksOut() throws Exception {
		logIn();
		H5Shop.addToCart("P1003", "青岛啤酒", "6.00", "4");
		final CartNewActivity cart = open(1);
		line(cart, 0).findViewById(R.id.goodsname).performClick();
		Intent detail = shadowOf(cart).getNextStartedActivity();
		assertEquals(WareinfoActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping a line's name opens the product page with that line's product number.
		assertEquals("P1003", detail.getExtras().getString("wareID"));

		// Four beers at 6.00 come to 24, above the ¥20 minimum that atStore sets. OrderActivity
		// starts only after an asynchronous step, so the test waits for the intent to appear.
		cart.findViewById(R.id.gosettlement).performClick();
		Host.idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("0", order.getStringExtra("isagainorder"));
	}
}

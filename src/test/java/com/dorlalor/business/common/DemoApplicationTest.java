/*
 * Exercises the cart kept on the application instance. It covers adding and removing lines, add-on
 * lines held to their main line's count, the count cell's views and number formatting. The line
 * helper builds cart items, and count reads a line's quantity back out of the shared list.
 */
package com.dorlalor.business.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalor.business.request.CartWareItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local cart's rules that the list and cart screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DemoApplicationTest {
	private DemoApplication app;

	@Before
	public void setUp() {
		app = DemoApplication.getInstance();
		// The cart lives on the application instance, so it is emptied before each test to start
		// from no lines.
		app.getCartWareList().clear();
	}

	private CartWareItem line(String key, String parent) {
		CartWareItem item = new CartWareItem();
		// Stripping underscores gives an add-on key such as P3_ the same ware id as its main line
		// P3. The second id keeps the two apart, and the parent id links the add-on to P3.
		item.setWareID(key.replace("_", ""));
		item.setWareID_second(key);
		item.setWareID_fa(parent);
		item.setWareCount("1");
		return item;
	}

	private int count(String key) {
		for (CartWareItem item : app.getCartWareList()) {
			if (key.equals(item.getWareID_second())) {
				// A key with no line in the cart counts as 0.
				return Integer.valueOf(item.getWareCount());
			}
		}
		return 0;
	}

	@Test
	public void linesGoUpAndDownAndLeaveAtZero() {
		app.addCartCount(line("P1", ""), "P1");
		app.addCartCount(line("P1", ""), "P1");
		app.addCartCount(line("P2", ""), "P2");
		assertEquals(2, count("P1"));
		assertEquals(2, app.getCartWareList().size());

		// A line that drops to zero leaves the list, and decrementing an unknown key such as P9
		// changes nothing.
		app.disCartCount("P1");
		assertEquals(1, count("P1"));
		app.disCartCount("P1");
		assertEquals(1, app.getCartWareList().size());
		app.disCartCount("P9");
		assertEquals(1, app.getCartWareList().size());
	}

	@Test
	public void addOnLineStaysNoLargerThanItsMainLine() {
		app.addCartCount(line("P3", ""), "P3");
		app.addCartCount(line("P3", ""), "P3");
		app.addCartCount(line("P3_", "P3"), "P3_");
		// With P3 at 2 and P3_ at 1, the check on the add-on is true. Once both are at 2 it turns
		// false, while the check on P3 is true.
		assertEquals("P3_", app.getsonWareIDFromFarWare("P3"));
		assertTrue(app.isWarefarEachWareson("P3_"));
		app.addCartCount(line("P3_", "P3"), "P3_");
		assertFalse(app.isWarefarEachWareson("P3_"));
		assertTrue(app.isWarefarEachWareson("P3"));

		app.disCartCount("P3");
		// Lowering the main line to 1 and then calling updateSonWareFromFarWare trims the add-on
		// to 1. When the main line leaves at zero, the same call removes the add-on and the cart
		// ends empty.
		app.updateSonWareFromFarWare("P3");
		assertEquals(1, count("P3_"));

		app.disCartCount("P3");
		app.updateSonWareFromFarWare("P3");
		assertTrue(app.getCartWareList().isEmpty());
		assertEquals("", app.getsonWareIDFromFarWare("P3"));
	}

	@Test
	public void cellShowsTheCountAndTheMinusOnlyWhileInTheCart() {
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		ImageView add = new ImageView(RuntimeEnvironment.getApplication());
		ImageView minus = new ImageView(RuntimeEnvironment.getApplication());
		app.addCartCount(line("P4", ""), "P4");
		app.setWareCell(text, add, minus, "P4");
		assertEquals("1", text.getText().toString());
		assertEquals(View.VISIBLE, minus.getVisibility());

		app.disCartCount("P4");
		app.setWareCell(text, add, minus, "P4");
		assertEquals("0", text.getText().toString());
		assertEquals(View.GONE, minus.getVisibility());
	}

	@Test
	public void minimumOrderAndNumbersWithoutTrailingZeros() {
		app.setInitial_price("");
		assertEquals("", app.backQiSong());
		app.setInitial_price("20");
		assertEquals("20", app.backQiSong());

		assertEquals("3", app.getNoZero("3.0"));
		assertEquals("7.5", app.getNoZero("7.50"));
		// getNoZero drops trailing zeros only after a decimal point: 7.50 becomes 7.5 and 100.00
		// becomes 100, while 20 keeps its zero.
		assertEquals("20", app.getNoZero("20"));
		assertEquals("100", app.getNoZero("100.00"));
	}
}

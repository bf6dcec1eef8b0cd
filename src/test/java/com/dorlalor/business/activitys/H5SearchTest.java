/*
 * Robolectric tests of the search screen opened from the category screen's search bar. They run
 * against a local shop server whose hot-keyword list follows the searches made. setUp empties the
 * saved search history in data_file, so the history checks start from nothing. open() waits until
 * the hot tags are laid out, because they arrive from the server after the screen starts.
 */
package com.dorlalor.business.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

import static org.junit.Assert.assertEquals;

/** Searching by keyword from the categories' search bar. */
@RunWith(RobolectricTestRunner.class)
public class H5SearchTest {
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		H5Shop.atStore();
		DemoApplication.getInstance().getSharedPreferences("data_file", Context.MODE_PRIVATE).edit()
				.putString("history", "").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static SearchActivity open() throws Exception {
		ClassificationActivity c = H5Shop.openCategories();
		c.findViewById(R.id.layout_search).performClick();
		final SearchActivity s = H5Shop.follow(c, SearchActivity.class);
		Host.idleUntil(() -> ((ViewGroup) s.findViewById(R.id.rl_hot)).getChildCount() > 0);
		return s;
	}

	private static String tag(SearchActivity s, int flowId, int i) {
		// Tags are TextViews laid out as the children of a flow container, and each is read by its
		// index.
		return ((TextView) ((ViewGroup) s.findViewById(flowId)).getChildAt(i)).getText().toString();
	}

	@Test
	public void searchesKeepsHistoryAddsToTheCartAndClearsHistory() throws Exception {
		SearchActivity s = open();
		assertEquals("可乐", tag(s, R.id.rl_hot, 0));
		assertEquals("饼干", tag(s, R.id.rl_guess, 0));
		final GridView g = ((PullToRefreshGridView) s.findViewById(R.id.forderList)).getRefreshableView();

		((EditText) s.findViewById(R.id.search_edit)).setText("牛奶");
		s.findViewById(R.id.tv_search).performClick();
		// Results arrive asynchronously, so the test waits for two grid rows.
		Host.idleUntil(() -> g.getAdapter().getCount() == 2);
		assertEquals("蒙牛纯牛奶", H5Shop.text(H5Shop.row(g, 0), R.id.goodsname));
		H5Shop.row(g, 0).findViewById(R.id.addcartimg).performClick();
		assertEquals(1, H5Shop.inCart("P1010"));
		assertEquals("1", ((TextView) s.findViewById(R.id.number_textview_classification)).getText().toString());
		s.findViewById(R.id.classification_cart).performClick();
		// The cart is told it was opened from search.
		assertEquals("search", org.robolectric.Shadows.shadowOf(s).getNextStartedActivity().getStringExtra("from"));

		((ViewGroup) s.findViewById(R.id.rl_hot)).getChildAt(1).performClick();
		Host.idleUntil(() -> H5Shop.find(g, R.id.goodsname, "青岛啤酒") == 0);
		((EditText) s.findViewById(R.id.search_edit)).setText("");
		// With the field emptied the history shows, earliest search first.
		assertEquals("牛奶", tag(s, R.id.rl_history, 0));
		assertEquals("啤酒", tag(s, R.id.rl_history, 1));

		// a search the store can't answer
		((EditText) s.findViewById(R.id.search_edit)).setText("火锅");
		s.findViewById(R.id.tv_search).performClick();
		// A keyword with no match leaves a single row.
		Host.idleUntil(() -> g.getAdapter().getCount() == 1);
		s.findViewById(R.id.tv_search).performClick();
		((EditText) s.findViewById(R.id.search_edit)).setText("");
		s.findViewById(R.id.tv_search).performClick();
		// An empty field raises a toast instead of searching.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		s.findViewById(R.id.clearhistory).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the clear empties both the tag container and the stored history string.
		confirm.getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		assertEquals(0, ((ViewGroup) s.findViewById(R.id.rl_history)).getChildCount());
		assertEquals("", s.getSharedPreferences("data_file", Context.MODE_PRIVATE).getString("history", null));

		// the server counts the searches: the most searched keywords lead the hot list
		SearchActivity again = open();
		assertEquals("啤酒", tag(again, R.id.rl_hot, 0));
		assertEquals("牛奶", tag(again, R.id.rl_hot, 1));
		assertEquals("可乐", tag(again, R.id.rl_hot, 2));
	}
}

/*
 * Runs HomeActivity under Robolectric against a stub shop server, which is started before each
 * test and stopped after it, and checks its tab host. The test checks the tab count, the fourth
 * tab's label, which child activity each tab shows, and that the second tab starts a separate
 * screen instead of switching. The cart count is reset to a marker before the activity is built,
 * so the test can wait for the value fetched from the server.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app opens on HomeActivity, its five tabs switch, and the cart count comes from /cartcount. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void opensOnTheHomeTabAndSwitchesTabs() throws Exception {
		// Any value other than 0 works as a marker here; waiting for 0 below then shows that the
		// count was fetched during this test and is not left over.
		CartHelper.cartCount = -1;
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TabHost tabs = home.getTabHost();
		assertEquals(5, tabs.getTabWidget().getTabCount());
		TextView label = (TextView) tabs.getTabWidget().getChildAt(3).findViewById(R.id.textview);
		assertEquals("订单", label.getText().toString());
		assertTrue(home.getCurrentActivity() instanceof IndexActivity);

		Host.idleUntil(() -> CartHelper.cartCount == 0);

		tabs.setCurrentTab(3);
		assertTrue(home.getCurrentActivity() instanceof ForderActivity);
		tabs.setCurrentTab(4);
		assertTrue(home.getCurrentActivity() instanceof MyActivity);

		// Tab 1 does not become the current tab; clicking it starts ClassificationActivity with
		// from set to index_class, and the start is recorded on the HomeActivity's shadow.
		tabs.getTabWidget().getChildAt(1).performClick();
		Intent started = shadowOf((android.app.Activity) home).getNextStartedActivity();
		assertEquals(ClassificationActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("index_class", started.getStringExtra("from"));
	}
}

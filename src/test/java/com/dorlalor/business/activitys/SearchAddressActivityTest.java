/*
 * Checks the store picker through Robolectric: it is fed a location fix and then picks a store
 * from the nearby rows, a searched place, the recommended list or the saved addresses. Each pick
 * should finish the picker with the chosen store in its result intent. Every test runs against a
 * fresh server replacement started in setUp and stopped in tearDown. The rows and text helpers are
 * shared with other tests in the package.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

import static com.dorlalor.business.activitys.AddressActivityTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the delivery location or store (SearchAddressActivity, started by the home screen). */
@RunWith(RobolectricTestRunner.class)
public class SearchAddressActivityTest {
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server on the app's configured port; tearDown stops it so the
		// next test can bind the same port.
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The picker as the home screen starts it (no extras), located at the fix. */
	private static SearchAddressActivity pickerAt(double lat, double lon) {
		// setup() takes the picker through create, start and resume before any location is known,
		// so the stores only load once the listener gets the fix on the next line.
		SearchAddressActivity picker = Robolectric.buildActivity(SearchAddressActivity.class).setup().get();
		picker.locationListener.onLocationChanged(fix(lat, lon, "附近"));
		return picker;
	}

	/** The rows of a list the screen builds row by row, once there are some. */
	static LinearLayout rows(Activity screen, int id) throws Exception {
		LinearLayout rows = (LinearLayout) screen.findViewById(id);
		// Rows are added only after the server answers, so reading the layout at once would give
		// zero children. idleUntil polls the main looper until one appears, or throws an
		// AssertionError.
		Host.idleUntil(() -> rows.getChildCount() > 0);
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aNearbyStoreIsPickedAndTheHomeReloadsForIt() throws Exception {
		HomeActivity home = AddressActivityTest.homeAt(41.797, 123.402);
		IndexActivity index = (IndexActivity) home.getCurrentActivity();
		assertEquals("S001", DemoApplication.getInstance().getTuuyuu_cvs_no());
		index.findViewById(R.id.layout_index_location).performClick();
		// The picker is started for a result by the home activity, not by the tab, so its intent
		// is taken from home's shadow and the result is later handed back through home too.
		Intent started = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		SearchAddressActivity picker = Robolectric.buildActivity(SearchAddressActivity.class, started).setup().get();
		picker.locationListener.onLocationChanged(fix(41.805, 123.4305, "中街步行街"));

		LinearLayout stores = rows(picker, R.id.storeList);
		assertEquals(2, stores.getChildCount());
		assertEquals("中街店", text(stores.getChildAt(0), R.id.addressText));
		assertEquals("距您2.64公里", text(stores.getChildAt(1), R.id.distance));
		stores.getChildAt(0).performClick();
		assertTrue(picker.isFinishing());

		// Handing the picker's result intent to home plays the part of the system's
		// onActivityResult. The index then reloads, and the test waits for its scroll view to show
		// before reading the new store.
		shadowOf((Activity) home).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		Host.idleUntil(() -> index.findViewById(R.id.pull_to_refresh_scrollview).getVisibility() == View.VISIBLE);
		assertEquals("S002", DemoApplication.getInstance().getTuuyuu_cvs_no());
		assertEquals("中街店", ((TextView) index.findViewById(R.id.locationAddress)).getText().toString());
		// The chosen store number is also persisted under cvs_no in the data_file preferences.
		assertEquals("S002", index.getSharedPreferences("data_file", Context.MODE_PRIVATE).getString("cvs_no", ""));
	}

	@Test
	public void aSearchedPlaceGetsItsNearestStoreOrNone() throws Exception {
		SearchAddressActivity picker = pickerAt(41.797, 123.402);
		// The search field is used only after clickedit has been clicked.
		picker.findViewById(R.id.clickedit).performClick();
		TextView search = (TextView) picker.findViewById(R.id.search_edit);
		ListView places = (ListView) picker.findViewById(R.id.addressList2);

		search.setText("奥体");
		Host.idleUntil(() -> places.getAdapter().getCount() == 1);
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		// This place has no store in range, so the picker stays open and only a toast appears; the
		// same picker is reused for the second search.
		Host.idleUntil(() -> "该地址附近没有店铺".equals(ShadowToast.getTextOfLatestToast()));

		search.setText("北陵");
		Host.idleUntil(() -> places.getAdapter().getCount() == 1);
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		Host.idleUntil(picker::isFinishing);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("S003", result.getStringExtra("cvs_no"));
		assertEquals("北陵公园店", result.getStringExtra("backaddress"));
		// The location extra puts longitude before latitude, matching the order of the lon and lat
		// arguments used for the fixes.
		assertEquals("123.44,41.835", result.getStringExtra("location"));
		assertEquals("2", result.getStringExtra("service_distance"));
	}

	@Test
	public void withNoStoreInRangeARecommendedOneIsConfirmed() throws Exception {
		SearchAddressActivity picker = pickerAt(41.7412, 123.4695);
		LinearLayout stores = rows(picker, R.id.intruststoreList);
		// With no store in range, the nearby section is hidden and only the recommended list
		// fills.
		assertEquals(View.GONE, picker.findViewById(R.id.ly_nearstore).getVisibility());
		assertEquals("中街店(推荐)", text(stores.getChildAt(0), R.id.addressText));
		assertEquals("和平北大街店", text(stores.getChildAt(1), R.id.addressText));

		// Picking a store other than the recommended one asks for confirmation first. Confirming
		// finishes with S001, the number CheckoutPayTest pairs with the same store name.
		stores.getChildAt(1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您选择的店铺不在配送范围内，是否切换店铺?",
				((TextView) dialog.getWindow().findViewById(R.id.title)).getText().toString());
		dialog.getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("S001", shadowOf(picker).getResultIntent().getStringExtra("cvs_no"));
	}

	@Test
	public void savedAddressesLoadAfterASilentLoginAndGiveTheirStore() throws Exception {
		AddressActivityTest.saveLogin();
		// Emptying the session id after saving the login makes the picker log in silently before
		// it can load the saved addresses.
		DemoApplication.getInstance().setTuuuu_session_id("");
		SearchAddressActivity picker = pickerAt(41.797, 123.402);
		LinearLayout mine = rows(picker, R.id.addressList_my);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.layout_myaddress).getVisibility());
		assertEquals(2, mine.getChildCount());
		assertEquals("王芳", text(mine.getChildAt(1), R.id.personName));

		mine.getChildAt(1).performClick();
		Host.idleUntil(picker::isFinishing);
		assertEquals("S002", shadowOf(picker).getResultIntent().getStringExtra("cvs_no"));
	}
}

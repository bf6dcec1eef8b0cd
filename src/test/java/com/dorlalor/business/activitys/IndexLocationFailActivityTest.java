/*
 * Tests the pages shown when locating fails: IndexLocationFailActivity, opened with a fail type
 * and an address in its intent, and the older SearchAddressFromLocationFailActivity. Location
 * fixes come from AddressActivityTest.fix and go straight to each page's locationListener. The
 * results each page returns are read back from the activity's shadow. Row and text lookups reuse
 * SearchAddressActivityTest's helpers.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ShopServer;

import static com.dorlalor.business.activitys.AddressActivityTest.fix;
import static com.dorlalor.business.activitys.SearchAddressActivityTest.rows;
import static com.dorlalor.business.activitys.SearchAddressActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location-failed fallback pages (IndexLocationFailActivity, SearchAddressFromLocationFailActivity). */
@RunWith(RobolectricTestRunner.class)
public class IndexLocationFailActivityTest {
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static IndexLocationFailActivity failPage(String failtype, String address) {
		// failtype chooses what the page shows: "locationfail" shows the relocate panel, and
		// "nonestore" shows the given address with the no-store panel.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexLocationFailActivity.class)
				.putExtra("failtype", failtype).putExtra("indextofailaddress", address);
		return Robolectric.buildActivity(IndexLocationFailActivity.class, intent).setup().get();
	}

	@Test
	public void aNewFixTakesTheFirstStoreAndReturnsThePoint() throws Exception {
		IndexLocationFailActivity page = failPage("locationfail", "");
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_relocation).getVisibility());
		// This point lies in S001's range, so the page picks that store and then finishes.
		page.locationListener.onLocationChanged(fix(41.797, 123.402, "和平广场"));
		// The page finishes only after the store lookup returns, hence the wait on isFinishing.
		Host.idleUntil(page::isFinishing);
		assertEquals("S001", DemoApplication.getInstance().getTuuyuu_cvs_no());
		Intent result = shadowOf(page).getResultIntent();
		// The coordinates come back as strings in the result intent, written from the fix's
		// values.
		assertEquals("41.797", result.getStringExtra("location_lat"));
		assertEquals("123.402", result.getStringExtra("location_lon"));
		assertEquals("和平广场", result.getStringExtra("location_name"));
	}

	@Test
	public void aPlaceWithoutStoreOrAFailedFixShowsItsPanel() throws Exception {
		IndexLocationFailActivity page = failPage("nonestore", "沈阳奥体中心");
		assertEquals("沈阳奥体中心", ((TextView) page.findViewById(R.id.locationAddress)).getText().toString());
		page.findViewById(R.id.relocationstore).performClick();
		// Relocating starts SearchAddressActivity for a result instead of finishing the page.
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(SearchAddressActivity.class.getName(), pick.getComponent().getClassName());

		// Hidden by hand, so that seeing the panel VISIBLE again proves the returned place was
		// looked up and found to have no store.
		page.findViewById(R.id.layout_nostore).setVisibility(View.GONE);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("backaddress", "沈阳奥体中心").putExtra("location", "123.4695,41.7412"));
		Host.idleUntil(() -> page.findViewById(R.id.layout_nostore).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.layout_nonework).getVisibility());

		IndexLocationFailActivity located = failPage("locationfail", "");
		AMapLocation failed = fix(0, 0, "");
		// A non-zero error code turns the fix into a failed one.
		failed.setErrorCode(12);
		located.locationListener.onLocationChanged(failed);
		// The failure is handled inside the listener call, so the text is read without waiting.
		assertEquals("定位失败", ((TextView) located.findViewById(R.id.locationAddress)).getText().toString());
		assertEquals(View.VISIBLE, located.findViewById(R.id.layout_relocation).getVisibility());
	}

	@Test
	public void theOldSearchPageListsSavedAddressesAndPlaces() throws Exception {
		// The old list goes by the "clientSession" saved in data_file; nothing in the app writes it
		// any more, so the test saves a live session there.
		Host.logIn();
		RuntimeEnvironment.getApplication().getSharedPreferences("data_file", Context.MODE_PRIVATE).edit()
				.putString("clientSession", DemoApplication.getInstance().getTuuuu_session_id()).commit();

		SearchAddressFromLocationFailActivity page = Robolectric.buildActivity(SearchAddressFromLocationFailActivity.class)
				.setup().get();
		// The saved addresses are loaded for the session stored in data_file above.
		LinearLayout mine = rows(page, R.id.addressList_my);
		assertEquals(View.VISIBLE, page.findViewById(R.id.myAddress).getVisibility());
		assertEquals("沈阳市和平区北京街12号3号楼2单元501", text(mine.getChildAt(0), R.id.addressText));
		assertEquals("王芳", text(mine.getChildAt(1), R.id.personName));

		// A fix near this station fills the nearby-places list.
		page.locationListener.onLocationChanged(fix(41.818, 123.437, "沈阳北站"));
		LinearLayout nearby = rows(page, R.id.addressList);
		assertEquals("沈阳市沈河区北站路102号", text(nearby.getChildAt(0), R.id.addressDetail));

		// Opens the search box; the text typed next starts a place search, and the test waits for
		// its single match.
		page.findViewById(R.id.clicklayout).performClick();
		((TextView) page.findViewById(R.id.search_edit)).setText("故宫");
		ListView places = (ListView) page.findViewById(R.id.addressList2);
		Host.idleUntil(() -> places.getAdapter().getCount() == 1);
		// Picking the match finishes the page, returning the place name and a location in the same
		// longitude,latitude order as above.
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		assertTrue(page.isFinishing());
		assertEquals("沈阳故宫", shadowOf(page).getResultIntent().getStringExtra("backaddress"));
		assertEquals("123.4555,41.7967", shadowOf(page).getResultIntent().getStringExtra("location"));
	}
}

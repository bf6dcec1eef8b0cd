/*
 * Drives the map point picker through Robolectric. The picker is opened from the address form, and
 * the location fix and reverse-geocode answers are handed straight to the screen's listener
 * methods. The tests check the listed places, the result intents and what the form shows
 * afterwards. Each test runs against its own ShopServer, started in setUp and stopped in tearDown.
 */
package com.amap.map2d.demo.basic;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.AddressActivityTest;
import com.dorlalor.business.activitys.AddressnewActivity;
import com.dorlalor.business.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking the address point on the map (CameraActivity, CameraMoreActivity, CameraActivity2).
 * The reverse geocoding asks AMap's own servers, which can't be reached here: its answer is handed
 * to the listener the screen registered, as the search package would.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The address form opened from the address list, and the map its location row starts (request 101). */
	private AddressnewActivity form;
	/**
	 * The intent that started CameraActivity. The result is handed back to the form with this same
	 * intent, so the form's result handling treats it as the reply to that request.
	 */
	private Intent mapIntent;

	/**
	 * Sets the home location, opens the address form with fromorder "0" and taps its location row.
	 * It checks that the row started CameraActivity, then builds the map from that intent, so form
	 * and mapIntent are set before any result is delivered.
	 */
	private CameraActivity openMap() throws Exception {
		AddressActivityTest.homeAt(41.797, 123.402);
		Intent add = new Intent(RuntimeEnvironment.getApplication(), AddressnewActivity.class).putExtra("fromorder", "0");
		form = Robolectric.buildActivity(AddressnewActivity.class, add).setup().get();
		form.findViewById(R.id.stationFirstBtn).performClick();
		mapIntent = shadowOf(form).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), mapIntent.getComponent().getClassName());
		return Robolectric.buildActivity(CameraActivity.class, mapIntent).setup().get();
	}

	/**
	 * The list fills asynchronously, so this waits until the adapter has at least one row.
	 */
	private static ListView places(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.addressList);
		Host.idleUntil(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	@SuppressWarnings("unchecked")
	private static String name(ListView list, int i) {
		// Each list item is a map of strings, and the place's title is under "name".
		return ((Map<String, String>) list.getAdapter().getItem(i)).get("name");
	}

	@Test
	public void aTappedNearbyPlaceGoesBackToTheForm() throws Exception {
		CameraActivity map = openMap();
		// The map camera opens near the home latitude set in openMap, within 0.01.
		LatLng centre = ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target;
		assertEquals(41.797, centre.latitude, 0.01);

		// A fix carrying one place name produces exactly one row, which is that place.
		map.locationListener.onLocationChanged(AddressActivityTest.fix(41.797, 123.402, "和平广场"));
		ListView list = places(map);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("和平广场", name(list, 0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(map.isFinishing());
		Intent picked = shadowOf(map).getResultIntent();
		// The location extra is "longitude,latitude", so 41.797, 123.402 comes back as
		// "123.402,41.797".
		assertEquals("123.402,41.797", picked.getStringExtra("location"));

		// Delivering the map's result to the form fills the form's location text with the picked
		// name.
		shadowOf(form).receiveResult(mapIntent, Activity.RESULT_OK, picked);
		assertEquals("和平广场", ((TextView) form.findViewById(R.id.stationFirstText)).getText().toString());
	}

	@Test
	public void moreSearchesByKeywordAndTheMapForwardsThePick() throws Exception {
		CameraActivity map = openMap();
		map.findViewById(R.id.clicklayout).performClick();
		Intent moreIntent = shadowOf(map).getNextStartedActivity();
		CameraMoreActivity more = Robolectric.buildActivity(CameraMoreActivity.class, moreIntent).setup().get();
		((TextView) more.findViewById(R.id.search_edit)).setText("站");
		// Typing "站" in the search box runs a keyword search, and the server's matches arrive in
		// order: 沈阳站, then 沈阳北站.
		ListView list = places(more);
		assertEquals("沈阳站", name(list, 0));
		assertEquals("沈阳北站", name(list, 1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(more.isFinishing());

		// The result from the more screen is passed on by the map, which finishes itself. The
		// pick's name goes into "backaddress" and its position into "location", again longitude
		// first.
		shadowOf(map).receiveResult(moreIntent, Activity.RESULT_OK, shadowOf(more).getResultIntent());
		assertTrue(map.isFinishing());
		assertEquals("沈阳北站", shadowOf(map).getResultIntent().getStringExtra("backaddress"));
		assertEquals("123.437,41.818", shadowOf(map).getResultIntent().getStringExtra("location"));
	}

	@Test
	public void theMapCentresAddressLoadsItsPlacesAndASearchFailureIsShown() throws Exception {
		CameraActivity map = openMap();
		// the search package's answer for the map centre when it can't reach its server (1804)
		map.onRegeocodeSearched(null, 1804);
		// A failed search shows its code in a toast.
		assertEquals("搜索失败，错误码：1804", ShadowToast.getTextOfLatestToast());

		// After the error, a code of 1000 with a hand-built address makes the screen load places
		// for that address. The first place is named 北陵公园.
		RegeocodeAddress centre = new RegeocodeAddress();
		centre.setFormatAddress("辽宁省沈阳市皇姑区泰山路12号北陵公园");
		map.onRegeocodeSearched(new RegeocodeResult(null, centre), 1000);
		assertEquals("北陵公园", name(places(map), 0));
	}

	@Test
	public void theMapOnlyCopyFollowsTheFix() throws Exception {
		// CameraActivity2 is built without an intent. Its camera moves to the fix it receives,
		// matching within 0.001 on both axes.
		CameraActivity2 map = Robolectric.buildActivity(CameraActivity2.class).setup().get();
		map.locationListener.onLocationChanged(AddressActivityTest.fix(41.835, 123.44, "北陵公园"));
		LatLng centre = ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target;
		assertEquals(41.835, centre.latitude, 0.001);
		assertEquals(123.44, centre.longitude, 0.001);
	}
}

/*
 * Robolectric tests for the address list, the list used by orders and the add/edit form, run
 * against a fresh ShopServer per test. Each test saves the seeded user's login first, then places
 * the home screen at a location fix so a store and its service distance are chosen, and only then
 * opens the address list, because the screens log in from the saved data and judge range by that
 * store. Static helpers open screens, read list rows the way the adapter draws them and read the
 * server's address list over HTTP, so a test can check what the screen shows and what the server
 * stored. Other test classes can reuse the public helpers.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.dorlalor.business.utils.SerializableData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book (AddressActivity, AddressFromOrderActivity, AddressnewActivity). */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {
	/**
	 * Started per test, so additions, edits and deletions never carry over; every test begins with
	 * the two seeded addresses.
	 */
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Saves the seeded user's credentials as LoginActivity does; the screens log in with them. */
	public static void saveLogin() {
		// commit() writes at once, so the values are readable by the next screen built in the same
		// test.
		RuntimeEnvironment.getApplication().getSharedPreferences("data_file", Context.MODE_PRIVATE).edit()
				.putString("phoneNo", "13800000000").putString("passWord", "e14fcd72fc01736928c70c08a0328de5")
				.commit();
	}

	/** A location fix as AMap's client hands it to a listener. */
	public static AMapLocation fix(double lat, double lon, String poi) {
		// The provider name and an error code of 0 are set so the fix carries no error; the point
		// of interest name rides along with the coordinates.
		AMapLocation loc = new AMapLocation("lbs");
		loc.setErrorCode(0);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setPoiName(poi);
		return loc;
	}

	/** Opens the app at a fix and waits until the home screen has picked its store. */
	public static HomeActivity homeAt(double lat, double lon) throws Exception {
		// Clearing the service distance lets the wait below tell when this fix has chosen a store;
		// without it a value left by an earlier homeAt call would end the wait at once.
		DemoApplication.getInstance().setTuuyuu_service_distance("");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((IndexActivity) home.getCurrentActivity()).locationListener.onLocationChanged(fix(lat, lon, "和平广场"));
		// The wait ends once the home screen has stored a non-empty service distance, which
		// happens after its store answer.
		Host.idleUntil(() -> !DemoApplication.getInstance().getTuuyuu_service_distance().isEmpty());
		return home;
	}

	/** The address list as the "my" tab's address tile opens it (fromorder "0") or checkout ("1"). */
	static AddressActivity addresses(String fromorder) throws Exception {
		// fromorder "1" is the mode in which rows are range-checked and a tap picks the address
		// for the order.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("fromorder", fromorder);
		AddressActivity screen = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
		// Returns only after the server's answer has filled at least one row.
		Host.idleUntil(() -> rows(screen) > 0);
		return screen;
	}

	static int rows(Activity screen) {
		// Counts the adapter's items rather than drawn children, so rows outside the visible area
		// count too.
		return ((ListView) screen.findViewById(R.id.addressList)).getAdapter().getCount();
	}

	/** Row i as the list's adapter draws it. */
	static View row(Activity screen, int i) {
		ListView list = (ListView) screen.findViewById(R.id.addressList);
		// Passing a null convertView makes the adapter build a new row view on each call; tests
		// click buttons on these views, so they rely on listeners the adapter sets while drawing.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The user's addresses the server now holds (through /address). */
	static JSONObject held(ShopServer server) throws Exception {
		// The session must already exist, so this helper works only after a screen has logged in.
		String sid = DemoApplication.getInstance().getTuuuu_session_id();
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/address").openConnection();
		c.setRequestMethod("POST");
		// A POST with only the SessionID header and no body.
		c.setRequestProperty("SessionID", sid);
		try (Scanner in = new Scanner(c.getInputStream(), StandardCharsets.UTF_8.name())) {
			// The \A delimiter makes Scanner return the whole response as one token.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** The AddressnewActivity that a click on the view starts, started with the intent it was given. */
	static AddressnewActivity openedBy(Activity from, View click) {
		click.performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(AddressnewActivity.class.getName(), next.getComponent().getClassName());
		// The form is built from the very intent the click started, so edit mode sees its address
		// extra.
		return Robolectric.buildActivity(AddressnewActivity.class, next).setup().get();
	}

	static void fill(Activity form, int id, String value) {
		((TextView) form.findViewById(id)).setText(value);
	}

	@Test
	public void listsMyAddresses() throws Exception {
		saveLogin();
		// A fix where both seeded addresses are within the chosen store's range.
		homeAt(41.797, 123.402);
		AddressActivity screen = addresses("0");
		assertEquals(2, rows(screen));
		View first = row(screen, 0);
		// The list joins the name with a title from the stored sex, so 小明 becomes 小明先生.
		assertEquals("小明先生", text(first, R.id.personName));
		assertEquals("沈阳市和平区北京街12号3号楼2单元501", text(first, R.id.addressText));
		assertEquals("王芳女士", text(row(screen, 1), R.id.personName));

		// Built with no intent, this screen loads the same two addresses for itself.
		AddressFromOrderActivity fromIntent = Robolectric.buildActivity(AddressFromOrderActivity.class).setup().get();
		Host.idleUntil(() -> rows(fromIntent) == 2);
		assertEquals("13900000001", text(row(fromIntent, 1), R.id.phoneNumber));
	}

	@Test
	public void addsAnAddressAndReturnsIt() throws Exception {
		saveLogin();
		homeAt(41.797, 123.402);
		AddressActivity list = addresses("0");
		AddressnewActivity form = openedBy(list, list.findViewById(R.id.new_btn));
		fill(form, R.id.receiverText, "李雷");
		fill(form, R.id.phoneNumberText, "13712345678");
		fill(form, R.id.addressNumberText, "1单元");
		((CheckBox) form.findViewById(R.id.cb_women)).setChecked(true);

		form.findViewById(R.id.stationFirstBtn).performClick();
		// The station button starts the map picker; receiveResult then plays its answer back
		// without building it.
		Intent map = shadowOf(form).getNextStartedActivity();
		assertEquals("com.amap.map2d.demo.basic.CameraActivity", map.getComponent().getClassName());
		shadowOf(form).receiveResult(map, Activity.RESULT_OK,
				new Intent().putExtra("backaddress", "沈阳站").putExtra("location", "123.395,41.794"));
		assertEquals("沈阳站", text(form.getWindow().getDecorView(), R.id.stationFirstText));

		form.findViewById(R.id.save_btn).performClick();
		// The form finishes only after the server accepts the save, so the test waits for that.
		Host.idleUntil(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("李雷", shadowOf(form).getResultIntent().getStringExtra("name"));
		// The new address is appended after the two seeded ones, at index 2.
		JSONObject added = held(server).getJSONArray("address").getJSONObject(2);
		assertEquals("沈阳站", added.getString("address"));
		assertEquals("1单元", added.getString("building"));
		assertEquals("0", added.getString("flag"));
		assertEquals("0", added.getString("is_default"));
		assertEquals("123.395", added.getString("longitude"));
		assertEquals("41.794", added.getString("latitude"));
	}

	@Test
	public void theFormRefusesBadInput() throws Exception {
		saveLogin();
		homeAt(41.797, 123.402);
		AddressActivity list = addresses("0");
		AddressnewActivity form = openedBy(list, list.findViewById(R.id.new_btn));
		View save = form.findViewById(R.id.save_btn);
		// Every check below happens before any request, so each toast is asserted straight after
		// the click with no wait.
		save.performClick();
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.receiverText, "李雷");
		save.performClick();
		assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.phoneNumberText, "12345");
		save.performClick();
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.phoneNumberText, "13712345678");
		// 31 characters, one over the 30-character limit.
		fill(form, R.id.addressNumberText, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		save.performClick();
		assertEquals("详细地址最多可输入30个字", ShadowToast.getTextOfLatestToast());

		// Adding checks the place and the name's length too, before anything is sent.
		fill(form, R.id.addressNumberText, "");
		save.performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.stationFirstText, "沈阳站");
		// Eight characters are refused as too long.
		fill(form, R.id.receiverText, "一二三四五六七八");
		save.performClick();
		assertEquals("联系人姓名过长", ShadowToast.getTextOfLatestToast());
		// Still the two seeded addresses: no refused save reached the server.
		assertEquals(2, held(server).getJSONArray("address").length());

		// Editing checks the place and the name's length.
		AddressnewActivity edit = openedBy(list, row(list, 0).findViewById(R.id.edit_btn));
		fill(edit, R.id.receiverText, "一二三四五六七八");
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals("联系人姓名过长", ShadowToast.getTextOfLatestToast());
		fill(edit, R.id.stationFirstText, "");
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editsAnAddressCarriedInTheIntent() throws Exception {
		saveLogin();
		homeAt(41.797, 123.402);
		AddressActivity list = addresses("0");
		AddressnewActivity form = openedBy(list, row(list, 1).findViewById(R.id.edit_btn));
		// The row's address travels in the intent as a SerializableData extra.
		assertTrue(form.getIntent().getExtras().getSerializable("address") instanceof SerializableData);
		assertEquals("王芳", text(form.getWindow().getDecorView(), R.id.receiverText));
		// The women box comes checked for 王芳, matching the 女士 shown in the list.
		assertTrue(((CheckBox) form.findViewById(R.id.cb_women)).isChecked());
		fill(form, R.id.addressNumberText, "5楼");
		form.findViewById(R.id.save_btn).performClick();
		Host.idleUntil(form::isFinishing);

		JSONObject changed = held(server).getJSONArray("address").getJSONObject(1);
		// The edit keeps address_id 2 and position 1, so it changes the address in place.
		assertEquals("2", changed.getString("address_id"));
		assertEquals("5楼", changed.getString("building"));
		// Only the building changed; the stored street address is left as it was.
		assertEquals("沈阳市沈河区中街路88号", changed.getString("address"));
		assertEquals("0", changed.getString("is_default"));
	}

	@Test
	public void deletesAnAddressAfterConfirming() throws Exception {
		saveLogin();
		homeAt(41.797, 123.402);
		AddressActivity list = addresses("0");
		// Delete first shows a dialog; nothing is removed until its confirm button is pressed.
		row(list, 0).findViewById(R.id.del_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		Host.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the success toast the list reloads and drops to the one remaining row.
		Host.idleUntil(() -> rows(list) == 1);
		assertEquals("王芳女士", text(row(list, 0), R.id.personName));
		assertEquals(1, held(server).getJSONArray("address").length());
	}

	@Test
	public void choosingForAnOrderMakesItDefaultUnlessOutOfRange() throws Exception {
		saveLogin();
		// A fix whose store leaves the first seeded address out of range.
		homeAt(41.835, 123.44);
		AddressActivity far = addresses("1");
		View row = row(far, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.noinarea).getVisibility());
		ListView list = (ListView) far.findViewById(R.id.addressList);
		// Tapping the out-of-range row shows a toast instead of choosing it.
		list.performItemClick(row, 0, 0);
		assertEquals("此地址不在配送范围内", ShadowToast.getTextOfLatestToast());
		AddressFromOrderActivity fromIntent = Robolectric.buildActivity(AddressFromOrderActivity.class).setup().get();
		Host.idleUntil(() -> rows(fromIntent) == 2);
		// The list built without an intent shows no out-of-range marker on the same row.
		assertEquals(View.GONE, row(fromIntent, 0).findViewById(R.id.noinarea).getVisibility());

		// homeAt clears the distance again first, so the wait sees the store for this new fix.
		homeAt(41.797, 123.402);
		AddressActivity near = addresses("1");
		ListView nearList = (ListView) near.findViewById(R.id.addressList);
		// Picking row 1 finishes the screen and makes it default on the server, where row 0 loses
		// its default flag.
		nearList.performItemClick(row(near, 1), 1, 1);
		Host.idleUntil(near::isFinishing);
		JSONObject all = held(server);
		assertEquals("0", all.getJSONArray("address").getJSONObject(0).getString("is_default"));
		assertEquals("1", all.getJSONArray("address").getJSONObject(1).getString("is_default"));
	}
}

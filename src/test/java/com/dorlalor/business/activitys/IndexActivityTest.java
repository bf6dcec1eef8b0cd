/*
 * Exercises IndexActivity, the home tab inside HomeActivity, against a stub shop server. The areas
 * covered are store choice from a location fix, fallbacks when the fix fails or no store is in
 * range, the page's offers, the grid's add-to-cart rules, coupons, the cart button and the update
 * dialog. Location results are handed straight to the activity's locationListener, so the test
 * decides when a fix arrives and what it holds. The static helpers homeAt, text and lastStarted
 * are shared with HomeListsTest. Some tests replace the server with one built from an edited copy
 * of the seed data and a fixed clock, on the port the app is configured to call.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;

import org.json.JSONArray;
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

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (IndexActivity) inside HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	/**
	 * Shop time zone, used for the restarted server's fixed clock and for reading the current shop
	 * time.
	 */
	private static final ZoneId SHOP_ZONE = ZoneId.of("Asia/Shanghai");
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		// Emptied before each test because several tests assert the cart's size or that it stays
		// empty.
		DemoApplication.getInstance().getCartWareList().clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// ---- helpers ----------------------------------------------------------------------

	/** Opens the app; its home tab is IndexActivity. */
	static IndexActivity openHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// HomeActivity opens on its home tab, so right after setup the current child activity is
		// the IndexActivity.
		return (IndexActivity) home.getCurrentActivity();
	}

	/** Hands the home screen a location result as AMap's client does. */
	public static void locate(IndexActivity index, int errorCode, double lat, double lon) {
		AMapLocation loc = new AMapLocation("lbs");
		// Error code 0 stands for a good fix and any other code for a failure; a failed fix also
		// gets an empty place name.
		loc.setErrorCode(errorCode);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setPoiName(errorCode == 0 ? "和平广场" : "");
		// The listener is called directly on the test thread, with no location client involved.
		index.locationListener.onLocationChanged(loc);
	}

	public static void waitForHomePage(final IndexActivity index) throws Exception {
		// The scroll view holding the page turns VISIBLE once the store's page has loaded; while
		// the no-network panel shows, it stays INVISIBLE.
		Host.idleUntil(() -> index.findViewById(R.id.pull_to_refresh_scrollview).getVisibility() == View.VISIBLE);
	}

	/** Opens the app at the given fix and waits until the home page is shown. */
	static IndexActivity homeAt(double lat, double lon) throws Exception {
		IndexActivity index = openHome();
		locate(index, 0, lat, lon);
		waitForHomePage(index);
		return index;
	}

	/**
	 * Two overloads exist because both Activity and View offer findViewById; both assume the id
	 * names a TextView.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The last activity started since the previous call. */
	static Intent lastStarted() {
		Intent last = null;
		// Drains the application's queue of started intents and keeps the last one, returning null
		// when nothing was started. Calling it and ignoring the result therefore clears the queue
		// before an action.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	/** Column col (0, 1) of row of the home grid: its image (part 0) or its "+" (part 1). */
	static View grid(IndexActivity index, int row, int col, int part) {
		// Each row of contain_special holds two columns. In each column, child 0 is the image and
		// child 2 is a group whose child 2 is the add button. For example, grid(index, 0, 1, 1) is
		// the add button of row 0's right-hand column.
		ViewGroup rowView = (ViewGroup) ((ViewGroup) index.findViewById(R.id.contain_special)).getChildAt(row);
		ViewGroup column = (ViewGroup) rowView.getChildAt(col);
		return part == 0 ? column.getChildAt(0) : ((ViewGroup) column.getChildAt(2)).getChildAt(2);
	}

	/** A copy of the seed data, changed by the caller, for a server told something else by its data. */
	static String seedWith(java.util.function.Consumer<JSONObject> change) throws Exception {
		// The path is relative to the working directory of the test run.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8));
		change.accept(seed);
		File f = File.createTempFile("seed", ".json");
		// The returned path is handed to ShopServer after this method returns, so the file must
		// outlive the call; it is deleted when the JVM exits.
		f.deleteOnExit();
		Files.write(f.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** Replaces the server with one on the same port, from the given seed, at the given shop time. */
	private void restartServer(String seed, LocalDateTime at) {
		// Reuses the port from the app's address_base string, so the app's requests reach the new
		// server without any other change.
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.address_base)).getPort();
		server.stop();
		// A fixed clock makes opening hours and sale windows compare against one unchanging shop
		// time for the whole test.
		server = new ShopServer(port, seed, Clock.fixed(at.atZone(SHOP_ZONE).toInstant(), SHOP_ZONE));
		server.start();
	}

	static JSONObject store(JSONObject seed, String cvsNo) {
		// Linear scan for the first store whose cvs_no matches; returns null when none does.
		JSONArray stores = seed.optJSONArray("stores");
		for (int i = 0; i < stores.length(); i++) {
			if (stores.optJSONObject(i).optString("cvs_no").equals(cvsNo)) {
				return stores.optJSONObject(i);
			}
		}
		return null;
	}

	/** A POST to the server as the app makes it, for checking what the server holds. */
	JSONObject post(String path, JSONObject body, String session) throws Exception {
		// Goes through a plain HttpURLConnection rather than the app's code, so the answer
		// reflects only what the server has stored.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The session travels in a SessionID header, the same way the app sends it.
		c.setRequestProperty("SessionID", session);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so a rejected request fails the test
		// instead of yielding a body.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void aFixPicksTheNearestStore() throws Exception {
		// This point is nearest to S002, so its name shows in both the header and the location
		// line, and the choice is saved to data_file.
		IndexActivity index = homeAt(41.8050, 123.4300);
		assertEquals("中街店", text(index, R.id.currentshop));
		assertEquals("中街店", text(index, R.id.locationAddress));
		assertEquals("S002", DemoApplication.getInstance().getTuuyuu_cvs_no());
		assertEquals("S002", index.getSharedPreferences("data_file", Context.MODE_PRIVATE).getString("cvs_no", ""));
	}

	@Test
	public void aFixWithoutAPlaceNamePicksTheNearestStoreToo() throws Exception {
		IndexActivity index = openHome();
		AMapLocation loc = new AMapLocation("lbs");
		loc.setErrorCode(0);
		loc.setLatitude(41.8050);
		loc.setLongitude(123.4300);
		loc.setPoiName("");
		// Same steps as locate, spelled out: a good fix with an empty place name still chooses the
		// store from its coordinates.
		index.locationListener.onLocationChanged(loc);
		waitForHomePage(index);
		assertEquals("中街店", text(index, R.id.currentshop));
	}

	@Test
	public void withNoStoreAtTheSavedPlaceEitherTheUserIsAskedToPickALocation() throws Exception {
		// The saved point is also out of range, so the app cannot fall back to it and shows the
		// pick-a-location dialog instead.
		RuntimeEnvironment.getApplication().getSharedPreferences("data_file", Context.MODE_PRIVATE).edit()
				.putString("latitude", "39.9000").putString("longitude", "116.4000").commit();
		IndexActivity index = openHome();
		locate(index, 0, 39.9042, 116.4074);
		// The dialog appears only after the app's lookups finish, so the test waits for it instead
		// of asserting at once.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.title)
				.startsWith("当前位置2公里范围没有配送店铺"));
	}

	@Test
	public void withNoStoreInRangeTheUserIsAskedToPickALocation() throws Exception {
		final IndexActivity index = openHome();
		locate(index, 0, 39.9042, 116.4074);
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.title).startsWith("当前位置2公里范围没有配送店铺"));
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		// The pick is started for a result from HomeActivity, not IndexActivity, so the result
		// comes back to the host with request code 103.
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf((Activity) HomeActivity.instance)
				.getNextStartedActivityForResult();
		assertEquals(SearchAddressActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(103, pick.requestCode);
	}

	@Test
	public void aFailedFixOffersToBrowseAtTheDefaultPoint() throws Exception {
		IndexActivity index = openHome();
		// Code 12 is a failure, and no point is saved in this test, so the dialog is already
		// showing when the listener returns and no wait is needed.
		locate(index, 12, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("定位失败,请检查网络环境是否良好", text(dialog.getWindow().getDecorView(), R.id.title));
		assertEquals("切换位置", text(dialog.getWindow().getDecorView(), R.id.tv_confirm_delete));

		// The cancel button browses at the default point; the store that point selects is asserted
		// below.
		dialog.getWindow().findViewById(R.id.tv_cancel_delete).performClick();
		assertFalse(dialog.isShowing());
		waitForHomePage(index);
		assertEquals("和平北大街店", text(index, R.id.currentshop));
	}

	@Test
	public void aFailedFixFallsBackToTheSavedStore() throws Exception {
		// A saved point near S002 lets a failed fix load that store's page with no dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("data_file", Context.MODE_PRIVATE).edit()
				.putString("latitude", "41.8057").putString("longitude", "123.4315").putString("cvs_name", "中街店")
				.commit();
		IndexActivity index = openHome();
		locate(index, 12, 0, 0);
		waitForHomePage(index);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("S002", DemoApplication.getInstance().getTuuyuu_cvs_no());
	}

	@Test
	public void theHomePageShowsTheStoresOffers() throws Exception {
		IndexActivity index = homeAt(41.7960, 123.4010);
		assertEquals(2, ((ViewGroup) index.findViewById(R.id.slideshowView)).getChildCount());

		// S001 puts three goods on the home grid: two a row, the odd one left out
		assertEquals(1, ((ViewGroup) index.findViewById(R.id.contain_special)).getChildCount());
		assertEquals("可口可乐", text(index, R.id.goodsname));
		assertEquals("3", text(index, R.id.goodsvalue));
		assertEquals("农夫山泉饮用天然水", text(index, R.id.goodsname2));

		// seckill cards with the countdown
		assertEquals("优选秒杀", text(index, R.id.label_jbandsecond));
		assertEquals(View.VISIBLE, index.findViewById(R.id.secondlayout).getVisibility());
		ViewGroup cards = (ViewGroup) index.findViewById(R.id.contain_history);
		assertEquals(2, cards.getChildCount());
		assertEquals("青岛啤酒", text(cards.getChildAt(0), R.id.wareName));
		// A height above zero shows that each seckill card was given a real layout height.
		assertTrue(cards.getChildAt(0).getLayoutParams().height > 0);

		DemoApplication app = DemoApplication.getInstance();
		assertEquals("另需配送费¥3-5元", app.getFreightMsg());
		assertEquals("运费<1km-3元(39元免),<3km-5元(59元免)", app.getFreightMsg2());
		assertEquals(3, app.getCartPrompList().size());
		assertEquals("1", app.getIsOpen());
		// The cart button is visible because the store is open;
		// theGridRefusesSoldOutOffSaleAndClosedStores shows it GONE for a closed store.
		assertEquals(View.VISIBLE, index.findViewById(R.id.classification_cart).getVisibility());
	}

	@Test
	public void retryAfterTheServerWasDown() throws Exception {
		// Stopping the server first makes the first load fail, which shows the no-network panel
		// and hides the page.
		server.stop();
		final IndexActivity index = openHome();
		locate(index, 0, 41.8050, 123.4300);
		Host.idleUntil(() -> index.findViewById(R.id.layout_nonework).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, index.findViewById(R.id.pull_to_refresh_scrollview).getVisibility());

		// The new server is assigned to the field so that tearDown stops it.
		server = Host.startServer();
		index.findViewById(R.id.renetworkbtn).performClick();
		waitForHomePage(index);
		assertEquals(View.GONE, index.findViewById(R.id.layout_nonework).getVisibility());
		assertEquals("中街店", text(index, R.id.currentshop));
	}

	@Test
	public void aBannerSlideOpensItsPage() throws Exception {
		IndexActivity index = homeAt(41.7960, 123.4010);
		ViewGroup slides = (ViewGroup) index.findViewById(R.id.slideshowView);
		// Clears the starts made while the home page opened, so each lastStarted below returns
		// only the slide's intent.
		lastStarted();

		slides.getChildAt(0).performClick();
		Intent product = lastStarted();
		assertEquals(WareinfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("P1001", product.getStringExtra("wareID"));

		slides.getChildAt(1).performClick();
		Intent news = lastStarted();
		assertEquals(TYWXDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(server.base() + "/news/N1.html", news.getStringExtra("url"));
	}

	@Test
	public void addToTheCartFromTheHomeGrid() throws Exception {
		IndexActivity index = homeAt(41.7960, 123.4010);
		// The badge stays INVISIBLE while the cart is empty.
		assertEquals(View.INVISIBLE, index.findViewById(R.id.number_textview_classification).getVisibility());

		// Two taps on the same item raise one entry's count to 2. One tap on the right-hand item
		// adds a second entry, so the badge sums 2 + 1 = 3 over 2 entries.
		grid(index, 0, 0, 1).performClick();
		grid(index, 0, 0, 1).performClick();
		grid(index, 0, 1, 1).performClick();
		assertEquals("3", text(index, R.id.number_textview_classification));
		assertEquals(View.VISIBLE, index.findViewById(R.id.number_textview_classification).getVisibility());
		assertEquals(2, DemoApplication.getInstance().getCartWareList().size());
		assertEquals("P1001", DemoApplication.getInstance().getCartWareList().get(0).getWareID());
		assertEquals("2", DemoApplication.getInstance().getCartWareList().get(0).getWareCount());
	}

	@Test
	public void theGridRefusesSoldOutOffSaleAndClosedStores() throws Exception {
		// 07:30: S002 (07:00-23:00) is open, S003 (08:00-22:00) not yet
		restartServer(seedWith(seed -> {
			try {
				// Zero stock for P1001 at S002 makes the first grid item sold out.
				store(seed, "S002").getJSONObject("stock").put("P1001", 0);
				// The second goods entry, which the grid shows in column 1, gets a sale window
				// that has already closed at the server's fixed time, so it is off sale.
				seed.getJSONArray("goods").getJSONObject(1).put("sale_time", "06:00-07:00");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}), LocalDateTime.of(2025, 6, 10, 7, 30));
		IndexActivity index = homeAt(41.8050, 123.4300);
		grid(index, 0, 0, 1).performClick();
		assertEquals("该商品已售罄", ShadowToast.getTextOfLatestToast());
		grid(index, 0, 1, 1).performClick();
		assertEquals("该商品售卖时间有限，暂时无法购买", ShadowToast.getTextOfLatestToast());
		assertTrue(DemoApplication.getInstance().getCartWareList().isEmpty());

		// This point selects S003, which is not yet open at the fixed time, so isOpen becomes "0"
		// once its page loads.
		locate(index, 0, 41.8350, 123.4400);
		Host.idleUntil(() -> DemoApplication.getInstance().getIsOpen().equals("0"));
		assertEquals(View.GONE, index.findViewById(R.id.classification_cart).getVisibility());
		grid(index, 0, 0, 1).performClick();
		assertEquals("外卖打烊了", ShadowToast.getTextOfLatestToast());
		assertTrue(DemoApplication.getInstance().getCartWareList().isEmpty());
	}

	@Test
	public void aProductOpensFromTheHomePage() throws Exception {
		IndexActivity index = homeAt(41.7960, 123.4010);
		lastStarted();
		((ViewGroup) index.findViewById(R.id.contain_history)).getChildAt(1).performClick();
		assertEquals("P1006", lastStarted().getStringExtra("wareID"));

		grid(index, 0, 0, 0).performClick();
		Intent intent = lastStarted();
		assertEquals(WareinfoActivity.class.getName(), intent.getComponent().getClassName());
		// The product page fetches its details after setup, so the test waits for the name instead
		// of reading it at once.
		final WareinfoActivity info = Robolectric.buildActivity(WareinfoActivity.class, intent).setup().get();
		Host.idleUntil(() -> text(info, R.id.wareName).equals("可口可乐"));
	}

	@Test
	public void theHomePageGrantsCouponsOnce() throws Exception {
		// Logs in first so the home page's coupon request carries a session, the same one reused
		// by post below.
		logIn();
		homeAt(41.7960, 123.4010);
		// peekNextStartedActivity leaves the intent queued, so lastStarted below still returns it.
		Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = lastStarted();
		assertEquals(IndexCouponActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("count"));

		IndexCouponActivity coupons = Robolectric.buildActivity(IndexCouponActivity.class, intent).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.couponList);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("新人专享券", text(first, R.id.title));

		// the server now holds both: asking again grants nothing
		JSONObject again = post("/challengecoupon2", new JSONObject().put("cvs_no", "S001").put("type", "1"),
				DemoApplication.getInstance().getTuuuu_session_id());
		assertEquals(0, again.getJSONArray("coupon").length());
	}

	@Test
	public void theCartOpensFromHomeOnlyWhenItHoldsSomething() throws Exception {
		IndexActivity index = homeAt(41.7960, 123.4010);
		lastStarted();
		// With an empty cart the click starts nothing, so lastStarted returns null.
		index.findViewById(R.id.classification_cart).performClick();
		assertNull(lastStarted());

		grid(index, 0, 0, 1).performClick();
		index.findViewById(R.id.classification_cart).performClick();
		Intent intent = lastStarted();
		assertEquals(ClassificationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("index", intent.getStringExtra("from"));
		// create() alone is enough: ClassificationActivity opened with from set to index goes
		// straight on to start CartNewActivity.
		Robolectric.buildActivity(ClassificationActivity.class, intent).create();
		assertEquals(CartNewActivity.class.getName(), lastStarted().getComponent().getClassName());
	}

	@Test
	public void aNewerVersionShowsTheUpdateDialog() throws Exception {
		// the served version equals R.string.androidversion: no dialog
		homeAt(41.7960, 123.4010);
		// No dialog is the expected outcome, so there is nothing to wait for. Idling the main
		// looper 20 times, 25 ms apart (about half a second), gives the version check time to
		// answer.
		for (int i = 0; i < 20; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Restarts the server at the current shop time with a served version of 1.1, which the app
		// treats as newer.
		restartServer(seedWith(seed -> {
			try {
				seed.put("app_version", "1.1");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}), LocalDateTime.now(SHOP_ZONE));
		openHome();
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", text(dialog.getWindow().getDecorView(), R.id.title));
		assertFalse(shadowOf(dialog).isCancelable());

		// a device with a browser: the chooser offers the new version's download
		String apk = RuntimeEnvironment.getApplication().getString(R.string.update_base) + "/app/SHOPAPPv1.1.apk";
		// Registers a handler for a VIEW intent on the download URL, so the shadow package manager
		// can resolve it when the app offers the download.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(apk)), browser);
		lastStarted();
		dialog.getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		// The chooser wraps the VIEW intent, whose data must be the versioned APK URL built above.
		Intent chooser = lastStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(apk, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}
}

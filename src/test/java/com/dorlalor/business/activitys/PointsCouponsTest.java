/*
 * Robolectric tests of the coupon centre, claiming, using a claimed coupon and the "my coupons"
 * tabs, each against a new ShopServer with the session cleared in setUp. The static helpers here
 * cover navigation (openHome, myTab, findTile, lastStarted, open) and coupon-row lookup by title
 * (find, row, shows, row0, claim). PointsWalletTest imports several of them statically. Rows are
 * found through the grid adapter's Map items and bound with getView, and claims are checked both
 * on screen and in server state via PointsState: campaign stock and the user coupons held for
 * PHONE.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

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

import java.util.Map;

import server.PointsState;
import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coupon centre (browse, claim), using a claimed coupon, my coupons. */
@RunWith(RobolectricTestRunner.class)
public class PointsCouponsTest {
	/**
	 * held() counts a user coupon only when its phone equals this value; PointsWalletTest also
	 * uses it to read the same user's wallet.
	 */
	static final String PHONE = "13800000000";
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		// Clearing the session id makes every test start logged out; tests that need a session
		// call logIn themselves.
		DemoApplication.getInstance().setTuuuu_session_id("");
		// the store the home screen found
		DemoApplication.getInstance().setTuuyuu_cvs_no("S001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static IndexActivity openHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// After setup, HomeActivity's current tab activity is cast to IndexActivity, so this
		// relies on the index screen being the tab shown first.
		return (IndexActivity) home.getCurrentActivity();
	}

	/** The last activity started since the previous call. */
	static Intent lastStarted() {
		Intent last = null;
		// Drains the application-wide queue of started activities and keeps only the last; it
		// returns null if nothing started. Because the queue is emptied, calling it before a click
		// means a later call returns only what that click started.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	static <T extends Activity> T open(Class<T> type, Intent started) {
		// A wrong target fails as a readable assertion here, before Robolectric builds a screen of
		// the wrong type.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	static GridView grid(Activity a, int id) {
		return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
	}

	/** The row of the coupon with that title, as the list's adapter binds it, or null. */
	@SuppressWarnings("unchecked")
	static View find(Activity a, String title) {
		GridView g = grid(a, R.id.couponList);
		// This is a linear scan in adapter order, so with duplicate titles the first match wins.
		// Each item must be a Map<String,String> with a "title" key, and the adapter must already
		// be set; callers wait for rows first.
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			if (title.equals(((Map<String, String>) g.getAdapter().getItem(i)).get("title"))) {
				return g.getAdapter().getView(i, null, g);
			}
		}
		return null;
	}

	static View row(Activity a, String title) {
		View v = find(a, title);
		if (v == null) {
			// row turns a miss into a failure that names the coupon, while find returns null so
			// that polling code can retry.
			throw new AssertionError("no coupon " + title);
		}
		return v;
	}

	/** Whether the coupon's row shows the button. */
	static boolean shows(Activity a, String title, int button) {
		View v = find(a, title);
		// A missing row counts as not showing, so the check can be polled with idleUntil while the
		// list reloads.
		return v != null && v.findViewById(button).getVisibility() == View.VISIBLE;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int rows(Activity a) {
		return grid(a, R.id.couponList).getAdapter().getCount();
	}

	/** The coupons the user holds of a campaign. */
	private int held(String promotionNo) {
		// Maps the campaign number to its template id through the coupon record, then counts user
		// coupons with PHONE and that template; after one claim of PM03, exactly one entry matches
		// and the result is 1.
		String id = PointsState.coupon(server, promotionNo).optString("id");
		int n = 0;
		for (JSONObject u : PointsState.userCoupons(server)) {
			n += u.optString("phone").equals(PHONE) && u.optString("template").equals(id) ? 1 : 0;
		}
		return n;
	}

	/** Claims the coupon of the row: its button, then the dialog's confirm. */
	static void claim(CouponlistActivity centre, String title) {
		// Claiming takes two clicks: getBtn only opens a confirm dialog, and nothing is sent until
		// the dialog's tv_confirm_delete is clicked.
		row(centre, title).findViewById(R.id.getBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_confirm_delete).performClick();
	}

	@Test
	public void claimsACouponInTheCentre() throws Exception {
		logIn();
		// The centre is reached through the home screen's icon, so the intent that icon builds is
		// checked too.
		openHome().findViewById(R.id.index_icon_ljzx).performClick();
		final CouponlistActivity centre = open(CouponlistActivity.class, lastStarted());
		Host.idleUntil(() -> rows(centre) > 0);
		View row = row(centre, "满100减20券");
		assertEquals("满100.00可用", text(row, R.id.description0));
		assertEquals("有效期领取后15天内", text(row, R.id.date));
		// Before any claim, the ring reads "0%", with 20 in stock as the later stock check shows.
		assertEquals("0%", text(row, R.id.remaining));
		assertEquals(View.VISIBLE, row.findViewById(R.id.getBtn).getVisibility());

		claim(centre, "满100减20券");
		Host.idleUntil(() -> shows(centre, "满100减20券", R.id.toUseBtn));
		// 1 of 20 taken: the ring shows 5% claimed
		assertEquals("5%", text(row(centre, "满100减20券"), R.id.remaining));
		assertEquals(1, held("PM03"));
		// The server's stock drops from 20 to 19, matching the single coupon the user now holds.
		assertEquals(19, PointsState.coupon(server, "PM03").optInt("stock"));

		// the "已领取" tab lists only it
		centre.findViewById(R.id.tv_backmoney).performClick();
		// The claimed tab reloads from the server; it holds one row only once the reload finishes.
		Host.idleUntil(() -> rows(centre) == 1);
		assertEquals(View.VISIBLE, row(centre, "满100减20券").findViewById(R.id.toUseBtn).getVisibility());
	}

	@Test
	public void claimRefusalsShowTheServersReasonAndLoggedOutGoesToLogin() throws Exception {
		// logged out: the centre's list answer "202" opens the login screen
		final CouponlistActivity out = Robolectric.buildActivity(CouponlistActivity.class).setup().get();
		// Without a session, the centre's list request is answered with "202", and the screen must
		// start LoginActivity; peeking leaves the queue untouched.
		Host.idleUntil(() -> {
			Intent i = shadowOf(out).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(LoginActivity.class.getName());
		});

		logIn();
		// two screens show the list before anything is claimed
		final CouponlistActivity centre = Robolectric.buildActivity(CouponlistActivity.class).setup().get();
		final CouponlistActivity stale = Robolectric.buildActivity(CouponlistActivity.class).setup().get();
		// Both screens must finish loading their three coupons before the claim, so the stale one
		// still shows the get button afterwards.
		Host.idleUntil(() -> rows(centre) == 3 && rows(stale) == 3);
		claim(centre, "满100减20券");
		// The first claim is confirmed on the server before the stale screen tries, so the second
		// request is certain to meet an existing claim.
		Host.idleUntil(() -> held("PM03") == 1);
		// the stale screen's claim of it again is refused
		claim(stale, "满100减20券");
		Host.idleUntil(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
		// The held count stays at 1 and stock at 19, showing that the refusal left the server
		// unchanged.
		assertEquals(1, held("PM03"));
		assertEquals(19, PointsState.coupon(server, "PM03").optInt("stock"));

		// others took the last new-member coupon: refused, and the list then shows it sold out
		PointsState.coupon(server, "PM01").put("stock", 0);
		// Stock is set to 0 on the server behind the screen's back, so the stale row still offers
		// getBtn and the claim reaches the server, which refuses it.
		claim(stale, "新人专享券");
		Host.idleUntil(() -> "优惠券已抢光".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, held("PM01"));
		// Reloading through the tv_all tab shows the sold-out state: toGoodsBtn visible and getBtn
		// gone.
		stale.findViewById(R.id.tv_all).performClick();
		Host.idleUntil(() -> rows(stale) == 3);
		View soldOut = row(stale, "新人专享券");
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.toGoodsBtn).getVisibility());
		assertEquals(View.GONE, soldOut.findViewById(R.id.getBtn).getVisibility());
	}

	@Test
	public void usingAClaimedCouponGoesShopping() throws Exception {
		logIn();
		MyCouponlistActivity mine = Robolectric.buildActivity(MyCouponlistActivity.class).setup().get();
		mine.findViewById(R.id.toCounList).performClick();
		// The centre here is opened from the "my coupons" screen, which matters because using a
		// coupon must close that screen as well.
		final CouponlistActivity centre = open(CouponlistActivity.class, shadowOf(mine).getNextStartedActivity());
		Host.idleUntil(() -> rows(centre) > 0);
		claim(centre, "满100减20券");
		Host.idleUntil(() -> shows(centre, "满100减20券", R.id.toUseBtn));

		row(centre, "满100减20券").findViewById(R.id.toUseBtn).performClick();
		Intent shop = shadowOf(centre).getNextStartedActivity();
		assertEquals(ClassificationActivity.class.getName(), shop.getComponent().getClassName());
		// Using the coupon opens the classification screen with no "from" extra and finishes both
		// the centre and the screen that opened it.
		assertNull(shop.getStringExtra("from"));
		assertTrue(centre.isFinishing());
		assertTrue(mine.isFinishing());
	}

	@Test
	public void myCouponsListsUnusedUsedAndExpired() throws Exception {
		logIn();
		final CouponlistActivity centre = Robolectric.buildActivity(CouponlistActivity.class).setup().get();
		Host.idleUntil(() -> rows(centre) > 0);
		claim(centre, "满100减20券");
		Host.idleUntil(() -> shows(centre, "满100减20券", R.id.toUseBtn));
		claim(centre, "新人专享券");
		// The second claim is awaited on the server, not on screen, before its record is
		// backdated.
		Host.idleUntil(() -> held("PM01") == 1);
		// the new-member coupon ran out yesterday
		for (JSONObject u : PointsState.userCoupons(server)) {
			if (u.optString("template").equals("C01")) {
				// Backdating valid_to on the server's user coupon makes it expired, so it should
				// leave the default tab of my coupons.
				u.put("valid_to", "2000-01-01");
			}
		}

		MyActivity my = myTab();
		findTile(my, "我的优惠券").performClick();
		final MyCouponlistActivity mine = open(MyCouponlistActivity.class, shadowOf(my).getNextStartedActivity());
		// Only the unexpired coupon is left in the default tab, hence exactly one row.
		Host.idleUntil(() -> rows(mine) == 1);
		assertEquals("满100减20券", text(row(mine, "满100减20券"), R.id.title));

		mine.findViewById(R.id.tv_backmoney).performClick();
		// The tv_backmoney tab lists used and expired coupons; the wait checks that this one row
		// is the expired coupon, not the list from before the switch.
		Host.idleUntil(() -> rows(mine) == 1 && text(row0(mine), R.id.title).equals("新人专享券"));
		assertEquals(View.VISIBLE, row0(mine).findViewById(R.id.coupon_usedandoverdate_img).getVisibility());
		// expired, it still shows as one that can be shared
		assertEquals(R.drawable.coupon_share_n,
				shadowOf(((ImageView) row0(mine).findViewById(R.id.status_img)).getDrawable()).getCreatedFromResId());
	}

	/** The app's "my" tab. */
	static MyActivity myTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Tab index 4 is taken to be the "my" tab; the cast to MyActivity fails if the tab order
		// differs.
		home.getTabHost().setCurrentTab(4);
		return (MyActivity) home.getCurrentActivity();
	}

	static View row0(Activity a) {
		GridView g = grid(a, R.id.couponList);
		// Binds the first row whatever its title; callers first wait until the list holds the row
		// they expect.
		return g.getAdapter().getView(0, null, g);
	}

	/** The icon of a tile of the "my" page, found by its caption. */
	static View findTile(Activity my, String caption) {
		// Each tile is an icon followed by its caption TextView inside one of three containers, so
		// the match returns the sibling just before the caption.
		for (int id : new int[] { R.id.contain_layout1, R.id.contain_layout2, R.id.contain_layout3 }) {
			ViewGroup g = (ViewGroup) my.findViewById(id);
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = g.getChildAt(i);
				if (v instanceof TextView && caption.equals(((TextView) v).getText().toString())) {
					return g.getChildAt(i - 1);
				}
			}
		}
		throw new AssertionError("no tile " + caption);
	}
}

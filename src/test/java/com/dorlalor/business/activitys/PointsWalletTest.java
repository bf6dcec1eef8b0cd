/*
 * Robolectric tests of daily sign-in, the coin pay code and spending history, the coin and points
 * ledgers, referral lists, invite sharing, points notification switches and the member guide and
 * gift-card pages. Each test runs against a new ShopServer, starts logged out, and reaches its
 * screens through PointsCouponsTest's navigation helpers. This file adds list-paging, QR-decoding,
 * date-picking and switch-reading helpers. Results are checked on screen and against server state:
 * wallet() reads the PHONE user's wallet through PointsState, and OrdersState fetches pages the
 * way a web view would.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.dorlalor.business.widgets.datePicker.DatePickerWheelView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import server.OrdersState;
import server.PointsState;
import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static com.dorlalor.business.activitys.PointsCouponsTest.PHONE;
import static com.dorlalor.business.activitys.PointsCouponsTest.findTile;
import static com.dorlalor.business.activitys.PointsCouponsTest.lastStarted;
import static com.dorlalor.business.activitys.PointsCouponsTest.myTab;
import static com.dorlalor.business.activitys.PointsCouponsTest.open;
import static com.dorlalor.business.activitys.PointsCouponsTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, the coin pay code and ledgers, referrals, invites, points settings. */
@RunWith(RobolectricTestRunner.class)
public class PointsWalletTest {
	private ShopServer server;
	private DemoApplication app;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		app = DemoApplication.getInstance();
		// An empty session id makes every test start logged out; tests that need a session call
		// logIn, and some then break the session on purpose.
		app.setTuuuu_session_id("");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JSONObject wallet() {
		// Reads the live server record on every call, so values reflect what the screens have
		// changed so far.
		return PointsState.wallet(server, PHONE);
	}

	static String text(Activity a, int id) {
		// One overload looks up a view on a whole screen, and the one below looks it up inside a
		// bound list row; both require a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static GridView grid(Activity a, int id) {
		return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
	}

	static int rows(Activity a, int id) {
		// The adapter must already be set; callers poll this inside idleUntil after the first page
		// has loaded.
		return grid(a, id).getAdapter().getCount();
	}

	static View row(Activity a, int id, int i) {
		GridView g = grid(a, id);
		// A null convertView binds a fresh view for position i, just as the grid would when that
		// row scrolls into sight.
		return g.getAdapter().getView(i, null, g);
	}

	/** Scrolls the list to its end and pulls it up for the next page. */
	static void pullUp(Activity a, int id) throws Exception {
		final GridView g = grid(a, id);
		// Selecting the last item and waiting until the grid can no longer scroll down puts the
		// list at its end, where an upward drag counts as a pull for the next page, not an
		// ordinary scroll.
		g.setSelection(g.getAdapter().getCount() - 1);
		Host.idleUntil(() -> !g.canScrollVertically(1));
		View list = a.findViewById(id);
		// All four events share one downTime and follow at 10 ms steps, dragging from y=400 to
		// y=0. They go to the PullToRefresh wrapper, not the inner grid, because the wrapper
		// handles the pull gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	/** The text of the QR code an image view shows. */
	static String qr(ImageView v) throws Exception {
		// The drawable must be a BitmapDrawable. Pixels are read row by row with stride equal to
		// the width, binarised, and decoded; if no QR code is found, decode throws and the test
		// fails.
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	static Intent signResult(IndexActivity index) throws Exception {
		// The first call empties the queue of earlier starts, so the polled value can only be what
		// the sign icon's click started. The one-element array lets the lambda store that intent.
		lastStarted();
		index.findViewById(R.id.index_icon_sign).performClick();
		final Intent[] started = { null };
		Host.idleUntil(() -> (started[0] = lastStarted()) != null);
		return started[0];
	}

	/** The one picture the sign-in result shows. */
	static int shownPicture(SignActivity shown) {
		ImageView yes = (ImageView) shown.findViewById(R.id.sign_yes), no = (ImageView) shown.findViewById(R.id.sign_no);
		// Exactly one of the two pictures may be shown, so their visibilities must differ; the
		// resource of the visible one is returned.
		assertTrue(yes.getVisibility() != no.getVisibility());
		return shadowOf((yes.getVisibility() == View.VISIBLE ? yes : no).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void signsInOnceADay() throws Exception {
		logIn();
		IndexActivity index = openHome();
		Intent first = signResult(index);
		assertEquals("1", first.getStringExtra("signtype"));
		assertEquals(SignActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(R.drawable.sign_bg, shownPicture(open(SignActivity.class, first)));
		// A first sign-in gives signtype "1", the sign_bg picture, and an integral of 265 on the
		// server.
		assertEquals("265", wallet().optString("integral"));

		// the second time today: the "0" result, no more points
		Intent second = signResult(index);
		// A second sign-in the same day gives signtype "0" and the signed_bg picture, and the
		// integral stays at 265, so no points are added twice.
		assertEquals("0", second.getStringExtra("signtype"));
		assertEquals(R.drawable.signed_bg, shownPicture(open(SignActivity.class, second)));
		assertEquals("265", wallet().optString("integral"));
	}

	@Test
	public void signInWithAnExpiredSessionLogsInAgainOrOpensLogin() throws Exception {
		logIn();
		IndexActivity index = openHome();
		// With a session the server rejects, sign-in still succeeds; the app ends up holding a new
		// session the server maps to PHONE, so it logged in again on its own.
		app.setTuuuu_session_id("expired");
		assertEquals("1", signResult(index).getStringExtra("signtype"));
		assertEquals(PHONE, server.data().sessionUser(app.getTuuuu_session_id()));
		assertEquals("265", wallet().optString("integral"));

		// saved credentials no longer valid: the login screen
		app.setTuuuu_session_id("expired");
		// Overwriting the saved password in the "data_file" preferences makes that automatic
		// re-login fail, so the click ends on LoginActivity instead.
		app.getSharedPreferences("data_file", Context.MODE_PRIVATE).edit().putString("passWord", "x").commit();
		assertEquals(LoginActivity.class.getName(), signResult(index).getComponent().getClassName());
	}

	@Test
	public void showsTheCoinPayCodeAndTheSpendingHistory() throws Exception {
		logIn();
		// the app restarted with saved credentials: the screen logs in first
		app.setTuuuu_session_id("");
		openHome().findViewById(R.id.index_icon_score).performClick();
		final TuuyuuCoinPayActivity pay = open(TuuyuuCoinPayActivity.class, lastStarted());
		Host.idleUntil(() -> text(pay, R.id.integral).length() > 0);
		assertEquals("35.00", text(pay, R.id.integral));
		// The decoded QR text must equal the wallet's pay_code exactly.
		assertEquals(wallet().optString("pay_code"), qr((ImageView) pay.findViewById(R.id.ewmimg)));

		// more spending than a page
		JSONArray ledger = wallet().getJSONArray("ledger");
		// After 25 added entries, the first page holds 20 rows and the pull-up brings the list to
		// 27: the 25 added plus 2 entries the wallet already listed.
		for (int i = 1; i <= 25; i++) {
			ledger.put(new JSONObject().put("kind", "tuu_coin").put("time", String.format("2025-07-%02d 10:00:00", i))
					.put("type", "门店消费").put("amount", "-1.00"));
		}
		pay.findViewById(R.id.totuuyuucoindetail).performClick();
		final IntegralHistoryActivity history = open(IntegralHistoryActivity.class, shadowOf(pay).getNextStartedActivity());
		Host.idleUntil(() -> rows(history, R.id.listview) == 20);
		pullUp(history, R.id.listview);
		Host.idleUntil(() -> rows(history, R.id.listview) == 27);
		// Position 26 is the last row. It holds a -5.00 entry, not one of the -1.00 rows just
		// added, so the added entries sort ahead of it.
		View last = row(history, R.id.listview, 26);
		assertEquals("门店消费", text(last, R.id.engender_type));
		assertEquals("-5.00", text(last, R.id.integral));
		assertEquals("2025-06-06 12:00:00", text(last, R.id.date));
	}

	/** Picks a day in the date dialog that the field's click opened. */
	static void pickDate(Activity a, int field, int year, int month, int day) {
		a.findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The year wheel starts ten years before the current year, so with a current year Y, year
		// Y-3 is item 7. The month and day wheels are zero-based, hence the -1, and the choice
		// takes effect only when btn_myinfo_sure is clicked.
		int minYear = Calendar.getInstance().get(Calendar.YEAR) - 10;
		((DatePickerWheelView) d.findViewById(R.id.wv_birth_year)).setCurrentItem(year - minYear);
		((DatePickerWheelView) d.findViewById(R.id.wv_birth_month)).setCurrentItem(month - 1);
		((DatePickerWheelView) d.findViewById(R.id.wv_birth_day)).setCurrentItem(day - 1);
		d.findViewById(R.id.btn_myinfo_sure).performClick();
	}

	@Test
	public void ledgerShowsTheLevelAndTheDateRangeAsked() throws Exception {
		logIn();
		MyActivity my = myTab();
		findTile(my, "兔币与积分").performClick();
		final IntegralMrgActivity mrg = open(IntegralMrgActivity.class, shadowOf(my).getNextStartedActivity());
		// The level name comes with the screen's first answer; the radix and the two amounts are
		// read only after it appears.
		Host.idleUntil(() -> text(mrg, R.id.levelname).equals("铜牌会员"));
		assertEquals("0.4", text(mrg, R.id.radix));
		assertEquals("23.50元", text(mrg, R.id.yjxf));
		assertEquals("276.50元", text(mrg, R.id.sjhy));
		// the last month by default: nothing then
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(mrg, R.id.tv_endtime));
		Host.idleUntil(() -> text(mrg, R.id.unconverted).equals("35.00"));
		assertEquals(0, rows(mrg, R.id.warelist));

		pickDate(mrg, R.id.starttime, 2025, 6, 1);
		assertEquals("2025-06-01", text(mrg, R.id.tv_starttime));
		mrg.findViewById(R.id.search).performClick();
		// Search reloads with the new start date; the list holds three entries and the converted
		// total becomes "7.00".
		Host.idleUntil(() -> rows(mrg, R.id.warelist) == 3);
		assertEquals("-2.00", text(row(mrg, R.id.warelist, 0), R.id.integral));
		assertEquals("订单抵扣:36.50", text(row(mrg, R.id.warelist, 0), R.id.engender_type));
		assertEquals("7.00", text(mrg, R.id.converted));

		// the points tab, to June 2nd
		pickDate(mrg, R.id.endtime, 2025, 6, 2);
		// The end date is narrowed before the points tab is opened, so the points query uses the
		// shorter range and returns two entries.
		mrg.findViewById(R.id.coinrecord).performClick();
		Host.idleUntil(() -> text(mrg, R.id.title).equals("我的积分") && rows(mrg, R.id.warelist) == 2);
		View friend = row(mrg, R.id.warelist, 0);
		assertEquals("+10", text(friend, R.id.integral));
		assertEquals("好友消费:50.00", text(friend, R.id.engender_type));
		// The row joins the relation, the friend's nickname and the time, with two spaces between
		// each part.
		assertEquals("直接好友  小红  2025-06-02 18:30:00", text(friend, R.id.title5));
		assertEquals("18", text(mrg, R.id.addup));
		assertEquals("260", text(mrg, R.id.unconverted));
		assertEquals("100", text(mrg, R.id.converted));
	}

	@Test
	public void listsMyFriendsAndTheirFriends() throws Exception {
		logIn();
		MyActivity my = myTab();
		findTile(my, "我的好友").performClick();
		final IntegralzupuLevelOneActivity one = open(IntegralzupuLevelOneActivity.class,
				shadowOf(my).getNextStartedActivity());
		// The two rows are the user's direct friends; the header shows the user's own name and
		// level, the friend count 2, and 10 points from friends.
		Host.idleUntil(() -> rows(one, R.id.warelist) == 2);
		assertEquals("小明", text(one, R.id.nickname));
		assertEquals("铜牌会员", text(one, R.id.levelname));
		assertEquals("2", text(one, R.id.total));
		assertEquals("10", text(one, R.id.integral));
		View red = row(one, R.id.warelist, 0);
		assertEquals("小红", text(red, R.id.integraldate));
		assertEquals("10", text(red, R.id.integraladd));
		assertEquals("直接好友贡献", text(red, R.id.tv_type));

		// Clicking a friend row opens the second level, which lists that friend's own friends:
		// one, giving 3 points.
		red.performClick();
		final IntegralzupuLevelTwoActivity two = open(IntegralzupuLevelTwoActivity.class,
				shadowOf(one).getNextStartedActivity());
		Host.idleUntil(() -> rows(two, R.id.warelist) == 1);
		assertEquals("3", text(two, R.id.integral));
		View son = row(two, R.id.warelist, 0);
		assertEquals("阿强", text(son, R.id.integraldate));
		assertEquals("间接好友贡献", text(son, R.id.tv_type));
	}

	@Test
	public void invitesFriendsByWeChatQqAndFaceToFace() throws Exception {
		logIn();
		IndexActivity index = openHome();
		// an expired session: logged in again, then the invite page
		app.setTuuuu_session_id("expired");
		// The queue is drained before the click so that the polled intent is the one the invite
		// icon starts after its re-login.
		lastStarted();
		index.findViewById(R.id.index_icon_joinmoney).performClick();
		final Intent[] started = { null };
		Host.idleUntil(() -> (started[0] = lastStarted()) != null);
		ShareSelectActivity share = open(ShareSelectActivity.class, started[0]);
		String url = started[0].getStringExtra("url");
		// The invite url must be a page the server serves, even with an empty session header, and
		// it must carry the inviter's title.
		assertTrue(OrdersState.get(url, "").contains("小明邀请您注册"));

		share.findViewById(R.id.layout_weixin).performClick();
		// WXAPIFactory.lastRequest holds the last request sent to WeChat. The chat option must use
		// WXSceneSession and the moments option WXSceneTimeline, each with the invite url and
		// title.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("小明邀请您注册", req.message.title);
		share.findViewById(R.id.layout_pengyouquan).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastRequest).scene);
		share.findViewById(R.id.layout_qq).performClick();
		// Tencent.lastShare holds the bundle of the last QQ share, and its target url must be the
		// invite url.
		assertEquals(url, Tencent.lastShare.getString(QQShare.SHARE_TO_QQ_TARGET_URL));

		share.findViewById(R.id.layout_mian).performClick();
		BusinessUbrushPayOrder face = open(BusinessUbrushPayOrder.class, shadowOf(share).getNextStartedActivity());
		// The face-to-face screen shows the same invite url as a QR code to scan.
		assertEquals(url, qr((ImageView) face.findViewById(R.id.ewmimg)));
		share.findViewById(R.id.rule).performClick();
		IntegralRuleActivity rule = open(IntegralRuleActivity.class, shadowOf(share).getNextStartedActivity());
		assertEquals(server.base() + "/integralrule",
				shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void pointsNotificationSwitches() throws Exception {
		logIn();
		MyActivity my = myTab();
		my.findViewById(R.id.setting).performClick();
		final SettingActivity setting = open(SettingActivity.class, shadowOf(my).getNextStartedActivity());
		// The switch shows the server's value only after loading, so the test waits for "on"
		// before clicking; an earlier click would act on the default state.
		Host.idleUntil(() -> on(setting, R.id.integral));
		// the settings page's own switch: off
		setting.findViewById(R.id.integral).performClick();
		Host.idleUntil(() -> !on(setting, R.id.integral));
		// The settings page's own switch writes code_notify "0" to the server.
		assertEquals("0", PointsState.user(server, PHONE).optString("code_notify"));

		setting.findViewById(R.id.rl_warning).performClick();
		final IntegralSettingActivity sw = open(IntegralSettingActivity.class, shadowOf(setting).getNextStartedActivity());
		// The sub-page reads both switches from the server, and both must show off before any
		// click.
		Host.idleUntil(() -> drawn(sw, R.id.integral) == R.drawable.togglebtn_off
				&& drawn(sw, R.id.integralnight) == R.drawable.togglebtn_off);
		// the night switch does nothing while notices are off
		sw.findViewById(R.id.integralnight).performClick();
		sw.findViewById(R.id.integral).performClick();
		Host.idleUntil(() -> on(sw, R.id.integral));
		// The night switch stays off after notices are turned on, which shows that its earlier
		// click was ignored.
		assertTrue(!on(sw, R.id.integralnight));
		sw.findViewById(R.id.integralnight).performClick();
		Host.idleUntil(() -> on(sw, R.id.integralnight));
		assertEquals("1", PointsState.user(server, PHONE).optString("is_night_notify_for_code"));
	}

	static boolean on(Activity a, int id) {
		return drawn(a, id) == R.drawable.togglebtn_on;
	}

	/** The drawable resource a switch shows. */
	static int drawn(Activity a, int id) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so on() compares it
		// with togglebtn_on.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void memberGuideAndGiftCardPages() throws Exception {
		logIn();
		MyActivity my = myTab();
		findTile(my, "会员指南").performClick();
		IntegralRuleActivity rule = open(IntegralRuleActivity.class, shadowOf(my).getNextStartedActivity());
		// The guide page is fetched with an empty session, and it must contain the table row for
		// the user's level and radix.
		String guide = OrdersState.get(shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadedUrl(), "");
		assertTrue(guide, guide.contains("<td>铜牌会员</td><td>0.4</td>"));

		findTile(my, "礼品卡充值").performClick();
		RechargeCardActivity card = open(RechargeCardActivity.class, shadowOf(my).getNextStartedActivity());
		WebView web = (WebView) card.findViewById(R.id.webview);
		assertEquals(server.base() + "/rechargecard", shadowOf(web).getLastLoadedUrl());
		// the page as the web view loads it, and its form sent
		String page = OrdersState.get(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastAdditionalHttpHeaders().get("SessionID"));
		assertTrue(page, page.contains("兔币余额：35.00"));
		String form = "sid=" + app.getTuuuu_session_id() + "&card_no=TY20250001&card_pwd=862451";
		// Posting the form directly redeems the card: 35.00 plus 50.00 gives 85.00. A second post
		// with the same card is refused and leaves the balance at 85.00.
		assertTrue(OrdersState.postForm(server.base() + "/rechargecard", form).contains("充值成功，兔币+50.00"));
		assertEquals("85.00", wallet().optString("tuu_coin"));
		// once a card
		assertTrue(OrdersState.postForm(server.base() + "/rechargecard", form).contains("该礼品卡已使用"));
		assertEquals("85.00", wallet().optString("tuu_coin"));
	}

	@Test
	public void olderReferralTreeShowsItsList() throws Exception {
		IntegralzupuActivity tree = Robolectric.buildActivity(IntegralzupuActivity.class,
				new Intent(app, IntegralzupuActivity.class)).setup().get();
		ExpandableListView list = (ExpandableListView) tree.findViewById(R.id.expandableListView1);
		// The screen is built while logged out; its tree has 18 groups, and the first group has 5
		// children once expanded.
		assertEquals(18, list.getExpandableListAdapter().getGroupCount());
		list.expandGroup(0);
		assertEquals(5, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("二级会员:丘处机", list.getExpandableListAdapter().getChild(0, 0));
	}
}

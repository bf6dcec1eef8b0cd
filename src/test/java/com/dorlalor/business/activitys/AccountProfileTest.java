/*
 * Robolectric tests that drive the "my" tab of HomeActivity and every screen it opens against a
 * ShopServer started before each test and stopped after it. Each test builds activities itself,
 * follows the intent a click leaves on the activity's shadow, and waits with Host.idleUntil until
 * server answers reach the views. The session id is cleared before every test, so a test starts
 * logged out unless it calls logIn first. Results are checked twice where it matters: once on the
 * screen that made the change, then on a freshly built screen or a new login that must read the
 * server's new state.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlalor.business.R;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.dorlalor.business.request.CartWareItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.ShopServer;

import static com.dorlalor.business.host.Host.logIn;
import static com.dorlalor.business.activitys.AccountLoginTest.PHONE;
import static com.dorlalor.business.activitys.AccountLoginTest.prefs;
import static com.dorlalor.business.activitys.AccountLoginTest.text;
import static com.dorlalor.business.activitys.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "my" tab and what it opens: member header, profile, password, logout,
 * settings, customer service and the store's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {
	/**
	 * A new server per test, so nickname, sex, password and toggle changes made by one test never
	 * reach the next.
	 */
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		// An empty session id is the logged-out state that
		// memberHeaderLoggedOutOrExpiredShowsLogin checks before it calls logIn.
		DemoApplication.getInstance().setTuuuu_session_id("");
	}

	@After
	public void tearDown() {
		// Stops this test's server so the next setUp can start its own.
		server.stop();
	}

	/**
	 * Builds a whole new HomeActivity on each call, so every caller gets a "my" screen that loads
	 * its data afresh.
	 */
	private MyActivity myTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Tab index 4 must hold MyActivity, or the cast below throws ClassCastException.
		home.getTabHost().setCurrentTab(4);
		return (MyActivity) home.getCurrentActivity();
	}

	/** Builds the activity the screen started last, as Android would. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// screen can be opened only once; with no started activity it returns null and the next
		// line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		// Compares class names, so the test fails here when the click started a different screen
		// than expected.
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The screen is built from the started intent, so it sees the same extras the real start
		// would pass.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private MyDetialActivity profile() throws Exception {
		MyActivity my = myTab();
		my.findViewById(R.id.photo_default).performClick();
		MyDetialActivity detail = open(my, MyDetialActivity.class);
		// The phone field is filled only after the profile request answers, so this wait
		// guarantees the server data is shown before the caller asserts.
		Host.idleUntil(() -> text(detail, R.id.phone).equals(PHONE));
		return detail;
	}

	private SettingActivity settings() throws Exception {
		MyActivity my = myTab();
		my.findViewById(R.id.setting).performClick();
		SettingActivity setting = open(my, SettingActivity.class);
		// Waits until the points-notice toggle shows its on image, the state the server holds at
		// first; changesThePassword and the toggle test start from there.
		Host.idleUntil(() -> shadowOf(((ImageView) setting.findViewById(R.id.integral)).getDrawable())
				.getCreatedFromResId() == R.drawable.togglebtn_on);
		return setting;
	}

	@Test
	public void memberHeaderShowsGradeStarsAndPoints() throws Exception {
		logIn();
		MyActivity my = myTab();
		Host.idleUntil(() -> my.findViewById(R.id.username).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, my.findViewById(R.id.login).getVisibility());
		assertEquals("小明", text(my, R.id.username));
		// The trailing space is part of the text the header shows, so the expected value keeps it.
		assertEquals("铜牌会员 ", text(my, R.id.grade));
		assertEquals("3星兔", text(my, R.id.tuuyuustar));
		// Only checks that the points figure is a run of digits, not its value.
		assertTrue(text(my, R.id.integral).matches("\\d+"));
		// the spend figures count the orders the clock has completed by now, fresh ones too
		PointsCouponsTest.findTile(my, "兔币与积分").performClick();
		// The ledger screen is never built; its intent's extras already carry the averages the
		// tile computed.
		Intent ledger = shadowOf(my).getNextStartedActivity();
		assertEquals("23.50", ledger.getStringExtra("month_avg"));
		assertEquals("276.50", ledger.getStringExtra("need_avg"));
	}

	@Test
	public void memberHeaderLoggedOutOrExpiredShowsLogin() throws Exception {
		MyActivity my = myTab();
		// Checked straight after setup with no wait, so the logged-out header is chosen without
		// any server answer.
		assertEquals(View.VISIBLE, my.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.username).getVisibility());

		// Saved credentials but a session the server doesn't know: "202" keeps the login entry.
		logIn();
		// logIn leaves saved credentials; replacing the session with one the server does not hold
		// gives the "202" answer named below.
		DemoApplication.getInstance().setTuuuu_session_id("gone");
		MyActivity stale = myTab();
		Host.idleUntil(() -> stale.findViewById(R.id.login).getVisibility() == View.VISIBLE);
		// An expired session leaves the grade empty as well as showing the login entry.
		assertEquals("", text(stale, R.id.grade));
	}

	@Test
	public void profileShowsNicknameSexAndPhone() throws Exception {
		logIn();
		MyDetialActivity detail = profile();
		assertEquals("小明", text(detail, R.id.nickname));
		assertEquals("男", text(detail, R.id.sex));
	}

	@Test
	public void editsNicknameAndSex() throws Exception {
		logIn();
		MyDetialActivity detail = profile();
		detail.findViewById(R.id.layout_nickname).performClick();
		// The nickname row starts the edit screen for a result; receiveResult further down matches
		// this same intent and its request code, 101.
		ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(101, toEdit.requestCode);
		assertEquals("name", toEdit.intent.getStringExtra("type"));
		MyDetialEditActivity edit = Robolectric.buildActivity(MyDetialEditActivity.class, toEdit.intent).setup().get();
		assertEquals("小明", text(edit, R.id.nickname));
		// A single space is refused as empty, so the edit screen trims the text before its check,
		// and no request is made.
		type(edit, R.id.nickname, " ");
		edit.findViewById(R.id.commitBtn).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.nickname, "大明");
		edit.findViewById(R.id.commitBtn).performClick();
		// A valid nickname finishes the edit screen at once; the result is set before finishing.
		assertTrue(edit.isFinishing());
		// Hands the edit screen's result code and intent to the profile screen, as the framework
		// would after finish.
		shadowOf(detail).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

		detail.findViewById(R.id.layout_sex).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		// This dialog button is the choice the wait below expects to show as 女.
		sex.getWindow().findViewById(R.id.tv_nv_delete).performClick();
		Host.idleUntil(() -> text(detail, R.id.sex).equals("女"));

		// A fresh profile screen shows what the server now holds.
		MyDetialActivity again = profile();
		assertEquals("大明", text(again, R.id.nickname));
		assertEquals("女", text(again, R.id.sex));
	}

	@Test
	public void changesThePassword() throws Exception {
		logIn();
		SettingActivity setting = settings();
		setting.findViewById(R.id.rl_password).performClick();
		PwdmgrActivity pwd = open(setting, PwdmgrActivity.class);
		// The two new passwords differ, so the screen refuses locally and the toast is there
		// without waiting.
		type(pwd, R.id.oldPassword, "111111");
		type(pwd, R.id.newPassword, "abc123");
		type(pwd, R.id.surePassword, "abc124");
		pwd.findViewById(R.id.commitBtn).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.surePassword, "abc123");
		pwd.findViewById(R.id.commitBtn).performClick();
		// With matching new passwords the request goes out; the server refuses the wrong old one,
		// so the test waits for the toast and the screen stays open.
		Host.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pwd.isFinishing());

		// 123456 is the old password the server accepts for the seeded user in this test.
		type(pwd, R.id.oldPassword, "123456");
		pwd.findViewById(R.id.commitBtn).performClick();
		Host.idleUntil(pwd::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// The server now takes the new password only.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The old password must now fail and the new one succeed, proving the server stored the
		// change.
		type(login, R.id.passWord, "123456");
		login.findViewById(R.id.login_btn).performClick();
		Host.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.passWord, "abc123");
		login.findViewById(R.id.login_btn).performClick();
		Host.idleUntil(login::isFinishing);
	}

	@Test
	public void logsOutFromProfileOrSettings() throws Exception {
		logIn();
		// A non-zero count lets the assertion below show that logging out resets it to 0.
		CartHelper.cartCount = 3;
		profile().findViewById(R.id.outlogin).performClick();
		assertEquals("", DemoApplication.getInstance().getTuuuu_session_id());
		// Logout blanks the saved phone number to "" rather than removing the key, since the
		// default null would differ.
		assertEquals("", prefs().getString("phoneNo", null));
		assertEquals(0, CartHelper.cartCount);
		assertFalse(DemoApplication.getInstance().isLogined());

		logIn();
		SettingActivity setting = settings();
		CartWareItem line = new CartWareItem();
		line.setWareID_second("P1001");
		// A cart line added by hand lets the test see that logging out from settings empties the
		// cart list.
		DemoApplication.getInstance().getCartWareList().add(line);
		setting.findViewById(R.id.rl_out).performClick();
		// Logging out from settings also closes the settings screen.
		assertTrue(setting.isFinishing());
		assertFalse(DemoApplication.getInstance().isLogined());
		assertTrue(DemoApplication.getInstance().getCartWareList().isEmpty());
		// A new "my" tab built after logout shows the login entry again.
		assertEquals(View.VISIBLE, myTab().findViewById(R.id.login).getVisibility());
	}

	@Test
	public void settingsOpenOnlyLoggedInAndSwitchPointsNotices() throws Exception {
		MyActivity out = myTab();
		out.findViewById(R.id.setting).performClick();
		// While logged out the settings tile starts the login screen instead, with isCurrent set
		// to 0.
		Intent toLogin = shadowOf(out).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(0, toLogin.getIntExtra("isCurrent", -1));

		logIn();
		SettingActivity setting = settings();
		ImageView toggle = (ImageView) setting.findViewById(R.id.integral);
		toggle.performClick();
		Host.idleUntil(() -> shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.togglebtn_off);
		// A second settings screen built from nothing still shows the off image, so the switch
		// outlives the screen that made it.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ImageView stored = (ImageView) again.findViewById(R.id.integral);
		Host.idleUntil(() -> shadowOf(stored.getDrawable()).getCreatedFromResId() == R.drawable.togglebtn_off);
	}

	@Test
	public void clearsTheImageCacheAndShowsAbout() throws Exception {
		logIn();
		// A file in the cache's bitmap folder gives the clear action something to delete that the
		// test can check.
		File dir = new File(DemoApplication.getInstance().getCacheDir(), "bitmap");
		dir.mkdirs();
		File cached = new File(dir, "img1");
		assertTrue(cached.createNewFile());
		SettingActivity setting = settings();
		setting.findViewById(R.id.rl_clear).performClick();
		// Nothing is removed until the dialog's confirm button is pressed.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		setting.findViewById(R.id.rl_about).performClick();
		AboutActivity about = open(setting, AboutActivity.class);
		assertEquals("版本号：1.0", text(about, R.id.version));
	}

	@Test
	public void customerServiceCallsTheStore() throws Exception {
		MyActivity my = myTab();
		((RelativeLayout) my.findViewById(R.id.contain_layout3)).getChildAt(0).performClick();
		HelpAndSuggestionActivity help = open(my, HelpAndSuggestionActivity.class);
		// The store number is set before the phone screen opens, since the phone screen asks for
		// this store's number.
		DemoApplication.getInstance().setTuuyuu_cvs_no("S001");
		help.findViewById(R.id.layout_phone).performClick();
		PhoneActivity phone = open(help, PhoneActivity.class);
		// The store's number arrives from the server, so the test waits for it; the main line is
		// then already set.
		Host.idleUntil(() -> text(phone, R.id.phone).equals("024-23456701"));
		assertEquals("400-800-1234", text(phone, R.id.phone_main));

		phone.findViewById(R.id.phone).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog shows the number with its hyphen removed: 024-23456701 becomes
		// 02423456701.
		assertEquals("02423456701", ((android.widget.TextView) confirm.getWindow().findViewById(R.id.msg)).getText().toString());
		confirm.getWindow().findViewById(R.id.tv_confirm_delete).performClick();
		Intent dial = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent uses ACTION_DIAL with a tel: URI, which opens the dialer with the number
		// rather than placing the call.
		assertEquals("tel:02423456701", dial.getDataString());
	}
}

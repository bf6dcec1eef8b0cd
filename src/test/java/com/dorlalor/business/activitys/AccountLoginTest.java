/*
 * Drives the account screens through Robolectric against ShopServer: login, the "202" re-login and
 * retry, registration, and password reset. Each test starts its own server and clears the app's
 * session id first, so every test begins logged out. Success is checked on the server, through
 * sessionPhone, and in the "data_file" preferences where the screens keep the phone number and the
 * hashed password. Texted codes are read from the server with ProfileApi.textTo.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.dorlalor.business.utils.MD5Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.ProfileApi;
import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, stay logged in ("202" → ty_zd_login), register, reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
	/**
	 * An account the server already has: it logs in with "123456", and registering it again is
	 * refused.
	 */
	static final String PHONE = "13800000000";
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		// An empty session id means not logged in, as wrongPasswordShowsTheServersMessage asserts
		// after a failed login.
		DemoApplication.getInstance().setTuuuu_session_id("");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The screens save "phoneNo" and "passWord" here. The password is stored as a hex digest,
	 * never as the typed text.
	 */
	static SharedPreferences prefs() {
		return DemoApplication.getInstance().getSharedPreferences("data_file", Context.MODE_PRIVATE);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The phone of the server's session that the app now holds. */
	private String sessionPhone() {
		// Asks the server which phone the app's current session id belongs to. This proves the
		// server holds a live session, not just a local flag.
		return server.data().sessionUser(DemoApplication.getInstance().getTuuuu_session_id());
	}

	/**
	 * Tab 4 of HomeActivity is MyActivity. Its login button must start LoginActivity, which is
	 * then built from that same intent.
	 */
	private LoginActivity loginFromMyTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.getTabHost().setCurrentTab(4);
		MyActivity my = (MyActivity) home.getCurrentActivity();
		my.findViewById(R.id.login).performClick();
		Intent started = shadowOf(my).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
	}

	@Test
	public void logsInWithPhoneAndPassword() throws Exception {
		LoginActivity login = loginFromMyTab();
		type(login, R.id.userName, PHONE);
		type(login, R.id.passWord, "123456");
		// The eye toggle switches the password field to visible text.
		login.findViewById(R.id.passwordtype).performClick();
		assertTrue(((EditText) login.findViewById(R.id.passWord)).getTransformationMethod()
				instanceof HideReturnsTransformationMethod);
		login.findViewById(R.id.login_btn).performClick();
		Host.idleUntil(login::isFinishing);

		assertEquals(PHONE, sessionPhone());
		assertEquals(PHONE, prefs().getString("phoneNo", ""));
		// The stored password is the fixed digest, not "123456" itself.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", prefs().getString("passWord", ""));
		assertTrue(DemoApplication.getInstance().isLogined());
		// The next login screen starts with the saved phone.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fresh login screen prefills the phone saved by the previous login.
		assertEquals(PHONE, text(again, R.id.userName));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = loginFromMyTab();
		type(login, R.id.userName, PHONE);
		type(login, R.id.passWord, "654321");
		login.findViewById(R.id.login_btn).performClick();
		// The server's refusal shows as a toast. The screen stays open and no session id is
		// stored.
		Host.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(DemoApplication.getInstance().isLogined());
		assertEquals("", DemoApplication.getInstance().getTuuuu_session_id());
	}

	@Test
	public void expiredSessionLogsInAgainAndRetries() throws Exception {
		// Saved credentials from an earlier run, but no live session: the change gets "202".
		prefs().edit().putString("phoneNo", PHONE).putString("passWord", MD5Tools.MD5("123456")).commit();
		// The change request gets "202" because there is no session. The screen logs in again with
		// the saved credentials, retries, and succeeds. The session then belongs to PHONE and the
		// new password's digest is saved.
		PwdmgrActivity pwd = Robolectric.buildActivity(PwdmgrActivity.class).setup().get();
		type(pwd, R.id.oldPassword, "123456");
		type(pwd, R.id.newPassword, "abc123");
		type(pwd, R.id.surePassword, "abc123");
		pwd.findViewById(R.id.commitBtn).performClick();
		Host.idleUntil(pwd::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, sessionPhone());
		assertEquals(MD5Tools.MD5("abc123"), prefs().getString("passWord", ""));

		// Saved credentials the server no longer accepts: the re-login fails and opens the login.
		DemoApplication.getInstance().setTuuuu_session_id("");
		// The saved digest is now the old password, while the server expects "abc123". The silent
		// re-login therefore fails: LoginActivity is started and the session id stays empty.
		prefs().edit().putString("passWord", MD5Tools.MD5("123456")).commit();
		PwdmgrActivity stale = Robolectric.buildActivity(PwdmgrActivity.class).setup().get();
		type(stale, R.id.oldPassword, "abc123");
		type(stale, R.id.newPassword, "xyz789");
		type(stale, R.id.surePassword, "xyz789");
		stale.findViewById(R.id.commitBtn).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
		// read it below.
		Host.idleUntil(() -> shadowOf(stale).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", DemoApplication.getInstance().getTuuuu_session_id());
	}

	@Test
	public void registersAndThenLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register link starts RegisterActivity for a result with request code 101.
		login.findViewById(R.id.tv_register).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(101, forResult.requestCode);
		Intent toRegister = forResult.intent;
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		type(reg, R.id.phone, "13900000001");
		reg.findViewById(R.id.sendCode).performClick();
		// The button label changes to "重新发送" once the code has been sent. Only then can the code
		// the server texted to this number be read.
		Host.idleUntil(() -> text(reg, R.id.sendCode).startsWith("重新发送"));
		type(reg, R.id.verification_Code, ProfileApi.textTo(server, "13900000001"));
		type(reg, R.id.passWord, "pass88");
		type(reg, R.id.surePassword, "pass88");
		reg.findViewById(R.id.submitBtn).performClick();
		Host.idleUntil(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		Intent result = shadowOf(reg).getResultIntent();
		assertEquals("13900000001", result.getStringExtra("userName"));

		// Handing the registration result back makes the login screen log in as the returned
		// userName. It then finishes, with the new account's session and password digest saved.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, result);
		Host.idleUntil(login::isFinishing);
		assertEquals("13900000001", sessionPhone());
		assertEquals(MD5Tools.MD5("pass88"), prefs().getString("passWord", ""));
	}

	@Test
	public void registrationRefusals() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.phone, "13900000002");
		type(reg, R.id.verification_Code, "000000");
		type(reg, R.id.passWord, "pass88");
		type(reg, R.id.surePassword, "pass89");
		// The mismatch is caught on the device, so the toast appears without waiting for the
		// server.
		reg.findViewById(R.id.submitBtn).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.surePassword, "pass88");
		reg.findViewById(R.id.submitBtn).performClick();
		// With matching passwords, the request reaches the server, and the made-up code "000000"
		// is refused there.
		Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());

		type(reg, R.id.phone, PHONE);
		// With PHONE and the same wrong code, the server's answer is the registered-number
		// refusal.
		reg.findViewById(R.id.submitBtn).performClick();
		Host.idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void resetsAForgottenPasswordWithTheTextedCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forgotten-password link starts FindpwdActivity with an ordinary start, not for a
		// result.
		login.findViewById(R.id.forgetpd).performClick();
		Intent toFind = shadowOf(login).getNextStartedActivity();
		FindpwdActivity find = Robolectric.buildActivity(FindpwdActivity.class, toFind).setup().get();
		type(find, R.id.phoneNumber, PHONE);
		View codeBtn = find.findViewById(R.id.verifyCode_btn);
		codeBtn.performClick();
		Host.idleUntil(() -> text(find, R.id.verifyCode_btn).startsWith("重新发送"));
		String code = ProfileApi.textTo(server, PHONE);
		// While the countdown runs the button sends nothing.
		assertFalse(codeBtn.performClick());

		// The code must come from the server's text to PHONE for the reset to be accepted.
		type(find, R.id.verifyCode, code);
		type(find, R.id.pwd_first, "new456");
		type(find, R.id.pwd_second, "new456");
		find.findViewById(R.id.ok_find_btn).performClick();
		Host.idleUntil(find::isFinishing);

		// Running the main looper 120 seconds ahead lets the countdown end, and the button returns
		// to its "获取验证码" label.
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		assertEquals("获取验证码", text(find, R.id.verifyCode_btn));

		// The login screen opened at the start now accepts the new password.
		type(login, R.id.userName, PHONE);
		type(login, R.id.passWord, "new456");
		login.findViewById(R.id.login_btn).performClick();
		Host.idleUntil(login::isFinishing);
		assertEquals(PHONE, sessionPhone());
	}

	@Test
	public void resetRefusals() throws Exception {
		FindpwdActivity find = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
		// A seven-digit number fails the format check on the device before anything is sent.
		type(find, R.id.phoneNumber, "1380000");
		type(find, R.id.verifyCode, "123456");
		type(find, R.id.pwd_first, "new456");
		type(find, R.id.pwd_second, "new456");
		find.findViewById(R.id.ok_find_btn).performClick();
		assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());

		type(find, R.id.phoneNumber, PHONE);
		type(find, R.id.pwd_second, "new457");
		find.findViewById(R.id.ok_find_btn).performClick();
		// With a valid phone, the password mismatch is the next check, again made locally.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

		type(find, R.id.pwd_second, "new456");
		find.findViewById(R.id.ok_find_btn).performClick();
		// When everything passes locally, the server refuses "123456" as a wrong code, and the
		// screen stays open.
		Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(find.isFinishing());

		type(find, R.id.phoneNumber, "13911112222");
		// A well-formed number with no account gets the server's unregistered refusal.
		find.findViewById(R.id.ok_find_btn).performClick();
		Host.idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
	}
}

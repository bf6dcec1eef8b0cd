/*
 * Drives WeChat sign-in and sign-up without the WeChat app: answer builds the entry activity and
 * hands it a sign-in response directly. A first sign-in on the device leads to registration with
 * an SMS code read from the server, and a later sign-in with the same device id finds the account.
 * A cancelled answer and a wrong code leave no session. Each test starts signed out with a fixed
 * device id and its own server.
 */
package com.dorlalor.business.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.activitys.AppRegister;
import com.dorlalor.business.activitys.RegisterWXActivity;
import com.dorlalor.business.activitys.RegisterWebviewActivity;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.host.Host;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ProfileApi;
import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat sign-in and sign-up (WeChat's answer delivered to the entry), the WeChat registration receiver. */
@RunWith(RobolectricTestRunner.class)
public class AccountWXEntryTest {
	private static final String IMEI = "860000000000017";
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		DemoApplication.getInstance().setTuuuu_session_id("");
		TelephonyManager tm = (TelephonyManager) DemoApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// Giving the shadow telephony manager a fixed device id lets both sign-ins in the first
		// test be tied to the same device.
		shadowOf(tm).setDeviceId(IMEI);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** WeChat's answer to the sign-in request, as the WeChat app hands it to the app's entry. */
	private static WXEntryActivity answer(int errCode) {
		// No WeChat app runs here, so the entry is built directly and onResp is called with a
		// response carrying a code and the sign-in state, as WeChat would deliver it.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = "wxcode01";
		resp.state = "tuuyuu_wx_login";
		entry.onResp(resp);
		return entry;
	}

	@Test
	public void signsUpWithWeChatThenSignsInByTheDevice() throws Exception {
		WXEntryWXOneActivity one = Robolectric.buildActivity(WXEntryWXOneActivity.class).setup().get();
		one.findViewById(R.id.weixin).performClick();

		WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK);
		// The device has no account yet, so the entry answers by starting the registration screen.
		Host.idleUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
		Intent toRegister = shadowOf(entry).getNextStartedActivity();
		assertEquals(RegisterWXActivity.class.getName(), toRegister.getComponent().getClassName());
		RegisterWXActivity reg = Robolectric.buildActivity(RegisterWXActivity.class, toRegister).setup().get();

		reg.findViewById(R.id.tv_register_js).performClick();
		Intent toAgreement = shadowOf(reg).getNextStartedActivity();
		RegisterWebviewActivity agreement = Robolectric.buildActivity(RegisterWebviewActivity.class, toAgreement).setup().get();
		// The agreement screen loads registerprotocol under the app's address_base.
		assertEquals(agreement.getString(R.string.address_base) + "/registerprotocol",
				shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());

		((EditText) reg.findViewById(R.id.phone)).setText("13900000009");
		reg.findViewById(R.id.sendCode).performClick();
		// The code button switches to its resend wording once the server has answered. By then the
		// code exists on the server, where ProfileApi.textTo reads it.
		Host.idleUntil(() -> text(reg, R.id.sendCode).startsWith("重新发送"));
		((EditText) reg.findViewById(R.id.verification_Code)).setText(ProfileApi.textTo(server, "13900000009"));
		reg.findViewById(R.id.submitBtn).performClick();
		Host.idleUntil(reg::isFinishing);
		// Completing registration finishes the registration screen, the entry and the first WeChat
		// screen together. The session id now maps to the new number on the server.
		assertTrue(entry.isFinishing());
		assertTrue(one.isFinishing());
		assertEquals("13900000009", server.data().sessionUser(DemoApplication.getInstance().getTuuuu_session_id()));
		// Advancing the main looper's clock by 60 seconds lets the resend countdown run out, so
		// the button shows its first text again.
		ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("获取验证码", text(reg, R.id.sendCode));

		// The next WeChat sign-in on this device finds the account.
		DemoApplication.getInstance().setTuuuu_session_id("");
		WXEntryActivity again = answer(BaseResp.ErrCode.ERR_OK);
		Host.idleUntil(again::isFinishing);
		assertEquals("13900000009", server.data().sessionUser(DemoApplication.getInstance().getTuuuu_session_id()));
		// The device is known the second time, so the entry signs in and finishes without starting
		// any screen.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void cancelledSignInAndWrongCodeLeaveNoSession() throws Exception {
		WXEntryActivity cancelled = answer(BaseResp.ErrCode.ERR_USER_CANCEL);
		// A cancelled answer finishes the entry inside onResp itself, so no idling is needed
		// before these checks.
		assertTrue(cancelled.isFinishing());
		assertEquals("ERR_USER_CANCEL", ShadowToast.getTextOfLatestToast());

		RegisterWXActivity reg = Robolectric.buildActivity(RegisterWXActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.phone)).setText("13900000010");
		((EditText) reg.findViewById(R.id.verification_Code)).setText("000000");
		// The server rejects 000000 for this number, so the screen stays open and the session id
		// stays as setUp emptied it.
		reg.findViewById(R.id.submitBtn).performClick();
		Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertEquals("", DemoApplication.getInstance().getTuuuu_session_id());
	}

	@Test
	public void weChatRefreshBroadcastReachesAppRegister() {
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		List<BroadcastReceiver> receivers = shadowOf(DemoApplication.getInstance()).getReceiversForIntent(refresh);
		// Exactly one receiver is registered for WeChat's refresh action. Sending the broadcast
		// and idling only shows that the receiver runs without throwing.
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof AppRegister);
		DemoApplication.getInstance().sendBroadcast(refresh);
		ShadowLooper.idleMainLooper();
	}
}

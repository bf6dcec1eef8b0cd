package com.dorlalor.business.host;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.dorlalor.business.R;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.utils.MD5Tools;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the server replacement on the app's port, waiting for its answers, logging in. */
public class Host {

	/** Starts the server replacement on 127.0.0.1 at the port of R.string.address_base. */
	public static ShopServer startServer() throws Exception {
		String base = RuntimeEnvironment.getApplication().getString(R.string.address_base);
		ShopServer server = new ShopServer(Uri.parse(base).getPort());
		server.start();
		return server;
	}

	/** Runs the main looper until the condition holds (answers arrive on Volley's threads). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 600; i++) {
			looper.idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("condition not met in time");
	}

	/** Saves the seeded user's credentials as LoginActivity does and logs in through ty_zd_login, as the app does on its start. */
	public static void logIn() throws Exception {
		DemoApplication.getInstance().getSharedPreferences("data_file", Context.MODE_PRIVATE).edit()
				.putString("phoneNo", "13800000000").putString("passWord", MD5Tools.MD5("123456")).commit();
		final String[] outcome = { null };
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
			public void LoginNoNetWork() {
				outcome[0] = "network";
			}

			public void LoginSuccess() {
				outcome[0] = "ok";
			}

			public void LoginFail() {
				outcome[0] = "fail";
			}
		});
		idleUntil(() -> outcome[0] != null);
		assertEquals("ok", outcome[0]);
	}
}

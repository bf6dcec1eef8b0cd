package com.dorlalor.business.host;

import android.net.Uri;
import android.os.Looper;

import com.dorlalor.business.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the server replacement on the app's port, and waiting for its answers. */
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
}

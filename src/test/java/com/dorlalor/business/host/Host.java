package com.dorlalor.business.host;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import server.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the server replacement on the app's port, and waiting for its answers. */
public class Host {

	/** Starts the server replacement on 127.0.0.1:18080, the port of R.string.address_base. */
	public static ShopServer startServer() throws Exception {
		ShopServer server = new ShopServer(18080);
		server.start();
		return server;
	}

	/** Runs the main looper until the condition holds (answers arrive on Volley's threads). */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 200; i++) {
			looper.idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("condition not met in time");
	}
}

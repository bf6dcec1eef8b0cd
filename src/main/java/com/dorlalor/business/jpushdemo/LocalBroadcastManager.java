package com.dorlalor.business.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts: receivers registered here get only the intents sent through this
 * manager, never system broadcasts, and nothing leaves the app. Delivery runs on the main thread.
 */
public class LocalBroadcastManager {

	private static LocalBroadcastManager instance;

	private final Context appContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

	private LocalBroadcastManager(Context context) {
		appContext = context.getApplicationContext();
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalBroadcastManager(context);
		}
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(receiver);
		filters.add(filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		int i;
		while ((i = receivers.indexOf(receiver)) >= 0) {
			receivers.remove(i);
			filters.remove(i);
		}
	}

	/**
	 * Posts the intent to every receiver whose filter matches its action.
	 * @return whether any receiver matched
	 */
	public synchronized boolean sendBroadcast(final Intent intent) {
		boolean matched = false;
		for (int i = 0; i < receivers.size(); i++) {
			if (filters.get(i).matchAction(intent.getAction())) {
				final BroadcastReceiver receiver = receivers.get(i);
				handler.post(new Runnable() {
					@Override
					public void run() {
						receiver.onReceive(appContext, intent);
					}
				});
				matched = true;
			}
		}
		return matched;
	}
}

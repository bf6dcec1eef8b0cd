package com.dorlalor.business.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts: receivers registered here get only the intents sent through this
 * manager, never system broadcasts, and nothing leaves the app. The push messages that would be
 * sent through it come from the push service, which this build doesn't have.
 */
public class LocalBroadcastManager {

	private static LocalBroadcastManager instance;

	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalBroadcastManager();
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
}

/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (not served by any registry).
 * Plain stand-in: there is no push service. getRegistrationID answers the device's own
 * ANDROID_ID, or "" when the device has none; no push server ever issued it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

public class JPushInterface {

	private JPushInterface() {
	}

	public static String getRegistrationID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}

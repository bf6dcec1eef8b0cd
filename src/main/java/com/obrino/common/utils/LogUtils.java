package com.obrino.common.utils;

import android.util.Log;

/**
 * Debug logging for the request wrapper.
 */
public class LogUtils {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}

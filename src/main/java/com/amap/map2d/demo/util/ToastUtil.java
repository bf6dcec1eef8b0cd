package com.amap.map2d.demo.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the map screens.
 */
public class ToastUtil {

	public static void show(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reports a failed AMap search by its result code (1000 is success, so it is not passed here).
	 */
	public static void showerror(Context context, int rCode) {
		Toast.makeText(context, "搜索失败，错误码：" + rCode, Toast.LENGTH_SHORT).show();
	}
}

package com.dorlalor.business.common;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列。
 */
public class ByklVolley {

	private static ByklVolley instance;
	private final Context appContext;
	private final RequestQueue requestQueue;

	private ByklVolley(Context appContext) {
		this.appContext = appContext;
		this.requestQueue = Volley.newRequestQueue(appContext);
	}

	/**
	 * One queue per application; any context of the app gives the same instance.
	 */
	public static synchronized ByklVolley getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new ByklVolley(app);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
}

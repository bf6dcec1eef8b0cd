/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry): WXAPIFactory.
 * Plain stand-in: it answers as the real SDK does when WeChat is not installed. registerApp and
 * sendReq return false and send nothing; handleIntent finds nothing and returns false. So a share
 * goes nowhere, and a PayReq pays nothing: no payment result ever comes back (onResp is never
 * called), and the order stays unpaid. The last request handed to sendReq is kept in lastRequest,
 * only so that a test can read what a share built.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	/** The last request handed to any IWXAPI's sendReq, or null. */
	public static BaseReq lastRequest;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastRequest = req;
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
	}
}

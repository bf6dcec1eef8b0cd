/*
 * On each broadcast it receives, creates a WeChat API handle for the context and registers the app
 * id with it; the intent's contents are not read.
 */
package com.dorlalor.business.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");

	}
}

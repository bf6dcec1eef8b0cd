/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry): IWXAPI, the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** Registers the app id with WeChat; true if it was registered. */
	boolean registerApp(String appId);

	/** Hands a request (share, pay) to WeChat; true if it was sent. */
	boolean sendReq(BaseReq req);

	/** Passes the request or response carried by an intent from WeChat to the handler; true if there was one. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

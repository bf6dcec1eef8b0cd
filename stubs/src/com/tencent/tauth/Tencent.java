/*
 * Stand-in for the QQ open SDK (not served by any registry): com.tencent.tauth.Tencent, the app's handle on QQ.
 * Plain stand-in: there is no QQ to share to. shareToQQ and shareToQzone keep the Bundle they
 * were given in lastShare (so that a test can read what a share built) and call no listener
 * method, as when the user never comes back from QQ. onActivityResult does nothing.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	/** The Bundle of the last share to QQ or Qzone, or null. */
	public static Bundle lastShare;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
	}

	/** Would hand QQ's answer to the listener of the share; there is none. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

package com.dorlalor.business.wxapi;

import android.content.Intent;
import android.os.Bundle;

/**
 * WeChat's callback entry (the OpenSDK delivers its answers to the app's wxapi.WXEntryActivity).
 * It is the phone/WeChat login screen of WXEntryPhoneActivity; "instance" lets the register and
 * login screens close it when they are done.
 */
public class WXEntryActivity extends WXEntryPhoneActivity {
	public static WXEntryActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	/**
	 * WeChat reopens the running entry with its answer; hand that to the SDK as onCreate does.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mWxApi.handleIntent(intent, this);
	}
}

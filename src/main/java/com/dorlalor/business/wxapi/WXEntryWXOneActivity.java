package com.dorlalor.business.wxapi;

import android.os.Bundle;

import com.dorlalor.business.activitys.LoginWXActivity;

/**
 * The WeChat login step of the WeChat sign-in flow: LoginWXActivity's screen, with "instance" so
 * that RegisterWXActivity can close it once the new account is registered.
 */
public class WXEntryWXOneActivity extends LoginWXActivity {
	public static WXEntryWXOneActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
}

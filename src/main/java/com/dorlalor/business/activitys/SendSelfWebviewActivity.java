package com.dorlalor.business.activitys;

import com.dorlalor.business.R;

/**
 * 自提说明: the pickup rules page served by the app's server.
 */
public class SendSelfWebviewActivity extends WebPageActivity {

	@Override
	protected int layout() {
		return R.layout.activity_sendselfwebview;
	}

	@Override
	protected String url() {
		return getString(R.string.address_base) + "/sendself";
	}
}

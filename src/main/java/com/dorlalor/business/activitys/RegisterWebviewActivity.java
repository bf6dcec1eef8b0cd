package com.dorlalor.business.activitys;

import com.dorlalor.business.R;

/**
 * 注册协议: the registration agreement page served by the app's server.
 */
public class RegisterWebviewActivity extends WebPageActivity {

	@Override
	protected int layout() {
		return R.layout.activity_registerwebview;
	}

	@Override
	protected String url() {
		return getString(R.string.address_base) + "/registerprotocol";
	}
}

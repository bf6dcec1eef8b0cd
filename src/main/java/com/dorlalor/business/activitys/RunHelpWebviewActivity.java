package com.dorlalor.business.activitys;

import com.dorlalor.business.R;

/**
 * 跑腿说明: the errand-run help page served by the app's server.
 */
public class RunHelpWebviewActivity extends WebPageActivity {

	@Override
	protected int layout() {
		return R.layout.activity_runhelpwebview;
	}

	@Override
	protected String url() {
		return getString(R.string.address_base) + "/runhelp";
	}
}

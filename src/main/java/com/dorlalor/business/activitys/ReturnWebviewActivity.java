package com.dorlalor.business.activitys;

import com.dorlalor.business.R;

/**
 * 申请退货: the return request page for the order in the "order_id" extra, served by the app's
 * server.
 */
public class ReturnWebviewActivity extends WebPageActivity {

	@Override
	protected int layout() {
		return R.layout.activity_returngoods;
	}

	@Override
	protected String url() {
		return getString(R.string.address_base) + "/returngoods?order_id=" + getIntent().getStringExtra("order_id");
	}

	@Override
	protected boolean ownPage() {
		return true;
	}
}

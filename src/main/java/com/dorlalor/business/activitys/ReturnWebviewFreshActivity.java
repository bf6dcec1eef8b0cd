package com.dorlalor.business.activitys;

import com.dorlalor.business.R;

/**
 * 申请退货 (fresh order): the return request page for product "product_no" (quantity "count")
 * of the order "forderID", served by the app's server.
 */
public class ReturnWebviewFreshActivity extends WebPageActivity {

	@Override
	protected int layout() {
		return R.layout.activity_fresh_returngoods;
	}

	@Override
	protected String url() {
		return getString(R.string.address_base) + "/freturngoods?order_id=" + getIntent().getStringExtra("forderID")
				+ "&product_no=" + getIntent().getStringExtra("product_no") + "&count=" + getIntent().getStringExtra("count");
	}

	@Override
	protected boolean ownPage() {
		return true;
	}
}

/*
 * Opens whatever address the starter put in the "url" extra, with no session header, since ownPage
 * stays false.
 */
package com.dorlalor.business.activitys;

import com.dorlalor.business.R;

/**
 * News article: loads the "url" extra.
 */
public class TYWXDetailActivity extends WebPageActivity {

	@Override
	protected int layout() {
		return R.layout.activity_tywxdetail;
	}

	@Override
	protected String url() {
		return getIntent().getStringExtra("url");
	}
}

package com.dorlalor.business.activitys;

import com.dorlalor.business.R;

/**
 * 礼品卡充值: the gift-card recharge page served by the app's server for the logged-in user.
 */
public class RechargeCardActivity extends WebPageActivity {

	@Override
	protected int layout() {
		return R.layout.activity_recharge_card;
	}

	@Override
	protected String url() {
		return getString(R.string.address_base) + "/rechargecard";
	}

	@Override
	protected boolean ownPage() {
		return true;
	}
}

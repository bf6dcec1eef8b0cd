package com.dorlalor.business.activitys;

import com.dorlalor.business.R;

/**
 * 会员指南 / 积分规则: the rules page served by the app's server.
 */
public class IntegralRuleActivity extends WebPageActivity {

	@Override
	protected int layout() {
		return R.layout.activity_integralrule;
	}

	@Override
	protected String url() {
		return getString(R.string.address_base) + "/integralrule";
	}
}

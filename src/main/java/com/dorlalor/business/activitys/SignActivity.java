package com.dorlalor.business.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorlalor.business.R;

/**
 * The daily sign-in result that IndexActivity opens: sign_bg for "signtype" "1" (signed in now),
 * signed_bg for "0" (already signed today). A tap anywhere closes it.
 */
public class SignActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		findViewById(R.id.layout_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignActivity.this.finish();
				SignActivity.this.overridePendingTransition(0, 0);
			}
		});
		ImageView sign_yes = (ImageView) findViewById(R.id.sign_yes);
		ImageView sign_no = (ImageView) findViewById(R.id.sign_no);
		sign_yes.setImageResource(R.drawable.sign_bg);
		sign_no.setImageResource(R.drawable.signed_bg);
		String signtype = getIntent().getStringExtra("signtype");
		sign_yes.setVisibility("1".equals(signtype) ? View.VISIBLE : View.GONE);
		sign_no.setVisibility("0".equals(signtype) ? View.VISIBLE : View.GONE);
	}
}

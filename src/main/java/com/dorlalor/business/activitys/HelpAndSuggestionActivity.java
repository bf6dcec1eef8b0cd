/*
 * Static help text with two actions. The back arrow finishes the screen. The phone row starts
 * PhoneActivity on top of this one, so leaving that screen returns here.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlalor.business.R;

/**
 * 客服中心: plain help text, and a row that opens the store/service phone screen.
 */
public class HelpAndSuggestionActivity extends Activity {
	private ImageView iv_back;
	private RelativeLayout layout_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpandesuggest);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
		layout_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HelpAndSuggestionActivity.this, PhoneActivity.class));
			}
		});
	}
}

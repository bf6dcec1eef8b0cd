/*
 * Prefills the field with the current nickname. On commit the trimmed text is returned unless it
 * is empty, in which case a toast is shown and the screen stays open. The back arrow finishes
 * without setting a result, so the caller gets RESULT_CANCELED and no data.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlalor.business.R;

/**
 * 修改昵称: edits the "nickname" extra and hands the new one back as "nickname" with RESULT_OK;
 * the caller saves it.
 */
public class MyDetialEditActivity extends Activity {
	private ImageView iv_back;
	private EditText nickname;
	private TextView commitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detailedit);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nickname = (EditText) findViewById(R.id.nickname);
		nickname.setText(getIntent().getStringExtra("nickname"));
		commitBtn = (TextView) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so "  ab  " comes back as "ab" and a name of only spaces counts as
				// empty.
				String name = nickname.getText().toString().trim();
				if (name.equals("")) {
					Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("nickname", name);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
}

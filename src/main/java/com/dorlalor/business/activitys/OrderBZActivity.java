/*
 * Prefills the editor with the "bz" extra and returns the trimmed text on commit, with no
 * validation. The back arrow finishes without a result, so the caller gets RESULT_CANCELED and no
 * data.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalor.business.R;

/**
 * 订单备注: edits the order remark ("bz" extra) and hands it back as "orderbz" with RESULT_OK. An
 * empty remark is returned as "".
 */
public class OrderBZActivity extends Activity {
	private ImageView iv_back;
	private EditText commentedit;
	private TextView commitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_bz);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commentedit = (EditText) findViewById(R.id.commentedit);
		commentedit.setText(getIntent().getStringExtra("bz"));
		commitBtn = (TextView) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Trimming turns a remark of only spaces into "".
				intent.putExtra("orderbz", commentedit.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}

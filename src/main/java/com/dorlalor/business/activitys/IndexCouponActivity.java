/*
 * Rebuilds coupons from indexed extras into maps keyed "title", "valid_time", "full", "off" and
 * "description". The list is handed to IndexCouponListAdapter, and the close link finishes the
 * popup.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.adapter.IndexCouponListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Home coupon popup. The caller puts "count" and, for i = 0..count-1, "title{i}",
 * "valid_time{i}", "full{i}", "off{i}" and "description{i}".
 */
public class IndexCouponActivity extends Activity {
	private ListView couponList;
	private TextView close;
	private ArrayList<Map<String, String>> coupons = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_coupon);
		// "count" arrives as a string and is parsed: "2" reads title0, title1 and so on, and "0"
		// leaves the list empty.
		int count = Integer.valueOf(getIntent().getStringExtra("count"));
		for (int i = 0; i < count; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", getIntent().getStringExtra("title" + i));
			map.put("valid_time", getIntent().getStringExtra("valid_time" + i));
			map.put("full", getIntent().getStringExtra("full" + i));
			map.put("off", getIntent().getStringExtra("off" + i));
			// An absent indexed extra is stored as a null value under its key.
			map.put("description", getIntent().getStringExtra("description" + i));
			coupons.add(map);
		}
		couponList = (ListView) findViewById(R.id.couponList);
		couponList.setAdapter(new IndexCouponListAdapter(this, coupons));
		close = (TextView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

package com.dorlalor.business.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorlalor.business.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 兔币明细 rows. Each map holds "date" (when), "add" (the coin change) and "engender_type" (what
 * caused it).
 */
public class IntegralHistoryAdapter extends SimpleAdapter {

	public IntegralHistoryAdapter(Context context, ArrayList<Map<String, String>> data) {
		super(context, data, R.layout.layout_integral_history_item, new String[] { "engender_type", "date", "add" },
				new int[] { R.id.engender_type, R.id.date, R.id.integral });
	}

	/**
	 * As in the points list, a positive change gets an explicit "+", e.g. "5" shows "+5"; a spend
	 * such as "-3" shows as stored. Float.valueOf throws on a non-numeric value.
	 */
	@Override
	public void setViewText(TextView v, String text) {
		if (v.getId() == R.id.integral && Float.valueOf(text) > 0) {
			text = "+" + text;
		}
		super.setViewText(v, text);
	}
}

package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlalor.business.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 兔币明细 rows. Each map holds "date" (when), "add" (the coin change) and "engender_type" (what
 * caused it). Each call inflates a new row without using convertView.
 */
@SuppressLint({ "InflateParams", "ViewHolder" })
public class IntegralHistoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map<String, String>> data;

	public IntegralHistoryAdapter(Context context, ArrayList<Map<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_integral_history_item, null);
		TextView engender_type = (TextView) view.findViewById(R.id.engender_type);
		TextView date = (TextView) view.findViewById(R.id.date);
		TextView integral = (TextView) view.findViewById(R.id.integral);
		Map<String, String> item = data.get(position);
		engender_type.setText(item.get("engender_type"));
		date.setText(item.get("date"));
		// As in the points list, a positive change gets an explicit "+", e.g. "5" shows "+5";
		// a spend such as "-3" shows as stored. Float.valueOf throws on a non-numeric value.
		if (Float.valueOf(item.get("add")) > 0) {
			integral.setText("+" + item.get("add"));
		} else {
			integral.setText(item.get("add"));
		}
		return view;
	}
}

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
 * Comments on a fresh product. Each map holds "nick_name", "store_name" and "rate_msg". Each
 * call inflates a new row without using convertView.
 */
@SuppressLint({ "InflateParams", "ViewHolder" })
public class FreshCommentListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map<String, String>> data;

	public FreshCommentListAdapter(Context context, ArrayList<Map<String, String>> data) {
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
		View view = LayoutInflater.from(context).inflate(R.layout.activity_fresh_commentlist_item, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView cvs_name = (TextView) view.findViewById(R.id.cvs_name);
		TextView msg = (TextView) view.findViewById(R.id.msg);
		name.setText(data.get(position).get("nick_name"));
		cvs_name.setText(data.get(position).get("store_name"));
		msg.setText(data.get(position).get("rate_msg"));
		return view;
	}
}

/*
 * Lists directly referred friends with nickname, registration time, points and a type label, and
 * makes each row open IntegralzupuLevelTwoActivity for that friend. Each tap passes the row's
 * user_id and a fixed type of "2" as extras.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.activitys.IntegralzupuLevelTwoActivity;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({"InflateParams","ViewHolder"})
public class IntegralzupuLevelOneAdapter extends BaseAdapter {
	private Context context;
	//数据源
	private ArrayList<Map<String,String>> address;
	
	public IntegralzupuLevelOneAdapter(Context context, ArrayList<Map<String, String>> address)
	{
		this.context = context;
		this.address = address;
	}
	

	@Override
	public int getCount() {
		return address.size();
	}

	@Override
	public Object getItem(int position) {
		return address.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so a click listener is attached to each fresh view.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_integral_history_item3, null);
		TextView integraldate = (TextView) view.findViewById(R.id.integraldate);
		TextView integraldate2 = (TextView) view.findViewById(R.id.integraldate2);
		TextView integraladd = (TextView) view.findViewById(R.id.integraladd);
		TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
		// Declared final so that the click listener below can read this row's map when the row is
		// tapped.
		final Map<String,String> addressData = address.get(position);
		integraldate.setText(addressData.get("nick_name"));
		integraldate2.setText("注册时间  "+addressData.get("register_time"));
		integraladd.setText(addressData.get("integral"));
		// Unlike the level-two list, the type label here comes from each row's "tv_type" value.
		tv_type.setText(addressData.get("tv_type"));	
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent msg1 = new Intent(context, IntegralzupuLevelTwoActivity.class);
				msg1.putExtra("user_id", addressData.get("user_id"));
				// Every row sends the same type "2", whichever friend is tapped.
				msg1.putExtra("type", "2");
				context.startActivity(msg1);
			}
		});
		return view;
	}
	
}

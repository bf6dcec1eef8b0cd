/*
 * Lists friends in the same row layout as the level-one list, showing nickname, points and
 * registration time with one fixed type label, and attaches no click handling.
 */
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

@SuppressLint({"InflateParams","ViewHolder"})
public class IntegralzupuLevelTwoAdapter extends BaseAdapter {
	private Context context;
	//数据源
	private ArrayList<Map<String,String>> address;
	
	public IntegralzupuLevelTwoAdapter(Context context, ArrayList<Map<String, String>> address)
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
		// A new row is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_integral_history_item3, null);
		TextView integraldate = (TextView) view.findViewById(R.id.integraldate);
		TextView integraldate2 = (TextView) view.findViewById(R.id.integraldate2);
		TextView integraladd = (TextView) view.findViewById(R.id.integraladd);
		TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
		Map<String,String> addressData = address.get(position);
		integraldate.setText(addressData.get("nick_name"));
		integraladd.setText(addressData.get("integral"));
		integraldate2.setText("注册时间  "+addressData.get("register_time"));
		// The label is a constant for all rows and is not read from the data.
		tv_type.setText("间接好友贡献");
		return view;
	}
	
}

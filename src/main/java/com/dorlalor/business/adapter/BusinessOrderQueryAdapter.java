/*
 * Shows a list of area names, one text line per map taken from its "areaName" key, and reuses row
 * views through a ViewHolder stored as each row's tag.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlalor.business.R;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })

public class BusinessOrderQueryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String,String>> addressData;

	public BusinessOrderQueryAdapter(Context context, ArrayList<Map<String,String>> addressData) {
		this.context = context;
		this.addressData = addressData;
	}

	@Override
	public int getCount() {
		return addressData.size();
	}
	@Override
	public Object getItem(int position) {
		return addressData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_address_data, null);
			holder = new ViewHolder();
			holder.address_select = (TextView) convertView
					.findViewById(R.id.address_select_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.address_select.setText(addressData.get(position).get("areaName"));
		return convertView;
	}
	/**触摸事件
	 *
	 */
	class TouchEvent implements View.OnTouchListener{
		/**所在的位置
		 *
		 */
		int position;
		/**构造函数
		 *
		 * @param position
		 */
		public TouchEvent(int position){
			this.position = position;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction()==MotionEvent.ACTION_UP) {
			}
			return false;
		}

	}

	// Caches the single TextView so that recycled rows skip findViewById.
	class ViewHolder {
		TextView address_select;
	}
}

/*
 * Renders the steps of a return as list rows, one string map per row. Each getView call inflates a
 * new row, hides the six type blocks and shows block n for "type" n from 1 to 4. It then copies
 * "time", "description" and "state" straight into text views. Unlike the progress adapter, the
 * state is shown as given rather than mapped to a message.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlalor.business.R;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class ReturnDetailAdapter extends BaseAdapter {
	
	private Context context;
	// Each map must hold "type"; its "time", "description" and "state" values are displayed
	// unchanged.
	private ArrayList<Map<String, String>> address;
	
	
	public ReturnDetailAdapter(Context context,
			ArrayList<Map<String, String>> address) {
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
		// The id equals the position, so it is not tied to a particular entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row per call with convertView ignored, so each row starts from the layout's
		// defaults. A null parent means no parent layout params are applied.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_returndetail_list_item, null);
		Map<String, String> addressData = address.get(position);
		
		RelativeLayout rl_1 = (RelativeLayout) view.findViewById(R.id.type1);
		RelativeLayout rl_2 = (RelativeLayout) view.findViewById(R.id.type2);
		RelativeLayout rl_3 = (RelativeLayout) view.findViewById(R.id.type3);
		RelativeLayout rl_4 = (RelativeLayout) view.findViewById(R.id.type4);
		RelativeLayout rl_5 = (RelativeLayout) view.findViewById(R.id.type5);
		RelativeLayout rl_6 = (RelativeLayout) view.findViewById(R.id.type6);
		
		// All blocks are hidden before one is chosen; blocks 5 and 6 are never shown by this
		// adapter.
		rl_1.setVisibility(View.GONE);
		rl_2.setVisibility(View.GONE);
		rl_3.setVisibility(View.GONE);
		rl_4.setVisibility(View.GONE);
		rl_5.setVisibility(View.GONE);
		rl_6.setVisibility(View.GONE);
		
		TextView view1 = (TextView) view.findViewById(R.id.detail);
		TextView view2 = (TextView) view.findViewById(R.id.date);
		
		// For example, type "3" leaves only rl_3 visible, while a value outside 1 to 4 leaves
		// every block hidden. A missing key throws NullPointerException.
		if (addressData.get("type").equals("1")) {
			rl_1.setVisibility(View.VISIBLE);
		}else if (addressData.get("type").equals("2")) {
			rl_2.setVisibility(View.VISIBLE);
		}else if (addressData.get("type").equals("3")) {
			rl_3.setVisibility(View.VISIBLE);
		}else if (addressData.get("type").equals("4")) {
			rl_4.setVisibility(View.VISIBLE);
		}
		
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView description = (TextView) view.findViewById(R.id.description);
		TextView state = (TextView) view.findViewById(R.id.state);
		// These values are set without any check or formatting.
		time.setText(addressData.get("time"));
		description.setText(addressData.get("description"));
		state.setText(addressData.get("state"));

		return view;
	}
}

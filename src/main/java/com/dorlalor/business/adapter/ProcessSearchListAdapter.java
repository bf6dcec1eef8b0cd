/*
 * Shows an order's progress entries as list rows, with one string map per row. For each row,
 * getView inflates a fresh layout and hides all six marker blocks. It then shows one block chosen
 * by the map's "type" value. Finally it writes a fixed message chosen by "state" into the detail
 * text, with "date" as the timestamp.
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
public class ProcessSearchListAdapter extends BaseAdapter {
	
	private Context context;
	// The list passed to the constructor is kept by reference. Rows read "type", "state" and
	// "date", and some states also read "staff_name", "staff_tel" or "return_money".
	private ArrayList<Map<String, String>> address;
	
	
	public ProcessSearchListAdapter(Context context,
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
		// The id is just the position, so it does not stay with an entry if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored and a new row is inflated on every call, so no recycled row can
		// carry stale visibility or text. Inflating with a null parent means the row root gets no
		// layout params from the list.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_processsearchlist_list_item, null);
		Map<String, String> addressData = address.get(position);
		
		RelativeLayout rl_1 = (RelativeLayout) view.findViewById(R.id.type1);
		RelativeLayout rl_2 = (RelativeLayout) view.findViewById(R.id.type2);
		RelativeLayout rl_3 = (RelativeLayout) view.findViewById(R.id.type3);
		RelativeLayout rl_4 = (RelativeLayout) view.findViewById(R.id.type4);
		RelativeLayout rl_5 = (RelativeLayout) view.findViewById(R.id.type5);
		RelativeLayout rl_6 = (RelativeLayout) view.findViewById(R.id.type6);
		
		// Every block is hidden first so that at most one is visible afterwards. With an unmatched
		// type, none is shown; rl_1, rl_2 and rl_4 stay hidden in every case.
		rl_1.setVisibility(View.GONE);
		rl_2.setVisibility(View.GONE);
		rl_3.setVisibility(View.GONE);
		rl_4.setVisibility(View.GONE);
		rl_5.setVisibility(View.GONE);
		rl_6.setVisibility(View.GONE);
		
		TextView view1 = (TextView) view.findViewById(R.id.detail);
		TextView view2 = (TextView) view.findViewById(R.id.date);
		
		// Type "1" and "2" both show block 5, "3" shows block 3, and "4" shows block 6. A missing
		// "type" key yields null here and the equals call throws NullPointerException.
		if (addressData.get("type").equals("1")) {
			rl_5.setVisibility(View.VISIBLE);
		}else if (addressData.get("type").equals("2")) {
			rl_5.setVisibility(View.VISIBLE);
		}else if (addressData.get("type").equals("3")) {
			rl_3.setVisibility(View.VISIBLE);
		}else if (addressData.get("type").equals("4")) {
			rl_6.setVisibility(View.VISIBLE);
		}
		
			// The state code picks the message, and codes 21 to 24 each name a different payment
			// method. Any other code leaves both TextViews with the layout's own text. A missing
			// "state" key throws as with "type".
			if (addressData.get("state").equals("1")) {
				view1.setText("订单已提交");
				view2.setText(address.get(position).get("date"));
			}else if (addressData.get("state").equals("22")) {
				view1.setText("支付成功，支付方式：微信支付");
				view2.setText(address.get(position).get("date"));
			}else if (addressData.get("state").equals("21")) {
				view1.setText("支付方式：货到付款");
				view2.setText(address.get(position).get("date"));
			}else if (addressData.get("state").equals("23")) {
				view1.setText("支付方式：支付宝支付");
				view2.setText(address.get(position).get("date"));
			}else if (addressData.get("state").equals("24")) {
				view1.setText("支付方式：使用积分支付");
				view2.setText(address.get(position).get("date"));
			}else if (addressData.get("state").equals("3")) {
				// The staff name and phone are concatenated into the message, so a missing key
				// shows up as the text "null".
				view1.setText("您的订单已接，本次为您服务的兔骑士为"+address.get(position).get("staff_name")+"，电话："+address.get(position).get("staff_tel"));
				view2.setText(address.get(position).get("date"));
			}else if (addressData.get("state").equals("4")) {
				view1.setText("您的订单已开始配送");
				view2.setText(address.get(position).get("date"));
			}else if (addressData.get("state").equals("5")) {
				view1.setText("您的商品已送达，感谢您在兔悠上门超市购物，欢迎您再次订购！");
				view2.setText(address.get(position).get("date"));
			}else if (addressData.get("state").equals("6")) {
				view1.setText("您的订单已取消");
				view2.setText(address.get(position).get("date"));
			}else if (addressData.get("state").equals("7")) {
				// The refund amount is inserted exactly as stored, with no number formatting.
				view1.setText("您的退款"+address.get(position).get("return_money")+"最多15个工作日内退回您的支付账户，请耐心等待");
				view2.setText(address.get(position).get("date"));
			}

		return view;
	}
}

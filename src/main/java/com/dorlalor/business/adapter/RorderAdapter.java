/*
 * Lists returned-goods orders with ware name, count, store, return time, refund amount and a
 * status label. It reuses rows: the first inflate stores the looked-up TextViews in a ViewHolder
 * kept as the row's tag, and later calls fetch that holder instead of searching again. Because
 * rows are reused, every field is rewritten on each bind. The count and refund go through
 * NumberUtils.format, and the status label comes from the integer "confirmState".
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
import com.dorlalor.business.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({ "InflateParams" })
public class RorderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, String>> rorder;

	public RorderAdapter(Context context, ArrayList<Map<String, String>> rorder) {
		this.context = context;
		this.rorder = rorder;
	}

	@Override
	public int getCount() {
		return rorder.size();
	}

	@Override
	public Object getItem(int position) {
		return rorder.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is built on every call; when a recycled row exists it is replaced by the one
		// from the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			// Inflated with a null parent, so the row root gets no layout params from the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_rorder_list_item, null);
			holder.wareName = (TextView) convertView
					.findViewById(R.id.wareName);
			holder.wareNum = (TextView) convertView
					.findViewById(R.id.wareNum);
			holder.storeName = (TextView) convertView
					.findViewById(R.id.storeName);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.createTime);
			holder.rejectedState = (TextView) convertView
					.findViewById(R.id.rejectedState);
			holder.rejectedPrice = (TextView) convertView
					.findViewById(R.id.rejectedPrice);
			
			// 为View绑定ViewHolder对象
	        convertView.setTag(holder);
		} else {
			// 取出ViewHolder对象
	        holder = (ViewHolder) convertView.getTag();
		}
		// All six fields are set here on every call so a reused row never keeps the previous
		// entry's text.
		Map<String, String> rorderData = rorder.get(position);
		holder.wareName.setText(rorderData.get("wareName"));
		// The count uses the two-argument format with 0, while the refund below uses the
		// one-argument form.
		holder.wareNum.setText(NumberUtils.format(rorderData.get("wareCount"), 0));
		holder.storeName.setText(rorderData.get("storeName"));
		holder.createTime.setText(rorderData.get("returnDT"));
		holder.rejectedPrice.setText(NumberUtils.format(rorderData.get("returnCash")));
		// Starting from an empty label means codes other than 0, 1, 2 and 9 show blank text. This
		// also clears any label left on a reused row.
		String status = ""; 
		// parseInt throws NumberFormatException when "confirmState" is missing or not an integer.
		// For example, "9" selects the completed-return label.
		switch (Integer.parseInt(rorderData.get("confirmState"))) {
		case 0:
			status = "申请退货中";
			break;
		case 1:
			status = "商家已同意";
			break;
		case 2:
			status = "拒绝退货";
			break;
		case 9:
			status = "退货完成";
			break;
		}
		holder.rejectedState.setText(status);
		return convertView;
	}

	// 作为ListView条目元素的View，里面包含TextView
	class ViewHolder {
		/**
		 * Kept as the row's tag, so each inflated row owns exactly one holder.
		 */
		TextView wareName, wareNum, storeName, createTime, rejectedState,
				rejectedPrice;
	}

}

/*
 * Shows a customer list from string maps, one row per customer with name, creation date, full
 * address, phone and a formatted receivable amount. getView reuses recycled rows through a
 * ViewHolder stored as the view's tag, so the view lookups run only when a row is first inflated.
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

@SuppressLint("InflateParams")
public class CustomerAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<Map<String, String>> customerData;

	public CustomerAdapter(Context context,
			ArrayList<Map<String, String>> customerData) {
		
		this.context = context;
		this.customerData = customerData;
	}

	@Override
	public int getCount() {
		
		// Row count follows the list size directly; an empty list shows no rows.
		return customerData.size();
	}

	@Override
	public Object getItem(int position) {
		
		return customerData.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder();

		// A null convertView means there is no recycled row to reuse: inflate one, look up its
		// five views once and keep them in the tag; a recycled row gives its holder back through
		// getTag.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_customer_list_item, null);

			holder.customerName = (TextView) convertView
					.findViewById(R.id.customerName);
			holder.customterDate = (TextView) convertView
					.findViewById(R.id.customterDate);
			holder.customerAddress = (TextView) convertView
					.findViewById(R.id.customerAddress);
			holder.mobilePhone = (TextView) convertView
					.findViewById(R.id.mobilePhone);
			holder.customerNumber = (TextView) convertView
					.findViewById(R.id.customerNumber);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		Map<String, String> customer = customerData.get(position);

		holder.customerName.setText(customer.get("userName"));
		holder.customterDate.setText(customer.get("createDT"));
		// Address parts are joined with single spaces in province, city, county, town, street
		// order; a missing part shows as the text null between the spaces.
		holder.customerAddress.setText(customer.get("provinceName") + " "
				+ customer.get("cityName") + " " + customer.get("countyName")
				+ " " + customer.get("townName") + " "
				+ customer.get("userAddress"));
		holder.mobilePhone.setText(customer.get("userPhone"));
		// The receivable string is passed to NumberUtils.format with 0 as the second argument.
		holder.customerNumber.setText(NumberUtils.format(customer.get("receivable"), 0));

		return convertView;
	}

	/**
	 * Caches one row's views; filled when the row is inflated and read back from the tag on reuse.
	 */
	class ViewHolder {
		TextView customerName;
		TextView customterDate;
		TextView customerAddress;
		TextView mobilePhone;
		TextView customerNumber;
	}
}

/*
 * Shows a list of string maps as address rows, each built from layout_searchaddress_list_item with
 * the "name" value as title and the "cityname", "adname" and "address" values joined as detail.
 * The adapter keeps the caller's list reference rather than a copy, so counts and items follow
 * that list's current contents. AddressClickEvent, when set on a view with id edit_btn, sends the
 * map at its stored position to AddressnewActivity wrapped in SerializableData under the key
 * "address".
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.activitys.AddressnewActivity;
import com.dorlalor.business.utils.SerializableData;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class SearchAddressAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map<String, String>> address;
	public SearchAddressAdapter(Context context,ArrayList<Map<String, String>> address) {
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
		// A new row is inflated on every call and convertView is never reused; with a null root
		// the row's XML layout params are not resolved against the parent.
		View view=LayoutInflater.from(context).inflate(R.layout.layout_searchaddress_list_item, null);
		TextView addressName = (TextView) view.findViewById(R.id.addressName);
		TextView addressDetail = (TextView) view.findViewById(R.id.addressDetail);

		Map<String, String> addressData=address.get(position);
		addressName.setText(addressData.get("name"));
		// Values are joined with no separator, so cityname "A", adname "B" and address "C" give
		// "ABC"; a missing key adds the text "null".
		addressDetail.setText(addressData.get("cityname")+addressData.get("adname")+addressData.get("address"));
		return view;
	}
	class AddressClickEvent implements View.OnClickListener{
		private int position;
		/**
		 * With this constructor position stays 0, so a click acts on the first map.
		 */
		public AddressClickEvent() {
		}
		public AddressClickEvent(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.edit_btn:
					Bundle bundle = new Bundle();
					bundle.putSerializable("address",new SerializableData((Map<String, String>)address.get(position)));
					Intent intent = new Intent(context, AddressnewActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
					break;
			}
		}
	}

}

/*
 * Lists saved delivery addresses, showing the receiver's name and phone and one line joined from
 * the province, city, county and street fields.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalor.business.R;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({"InflateParams","ViewHolder"})
public class LocationAddressAdapter extends BaseAdapter {
	private Context context;
	//数据源
	private ArrayList<Map<String,String>> address;

	
	public LocationAddressAdapter(Context context, ArrayList<Map<String, String>> address)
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
		View view = LayoutInflater.from(context).inflate(R.layout.layout_location_address_list_item, null);
		TextView personName = (TextView) view.findViewById(R.id.personName);
		TextView phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
		TextView addressText = (TextView) view.findViewById(R.id.addressText);
		ImageView delBtn = (ImageView) view.findViewById(R.id.del_btn);
		ImageView editBtn = (ImageView) view.findViewById(R.id.edit_btn);
		
		Map<String,String> addressData = address.get(position);
		personName.setText(addressData.get("receiptPerson"));
		phoneNumber.setText(addressData.get("receiptTel"));
		
		// Each part is followed by a space, so province "A", city "B", county "C" and street "D"
		// give "A B C D " with a trailing space. A missing key appears as "null" in the line.
		StringBuilder addressStr = new StringBuilder();
		addressStr.append(new StringBuilder().append(addressData.get("provinceName")).toString()+" ");
		addressStr.append(new StringBuilder().append(addressData.get("cityName")).toString()+" ");
		addressStr.append(new StringBuilder().append(addressData.get("countyName")).toString()+" ");
		addressStr.append(new StringBuilder().append(addressData.get("receiptAddr")).toString()+" ");
		addressText.setText(addressStr.toString());
		
		return view;
	}
	
}

/*
 * Shows each address map as a list row with the contact's name and honorific, phone, address text
 * and an out-of-range marker, and gives every row an edit and a delete button. The marker comes
 * from the straight-line distance between the store coordinates held by DemoApplication and the
 * row's own coordinates, compared with the store's service distance. Edit and delete clicks, and
 * the two buttons of the delete confirmation dialog, all go through AddressClickEvent bound to the
 * row position. Confirming sends a delete request, and its success makes the owning activity
 * reload its addresses. The adapter keeps a reference to the list it is given rather than a copy.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.AddressActivity;
import com.dorlalor.business.activitys.AddressFromOrderActivity;
import com.dorlalor.business.activitys.AddressnewActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.SerializableData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class AddressAdapter extends BaseAdapter {
	// Rows as string maps; the keys read here are "flag", "name", "tel_no", "address", "building",
	// "latitude", "longitude", "fromorder" and "address_id".
	private ArrayList<Map<String, String>> address;
	private Activity context;
	// Holds the most recently opened delete confirmation so that the dialog's own buttons, also
	// handled by AddressClickEvent, can dismiss it.
	private AlertDialog confirmDeleteDialog=null;
	public AddressAdapter(Activity context, ArrayList<Map<String, String>> address) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.layout_address_list_item, null);
			TextView personName = (TextView)convertView.findViewById(R.id.personName);
			TextView phoneNumber = (TextView)convertView.findViewById(R.id.phoneNumber);
			TextView addressText = (TextView)convertView.findViewById(R.id.addressText);
			ImageView  del_btn = (ImageView) convertView.findViewById(R.id.del_btn);
			// Both buttons get a listener carrying this position, and onClick tells them apart by
			// view id.
			del_btn.setOnClickListener(new AddressClickEvent(position));
					
			ImageView  edit_btn = (ImageView) convertView.findViewById(R.id.edit_btn);
			edit_btn.setOnClickListener(new AddressClickEvent(position));
					
			Map<String,String> addressData = address.get(position);
			
            // "flag" picks the honorific: "1" appends 先生, "0" appends 女士, and any other value
            // leaves the name as the layout has it. Every row must carry "flag", because a missing
            // key makes equals throw a NullPointerException.
            if(addressData.get("flag").equals("1")){
            	personName.setText(addressData.get("name")+"先生");
            }
            if(addressData.get("flag").equals("0")){
            	personName.setText(addressData.get("name")+"女士");
            }
			phoneNumber.setText(addressData.get("tel_no"));
			// Address and building are joined with no separator, and a missing key appends the
			// text "null".
			addressText.setText(addressData.get("address")+addressData.get("building"));
			
			// An address without coordinates counts as out of range, as AddressActivity refuses it.
			if (TextUtils.isEmpty(addressData.get("latitude")) || TextUtils.isEmpty(addressData.get("longitude"))) {
				convertView.findViewById(R.id.noinarea).setVisibility("1".equals(addressData.get("fromorder")) ? View.VISIBLE : View.GONE);
				return convertView;
			}
			// Coordinates are stored as strings. A non-numeric value makes Float.valueOf throw
			// while the row is drawn.
			LatLng latlngA = new LatLng(Float.valueOf(DemoApplication.getInstance().getTuuyuu_cvs_no_lat()).floatValue(),
					Float.valueOf(DemoApplication.getInstance().getTuuyuu_cvs_no_lon()).floatValue());
			// Point A is the store and point B this address; both are parsed from strings into
			// float before being widened into LatLng.
			LatLng latlngB =new LatLng(Float.valueOf(addressData.get("latitude")).floatValue(),Float.valueOf(addressData.get("longitude")).floatValue());
			
			ImageView noinarea=(ImageView)convertView.findViewById(R.id.noinarea);
			// This is a straight-line distance in metres, not a route distance.
			float f=backMarkerDistance(latlngA, latlngB);
			System.out.println("tuuyuu 地址是否在配送范围内:"+f+"/"+Double.valueOf(DemoApplication.getInstance().getTuuyuu_service_distance()));
			
			System.out.println("tuuyuu 地址 fromorder:"+addressData.get("fromorder"));
			
			// The distance is in metres and the service distance is in kilometres, hence the
			// factor of 1000. For example, a value of "3" gives 3000 m, and an address 3000 m away
			// or farther shows the marker. The marker shows only when "fromorder" is "1"; it is
			// hidden in every other case, rows without the key (AddressFromOrderActivity) too.
			if(f>=Double.valueOf(DemoApplication.getInstance().getTuuyuu_service_distance())*1000){
				if("1".equals(addressData.get("fromorder"))){
					noinarea.setVisibility(View.VISIBLE);
				}else{
					noinarea.setVisibility(View.GONE);
				}
			}else{
				noinarea.setVisibility(View.GONE);
			}
		
		return convertView;
	}
	class CheckEvent implements CompoundButton.OnCheckedChangeListener {
		private int position;
		public CheckEvent(int position) {
			this.position = position;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				for (int i = 0; i < address.size(); i++) {
					Map<String, String> map = address.get(i);
					if (i == position && !map.get("isDefault").equals("1")) {
						map.put("isDefault", "1");
					} else if (i == position && map.get("isDefault").equals("1")) {
						map.put("isDefault", "1");
					} else {
						map.put("isDefault", "0"); //其他所有的项isDefault都重置为否
					}
				}
			}else{
				buttonView.setChecked(true);
				
			}
			notifyDataSetChanged();
		}
		
	}
	// Posts {"address_id": addressID} as JSON to the address_base string resource plus
	// "/addressdelete". The request runs on Volley's queue, and its callbacks come back on the
	// main thread, so the toasts and the reload run there. A network or server error shows the
	// error text as a toast.
	private void delete(final int position,final String addressID) {
			String url =context.getResources().getString(R.string.address_base)+"/addressdelete";
		         JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("address_id", addressID);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			
			CharsetJsonRequest info_jsonRequest = new CharsetJsonRequest(
					Request.Method.POST, url, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							
							
							System.out.println("tuuyuu addressadd success:"+arg0.toString());
							
							
							// Only status "0" counts as success; any other status leaves the list
							// as it is and shows no message.
							if(arg0.optString("status").equals("0")){
								
								Toast.makeText(context,"删除成功",1000).show();
								// Either address screen may own this adapter; both reload the same way.
								if (context instanceof AddressActivity) ((AddressActivity) context).loadAddress();
								else ((AddressFromOrderActivity) context).loadAddress();

								
							}
						
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Toast.makeText(context,arg0.toString(),1000).show();
							System.out.println("tuuyuu fail:"+arg0.toString());
						}
					}) {
				
				public java.util.Map<String, String> getHeaders()
						throws com.android.volley.AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					// The session id is read when Volley builds the headers, so it is the session
					// current at send time.
					headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
					
					return headers;
				}
			};
			ByklVolley.getInstance(context).getRequestQueue().add(info_jsonRequest);
	}
	
	// One listener class serves four views: the row's delete and edit buttons, and the confirm and
	// cancel buttons of the dialog that the delete button opens. The dialog buttons reuse this
	// same instance, so confirming deletes the row whose position was captured when the row was
	// drawn.
	class AddressClickEvent implements View.OnClickListener{
		/**哪个item的点击事件
		 * 
		 */
		private int position;
		public AddressClickEvent(){}
		public AddressClickEvent(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.del_btn:
				// The dialog is shown first and its window content is then replaced with the
				// custom layout, so the buttons are looked up in that window afterwards.
				confirmDeleteDialog=new AlertDialog.Builder(context).create();
				confirmDeleteDialog.show(); 
				confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_delete_dialog);
				// Touching outside does not close the dialog; only its two buttons do.
				confirmDeleteDialog.setCanceledOnTouchOutside(false);
				TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);//确认删除
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);//取消
				tv_confirm_delete.setOnClickListener(this);
				tv_cancel_delete.setOnClickListener(this);
				break;
			case R.id.edit_btn:
				Bundle bundle=new Bundle();
				// Edit passes the row map to AddressnewActivity under the "address" key, wrapped
				// in SerializableData so that it fits in a Bundle.
				bundle.putSerializable("address", new SerializableData((Map<String, String>) address.get(position)));
				Intent intent=new Intent(context, AddressnewActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);				
				break;
			case R.id.tv_confirm_delete: {//确认删除
				
				// The id is read from the list at confirm time, using the position stored in this
				// listener.
				delete(position, (String)address.get(position).get("address_id"));
				confirmDeleteDialog.dismiss();
			}
				break;
			case R.id.tv_cancel_delete:
				confirmDeleteDialog.dismiss();
				break;
			}
			
			
		}
		
	}
	// Returns the AMapUtils straight-line distance in metres between the two points.
	private float backMarkerDistance(LatLng mlatlngA, LatLng mlatlngB) {
	
		float f = 0;
		f = AMapUtils.calculateLineDistance(mlatlngA, mlatlngB);
		return f;
	}
}

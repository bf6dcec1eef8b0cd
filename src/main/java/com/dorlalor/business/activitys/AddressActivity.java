/*
 * Lists the signed-in user's saved addresses, fetched by a POST to the address endpoint. When
 * opened with the extra "fromorder" equal to "1", a tap picks one of them for an order. Each
 * onResume checks login and then runs the automatic login through DemoApplication. Its success
 * callback calls loadAddress, its failure opens LoginActivity, and no network shows the no-network
 * panel. loadAddress turns each JSON address into a string map in addressData, the list instance
 * shared with AddressAdapter. A tapped address inside the service distance is posted to
 * addressmodify with is_default "1", and the activity finishes when the server accepts it.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.AddressAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseFragmentActivity {
	private ImageView backBtn;
	private TextView newBtn;
	private ListView addressList;
	/**
	 * Rows shown by the adapter. The same instance is handed to AddressAdapter, so it is only ever
	 * cleared and refilled in place, never replaced.
	 */
	private ArrayList<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
	private AddressAdapter adapter;
	private LinearLayout rl_null,rl_nonework;
	private TextView reload;
	private ImageView no_order;
	private ImageView nonetwork;
	private Bitmap bitmap_nonetwork,bitmap_no_order;
	
	/**
	 * Set true when a load ends in either the success or the error callback, and never reset to
	 * false. onKeyDown reads it, so the back key does nothing until some load has finished.
	 */
	private Boolean isNetworkfinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Recycles both bitmaps decoded in init, then nulls adapter and addressList. The null
	 * addressList is what loadAddress and the network callbacks check, so a response arriving
	 * after destruction touches no views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null!=bitmap_nonetwork&&!bitmap_nonetwork.isRecycled()){  
            bitmap_nonetwork.recycle();  
            bitmap_nonetwork=null;  
        }
		if(null!=bitmap_no_order&&!bitmap_no_order.isRecycled()){  
            bitmap_no_order.recycle();  
            bitmap_no_order=null;  
        }
		adapter = null;
		addressList = null;
		addressData.clear();
	}

	
	/**
	 * Runs on every return to the screen, so the list reloads each time, for example after
	 * AddressnewActivity has added an address.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!DemoApplication.getInstance().isLogined()){
			Intent intent = new Intent();
    		intent.setClass(AddressActivity.this, LoginActivity.class);
    		startActivity(intent);
		}else{
			// ty_zd_login reports through one of three callbacks, and only LoginSuccess leads to a
			// load.
			DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface(){
				@Override
				public void LoginSuccess() {
					loadAddress();
				}
				@Override
				public void LoginFail() {
					Intent intent = new Intent();
		    		intent.setClass(AddressActivity.this, LoginActivity.class);
		    		startActivity(intent);
				}
				@Override
				public void LoginNoNetWork() {
					// Guards against the callback arriving after onDestroy has cleared
					// addressList.
					if (addressList == null) {
						return;
					}
					rl_nonework.setVisibility(View.VISIBLE);
					rl_null.setVisibility(View.GONE);
					addressList.setVisibility(View.GONE);
				}
			});
		}
	}
	
	@Override
	protected void findViewById() {
	}

	/**
	 * Binds views and listeners and attaches the adapter to the shared addressData. It runs in
	 * onCreate, before any load, because loadAddress returns early while addressList is null.
	 */
	private void init() {
        
        no_order = (ImageView) findViewById(R.id.no_order);
        nonetwork = (ImageView) findViewById(R.id.nonetwork);
        
        // The placeholder images are decoded into fields so that onDestroy can recycle them.
        bitmap_no_order = ViewUtil.readBitMap(getApplicationContext(), R.drawable.no_order);
        bitmap_nonetwork = ViewUtil.readBitMap(getApplicationContext(), R.drawable.nonetwork);
        
        no_order.setImageBitmap(bitmap_no_order);
        nonetwork.setImageBitmap(bitmap_nonetwork);
		
		rl_null = (LinearLayout) findViewById(R.id.layout_cart_isnull);
		rl_nonework = (LinearLayout) findViewById(R.id.layout_nonework);
		
		reload = (TextView) findViewById(R.id.reloadbtn);
		// Retry from the no-network panel calls loadAddress directly, without the login check that
		// onResume performs.
		reload.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				loadAddress();
			}
		});
		
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setClickable(false); //地址加载完成前返回按钮不可用
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		newBtn = (TextView) findViewById(R.id.new_btn);
		newBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
	    		Intent intent = new Intent(AddressActivity.this,AddressnewActivity.class);
	    		intent.putExtra("fromorder", "0");//地址管理过来，不是下单过来
	    		startActivity(intent);
			}
		});
		
		addressList = (ListView) findViewById(R.id.addressList);
		adapter = new AddressAdapter(this, addressData);
		addressList.setAdapter(adapter);
		
		// Taps only act when the starting intent carried fromorder "1". In every other mode a tap
		// does nothing here.
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(getIntent().getStringExtra("fromorder").equals("1")){//如果是下单处过来的
					//算地址的直线距离，直线距离小于服务距离才可选择
					LatLng latlngA=new LatLng(Float.valueOf(DemoApplication.getInstance().getTuuyuu_cvs_no_lat()),Float.valueOf(DemoApplication.getInstance().getTuuyuu_cvs_no_lon()));
					// Coordinates come from the list strings. An empty value, mapped from "null",
					// cannot be parsed, so such an address is refused.
					if(TextUtils.isEmpty(addressData.get(arg2).get("latitude"))||TextUtils.isEmpty(addressData.get(arg2).get("longitude"))){
						Toast.makeText(getApplicationContext(),"此地址不在配送范围内",1000).show();
						return;
					}
					// Row coordinates are stored as strings and parsed to float here. The empty
					// check above keeps an empty value out of Float.valueOf.
					LatLng latlngB=new LatLng(Float.valueOf((String) addressData.get(arg2).get("latitude")),Float.valueOf((String) addressData.get(arg2).get("longitude")));
					float distance=backMarkerDistance(latlngA, latlngB);
					// The service distance value is multiplied by 1000 and compared with the
					// straight-line metres. For example, a service distance of "3" gives a 3000
					// limit: 2999.5 m is accepted, while exactly 3000 m is refused because the
					// test is >=.
					if(distance>=Double.valueOf(DemoApplication.getInstance().getTuuyuu_service_distance())*1000){
						Toast.makeText(getApplicationContext(),"此地址不在配送范围内",1000).show();
					}else{
						// The row index matches addressData because the adapter is built on that
						// same list.
						ty_addressmodify(arg2);
					}
				}
			}
		});
		
	}
	
	/**
	 * Straight-line distance in metres between the two points, as computed by AMapUtils.
	 */
	private float backMarkerDistance(LatLng mlatlngA,LatLng mlatlngB) {
		float distance = AMapUtils.calculateLineDistance(mlatlngA, mlatlngB);
		return distance;
	}
	
	/**
	 * Clears rows and panels, shows the progress dialog, then posts to address_base + "/address"
	 * with no body. The listeners either fill addressData or show the no-network panel, and both
	 * hide the dialog.
	 */
	public void loadAddress() {
		if (addressList == null) {
			return;
		}
		rl_nonework.setVisibility(View.GONE);
		rl_null.setVisibility(View.GONE);

		// The list is emptied and the adapter notified at once, so stale rows vanish while the
		// request runs.
		addressData.clear();
		adapter.notifyDataSetChanged();
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base)+"/address",
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu address list:" + response.toString());
						// A response can arrive after onDestroy. A null addressList means the
						// screen is gone, so the callback returns without touching anything.
						if (addressList == null) {
							return;
						}
						// Only status "0" counts as success. Any other status changes no panel and
						// leaves the list empty, but the steps after the try block still end the
						// loading state.
						boolean isSuccess = response.optString("status").equals("0");
						try {
							if (isSuccess){
								// getJSONArray throws JSONException when "address" is missing or
								// is not an array; that goes to the catch below and shows the
								// error toast.
								JSONArray array = response.getJSONArray("address");
								if (array.length() == 0) {
									System.out.println("tuuyuu address none");
									rl_null.setVisibility(View.VISIBLE);
									addressList.setVisibility(View.GONE);
								}else{
									rl_null.setVisibility(View.GONE);
									addressList.setVisibility(View.VISIBLE);
								}
								addressData.clear();
					            for (int i = 0; i < array.length(); i++) {
									Map<String, String> addressItem = new HashMap<String, String>();
									JSONObject object = array.getJSONObject(i);
									// Every key of the address object is copied as a string, so
									// the map holds whatever fields the server sends. optString
									// gives the text "null" for a JSON null, and that is stored as
									// an empty string.
									Iterator<?> it = object.keys();
									while (it.hasNext()) {
										String key = String.valueOf(it.next());
										String value = object.optString(key);
										if(value.equals("null")){
											value="";
										}
										addressItem.put(key, value);
									}
									// The mode flag is stored in each row, so it travels with
									// every map handed to AddressAdapter.
									addressItem.put("fromorder", getIntent().getStringExtra("fromorder"));
									addressData.add(addressItem);
				                }
								
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							Toast mToast = Toast.makeText(AddressActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
							mToast.setGravity(Gravity.BOTTOM, 0, 150);
							mToast.show();
						}
						// These three steps run after success, a non-zero status or a parse error
						// alike.
						backBtn.setClickable(true);
						isNetworkfinish = true;
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("tuuyuu address list fail:" + error.toString());
						if (addressList == null) {
							return;
						}
						rl_nonework.setVisibility(View.VISIBLE);
						rl_null.setVisibility(View.GONE);
						addressList.setVisibility(View.GONE);
						hideCustomProgressDialog();
						backBtn.setClickable(true);
						isNetworkfinish = true;
					}
				})
			{
				// The SessionID header takes the session from DemoApplication when Volley asks for
				// headers at send time, not when the request is built.
				@Override
                public Map<String, String> getHeaders() {    
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
                        return headers;
                }
			};
		// Queued on the shared queue from ByklVolley. Volley delivers the callbacks later on the
		// main thread.
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
    /**
     * Copies the chosen row's fields into the request body and posts it to addressmodify. On
     * status "0" the activity finishes; any other status, or a network error, shows a toast and
     * keeps the screen open.
     */
    private void ty_addressmodify(int mselfaddressindex){
        // 创建json对象
        JSONObject jsonObject = new JSONObject();
        try {
	        jsonObject.put("address_id", addressData.get(mselfaddressindex).get("address_id"));
	        jsonObject.put("name", addressData.get(mselfaddressindex).get("name"));
	        jsonObject.put("tel_no", addressData.get(mselfaddressindex).get("tel_no"));
	        jsonObject.put("address", addressData.get(mselfaddressindex).get("address"));
	        jsonObject.put("flag", addressData.get(mselfaddressindex).get("flag"));
	        jsonObject.put("building", addressData.get(mselfaddressindex).get("building"));
	        // is_default is always sent as "1", whatever the row held.
	        jsonObject.put("is_default", "1");
	        jsonObject.put("longitude", addressData.get(mselfaddressindex).get("longitude"));
	        jsonObject.put("latitude", addressData.get(mselfaddressindex).get("latitude"));
        }catch (JSONException e) {
			e.printStackTrace();
		}

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base)+"/addressmodify",
				jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu addressmodify success:" + response.toString());
						if (response.optString("status").equals("0")) {
							finish();
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception),1000).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception),1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				})
			{
				@Override
                public Map<String, String> getHeaders() {    
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
                        return headers;
                }
			};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
    }

	/**
	 * The back key finishes the activity only once isNetworkfinish is true. An early back press
	 * and every other key do nothing here, and the method returns false in every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			if(isNetworkfinish){//地址加载完成后才可返回
				finish();
			}
		}
		return false;
	}
	
}

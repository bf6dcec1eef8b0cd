/*
 * Shows the signed-in user's addresses in a list. They are loaded by a POST to the address
 * endpoint once the automatic login through DemoApplication succeeds, which is attempted on each
 * onResume. Login failure opens LoginActivity, and no network from login changes nothing. A
 * successful response refills addressData, the list instance shared with AddressAdapter, and
 * toggles the empty and no-network panels. A request error shows a toast and the no-network panel.
 * Unlike AddressActivity, it sets no tap handler, progress dialog or back-key gate.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.AddressAdapter;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressFromOrderActivity extends Activity {
	private ImageView backBtn;
	private TextView newBtn;
	private ListView addressList;
	private ArrayList<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
	private AddressAdapter adapter;
	private LinearLayout rl_null,rl_nonework;
	private Bundle bundle;
	private String mPageName = "event_activity_address";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		// Extras are kept, with an empty Bundle in place of null.
		bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// When not logged in, LoginActivity opens and no load is attempted.
		if(!DemoApplication.getInstance().isLogined()){
			Intent intent = new Intent();
    		intent.setClass(AddressFromOrderActivity.this, LoginActivity.class);
    		startActivity(intent);
		}else{
			DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface(){
				@Override
				public void LoginSuccess() {
					loadAddress();
				}
				@Override
				public void LoginFail() {
					Intent intent = new Intent();
		    		intent.setClass(AddressFromOrderActivity.this, LoginActivity.class);
		    		startActivity(intent);
				}
				// No network during login leaves the screen exactly as it is.
				@Override
				public void LoginNoNetWork() {
				}
			});
		}
	}

	/**
	 * Binds the panels and buttons and attaches the adapter to addressData. It runs in onCreate,
	 * before any load callback can reach these views.
	 */
	private void init() {
		rl_null = (LinearLayout) findViewById(R.id.layout_cart_isnull);
		rl_nonework = (LinearLayout) findViewById(R.id.layout_nonework);
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		newBtn = (TextView) findViewById(R.id.new_btn);
		newBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
	    		// Opens AddressnewActivity without a fromorder extra. onResume reloads the list
	    		// when the user returns.
	    		Intent intent = new Intent(AddressFromOrderActivity.this,AddressnewActivity.class);
	    		startActivity(intent);
			}
		});
		
		addressList = (ListView) findViewById(R.id.addressList);
		adapter = new AddressAdapter(this, addressData);
		addressList.setAdapter(adapter);
		
	}

	public void loadAddress() {
		// Rows are cleared when the response refills them.
		System.out.println("tuuyuu address sessionid sss:" + DemoApplication.getInstance().getTuuuu_session_id());
		// Posts with no body, shows no progress dialog and clears nothing first, so earlier rows
		// stay visible until a successful response replaces them.
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base)+"/address",
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu address list:" + response.toString());
						// Only status "0" updates the views. Any other status leaves rows and
						// panels untouched and shows no message.
						boolean isSuccess = response.optString("status").equals("0");
						try {
							if (isSuccess){
								JSONArray array = response.getJSONArray("address");
								// Success hides the no-network panel that an earlier failed load
								// may have shown.
								rl_nonework.setVisibility(View.GONE);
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
									// Every key is copied as a string. optString gives "null" for
									// a JSON null, and that is stored as an empty string.
									Iterator<?> it = object.keys();
									while (it.hasNext()) {
										String key = String.valueOf(it.next());
										String value = object.optString(key);
										if(value.equals("null")){
											value="";
										}
										addressItem.put(key, value);
									}
									addressData.add(addressItem);
				                }
								
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// Shown when "address" is missing or not an array, or when an item is
							// not an object. It sits at the bottom, raised 150 pixels.
							Toast mToast = Toast.makeText(AddressFromOrderActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
							mToast.setGravity(Gravity.BOTTOM, 0, 150);
							mToast.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// An error keeps any rows already in addressData and only hides the list
						// behind the no-network panel.
						Toast.makeText(AddressFromOrderActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:" + error.toString());
						rl_nonework.setVisibility(View.VISIBLE);
						rl_null.setVisibility(View.GONE);
						addressList.setVisibility(View.GONE);
					}
				})
			{
				// The session is read from DemoApplication each time Volley asks for headers.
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
    
}

/*
 * Shows two on/off switches for notifications, a main one and a night-time one, whose state is
 * held in the two status strings and shown by their toggle images. onCreate calls init, which
 * wires the click handlers and then calls ty_integralconfig to fetch the current values from the
 * server. A tap never flips a status locally. It calls ty_integralconfigure with the wanted pair,
 * and only after the server reports status "0" is ty_integralconfig called again, so the displayed
 * state comes from the server's reply.
 */
package com.dorlalor.business.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralSettingActivity extends BaseFragmentActivity {	

    private ImageView iv_back, integral, integralnight;
	
	/**
	 * Each holds "0" (off) or "1" (on); both start at "0" and change only inside
	 * ty_integralconfig, when the server returns one of those two values.
	 */
	String status_integral="0",status_integralnight="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralsetting);
		init();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
    protected void onResume() {
        super.onResume();
    }

	private void init() {
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntegralSettingActivity.this.finish();
			}
		});
		
		integral = (ImageView) findViewById(R.id.integral);
		integralnight = (ImageView) findViewById(R.id.integralnight);
	 

		// Turning the main switch off sends "0" for both values, so the night option is cleared
		// with it; turning it on keeps the current night value.
		integral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//开-关
				if(status_integral.equals("1")){
					ty_integralconfigure("0","0");
				} else {
					ty_integralconfigure("1", status_integralnight);
				}
			}
		});

		integralnight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the night switch does nothing while the main switch is off; otherwise
				// it sends the flipped night value and leaves the main value as it is.
				if(!status_integral.equals("0")){
					//开-关
					if(status_integralnight.equals("1")){
						ty_integralconfigure(status_integral, "0");
					} else {
						ty_integralconfigure(status_integral, "1");
					}
				}
			}
		});
		//获取状态
		ty_integralconfig();
	}
	
	@Override
    protected void findViewById() {
    }
	
	private void ty_integralconfig() {
		// Posts with no body; the listener maps code_notify and is_night_notify_for_code onto the
		// two switches. A value other than "0" or "1" leaves that switch's image and status as
		// they were, and a status other than "0" shows the server's msg instead.
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources()
				.getString(R.string.address_base) + "/integralconfig", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) { 
						if(response.optString("status").equals("0")){ 
							if(response.optString("code_notify").equals("0")){
								integral.setImageResource(R.drawable.togglebtn_off);
								status_integral="0";
							} else if (response.optString("code_notify").equals("1")){
								integral.setImageResource(R.drawable.togglebtn_on);
								status_integral="1";
							} 
							if(response.optString("is_night_notify_for_code").equals("0")){
								integralnight.setImageResource(R.drawable.togglebtn_off);
								status_integralnight="0";
							} else if (response.optString("is_night_notify_for_code").equals("1")){
								integralnight.setImageResource(R.drawable.togglebtn_on);
								status_integralnight="1";
							}						
						} else {
							Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
						}
						System.out.println("tuuyuu integralconfig success:" + response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_error_exception), 1000).show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				// SessionID is read from DemoApplication when Volley asks for the headers, so each
				// request carries whatever session is current at send time.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8"); 
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	private void ty_integralconfigure(final String s_integral, final String s_integralnight) {
		// The progress dialog opened here is closed in both the success listener and the error
		// listener, so either outcome dismisses it.
		this.showCustomProgrssDialog_circle();
		JSONObject jsonObject = new JSONObject();
		try {
	        jsonObject.put("code_notify", s_integral);
	        jsonObject.put("is_night_notify_for_code", s_integralnight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources()
				.getString(R.string.address_base) + "/integralconfigure", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) { 
						// On success the settings are read back from the server rather than
						// applying the sent pair directly; that follow-up request opens no dialog
						// of its own.
						if(response.optString("status").equals("0")){ 
							ty_integralconfig();
						} else {
							Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
						}
						hideCustomProgressDialog_circle();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_error_exception), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog_circle();
					}
				}) {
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

/*
 * Shows the notices for the current store: onCreate wires the back button, then posts the cvs_no
 * kept in DemoApplication to /noticemsg with the stored session ID as a header. The response's
 * "notice" array is passed to initYJlayout, which inflates one row per entry into layout_tywx,
 * replacing earlier rows. Request errors are only printed, leaving the list empty.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexNoticeActivity extends Activity{
	
    private ImageView ic_back;
    private LinearLayout layout_tywx;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_index_notice);
		init();
		getTYYJ();
	}
	
	
	public void onPause() {
		super.onPause();
	}
	

	private void init() {
		layout_tywx = (LinearLayout) findViewById(R.id.layout_tywx);
		
		ic_back = (ImageView) findViewById(R.id.iv_back);
		ic_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initYJlayout(JSONArray ja) {
		// Clearing first makes a repeated response replace the rows instead of appending to them.
		layout_tywx.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i=0;i<ja.length();i++){
			try {
				// An entry that fails to read is skipped by the catch below, and the rest still
				// render.
				JSONObject jo = (JSONObject)ja.get(i);
				View view = inflater.inflate(R.layout.activity_index_notice_item, null);
				ImageView img = (ImageView)view.findViewById(R.id.img);
				// The icon is fetched through the shared Volley queue and set on the image view by
				// DemoApplication.
				DemoApplication.getInstance().loadBitmaps(
						img,
						jo.optString("icon"),
						ByklVolley
								.getInstance(
										getApplicationContext())
								.getRequestQueue());
				TextView title = (TextView)view.findViewById(R.id.title);
				title.setText(jo.optString("title"));
				TextView content = (TextView)view.findViewById(R.id.content);
				content.setText(jo.optString("content"));
				TextView time = (TextView)view.findViewById(R.id.time);
				// Only the first 10 characters of "time" are shown. A shorter or missing value
				// is shown as it is.
				String timeText = jo.optString("time");
				// "2024-05-01 10:00" would show as "2024-05-01".
				time.setText(timeText.length() > 10 ? timeText.substring(0,10) : timeText);
				// The handler is empty, so tapping a row does nothing.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				layout_tywx.addView(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	


	/**
	 * 	获取用户相关通知消息
	 */
	private void getTYYJ() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cvs_no", DemoApplication.getInstance()
					.getTuuyuu_cvs_no());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST, IndexNoticeActivity.this.getResources()
						.getString(R.string.address_base)
						+ "/noticemsg", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(
							JSONObject response) {
						System.out.println("tuuyuu 首页消息:"
								+ response.toString());
						JSONArray ja;
						try {
							// A missing "notice" key throws JSONException, which is only printed,
							// so no rows are added.
							ja = (JSONArray)response.get("notice");
							initYJlayout(ja);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(
							VolleyError error) {
						System.out.println("tuuyuu address list fail:"+error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type",
						"application/json; charset=UTF-8");
				// The session ID is read from DemoApplication each time Volley asks for the
				// headers.
				headers.put(
						"SessionID",
						DemoApplication.getInstance()
								.getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext())
				.getRequestQueue().add(jsonRequest);
	
	
	}
	
	
	
}

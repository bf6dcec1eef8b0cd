/*
 * Loads a news list for the store number held by the application and shows one tappable row per
 * item. onCreate finds the container and posts cvs_no to the newsmsg endpoint. initYJlayout takes
 * the response's news array and inflates a row with an image, a title and a time for each entry.
 * Tapping a row opens TYWXDetailActivity with that entry's url. Network errors are only logged, so
 * the list stays empty.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import pl.droidsonroids.gif.GifView;

public class TywxActivity extends Activity {

	private LinearLayout layout_tywx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tywx);


		init();
		getTYYJ();

	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {

		super.onPause();

	}

	private void init() {

		layout_tywx=(LinearLayout)findViewById(R.id.layout_tywx);

	}

	private void initYJlayout(JSONArray ja){
		// Old rows are removed first, so a new response replaces the list instead of adding to it.
		layout_tywx.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);							 // 创建视图容器并设置上下文
		for (int i = 0; i < ja.length(); i++) {
			try {
				// jo is final because the click listener below reads its url later, when the row
				// is tapped.
				final JSONObject jo =(JSONObject) ja.get(i);
				View view = inflater.inflate(R.layout.activity_ty_wx_item,null);
				GifView img=(GifView)view.findViewById(R.id.img); 
				// A title starting with one of three fixed prefixes gets a bundled animated GIF
				// played in place; any other title loads the remote image from the pic field.
				if (jo.optString("title").startsWith("新店落")) {
					img.setGif(R.drawable.tywx02);
					img.play();
				}else if (jo.optString("title").startsWith("今天起")) {
					img.setGif(R.drawable.tywx4);
					img.play();
				}else if (jo.optString("title").startsWith("新鲜事")) {
					img.setGif(R.drawable.tywx5);
					img.play();
				} else{
					DemoApplication.getInstance().loadBitmaps(img, jo.optString("pic"), ByklVolley.getInstance(getApplicationContext())
							.getRequestQueue());
				}

				System.out.println("tuuyuu悠荐ulr:"+jo.optString("pic"));

				TextView title=(TextView)view.findViewById(R.id.title);
				title.setText(jo.optString("title"));
				TextView time=(TextView)view.findViewById(R.id.time);
				time.setText(jo.optString("time"));
				view.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("url", jo.optString("url"));
						intent.setClass(getApplicationContext(),TYWXDetailActivity.class);
						startActivity(intent);

					}
				});
				layout_tywx.addView(view);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}	
		}
	}


	private void getTYYJ() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());

		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base)+"/newsmsg", 
				jsonObject,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {			
				System.out.println("tuuyuu 悠荐 list:"+response.toString());
				JSONArray ja;
				try {
					// A response without a news key throws JSONException, which is caught here, so
					// the current list stays as it was.
					ja = (JSONArray) response.get("news");
					initYJlayout(ja);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {              

				// A failure is only logged; the screen shows no message and keeps whatever rows it
				// had.
				System.out.println("tuuyuu address list fail:"+error.toString());
			}
		}){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplication()).getRequestQueue().add(jsonRequest);

	}


}

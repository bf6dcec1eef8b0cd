/*
 * Shows a paged grid of friend records fetched by POST from the server's /friendslist endpoint for
 * the user id carried in the launching intent, along with total and integral figures. onCreate
 * requests the first page, and pulling from the end of the grid requests the next one. Each
 * successful response appends rows to the shared data list that the adapter renders, refreshes the
 * two summary text views, and then either advances currentpage or disables pulling once every
 * record is loaded. Both the success and the error callbacks end the pull-to-refresh state and
 * hide the progress dialog that the request opened.
 */
package com.dorlalor.business.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.IntegralzupuLevelTwoAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralzupuLevelTwoActivity extends BaseFragmentActivity{
	private ImageView backBtn;
	private IntegralzupuLevelTwoAdapter adapter;
	/**
	 * The adapter holds this same list, so rows are appended in place and the adapter is notified;
	 * the list is never replaced.
	 */
	private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private PullToRefreshGridView mPullToRefreshGridView;
	private TextView total,integral;
	/**
	 * Zero-based index of the next page to request, advanced only after a page that did not
	 * complete the total.
	 */
	private int currentpage =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralzuputwo);
		init();
		// Requests page 0; later pages come only from the pull-up listener below.
		ty_integralson(getIntent().getStringExtra("user_id"),"2",currentpage+"");
	}
	@Override
	public void onPause() {
		super.onPause();	
	}
	@Override
    protected void onResume() {
        super.onResume();
    }
	@Override
	protected void findViewById() {
		
	}
	private void init(){
		backBtn = (ImageView)findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new OnClickListener() {  
	        @Override  
	        public void onClick(View arg0) { 
	            finish(); 
	        }  
	    });
		
		total =(TextView)findViewById(R.id.total);
		integral =(TextView)findViewById(R.id.integral);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.warelist);
		// Only pulling up from the bottom is enabled, so the gesture loads more rows and never
		// reloads from the top.
		mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
		mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				//上拉加载下一页
				ty_integralson(getIntent().getStringExtra("user_id"),"2",currentpage+"");
			}
		});
        adapter = new IntegralzupuLevelTwoAdapter(this,data);
        mPullToRefreshGridView.setAdapter(adapter);
	}
	/**
	 * The page is sent as a string; mtype is not put into the JSON body.
	 */
	private void ty_integralson(String muser_id,String mtype,String mpage){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", muser_id);
			jsonObject.put("page", mpage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("tuuyuu integralson jsonobject:"+jsonObject.toString());
		// The dialog stays up until one of the two callbacks hides it.
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST, getResources().getString(
						R.string.address_base)
						+ "/friendslist", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// On any status other than "0", no rows are added and the page is not
						// advanced, so the next pull asks for the same page again.
						if (response.optString("status").equals("0")) {
							JSONArray ja;
							try {
								ja = response.getJSONArray("friends");
								total.setText(response.optString("total"));
								integral.setText(response.optString("integral"));
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("nick_name", jo.optString("nick_name"));
									map.put("integral", jo.optString("integral"));
									map.put("user_id", jo.optString("user_id"));
									map.put("register_time", jo.optString("register_time"));
									// Each row gets the same fixed type label, which the adapter
									// reads under the "tv_type" key.
									map.put("tv_type", "间接好友贡献");
									data.add(map);
								}
								adapter.notifyDataSetChanged();
								// This int local shadows the total TextView field for the rest of
								// the block, and "total" must parse as an integer.
								int total = Integer.valueOf(response.optString("total"));
								// Assumes 20 rows per page; with a total of 45, pages 0 and 1 give
								// 20 and 40, and page 2 returns 5, so 2*20+5 equals 45 and pulling
								// is disabled.
								if((currentpage * 20+ja.length()) == total){
									System.out.println("第最后一页");
									mPullToRefreshGridView.setMode(Mode.DISABLED);
								}else{
									currentpage = currentpage +1;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Runs whatever the status was, so the pull indicator never stays spinning
						// after a reply.
						mPullToRefreshGridView.onRefreshComplete();
						hideCustomProgressDialog();
						System.out.println("tuuyuu integralson success:"+ response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:"+ error.toString());
						mPullToRefreshGridView.onRefreshComplete();
						hideCustomProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				// The session id comes from the application singleton, which the login screen sets
				// after a successful login.
				headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};

		// Volley runs the request asynchronously, so this method returns before either callback
		// fires.
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
}

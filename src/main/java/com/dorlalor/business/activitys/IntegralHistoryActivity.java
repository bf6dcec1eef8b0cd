/*
 * Shows a paged list of coin records fetched from the server, appending one page per request.
 * onCreate builds the views and asks for page 0. Each later page is requested when the user pulls
 * up at the bottom of the grid. The response handler adds the rows to the list the adapter shows.
 * It then either advances currentpage or, once every record has arrived, turns off pulling.
 * onDestroy frees the background bitmap and drops the adapter.
 */
package com.dorlalor.business.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.IntegralHistoryAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralHistoryActivity extends BaseFragmentActivity {

	private ImageView backBtn; 
	private ImageView icon_login_newbg;
	private PullToRefreshGridView listview;
	private IntegralHistoryAdapter adapter;

	/**
	 * The adapter holds this same list, so rows added in onResponse appear after
	 * notifyDataSetChanged without handing over a new list.
	 */
	private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private Bitmap bitmap_icon_login_newbg;
	/**
	 * Sent as the "page" field and advanced only after a response that does not reach the server's
	 * total, so a failed request asks for the same page again.
	 */
	private int currentpage = 0;// 当前页号  默认从0开始

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralhistory);
		init();
		// Loads the first page at once; every later page comes from the pull-up listener set in
		// init.
		ty_integralhis();  //获得兔币明细
	}

	
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void findViewById() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	private void init() {
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish(); 
			}
		});
		icon_login_newbg = (ImageView)findViewById(R.id.icon_login_newbg);
		bitmap_icon_login_newbg = ViewUtil.readBitMap(getApplicationContext(), R.drawable.icon_login_newbg);
		icon_login_newbg.setImageBitmap(bitmap_icon_login_newbg);
		
		listview = (PullToRefreshGridView)findViewById(R.id.listview);
		adapter = new IntegralHistoryAdapter(this, data);
		listview.setAdapter(adapter);

		// Pulling up from the bottom triggers the next page; onResponse switches the mode to
		// DISABLED after the last page.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				ty_integralhis();
			}
		});		
	}
	
	
	/**
	 * 请求当前页的兔币明细，追加到列表中；加载到最后一页时停止上拉加载
	 */
	private void ty_integralhis(){
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", currentpage + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/tuucoinconsume",
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						 System.out.println("tuuyuu兔币明细:"+ response.toString());
						 // onDestroy sets adapter to null, so a response that arrives after the
						 // screen is gone is dropped here.
						 if (adapter == null) {
							 return;
						 }
						 
						 if (response.optString("status").equals("0")) {
								JSONArray ja = null;
								try {
									ja  = response.getJSONArray("details");
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = ja.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("date" , jo.optString("engender_time"));
										map.put("add" , jo.optString("tuu_coin"));
										map.put("engender_type" , jo.optString("engender_type"));
										data.add(map);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								adapter.notifyDataSetChanged();
								// With total 45 and 20 rows per page: page 0 gives 0*20+20=20, not
								// 45, so currentpage becomes 1. Page 1 gives 40, and page 2 gives
								// 2*20+5=45, which disables pulling.
								int total = Integer.valueOf(response.optString("total"));  
								if (currentpage * 20 + ja.length() == total) {  //  当前加载的最后一条数据索引+1= 数据库查询时返回的总数
									System.out.println("第最后一页");
									listview.setMode(PullToRefreshBase.Mode.DISABLED);
								} else {
									currentpage  ++;
								}
						 }
						 
						 System.out.println("tuuyuu integralhis success:"+response.toString());
						// Both listeners end the pull indicator and hide the dialog so that
						// another pull can start.
						listview.onRefreshComplete();	// 设置刷新完成
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:"+ error.toString());
						listview.onRefreshComplete();	// 设置刷新完成
						hideCustomProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("Accept", "application/json");
				headerMap.put("Content-Type", "application/json; charset=UTF-8");
				// The server reads the session id stored in the application instance from this
				// header.
				headerMap.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id() );
				return headerMap;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Frees the bitmap decoded in init, since it was set on the view directly rather than
		// loaded as a resource drawable.
		if (bitmap_icon_login_newbg != null && !bitmap_icon_login_newbg.isRecycled()) {
			bitmap_icon_login_newbg.recycle();
			bitmap_icon_login_newbg = null;
		}
		adapter = null;
		data.clear();
	}

}

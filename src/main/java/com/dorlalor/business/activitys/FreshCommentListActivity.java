/*
 * Lists ratings for one product, named by the "product_no" intent extra. They are fetched page by
 * page from the server's /fratelist endpoint and stored as maps of nick_name, store_name and
 * rate_msg that back the grid adapter. Each onResume clears the list and loads page 0, and pulling
 * at the bottom loads the next page until the server's total is reached. challengecoupon posts a
 * promotion number to /challengecoupon and, on success, reloads the list from the start. Both
 * requests show a progress dialog while pending and send the session id header.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.FreshCommentListAdapter;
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

public class FreshCommentListActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView backBtn;

	private LinearLayout nonetworklayout;

	private PullToRefreshGridView mPullToRefreshGridView;
	public static FreshCommentListActivity instance = null;
	protected ArrayList<Map<String, String>> data;
	protected FreshCommentListAdapter adapter;
	protected int y;
	/**
	 * Zero-based page sent with each request. It is reset in onResume and challengecoupon and
	 * advanced by each response that is not the last page.
	 */
	private int currentpage;
	private TextView tv_all, tv_waitcomment, tv_backmoney;
	private View line01, line02, line03;
	private String current_type = "0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fresh_commentlist);
		instance = FreshCommentListActivity.this;
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter and the grid are nulled so late responses can tell the activity is gone. The
		// success listener returns early on a null adapter, and the error listener skips the grid.
		instance = null;
		adapter = null;
		mPullToRefreshGridView = null;
		data.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * currentpage and data are reset here, so every resume reloads the list from page 0.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		currentpage = 0;
		data.clear();
		adapter.notifyDataSetChanged();
		// Pulling is re-enabled here because an earlier load may have disabled it after reaching
		// the last page.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		loadCoupon(current_type);
	}

	@Override
	protected void findViewById() {

	}

	private void init() {
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FreshCommentListActivity.this.finish(); 
			}
		});

		data = new ArrayList<Map<String, String>>();
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.couponList);
		// A pull at the end loads the next page; loadCoupon turns pulling off after the last page.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page fetched comes from currentpage, which the previous response advanced.
				loadCoupon("");
			} 
		});
		adapter = new FreshCommentListAdapter(FreshCommentListActivity.this, data);
		mPullToRefreshGridView.setAdapter(adapter);

	}

	public void loadCoupon(String current_type) {
		JSONObject jsonObject = new JSONObject();
		try {
			// product_no comes from the launching intent. If the extra is absent, getStringExtra
			// gives null and org.json's put removes the key instead of sending it.
			jsonObject.put("product_no", getIntent().getStringExtra("product_no"));
			;
			jsonObject.put("page", currentpage + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/fratelist", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu fratelist:" + response.toString());
						if (adapter == null) {
							return;
						}
						String result = response.optString("status");
						if (result.equals("0")) {
							try {
								JSONArray ja = response.getJSONArray("ratelist");

								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									// Only these three fields of each rating are kept. optString
									// turns a missing field into an empty string.
									Map<String, String> productMap = new HashMap<String, String>();
									productMap.put("nick_name", jo.optString("nick_name"));
									productMap.put("store_name", jo.optString("store_name"));
									productMap.put("rate_msg", jo.optString("rate_msg"));
									data.add(productMap);
								}

								adapter.notifyDataSetChanged();
								mPullToRefreshGridView.onRefreshComplete();

								// Same 20-row page arithmetic as the order list. With currentpage
								// 1, 7 rows and total 27, 20+7 = 27, so pulling is disabled.
								// Otherwise the page counter advances for the next pull.
								int total = Integer.valueOf(response.optString("total"));
								if (currentpage * 20 + ja.length() == total) {  
									mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
								} else {
									currentpage++;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else if (result.equals("202")) {
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							startActivity(intent);
						}
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The grid is null after onDestroy, so the refresh indicator is only
						// stopped while the activity is alive.
						if (mPullToRefreshGridView != null) {
							mPullToRefreshGridView.onRefreshComplete();
						}
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.text_error_exception), 1000)
						.show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog();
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

	/**
	 * Resets paging to page 0, then on status "0" clears data and reloads through loadCoupon.
	 * Other statuses toast the server's msg.
	 */
	public void challengecoupon(String promo) {
		currentpage = 0;
		JSONObject jsonObject = new JSONObject();
		try {
			// cvs_no comes from DemoApplication, not from the intent.
			jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
			jsonObject.put("promotion_no", promo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/challengecoupon", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu 领卷动作:" + response.toString());
						String result = response.optString("status");
						if (result.equals("0")) {
							// Rows are cleared before the reload so loadCoupon, now starting at
							// page 0, does not append to the old rows.
							data.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							loadCoupon(current_type);
						} else {
							Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
						}
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception), 1000)
								.show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}

/*
 * Lists the user's coupons under three tabs in a grid you pull up to extend, fetched from the
 * /mycoupon endpoint with the tab value sent as "kind". freshTab highlights one tab and records it
 * in current_type. loadWare clears the shared data list and requests page 0, and addCoupon, driven
 * by pulling up, appends the page named by currentpage. onResume reloads the current tab each time
 * the screen comes back to the foreground, and tab clicks reload from page 0. A static field
 * exposes the live activity while it exists.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.MyCouponListAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponlistActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this object, so
	 * destroying an older activity does not clear a newer one's reference.
	 */
	public static MyCouponlistActivity instance = null;

	private PullToRefreshGridView mPullToRefreshGridView;
	private ImageView backBtn;
	protected ArrayList<Map<String, String>> data;
	protected MyCouponListAdapter adapter;
	private TextView tv_all, tv_waitcomment, tv_backmoney;
	private View line01, line02, line03;
	protected int y = 0;
	/**
	 * Tab value "0", "1" or "2" sent as "kind"; it is kept across pauses so the reload in onResume
	 * stays on the chosen tab.
	 */
	private String current_type = "0";
	/**
	 * Zero-based page used by addCoupon; loadWare resets it to 0, and both requests advance it
	 * only while the server total is not yet reached.
	 */
	private int currentpage;
	private RelativeLayout toCouponList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupnlist);
		instance = this;
		init();
		// Only highlights the default tab; the first fetch comes from onResume, which runs after
		// onCreate.
		freshTab(current_type);
	}

	/**
	 * Resets all three tabs to grey with hidden underlines, then highlights the tab matching
	 * strtab and stores it in current_type; an unmatched value leaves every tab grey and
	 * current_type unchanged.
	 */
	private void freshTab(String strtab) {
		tv_all.setTextColor(Color.rgb(0x89, 0x89, 0x89));
		tv_waitcomment.setTextColor(Color.rgb(0x89, 0x89, 0x89));
		tv_backmoney.setTextColor(Color.rgb(0x89, 0x89, 0x89));
		line01.setVisibility(View.GONE);
		line02.setVisibility(View.GONE);
		line03.setVisibility(View.GONE);

		if (strtab.equals("0")) {
			current_type = "0";
			tv_all.setTextColor(getResources().getColor(R.color.color_base2));
			line01.setVisibility(View.VISIBLE);

		}
		if (strtab.equals("1")) {
			current_type = "1";
			tv_waitcomment.setTextColor(getResources().getColor(
					R.color.color_base2));
			line02.setVisibility(View.VISIBLE);

		}
		if (strtab.equals("2")) {
			current_type = "2";
			tv_backmoney
			.setTextColor(getResources().getColor(R.color.color_base2));
			line03.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Reloads from page 0 on every resume, including a return from CouponlistActivity, so the
        // list reflects changes made on other screens.
        loadWare(current_type);
    }

	private void init() {
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyCouponlistActivity.this.finish();
			}

		});
		
		toCouponList = (RelativeLayout) findViewById(R.id.toCounList);
		toCouponList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyCouponlistActivity.this, CouponlistActivity.class);
				startActivity(intent);
			}
		});

		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_all.setOnClickListener(this);
		tv_waitcomment = (TextView) findViewById(R.id.tv_waitcomment);
		tv_waitcomment.setOnClickListener(this);
		tv_backmoney = (TextView) findViewById(R.id.tv_backmoney);
		tv_backmoney.setOnClickListener(this);

		line01 = (View) findViewById(R.id.tv_line01);
		line02 = (View) findViewById(R.id.tv_line02);
		line03 = (View) findViewById(R.id.tv_line03);

		data = new ArrayList<Map<String, String>>();
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.couponList);
		// Only pulling from the end is enabled, so a pull always appends the next page of the
		// current tab.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						addCoupon(current_type);
					}
				});
		adapter = new MyCouponListAdapter(this, data);
		mPullToRefreshGridView.setAdapter(adapter);
	}

	/**
	 * Fresh load for a tab. It restores pulling, which a last page or an error may have disabled,
	 * clears the rows, and sends page "0" literally rather than currentpage.
	 */
	public void loadWare(String mtype) {

		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		data.clear();
		adapter.notifyDataSetChanged();

		currentpage = 0;
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("cvs_no", DemoApplication.getInstance()
					.getTuuyuu_cvs_no());
			jsonObject.put("page", "0");
			jsonObject.put("kind", mtype);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/mycoupon", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu wode 优惠卷:"
								+ response.toString());
						mPullToRefreshGridView.onRefreshComplete();
						// Status "202" opens LoginActivity; any other non-zero status leaves the
						// list empty.
						if (response.optString("status").equals("0")) {
							try {
								JSONArray ja = response.getJSONArray("coupon");

								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);

									HashMap<String, String> map = new HashMap<String, String>();
									map.put("title", jo.optString("title"));
									map.put("off", jo.optString("off"));
									map.put("description",
													jo.optString("description")); 
									map.put("valid_time",
											jo.optString("valid_time"));
									map.put("promotion_no",
											jo.optString("promotion_no"));
									map.put("full", jo.optString("full"));
									map.put("coupon_kind",
											jo.optString("coupon_kind")); 
									
									map.put("remaining",
											jo.optString("remaining"));
									map.put("member_type",
											jo.optString("member_type")); 
									
									map.put("coupon_state",
											jo.optString("coupon_state")); // 优惠券状态
									data.add(map);
								}
								adapter.notifyDataSetChanged();
								// Assumes 20 rows per page: a first page of 12 rows with total 12
								// gives 0*20+12 = 12 and disables pulling, while a full page of 20
								// with total 35 moves currentpage to 1 for the next addCoupon.
								int total = Integer.valueOf(response
										.optString("total"));
								if ((currentpage * 20 + ja.length()) == total) {
									mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
								} else {
									currentpage++;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (response.optString("status").equals("202")) {
							Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
							startActivity(intent);
						}
						// Hidden after both status branches, pairing with the show call made
						// before the request.
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Pulling stays disabled after a failure until the next loadWare restores
						// it.
						mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
						Toast.makeText(
								getApplicationContext(),
								MyCouponlistActivity.this.getResources()
								.getString(R.string.text_error_exception),
								1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Fetches the page for mtype at currentpage and appends it to data. Unlike loadWare it does
	 * not check the status, so a response without a "coupon" array lands in the JSONException
	 * catch and adds nothing.
	 */
	public void addCoupon(String mtype) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("cvs_no", DemoApplication.getInstance()
					.getTuuyuu_cvs_no());
			jsonObject.put("page", (currentpage) + "");
			jsonObject.put("kind", mtype);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("tuuyuu当前第几页：" + currentpage);
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/mycoupon", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu wode 优惠卷:"
								+ response.toString());
						mPullToRefreshGridView.onRefreshComplete();

						try {
							JSONArray ja = response.getJSONArray("coupon");

							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("title", jo.optString("title"));
								map.put("off", jo.optString("off"));
								map.put("description",
												jo.optString("description"));
								map.put("valid_time",
										jo.optString("valid_time"));
								map.put("promotion_no",
										jo.optString("promotion_no"));
								map.put("full", jo.optString("full"));
								map.put("coupon_kind",
										jo.optString("coupon_kind"));
								map.put("remaining", jo.optString("remaining"));
								map.put("member_type",
										jo.optString("member_type"));
								map.put("coupon_state",
										jo.optString("coupon_state")); // 优惠券状态
								data.add(map);
							}
							adapter.notifyDataSetChanged();

							int total = Integer.valueOf(response
									.optString("total"));

							System.out.println("tuuyuu当前第几页:"
									+ total
									+ "/"
									+ currentpage
									+ "/"
									+ ja.length());

							if ((currentpage * 20 + ja.length()) == total) {
								mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
							} else {
								currentpage++;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mPullToRefreshGridView.onRefreshComplete();
						// Unlike the error path in loadWare, this also ends the pull gesture
						// before disabling further pulls.
						mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
						Toast.makeText(
								getApplicationContext(),
								MyCouponlistActivity.this.getResources()
								.getString(R.string.text_error_exception),
								1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}


	@Override
	protected void findViewById() {
	}

	@Override
	public void onClick(View v) {
		// Each tab click updates the highlight, writes the same tab value to the shared
		// CartHelper.isCurrent, and reloads that tab from page 0.
		switch (v.getId()) {
		case R.id.tv_all:
			freshTab("0");
			CartHelper.isCurrent = "0";
			currentpage = 0;
			loadWare(current_type);
			break;
		case R.id.tv_waitcomment:
			freshTab("1");
			CartHelper.isCurrent = "1";
			currentpage = 0;
			loadWare(current_type);
			break;
		case R.id.tv_backmoney:
			freshTab("2");
			CartHelper.isCurrent = "2";
			currentpage = 0;
			loadWare(current_type);
			break;
		default:
			break;
		}

	}
}

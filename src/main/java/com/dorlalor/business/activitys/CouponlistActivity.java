/*
 * Shows a grid of coupons split into three tabs keyed "0", "1" and "2", and lets the user claim
 * one. freshTab highlights a tab and stores its key in current_type. onResume and each tab click
 * call loadCoupon, which clears the shared data list, posts cvs_no, page and kind to /couponlist,
 * and fills the list that backs the adapter. challengecoupon posts a promotion number to
 * /challengecoupon and, on success, reloads the current tab through loadCoupon. onDestroy nulls
 * adapter, and each response listener checks for that null and returns early once the screen is
 * gone.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.CouponListAdapter;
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

public class CouponlistActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance of this
	 * screen exists.
	 */
	public static CouponlistActivity instance = null;

	private ImageView backBtn;
	private LinearLayout nonetworklayout;
	private TextView tv_all;

	private TextView tv_waitcomment;
	private TextView tv_backmoney;
	private View line01, line02, line03;

	/**
	 * Key of the selected tab, sent as "kind" by loadCoupon; it starts at "0" so the first tab is
	 * highlighted and loaded on first display.
	 */
	private String current_type = "0";

	/**
	 * The same list object is handed to CouponListAdapter in init, so every clear or add here must
	 * be followed by notifyDataSetChanged for the grid to update.
	 */
	protected ArrayList<Map<String, String>> data;
	protected CouponListAdapter adapter;
	protected int y;

	/**
	 * Page index sent with /couponlist; loadCoupon resets it to 0 before every request, and the
	 * response handler advances it only while more coupons remain on the server.
	 */
	private int currentpage;
	private PullToRefreshGridView mPullToRefreshGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		instance = this;

		this.init();// 初始化页面控件
		// Only highlights the tab here; the first load comes from onResume, which runs after
		// onCreate.
		freshTab(current_type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		// Pending Volley callbacks test adapter for null and return early, so nulling it here
		// stops late responses from touching the grid.
		adapter = null;
		mPullToRefreshGridView = null;
		data.clear();
	}

	/**
	 * Resets all three labels to grey and hides all three underlines, then highlights the one
	 * matching strtab; an unknown key leaves every tab grey and current_type unchanged.
	 */
	private void freshTab(String strtab) {
		tv_all.setTextColor(Color.rgb(137, 137, 137));
		tv_waitcomment.setTextColor(Color.rgb(137, 137, 137));
		tv_backmoney.setTextColor(Color.rgb(137, 137, 137));

		line01.setVisibility(View.GONE);
		line02.setVisibility(View.GONE);
		line03.setVisibility(View.GONE);

		if (strtab.equals("0")) {
			current_type = "0";
			tv_all.setTextColor(this.getResources().getColor(
					R.color.color_base2));
			line01.setVisibility(View.VISIBLE);
		}
		if (strtab.equals("1")) {
			current_type = "1";
			tv_waitcomment.setTextColor(this.getResources().getColor(
					R.color.color_base2));
			line02.setVisibility(View.VISIBLE);
		}
		if (strtab.equals("2")) {
			current_type = "2";
			tv_backmoney.setTextColor(this.getResources().getColor(
					R.color.color_base2));
			line03.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen returns to the foreground, including the return from
		// LoginActivity opened on a status 202 response.
		loadCoupon(current_type);
	}

	@Override
	protected void findViewById() {
	}

	/**
	 * 初始化页面控件
	 */
	private void init() {
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CouponlistActivity.this.finish();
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

		// Must exist before the adapter is built on the next lines, since the adapter keeps this
		// list.
		this.data = new ArrayList<Map<String, String>>();

		this.mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.couponList);
		// Pull-to-refresh gestures are off, so the list reloads only on resume, a tab click or a
		// successful claim.
		this.mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);

		this.adapter = new CouponListAdapter(this, data);

		this.mPullToRefreshGridView.setAdapter(this.adapter);
	}

    /**
     * The parameter shadows the field of the same name; callers pass current_type, so both hold
     * the same key.
     */
    public void loadCoupon(String current_type) {
        this.data.clear();
        // Clearing and notifying before the request removes the previous tab's coupons while the
        // new request is in flight.
        adapter.notifyDataSetChanged();
        currentpage = 0;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
            jsonObject.put("page", currentpage + "");
            jsonObject.put("kind", current_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		showCustomProgrssDialog();
        CharsetJsonRequest jsonRequest = new CharsetJsonRequest(com.android.volley.Request.Method.POST,
                getResources().getString(R.string.address_base) + "/couponlist", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A null adapter means onDestroy has already run, so the response is
                        // dropped.
                        if (adapter == null) {
                            return;
                        }
                        System.out.println("shopapp 领券中心:" + response.toString());
                        // Status "0" fills the list; status "202" opens LoginActivity; any other
                        // status leaves the list empty.
                        if (response.optString("status").equals("0")) {
                            try {
                                JSONArray ja = response.getJSONArray("coupon");
                                for (int i = 0; i < ja.length(); i++) {

                                    JSONObject jo = ja.getJSONObject(i);

                                    Map<String, String> map = new HashMap<String, String>();

                                    // optString returns an empty string for a missing key, so
                                    // every map carries all ten keys even when the server omits
                                    // some.
                                    map.put("title", jo.optString("title"));
                                    map.put("off", jo.optString("off"));
                                    map.put("description", jo.optString("description"));
                                    map.put("valid_time", jo.optString("valid_time"));
                                    map.put("promotion_no", jo.optString("promotion_no"));
                                    map.put("full", jo.optString("full"));
                                    map.put("coupon_kind", jo.optString("coupon_kind"));
                                    map.put("remaining", jo.optString("remaining"));
                                    map.put("member_type", jo.optString("member_type"));
                                    map.put("coupon_state", jo.optString("coupon_state"));

                                    data.add(map);
                                }

                                adapter.notifyDataSetChanged();
                                // The total must be a numeric string, because Integer.valueOf
                                // parses it directly.
                                int total = Integer.valueOf(response.optString("total"));
                                // Pages hold 20 coupons; on page 0 with 5 coupons and total 5,
                                // 0*20+5 equals 5, so paging stops, while 20 coupons with total 45
                                // move currentpage to 1.
                                if (currentpage * 20 + ja.length() == total) {
                                    mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
                                } else {
                                    currentpage++;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (response.optString("status").equals("202")) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                            }
                        }
						hideCustomProgressDialog();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.text_error_exception),
                                1000).show();
                        System.out.println("shopapp fail:" + error.toString());
						hideCustomProgressDialog();
                    }
                })
		{
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The session id comes from the application singleton, so the server sees the
                // logged-in session.
                headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
                return headers;
            }
        };
        ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
    }

	/**
	 * Claims the coupon identified by promo for the current cvs_no.
	 */
	public void challengecoupon(String promo) {

		currentpage = 0;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cvs_no", DemoApplication.getInstance()
					.getTuuyuu_cvs_no());
			jsonObject.put("promotion_no", promo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				com.android.volley.Request.Method.POST,
				getResources().getString(R.string.address_base)
						+ "/challengecoupon", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("shopapp 领券动作:" + response.toString());
						if (adapter == null) {
							return;
						}
						if (response.optString("status").equals("0")) {

							// A successful claim reloads the current tab, so the coupon's changed
							// state comes from the server.
							loadCoupon(current_type);
						} else {
							// On failure the server's own msg text is shown as the toast.
							Toast.makeText(getApplicationContext(),
									response.optString("msg"),
									1000).show();
						}
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception),
								1000).show();
						System.out.println("shopapp fail:" + error.toString());
						hideCustomProgressDialog();
					}
				}) {
            /**
             * Passing some request headers
             * */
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
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	@Override
	public void onClick(View v) {
		// Every tab click highlights its tab, copies the same key into CartHelper.isCurrent,
		// resets the page and reloads that tab.
		switch (v.getId()) {
		case R.id.tv_all:
			freshTab("0");
			CartHelper.isCurrent = "0";
			currentpage = 0;
			loadCoupon(current_type);
			break;
		case R.id.tv_waitcomment:
			freshTab("1");
			CartHelper.isCurrent = "1";
			currentpage = 0;
			loadCoupon(current_type);
			break;
		case R.id.tv_backmoney:
			freshTab("2");
			CartHelper.isCurrent = "2";
			currentpage = 0;
			loadCoupon(current_type);
			break;
		}
	}

}

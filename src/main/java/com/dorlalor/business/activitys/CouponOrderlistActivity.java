/*
 * Shows the coupons that apply to a set of cart items and hands the chosen one back to the calling
 * screen. onCreate reads three list extras, builds the grid, then calls settle with the "settle"
 * list. settle merges duplicate items, posts them with page 0 to the settlecoupon endpoint and
 * appends the returned coupons to data. Pulling up from the end calls settlemore, which posts the
 * same body with currentpage. Both handlers share currentpage and stop paging once the rows
 * received reach the reported total; picking a coupon or pressing cancel returns selectlist and
 * finishes.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.CouponOrderListAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.request.CartWareItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponOrderlistActivity extends BaseFragmentActivity {

	private PullToRefreshGridView mPullToRefreshGridView;
	/**
	 * Coupon rows keyed by the JSON field names, shared with the adapter; each response appends to
	 * it and nothing clears it, so pages accumulate in order.
	 */
	protected ArrayList<Map<String, Object>> data;
	protected CouponOrderListAdapter adapter;
    private Bundle bundle;
	private TextView sure,cancel;
    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this activity, so a
     * newer instance is not wiped by an older one's destroy.
     */
    public static CouponOrderlistActivity instance = null;
    /**
     * hglist comes from the "couponlist" extra and is touched only by changeSelectCount;
     * selectlist is reused as the result payload; settlelist is the source of every request body.
     */
    ArrayList<CartWareItem> hglist,selectlist,settlelist;
    /**
     * Page index sent by settlemore; settle resets it to 0 and each response that does not reach
     * the total advances it by one.
     */
    private int currentpage;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponorderlist);
		instance = this;
		data = new ArrayList<Map<String, Object>>();
		// getSerializableExtra returns null for a missing key; settlelist must be present because
		// settle calls size() on it straight away.
		hglist = (ArrayList<CartWareItem>) getIntent().getSerializableExtra("couponlist");
		selectlist = (ArrayList<CartWareItem>) getIntent().getSerializableExtra("selectlist");
		settlelist = (ArrayList<CartWareItem>) getIntent().getSerializableExtra("settle");
		// init must run before settle, since the response handler uses mPullToRefreshGridView and
		// adapter.
		init();
		settle(settlelist);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void init() {
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// An emptied list in the result tells the caller that no coupon was chosen.
				selectlist.clear();
				intent.putExtra("selectlist", selectlist);
				setResult(RESULT_OK, intent);
				CouponOrderlistActivity.this.finish();
			}
		});

		// 下拉刷新
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.warelist);
		// Only pulling up from the bottom triggers a load; there is no pull-down refresh.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Requests the page held in currentpage, which the previous response already
				// advanced.
				settlemore(settlelist);
			}
		});
		adapter = new CouponOrderListAdapter(this,data);
		mPullToRefreshGridView.setAdapter(adapter);
		mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The result always holds exactly one item, carrying the coupon's id as ware id
				// and its title as name.
				selectlist.clear();
				CartWareItem cwi = new CartWareItem();
				cwi.setWareID(data.get(position).get("coupon_id").toString());
				cwi.setWareName(data.get(position).get("title").toString());
				selectlist.add(cwi);
				intent.putExtra("selectlist", selectlist);
				setResult(RESULT_OK, intent);
				CouponOrderlistActivity.this.finish();
			}
		});
	}

	/**
	 * Updates the count of the hglist item at position; a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void changeSelectCount(int position,String count){
		hglist.get(position).setWareCount(count);
	}

	@Override
	protected void findViewById() {
	}

	private void settle(ArrayList<CartWareItem> oldcartwarelist) {
		// Resetting here makes the first response compare against page 0 and then move on to page
		// 1.
		currentpage = 0;
		JSONObject jsonObject = new JSONObject();
		try {

			// 先合并
			ArrayList<CartWareItem> mcartwarelist = new ArrayList<>();
			// Merges items with the same ware id by summing their counts, e.g. A×2, B×1, A×3
			// becomes A×5, B×1. New objects are built, so summing leaves the passed-in items
			// unchanged. Counts are parsed with Integer.valueOf, so a non-numeric count throws
			// NumberFormatException, which this JSONException handler does not catch.
			for (int i = 0; i < oldcartwarelist.size(); i++) {
				Boolean iscontain = false;
				for (int j = 0; j < mcartwarelist.size(); j++) {

					if (oldcartwarelist.get(i).getWareID().equals(mcartwarelist.get(j).getWareID())) {
						iscontain = true;
						mcartwarelist.get(j).setWareCount(String.valueOf(Integer.valueOf(mcartwarelist.get(j).getWareCount())+Integer.valueOf(oldcartwarelist.get(i).getWareCount())));
					}
				}
				if (!iscontain) {
					CartWareItem cartWareItem = new CartWareItem();
					cartWareItem.setWareID(oldcartwarelist.get(i).getWareID());
					cartWareItem.setWareID_second(oldcartwarelist.get(i).getWareID_second());
					cartWareItem.setWareName(oldcartwarelist.get(i).getWareName());
					cartWareItem.setMobileSellPrice(oldcartwarelist.get(i).getMobileSellPrice());
					cartWareItem.setWarePrice(oldcartwarelist.get(i).getWarePrice());
					cartWareItem.setCapacity_description(oldcartwarelist.get(i).getCapacity_description());
					cartWareItem.setWareCount(oldcartwarelist.get(i).getWareCount());
					cartWareItem.setWareID_fa(oldcartwarelist.get(i).getWareID_fa());
					mcartwarelist.add(cartWareItem);
				}
			}

			JSONArray ja = new JSONArray();
			for (int i = 0; i < mcartwarelist.size(); i++) {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("product_no", mcartwarelist.get(i).getWareID());
				jsonObject2.put("count", mcartwarelist.get(i).getWareCount());
				ja.put(jsonObject2);
			}
			jsonObject.put("settle", ja);
			// The first request always asks for page 0, whatever currentpage held before.
			jsonObject.put("page", "0");
			jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The dialog is hidden again by both the success and the error listener.
		showCustomProgrssDialog();

		System.out.println("tuuyuu settle coupon:"+jsonObject.toString());

		String url = getResources().getString(R.string.address_base)+"/settlecoupon";

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu settle order success:" + response.toString());
				// Called even though this load was not started by a pull; the list just stops any
				// pull indicator.
				mPullToRefreshGridView.onRefreshComplete();
				try {
					JSONArray ja = response.getJSONArray("coupon");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("coupon_id", jo.optString("coupon_id"));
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
					// The response must carry a numeric total; optString yields "" when it is
					// absent, and Integer.valueOf throws on that.
					int total = Integer.valueOf(response.optString("total"));
					// Assumes 20 rows per page. With a total of 45: page 0 gives 20, and 0+20≠45,
					// so the page becomes 1. Page 1 gives 20, and 20+20≠45, so the page becomes 2.
					// Page 2 gives 5, and 40+5=45, so pulling is disabled.
					if(currentpage*20+ja.length()==total){
						mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
					}else{
						currentpage++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				hideCustomProgressDialog();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed first load leaves the grid empty; the user can still pull up, which
				// requests page 0 again through settlemore.
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
				System.out.println("tuuyuu fail:" + error.toString());
				hideCustomProgressDialog();
			}
		};

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, url, jsonObject, responseListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		// Volley runs the request off the main thread and delivers both listeners on the main
		// thread, so they may touch views and the adapter.
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);

	}

	/**
	 * Rebuilds the same merged body as settle but sends the current page and does not reset it.
	 */
	private void settlemore(ArrayList<CartWareItem> oldcartwarelist) {
		JSONObject jsonObject = new JSONObject();
		try {

			// 先合并
			ArrayList<CartWareItem> mcartwarelist = new ArrayList<>();
			for (int i = 0; i < oldcartwarelist.size(); i++) {
				Boolean iscontain = false;
				for (int j = 0; j < mcartwarelist.size(); j++) {

					if (oldcartwarelist.get(i).getWareID().equals(mcartwarelist.get(j).getWareID())) {
						iscontain = true;
						mcartwarelist.get(j).setWareCount(String.valueOf(Integer.valueOf(mcartwarelist.get(j).getWareCount())+Integer.valueOf(oldcartwarelist.get(i).getWareCount())));
					}
				}
				if (!iscontain) {
					CartWareItem cartWareItem = new CartWareItem();
					cartWareItem.setWareID(oldcartwarelist.get(i).getWareID());
					cartWareItem.setWareID_second(oldcartwarelist.get(i).getWareID_second());
					cartWareItem.setWareName(oldcartwarelist.get(i).getWareName());
					cartWareItem.setMobileSellPrice(oldcartwarelist.get(i).getMobileSellPrice());
					cartWareItem.setWarePrice(oldcartwarelist.get(i).getWarePrice());
					cartWareItem.setCapacity_description(oldcartwarelist.get(i).getCapacity_description());
					cartWareItem.setWareCount(oldcartwarelist.get(i).getWareCount());
					cartWareItem.setWareID_fa(oldcartwarelist.get(i).getWareID_fa());
					mcartwarelist.add(cartWareItem);
				}
			}

			JSONArray ja = new JSONArray();
			for (int i = 0; i < mcartwarelist.size(); i++) {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("product_no", mcartwarelist.get(i).getWareID());
				jsonObject2.put("count", mcartwarelist.get(i).getWareCount());
				ja.put(jsonObject2);
			}
			jsonObject.put("settle", ja);
			// The page is sent as a string, matching the "0" sent by settle.
			jsonObject.put("page", currentpage+"");
			jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showCustomProgrssDialog();
		System.out.println("tuuyuu settle coupon:"+jsonObject.toString());

		String url = getResources().getString(R.string.address_base)+"/settlecoupon";

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu settle order success:" + response.toString());
				// Ends the pull indicator that started this request.
				mPullToRefreshGridView.onRefreshComplete();
				try {
					JSONArray ja = response.getJSONArray("coupon");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("coupon_id", jo.optString("coupon_id"));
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
					int total = Integer.valueOf(response.optString("total"));
					System.out.println("tuuyuu当前第几页:" + total+"/"+currentpage+"/"+ja.length());
					// Same stopping rule as settle, with currentpage holding the page just
					// received.
					if (currentpage * 20 + ja.length() == total) {
						mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
					} else {
						currentpage++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				hideCustomProgressDialog();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Clears the pull indicator so the user can pull again; currentpage is unchanged,
				// so a retry asks for the same page.
				mPullToRefreshGridView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
				System.out.println("tuuyuu fail:" + error.toString());
				hideCustomProgressDialog();
			}
		};

		// Same headers as the first-page request.
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, url, jsonObject, responseListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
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

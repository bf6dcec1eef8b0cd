/*
 * Shows the signed-in user's orders in a pull-to-refresh grid, filtered by three tabs whose
 * selection ("0", "1" or "2") is kept in CartHelper.isCurrent and sent as the request type.
 * ty_order posts the page and type to the forderlist endpoint through Volley. It appends each
 * returned page to forderArray, which ForderAdapter also holds, and advances currentpage until the
 * running count reaches the server's total. onResume reloads from page 0 when logged in and
 * otherwise only shows the login prompt. Pulling down reloads the list, pulling up fetches the
 * next page, and tab clicks are ignored while a request is in flight.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.ForderAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.AppManager;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForderActivity extends BaseFragmentActivity implements
		OnClickListener {
	private PullToRefreshGridView forderList;
	private LinearLayout emptyView;
	private LinearLayout nonetworklayout;

	private TextView tv_all;
	private TextView tv_waitcomment;
	private TextView tv_backmoney;

	private Bitmap bitmap_no_order;
	private Bitmap bitmap_nonetwork;

	private ImageView no_order;
	private TextView noordermsg;
	private ImageView nonetwork;

	private View line01;
	private View line02;
	private View line03;

	private ImageView loadimg;
	/**
	 * Zero-based page index sent as "page"; it is incremented only after a non-final page arrives,
	 * so the next pull-up asks for the following page.
	 */
	private int currentpage = 0;

	private LinearLayout layout_islogin;
	private TextView btn_tologin;

	/**
	 * Set true when a request is queued and false in both Volley callbacks; only the tab clicks
	 * consult it, not the pull gestures.
	 */
	private Boolean isLoading = false;
	private AnimationDrawable anim = new AnimationDrawable();

	/**
	 * Public static reference to the most recently created instance, assigned in onCreate.
	 */
	public static ForderActivity instance = null;

	private Bundle bundle;

	private ForderAdapter adapter;
	/**
	 * Accumulated orders; the adapter wraps this same array, so appending and calling
	 * notifyDataSetChanged updates the grid, and ty_order("0") replaces both together.
	 */
	JSONArray forderArray;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_forder);

		instance = this;

		bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}

		init();

		freshTab("0");

		// Resets the shared tab selection to all orders; onResume, which follows onCreate, reads
		// it for highlighting and as the request type, and issues the first load.
		CartHelper.isCurrent = "0";
		currentpage = 0;
	}

	/**
	 * 重写
	 */
	@Override
	protected void findViewById() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean islogin = DemoApplication.getInstance().isLogined();
		// Logged out means no request is made; logged in re-highlights the stored tab and reloads
		// from page 0, so earlier pages are discarded on every return to this screen.
		if (islogin == false) {
			layout_islogin.setVisibility(View.VISIBLE);
		} else {
			// 隐藏登录提示
			layout_islogin.setVisibility(View.GONE);
			freshTab(CartHelper.isCurrent + "");
			ty_order("0");
		}
	}

	/**
	 * Used when the server answers status "202": it shows the login prompt in place of the list
	 * states and does not navigate anywhere.
	 */
	private void autoLogin() {
		layout_islogin.setVisibility(View.VISIBLE);
		nonetworklayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	/** 初始化view视图 */
	private void init() {

		no_order = (ImageView) this.findViewById(R.id.no_order);
		noordermsg = (TextView) this.findViewById(R.id.noordermsg);
		nonetwork = (ImageView) this.findViewById(R.id.nonetwork);
		bitmap_no_order = ViewUtil.readBitMap_small(
				this.getApplicationContext(), R.drawable.no_order);

		bitmap_nonetwork = ViewUtil.readBitMap_small(
				this.getApplicationContext(), R.drawable.nonetwork);
		no_order.setImageBitmap(bitmap_no_order);
		nonetwork.setImageBitmap(bitmap_nonetwork);

		loadimg = (ImageView) this.findViewById(R.id.loadimg);
		// Must run after loadimg is found, because it installs the animation drawable on that
		// view.
		load_animation();

		/** 未登录提示布局 */
		layout_islogin = (LinearLayout) findViewById(R.id.layout_cart_islogin);

		/** 用户没有登录 跳转到登录页面按钮 */
		btn_tologin = (TextView) findViewById(R.id.go_to_lgoin_button);
		btn_tologin.setOnClickListener(this);

		nonetworklayout = (LinearLayout) this
				.findViewById(R.id.nonetworkView);

		emptyView = (LinearLayout) this.findViewById(R.id.emptyView);

		TextView reloadbtn = (TextView) this.findViewById(R.id.reloadbtn);
		// Retry after a failure restarts from the first page of the current tab.
		reloadbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ty_order("0");
			}
		});

		forderList = (PullToRefreshGridView) this.findViewById(R.id.forderList);
		// ty_order later switches this to DISABLED when offline, on error or on an empty page, and
		// to PULL_FROM_START after the last page, which turns off load-more.
		forderList.setMode(Mode.BOTH);
		// Set a listener to be invoked when the list should be refreshed.
		forderList
				.setOnRefreshListener(new OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// A visible header means the user pulled down, so the list reloads;
						// otherwise the footer was pulled and the next page is appended via
						// ty_order("1").
						if (refreshView.isHeaderShown()) {
							// 下拉刷新操作
							System.out.println("tuuyuu订单向上滑动");
							new GetDataTask().execute();
						} else {
							// 加载更多操作
							System.out.println("tuuyuu订单向下滑动");
							new GetBottomDataTask().execute();
						}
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

		forderArray = new JSONArray();
		adapter = new ForderAdapter(this, forderArray);
		forderList.setAdapter(adapter);

	}

	/**
	 * 加载订单列表，"0"为从第一页重新加载
	 * 
	 * @param type
	 */
	public void ty_order(String type) {
		// Any type other than "0" keeps currentpage and the accumulated array, so the response is
		// appended to what is already shown.
		if (type.equals("0")) {
			currentpage = 0;
			forderList.setMode(Mode.BOTH);
			forderArray = new JSONArray();
			adapter = new ForderAdapter(this, forderArray);
			forderList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		// Offline: only the no-network layout shows, pulling is disabled and no request is sent.
		if (!DemoApplication.isNetworkAvailable(getApplicationContext())) {
			nonetworklayout.setVisibility(View.VISIBLE);
			layout_islogin.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			forderList.setMode(Mode.DISABLED);
		} else {
			nonetworklayout.setVisibility(View.GONE);
			layout_islogin.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("page", currentpage + "");// 默认0开始
				jsonObject.put("type", CartHelper.isCurrent);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			loadimg.setVisibility(View.VISIBLE);
			// Shows the spinner and restarts its looping animation; isLoading then blocks tab
			// switches until a callback clears it.
			setloadNoOnce();
			isLoading = true;

			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
					Request.Method.POST, getResources().getString(
							R.string.address_base) + "/forderlist", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							System.out.println("tuuyuu forder list:"
									+ response.toString());

							JSONArray forderArraynew;
							try {
								loadimg.setVisibility(View.GONE);
								nonetworklayout.setVisibility(View.GONE);
								forderList.onRefreshComplete();
								String result = response.optString("status");
								if (result.equals("0")) {
									forderArraynew = response
											.getJSONArray("orderlist");
									// An empty page shows the empty view only when nothing has
									// been accumulated, so an empty first page shows the no-orders
									// message, while an empty later page just hides it; pulling is
									// disabled either way.
									if (forderArraynew.length() == 0) {
										nonetworklayout.setVisibility(View.GONE);
										layout_islogin.setVisibility(View.GONE);
										emptyView.setVisibility(forderArray.length() == 0 ? View.VISIBLE : View.GONE);
										forderList.setMode(Mode.DISABLED);
										isLoading = false;
										return;
									}

									for (int i = 0; i < forderArraynew.length(); i++)
										forderArray.put(forderArraynew.get(i));
									adapter.notifyDataSetChanged();
									// A missing or non-numeric "total" throws
									// NumberFormatException, which the catch below turns into an
									// error toast.
									int total = Integer.valueOf(response
											.optString("total"));
									System.out.println("tuuyuu页数"
											+ forderArraynew.length());
									// Assumes 20 orders per page: with currentpage 2, 7 new orders
									// and total 47, 40 + 7 = 47 marks the last page and only
									// pull-down stays enabled; otherwise the page index advances.
									if (currentpage * 20
											+ forderArraynew.length() == total) {
										System.out.println("第最后一页");
										forderList
												.setMode(Mode.PULL_FROM_START);
									} else {
										currentpage++;
									}
								} else if (result.equals("202")) {
									autoLogin();
								}
							} catch (Exception e) {
								Toast toast = Toast.makeText(
										ForderActivity.this,
										getString(R.string.text_error_exception),
										0);
								toast.setGravity(Gravity.BOTTOM, 0, 150);
								toast.show();
							}
							// Reached after success and after caught exceptions; the empty-page
							// branch returns early and clears the flag itself.
							isLoading = false;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network or server error shows the same layout as being offline and
							// disables pulling.
							nonetworklayout.setVisibility(View.VISIBLE);
							layout_islogin.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
							loadimg.setVisibility(View.GONE);
							forderList.setMode(Mode.DISABLED);

							// 设置掉线了
							isLoading = false;
						}
					}) {
				@Override
				public Map<String, String> getHeaders() {

					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type",
							"application/json; charset=UTF-8");
					// The session id from the application object identifies the logged-in user to
					// the server.
					headers.put("SessionID", DemoApplication.getInstance()
							.getTuuuu_session_id());

					return headers;
				}
			};
			// 10-second timeout, one retry, backoff multiplier 1.0.
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
			ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
					.add(jsonRequest);

		}

	}

	/**
	 * 切换标签选中状态
	 * 
	 * @param strtab
	 */
	private void freshTab(String strtab) {
		// 全部
		tv_all.setTextColor(Color.rgb(137, 137, 137));
		// 待评价
		tv_waitcomment.setTextColor(Color.rgb(137, 137, 137));
		// 退款中
		tv_backmoney.setTextColor(Color.rgb(137, 137, 137));

		// Every tab is first reset to grey with its underline hidden, so exactly one is
		// highlighted for "0", "1" or "2" and none for any other value.
		line01.setVisibility(View.GONE);
		line02.setVisibility(View.GONE);
		line03.setVisibility(View.GONE);

		// 0全部订单1待评价2退款
		if (strtab.equals("0")) {
			tv_all.setTextColor(this.getResources().getColor(R.color.color_base2));
			line01.setVisibility(View.VISIBLE);

		}

		if (strtab.equals("1")) {
			tv_waitcomment.setTextColor(this.getResources().getColor(R.color.color_base2));
			line02.setVisibility(View.VISIBLE);
		}
		if (strtab.equals("2")) {
			tv_backmoney.setTextColor(this.getResources().getColor(R.color.color_base2));
			line03.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 再次来单
	 */
	public void againorder() {
		// Opens ClassificationActivity with extra from=classification.
		Intent it1 = new Intent();
		it1 = new Intent(this, ClassificationActivity.class);
		it1.putExtra("from", "classification"); // 跳转到分类
		startActivity(it1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Each tab sets the empty-view message, stores its type in CartHelper.isCurrent (read by
		// ty_order) and reloads from page 0.
		case R.id.tv_all:
			if (!isLoading) {
				freshTab("0");
				noordermsg.setText("您还没有订单");
				CartHelper.isCurrent = "0";
				currentpage = 0;
				ty_order("0");
			}
			break;

		case R.id.go_to_lgoin_button:
			Intent intent = new Intent();
			// Opens LoginActivity; onResume reloads the list when the user comes back logged in.
			intent.setClass(ForderActivity.this, LoginActivity.class);
			startActivity(intent);
			break;

		case R.id.tv_waitcomment:
			if (!isLoading) {
				freshTab("1");
				noordermsg.setText("没有待评价的订单");
				CartHelper.isCurrent = "1";
				currentpage = 0;
				ty_order("0");
			}
			break;

		case R.id.tv_backmoney:
			if (!isLoading) {
				freshTab("2");
				noordermsg.setText("没有待退款的订单");
				CartHelper.isCurrent = "2";
				currentpage = 0;
				ty_order("0");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The background step does nothing; onPostExecute runs on the UI thread after the refresh
	 * callback, where ty_order("0") reloads the list.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ty_order("0");
		}
	}

	/**
	 * Same pattern as GetDataTask, but calls ty_order("1") to append the next page.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ty_order("1");
		}
	}

	/**
	 * 设置加载动画
	 */

	private void load_animation() {
		// Frames dh1 to dh5 are looked up by resource name and shown 200 ms each; a missing name
		// yields id 0, and getDrawable then throws.
		for (int i = 1; i <= 5; i++) {
			int id = this.getResources().getIdentifier("dh" + i, "drawable",
					this.getPackageName());
			Drawable drawable = getResources().getDrawable(id);
			anim.addFrame(drawable, 200);// 每帧时间
		}

		anim.setOneShot(false);
		loadimg.setImageDrawable(anim);
		anim.start();

	}

	private void setloadOnce() {
		anim.setOneShot(true);
	}

	/**
	 * Makes the animation loop again and restarts it for each load.
	 */
	private void setloadNoOnce() {
		anim.setOneShot(false);
		anim.start();

	}

}

/*
 * Shows a paged list of the user's orders under three tabs ("0", "1", "2"). It loads them by
 * POSTing the page number and the tab type to the server's /orderlist endpoint and appends each
 * returned page to a JSONArray that backs the grid adapter. The selected tab is kept in the static
 * CartHelper.isCurrent. When the user is logged in, onResume repaints that tab and reloads page 0.
 * ty_order does every load: pull-down, pull-up, tab taps, the reload button and onResume all call
 * it, and isLoading blocks tab switches while a request is pending. Separate overlays show no
 * network, no orders or a login prompt.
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
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.ForderFreshAdapter;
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

public class ForderFreshActivity extends  BaseFragmentActivity implements View.OnClickListener{

	private ImageView nonetwork,backBtn,loadimg;
	private LinearLayout nonetworklayout,emptyView;
	
	private PullToRefreshGridView forderList;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
	 * newer instance is never cleared by an older one's destruction.
	 */
	public static ForderFreshActivity instance = null;
	JSONArray forderArray;
	private ForderFreshAdapter adapter;
	private Bundle bundle;
	private TextView tv_all,tv_waitcomment,tv_backmoney;
	private View line01, line02,line03;
	/**
	 * Zero-based page index sent as "page". It advances only after a non-empty page that does not
	 * reach the server's total.
	 */
	private int currentpage = 0;
	private   ImageView no_order;
	private TextView noordermsg;
	private Bitmap bitmap_no_order,bitmap_nonetwork;
	/**
	 * True from the moment a request is queued until its success or error listener finishes. Tab
	 * taps and onResume skip loading while it is set.
	 */
	private Boolean isLoading=false;
	// 是否登录
	private LinearLayout layout_islogin;
	private TextView btn_tologin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_forder);
		instance = ForderFreshActivity.this;
		bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		// freshTab touches the tab views bound by init, so it must come after it.
		init();
		freshTab("0");
		// 每次从这里进入时默认是 全部，订单
		CartHelper.isCurrent = "0";
		currentpage = 0;
		
 	}
	
	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!DemoApplication.getInstance().isLogined()){
			//自动登录
			 layout_islogin.setVisibility(View.VISIBLE);
		}else{
			layout_islogin.setVisibility(View.GONE);
			// onResume also runs right after onCreate. It restores the highlight from the static
			// CartHelper.isCurrent and reloads from page 0 unless a load is already running.
			freshTab(CartHelper.isCurrent + "");
			if(!isLoading){
				ty_order("0");
			}
		}
		
	}
	
	/**
	 * Used when the server answers status "202". It shows the login prompt and hides the other two
	 * overlays so only one is visible.
	 */
	private void autoLogin(){
		layout_islogin.setVisibility(View.VISIBLE);
		nonetworklayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}
	
	private void init(){
		no_order=(ImageView) findViewById(R.id.no_order);
		noordermsg = (TextView) findViewById(R.id.noordermsg);
		nonetwork=(ImageView) findViewById(R.id.nonetwork);
		// Both placeholder images are decoded once here and reused whenever their overlays become
		// visible.
		bitmap_no_order = ViewUtil.readBitMap_small(getApplicationContext(), R.drawable.no_order);
		bitmap_nonetwork = ViewUtil.readBitMap_small(getApplicationContext(), R.drawable.nonetwork);
		no_order.setImageBitmap(bitmap_no_order); 
		nonetwork.setImageBitmap(bitmap_nonetwork); 
		
		loadimg = (ImageView) findViewById(R.id.loadimg);
		// load_animation sets its drawable on loadimg, so loadimg has to be bound first.
		load_animation();
		
		// 自动登录
		layout_islogin = (LinearLayout) findViewById(R.id.layout_cart_islogin);
		btn_tologin= (TextView) findViewById(R.id.go_to_lgoin_button);
		btn_tologin.setOnClickListener(this);
		
		nonetworklayout = (LinearLayout) findViewById(R.id.nonetworkView);
		emptyView = (LinearLayout) findViewById(R.id.emptyView);
		TextView reloadbtn = (TextView) findViewById(R.id.reloadbtn);
		reloadbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ty_order("0");
			}
		});
		
        forderList = (PullToRefreshGridView) findViewById(R.id.forderList);
        // BOTH lets the header pull reload page 0 and the footer pull fetch the next page.
        forderList.setMode(PullToRefreshBase.Mode.BOTH);
        forderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A shown header means the user pulled down from the top, which reloads from page
                // 0. Otherwise the footer was pulled and ty_order("1") appends the next page. Both
                // tasks only run ty_order in onPostExecute on the main thread.
                if (refreshView.isHeaderShown()) {
                	System.out.println("tuuyuu订单向上滑动");
                    new GetDataTask().execute();
                } else {
                	System.out.println("tuuyuu订单向下滑动");
                    new GetBottomDataTask().execute();
                }
                
            }
        }); 
        
        tv_all = (TextView) this.findViewById(R.id.tv_all);
        tv_all.setOnClickListener(this);
        tv_waitcomment = (TextView) this.findViewById(R.id.tv_waitcomment);
        tv_waitcomment.setOnClickListener(this);
        tv_backmoney = (TextView) this.findViewById(R.id.tv_backmoney);
        tv_backmoney.setOnClickListener(this);
        line01 = this.findViewById(R.id.tv_line01);
        line02 = this.findViewById(R.id.tv_line02);
        line03 = this.findViewById(R.id.tv_line03);
        
        //adapter
        forderArray = new JSONArray();
    	adapter = new ForderFreshAdapter(this,forderArray);
    	forderList.setAdapter(adapter);
		
	}
	
	/**
	 * Type "0" starts over: the page counter, array and adapter are recreated so the previous
	 * tab's rows vanish before the request goes out. Any other type keeps them, requests
	 * currentpage and appends the result.
	 */
	public void ty_order(String type) {// type 0 从第一页 1下滑
		if(type.equals("0")){
			currentpage = 0;
			forderList.setMode(PullToRefreshBase.Mode.BOTH);
			forderArray = new JSONArray();
        	adapter = new ForderFreshAdapter(this,forderArray);
        	forderList.setAdapter(adapter);
        	adapter.notifyDataSetChanged();
		}
	    // When offline, the no-network overlay is shown and pulling is disabled, so the way back
	    // is the reload button, which calls ty_order("0").
	    if (!DemoApplication.getInstance().isNetworkAvailable(getApplicationContext())) {
	        nonetworklayout.setVisibility(View.VISIBLE);
	        layout_islogin.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
	        forderList.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	    else{
	        nonetworklayout.setVisibility(View.GONE);
	        layout_islogin.setVisibility(View.GONE );
            emptyView.setVisibility(View.GONE);
	        JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("page",currentpage + "");
				// The tab type is read from CartHelper.isCurrent, so callers must set it before
				// calling.
				jsonObject.put("type",CartHelper.isCurrent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			loadimg.setVisibility(View.VISIBLE);
			// Restarts the looping spinner animation each time the spinner is shown.
			setloadNoOnce();
			isLoading = true;
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
					getResources().getString(R.string.address_base) + "/orderlist",
					jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							System.out.println("tuuyuu order list:" + response.toString());
							try {
							    loadimg.setVisibility(View.GONE);
								nonetworklayout.setVisibility(View.GONE);
								forderList.onRefreshComplete();
								String result = response.optString("status");
								// Status "0" means success and "202" shows the login prompt. Any
								// other status only hides the spinner and ends the refresh.
								if (result.equals("0")) {
									JSONArray forderArraynew = response
											.getJSONArray("orderlist");
									if(forderArraynew.length()!=0){
										 for(int i=0;i<forderArraynew.length();i++){
											 // Rows are appended to the forderArray field as it
											 // stands when the response arrives, which is the
											 // array the current adapter reads.
											 forderArray.put(forderArraynew.get(i));
										 }
										 adapter.notifyDataSetChanged();
										 
										 // A missing or non-numeric total throws here and lands in
										 // the catch, which shows an error toast. Rows already
										 // appended stay.
										 int total = Integer.valueOf(response.optString("total"));
										 System.out.println("tuuyuu页数"+forderArraynew.length());
										 // Pages are taken to hold 20 rows. With currentpage 2, 13
										 // new rows and total 53, 2*20+13 = 53, so this is the
										 // last page and only pull-down stays enabled. With total
										 // 60 the counter moves to 3 for the next pull-up.
										 if(currentpage*20+forderArraynew.length()==total){
											 System.out.println("第最后一页");
											 forderList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										 }else{
											 currentpage++;
										 }
										
									}else{
										 // An empty page shows the empty-orders view and disables
										 // pulling. isLoading is cleared before the early return
										 // because the shared reset at the end is skipped.
										 emptyView.setVisibility(View.VISIBLE);
										 nonetworklayout.setVisibility(View.GONE);
										 layout_islogin.setVisibility(View.GONE);
										//禁止上拉刷新
								   		  forderList.setMode(PullToRefreshBase.Mode.DISABLED);
								   		  isLoading = false;
										return;
									}
									
									
								} else if (result.equals("202")) {
								    autoLogin();
								}
							} catch (Exception e) {
							    Toast toast = Toast.makeText(ForderFreshActivity.this, getString(R.string.text_error_exception),Toast.LENGTH_SHORT);
							    toast.setGravity(Gravity.BOTTOM, 0, 150);
							    toast.show();
							}
							isLoading = false;
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Any network or server error shows the no-network overlay and
							// disables pulling, leaving the reload button as the way back.
							nonetworklayout.setVisibility(View.VISIBLE);
					        layout_islogin.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
					        loadimg.setVisibility(View.GONE);
							forderList.onRefreshComplete();
							forderList.setMode(PullToRefreshBase.Mode.DISABLED);
							isLoading = false;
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
            // Volley retry policy: a 10-second timeout, one retry and a backoff multiplier of 1.0,
            // so the retry gets the same timeout.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
            ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
		
		}
	}

	/**
	 * Greys all three tabs and hides their underlines, then highlights the one matching strtab. A
	 * value other than "0", "1" or "2" leaves every tab grey.
	 */
	private void freshTab(String strtab) {
		tv_all.setTextColor(Color.rgb(137, 137, 137));
		tv_waitcomment.setTextColor(Color.rgb(137, 137, 137));
		tv_backmoney.setTextColor(Color.rgb(137, 137, 137));
		
		line01.setVisibility(View.GONE);
		line02.setVisibility(View.GONE);
		line03.setVisibility(View.GONE);
		
		if(strtab.equals("0")){
			tv_all.setTextColor(getResources().getColor(R.color.color_base2));
			line01.setVisibility(View.VISIBLE);
		}
		if(strtab.equals("1")){
			tv_waitcomment.setTextColor(getResources().getColor(R.color.color_base2));
			line02.setVisibility(View.VISIBLE);
		}		
		if(strtab.equals("2")){
			tv_backmoney.setTextColor(getResources().getColor(R.color.color_base2));
			line03.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	public void againorder(){
		Intent intent = new Intent();
		intent = new Intent(this,ClassificationActivity.class);
	    intent.putExtra("from", "classification");
	    
	    startActivity(intent); 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_to_lgoin_button:			// 跳转到登录
			Intent intent = new Intent();
		    intent.setClass(this, LoginActivity.class);
		    startActivity(intent);
			break;
		case R.id.tv_all:
			// Tab taps are ignored while a load is pending, so a page requested for one type
			// cannot be appended to another type's list. CartHelper.isCurrent must be set before
			// ty_order, which sends it as the type.
			if(!isLoading){
				freshTab("0");
				noordermsg.setText("您还没有订单");
				CartHelper.isCurrent = "0";
				currentpage = 0;
				ty_order("0");
			}
			break;
		case R.id.tv_waitcomment:
			if(!isLoading){
				freshTab("1");
				noordermsg.setText("没有待评价的订单");
				CartHelper.isCurrent = "1";
				currentpage = 0;
				ty_order("0");
			}
			break;
		case R.id.tv_backmoney:
			if(!isLoading){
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
	 * doInBackground does nothing. The task only defers the page-0 reload to onPostExecute on the
	 * main thread.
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
	 * Same deferral as GetDataTask, but it appends the next page instead of starting over.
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
	 * Frames are added once by load_animation during init. The setload methods then switch looping
	 * and restart this same drawable.
	 */
	private AnimationDrawable anim = new AnimationDrawable();
	private void load_animation( ) { 
		// Looks up drawables dh1 to dh5 by name and shows each for 200 ms, so one loop lasts one
		// second. A missing name yields id 0, and getDrawable then throws.
		for (int i = 1; i <= 5; i++) {
			int id = getResources().getIdentifier("dh"+i, "drawable", getPackageName());
			Drawable drawable = getResources().getDrawable(id);
			anim.addFrame(drawable, 200);
		}
		anim.setOneShot(false);
		loadimg.setImageDrawable(anim);
		anim.start();
	}
	private void setloadOnce(){
		anim.setOneShot(true);
	}
	/**
	 * Called before each request so the spinner loops and restarts.
	 */
	private void setloadNoOnce(){
		anim.setOneShot(false);
		anim.start();
	}
}

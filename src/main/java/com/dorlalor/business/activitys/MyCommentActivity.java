/*
 * Shows the user's submitted ratings in a grid you pull up to extend, loading them page by page
 * from the /myrateinfo endpoint and letting a rating be withdrawn through /orderratedelete. init
 * wires the views, starts a looping load animation and sends the first page request. Each
 * successful response appends rows to the data list the adapter reads, advances currentpage and
 * swaps the loading indicator for the header block. A successful withdrawal reloads the list from
 * page zero, and the bitmaps decoded into fields are recycled in onDestroy.
 */
package com.dorlalor.business.activitys;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import com.dorlalor.business.adapter.MyCommentAdapter;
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

public class MyCommentActivity extends BaseFragmentActivity{

	private ImageView userimg;
	private TextView tv_total;
	private TextView nickname;
	private PullToRefreshGridView mPullToRefreshGridView;
	/**
	 * Zero-based page index sent as the "page" field; it only advances after a response that has
	 * not yet reached the server-reported total, so it names the next page to request.
	 */
	private int currentpage=0;
	private MyCommentAdapter adapter;
	/**
	 * Rows backing the adapter; the same list instance is handed to MyCommentAdapter, so rows
	 * added or cleared here appear after notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> data=new ArrayList<Map<String,String>>();
	private ImageView backBtn;
	
	private ImageView icon_mycomment_bg;
	/**
	 * Held as fields rather than locals so onDestroy can recycle them.
	 */
	private Bitmap bitmap_icon_mycomment_bg,bitmap_icon_tuuyuucoin_userimg_0;
	private Bitmap bitmap_icon_tuuyuucoin_userimg_1;
	
	private RelativeLayout commenttop;
	private ImageView loadimg;
	private TextView loadtext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycomment);
		
		init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void init(){
		backBtn=(ImageView)findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				MyCommentActivity.this.finish();
			}
			
		});
		
		userimg=(ImageView) findViewById(R.id.userimg);
		// Both avatar bitmaps are decoded regardless of which one is shown, and onDestroy recycles
		// both.
		bitmap_icon_tuuyuucoin_userimg_0=ViewUtil.readBitMap(getApplicationContext(), R.drawable.icon_male_0);
		bitmap_icon_tuuyuucoin_userimg_1=ViewUtil.readBitMap(getApplicationContext(), R.drawable.icon_male_1);
		
		// Any "sex" value other than "0" or "1" leaves the image the layout already defines.
		if (getIntent().getStringExtra("sex").equals("0")) {
			userimg.setImageBitmap(bitmap_icon_tuuyuucoin_userimg_0);
		}else if(getIntent().getStringExtra("sex").equals("1")){
			userimg.setImageBitmap(bitmap_icon_tuuyuucoin_userimg_1);
		}
		
		icon_mycomment_bg=(ImageView) findViewById(R.id.icon_mycomment_bg);
		bitmap_icon_mycomment_bg=ViewUtil.readBitMap(getApplicationContext(), R.drawable.icon_mycomment_bg);
		icon_mycomment_bg.setImageBitmap(bitmap_icon_mycomment_bg);
		
		tv_total=(TextView) findViewById(R.id.tv_total);
		nickname=(TextView) findViewById(R.id.nickname);
		
		commenttop=(RelativeLayout) findViewById(R.id.commenttop);
		
		loadimg=(ImageView) findViewById(R.id.loadimg);
		
		loadtext=(TextView) findViewById(R.id.loadtext);
		// Started before any request, so it keeps running until a response or an error hides
		// loadimg.
		load_animation();
		
		mPullToRefreshGridView=(PullToRefreshGridView) findViewById(R.id.warelist);	
		// With only pulling from the end enabled, a pull goes through the else branch below and
		// loads the next page; the header branch only logs.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (refreshView.isHeaderShown()) {
							System.out.println("tuuyuu订单向上滑动");
						} else {
							System.out.println("tuuyuu订单向下滑动");
							
							// Type "1" appends the next page without clearing the existing rows.
							ty_integralson("1");
						}
					}
				});
		adapter=new MyCommentAdapter(this, data);
		mPullToRefreshGridView.setAdapter(adapter);
		
		// Type "0" clears the list and resets paging before the first request.
		ty_integralson("0");
	}
	
	/**
	 * Requests one page of ratings. Type "0" clears the rows, re-enables pulling and resets
	 * currentpage to 0 first; any other type sends the current currentpage and appends to what is
	 * already listed.
	 */
	private void ty_integralson(String type){
		if (type.equals("0")) {
			data.clear();
			adapter.notifyDataSetChanged();
			
			mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			currentpage=0;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", (currentpage)+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/myrateinfo", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Only status "0" fills the list; any other status still falls through to
						// end the refresh and reveal the header below.
						if (response.optString("status").equals("0")) {
							System.out.println("tuuyuu myrateinfo jsonobject:" + response.toString());
							
							tv_total.setText("已贡献"+response.optString("total")+"条评价");
							
							try {
								
								JSONArray ja=response.getJSONArray("info");
								for(int i=0;i<ja.length();i++){
									JSONObject jo=ja.getJSONObject(i);
									
									// Set on every row, so the nickname shown is the one from the
									// last row of the page.
									nickname.setText(jo.optString("nick_name"));
									
									Map<String, String> map=new HashMap<String, String>();
									map.put("nick_name", jo.optString("nick_name"));
									map.put("cvs_name", jo.optString("cvs_name"));
									map.put("cvs_rate", jo.optString("cvs_rate"));
									map.put("staff_rate", jo.optString("staff_rate"));
									map.put("rate_msg", jo.optString("rate_msg"));
									map.put("rate_time", jo.optString("rate_time"));
									map.put("order_id", jo.optString("order_id"));
									map.put("feedback_msg", jo.optString("feedback_msg"));
									// Each row also carries the "sex" intent extra alongside the
									// server fields.
									map.put("sex", getIntent().getStringExtra("sex"));
									
									data.add(map);
								}
								adapter.notifyDataSetChanged();
								
								// Paging assumes 20 rows per page: with total 55, page 1 holding
								// 20 rows gives 1*20+20 = 40, so currentpage becomes 2; page 2
								// holding 15 rows gives 2*20+15 = 55, so pulling is disabled.
								int total=Integer.valueOf(response.optString("total"));
								
								if ((currentpage*20+ja.length())==total) {
									System.out.println("第最后一页");
									mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
								}else{
									currentpage++;
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						System.out.println("tuuyuu integralson success:" + response.toString());
						
						// Runs on every response, matched in the error path, so the pull gesture
						// ends and the loading animation gives way to the header either way.
						mPullToRefreshGridView.onRefreshComplete();
						
						commenttop.setVisibility(View.VISIBLE);
						loadimg.setVisibility(View.GONE);
						loadtext.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mPullToRefreshGridView.onRefreshComplete();
						
						commenttop.setVisibility(View.VISIBLE);
						loadimg.setVisibility(View.GONE);
						loadtext.setVisibility(View.GONE);
						
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
					}
				}) {
			// JSON content headers plus the session id held by DemoApplication, sent with each
			// request.
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID",
						DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	/**
	 * 评论撤销
	 * @param forderID  此评论对应的订单ID
	 */
	public void ty_orderratedelete(String forderID) {
		System.out.println("tuuyuu ordercancel ORDERID:" + forderID);
		// Posts the order id to /orderratedelete. On status "0" the list is reloaded from page 0,
		// which also refreshes the total; any other status and any network error only show the
		// error toast.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", forderID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/orderratedelete", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("status").equals("0")) {
							// 重新获取数据
							ty_integralson("0");
							System.out.println("tuuyuu orderurge success:" + response.toString());
						} else {
							System.out.println("tuuyuu ordercancel success:" + response.toString());
							Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("tuuyuu fail:" + error.toString());
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID",
						DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each bitmap is recycled only if present and not yet recycled, and the field is then
		// cleared.
		if (bitmap_icon_mycomment_bg != null && !bitmap_icon_mycomment_bg.isRecycled()) {
			bitmap_icon_mycomment_bg.recycle();
			bitmap_icon_mycomment_bg=null;
		}
		if (bitmap_icon_tuuyuucoin_userimg_0 != null
				&& !bitmap_icon_tuuyuucoin_userimg_0.isRecycled()) {
			bitmap_icon_tuuyuucoin_userimg_0.recycle();
			bitmap_icon_tuuyuucoin_userimg_0 = null;
		}
		if (bitmap_icon_tuuyuucoin_userimg_1 != null
				&& !bitmap_icon_tuuyuucoin_userimg_1.isRecycled()) {
			bitmap_icon_tuuyuucoin_userimg_1.recycle();
			bitmap_icon_tuuyuucoin_userimg_1 = null;
		}
	}

	/**
	 * Left empty; view lookup happens in init.
	 */
	@Override
	protected void findViewById() {
		
	}
	
	/**
	 * 加载动画
	 */
	private void load_animation(){
		// Builds a looping frame animation from the drawables named dh1 through dh5, resolved by
		// name at runtime, each shown for 200 ms, for a 1 s cycle.
		AnimationDrawable anim = new AnimationDrawable();
		
		for (int i = 1; i <= 5;i++){
			int id = getResources().getIdentifier("dh" + i,
					"drawable", getPackageName());
			
			Drawable drawable = getResources().getDrawable(id);
			
			anim.addFrame(drawable, 200);
		}
		
		anim.setOneShot(false);
		
		loadimg.setImageDrawable(anim);
		
		anim.start();
	}
}

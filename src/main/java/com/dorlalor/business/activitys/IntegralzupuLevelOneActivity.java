/*
 * Shows the member's summary (nickname, level badge, totals) above a paged grid of friends loaded
 * from the friendslist endpoint. onCreate builds the views and the adapter over the shared data
 * list, then requests page 0, and each pull-up at the grid's end requests currentpage again. The
 * response listener fills the header and appends every friend to data. It then notifies the
 * adapter and either advances currentpage or turns pulling off once the last page has arrived. The
 * background bitmap decoded in init is recycled in onDestroy.
 */
package com.dorlalor.business.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.IntegralzupuLevelOneAdapter;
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

/**
 * 第一级列表，一层
 * */

public class IntegralzupuLevelOneActivity extends BaseFragmentActivity {	

    private ImageView backBtn;
	private TextView nickname, total, integral, levelname;
	private ImageView levelimg;
	
	private PullToRefreshGridView mPullToRefreshGridView;
	private IntegralzupuLevelOneAdapter adapter;
	/**
	 * Shared with the adapter by reference; rows are only appended, never cleared, so each page
	 * adds to the ones already shown.
	 */
	private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Zero-based index of the next page to fetch; it advances only after a successful page that
	 * was not the last.
	 */
	private int currentpage = 0;
	private TextView textView1;
	
	private ImageView icon_login_newbg;
	private Bitmap bitmap_icon_login_newbg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralzupu);
		init();
		ty_integralson("0", "1", currentpage + "");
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
	protected void onDestroy() {
	    super.onDestroy();
	    // Recycling frees the decoded pixels at once; the null and isRecycled checks stop a second
	    // recycle if onDestroy runs after the field was cleared.
	    if (bitmap_icon_login_newbg != null && !bitmap_icon_login_newbg.isRecycled()) {
	    	bitmap_icon_login_newbg.recycle();
	    	bitmap_icon_login_newbg = null;
	    }
	}

	private void init() {
		
		icon_login_newbg = (ImageView)findViewById(R.id.icon_login_newbg);
		// Decoded through ViewUtil.readBitMap and kept in a field so onDestroy can recycle it.
		bitmap_icon_login_newbg = ViewUtil.readBitMap(getApplicationContext(), R.drawable.icon_login_newbg);
		icon_login_newbg.setImageBitmap(bitmap_icon_login_newbg);
		
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntegralzupuLevelOneActivity.this.finish();
			}
		});

		//会员等级
		levelname = (TextView) findViewById(R.id.levelname); 

		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.warelist);
		// 设置只能上拉加载
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(final PullToRefreshBase<GridView> refreshView) {
						// Requests the page now in currentpage, which the previous successful
						// response has already advanced.
						ty_integralson("0", "1", currentpage + "");
							
					}

				});
		
		total = (TextView) findViewById(R.id.total); 
		integral = (TextView) findViewById(R.id.integral); 
		nickname = (TextView) findViewById(R.id.nickname);
		
		levelimg = (ImageView) findViewById(R.id.levelimg); 
		
		// The adapter receives the same data list that the response listener appends to, so
		// notifyDataSetChanged is enough to show new rows.
		adapter = new IntegralzupuLevelOneAdapter(this,data);
		mPullToRefreshGridView.setAdapter(adapter);
		
	}

	@Override
    protected void findViewById() {
    }
	
	/**
	 * mtype is not sent to the server; it is only checked locally to label rows, while muser_id
	 * and mpage make up the body.
	 */
	private void ty_integralson(final String muser_id, final String mtype, final String mpage) {
		JSONObject jsonObject = new JSONObject();
		try {
	        jsonObject.put("user_id", muser_id);
	        jsonObject.put("page", mpage);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("tuuyuu friendlist jsonobject:"+ jsonObject.toString());
		// The dialog and the pull indicator are both closed in each listener, so the grid can be
		// pulled again after either success or failure.
		this.showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources()
				.getString(R.string.address_base) + "/friendslist", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(response.optString("status").equals("0")){ 
							System.out.println("tuuyuu friendlist jsonobject:" + response.toString());
							nickname.setText(response.optString("nick_name"));
							// member_type "0" to "4" chooses the badge and label; the drawable
							// numbers do not follow the type order (type 1 uses icon 3, 2 uses 1,
							// 3 uses 2). Any other value keeps the previous badge and label.
							if(response.optString("member_type").equals("0")){
								levelimg.setImageResource(R.drawable.icon_levelimg_0);  
								levelname.setText("注册会员");
							} else if (response.optString("member_type").equals("1")){
								levelimg.setImageResource(R.drawable.icon_levelimg_3); 
								levelname.setText("铜牌会员");
							} else if (response.optString("member_type").equals("2")){
								levelimg.setImageResource(R.drawable.icon_levelimg_1); 
								levelname.setText("银牌会员");
							} else if (response.optString("member_type").equals("3")){
								levelimg.setImageResource(R.drawable.icon_levelimg_2); 
								levelname.setText("金牌会员");
							}  else if (response.optString("member_type").equals("4")){
								levelimg.setImageResource(R.drawable.icon_levelimg_4); 
								levelname.setText("钻石会员");
							}
							try {
								total.setText(response.optString("total"));
								integral.setText(response.optString("integral"));
								// getJSONArray throws JSONException if friends is missing, which
								// skips the list update and paging but still reaches
								// onRefreshComplete below.
								JSONArray ja = response.getJSONArray("friends");   
					            for(int i=0;i<ja.length();i++){  
					                JSONObject jo= ja.getJSONObject(i); 
					                Map<String, String> map = new HashMap<String, String>();
					                map.put("nick_name", jo.optString("nick_name"));
					                map.put("integral", jo.optString("integral"));
					                map.put("user_id", jo.optString("user_id"));
					                map.put("register_time", jo.optString("register_time"));
					                //直接或间接
					                if(mtype.equals("1")){
					                	map.put("tv_type", "直接好友贡献");
					                }
					                data.add(map);
					            }
					            adapter.notifyDataSetChanged(); //改变数据的需要刷新
					            // This local int shadows the total TextView field for the rest of
					            // the block.
					            int total = Integer.valueOf(response.optString("total"));
					            // Pages are taken to hold 20 friends. With total 45, page 0
					            // returning 20 gives 0*20+20=20, so currentpage becomes 1. Page 2
					            // returning 5 gives 2*20+5=45, which turns pulling off. Because
					            // the test is equality, a count that never lands exactly on total
					            // leaves pulling on.
					            if (currentpage * 20 + ja.length() == total) { 
					            	System.out.println("第最后一页");
					            	mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
								} else {
									//分页加1
									currentpage = currentpage + 1;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								System.out.println("tuuyuu解析异常:" + e.toString());
							}
						}
						// Runs whatever the status, so a reply whose status is not "0" still stops
						// the pull animation and dialog without showing any message.
						mPullToRefreshGridView.onRefreshComplete();
						hideCustomProgressDialog();
						System.out.println("tuuyuu integralson success:" + response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:" + error.toString());
						mPullToRefreshGridView.onRefreshComplete();
						hideCustomProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8"); 
				// SessionID is read from DemoApplication when Volley builds the request, so each
				// page uses the session current at that moment.
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplication()).getRequestQueue().add(jsonRequest);
	}
	 
	  
}

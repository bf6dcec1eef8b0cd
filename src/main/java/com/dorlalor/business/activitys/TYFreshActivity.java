/*
 * Shows a fresh-produce channel: a horizontal row of first-level category tabs, the sub-categories
 * of the selected tab, and a paged two-column product grid. onCreate posts to "/fclassification2"
 * and then "/fclassification" with id "-1". Those responses build the tabs, and selecting a tab
 * loads its sub-categories and its products from "/fcateproduct" or "/fspecialgoods", chosen by
 * the tab's "type". A background Runnable sends message 1 to the handler every second; once a
 * product response carries a non-empty grouplist, the handler flips a group-buy banner every fifth
 * tick. Group-buy popups chain from a list of open groups to a join confirmation to a quantity
 * picker that starts the order screen, all reading the product row at curren_click_postion in
 * data.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.TyFreshgrouplistAdapter3;
import com.dorlalor.business.adapter.TyFreshlistAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.widgets.MyHorizontalScrollView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：生鲜频道
 */
public class TYFreshActivity extends  BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Ticker runnable started in onCreate; it runs on the thread kept in th, which onDestroy
	 * interrupts.
	 */
	Runnable MyThread;
	private LinearLayout classlayout;
	private RelativeLayout twolevellayout = null;
	/**
	 * Filled in parallel by initView_level2 with one entry per first-level tab, so index i here
	 * matches the tab whose view id is i. The bottom-view list is what a tab click walks to move
	 * the underline.
	 */
	private ArrayList<TextView> array_textview = new ArrayList<TextView>();
	private ArrayList<View> array_bottomview = new ArrayList<View>();
	/**
	 * Rows backing the product grid. Each map holds a left product under plain keys and an
	 * optional right product under keys ending in "2". On a first-page load, positions 0 and 1 are
	 * empty placeholder rows. The popups index this list with curren_click_postion.
	 */
	protected ArrayList<Map<String, Object>> data;
	private TyFreshlistAdapter adapter;
	private PullToRefreshGridView mPullToRefreshGridView;
	
	/**
	 * Zero-based page sent as "page" by fcateproduct. A tab click resets it to 0, and each product
	 * response that has not yet reached "total" increments it.
	 */
	private int currentpage = 0;
	int screen_width;
	
	/**
	 * Sub-categories of the selected tab, handed to the adapter. After a sub-category load it
	 * refers to the same object as the list field, not a copy.
	 */
	private ArrayList<HashMap<String,String>> toplist = new ArrayList<HashMap<String,String>>();
	private MyHorizontalScrollView hscrollview ;
	/**
	 * Id of the first-level category whose sub-categories last loaded successfully;
	 * pull-to-refresh pages products under it. It starts at "-1" until a tab's sub-categories
	 * arrive.
	 */
	private String onelevel_mid="-1";
	/**
	 * First-level tabs. Both fclassificationSpecial and the fclassification("-1") response append
	 * to it, so the tab row shows the fclassification2 entries first, then the fclassification
	 * entries.
	 */
	ArrayList<HashMap<String,String>> listonlevel = new ArrayList<HashMap<String,String>>();
	/**
	 * Sub-categories from fclassification for an id other than "-1". Every fclassification
	 * response clears it first, including the "-1" response.
	 */
	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	private ImageView iv_search;
	private ImageView iv_share;
	//监听
	private ImageView back;
	/**
	 * Created and registered again on every share tap.
	 */
	private IWXAPI wxApi;
	
	/**
	 * Each popup is built anew every time it is shown; its field holds the latest one so its
	 * buttons can dismiss it.
	 */
	private PopupWindow popuWindow_grouplist, popuWindow_selectcount , popuWindow_addgroup;
	//拼单轮询
	private JSONArray grouplist ;
	private LinearLayout rl_group;
	private ImageView lb_img;
	private TextView lb_tv;
	/**
	 * time counts handler ticks once isLX is true; time_img picks which grouplist entry the banner
	 * shows next.
	 */
	private int time = 0;
	private int time_img = 0;
	//请求队列
    RequestQueue mQueue;
	/**
	 * Gate for the banner ticker. Only fcateproduct sets it true, and only onDestroy sets it
	 * false, so once one page has group buys the banner keeps cycling.
	 */
	Boolean isLX = false;
	/**
	 * Created on the thread that constructs the activity, the main thread, so messages posted from
	 * MyThread are handled on the UI thread where touching views is allowed.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isLX) {
					// The first toggle waits for time to reach 5. After that the banner flips at
					// 10, 15 and so on, so it shows for five ticks and hides for five. For
					// example, at time 5 it becomes visible, and at time 10 it hides.
					if (time % 5 == 0 && time > 0) {
						if (rl_group.getVisibility() == View.VISIBLE) {
							rl_group.setVisibility(View.GONE);
						} else {
							rl_group.setVisibility(View.VISIBLE);
							try {
								if (grouplist.length() > 0) {
									// The modulo cycles through the entries. With 3 entries,
									// successive showings use indexes 0, 1, 2, then 0 again. The
									// index only advances when the banner is shown, not when it
									// hides.
									JSONObject jo = grouplist.getJSONObject(time_img
											% grouplist.length());
									DemoApplication.getInstance().loadBitmaps(
											lb_img, jo.optString("product_url"),
											ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
									lb_tv.setText(jo.optString("store_name") + "的"
											+ jo.optString("nick_name") + "发起了拼单");
								}
								time_img++;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// Counts only while isLX is true, so the five-tick rhythm starts from the
					// first group-buy response.
					time++;

				}
				break;

			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tyfresh);
		// Views must be looked up before any request starts, because the response callbacks write
		// to them.
		initView();
		//生鲜的分类接口
				fclassificationSpecial("-1");
		MyThread =new MyThread();
		// The ticker thread lives until onDestroy interrupts it; it does nothing visible until
		// isLX becomes true.
		th = new Thread(MyThread);
		th.start();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	  private void initView(){

		classlayout=(LinearLayout)this.findViewById(R.id.classlayout);
		rl_group = (LinearLayout) findViewById(R.id.rl_group);
		lb_img = (ImageView) findViewById(R.id.lb_img);
		lb_tv = (TextView) findViewById(R.id.lb_textview);
		twolevellayout = (RelativeLayout) findViewById(R.id.twolevelayout);
		hscrollview = (MyHorizontalScrollView)findViewById(R.id.hscrollview);
		layout_fresh_two_classification = (RelativeLayout)findViewById(R.id.layout_fresh_two_classification);
		
		mPullToRefreshGridView = (PullToRefreshGridView)this.findViewById(R.id.warelist);
		// Only pulling up at the end of the grid triggers a load, which appends the next page.
		mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
		mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pages the last selected category with the endpoint recorded in currentisSpecial.
				// Type "1" means no placeholder rows are added, so the new products append after
				// the existing rows.
				fcateproduct(onelevel_mid,"-1", toplist, "1",currentisSpecial);
			}
		});
		// The adapter is bound to this list instance. Later code clears and refills it in place,
		// then calls notifyDataSetChanged instead of replacing it.
		data = new ArrayList<Map<String, Object>>();
		adapter = new TyFreshlistAdapter(this, data, R.layout.layout_favwarelist_item,
				new String[]{"name","id","img","price","capacity_description"},
				new int[]{R.id.goodsname,R.id.ware_id,R.id.cartitemimg,R.id.goodsvalue,R.id.capacity_description}, ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
		mPullToRefreshGridView.setAdapter(adapter);
		

		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new OnClickListener() {
		    							
		    							@Override
		    							public void onClick(View v) {
		    								finish();
		    							}
		    						});

		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TYFreshActivity.this,
						TYFreshSearchActivity.class);
				startActivity(intent);
			}
		});

		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The API object is created and registered on each tap, before the message is
				// built.
				wxApi = WXAPIFactory.createWXAPI(getApplicationContext(),
						"YOUR_WECHAT_APP_ID");
				wxApi.registerApp("YOUR_WECHAT_APP_ID");
				
				WXMiniProgramObject miniProgram = new WXMiniProgramObject();
				//兼容低版本的网页链接
			     miniProgram.webpageUrl = "http://www.qq.com";
				//小程序原始id
			     miniProgram.userName = "YOUR_MINI_PROGRAM_ID";
			     //小程序页面路径
			     miniProgram.path = "/pages/youxianding/index/index";
				
				WXMediaMessage msg = new WXMediaMessage(miniProgram);
				msg.title = "悠鲜订";
				msg.description = "悠鲜订";
				 // The bundled logo becomes the thumbnail after Bitmap2Bytes scales its longest
				 // side to 500 px and encodes it as JPEG.
				 Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xcx_logo);
			     msg.thumbData = Bitmap2Bytes(bitmap);				
				
				Req req = new Req();
				req.message = msg;
				// Sends the mini-program card to the timeline scene rather than to a single chat.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(req);		

			}
		});
		  WindowManager wm = this.getWindowManager();
			   
		  // Display width in pixels, read once after the views are set up.
		  screen_width = wm.getDefaultDisplay().getWidth();
	}
	
	  /**
	   * Scales so the longest side becomes 500 px and the other keeps the aspect ratio. For
	   * example, 1000×600 gives 500×300 and 400×800 gives 250×500. Smaller images are enlarged the
	   * same way: 100×50 gives 500×250.
	   */
	  private Bitmap scaledForShare(Bitmap bm ) {
		// 压缩后最长边的像素数
		double maxSize = 500.00;
		// 获取bitmap的宽和高
		int bm_w = bm.getWidth();
		int bm_h = bm.getHeight();
		int bm_w_press = 0;
		int bm_h_press = 0;
		// 判断宽高大小，按最长边等比压缩
		if (bm_w >= bm_h) {
			bm_w_press = (int) maxSize;
			// The cast applies to the product before dividing, so this is integer division that
			// truncates. For 1000×600: (int)(500×600) = 300000, and 300000 / 1000 = 300.
			bm_h_press = (int) (maxSize * bm_h) / bm_w;
		} else {
			bm_w_press = (int) ((maxSize * bm_w) / bm_h);
			bm_h_press = (int) maxSize;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(1, 1);
		// 得到压缩后的bitmap
		Bitmap scaled = Bitmap.createScaledBitmap(bm, bm_w_press, bm_h_press, true);

		 
		return scaled;
	}
	//bitmap转byte
		private byte[] Bitmap2Bytes(Bitmap bm) {
			// Holds the encoded bytes in memory; no file is written.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			//压缩图片
			Bitmap scaled = scaledForShare(bm);
			// Quality 80 out of 100 trades size against fidelity for the share thumbnail.
			scaled.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			return baos.toByteArray();
		}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.login:{
				Intent intent = new Intent();
				intent.setClass(TYFreshActivity.this.getApplicationContext(), LoginActivity.class);
				TYFreshActivity.this.startActivity(intent);
			}
    	}
	}
	@Override
	protected void findViewById() {
		
	}
	Thread th;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isLX = false;
		th.interrupt();
		th = null;

	}
	
	//回调执行
		private void initView_level2(final ArrayList<HashMap<String,String>> list){
			twolevellayout.removeAllViews();
			array_bottomview.clear();
			array_textview.clear();
			for(int i=0;i<list.size();i++){
				LayoutInflater inflater = LayoutInflater.from(this);
				// Inflating with a root attaches the item to twolevellayout and returns the root.
				// The lookup then finds the new item only because earlier items were renumbered by
				// setId below and no longer carry the itemxml2 id.
				View view = inflater.inflate(R.layout.activity_fresh_item_twolevel, twolevellayout).findViewById(R.id.itemxml2);
				view.setX(twolevellayout.getHeight()*90/50*i);
				view.setY(0);
				// The id doubles as the tab index: the click handler uses it for the scroll
				// offset, and it keeps the next lookup above from finding this item.
				view.setId(i);
				final RelativeLayout classificationitembg = (RelativeLayout) view.findViewById(R.id.classificationitembg);
				TextView tv = (TextView)view.findViewById(R.id.classification_title);
				
				tv.setText(list.get(i).get("name"));
				array_textview.add(tv);
				
				final View bottomview = (View)view.findViewById(R.id.bottomview);
				array_bottomview.add(bottomview);
				// Auto-selects the first tab. Its sub-category and product requests run in
				// parallel, so their responses can arrive in either order.
				if(i==0){
					bottomview.setVisibility(View.VISIBLE);
					tv.setTextColor(Color.rgb(54, 33, 20));
					fclassification(list.get(i).get("id"));
					adapter.setid1(list.get(i).get("id"));
					adapter.setToplist(toplist);
					adapter.notifyDataSetChanged();
					// Type "1" marks an ordinary category served by "/fcateproduct". Any other
					// type is treated as a featured list from "/fspecialgoods", and the entry's
					// "url" is passed to the adapter for it.
					if(list.get(0).get("type").equals("1")){
						//普通商品
						adapter.setIsSpecial("no");
						adapter.notifyDataSetChanged();
						fcateproduct(list.get(i).get("id"),"-1", list, "0","no");
						currentisSpecial = "no";
					}else{
						//精选商品
						System.out.println("tuuyuu ad special:"+(String)list.get(i).get("url"));
						adapter.setSpecialUrl(list.get(i).get("url"));
						adapter.setIsSpecial("yes");
						adapter.notifyDataSetChanged();
						fcateproduct(list.get(i).get("id"),"-1", list, "0","yes");
						currentisSpecial = "yes";
					}
				}
				// The tag carries the category id read back in the click handler.
				view.setTag((String)list.get(i).get("id"));
				view.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {	
						// A tab click starts over: it clears the rows, resets the page to 0, and
						// turns pull-up back on in case the last category reached its end and was
						// set to DISABLED.
						data.clear();
						adapter.notifyDataSetChanged();
						currentpage = 0;
						mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
						for(int k=0;k<array_bottomview.size();k++){
							array_bottomview.get(k).setVisibility(View.INVISIBLE);
						}
						bottomview.setVisibility(View.VISIBLE);
						
						fclassification((String)v.getTag());
						adapter.setid1((String)v.getTag());
						//普通商品和精选
						for(int p=0; p < list.size(); p++){
							if(list.get(p).get("id").equals((String)v.getTag())){
								if(list.get(p).get("type").equals("1")){
									//普通商品
									adapter.setIsSpecial("no");
									adapter.notifyDataSetChanged();
									fcateproduct((String)v.getTag(), "-1", list, "0","no");
									currentisSpecial = "no";
								}else{
									//精选商品
									adapter.setIsSpecial("yes");
									adapter.notifyDataSetChanged();
									fcateproduct((String)v.getTag(), "-1", list, "0","yes");
									currentisSpecial = "yes";
								}
							}
						}
						
						//移动滚动条
						if(v.getId()==0){
							hscrollview.smoothScrollTo(classificationitembg.getWidth()*v.getId(), 0);
						} else{
							hscrollview.smoothScrollTo(classificationitembg.getWidth()*(v.getId()-1), 0);
						}
					}});
				
			}
			// Widens the row to fit every tab at 90/50 of the row height each, so the horizontal
			// scroll view can scroll across all of them.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(twolevellayout.getHeight()*90/50*list.size(),twolevellayout.getHeight());
			twolevellayout.setLayoutParams(lp);
		
		}
	
	//请求1
	private void fclassification(final String mid){
		JSONObject jsonObject = new JSONObject();
		try {
			
			jsonObject.put("id",mid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("tuuyuu fclassifiction canshu:"+jsonObject);
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST,
				getResources().getString(R.string.address_base)
						+ "/fclassification",
				jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Cleared before the status is checked, so a failed or non-zero response
						// also leaves the sub-category list empty.
						list.clear();
						System.out.println("tuuyuu fclassifiction:"+response.toString());
						boolean res = response.optString("status").equals("0");
						if (res) {
							JSONArray ja;
							try {
								ja = response.getJSONArray("category");
								for (int i = 0; i < ja.length(); i++) {

									JSONObject jo = ja.getJSONObject(i);
									HashMap<String,String> map = new HashMap<String,String>();
									map.put("id", jo.optString("id"));
									map.put("url", jo.optString("url"));
									map.put("name", jo.optString("name"));
									map.put("type",jo.optString("type"));

									if(mid.equals("-1")){
										listonlevel.add(map);
									}else{
										list.add(map);
									}
								}
								
								// The appended entry has no "type" key, unlike the server-provided
								// ones.
								if(!mid.equals("-1")){
									//加上最后一个查看全部的
									HashMap<String,String> map = new HashMap<String,String>();
									map.put("id", "-1");
									map.put("url", "");
									map.put("name", "查看全部");
									list.add(map);
								}
								if(mid.equals("-1")){
								initView_level2(listonlevel);
								}else{
									//商品列表的固定分类
									toplist = list;
									onelevel_mid = mid;
									System.out.println("tuuyuu fclassifiction acanshu:"+toplist.size());
									adapter.setToplist(toplist);
									adapter.notifyDataSetChanged();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only shows the generic error toast; nothing is retried
						// and the previous lists stay as they were.
						Toast.makeText(TYFreshActivity.this.getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
			
					}
				}){
			@Override
			public Map<String, String> getHeaders(){
				HashMap<String,String> headers = new HashMap<String,String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "12345");
				return headers;
			}
		};
		// Queued on the shared Volley queue, which delivers the listeners on the main thread, so
		// they can update views directly.
		ByklVolley.getInstance(this.getApplication()).getRequestQueue().add(jsonRequest);
		
	}
	//请求1.2生鲜分类请求
		private void fclassificationSpecial(final String mid){
			JSONObject jsonObject = new JSONObject();
			try {
				
				jsonObject.put("id","-1");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
					Method.POST,
					getResources().getString(R.string.address_base)
							+ "/fclassification2",
					jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							System.out.println("tuuyuu fclassifiction2:"+response.toString());
							boolean res = response.optString("status").equals("0");
							if (res) {
								JSONArray ja;
								try {
									ja = response.getJSONArray("category");
									for (int i = 0; i < ja.length(); i++) {

										JSONObject jo = ja.getJSONObject(i);
										HashMap<String,String> map = new HashMap<String,String>();
										map.put("id", jo.optString("id"));
										map.put("url", jo.optString("url"));
										map.put("name", jo.optString("name"));
										map.put("type",jo.optString("type"));
										//生鲜商品
										listonlevel.add(map);
										
									}
									
									//调用请求1
									fclassification("-1");
									
									
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(TYFreshActivity.this.getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
							System.out.println("tuuyuu fail:" + error.toString());
				
						}
					}){
				@Override
				public Map<String, String> getHeaders(){
					HashMap<String,String> headers = new HashMap<String,String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					headers.put("SessionID", "12345");
					return headers;
				}
			};
			ByklVolley.getInstance(this.getApplication()).getRequestQueue().add(jsonRequest);
			
		}	
	
	/**
	 * Container for a grid of up to ten category cells laid out by freshHotSellUI.
	 */
	private RelativeLayout layout_fresh_two_classification;
	//范围生鲜首页固定分类
	private void freshHotSellUI( ArrayList<HashMap<String,String>> mlist){
		layout_fresh_two_classification.removeAllViews();
		System.out.println("tuuyuu erji hout:"+mlist.size());
		for(int i=0;i<mlist.size() && i < 10;i++){
			LayoutInflater inflater = LayoutInflater.from(this);
			// As in initView_level2, the lookup finds the newly inflated cell because setId below
			// renames the earlier ones.
			View view = inflater.inflate(R.layout.activity_tyfresh_item_twolevel, layout_fresh_two_classification).findViewById(R.id.itemxml3);
			System.out.println("tuuuu height:"+twolevellayout.getHeight()*70/50*i);
			view.setX(layout_fresh_two_classification.getWidth()/5*(i%5));
			if(i < 5){
				view.setY(0);
			}else{
				view.setY(layout_fresh_two_classification.getHeight()/2);
			}
			
			view.setId(i);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.classificationitembg);
			TextView tv =  (TextView) view.findViewById(R.id.name);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			// Cell 9, and the cell at the last index of the list field, show the bundled "more"
			// icon and "查看全部" instead of a loaded image; only other cells are added to
			// array_textview.
			if(i != 9 && i != (list.size()-1)){
				DemoApplication.getInstance().loadBitmaps(img, mlist.get(i).get("url"), ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
				tv.setText( mlist.get(i).get("name"));
				array_textview.add(tv);
			}else{
				img.setImageResource(R.drawable.icon_fresh_more);
				tv.setText("查看全部");
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layout_fresh_two_classification.getWidth()/5,layout_fresh_two_classification.getHeight()/2);
			view.setLayoutParams(lp);
			view.setId(i);
			view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					
				}
			});
		}
	}
	
	//商品列表
		//当前级别的分类
		private String currentisSpecial = "";
		/**
		 * Requests one page of products. For isSpecial "yes", the category id is sent as "type" to
		 * "/fspecialgoods". Otherwise "type" is "0" and both kind codes go to "/fcateproduct". The
		 * type argument "0" marks a first load, which adds the two placeholder rows; the products
		 * are appended to data.
		 */
		private void fcateproduct(final String l_kind_code,final String m_kind_code, final ArrayList<HashMap<String,String>> kklist,final String type,final String isSpecial){
			JSONObject jsonObject = new JSONObject();
			try {
				// The page number is sent as a string.
				jsonObject.put("page",currentpage+"");
				if(isSpecial.equals("yes")){
					jsonObject.put("type",l_kind_code);
				}else{
					//普通商品列表
					jsonObject.put("type","0");
					jsonObject.put("l_kind_code", l_kind_code);
					jsonObject.put("m_kind_code", m_kind_code);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String cateurl ="";
			if(isSpecial.equals("yes")){
				cateurl = "/fspecialgoods";
			}else{
				cateurl = "/fcateproduct";
			}
			System.out.println("tuuyuu fcateproduct 参数:"+jsonObject.toString());
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
					Method.POST,
					getResources().getString(R.string.address_base) + cateurl,
					jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							System.out.println("tuuyuu fcateproduct:"+response.toString());
							boolean res = response.optString("status").equals(
									"0");
							if (res) {
								try {
									//拼单轮询
									grouplist = response.getJSONArray("grouplist");
									if(grouplist.length()>0){
										isLX  = true;
									}
									JSONArray ja = response.getJSONArray("result");
									
									//每行放两个商品，行数为商品数折半
									ArrayList<Map<String, Object>> data_temp = new ArrayList<Map<String, Object>>();
									int listsize = 0;
									// Row count is the product count rounded up by halves. For
									// example, 5 products give 3 rows, and the last row has only a
									// left product.
									if(ja.length()%2 == 0){
										listsize = ja.length() / 2 ;
									}else{
										listsize = ja.length() / 2 +1;
									}
									
									//设置幻灯片
									JSONArray ja_slide = response.getJSONArray("advert");
									// The slider is replaced with this response's adverts on every
									// page, not only the first.
									adapter.setSliderArray(ja_slide);
									
									//首次加载时的两个空占位项
									Map<String, Object> map1 = new HashMap<String, Object>();
									map1.put("product_no", "");
									map1.put("product_name", "");
									map1.put("summary_url", "");
									map1.put("product_sumary", "");
									map1.put("sales_qty", "");
									map1.put("market_price", "");
									map1.put("video_url", "");
									map1.put("sku_desc", "");
									map1.put("sku", "");
									map1.put("unit_price", "");
									map1.put("stock_qty", "");
									map1.put("sku_sales_count", "");
									map1.put("grade", "");
									map1.put("producing_area", "");
									map1.put("prod_size", "");
									// The same empty map is added twice, so on a first load
									// product rows begin at position 2 of data.
									if(type.equals("0")){
										data.add(map1);
										data.add(map1);
									}
									
									for (int i = 0; i < listsize; i++) {
										
										Map<String, Object> map = new HashMap<String, Object>();
										//左侧
										JSONObject jo = ja.getJSONObject(i*2);
										map.put("product_no", jo.optString("product_no"));
										map.put("product_name", jo.optString("product_name"));
										map.put("summary_url",
												jo.optString("sumary_url"));
										map.put("product_sumary",
												jo.optString("product_sumary"));
										map.put("sales_qty",
												jo.optString("sales_qty"));
										map.put("market_price",
												jo.optString("market_price"));
										map.put("video_url",
												jo.optString("video_url"));
										map.put("sku_desc",
												jo.optString("sku_desc"));
										map.put("sku",
												jo.optString("sku"));
										map.put("unit_price",
												jo.optString("unit_price"));
										map.put("stock_qty",
												jo.optString("stock_qty"));
										map.put("sku_sales_count",
												jo.optString("sku_sales_count"));
										map.put("grade",
												jo.optString("grade"));
										map.put("producing_area",
												jo.optString("producing_area"));
										map.put("prod_size",
												jo.optString("prod_size"));
										//拼单增加字段
										map.put("g_sku_cnt", jo.optString("g_sku_cnt"));
										map.put("g_box_cnt", jo.optString("g_box_cnt"));
										map.put("remain_count", jo.optString("remain_count"));
										map.put("ready_count", jo.optString("ready_count"));
										map.put("box_sku", jo.optString("box_sku"));
										map.put("box_price", jo.optString("box_price"));
										map.put("box_sku_desc", jo.optString("box_sku_desc"));
										map.put("group_p_price", jo.optString("group_p_price"));
										map.put("group_profit", jo.optString("group_profit"));
										map.put("unit_p_price", jo.optString("unit_p_price"));
										map.put("unit_profit", jo.optString("unit_profit"));
										map.put("box_p_price", jo.optString("box_p_price"));
										map.put("box_profit", jo.optString("box_profit"));
										map.put("video_url", jo.optString("video_url"));									
										map.put("box_enable", jo.optString("box_enable"));
										map.put("unit_enable", jo.optString("unit_enable"));
										map.put("group_enable", jo.optString("group_enable"));
										
										// Records the requested category code with each product,
										// since the server entry is not read for it.
										map.put("l_kind_code", l_kind_code);
										map.put("net_weight", jo.optString("net_weight"));
										//添加秒杀商品关键字
										map.put("hot_sale_price", jo.optString("hot_sale_price"));
										//剩余数量
										map.put("stock_qty", jo.optString("stock_qty"));
										map.put("profit_hot_sale_price", jo.optString("profit_hot_sale_price"));
										map.put("hot_sale_beg_time", jo.optString("hot_sale_beg_time"));
										map.put("hot_sale_end_time", jo.optString("hot_sale_end_time"));
										map.put("hot_sale_count_down", jo.optString("hot_sale_count_down"));
										map.put("hot_sale_qty", jo.optString("hot_sale_qty"));
										//左侧重点添加商品标识
										map.put("mark_type", jo.optString("mark_type"));
										//右侧有存在的话
										if (ja.length() > i*2+1) {
											JSONObject jo1 = ja.getJSONObject(i*2+1);
											map.put("product_no2",
													jo1.optString("product_no"));
											map.put("product_name2",
													jo1.optString("product_name"));
											map.put("summary_url2",
													jo1.optString("sumary_url"));
											map.put("stock_qty2",
													jo1.optString("stock_qty"));
											map.put("product_sumary2",
													jo1.optString("product_sumary"));
											map.put("sales_qty2",
													jo1.optString("sales_qty"));
											map.put("market_price2",
													jo1.optString("market_price"));
											map.put("video_url2",
													jo1.optString("video_url"));
												map.put("sku_desc2",
														jo1.optString("sku_desc"));
											
											map.put("sku2",
													jo1.optString("sku"));
											map.put("unit_price2",
													jo1.optString("unit_price"));
											map.put("stock_qty2",
													jo1.optString("stock_qty"));
											map.put("sku_sales_count2",
													jo1.optString("sku_sales_count"));
											map.put("grade2",
													jo1.optString("grade"));
											map.put("producing_area2",
													jo1.optString("producing_area"));
											map.put("prod_size2",
													jo1.optString("prod_size"));
											//拼单增加字段
											map.put("g_sku_cnt2", jo1.optString("g_sku_cnt"));
											map.put("g_box_cnt2", jo1.optString("g_box_cnt"));
											map.put("remain_count2", jo1.optString("remain_count"));
											map.put("ready_count2", jo1.optString("ready_count"));
											map.put("box_sku2", jo1.optString("box_sku"));
											map.put("box_price2", jo1.optString("box_price"));
											map.put("box_sku_desc2", jo1.optString("box_sku_desc"));
											map.put("group_p_price2", jo1.optString("group_p_price"));
											map.put("group_profit2", jo1.optString("group_profit"));
											map.put("unit_p_price2", jo1.optString("unit_p_price"));
											map.put("unit_profit2", jo1.optString("unit_profit"));
											map.put("box_p_price2", jo1.optString("box_p_price"));
											map.put("box_profit2", jo1.optString("box_profit"));
											map.put("video_url2", jo1.optString("video_url"));									
											map.put("box_enable2", jo1.optString("box_enable"));
											map.put("unit_enable2", jo1.optString("unit_enable"));
											map.put("group_enable2", jo1.optString("group_enable"));
											
											map.put("l_kind_code2", l_kind_code);
											map.put("net_weight2", jo1.optString("net_weight"));
											map.put("hot_sale_price2", jo1.optString("hot_sale_price"));
											map.put("profit_hot_sale_price2", jo1.optString("profit_hot_sale_price"));
											map.put("hot_sale_beg_time2", jo1.optString("hot_sale_beg_time"));
											map.put("hot_sale_end_time2", jo1.optString("hot_sale_end_time"));
											map.put("hot_sale_count_down2", jo1.optString("hot_sale_count_down"));
											map.put("hot_sale_qty2", jo1.optString("hot_sale_qty"));
											
											map.put("mark_type2", jo1.optString("mark_type"));
										}
										data.add(map);
									}
									// Sizes for the adapter's category strip, taken from the
									// laid-out views at response time.
									adapter.setToplistItemWidth(classlayout.getWidth());
									adapter.setToplistItemHeight(hscrollview.getHeight()*4);
									
									System.out.println("kkk:"+data.size());
									
									adapter.notifyDataSetChanged();
									mPullToRefreshGridView.onRefreshComplete();
									// Assumes 20 products per earlier page. For example, on page 2
									// with 7 results and total "47", 7 + 2×20 = 47, so paging
									// stops; any other sum moves to the next page. "total" must
									// parse as an integer.
									if (ja.length() + currentpage * 20 == Integer.valueOf(response.optString("total")))
										mPullToRefreshGridView.setMode(Mode.DISABLED);
									else
										currentpage++;
								} catch (JSONException e) {
									e.printStackTrace();
									mPullToRefreshGridView.onRefreshComplete();
								}
							} else {
								// A non-"0" status just ends the pull animation; rows and page
								// stay unchanged.
								mPullToRefreshGridView.onRefreshComplete();
							}
						}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(TYFreshActivity.this.getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
							System.out.println("tuuyuu fail:" + error.toString());
							mPullToRefreshGridView.onRefreshComplete();
						}
					}){
				@Override
				public Map<String, String> getHeaders(){
					HashMap<String,String> headers = new HashMap<String,String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					headers.put("SessionID", "12345");
					return headers;
				}
			};
			ByklVolley.getInstance(this.getApplication()).getRequestQueue().add(jsonRequest);	
		}
		
		
		/**
		 * Row in data whose group list was last requested; the join confirmation reads the product
		 * fields from this row.
		 */
		private int curren_click_postion = 0;
		//当前的页码
		private int current_grouplist_page = 0;
		/**
		 * Rows of the group-list popup. The list is cleared when a new popup opens and appended to
		 * by getFreshOrderList_More.
		 */
		private ArrayList<Map<String, Object>> data_grouplist = new ArrayList<Map<String, Object>>();
		//获取某个商品的拼单列表
		public void getFreshOrderList(final String wareid,final int postion,final String oneortwo){
			curren_click_postion = postion;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("product_no", wareid);
				jsonObject.put("page","0");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("tuuyuu 获取拼单列表:"+jsonObject.toString());
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
					Method.POST,
					getResources().getString(R.string.address_base) + "/fgrouplist",
					jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							System.out.println("tuuyuu 获取拼单列表:"+response.toString());
							boolean res = response.optString("status").equals(
									"0");
							if (res) {
								try {
									JSONArray ja = response.getJSONArray("grouplist");
									if(ja.length() > 0){
										initPopuWindow_grouplist(wareid, postion , ja, oneortwo, response.optString("total"));
									}else{
										Toast.makeText(TYFreshActivity.this, "暂时没有拼单可供参加", 1000).show();
									}
									
								}catch(JSONException e){
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
						
							Toast.makeText(TYFreshActivity.this.getApplicationContext(), getString(R.string.text_error_exception),  Toast.LENGTH_SHORT).show();
							System.out.println("tuuyuu fail:" + error.toString());
						}
					}){
				@Override
				public Map<String, String> getHeaders(){
					HashMap<String,String> headers = new HashMap<String,String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					// Uses the logged-in session id kept by the application instance.
					headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
					return headers;
				}
			};
			ByklVolley.getInstance(this.getApplicationContext()).getRequestQueue().add(jsonRequest);	
		}

	//获取更多拼单
		public void getFreshOrderList_More(final String wareid,int postion,final String oneortwo){
			curren_click_postion = postion;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("product_no", wareid);
				jsonObject.put("page",current_grouplist_page+"");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("tuuyuu 获取拼单列表more:"+jsonObject.toString());
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
					Method.POST,
					getResources().getString(R.string.address_base) + "/fgrouplist",
					jsonObject, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							System.out.println("tuuyuu 获取拼单列表more:"+response.toString());
							boolean res = response.optString("status").equals(
									"0");
							if (res) {
								try {
									JSONArray ja = response.getJSONArray("grouplist");
									for(int i=0 ; i < ja.length() ; i++){
										try {
											JSONObject jo = ja.getJSONObject(i);
											Map<String, Object> map1 = new HashMap<String, Object>();
											map1.put("nick_name", jo.optString("nick_name"));
											map1.put("group_id", jo.optString("group_id"));
											map1.put("count_down", jo.optString("count_down"));
											map1.put("ready_count", jo.optString("ready_count"));
											map1.put("remain_count", jo.optString("remain_count"));
											map1.put("sku", jo.optString("sku"));
											map1.put("oneortwo", oneortwo);
											data_grouplist.add(map1);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} 
									adapter_grouplist.notifyDataSetChanged();
									// Paging stops once the rows held equal "total". For example,
									// with total "25", an append that brings the list to 25
									// disables pull-up; otherwise the page counter advances.
									if (data_grouplist.size() == Integer.valueOf(response.optString("total"))) {
										mPullToRefreshGridView_group.setMode(Mode.DISABLED);
									} else {
										current_grouplist_page++;
									}
									mPullToRefreshGridView_group.onRefreshComplete();
									
								}catch(JSONException e){
									e.printStackTrace();
								}
							} else {
								mPullToRefreshGridView_group.onRefreshComplete();
							}
						}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							mPullToRefreshGridView_group.onRefreshComplete();
							Toast.makeText(TYFreshActivity.this.getApplicationContext(), getString(R.string.text_error_exception),  Toast.LENGTH_SHORT).show();
							System.out.println("tuuyuu fail:" + error.toString());
						}
					}){
				@Override
				public Map<String, String> getHeaders(){
					HashMap<String,String> headers = new HashMap<String,String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
					return headers;
				}
			};
			ByklVolley.getInstance(this.getApplicationContext()).getRequestQueue().add(jsonRequest);	
		}
		
		PullToRefreshGridView mPullToRefreshGridView_group;
		TyFreshgrouplistAdapter3 adapter_grouplist;
	/**
	 * Adapter of the latest group-list popup; getFreshOrderList_More notifies it after appending
	 * rows.
	 */
	@SuppressLint("InflateParams")
	private void initPopuWindow_grouplist(final String wareid, final int position, JSONArray ja, final String oneortwo, String total) {
			RelativeLayout layout_main = (RelativeLayout)findViewById(R.id.layout_main);
        	LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        	View contentView1 = mLayoutInflater.inflate(R.layout.layout_pop_grouplist, null);
        	popuWindow_grouplist = new PopupWindow(contentView1, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        	popuWindow_grouplist.setAnimationStyle(R.style.mypopwindow_anim_style);
        	popuWindow_grouplist.setOutsideTouchable(true);
        	popuWindow_grouplist.setFocusable(true);
        	
        	
        mPullToRefreshGridView_group = (PullToRefreshGridView) contentView1.findViewById(R.id.grouplist);
		mPullToRefreshGridView_group.setMode(Mode.PULL_FROM_END);
		mPullToRefreshGridView_group
		.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				getFreshOrderList_More(wareid, position, oneortwo);
			}
		});
		
		        //加载列表信息
        data_grouplist.clear();
        current_grouplist_page = 0;
        for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jo = ja.getJSONObject(i);
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("nick_name", jo.optString("nick_name"));
				map1.put("group_id", jo.optString("group_id"));
				map1.put("count_down", jo.optString("count_down"));
				map1.put("ready_count", jo.optString("ready_count"));
				map1.put("remain_count", jo.optString("remain_count"));
				map1.put("sku", jo.optString("sku"));
				map1.put("oneortwo", oneortwo);
				data_grouplist.add(map1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
        
        // A fresh adapter is created for each popup and bound to the shared data_grouplist.
        adapter_grouplist = new TyFreshgrouplistAdapter3(this, data_grouplist, R.layout.activity_fresh_pindanlist2_item,
				null,null, ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
		
		mPullToRefreshGridView_group.setAdapter(adapter_grouplist);	
		adapter_grouplist.notifyDataSetChanged();
		System.out.println("tuuyuu grouplist:"+ data.size() + "/" + total);
		// If the first page already holds everything, pull-up is disabled. For example, 10 rows
		// with total "10" disables it, while total "23" sets the next request to page 1.
		if (data_grouplist.size() == Integer.valueOf(total)) {
			mPullToRefreshGridView_group.setMode(Mode.DISABLED);
		} else {
			current_grouplist_page++;
		}
        	
        ImageView close = (ImageView) contentView1.findViewById(R.id.close);
    	close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popuWindow_grouplist != null && popuWindow_grouplist.isShowing()){
					popuWindow_grouplist.dismiss();
				}
			}
		});
        	
        	popuWindow_grouplist.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
        	popuWindow_grouplist.update();
        	// Dims the activity window to half opacity 600 ms after showing, but only if the popup
        	// is still open by then. The dismiss listener below restores full opacity.
        	Handler handler = new Handler(); 
        	handler.postDelayed(new Runnable() {  
        	    public void run() {  
        	    	 if (!popuWindow_grouplist.isShowing()) {
        	    	 	return;
        	    	 }
        	        //execute the task
        	    	 WindowManager.LayoutParams lp = getWindow().getAttributes();    	         
            	 	lp.alpha = 0.5f;    	        
            	 	getWindow().setAttributes(lp);    
        	    }

        	}, 600);
        	
             popuWindow_grouplist.setOnDismissListener( new OnDismissListener() {     	                
            	 @Override
		 		public void onDismiss() {
            		 WindowManager.LayoutParams lp = getWindow().getAttributes();    	         
                	 lp.alpha = 1;    	        
                	 getWindow().setAttributes(lp);
				}     	   
   }) ;
             
}
	
	/**
	 * Asks the user to confirm joining one group. The group-list popup is closed first, and its
	 * dismiss listener brightens the window again. On confirm, the quantity picker opens as type
	 * "4", filled from the data row at curren_click_postion.
	 */
	@SuppressLint("InflateParams")
	public void initPopuWindow_addgroup(final String nick_name,final String remain,final String ready ,final String count,final String mgroup_id,
			final String sku,final String oneortwo){
		if(popuWindow_grouplist != null && popuWindow_grouplist.isShowing()){
			popuWindow_grouplist.dismiss();
		}
		RelativeLayout layout_main = (RelativeLayout)findViewById(R.id.layout_main);
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View contentView1 = mLayoutInflater.inflate(R.layout.layout_pop_addgroup, null);
		popuWindow_addgroup = new PopupWindow(contentView1, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		popuWindow_addgroup.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_addgroup.setOutsideTouchable(true);
		popuWindow_addgroup.setFocusable(true);
		
		TextView title = (TextView) contentView1.findViewById(R.id.title);
	     title.setText("参与"+nick_name+"的拼单");
	     
	     /**
	      * title2处理补充拼单数量
	      */
	     TextView title2 = (TextView) contentView1.findViewById(R.id.title2);
	     // count is a number of seconds, turned into hours, minutes and seconds text; it must
	     // parse as an integer.
	     title2.setText("还差"+remain+sku+"拼单成功,"+DemoApplication.getInstance().secondToHHMMSS(Integer.valueOf(count))+"后结束");
	     
		 ImageView close = (ImageView) contentView1.findViewById(R.id.close);
	     close.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(popuWindow_addgroup != null && popuWindow_addgroup.isShowing()){
						popuWindow_addgroup.dismiss();
					}
				}
			});
		 
		 TextView sure = (TextView) contentView1.findViewById(R.id.sure);
		 sure.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(popuWindow_addgroup != null && popuWindow_addgroup.isShowing()){
						popuWindow_addgroup.dismiss();
					}
				    
					// "one" reads the row's left-product keys. The next branch matches any value
					// ending in "two" and reads the keys ending in "2".
					if(oneortwo.equals("one")){
						initPopuWindow_selectcount(data.get(curren_click_postion).get("summary_url").toString(), 
								data.get(curren_click_postion).get("unit_price").toString(), 
								data.get(curren_click_postion).get("sku").toString(), 
								data.get(curren_click_postion).get("sku_desc").toString(), 
								data.get(curren_click_postion).get("sku_sales_count").toString(), 
								"4", 
								mgroup_id, 
								data.get(curren_click_postion).get("product_no").toString(), 
								data.get(curren_click_postion).get("g_sku_cnt").toString(), 
								data.get(curren_click_postion).get("g_box_cnt").toString(), 
								remain, 
								ready, 
								data.get(curren_click_postion).get("box_sku").toString(),
								"跑腿费 ¥" + data.get(curren_click_postion).get("group_p_price").toString() + "/" + data.get(curren_click_postion).get("sku").toString() +"(" + data.get(curren_click_postion).get("group_profit").toString() + "%)" ,
								//市场价格
								data.get(curren_click_postion).get("market_price").toString(),
								//处理底部的拼单价格
								data.get(curren_click_postion).get("group_p_price").toString(),
								data.get(curren_click_postion).get("net_weight").toString()
								);						
						
					}else if(oneortwo.endsWith("two")){
						initPopuWindow_selectcount(data.get(curren_click_postion).get("summary_url2").toString(), 
								data.get(curren_click_postion).get("unit_price2").toString(), 
								data.get(curren_click_postion).get("sku2").toString(), 
								data.get(curren_click_postion).get("sku_desc2").toString(), 
								data.get(curren_click_postion).get("sku_sales_count2").toString(), 
								"4", 
								mgroup_id, 
								data.get(curren_click_postion).get("product_no2").toString(), 
								data.get(curren_click_postion).get("g_sku_cnt2").toString(), 
								data.get(curren_click_postion).get("g_box_cnt2").toString(), 
								remain, 
								ready, 
								data.get(curren_click_postion).get("box_sku2").toString(),
								"跑腿费 ¥" + data.get(curren_click_postion).get("group_p_price2").toString() + "/" + data.get(curren_click_postion).get("sku2").toString() +"(" +data.get(curren_click_postion).get("group_profit2").toString() + "%)" ,
								data.get(curren_click_postion).get("market_price2").toString(),
								//处理底部的拼单价格
								data.get(curren_click_postion).get("group_p_price2").toString(),
								data.get(curren_click_postion).get("net_weight2").toString()
								);
						
					}
					
				
				}
			});
		 
		 popuWindow_addgroup.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		 popuWindow_addgroup.update();
		 Handler handler = new Handler(); 
		 handler.postDelayed(new Runnable() {  
		    public void run() {  
		    	if (!popuWindow_addgroup.isShowing()) {
		    		return;
		    	}
		        //execute the task
		    	WindowManager.LayoutParams lp = getWindow().getAttributes();    	         
            	lp.alpha = 0.5f;    	        
            	getWindow().setAttributes(lp); 
		    	}
		   }, 600);
		 popuWindow_addgroup.setOnDismissListener( new OnDismissListener() {     	                
         	 @Override
         	public void onDismiss() {
         		WindowManager.LayoutParams lp = getWindow().getAttributes();    	         
                lp.alpha = 1;    	        
                getWindow().setAttributes(lp);
			}     	   
		});     
	}
	
	/**
	 * 拼单选择购买数量
	 */
	@SuppressLint("InflateParams")
	public void initPopuWindow_selectcount(String product_url,
			final String price_string, final String sku, String sku_desc, 
			final String sku_sales_count , final String fresh_type,
			final String group_id,final String product_no,
			String g_sku_cnt , String g_box_cnt,
			final String remain_count, String ready_count,
			String box_sku, String price_sales,
			String marketprice,final String fheight_one,
			String net_weight) {
		RelativeLayout layout_main = (RelativeLayout)findViewById(R.id.layout_main);
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View contentView1 = mLayoutInflater.inflate(R.layout.layout_pop_fresh_selectcount, null);
		
		popuWindow_selectcount = new PopupWindow(contentView1, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    	popuWindow_selectcount.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_selectcount.setOutsideTouchable(true);
		popuWindow_selectcount.setFocusable(true);
		
		ImageView img = (ImageView) contentView1.findViewById(R.id.img);
		//商品图片
		DemoApplication.getInstance().loadBitmaps(img, product_url, ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
		//商品价格
		TextView goodvalues = (TextView) contentView1.findViewById(R.id.goodsvalue);
		goodvalues.setText(price_string);
		
		TextView selectalert = (TextView) contentView1.findViewById(R.id.selectalert);
		
		// Types 1 to 4 set the hint line; any other value leaves the layout's default visibility
		// and text.
		if(fresh_type.equals("1")){
			//普通市场价格
			selectalert.setVisibility(View.GONE);
		}else if(fresh_type.equals("2")){
		   //整箱显示
			selectalert.setVisibility(View.VISIBLE);
			selectalert.setText("成箱购买，净重" +net_weight +sku +"/" +box_sku +"，"+sku_desc );
		}else if(fresh_type.equals("3")){
			selectalert.setVisibility(View.VISIBLE);
			selectalert.setText("最低按"+g_sku_cnt+sku+"拼单");
		}else if(fresh_type.equals("4")){
			selectalert.setVisibility(View.VISIBLE);
			selectalert.setText(""+g_sku_cnt+sku+"成团，"+"已拼"+ready_count+sku +",还剩"+remain_count+sku );
		}
		
		//每件价格
		TextView pd_fheight = (TextView) contentView1.findViewById(R.id.fheight);
		pd_fheight.setText(price_sales);

		//原价
		TextView oldprice = (TextView) contentView1.findViewById(R.id.oldprice);
		oldprice.setText("¥" + marketprice);
		// ORs in the strike-through flag so the market price shows crossed out while keeping the
		// paint's existing flags.
		oldprice.getPaint().setFlags(oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		//实付 商品小计
		final TextView allprice = (TextView) contentView1.findViewById(R.id.allprice);
		//价格加上跑腿费 原价 + 跑腿费
		allprice.setText("实付  ¥" + NumberUtils.format((Double.valueOf(price_string)+Double.valueOf(fheight_one))*Integer.valueOf(sku_sales_count)));
		
		TextView size = (TextView) contentView1.findViewById(R.id.size);
		if(!sku_desc.equals("")){
			size.setText("/"+sku+"(" + sku_desc+ ")");
		}else{
			size.setText("/"+sku);
		}
		final TextView number = (TextView)contentView1.findViewById(R.id.number);
		number.setText(sku_sales_count);
		
		 ImageView cart_discount_btn= (ImageView) contentView1.findViewById(R.id.cart_discount_btn);
		 cart_discount_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Subtracts one step but never goes below a single step. For example, with
					// step 2 the count goes 6, 4, 2, then stays at 2.
					int ccount = Integer.valueOf(number.getText().toString());
					int add_sku_sales_count = Integer.valueOf(sku_sales_count);
					if(ccount > add_sku_sales_count){
						number.setText((ccount - add_sku_sales_count)+ "");
						allprice.setText("实付  ¥" + NumberUtils.format((Double.valueOf(price_string)+Double.valueOf(fheight_one))*Integer.valueOf(number.getText().toString())));
					}				
				}
			});
		 
		 ImageView cart_addcount_btn= (ImageView) contentView1.findViewById(R.id.cart_addcount_btn);
		 cart_addcount_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int ccount = Integer.valueOf(number.getText().toString());
					int add_sku_sales_count = Integer.valueOf(sku_sales_count);
					// For group type "4", the count may not pass the remaining quantity. For
					// example, with remain 5 and step 2 the count goes 2, 4, and the next tap to 6
					// is refused with a toast.
					if(fresh_type.equals("4") && Integer.valueOf(remain_count) < ccount + add_sku_sales_count    ){
						Toast.makeText(TYFreshActivity.this, "已超出成箱拼购规格，请订购"+remain_count+sku+"以内", 1000).show();
					}else{
						number.setText((ccount + add_sku_sales_count)+ "");
						allprice.setText("实付  ¥" + NumberUtils.format((Double.valueOf(price_string)+Double.valueOf(fheight_one))*Integer.valueOf(number.getText().toString())));
					}
				}
			});
		
		 /*
			 * 确定
			 */
			TextView tv_ok = (TextView) contentView1.findViewById(R.id.tv_ok);
			tv_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					//验证购买数量
					if((fresh_type.equals("4") 
							&& Integer.valueOf(remain_count) < Integer.valueOf(number.getText().toString()))  ){
						Toast.makeText(TYFreshActivity.this, "已超出成箱拼购规格，请 订购"+remain_count+"斤以内", 1000).show();
					}else if(DemoApplication.getInstance().getTuuuu_session_id().equals("")){
						Intent intent = new Intent();
	    				intent.setClass(TYFreshActivity.this, LoginActivity.class);
	    				TYFreshActivity.this.startActivity(intent);
					}else{
						if(popuWindow_selectcount!=null&&popuWindow_selectcount.isShowing())
							popuWindow_selectcount.dismiss();	
						Intent intent = new Intent(TYFreshActivity.this,OrderFreshStartActivity.class);
						intent.putExtra("isagainorder", "0");
						intent.putExtra("fresh_type", fresh_type);
						//购买数量
						intent.putExtra("count", number.getText().toString());
						intent.putExtra("group_id", group_id);
						// The order screen receives the group type under both "fresh_type" and
						// "group_type".
						intent.putExtra("group_type", fresh_type);
						System.out.println("tuuyuu fresh_type:"+fresh_type);
						System.out.println("tuuyuu 商品group_id:" + group_id);
						intent.putExtra("wareID", product_no);
						startActivity(intent);
					}
					
				}
			});

		popuWindow_selectcount.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow_selectcount.update();
    	Handler handler = new Handler(); 
    	handler.postDelayed(new Runnable() { 
    	    public void run() {  
    	    	 if (!popuWindow_selectcount.isShowing()) {
    	    	 	return;
    	    	 }
    	        //execute the task
    	    	 WindowManager.LayoutParams lp = getWindow().getAttributes();    	         
        	 	lp.alpha = 0.5f;    	        
        	 	getWindow().setAttributes(lp);    
    	    }
    	}, 600);
            // Restores full window opacity whenever the picker closes, including by an outside
            // touch.
            popuWindow_selectcount.setOnDismissListener( new OnDismissListener() {     	                
           	 @Override
		 		public void onDismiss() {
           		 WindowManager.LayoutParams lp = getWindow().getAttributes();    	         
               	 lp.alpha = 1;    	        
               	 getWindow().setAttributes(lp);
				}     	   
  }) ;
	}
	
	/**
	 * Ticker loop: every second it posts a new message with what = 1 to the handler. Any
	 * exception, including the InterruptedException raised when onDestroy interrupts the sleep,
	 * ends the loop.
	 */
	public class MyThread implements Runnable {
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					// 被中断时结束轮询
					return;
				}
			}
		}
	}

}

/*
 * Shows a one-column, paged list of goods for the category given by the "type" extra, together
 * with a promotion panel and a cart bar. getProductList posts the type, page number and
 * current_cvs_no to "/specialgoods" on the base address. Each response rebuilds the promotion
 * panel, appends its items to allProductInfoList (the adapter's backing list), and then either
 * advances curruntpage or appends an end marker and turns pull-up loading off. The cart badge,
 * total and threshold hint are recomputed from the application-wide cart list in freshCartCount
 * and showcartprom on every resume. The static instance field points at the live activity, and the
 * public methods such as wareBuy, autologin and updateView act on that state.
 */
package com.dorlalor.business.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.EightCategoryScanAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.utils.ViewUtil;
import com.dorlalor.business.widgets.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EightCategoryScanActivity extends BaseFragmentActivity{

	private PullToRefreshGridView warelist;
	protected  EightCategoryScanAdapter adapter;
	/**
	 * Shared with the adapter by reference, so any change here needs notifyDataSetChanged. Each
	 * item is a map filled in onResponse, and a map holding only "id" = "" marks the end of the
	 * list.
	 */
	ArrayList<Map<String, Object>> allProductInfoList = new ArrayList<Map<String, Object>>();
	
	private String class_id_level1 = "2";
	private String class_id_level2 = "2";
	/**
	 * Zero-based page number sent as "page". A reset load sets it to 0, and it grows by one only
	 * after a response that did not reach the server's total.
	 */
	private int curruntpage = 0;
	/**
	 * The cvs_no the shown list was loaded for. onResume compares it with the application value
	 * and reloads when they differ.
	 */
	private String current_cvs_no = "";
	
	/**
	 * Set in onCreate. onDestroy clears it only while it still points at this activity, so
	 * destroying an older instance does not clear a newer one.
	 */
	public static EightCategoryScanActivity instance = null;
	private RelativeLayout rl_anilayout;
	private TextView tv_cartcount;
	private TextView tv_cartmoney;
	private ImageView index_cart;
	private TextView gosettlement;
	private TextView gosettlementno;
	private LinearLayout classlayout;
	private LinearLayout cuxiaolayout;
	private ImageView img_cuxiao_arror;
	private TextView reload;
	private ImageView iv_back;
	private LinearLayout layout_nonetwork;
	private LinearLayout emptyView;
	private TextView tv_cuxiao_count;
	/**
	 * Number of promotion entries in the last response, set at the end of initCuxiaoLayout.
	 */
	private int sum_cuxiao = 0;
	/**
	 * Either "open" or "close", and read only by cuxiao_animation. cuxiaoclick is false while that
	 * animation runs, so taps made during the 500 ms are ignored.
	 */
	private String cuxiaostatus = "close";
	private Boolean cuxiaoclick = true;
	private ImageView classification_cuxiao_bg;
	private RelativeLayout top_layout;
	private RelativeLayout layout_screen;
	private RelativeLayout layout_search;
	/**
	 * Top of the window's visible frame, measured in wareBuy and used to shift screen y
	 * coordinates down into the animation layout.
	 */
	private int statusHeight;
	private LinearLayout cart_promo_list;
	private TextView tv_title;
	private MyHorizontalScrollView hscrollview;
	/**
	 * Loaded in onCreate and recycled in onDestroy.
	 */
	private Bitmap bitmap_classification_cuxiao_bg;
	@Override
	protected void onResume() {
		super.onResume();
		
		// onCreate stores the current cvs_no before its own initView call, so the first resume
		// does not load the list a second time.
		if(!current_cvs_no.equals(DemoApplication.getInstance().getTuuyuu_cvs_no())){
			//说明网点有改变
			current_cvs_no = DemoApplication.getInstance().getTuuyuu_cvs_no();
			initView();
		}
		
		
		// freshCartCount on the next line replaces this text with a total recomputed from the cart
		// list.
		tv_cartmoney.setText("¥"+CartHelper.cartMoney);
		freshCartCount();
		
		adapter.notifyDataSetChanged();
		
		final RelativeLayout gosettle = (RelativeLayout) findViewById(R.id.gosettle);
		final RelativeLayout rl_isopen = (RelativeLayout) findViewById(R.id.rl_isopen);
		
		// "1" shows the settle bar, the cart and the promotion hint. "0" hides them and shows
		// rl_isopen. Any other value leaves the visibility unchanged.
		if (DemoApplication.getInstance().getIsOpen().equals("1")) {
			gosettle.setVisibility(View.VISIBLE);
			rl_isopen.setVisibility(View.GONE);
			index_cart.setVisibility(View.VISIBLE);
			cart_promo_list.setVisibility(View.VISIBLE);
		}else if (DemoApplication.getInstance().getIsOpen().equals("0")) {
			gosettle.setVisibility(View.GONE);
			rl_isopen.setVisibility(View.VISIBLE);
			index_cart.setVisibility(View.GONE);
			cart_promo_list.setVisibility(View.GONE);
		}
		
		// This runs after freshCartCount, which makes the badge visible when the cart has items,
		// so the closed state still ends up with the badge hidden.
		if (DemoApplication.getInstance().getIsOpen().equals("0")) {
			tv_cartcount.setVisibility(View.INVISIBLE);	
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps the bitmap from being recycled twice.
		if(bitmap_classification_cuxiao_bg != null&&!bitmap_classification_cuxiao_bg.isRecycled())
		{
			bitmap_classification_cuxiao_bg.recycle();
			bitmap_classification_cuxiao_bg = null;
		}
		if (instance == this) {
			instance = null;
		}
		// Nulling these makes Volley callbacks that arrive later return early through their null
		// checks.
		adapter = null;
		allProductInfoList.clear();
		warelist = null;
		System.gc();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eightcategory);
		instance = this;
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		emptyView = (LinearLayout) findViewById(R.id.emptyView);
		classification_cuxiao_bg = (ImageView)findViewById(R.id.classification_cuxiao_bg);
        bitmap_classification_cuxiao_bg = ViewUtil.readBitMap(getApplicationContext(), R.drawable.classification_cuxiao_bg);
        classification_cuxiao_bg.setImageBitmap(bitmap_classification_cuxiao_bg);
        layout_screen = (RelativeLayout)findViewById(R.id.layout_screen);
        
        current_cvs_no = DemoApplication.getInstance().getTuuyuu_cvs_no();
        
		layout_search = (RelativeLayout)findViewById(R.id.layout_search);
		layout_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
				startActivity(intent);
			}
		});
		
		cart_promo_list = (LinearLayout)findViewById(R.id.cart_promo_list);
		
		
		warelist = (PullToRefreshGridView) findViewById(R.id.warelist);
		// One column with pull-up only: pulling at the end loads the next page, and the pull-down
		// callback is empty.
		GridView gv = warelist.getRefreshableView();
		gv.setNumColumns(1);
		warelist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		
		warelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// "1" appends the next page without clearing the list or the page counter.
				getProductList("1", class_id_level1, class_id_level2);
			}
		});

		// The two arrays pair up by position: map key "name" goes to R.id.goodsname, "id" to
		// R.id.ware_id, and so on for all five.
		adapter = new EightCategoryScanAdapter(this, allProductInfoList,
				R.layout.layout_classification_productlist_item,
				new String[] { "name", "id", "img", "price","capacity_description"},
				new int[] { R.id.goodsname, R.id.ware_id, R.id.cartitemimg,R.id.goodsvalue, R.id.capacity_description},
				ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
		warelist.setAdapter(adapter);
		
		
		classlayout = (LinearLayout) findViewById(R.id.classlayout);
		rl_anilayout = (RelativeLayout) findViewById(R.id.rl_anilayout);
		gosettlement = (TextView) findViewById(R.id.gosettlement);
		tv_cartmoney = (TextView)findViewById(R.id.cartmoney);
		tv_cartcount = (TextView) findViewById(R.id.number_textview_classification);
		index_cart = (ImageView) findViewById(R.id.classification_cart);
		index_cart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CartNewActivity.class);
				intent.putExtra("from", "eightcategory");
				startActivity(intent);
				overridePendingTransition(R.anim.cart_anim_fadein, R.anim.cart_anim_fadeout);
			}
		});
		tv_cartmoney = (TextView)findViewById(R.id.cartmoney);
		gosettlement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settlement starts only when the application cart list has at least one ware.
				if(DemoApplication.getInstance().getCartWareList().size()>0){
					goSettle();
				}
			}
		});
		gosettlementno = (TextView)findViewById(R.id.gosettlement_no);
		
		
		//促销层初始化
		cuxiaolayout = (LinearLayout)findViewById(R.id.cuxiaolayout);
		img_cuxiao_arror = (ImageView)findViewById(R.id.img_cuxiao_arror);
		cuxiaolayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cuxiao_animation();
			}
		});
		tv_cuxiao_count = (TextView)findViewById(R.id.tv_cuxiao_count);
		//促销层初始化结束
		
		
		//设置标题
		top_layout = (RelativeLayout)findViewById(R.id.top_layout);
		tv_title = (TextView)findViewById(R.id.tv_title);
		// Requires a "type" extra, because a missing one makes getStringExtra return null and
		// equals throw. An unlisted type leaves the title from the layout. The same extra is sent
		// as "type" in each request.
		if(getIntent().getStringExtra("type").equals("5")){
			tv_title.setText("炸鸡美食");
		}else if(getIntent().getStringExtra("type").equals("6")){
			tv_title.setText("熟食快餐");
		}else if(getIntent().getStringExtra("type").equals("2")){
			tv_title.setText("特价专区");
		}else if(getIntent().getStringExtra("type").equals("4")){
			tv_title.setText("第二件折扣");
		}else if(getIntent().getStringExtra("type").equals("3")){
			tv_title.setText("买赠区");
		}else if(getIntent().getStringExtra("type").equals("7")){
			tv_title.setText("烘焙面包");
		}else if(getIntent().getStringExtra("type").equals("8")){
			tv_title.setText("鲜榨果汁");
		}else if(getIntent().getStringExtra("type").equals("9")){
			tv_title.setText("水果");
		}else if(getIntent().getStringExtra("type").equals("10")){
			tv_title.setText("美妆保健");
		}else if(getIntent().getStringExtra("type").equals("1")){
			tv_title.setText("新品悠荐");
		}
		
		// First load: clears the list and requests page 0.
		initView();
		
	}
	
	
	
	/**
	 * Redraws the rows from allProductInfoList without reloading anything.
	 */
	public void freshWareCount(){
		adapter.notifyDataSetChanged();
	}
	
	
	public void freshCartCount(){
		// 重置购物车数量
		float tempcartmoney = 0;
		// Count and money are parsed from the cart entries' strings, so a non-numeric value throws
		// NumberFormatException. Example: entries with count 2 at price 3.5 and count 1 at price 4
		// give a count of 3 and money of 11.0.
		int tempcartcount = 0;
		for(int i = 0;i<DemoApplication.getInstance().getCartWareList().size();i++){
			tempcartcount += Integer.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getWareCount());
			 float floatValue = Float.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getMobileSellPrice());
			 tempcartmoney = tempcartmoney + Float.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getWareCount())*floatValue;
		}
		tv_cartcount.setText(tempcartcount+"");
		
		// An empty cart swaps in the empty cart icon, hides the badge and shows the disabled
		// settle button in place of the active one.
		if(tempcartcount==0){
			index_cart.setImageResource(R.drawable.icon_classification_cart_no);
			tv_cartcount.setVisibility(View.INVISIBLE);	
			gosettlement.setVisibility(View.GONE);
			gosettlementno.setVisibility(View.VISIBLE);
		}else{
			index_cart.setImageResource(R.drawable.icon_classification_cart);
			tv_cartcount.setVisibility(View.VISIBLE);	
			gosettlement.setVisibility(View.VISIBLE);
			gosettlementno.setVisibility(View.GONE);
		}
		// Zero money shows the empty-cart text, and showcartprom("0") only clears the promotion
		// hint.
		if(tempcartmoney == 0){
			tv_cartmoney.setText("购物车空空如也");
			showcartprom("0");
		}else{
			tv_cartmoney.setText("¥"+NumberUtils.format(tempcartmoney, 2));
			showcartprom(NumberUtils.format(tempcartmoney, 2));
		}
	}
	

	private void initView() {
		getProductList("0", class_id_level1, class_id_level2);
	}
	
	
	
	private void getProductList(String type,String index1,String index2) {
		// A "0" load also puts the pull mode back, because reaching the end in an earlier load
		// sets it to DISABLED.
		if (type.equals("0")) {
			allProductInfoList.clear();
			curruntpage = 0;
			warelist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		
		System.out.println("第tuuyuu cvs no"+DemoApplication.getInstance().getTuuyuu_cvs_no());
		// The body carries only the type extra, the page number and current_cvs_no.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type",getIntent().getStringExtra("type"));
			jsonObject.put("page", curruntpage+"");
			jsonObject.put("cvs_no", current_cvs_no);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Both the response and the error listener hide this dialog again, after handling the
		// reply.
		showCustomProgrssDialog();
		System.out.println("tuuyuu eightcategory:"+jsonObject.toString());
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST,
				getResources().getString(R.string.address_base)
						+ "/specialgoods",
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The activity has been destroyed (see onDestroy), so the views must not
						// be touched.
						if (adapter == null || warelist == null) {
							return;
						}
						try {
							System.out.println("tuuyuu classification jsonobject:"+response.toString());
							//创建促销数组
							JSONArray array_promo = response.getJSONArray("promo_list");
							//促销层初始化
							for (int j = 0; j < array_promo.length(); j++) {
								
							}
							// A missing "promo_list" or "special_goods" throws JSONException
							// before this point or at the next read. The empty catch below then
							// skips the rest, and onRefreshComplete and the dialog hide still run.
							initCuxiaoLayout(array_promo);
							//促销层初始化结束
							JSONArray array = response.getJSONArray("special_goods");
							
							// Visibility follows the item count of this response alone.
							if(array.length()==0){
								emptyView.setVisibility(View.VISIBLE);
							}else{
								emptyView.setVisibility(View.GONE);
							}
							
							ArrayList<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject data = array.getJSONObject(i);
								map.put("name",data.getString("description"));
								map.put("on_sale",data.getString("on_sale"));
								map.put("box_unit", data.getString("box_unit"));
								map.put("id", data.getString("product_no"));
								map.put("l_kind_code", data.getString("l_kind_code"));
								// Only image, dis_price and sa_price have defaults. Every other
								// field is required: one missing field throws, and no item of
								// this response is added.
								map.put("img", data.optString("product_url",""));
								// "spec" is a stock label followed by stock_qty, and stock_qty is
								// also stored raw below.
								map.put("spec", "库存:"+data.getString("stock_qty"));
								// Display price comes from dis_price and the old price from
								// sa_price, each passed through NumberUtils.format.
								map.put("price", NumberUtils.format(data.optString("dis_price", "")));
								map.put("priceold", NumberUtils.format(data.optString("sa_price", "")));
								map.put("priceid", "");
								JSONArray data_promo = data.getJSONArray("promo_list");
								// The JSONArray itself is stored in the map, not a copy of its
								// values.
								map.put("promotion_name", data_promo);
								
								JSONArray data_promo_product = data.getJSONArray("promo_product");
								map.put("promo_product", data_promo_product);
								
								map.put("capacity_description",data.getString("capacity_description"));
								map.put("stock_qty", data.getString("stock_qty"));
								
								pageList.add(map);
							}
							// The whole page is appended at once and the grid is notified once.
							allProductInfoList.addAll(pageList);
							adapter.notifyDataSetChanged();
							System.out.println("第总数:"+response.optString("total"));
							// Parsed with Integer.valueOf, so a missing or non-numeric "total"
							// throws NumberFormatException, which the JSONException catch below
							// does not handle.
							int total = Integer.valueOf(response.optString("total"));
							// 已加载全部数据时添加结束项并关闭上拉加载
							if(curruntpage*20+array.length()==total){
								Map<String, Object> map = new HashMap<String, Object>();
								// The end marker carries only an empty id, and no other keys.
								map.put("id", "");
								allProductInfoList.add(map);
								warelist.setMode(PullToRefreshBase.Mode.DISABLED);
							}else{
								curruntpage = curruntpage + 1;
							}
							
						} catch (JSONException e) {
						}
						// Reached after success and after a JSONException, which ends the pull
						// spinner in both cases.
						warelist.onRefreshComplete();
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Destroyed activity: skip the toast and the view calls.
						if (warelist == null) {
							return;
						}
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:"+error.toString());
						warelist.onRefreshComplete();
						hideCustomProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				// Every request sends the application's current session id as "SessionID".
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
		
	}
	
	public void toLoginActivity(){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * ty_zd_login reports the outcome through exactly these callbacks. On success the same ware
	 * and image go on to wareBuy, on failure the login screen opens, and with no network nothing
	 * happens.
	 */
	public void autologin(final String mwareID,final ImageView addcartimg){
			//1.登录请求成功，且能成功获取用户信息，成功获取用户收藏信息
			//2.登录失败，跳转至登录界面
			//3.网络不可用
			DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
				@Override
				public void LoginSuccess(){
					wareBuy(mwareID,addcartimg);
				}
				@Override
				public void LoginFail() {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
				@Override
				public void LoginNoNetWork() {
					
				}
			});
	}
	
	
	public void wareBuy(String mwareID,final ImageView addcartimg) {
		
		//显示加入购物车动画
		adapter.setStatusHeight(statusHeight);
		// The adapter gets statusHeight before it is measured here, so it receives the value from
		// the previous call, which is 0 on the first call.
		Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        statusHeight = rectangle.top;
		int[] location = new int[2];
		addcartimg.getLocationOnScreen(location);
		System.out.println("tuuyuu classification坐标:"+location[0]+"/"+location[1]);
		// The start point is the button's screen position plus a sixth of its size, with y moved
		// up by statusHeight. Example: a 60x60 button at (600, 900) with a status bar of 50 starts
		// at (610, 860).
		animation_addcart(location[0]+addcartimg.getWidth()/6, location[1]-statusHeight+addcartimg.getHeight()/6);
		
		tv_cartcount.setVisibility(View.VISIBLE);
		
		// Only the badge count is recomputed here, and the money text is left unchanged.
		int allcount = 0;
		for(int i = 0;i<DemoApplication.getInstance().getCartWareList().size();i++){
			allcount += Integer.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getWareCount());
		}
		tv_cartcount.setText(allcount+"");
	}
	
	
	private void animation_addcart(int x,int y) {
		// 创建平移动画
		 final ImageView ani_addcart = (ImageView)findViewById(R.id.ani_addcart);
		 final ImageView aniaddcart = new ImageView(getApplicationContext());
		 aniaddcart.setImageResource(R.drawable.textview_circle);
		 aniaddcart.setX(x);
		 aniaddcart.setY(y);
		 aniaddcart.setLayoutParams(new ViewGroup.LayoutParams(ani_addcart.getWidth(),ani_addcart.getHeight()));
		 rl_anilayout.addView(aniaddcart);
		 // 第二个参数pro指的是要平移的属性变量
		 ObjectAnimator animator1 = ObjectAnimator.ofFloat(aniaddcart, "x", tv_cartcount.getX());
		 ObjectAnimator animator2 = ObjectAnimator.ofFloat(aniaddcart, "y", tv_cartcount.getY());
		 
		 // dy is tv_cartcount.getY() - y. When dy is over 200 the tension is fixed at 3. When dy
		 // is nonzero, the tension is x/dy*2, computed in float because getY is a float: x=610
		 // with dy=100 gives 12.2, and a negative dy gives a negative tension. When dy is zero,
		 // the tension is 100.
		 if(tv_cartcount.getY() - y > 200){
			 animator2.setInterpolator(new AnticipateInterpolator(3.0f));
   		}else if(tv_cartcount.getY() - y != 0){
   			animator2.setInterpolator(new AnticipateInterpolator(x/(tv_cartcount.getY() - y)*2f));
   		}else{
   			animator2.setInterpolator(new AnticipateInterpolator(100f));
   		}
		 
		 AnimatorSet animatorSet = new AnimatorSet();// 组合动画
		 animatorSet.setDuration(500); // 设置动画时间
		 animatorSet.playTogether(animator1, animator2); // 两个动画同时开始
		 animatorSet.start();
		 // The listener is added after start, but onAnimationEnd fires only once the 500 ms have
		 // passed, so it still runs.
		 animatorSet.addListener(new AnimatorListenerAdapter() { // 动画监听事件
               @Override
               public void onAnimationEnd(Animator animation) { 
            	   rl_anilayout.removeView(aniaddcart);
            	   // Drops the dot's drawable before the cart pulse starts.
            	   aniaddcart.setImageDrawable(null);
            	   // 用户选择购买动画
            	   animation_cartscale();
               }
		 });
	}
	
	
	private void animation_cartscale(){
		// Grows the cart icon to 1.3 times around its center over 200 ms. animation2 then shrinks
		// it back over another 200 ms, started from the first one's end callback.
		Animation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);  
        animation.setDuration(200);  
        final Animation animation2 = new ScaleAnimation(1.3f, 1f, 1.3f, 1f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);  
        animation2.setDuration(200);  

        // Stops any pulse still running, so taps in quick succession restart it from scale 1.
        index_cart.clearAnimation();  
        index_cart.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				index_cart.startAnimation(animation2);
				
			}
		});
        
	}
	
	
	
	private void goSettle() {
		// Even when already logged in, the login is refreshed through ty_zd_login before the order
		// screen opens with isagainorder "0".
		if (DemoApplication.getInstance().isLogined()) {
			// 提交订单
			DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
				@Override
				public void LoginSuccess(){
					Intent intent = new Intent(EightCategoryScanActivity.this, OrderActivity.class);
					intent.putExtra("isagainorder", "0");
					startActivity(intent);
				}
				@Override
				public void LoginFail() {
					Intent intent = new Intent();
					intent.setClass(EightCategoryScanActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				@Override
				public void LoginNoNetWork() {
					Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
				}
			});
			

		} else {
			Intent intent = new Intent();
			intent.setClass(EightCategoryScanActivity.this, LoginActivity.class);
			startActivity(intent);
			
			
		}
	}
	
	
	
	
	/**
	 * Takes a formatted money string, or "0" for an empty cart. The first loop takes the first
	 * threshold in list order that is above the cart money. If none is above it, the target stays
	 * equal to the money.
	 */
	private void showcartprom(String cartmoney){
		if(!cartmoney.equals("0")){
			Float temp_cartmoney = Float.valueOf(cartmoney);
			String tempinfo = "";
			ArrayList<String> tempinfolist = new ArrayList<String>();
			ArrayList<String> temptaglist = new ArrayList<String>();
			cart_promo_list.removeAllViews();
			for(int p = 0;p<DemoApplication.getInstance().getCartPrompList().size();p++){
				float amount = Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount());
				if(Float.valueOf(cartmoney)<amount){
					temp_cartmoney = amount;
					break;
				}else{
					temp_cartmoney = Float.valueOf(cartmoney);
				}
			}
			
			// An entry whose amount equals the target gives a "reached" message if the money
			// equals it exactly, and otherwise a message with the remaining difference. The last
			// entry also gives a "reached" message when the target is above it. Example:
			// thresholds 30, 50 and 80 with a cart of 45 give "buy 5 more" for 50. A cart of 100
			// gives "reached 80".
			for(int p = 0;p<DemoApplication.getInstance().getCartPrompList().size();p++){
				float amount = Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount());
				if(temp_cartmoney == amount){
					if(Float.valueOf(cartmoney) == amount){
						String newtempinfo = "已满"+ NumberUtils.format(Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount())) +"元，可"+DemoApplication.getInstance().getCartPrompList().get(p).getInfo();
						tempinfolist.add(newtempinfo);
						temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());
					}else{
						String newtempinfo = "再买"+ NumberUtils.format(Float.valueOf(Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount())-Float.valueOf(cartmoney))) +"元，可"+DemoApplication.getInstance().getCartPrompList().get(p).getInfo();
						tempinfolist.add(newtempinfo);
						temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());
					}
				}
				
				if(temp_cartmoney>amount){
					if(p==DemoApplication.getInstance().getCartPrompList().size()-1){
						System.out.println("tuuyuu商品详情购物车:"+temp_cartmoney);
						String newtempinfo = "已满"+ NumberUtils.format(Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount())) +"元，可"+DemoApplication.getInstance().getCartPrompList().get(p).getInfo();
						tempinfolist.add(newtempinfo);
						temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());
					}
				}
			}
			System.out.println("tuuyuu商品详情购物车list:"+tempinfolist);
			
			// 只显示第一条促销提示
			int i = 0;
			// Every tag branch assigns the same first message, so only tempinfolist[0] is shown.
			// With no messages, tempinfo stays empty.
			if(i<temptaglist.size()){
				if(temptaglist.get(i).equals("jian")){
					tempinfo = tempinfolist.get(i);
				}else if(temptaglist.get(i).equals("song")){
					tempinfo = tempinfolist.get(i);
				}else if(temptaglist.get(i).equals("huan")){
					tempinfo = tempinfolist.get(i);
				}else{
					tempinfo = tempinfolist.get(i);
				}
			}
		
			
			// One row is added per call after the removeAllViews above, so at most one hint shows.
			// An empty promotion list still adds a row, with empty text.
			View view2 = LayoutInflater.from(this).inflate(R.layout.activity_cart_cuxiao_item,null);
			TextView cuxiao_title = (TextView)view2.findViewById(R.id.cuxiao_title);
			cuxiao_title.setText(tempinfo);
			cart_promo_list.addView(view2);
		}else{
			cart_promo_list.removeAllViews();
		}
		
		
	
	}
	
	
	private void initCuxiaoLayout(JSONArray array_promo) {
		// Rebuilds the panel from scratch, and the count text uses the array length even if some
		// entries fail.
		cuxiaolayout.removeAllViews();
		tv_cuxiao_count.setText("等"+array_promo.length()+"个活动");
		for (int j = 0; j < array_promo.length(); j++) {
			try {
				JSONObject data_pro = array_promo.getJSONObject(j);
				View view = LayoutInflater.from(this).inflate(R.layout.activity_cuxiao_item,null);
				TextView cuxiao_title = (TextView)view.findViewById(R.id.cuxiao_title);
				TextView cuxiao_detail = (TextView)view.findViewById(R.id.cuxiao_detail);
				cuxiao_title.setText(data_pro.getString("tag"));
				cuxiao_detail.setText(data_pro.getString("info"));
				
				// Each known tag character gets its own title background. Any other tag keeps the
				// layout's background.
				if(data_pro.getString("tag").equals("减")){
					cuxiao_title.setBackgroundColor(Color.rgb(244,126,155));
				}
				if(data_pro.getString("tag").equals("送")){
					cuxiao_title.setBackgroundColor(Color.rgb(98,213,211));
				}
				if(data_pro.getString("tag").equals("特")){
					cuxiao_title.setBackgroundColor(Color.rgb(252,177,86));
				}
				if(data_pro.getString("tag").equals("秒")){
					cuxiao_title.setBackgroundColor(Color.rgb(253,89,87));
				}
				if(data_pro.getString("tag").equals("赠")){
					cuxiao_title.setBackgroundColor(Color.rgb(245,130,199));
				}
				if(data_pro.getString("tag").equals("半")){
					cuxiao_title.setBackgroundColor(Color.rgb(255,135,101));
				}
				if(data_pro.getString("tag").equals("换")){
					cuxiao_title.setBackgroundColor(Color.rgb(82,201,235));
				}
				if(data_pro.getString("tag").equals("新")){
					cuxiao_title.setBackgroundColor(Color.rgb(0,215,147));
				}
				if(data_pro.getString("tag").equals("首")){
					cuxiao_title.setBackgroundColor(Color.rgb(244,126,155));
				}
				if(data_pro.getString("tag").equals("折")){
					cuxiao_title.setBackgroundColor(Color.rgb(255,135,101));
				}
				
				
				cuxiaolayout.addView(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sum_cuxiao = array_promo.length();
	}
	
	
	private void cuxiao_animation() {
		
		if(cuxiaostatus.equals("open")&&cuxiaoclick){
			img_cuxiao_arror.setImageResource(R.drawable.icon_down_arrow);
			cuxiaoclick = false;
			cuxiaostatus = "close";
			// 第二个参数pro指的是要平移的属性变量
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(classlayout, "x", classlayout.getX());
			// Closing moves classlayout up by the panel height minus top_layout.getHeight()/50*20,
			// using integer division. Example: a height of 120 gives 120/50 = 2, then 2*20 = 40,
			// not 48. The x animator targets the current x, so only y changes.
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(classlayout, "y",classlayout.getY() - cuxiaolayout.getHeight() + (top_layout.getHeight()/50*20));
			
			AnimatorSet animatorSet = new AnimatorSet();// 组合动画
			animatorSet.setDuration(500); // 设置动画时间
			animatorSet.playTogether(animator1, animator2); // 两个动画同时开始
			animatorSet.start();
			animatorSet.addListener(new AnimatorListenerAdapter() { // 动画监听事件
		              @Override
		              public void onAnimationEnd(Animator animation) { 
		            	  cuxiaoclick = true;
		   	           }
			});
			
		}else if(cuxiaostatus.equals("close")&&cuxiaoclick){
			img_cuxiao_arror.setImageResource(R.drawable.icon_up_arrow);
			cuxiaostatus = "open";
			cuxiaoclick = false;
			 // 第二个参数pro指的是要平移的属性变量
			 ObjectAnimator animator1 = ObjectAnimator.ofFloat(classlayout, "x", classlayout.getX());
			 // Opening moves classlayout down by the same amount that closing moves it up, so a
			 // full open and close cycle returns it to its start.
			 ObjectAnimator animator2 = ObjectAnimator.ofFloat(classlayout, "y",classlayout.getY() + cuxiaolayout.getHeight() - (top_layout.getHeight()/50*20));
			 
			 AnimatorSet animatorSet = new AnimatorSet();// 组合动画
			 animatorSet.setDuration(500); // 设置动画时间
			 animatorSet.playTogether(animator1, animator2); // 两个动画同时开始
			 animatorSet.start();
			 animatorSet.addListener(new AnimatorListenerAdapter() { // 动画监听事件
		              @Override
		              public void onAnimationEnd(Animator animation) { 
		            	  cuxiaoclick = true;
		   	           }
			 });
		}
	}
	
	public void freshView(){
		adapter.notifyDataSetChanged();
	}
	/**
	 * updateView and updateView_huangou make the same call, passing the list, the grid and wareID
	 * to the application's updateView_huangou.
	 */
	public void updateView(String wareID){
		DemoApplication.getInstance().updateView_huangou(allProductInfoList, warelist, wareID);
	}
	
	public void updateView_huangou(String wareID){
		DemoApplication.getInstance().updateView_huangou(allProductInfoList, warelist, wareID);
	}
	
	
	/**
	 * Left empty: all view lookups happen in onCreate.
	 */
	@Override
	protected void findViewById() {
		
	}
}

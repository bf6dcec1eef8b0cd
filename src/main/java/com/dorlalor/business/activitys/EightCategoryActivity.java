/*
 * Shows a one-column, paged list of special goods for the category named by the launching Intent's
 * "type" extra, with a cart summary bar, a promotion panel and an add-to-cart animation. onCreate
 * wires the views and the adapter, then calls initView, which requests page 0 from the
 * "/specialgoods" endpoint. Pulling up at the end of the list requests the next page, and each
 * response appends rows to allProductInfoList, which the adapter reads. onResume reloads when the
 * application's store number has changed, then recomputes the cart count, the total and the
 * minimum-order hint from the application-wide cart list, and shows or hides the checkout controls
 * by the open flag. Requests are tagged with the activity so that onDestroy can cancel them.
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.EightCategoryAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartCheckInterface;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.request.CartPrompItem;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.utils.ViewUtil;
import com.dorlalor.business.widgets.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EightCategoryActivity extends BaseFragmentActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so a
	 * newer instance created before an older one is destroyed keeps its reference.
	 */
	public static EightCategoryActivity instance = null;
	private ImageView iv_back;
	private TextView reload;
	private LinearLayout layout_nonetwork;
	private RelativeLayout layout_search;
	private RelativeLayout layout_screen;
	private ImageView iv_search;
	protected EightCategoryAdapter adapter;
	private PullToRefreshGridView warelist ;
	/**
	 * Backing rows for the adapter, shared by reference. Each row is a map keyed by "name", "id",
	 * "img" and so on. Once the last page arrives, a final map holding only an empty "id" is
	 * appended. Cleared on reload and in onDestroy.
	 */
	ArrayList<Map<String, Object>> allProductInfoList = new ArrayList<Map<String, Object>>();
	/**
	 * These are passed to getProductList as index1 and index2, but that method does not put them
	 * in the request body.
	 */
	private String class_id_level1 = "2";
	private String class_id_level2 = "2";
	/**
	 * Zero-based page index sent as "page". It is reset to 0 on reload and advanced only after a
	 * page that does not reach the reported total.
	 */
	private int curruntpage = 0 ;
	private TextView tv_cartcount ;
	private ImageView index_cart;
	/**
	 * Store number the current list was loaded for; onResume compares it with the application's
	 * value to decide whether to reload.
	 */
	private String current_cvs_no = "";
	private LinearLayout classlayout;
	private TextView gosettlement;
	private LinearLayout emptyView;
	private TextView freight ;
	private TextView gosettlementno ;
	private LinearLayout cart_promo_list;
	private LinearLayout cuxiaolayout;
	private ImageView img_cuxiao_arror;
	private TextView tv_cuxiao_count;
	private RelativeLayout top_layout;
	/**
	 * Count of store promotions, set by initCuxiaoLayout from the last response.
	 */
	private int sum_cuxiao = 0;
	/**
	 * Either "open" or "close"; it tracks where cuxiao_animation last moved classlayout.
	 */
	private String cuxiaostatus = "close";
	/**
	 * False while the slide animation runs, so taps on the panel are ignored until onAnimationEnd
	 * sets it back.
	 */
	private Boolean cuxiaoclick = true;
	private RelativeLayout rl_anilayout;
	private TextView tv_cartmoney;
	/**
	 * Top of the window's visible frame, used to convert screen y into layout y for the
	 * add-to-cart animation.
	 */
	private int statusHeight;
	private TextView feightnogood;
	private TextView tv_title;
	private ImageView classification_cuxiao_bg;
	/**
	 * Kept so onDestroy can recycle the bitmap loaded in onCreate.
	 */
	private Bitmap bitmap_classification_cuxiao_bg;
	private MyHorizontalScrollView hscrollview;

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate already stores the current store number, so the first resume does not start a
		// second page-0 fetch. A later change of store clears the list and reloads it through
		// initView.
		if (!current_cvs_no.equals(DemoApplication.getInstance().getTuuyuu_cvs_no())) {
			current_cvs_no = DemoApplication.getInstance().getTuuyuu_cvs_no();
			initView();
		}

		// freshCartCount below replaces this text with the recomputed total when the cart is not
		// empty, and hides the view when it is.
		tv_cartmoney.setText("¥" + CartHelper.cartMoney);
		freshCartCount();
	    adapter.notifyDataSetChanged();

		RelativeLayout gosettle = (RelativeLayout) findViewById(R.id.gosettle);
		RelativeLayout rl_isopen = (RelativeLayout) findViewById(R.id.rl_isopen);
		// Stays "" when "isagainorder" is neither "0" nor "1". Then neither branch below runs and
		// the views keep their current visibility.
		String isOpen = "";
		//eightcategory页面的重新下单（常买列表）的话，则这个页面肯定营业了
		if (getIntent().getStringExtra("isagainorder").equals("0")) {
			isOpen = DemoApplication.getInstance().getIsOpen();
		}
		else if (getIntent().getStringExtra("isagainorder").equals("1")) {
			isOpen = "1";
		}

	    // Open shows the checkout bar, cart icon and promotion hint; closed swaps in rl_isopen and
	    // hides them.
	    if (isOpen.equals("1")){
	    	gosettle.setVisibility(View.VISIBLE);
	    	rl_isopen.setVisibility(View.GONE);
	    	index_cart.setVisibility(View.VISIBLE);
	    	cart_promo_list.setVisibility(View.VISIBLE);
	    }
	    else if (isOpen.equals("0")){
	    	gosettle.setVisibility(View.GONE);
	    	rl_isopen.setVisibility(View.VISIBLE);
	    	index_cart.setVisibility(View.GONE);
	    	cart_promo_list.setVisibility(View.GONE);
	    }

	    // freshCartCount, called above, may have made the badge visible for a non-empty cart, so a
	    // closed store hides it again here.
	    if (isOpen.equals("0")){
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

		// Nulling the field after recycling keeps a second pass from recycling the same bitmap
		// again.
		if (bitmap_classification_cuxiao_bg!=null&&!bitmap_classification_cuxiao_bg.isRecycled()){
			bitmap_classification_cuxiao_bg.recycle();
			bitmap_classification_cuxiao_bg = null;
		}

		if (instance == this) {
			instance = null;
		}
		// Cancels every request tagged with this activity, which includes each list request from
		// getProductList, so their listeners are not delivered after destruction.
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().cancelAll(this);
		// Drops the references to the adapter and the grid and empties the shared row list.
		adapter = null;
		allProductInfoList.clear();
		warelist = null;

		System.gc();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eightcategory);
		// Published before the views are set up.
		instance = this;
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		emptyView = (LinearLayout) findViewById(R.id.emptyView);
		classification_cuxiao_bg = (ImageView) findViewById(R.id.classification_cuxiao_bg);
		bitmap_classification_cuxiao_bg = ViewUtil.readBitMap(getApplicationContext(), R.drawable.classification_cuxiao_bg);
		classification_cuxiao_bg.setImageBitmap(bitmap_classification_cuxiao_bg);
		layout_screen = (RelativeLayout) findViewById(R.id.layout_screen);
		// Captured here so that the first onResume sees no change and initView below is the only
		// initial fetch.
		current_cvs_no = DemoApplication.getInstance().getTuuyuu_cvs_no();

		layout_search = (RelativeLayout) findViewById(R.id.layout_search);
		layout_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
				startActivity(intent) ;
			}
		});
		cart_promo_list = (LinearLayout) findViewById(R.id.cart_promo_list);

		warelist = (PullToRefreshGridView) findViewById(R.id.warelist);
		GridView gv = warelist.getRefreshableView();
		// One column, and only pulling up from the end is enabled; the pull-down callback is
		// empty.
		gv.setNumColumns(1);
		warelist.setMode(Mode.PULL_FROM_END);
		warelist.setOnRefreshListener(new OnRefreshListener2<GridView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// "1" appends: getProductList keeps the existing rows and uses the current page
				// counter.
				getProductList("1",class_id_level1,class_id_level2);
			}
			
		});

		// The from-keys and the to-ids pair up by position, so "name" fills goodsname, "id" fills
		// ware_id, and so on. The adapter shares allProductInfoList by reference, so appended rows
		// appear after notifyDataSetChanged. It also receives the shared Volley request queue.
		adapter = new EightCategoryAdapter(EightCategoryActivity.this, allProductInfoList,
				R.layout.layout_classification_productlist_item, new String[] { "name", "id", "img", "price", "capacity_description" }, new int[] {
						R.id.goodsname, R.id.ware_id, R.id.cartitemimg, R.id.goodsvalue, R.id.capacity_description },ByklVolley.getInstance(
				getApplicationContext()).getRequestQueue());

		warelist.setAdapter(adapter);

		classlayout = (LinearLayout) findViewById(R.id.classlayout);
		freight = (TextView) findViewById(R.id.freight);
		feightnogood = (TextView) findViewById(R.id.feightnogood);
        rl_anilayout = (RelativeLayout) findViewById(R.id.rl_anilayout);
		gosettlement = (TextView) findViewById(R.id.gosettlement);
		tv_cartmoney = (TextView) findViewById(R.id.cartmoney);
		tv_cartcount = (TextView)findViewById(R.id.number_textview_classification);
		index_cart = (ImageView) findViewById(R.id.classification_cart);
        index_cart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(), CartNewActivity.class);
			    intent2.putExtra("from", "eightcategory");
				startActivity(intent2);
				overridePendingTransition(R.anim.cart_anim_fadein,
						R.anim.cart_anim_fadeout);
			}
		});

        tv_cartmoney = (TextView) findViewById(R.id.cartmoney);

        gosettlement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checkout starts only when the application-wide cart list has items; goSettle
				// then handles login.
				if (DemoApplication.getInstance().getCartWareList().size() > 0) {
					goSettle();
				}
			}
		});
		
		gosettlementno = (TextView) findViewById(R.id.gosettlement_no);
		cuxiaolayout = (LinearLayout) findViewById(R.id.cuxiaolayout);
		img_cuxiao_arror = (ImageView) findViewById(R.id.img_cuxiao_arror);
		cuxiaolayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cuxiao_animation();	
			}
		});
		tv_cuxiao_count = (TextView) findViewById(R.id.tv_cuxiao_count);
		top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The same "type" extra is sent in the list request. A value with no branch here leaves
		// the layout's own title.
		if (getIntent().getStringExtra("type").equals("5")) {
			tv_title.setText("炸鸡美食");
		}
		else if (getIntent().getStringExtra("type").equals("6")) {
			tv_title.setText("熟食快餐");
		}
		else if (getIntent().getStringExtra("type").equals("2")) {
			tv_title.setText("特价专区");
		}
		else if (getIntent().getStringExtra("type").equals("4")) {
			tv_title.setText("第二件折扣");
		}
		else if (getIntent().getStringExtra("type").equals("3")) {
			tv_title.setText("买赠区");
		}
		else if (getIntent().getStringExtra("type").equals("7")) {
			tv_title.setText("烘焙面包");
		}
		else if (getIntent().getStringExtra("type").equals("8")) {
			tv_title.setText("鲜榨果汁");
		}
		else if (getIntent().getStringExtra("type").equals("9")) {
			tv_title.setText("水果");
		}
		else if (getIntent().getStringExtra("type").equals("10")) {
			tv_title.setText("美妆保健");
		}
		else if (getIntent().getStringExtra("type").equals("1")) {
			tv_title.setText("新品悠荐");
		}
		else if (getIntent().getStringExtra("type").equals("11")) {
			tv_title.setText("炸鸡汉堡");
		}
		else if (getIntent().getStringExtra("type").equals("12")) {
			tv_title.setText("熟食小吃");
		}
		else if (getIntent().getStringExtra("type").equals("13")) {
			tv_title.setText("便当面点");
		}
		else if (getIntent().getStringExtra("type").equals("14")) {
			tv_title.setText("人气甜点");
		}
		else if (getIntent().getStringExtra("type").equals("15")) {
			tv_title.setText("关东煮");
		}
		
		initView();
	}

	public void freshWareCount(){
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sums each cart item's count, parsed as an integer, and its count times mobile sell price,
	 * parsed as floats. Two items, one at count 2 and price 3.5 and one at count 1 and price 4,
	 * give count 3 and money 11.0. The count picks the cart icon and the badge and checkout
	 * visibility. The money picks between the freight message alone and the total plus the
	 * promotion hint.
	 */
	public void freshCartCount() {
		int tempcartcount = 0;
		float tempcartmoney = 0;

		for (int i = 0; i < DemoApplication.getInstance().getCartWareList().size(); i++) {
			tempcartcount = tempcartcount + Integer.valueOf(((CartWareItem) DemoApplication.getInstance().getCartWareList().get(i)).getWareCount());
			float tempnowprice = Float.valueOf(((CartWareItem) DemoApplication.getInstance().getCartWareList().get(i)).getMobileSellPrice());
			tempcartmoney = tempcartmoney + Float.valueOf(((CartWareItem) DemoApplication.getInstance().getCartWareList().get(i)).getWareCount())*tempnowprice;
		}

		tv_cartcount.setText(tempcartcount+"");
		if (tempcartcount == 0) {
			index_cart.setImageResource(R.drawable.icon_classification_cart_no);
			tv_cartcount.setVisibility(View.INVISIBLE);
			gosettlement.setVisibility(View.GONE);
			gosettlementno.setVisibility(View.VISIBLE);
		}
		else {
			index_cart.setImageResource(R.drawable.icon_classification_cart);
			tv_cartcount.setVisibility(View.VISIBLE);
			gosettlement.setVisibility(View.VISIBLE);
			gosettlementno.setVisibility(View.GONE);
		}

        if (tempcartmoney==0){
        	feightnogood.setVisibility(View.VISIBLE);
        	tv_cartmoney.setVisibility(View.INVISIBLE);
        	freight.setVisibility(View.INVISIBLE);
        	feightnogood.setText(DemoApplication.getInstance().getFreightMsg());
			// "0" makes showcartprom clear the promotion panel.
			showcartprom("0");
        }
        else{
        	feightnogood.setVisibility(View.INVISIBLE);
        	tv_cartmoney.setVisibility(View.VISIBLE);
        	freight.setVisibility(View.VISIBLE);
        	tv_cartmoney.setText("¥"+ DemoApplication.getInstance().getNoZero(NumberUtils.format(tempcartmoney, 1)));
        	freight.setText(DemoApplication.getInstance().getFreightMsg());
			// The total is formatted with two decimals for showcartprom and with one decimal for
			// display.
			showcartprom(NumberUtils.format(tempcartmoney, 2));
        }

        // The minimum order comes from getInitial_price only when backQiSong is non-empty. Zero
        // means no minimum, and the count-based visibility above stands.
        double qisong = 0;
        if (!DemoApplication.getInstance().backQiSong().equals("")) {
        	qisong = Double.valueOf(DemoApplication.getInstance().getInitial_price());
		}

        // Overrides the count-based choice above: a non-empty cart below the minimum still hides
        // checkout. With a minimum of 20 and a cart of 11, the shortfall 9 is formatted into the
        // not-ready button.
        if (qisong != 0) {
			if (tempcartmoney >= qisong) {
		    	gosettlementno.setVisibility(View.GONE);
		    	gosettlement.setVisibility(View.VISIBLE);
			}
			else {
		    	gosettlementno.setVisibility(View.VISIBLE);
		    	gosettlement.setVisibility(View.GONE);
			    //起送时钱是0
				if (tempcartmoney == 0) {
					// An empty cart shows the minimum itself rather than a difference.
					gosettlementno.setText("¥" + DemoApplication.getInstance().getNoZero(NumberUtils.format(qisong, 1)) + "起送");
				}
				else {
					gosettlementno.setText("差¥" + DemoApplication.getInstance().getNoZero(NumberUtils.format(qisong-tempcartmoney, 1)) + "起送");
				}
			}
		}
	}

	private void initView() {
       // "0" asks for a fresh load from page 0.
       getProductList("0",class_id_level1,class_id_level2) ;
	}

	private void getProductList(String type,String index1,String index2) {
		// A reload clears the rows, resets the page and re-enables pull-up, because reaching the
		// last page disables it.
		if(type.equals("0")){
			allProductInfoList.clear();
			curruntpage = 0 ;
			warelist.setMode(Mode.PULL_FROM_END);
		}
		System.out.println("第demoshop cvs no"+DemoApplication.getInstance().getTuuyuu_cvs_no());
		JSONObject jsonObject = new JSONObject();
		try {
			// The body carries only the category "type", the page as a string and the store
			// number.
			jsonObject.put("type",getIntent().getStringExtra("type"));
			jsonObject.put("page", curruntpage+"");
			jsonObject.put("cvs_no", current_cvs_no);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The dialog is hidden in both the success and the error listener.
		showCustomProgrssDialog();
		System.out.println("demoshop eightcategory:" + jsonObject.toString());
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources()
				.getString(R.string.address_base)+"/specialgoods", jsonObject,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						System.out.println("demoshop classification jsonobject:"+response.toString());
					 	// promo_list is required: if it is missing, getJSONArray throws and the
					 	// rest of the handler is skipped.
					 	JSONArray array_promo = response.getJSONArray("promo_list");
					 	for (int j = 0; j < array_promo.length(); j++) {	
						}
					 	// The promotion panel is rebuilt from each response, including each
					 	// appended page.
					 	initCuxiaoLayout(array_promo);
						// A missing required field throws at that item. No row of this page is
						// added, the page counter is not advanced and notifyDataSetChanged is
						// skipped, but the refresh and progress dialog are still ended below.
						JSONArray array = response.getJSONArray("special_goods");
						// Visibility follows this response's item count alone, not the accumulated
						// list.
						if (array.length() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						}
						else {
							emptyView.setVisibility(View.GONE);
						}
						// Building the page in its own list is what keeps a partly parsed page out
						// of allProductInfoList.
						ArrayList<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject data_1 = array.getJSONObject(i);
							map.put("name", data_1.getString("description"));
							map.put("on_sale", data_1.getString("on_sale"));
							map.put("box_unit", data_1.getString("box_unit"));
							map.put("id", data_1.getString("product_no"));
							map.put("l_kind_code", data_1.getString("l_kind_code"));
							// Image and prices are optional and default to ""; the other fields
							// are read with getString and are required.
							map.put("img", data_1.optString("product_url", ""));
							map.put("spec", "库存:"+data_1.getString("stock_qty"));
							// The discounted price fills "price" and the regular price fills
							// "priceold", both passed through NumberUtils.format.
							map.put("price", NumberUtils.format(data_1.optString("dis_price", "")));
							map.put("priceold", NumberUtils.format(data_1.optString("sa_price", "")));
							map.put("priceid", "");
							// The promotion arrays are stored as JSONArray objects, not strings.
							JSONArray data_1_promo = data_1.getJSONArray("promo_list");   // 促销
							map.put("promotion_name", data_1_promo);
							JSONArray data_1_promo_product = data_1.getJSONArray("promo_product");   // 促销
							map.put("promo_product", data_1_promo_product);
							map.put("capacity_description", data_1.getString("capacity_description"));
							map.put("stock_qty", data_1.getString("stock_qty"));
							pageList.add(map);
						}
						allProductInfoList.addAll(pageList);
						adapter.notifyDataSetChanged();
						System.out.println("第总数:"+response.optString("total"));
						int total = Integer.valueOf(response.optString("total"));
						// Assumes 20 items per page. With a total of 45, page 0 gives 0+20, page 1
						// gives 20+20, and page 2 gives 40+5=45. That last response appends the
						// empty-id sentinel row and disables pulling, while earlier ones advance
						// the page.
						if(curruntpage*20+array.length()==total){
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", "");
							allProductInfoList.add(map);
							warelist.setMode(Mode.DISABLED);
						}else{
							curruntpage++;
						}
						
					} catch (JSONException e) {

					}
					// Runs after success or after a JSONException, ending both the pull spinner
					// and the dialog.
					warelist.onRefreshComplete();
					hideCustomProgressDialog();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The page counter is untouched, so the next pull retries the same page.
					Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
					System.out.println("demoshop fail:"+error.toString());
					warelist.onRefreshComplete();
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
		
		// The tag lets onDestroy cancel this request.
		jsonRequest.setTag(this);
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	
	public void toLoginActivity(){
        Intent intent2 = new Intent();
        intent2.setClass(getApplicationContext(), LoginActivity.class);
        startActivity(intent2);
	}

	/**
	 * Re-logs in through the application. On success it continues with wareBuy for the same item
	 * and image. On failure it opens the login screen, and with no network it does nothing.
	 */
	public void autologin(final String wareID,final ImageView cartimg){
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {	
			@Override
			public void LoginSuccess() {
				wareBuy(wareID,cartimg);	
			}
			
			@Override
			public void LoginNoNetWork() {
				
			}
			
			@Override
			public void LoginFail() {
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent2);
			}
		});
	}
	
	public void wareBuy(String wareID, final ImageView cartimg){
		// The adapter receives the value measured on the previous call (0 the first time), since
		// statusHeight is refreshed only afterwards.
		adapter.setStatusHeight(statusHeight);
		Rect rectangle= new Rect();
	    Window window= getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
	    statusHeight= rectangle.top;
	    
        int[] location = new int[2];
        cartimg.getLocationOnScreen(location);
		System.out.println("demoshop classification坐标:"+location[0]+"/"+location[1]);
		// The start point is the image's screen position shifted by a sixth of its size, with y
		// moved into content coordinates. An image at (300, 800) sized 60x60 with a status height
		// of 50 starts at (310, 760).
		animation_addcart(location[0] + cartimg.getWidth()/6, location[1] - statusHeight + cartimg.getHeight()/6);
        tv_cartcount.setVisibility(View.VISIBLE);
		int allcount = 0;
		
		// Reads the cart list as it stands; wareBuy itself adds nothing to it.
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList().size(); i++) {
			allcount = allcount + Integer.valueOf(((CartWareItem) DemoApplication.getInstance().getCartWareList().get(i)).getWareCount());
		}
		
		tv_cartcount.setText(allcount + "");
	}

	/**
	 * The layout's ani_addcart supplies only the size. A new circle view is placed in rl_anilayout
	 * at (x, y) and slides to the badge position. On end it is removed and the cart icon pulses.
	 */
	private void animation_addcart(int x,int y){
		ImageView ani_addcart = (ImageView) findViewById(R.id.ani_addcart);
		final ImageView aniaddcart = new ImageView(getApplicationContext());
		aniaddcart.setImageResource(R.drawable.textview_circle);
		
		aniaddcart.setX(x);
		aniaddcart.setY(y);
		aniaddcart.setLayoutParams(new ViewGroup.LayoutParams(ani_addcart.getWidth(), ani_addcart.getHeight()));
		rl_anilayout.addView(aniaddcart);
		
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(aniaddcart, "x", tv_cartcount.getX());
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(aniaddcart, "y", tv_cartcount.getY());
		// Chooses how far the y motion pulls back before moving. A drop over 200 pixels uses
		// tension 3. Otherwise the tension is x divided by the float distance, times 2: x=310 with
		// a distance of 100 gives 6.2. A zero distance takes the fixed 100 instead of dividing by
		// zero.
		if (tv_cartcount.getY() - y > 200) {
			animator2.setInterpolator(new AnticipateInterpolator(3));
		}
		else if (tv_cartcount.getY() - y != 0){
		 animator2.setInterpolator(new AnticipateInterpolator(x/(tv_cartcount.getY() - y)*2));
		}
		else{
			 animator2.setInterpolator(new AnticipateInterpolator(100));
		}

		AnimatorSet animatorSet = new AnimatorSet();  //组合动画
		animatorSet.setDuration(500);  //设置动画时间
		animatorSet.playTogether(animator1, animator2); //设置动画
		animatorSet.start();  //启动
		// Added after start, yet still called: the set runs over later frames, so onAnimationEnd
		// fires after this registration.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				rl_anilayout.removeView(aniaddcart);
				aniaddcart.setImageDrawable(null);
				animation_cartscale();
			}
		});
	}
	
	/**
	 * Grows the cart icon to 1.3x about its centre over 200 ms, then shrinks it back. The shrink
	 * starts from the first animation's onAnimationEnd so the two run in sequence. clearAnimation
	 * first stops a pulse left over from an earlier add.
	 */
	private void animation_cartscale(){
		Animation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animation.setDuration(200);//设置动画持续时间   
		final Animation animation2 = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animation2.setDuration(200);//设置动画持续时间 
		index_cart.clearAnimation();
		index_cart.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {	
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
	
	/**
	 * A logged-out user goes straight to login. Otherwise ty_zd_login runs and, on success,
	 * ty_cartcheck runs. Only HaveStockQty opens OrderActivity, passing the "isagainorder" extra
	 * on. Missing stock or no network shows a toast, while getSuccess and getFail do nothing.
	 */
	private void goSettle(){
		if (!DemoApplication.getInstance().isLogined()) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {

			DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
				@Override
				public void LoginSuccess() {
					DemoApplication.getInstance().ty_cartcheck(new CartCheckInterface() {	
						@Override
						public void getSuccess() {
							
						}

						@Override
						public void getNoNetWork() {
							Toast.makeText(getApplicationContext(), "网络错误", 1000).show();
						}

						@Override
						public void getFail() {

						}

						@Override
						public void NoStockQty() {
							Toast.makeText(getApplicationContext(), "购物车部分商品没有库存", 1000).show();
						}

						@Override
						public void HaveStockQty() {
							Intent intent = new Intent(EightCategoryActivity.this,
									OrderActivity.class);
							intent.putExtra("isagainorder", getIntent().getStringExtra("isagainorder"));
							startActivity(intent);
						}		
					});

				}

				@Override
				public void LoginFail() {
					Intent intent = new Intent();
					intent.setClass(EightCategoryActivity.this,
							LoginActivity.class);
					startActivity(intent);

				}

				@Override
				public void LoginNoNetWork() {
					Toast.makeText(getApplicationContext(),
							getString(R.string.text_error_exception), 0).show();

				}

			});

		}
		
	}

	/**
	 * BaseFragmentActivity requires this method; it stays empty because onCreate looks up the
	 * views itself.
	 */
	@Override
	protected void findViewById() {
		
	}
	
	/**
	 * Builds one promotion hint from the application's cart promotion list. The first loop sets
	 * the target to the first threshold above the cart total, or to the total itself when no
	 * threshold is above it. With thresholds 20 and 50, a cart of 30 targets 50 and gets a "buy 20
	 * more" message. A cart of 60 passes the last threshold and gets a "reached 50" message. A
	 * cart of exactly 20 targets 50, since only thresholds strictly above the total are chosen.
	 */
	private void showcartprom(String cartmoney){
		if (cartmoney.equals("0")) {
			cart_promo_list.removeAllViews();
			return;
		}
		
		Float temp_cartmoney= Float.valueOf(cartmoney);
		
        String tempinfo = "";
        ArrayList<String> tempinfolist = new ArrayList<>();
        ArrayList<String> temptaglist = new ArrayList<>();
		cart_promo_list.removeAllViews();
		for (int p = 0; p < DemoApplication.getInstance().getCartPrompList().size(); p++) {
			float amount = Float.valueOf(((CartPrompItem) DemoApplication.getInstance().getCartPrompList().get(p)).getAmount());
			if (Float.valueOf(cartmoney) < amount) {
				temp_cartmoney = amount;
				break;
			}
			else {
				temp_cartmoney = Float.valueOf(cartmoney);
			}
		}

		for (int p = 0; p < DemoApplication.getInstance().getCartPrompList().size(); p++) {
			float amount = Float.valueOf(((CartPrompItem) DemoApplication.getInstance().getCartPrompList().get(p)).getAmount());
			if (temp_cartmoney==amount) {
				if (Float.valueOf(cartmoney)==amount) {
					String newtempinfo = "已满"+NumberUtils.format(Float.valueOf(((CartPrompItem) DemoApplication.getInstance().getCartPrompList().get(p)).getAmount()))+"元，可"+((CartPrompItem) DemoApplication.getInstance().getCartPrompList().get(p)).getInfo();
					tempinfolist.add(newtempinfo);
                    temptaglist.add(((CartPrompItem) DemoApplication.getInstance().getCartPrompList().get(p)).getPtag());
				}
				else {
					String newtempinfo = "再买"+NumberUtils.format(Float.valueOf(Float.valueOf(((CartPrompItem) DemoApplication.getInstance().getCartPrompList().get(p)).getAmount())-Float.valueOf(cartmoney)))+"元，可"+((CartPrompItem) DemoApplication.getInstance().getCartPrompList().get(p)).getInfo();
					tempinfolist.add(newtempinfo);
                    temptaglist.add(((CartPrompItem) DemoApplication.getInstance().getCartPrompList().get(p)).getPtag());
				}
			}
			// The "reached" message for an exceeded threshold is added only when it is the last
			// entry in the list.
			if (temp_cartmoney > amount) {
				if (p == DemoApplication.getInstance().getCartPrompList().size()-1) {
					System.out.println("demoshop商品详情购物车:"+temp_cartmoney);
					String newtempinfo = "已满"+NumberUtils.format(Float.valueOf(((CartPrompItem) DemoApplication.getInstance().getCartPrompList().get(p)).getAmount()))+"元，可"+((CartPrompItem) DemoApplication.getInstance().getCartPrompList().get(p)).getInfo();
					tempinfolist.add(newtempinfo);
                    temptaglist.add(((CartPrompItem) DemoApplication.getInstance().getCartPrompList().get(p)).getPtag());
				}
			}
		}
		System.out.println("demoshop商品详情购物车list:"+tempinfolist);
		// 只取第一条促销信息
        for (int i = 0; i < temptaglist.size(); i++) {
			if (temptaglist.get(i).equals("jian")) {
				tempinfo = tempinfolist.get(i);
			}
			else if (temptaglist.get(i).equals("song")) {
				tempinfo = tempinfolist.get(i);
			}
			else if (temptaglist.get(i).equals("huan")) {
				tempinfo = tempinfolist.get(i);
			}
			else {
				tempinfo = tempinfolist.get(i);
			}
			break;
		}
        
        View view2 = LayoutInflater.from(this).inflate(R.layout.activity_cart_cuxiao_item, null);
	    TextView cuxiao_title = (TextView) view2.findViewById(R.id.cuxiao_title);
	    cuxiao_title.setText(tempinfo);
	    cart_promo_list.addView(view2);

	}
	
	/**
	 * Clears and refills the store promotion panel. Each entry needs "tag" and "info". An entry
	 * that fails to parse is logged and skipped, yet the count label and sum_cuxiao still include
	 * it. The tag picks the title's background colour, and unlisted tags keep the layout's
	 * default.
	 */
	private void initCuxiaoLayout(JSONArray array_promo){
		cuxiaolayout.removeAllViews();
		tv_cuxiao_count.setText("等"+array_promo.length()+"个活动");
		for (int j = 0; j < array_promo.length(); j++) {	
			try {
				JSONObject data_pro = array_promo.getJSONObject(j);
				View view = LayoutInflater.from(this).inflate(R.layout.activity_cuxiao_item, null);
				TextView cuxiao_title = (TextView) view.findViewById(R.id.cuxiao_title);
				TextView cuxiao_detail = (TextView) view.findViewById(R.id.cuxiao_detail);
				
				cuxiao_title.setText(data_pro.getString("tag"));
				cuxiao_detail.setText(data_pro.getString("info"));
				
				if(data_pro.getString("tag").equals("减")){
					cuxiao_title.setBackgroundColor(Color.rgb(244, 126, 155));
				}
				
				if(data_pro.getString("tag").equals("送")){
					cuxiao_title.setBackgroundColor(Color.rgb(98, 213, 211));
				}
				
				if(data_pro.getString("tag").equals("特")){
					cuxiao_title.setBackgroundColor(Color.rgb(252, 177, 86));
				}
				if(data_pro.getString("tag").equals("秒")){
					cuxiao_title.setBackgroundColor(Color.rgb(253, 89, 87));
				}
				if(data_pro.getString("tag").equals("赠")){
					cuxiao_title.setBackgroundColor(Color.rgb(245, 130, 199));
				}
				if(data_pro.getString("tag").equals("半")){
					cuxiao_title.setBackgroundColor(Color.rgb(255, 135, 101));
				}
				if(data_pro.getString("tag").equals("换")){
					cuxiao_title.setBackgroundColor(Color.rgb(82, 201, 235));
				}
				if(data_pro.getString("tag").equals("新")){
					cuxiao_title.setBackgroundColor(Color.rgb(0, 215, 147));
				}
				if(data_pro.getString("tag").equals("首")){
					cuxiao_title.setBackgroundColor(Color.rgb(244, 126, 155));
				}
				if(data_pro.getString("tag").equals("折")){
					cuxiao_title.setBackgroundColor(Color.rgb(255, 135, 101));
				}
				
				cuxiaolayout.addView(view);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		sum_cuxiao = array_promo.length();
	}

	private void cuxiao_animation(){
		if (cuxiaostatus.equals("open")&&cuxiaoclick) {
			img_cuxiao_arror.setImageResource(R.drawable.icon_down_arrow);
			cuxiaoclick = false;
			cuxiaostatus = "close";
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(classlayout, "x", classlayout.getX());
			// Integer division happens first: with top_layout at 125 pixels, 125/50*20 gives 40,
			// not 50. Opening moves classlayout down by the panel height minus that amount, and
			// closing moves it back up by the same amount. x is animated to its own value.
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(classlayout, "y", classlayout.getY()-cuxiaolayout.getHeight()+top_layout.getHeight()/50*20);
	
			AnimatorSet animatorSet = new AnimatorSet();  //组合动画
			animatorSet.setDuration(500);  //设置动画时间
			animatorSet.playTogether(animator1, animator2); //设置动画
			animatorSet.start();  //启动
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					cuxiaoclick = true;
				}
			});
		}
		else if (cuxiaostatus.equals("close")&&cuxiaoclick) {
			img_cuxiao_arror.setImageResource(R.drawable.icon_up_arrow);
			cuxiaostatus = "open";
			cuxiaoclick = false;
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(classlayout, "x", classlayout.getX());
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(classlayout, "y", classlayout.getY()+cuxiaolayout.getHeight()-top_layout.getHeight()/50*20);
	
			AnimatorSet animatorSet = new AnimatorSet();  //组合动画
			animatorSet.setDuration(500);  //设置动画时间
			animatorSet.playTogether(animator1, animator2); //设置动画
			animatorSet.start();  //启动
			animatorSet.addListener(new AnimatorListenerAdapter() {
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
     * Both update methods hand the shared rows and the grid to the same application method, which
     * works on them in place.
     */
    public void updateView(String wareID){

        DemoApplication.getInstance().updateView_huangou(allProductInfoList,warelist,wareID);
    }
    public void updateView_huangou(String wareID){

        DemoApplication.getInstance().updateView_huangou(allProductInfoList,warelist,wareID);
    }
}

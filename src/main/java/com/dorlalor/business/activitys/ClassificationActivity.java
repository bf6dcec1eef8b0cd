/*
 * Shows a store's products by two-level category, with a cart summary bar along the bottom.
 * onCreate finds the views and may open CartNewActivity first. initView then posts to
 * /classification and builds the level-1 list (initList) and the level-2 tab strip
 * (initView_level2). Building the strip requests the first product page through getProductList.
 * current_level1, the two category ids, curruntpage and allProductInfoList are shared by all these
 * steps, and the click handlers reset them in a fixed order before a new fresh load. Cart figures
 * are recomputed from DemoApplication's cart list in freshCartCount on every onResume. The static
 * instance field refers to the live activity between onCreate and onDestroy.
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
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dorlalor.business.adapter.BusinessAdapter;
import com.dorlalor.business.adapter.ClassificationAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartCheckInterface;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.request.CartPrompItem;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.request.ClassificationItem;
import com.dorlalor.business.request.ClassificationItem_two;
import com.dorlalor.business.request.GetClassificationResponse;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.utils.ViewUtil;
import com.dorlalor.business.widgets.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分类列表
 */
public class ClassificationActivity extends BaseFragmentActivity {
	/**
	 * Set in onCreate. onDestroy clears it only while it still points at the instance being
	 * destroyed.
	 */
	public static ClassificationActivity instance = null;
	private TextView tv_cartmoney; // 购物车金额
	/**
	 * Filled by the initView response. It holds every level-1 entry plus a trailing blank one with
	 * a null level-2 list. initList, initView_level2 and the click handlers all index into it
	 * through current_level1.
	 */
	private GetClassificationResponse getClassificationResponse; // 一级分类返回实体
	private PullToRefreshGridView warelist; // 全部商品列表
	protected BusinessAdapter adapter; // 商品适配器
	private ClassificationAdapter categoryOneAdapter; // 一级分类适配器
	private ListView catergoryOneListview; // 一级分类列表
	/**
	 * Both are decoded once in onCreate and recycled in onDestroy.
	 */
	private Bitmap bitmap_classification_cuxiao_bg, bitmap_nonetwork;
	private ImageView classification_cuxiao_bg;
	// 二级分类
	private RelativeLayout twolevellayout = null; // 二级分类實例
	private MyHorizontalScrollView hscrollview; // 二级分类滑动实例

	private LinearLayout cart_promo_list; // 购物车优惠信息
	/**
	 * Store number sent as cvs_no with each product request. onResume compares it with the
	 * application's value and reloads the categories when they differ.
	 */
	private String current_cvs_no = ""; // 当前分店

	/**
	 * Holds one "0" or "1" per level-1 entry, with the blank filler included. Exactly one entry is
	 * "1" after initList or after a click.
	 */
	ArrayList<String> categoryOneClickStatus = new ArrayList<String>(); // 一级分类，那一个被点击了
	/**
	 * This list and array_bottomview are rebuilt in tab order by initView_level2. Index k in each
	 * matches the tab whose view id is k, which lets a tab click reset every tab and then
	 * highlight one.
	 */
	private ArrayList<TextView> array_textview = new ArrayList<TextView>(); // 二级分类，textview
	private ArrayList<View> array_bottomview = new ArrayList<View>(); // 二级分类bottomview

	// 全部产品信息
	ArrayList<Map<String, Object>> allProductInfoList = new ArrayList<Map<String, Object>>(); // 所有的商品列表集合

	// 状态栏高度
	private int statusHeight;

	/**
	 * class_id_level1 is the id of data[current_level1]. class_id_level2 is the id of the selected
	 * tab. getProductList reads both to choose the adapter's bar style.
	 */
	private String class_id_level1 = ""; // 当前一级分类ID
	private String class_id_level2 = ""; // 当前二级分类ID
	/**
	 * Stays the same across reloads, so a store change keeps the same list position selected. It
	 * never points at the blank filler, because clicks on that position return early.
	 */
	private int current_level1 = 0; // 当前选择的一级分类
	// 加入购物车动画
	private RelativeLayout rl_anilayout;

	/**
	 * Page number sent in the product request. It is reset to 0 before each fresh load and
	 * incremented only after a page that is not the last.
	 */
	private int curruntpage = 0; // 加载更多的页数

	private ImageView index_cart; // 购物车 图片
	private TextView tv_cartcount; // 购物车总数
	private TextView gosettlement, gosettlementno; // 去结算
	private ImageView iv_back, iv_search; // 后退，搜索

	/**
	 * Set by initCuxiaoLayout to the number of promo entries in the latest product response.
	 */
	private int sum_cuxiao = 0; // 促销活动总数
	private TextView tv_cuxiao_count; // 促销活动总数
	/**
	 * Holds either "open" or "close" and is toggled by cuxiao_animation. cuxiaoclick is false for
	 * the 500 ms slide, so taps made during the slide are ignored.
	 */
	private String cuxiaostatus = "close"; // 优惠信息状态，张开还是关闭
	private Boolean cuxiaoclick = true;
	private ImageView img_cuxiao_arrow; // 促销活动右侧箭头

	/**
	 * loadimg and loadtext show a looping frame animation. Each product response, success or
	 * error, hides them.
	 */
	private ImageView classification_next, classification_pre, loadimg; // 二级分类左右箭头，加载动画
	private LinearLayout classlayout, cuxiaolayout,layout_nonetwork; // 下面商品运动区域，优惠信息，无网络布局
	// 网络为空布局
	private ImageView nonetwork;
	private TextView reload;

	private TextView loadtext;

	private RelativeLayout layout_runhelp, layout_screen;
	private RelativeLayout layout_search;
	private RelativeLayout top_layout;
	private TextView freight;
	private TextView feightnogood;
	
	//获取手机状态栏高度
	private int getStatusBarHeight() {   
	      int result = 0;   
	      // Looks up the platform dimension named status_bar_height by name. getIdentifier returns
	      // 0 when it is absent, and the method then returns 0.
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");   
	      if (resourceId > 0) {   
	          result = getResources().getDimensionPixelSize(resourceId);   
	      }   
	      return result;   
	  }   

	/**
	 * Runs on every return to the screen. It reloads the categories if the store changed, then
	 * redraws the cart bar and applies the shop open or closed state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Compares with the value recorded in onCreate or in an earlier resume. When the store has
		// changed, initView refetches the categories and so the products.
		if (!current_cvs_no.equals(DemoApplication.getInstance()
				.getTuuyuu_cvs_no())) {
			current_cvs_no = DemoApplication.getInstance().getTuuyuu_cvs_no();
			initView();
		}
		
		// freshCartCount below recomputes the total from the cart list and overwrites this text
		// whenever the total is nonzero.
		tv_cartmoney.setText("¥" + CartHelper.cartMoney);
		
		freshCartCount();
		adapter.notifyDataSetChanged();

		RelativeLayout gosettle = (RelativeLayout) findViewById(R.id.gosettle);
		RelativeLayout rl_isopen = (RelativeLayout) findViewById(R.id.rl_isopen);

		// "1" shows the settlement bar and the cart, and "0" shows rl_isopen instead. Any other
		// value leaves the visibility as it was.
		if (DemoApplication.getInstance().getIsOpen().equals("1")) {
			gosettle.setVisibility(View.VISIBLE);
			rl_isopen.setVisibility(View.GONE);

			index_cart.setVisibility(View.VISIBLE);
			cart_promo_list.setVisibility(View.VISIBLE);
		} else if (DemoApplication.getInstance().getIsOpen().equals("0")) {
			gosettle.setVisibility(View.GONE);
			rl_isopen.setVisibility(View.VISIBLE);

			index_cart.setVisibility(View.GONE);
			cart_promo_list.setVisibility(View.GONE);
		}
		// Runs after freshCartCount, because that call makes the badge VISIBLE whenever the cart
		// has items.
		if (DemoApplication.getInstance().getIsOpen().equals("0")) {
			tv_cartcount.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * Frees the two decoded bitmaps, cancels queued requests tagged with this activity, and
	 * empties the shared lists.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bitmap_classification_cuxiao_bg != null&& !bitmap_classification_cuxiao_bg.isRecycled()) {
			bitmap_classification_cuxiao_bg.recycle();
			bitmap_classification_cuxiao_bg = null;
		}
		if (bitmap_nonetwork != null&& !bitmap_nonetwork.isRecycled()) {
			bitmap_nonetwork.recycle();
			bitmap_nonetwork = null;
		}
		// getProductList tags its requests with this activity, so any product response still
		// pending is dropped here.
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().cancelAll(this);
		adapter=null;
		categoryOneAdapter=null;
		warelist=null;
		// A newer ClassificationActivity may already have set instance in its own onCreate. The
		// check keeps this teardown from clearing that reference.
		if (instance == this) {
			instance = null;
		}
		categoryOneClickStatus.clear();
		array_textview.clear();
		array_bottomview.clear();
		allProductInfoList.clear();
		System.gc();
	}

	
	/**
	 * Builds a loop from drawables named dh1 to dh5, each shown for 200 ms, so one cycle lasts 1
	 * s. Each of those names must exist as a drawable resource.
	 */
	private void load_animation(){
		 AnimationDrawable anim = new AnimationDrawable();
		 for ( int i = 1; i <= 5; i++ )
		 {
		  int id = getResources().getIdentifier( "dh"+i, "drawable", getPackageName() );  
		  Drawable drawable = getResources().getDrawable( id );
		  anim.addFrame( drawable, 200 );
		 }
		 anim.setOneShot( false );
		 loadimg.setImageDrawable( anim );
		 anim.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classification);
		instance = this;
		
		// The "from" extra decides whether CartNewActivity opens on top right away. It opens when
		// the extra is missing or "index", and for "classification" only when isOpen is "1". It
		// never opens for other values. The null check comes first, so the equals calls never run
		// on null.
		if(this.getIntent().getStringExtra("from") == null){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CartNewActivity.class);
			intent.putExtra("from", "classification");
			startActivity(intent);
			overridePendingTransition(R.anim.cart_anim_fadein, R.anim.cart_anim_fadeout);
		}else if(this.getIntent().getStringExtra("from").equals("index")){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CartNewActivity.class);
			intent.putExtra("from", "classification");
			startActivity(intent);
			overridePendingTransition(R.anim.cart_anim_fadein, R.anim.cart_anim_fadeout);
		}else if(this.getIntent().getStringExtra("from").equals("classification")){
			if(DemoApplication.getInstance().getIsOpen().equals("1")){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CartNewActivity.class);
				intent.putExtra("from", "classification");
				startActivity(intent);
				overridePendingTransition(R.anim.cart_anim_fadein, R.anim.cart_anim_fadeout);
			}
		}
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClassificationActivity.this.finish();
			}
		});

		layout_runhelp = (RelativeLayout) findViewById(R.id.layout_runhelp);
		layout_runhelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						RunHelpWebviewActivity.class);
				startActivity(intent);
			}
		});

		nonetwork = (ImageView) findViewById(R.id.nonetwork);
		// Decoded here once. onDestroy recycles it.
		bitmap_nonetwork = ViewUtil.readBitMap(getApplicationContext(), R.drawable.nonetwork);
		nonetwork.setImageBitmap(bitmap_nonetwork);
		
		classification_cuxiao_bg = (ImageView) findViewById(R.id.classification_cuxiao_bg);
		bitmap_classification_cuxiao_bg = ViewUtil.readBitMap(getApplicationContext(),R.drawable.classification_cuxiao_bg);
		classification_cuxiao_bg.setImageBitmap(bitmap_classification_cuxiao_bg);
		
		layout_screen = (RelativeLayout) findViewById(R.id.layout_screen);
		layout_search = (RelativeLayout) findViewById(R.id.layout_search);
		layout_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SearchActivity.class);
				startActivity(intent);
			}
		});
		top_layout = (RelativeLayout) findViewById(R.id.top_layout);

		// Recorded so that onResume can detect a store change.
		current_cvs_no = DemoApplication.getInstance().getTuuyuu_cvs_no();

		// 一级分类一栏
		catergoryOneListview = (ListView) this
				.findViewById(R.id.catergory_listview);
		categoryOneAdapter = new ClassificationAdapter(getApplicationContext());

		// 二级分类一栏
		twolevellayout = (RelativeLayout) findViewById(R.id.twolevelayout);
		hscrollview = (MyHorizontalScrollView) findViewById(R.id.hscrollview);
		classification_next = (ImageView) findViewById(R.id.classification_next);
		classification_pre = (ImageView) findViewById(R.id.classification_pre);
		// The strip starts scrolled to the left, so the back arrow begins hidden.
		classification_pre.setVisibility(View.GONE);

		// 上拉加载商品列表
		this.warelist = (PullToRefreshGridView) findViewById(R.id.warelist);
		GridView gv = warelist.getRefreshableView();
		// A single-column grid, so the products read like a list.
		gv.setNumColumns(1);

		// Only pulling up at the bottom loads more. getProductList sets this mode again on a fresh
		// load, because reaching the last page sets it to DISABLED.
		warelist.setMode(Mode.PULL_FROM_END);
		warelist.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// "1" means append: the existing rows stay and the request uses the current
				// curruntpage.
				getProductList("1", class_id_level1, class_id_level2);
			}
		});

		// 所有商品的适配器
		adapter = new BusinessAdapter(ClassificationActivity.this, allProductInfoList,
				R.layout.layout_classification_productlist_small_item,
				new String[] { "name", "id", "img", "price", "capacity_description" },
				new int[] { R.id.goodsname, R.id.ware_id, R.id.cartitemimg,R.id.goodsvalue,R.id.capacity_description},
				ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
		// The adapter maps the keys name, id, img, price and capacity_description, in order, onto
		// the matching view ids of each row. Its rows live in allProductInfoList.
		warelist.setAdapter(adapter);
		// 商品列表区域
		classlayout = (LinearLayout) findViewById(R.id.classlayout);

		// 购物车区域
		cart_promo_list = (LinearLayout) findViewById(R.id.cart_promo_list);
		
		// 促销区域
		cuxiaolayout = (LinearLayout) findViewById(R.id.cuxiaolayout);
		img_cuxiao_arrow = (ImageView) findViewById(R.id.img_cuxiao_arror);

		// 促销区域
		cuxiaolayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Slides the product area to show or hide the promo list.
				cuxiao_animation();
			}
		});

		
		tv_cuxiao_count = (TextView) findViewById(R.id.tv_cuxiao_count);

		//没有网络布局
		layout_nonetwork = (LinearLayout)findViewById(R.id.layout_nonework) ;
		
		reload = (TextView)findViewById(R.id.renetworkbtn) ;
		// Retries the category request after a failure. initView hides the no-network layout again
		// before posting.
		reload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initView();
			}
		});
		//动画
		rl_anilayout = (RelativeLayout) findViewById(R.id.rl_anilayout);

		gosettlement = (TextView) findViewById(R.id.gosettlement);
		gosettlementno = (TextView) findViewById(R.id.gosettlement_no);
		tv_cartmoney = (TextView) findViewById(R.id.cartmoney);
		freight = (TextView) findViewById(R.id.freight);
		feightnogood = (TextView) findViewById(R.id.feightnogood);
		tv_cartcount = (TextView) findViewById(R.id.number_textview_classification);
		index_cart = (ImageView) findViewById(R.id.classification_cart);
		index_cart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CartNewActivity.class);
				intent.putExtra("from", "classification");
				startActivity(intent);
				overridePendingTransition(R.anim.cart_anim_fadein, R.anim.cart_anim_fadeout);
			}
		});

		// Looks up the same view already stored in tv_cartmoney above.
		tv_cartmoney = (TextView) findViewById(R.id.cartmoney);
		gosettlement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Settlement is reachable only when the application's cart list is not empty.
				if (DemoApplication.getInstance().getCartWareList().size() > 0) {
					goSettle();
				}
			}
		});

		// initView only queues the request. Its callbacks run after this method returns, by which
		// time loadimg and loadtext below have been assigned.
		initView();
		
		loadimg = (ImageView)findViewById(R.id.loadimg);
		loadtext = (TextView)findViewById(R.id.loadtext);
		load_animation();
		
	}

	
	/*
	 * init
	 */
	private void initView(){
		// Returns to the content state, in case an earlier failure left the no-network layout
		// showing.
		layout_nonetwork.setVisibility(View.GONE);
		classlayout.setVisibility(View.VISIBLE);
		rl_anilayout.setVisibility(View.VISIBLE);
		
		JSONObject jsonObject = new JSONObject();
		try {
			// class_id "0" asks for the whole tree: each level-1 entry comes with its nested
			// category2 list.
			jsonObject.put("class_id", "0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST,
				getResources().getString(R.string.address_base)
						+ "/classification",
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							System.out.println("tuuyuu 一级分类:"
									+ response.toString());
							ArrayList<ClassificationItem> data = new ArrayList<ClassificationItem>();
							// Expected shape: category is an array of items with id, name and a
							// category2 array of id and name pairs. getJSONArray throws on a
							// missing key, which lands in the catch below, and then neither list
							// is built.
							JSONArray ja = response.getJSONArray("category");
							for (int i = 0; i < ja.length(); i++) {
								ClassificationItem ci = new ClassificationItem();
								JSONObject item = (JSONObject) ja.get(i);
								ci.setWareClassificationTypeID(item.optString("id"));
								ci.setWareClassificationTypeName(item.optString("name"));

								ArrayList<ClassificationItem_two> ci_list2 = new ArrayList<ClassificationItem_two>();
								JSONArray ja_list2 = item.getJSONArray("category2");
								for (int j = 0; j < ja_list2.length(); j++) {
									ClassificationItem_two ci_two = new ClassificationItem_two();
									JSONObject item2 = (JSONObject) ja_list2.get(j);
									ci_two.setWareClassificationTypeID(item2.optString("id"));
									ci_two.setWareClassificationTypeName(item2.optString("name"));
									ci_list2.add(ci_two);
								}
								ci.setCi_list(ci_list2); // 二级列表
								data.add(ci);
							}

							// 增加一个空白item
							ClassificationItem ci = new ClassificationItem();
							// A blank entry with a null level-2 list goes at the end. initList's
							// click handler treats this last position as a no-op.
							ci.setWareClassificationTypeID("");
							ci.setWareClassificationTypeName("");
							ci.setCi_list(null);
							if (data != null) {
								data.add(ci);
							}
							if (data != null) {
								getClassificationResponse = new GetClassificationResponse();
								getClassificationResponse.setData(data);
								initList();
								// class_id_level1 must be set before initView_level2 runs. That
								// method starts getProductList, which chooses the adapter's bar
								// style from this id.
								class_id_level1 = data.get(current_level1).getWareClassificationTypeID();
								initView_level2();
							}
						} catch (Exception e) {

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the product area and the animation layer are hidden, and the
						// no-network layout with its reload button is shown.
						layout_nonetwork.setVisibility(View.VISIBLE);
						classlayout.setVisibility(View.GONE);
						rl_anilayout.setVisibility(View.INVISIBLE);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				// The category request sends an empty SessionID. The product request sends the
				// application's session id.
				headers.put("SessionID", "");
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	/**
	 * 初始化一级分类列表
	 */
	private void initList() {
		// 重新加载分类时不保留旧的点击状态
		categoryOneClickStatus.clear();
		// With 5 categories plus the filler and current_level1 at 0, the states become
		// 1,0,0,0,0,0.
		for (int i = 0; i < getClassificationResponse.getData().size(); i++) {
			if (i != current_level1) {
				// The current category starts highlighted. There is one state per entry, including
				// the blank filler, so indexes match list positions.
				categoryOneClickStatus.add("0");
			} else {
				categoryOneClickStatus.add("1");
			}
		}
		categoryOneAdapter.setclickstate(categoryOneClickStatus);
		categoryOneAdapter.setNamelist(getClassificationResponse);
		catergoryOneListview.setAdapter(categoryOneAdapter);
		categoryOneAdapter.notifyDataSetChanged();

		// A click on a real category marks it in the states, resets paging, empties the product
		// list and rebuilds the tabs. Rebuilding the tabs starts a fresh load of the first level-2
		// tab.
		catergoryOneListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last position is the blank filler, so nothing changes for it.
				if (position == categoryOneClickStatus.size() - 1) {
					System.out.println("tuuyuu一级列表点击最后一个");
				} else {
					try {
						for (int i = 0; i < categoryOneClickStatus.size(); i++) {
							categoryOneClickStatus.set(i, "0");
						}
						categoryOneClickStatus.set(position, "1");
						categoryOneAdapter.setclickstate(categoryOneClickStatus);
						categoryOneAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Paging must be reset and current_level1 updated before initView_level2,
					// because that call reads both while starting the first page.
					curruntpage = 0; // 刷新全部商品时，加载更多的页数清零
					current_level1 = position;
					class_id_level1 = getClassificationResponse.getData()
							.get(position).getWareClassificationTypeID();
					allProductInfoList.clear();
					adapter.notifyDataSetChanged();

					// 二级分类
					initView_level2();

					// The new tab strip starts at its left edge, so the scroll and both arrows are
					// reset to match.
					hscrollview.smoothScrollTo(0, 0);

					classification_pre.setVisibility(View.GONE);
					classification_next.setVisibility(View.VISIBLE);
					// Level-1 id "11" also shows the run-help entry. getProductList treats the
					// same id specially when it fills l_kind_code.
					if (class_id_level1.equals("11")) {
						layout_runhelp.setVisibility(View.VISIBLE);
					} else {
						layout_runhelp.setVisibility(View.GONE);
					}
				}

			}
		});
	}

	/**
	 * 二级分类
	 */
	private void initView_level2() {
		// Clears the previous category's tabs and the index lists that mirror them.
		twolevellayout.removeAllViews();

		array_bottomview.clear();
		array_textview.clear();
		// One tab per level-2 entry of data[current_level1]. That list is null only for the blank
		// filler, which current_level1 never selects.
		for (int i = 0; i < getClassificationResponse.getData()
				.get(current_level1).getCi_list().size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflating with twolevellayout as root attaches the item and returns the root.
			// findViewById then finds the itemxml2 view that still carries that id.
			View view = inflater.inflate(
					R.layout.activity_classification_item_twolevel,
					twolevellayout).findViewById(R.id.itemxml2);
			// Tabs have a 9:5 width-to-height ratio in integer pixels. With a strip 100 px high,
			// each tab is 180 px wide and tab 2 sits at x = 360.
			view.setX(twolevellayout.getHeight() * 90 / 50 * i);
			view.setY(0);
			// Changing the id to i removes itemxml2 from this tab, so the next iteration's lookup
			// finds the newly inflated item. The click handler also reads i back through
			// v.getId().
			view.setId(i);

			final RelativeLayout classificationitembg = (RelativeLayout) view
					.findViewById(R.id.classificationitembg);
			final TextView tv = (TextView) view
					.findViewById(R.id.classification_title);
			tv.setText(getClassificationResponse.getData().get(current_level1)
					.getCi_list().get(i).getWareClassificationTypeName());

			array_textview.add(tv);
			System.out
					.println("第2级名:"
							+ getClassificationResponse.getData()
									.get(current_level1).getCi_list().get(i)
									.getWareClassificationTypeName());
			final View bottomview = (View) view.findViewById(R.id.bottomview);
			array_bottomview.add(bottomview);

			// The first tab starts selected and triggers a fresh load ("0") of its products.
			if (i == 0) {
				bottomview.setVisibility(View.VISIBLE);
				tv.setTextColor(getResources().getColor(R.color.color_base));
				class_id_level2 = getClassificationResponse.getData()
						.get(current_level1).getCi_list().get(0)
						.getWareClassificationTypeID();
				getProductList("0", class_id_level1, class_id_level2);
			}

			view.setId(i);
			// A tap empties the list and resets paging, then greys every tab and highlights this
			// one. After that it starts a fresh load for the tapped level-2 id.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 所有商品
					allProductInfoList.clear();
					adapter.notifyDataSetChanged();
					curruntpage = 0; // 加载全部商品时，页数清零

					// 模拟 点击事件 1.先将全部底下的bottomview隐藏掉
					for (int k = 0; k < array_bottomview.size(); k++) {
						array_bottomview.get(k).setVisibility(View.INVISIBLE);
					}
					// 恢复textview黑色
					for (int k = 0; k < array_textview.size(); k++) {
						array_textview.get(k).setTextColor(
								getResources().getColor(
										R.color.color_text_black2));
					}

					tv.setTextColor(getResources().getColor(R.color.color_base));
					bottomview.setVisibility(View.VISIBLE);

					// v.getId() is the tab index set above, so it selects the matching level-2
					// entry.
					class_id_level2 = getClassificationResponse.getData()
							.get(current_level1).getCi_list().get(v.getId())
							.getWareClassificationTypeID();
					getProductList(
							"0",
							class_id_level1,
							getClassificationResponse.getData()
									.get(current_level1).getCi_list()
									.get(v.getId()).getWareClassificationTypeID());

					// Scrolls so that the tab before the tapped one sits at the left edge. With
					// 180 px tabs, tapping tab 3 scrolls to 360, and tab 0 scrolls to 0.
					if (v.getId() == 0) {
						hscrollview.smoothScrollTo(
								classificationitembg.getWidth() * v.getId(), 0);
					} else {
						hscrollview.smoothScrollTo(
								classificationitembg.getWidth() * (v.getId() - 1), 0);
					}
				}
			});
		}
		// 调整TwolevelLayout适配宽度
		int itemWidth = twolevellayout.getHeight() * 90 / 50;
		// Sizes the strip to hold every tab. Six tabs of 180 px give 1080 px. The params are
		// FrameLayout ones because the parent is a horizontal scroll view, which is a FrameLayout.
		int totalWidth = getClassificationResponse.getData()
				.get(current_level1).getCi_list().size()
				* itemWidth;
		int height = twolevellayout.getHeight();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(totalWidth,
				height);
		twolevellayout.setLayoutParams(lp);
	}

	/**
	 * 刷新商品列表
	 */
	public void freshWareCount() {
		adapter.notifyDataSetChanged();
	}
	/**
	 * 刷新购物车
	 */
	public void freshCartCount() {
		// Counts and prices are parsed from strings in the cart list. With 3 items at 2.5 and 1 at
		// 10, the count is 4 and the money is 17.5.
		float tempcartmoney = 0;
		int tempcartcount = 0;
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList().size(); i++) {
			tempcartcount += Integer.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getWareCount());
			float floatValue = Float.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getMobileSellPrice());
			tempcartmoney += floatValue * Float.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getWareCount());

		}
		// 购物车图标有无商品样式切换
		tv_cartcount.setText(tempcartcount + "");
		// An empty cart swaps the cart icon, hides the badge and shows the disabled settle button.
		if (tempcartcount == 0) {
			index_cart
					.setImageResource(R.drawable.icon_classification_cart_no);
			tv_cartcount.setVisibility(View.INVISIBLE);
			gosettlement.setVisibility(View.GONE);
			gosettlementno.setVisibility(View.VISIBLE);
		} else {
			index_cart.setImageResource(R.drawable.icon_classification_cart);
			tv_cartcount.setVisibility(View.VISIBLE);
			gosettlement.setVisibility(View.VISIBLE);
			gosettlementno.setVisibility(View.GONE);
		}

		// 设置购物金额
		if (tempcartmoney == 0) {
			// With no money in the cart, the freight message takes the place of the amount, and
			// showcartprom("0") clears the promo line. Otherwise the amount is shown to one
			// decimal and a two-decimal string feeds the promo line.
			feightnogood.setVisibility(View.VISIBLE);
			tv_cartmoney.setVisibility(View.INVISIBLE);
			freight.setVisibility(View.INVISIBLE);
			feightnogood.setText(DemoApplication.getInstance().getFreightMsg());
			showcartprom("0");
		} else {
			feightnogood.setVisibility(View.INVISIBLE);
			tv_cartmoney.setVisibility(View.VISIBLE);
			freight.setVisibility(View.VISIBLE);
			tv_cartmoney.setText("¥"+DemoApplication.getInstance().getNoZero(NumberUtils.format(tempcartmoney,1)));
			freight.setText(DemoApplication.getInstance().getFreightMsg());
			showcartprom(NumberUtils.format(tempcartmoney,2));
		}
		
		// A minimum-order amount applies only when backQiSong is not empty. Its value comes from
		// getInitial_price.
		double qisong = 0;
		if (!DemoApplication.getInstance().backQiSong().equals("")) {
			qisong = Double.valueOf(DemoApplication.getInstance()
					.getInitial_price());
		}

		// When a minimum is set, this overrides the button choice made above. With a minimum of 20
		// and a cart of 17.5, settle stays disabled and shows the 2.5 still needed.
		if (qisong != 0) {
			if (tempcartmoney >= qisong) {
				// 去结算
				gosettlementno.setVisibility(View.GONE);
				gosettlement.setVisibility(View.VISIBLE);
			} else {
				// 去结算不可点击
				gosettlementno.setVisibility(View.VISIBLE);
				gosettlement.setVisibility(View.GONE);
				// An empty cart shows the whole minimum instead of a difference.
				if (tempcartmoney == 0) {
					gosettlementno.setText("¥" +DemoApplication.getInstance().getNoZero(NumberUtils.format(qisong,1))+ "起送");
				} else {
					gosettlementno.setText("差¥"+ DemoApplication.getInstance().getNoZero(NumberUtils.format(qisong - tempcartmoney,1)) + "起送");
				}
			}
		}
	}

	/**
	 * 促销信息
	 */
	private void initCuxiaoLayout(JSONArray array_promo) {
		// Rebuilt from each product response, so the promo rows always match the latest page
		// loaded.
		cuxiaolayout.removeAllViews();
		tv_cuxiao_count.setText("等" + array_promo.length() + "个活动");
		for (int j = 0; j < array_promo.length(); j++) {
			JSONObject data_pro;
			try {
				data_pro = array_promo.getJSONObject(j);
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.activity_cuxiao_item,null);
				TextView cuxiao_title = (TextView) view.findViewById(R.id.cuxiao_title);
				TextView cuxiao_detail = (TextView) view.findViewById(R.id.cuxiao_detail);
				// Each entry needs tag and info. If either is missing, that row is skipped through
				// the catch.
				cuxiao_title.setText(data_pro.getString("tag"));
				cuxiao_detail.setText(data_pro.getString("info"));

				// 判断标签背景颜色
				if (data_pro.getString("tag").equals("减")) {
					// The background color comes from the tag text. Several tags share a color,
					// and a tag outside these ten keeps the layout's default.
					cuxiao_title.setBackgroundColor(Color.rgb(244, 126, 155));
				}
				if (data_pro.getString("tag").equals("送")) {
					cuxiao_title.setBackgroundColor(Color.rgb(98, 213, 211));
				}
				if (data_pro.getString("tag").equals("特")) {
					cuxiao_title.setBackgroundColor(Color.rgb(252, 177, 86));
				}
				if (data_pro.getString("tag").equals("秒")) {
					cuxiao_title.setBackgroundColor(Color.rgb(253, 89, 87));
				}
				if (data_pro.getString("tag").equals("赠")) {
					cuxiao_title.setBackgroundColor(Color.rgb(245, 130, 199));
				}
				if (data_pro.getString("tag").equals("半")) {
					cuxiao_title.setBackgroundColor(Color.rgb(255, 135, 101));
				}
				if (data_pro.getString("tag").equals("换")) {
					cuxiao_title.setBackgroundColor(Color.rgb(82, 201, 235));
				}
				if (data_pro.getString("tag").equals("新")) {
					cuxiao_title.setBackgroundColor(Color.rgb(0, 215, 147));
				}
				if (data_pro.getString("tag").equals("首")) {
					cuxiao_title.setBackgroundColor(Color.rgb(244, 126, 155));
				}
				if (data_pro.getString("tag").equals("折")) {
					cuxiao_title.setBackgroundColor(Color.rgb(255, 135, 101));
				}
				cuxiaolayout.addView(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sum_cuxiao = array_promo.length();
	}

	/**
	 * 优惠信息动画
	 */
	private void cuxiao_animation() {
		// Opening moves classlayout down by the promo height minus (top_layout height / 50) * 20,
		// using integer division. With a promo height of 300 and a top bar of 120, it moves 300 -
		// 40 = 260 px. Closing moves it back up by the same amount. The x animator targets the
		// current x, so there is no horizontal move.
		if (cuxiaostatus.equals("open") && cuxiaoclick) {
			img_cuxiao_arrow.setImageResource(R.drawable.icon_down_arrow);

			cuxiaoclick = false;
			cuxiaostatus = "close";
			final ObjectAnimator animator1 = ObjectAnimator.ofFloat(classlayout,"x", classlayout.getX());
			final ObjectAnimator animator2 = ObjectAnimator.ofFloat(classlayout,"y", classlayout.getY() - cuxiaolayout.getHeight()+ (top_layout.getHeight() / 50) * 20);
			final AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(500);
			animatorSet.playTogether(animator1, animator2);
			animatorSet.start();
			// The listener is attached right after start. It still fires at the end of the 500 ms,
			// which re-enables taps.
			animatorSet.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					cuxiaoclick = true;
				}
			});
		} else if (cuxiaostatus.equals("close") && cuxiaoclick) {
			img_cuxiao_arrow.setImageResource(R.drawable.icon_up_arrow);
			cuxiaostatus = "open";
			cuxiaoclick = false;
			
			final ObjectAnimator animator1 = ObjectAnimator.ofFloat(classlayout,"x", classlayout.getX());
			final ObjectAnimator animator2 = ObjectAnimator.ofFloat(classlayout,"y", classlayout.getY() + cuxiaolayout.getHeight()- (top_layout.getHeight() / 50) * 20);
			final AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(500);
			animatorSet.playTogether(animator1, animator2);
			animatorSet.start();
			animatorSet.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					cuxiaoclick = true;
				}
			});
		}
	}

	/**
	 * Appends a placeholder row with every key empty, so each key the adapter reads is present.
	 * Fresh loads add it first, so real products start at position 1 of allProductInfoList.
	 */
	private void add_null_ad() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "");
		map.put("id", "");
		map.put("img", "");
		map.put("spec", "");
		map.put("price", "");
		map.put("priceold", "");
		map.put("priceid", "");
		map.put("promotion_name", "");
		map.put("promo_product", "");
		map.put("box_unit", "");
		map.put("on_sale", "");
		map.put("capacity_description", "");
		map.put("stock_qty", "");
		allProductInfoList.add(map);
	}

	/**
	 * 全部商品列表
	 */
	private void getProductList(final String type, final String index1,final String index2) {
		// type "0" clears the list, jumps to the top and adds the placeholder row before the
		// request. Any other type appends to the rows already there.
		showCustomProgrssDialog();
		classlayout.setVisibility(View.VISIBLE);
		layout_nonetwork.setVisibility(View.GONE);
		
		if (type.equals("0")) {
			allProductInfoList.clear();
			warelist.getRefreshableView().setSelection(0);
			// Turns paging back on, since reaching the last page sets the mode to DISABLED.
			warelist.setMode(Mode.PULL_FROM_END);

			add_null_ad();
			adapter.setBarWidth(warelist.getWidth());
			// Bar style follows the level-1 id: "1", "2", "3" and "9" each get their own style,
			// and everything else gets "0". Only level-1 "2" combined with level-2 "6" sets the
			// item style to "6".
			if (class_id_level1.equals("2")) {
				System.out.println("2018二级分别："+class_id_level2);
				adapter.setBarStyle("2");
				if(class_id_level2.equals("6")){
					adapter.setBarStyleItem("6");
				}else{
					adapter.setBarStyleItem("-1");
				}
			} else if (class_id_level1.equals("3")) {
				adapter.setBarStyle("3");
				adapter.setBarStyleItem("-1");
			} else if (class_id_level1.equals("1")) {
				adapter.setBarStyle("1");
				adapter.setBarStyleItem("-1");
			} else if (class_id_level1.equals("9")) {
				adapter.setBarStyle("9");
				adapter.setBarStyleItem("-1");
			}  else {
				adapter.setBarStyle("0");
				adapter.setBarStyleItem("-1");
			}

		}

		System.out.println("第tuuyuu cvs no"
				+ DemoApplication.getInstance().getTuuyuu_cvs_no());

		JSONObject jsonObject = new JSONObject();
		try {
			// The body's type is always "0". The method's type argument only decides whether the
			// local list is cleared.
			jsonObject.put("category_level1", index1);
			jsonObject.put("category_level2", index2);
			jsonObject.put("type", "0");
			jsonObject.put("page", curruntpage + "");
			jsonObject.put("cvs_no", current_cvs_no);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("tuuyuu classification jsonobject:"
				+ jsonObject.toString());

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST,
				getResources().getString(R.string.address_base)
						+ "/cateproduct",
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu 分类商品列表:" + response.toString());
						try {
							// Promo rows are rebuilt from every page, including appended ones.
							JSONArray array_promo = response.getJSONArray("promo_list");
							
							for (int j = 0; j < array_promo.length(); j++) {}
							initCuxiaoLayout(array_promo);

							// 商品列表
							JSONArray array = response.getJSONArray("product");
							ArrayList<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject data_1 = array.getJSONObject(i);
								// Level-1 category "11" gets a fixed l_kind_code of "11". Every
								// other category copies it from the product.
								if (!index1.equals("11")) {
									map.put("l_kind_code",data_1.getString("l_kind_code"));
								} else {
									map.put("l_kind_code", "11");
								}
								map.put("name", data_1.getString("description"));
								map.put("id", data_1.getString("product_no"));
								map.put("img", data_1.optString("product_url", ""));
								map.put("spec", "库存:" + data_1.getString("stock_qty"));
								// dis_price becomes the shown price and sa_price the old price.
								// Both are formatted through NumberUtils.
								map.put("price",NumberUtils.format(data_1.optString("dis_price", "")));
								map.put("priceold",NumberUtils.format(data_1.optString("sa_price", "")));
								map.put("priceid", "");
								// The nested promo arrays are stored as JSONArray objects, not
								// strings.
								JSONArray data_1_promo = data_1.getJSONArray("promo_list");
								map.put("promotion_name", data_1_promo);

								JSONArray data_1_promo_product = data_1.getJSONArray("promo_product");
								map.put("promo_product", data_1_promo_product);

								map.put("box_unit", data_1.getString("box_unit"));
								map.put("on_sale", data_1.getString("on_sale"));
								map.put("capacity_description", data_1.getString("capacity_description"));
								map.put("stock_qty", data_1.getString("stock_qty"));
								pageList.add(map);
							}
							// A page is added only after all its items have parsed. A
							// JSONException partway through drops the whole page.
							allProductInfoList.addAll(pageList);
							adapter.setAdvertUrl(response.optString("advert_url"));
							adapter.notifyDataSetChanged();

							System.out.println("第总数:" + response.optString("total"));
							System.out.println("tuuyuu advert_url" + response.optString("advert_url"));
							// Assumes 20 items per page. With a total of 45: page 0 gives 20 (not
							// 45), page 1 gives 40, and page 2 gives 40 + 5 = 45. That last page
							// appends a footer map holding only id and disables pulling.
							int total = Integer.valueOf(response.optString("total"));
							if (curruntpage * 20 + array.length() == total) {

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", "");
								allProductInfoList.add(map);
								System.out.println("第最后一页");
								warelist.setMode(Mode.DISABLED);
							} else {
								curruntpage++;
							}

						} catch (JSONException e) {
						}

						// The success and error paths end the same way: they stop the pull
						// indicator, show the product chrome and hide both loading indicators.
						warelist.onRefreshComplete();
						classification_cuxiao_bg.setVisibility(View.VISIBLE);
						layout_screen.setVisibility(View.VISIBLE);
						
						loadimg.setVisibility(View.GONE);
						loadtext.setVisibility(View.GONE);
						hideCustomProgressDialog();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception), 1000)
								.show();
						warelist.onRefreshComplete();
						classification_cuxiao_bg.setVisibility(View.VISIBLE);
						layout_screen.setVisibility(View.VISIBLE);
						
						loadimg.setVisibility(View.GONE);
						loadtext.setVisibility(View.GONE);
						hideCustomProgressDialog();

					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				// Unlike the category request, this one carries the application's session id.
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		// The tag lets onDestroy cancel this request through cancelAll(this).
		jsonRequest.setTag(ClassificationActivity.this);
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);

	}

	/**
	 * 跳转登录页
	 */
	public void toLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 自动检测登录
	 * 
	 * @param mwareID
	 * @param addcartimg
	 */
	public void autologin(final String mwareID, final ImageView addcartimg) {
		// After a successful login the cart add continues through wareBuy. A failed login opens
		// the login screen, and the no-network case does nothing.
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {

			@Override
			public void LoginSuccess() {
				wareBuy(mwareID, addcartimg);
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

	/**
	 * 加入购物车动画并刷新购物车数量
	 * 
	 * @param mwareID
	 * @param mcartimg
	 */
	public void wareBuy(String mwareID, ImageView mcartimg) {
		// statusHeight is refreshed below from the window's visible frame. The top of that frame
		// is the status-bar height, used to turn screen coordinates into content coordinates.
		adapter.setStatusHeight(statusHeight);
		
		Rect rectangle= new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);	
		statusHeight=rectangle.top;
        
		// 加入购物车动画 1.判断mcartimg在那个坐标点x,y
		int location[] = new int[2];
		mcartimg.getLocationOnScreen(location);

		System.out.println("tuuyuu classification坐标:" + location[0] + "/"
				+ location[1]);
		// The dot starts a sixth of the image size inside its top-left corner. An image at (600,
		// 900), 60 px square, with a 50 px status bar starts the dot at (610, 860).
		animation_addcart(location[0] + ((mcartimg.getWidth()) / 6),
				location[1] - statusHeight + ((mcartimg.getHeight()) / 6));

		// 底圆形出现,刷新购物车总数
		tv_cartcount.setVisibility(View.VISIBLE);
		// Recounts the badge from the cart list in the same way freshCartCount does, without
		// touching the money.
		int allcount = 0;
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList().size(); i++) {
				allcount = allcount+ Integer.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getWareCount());
		}
		tv_cartcount.setText(allcount + "");
	}

	/**
	 * Views are looked up in onCreate, so this base-class hook is left empty.
	 */
	@Override
	protected void findViewById() {

	}

	private void animation_addcart(int x, int y) {

		// ani_addcart only supplies the size. A new dot of that size is added to rl_anilayout for
		// each animation.
		final ImageView ani_addcart = (ImageView) findViewById(R.id.ani_addcart);
		final ImageView aniaddcart = new ImageView(getApplicationContext());
		aniaddcart.setImageResource(R.drawable.textview_circle); // 图片
		aniaddcart.setX(x);
		aniaddcart.setY(y);
		aniaddcart.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				ani_addcart.getWidth(), ani_addcart.getHeight()));

		// 动画层加入动画标签
		rl_anilayout.addView(aniaddcart);

		// The dot flies to the badge's position. Only y gets the anticipate curve, so the path
		// bends.
		final ObjectAnimator animator1 = ObjectAnimator.ofFloat(aniaddcart, "x",
				tv_cartcount.getX());
		final ObjectAnimator animator2 = ObjectAnimator.ofFloat(aniaddcart, "y",
				tv_cartcount.getY());

		System.out.println("tuuyuu classificaiton animation:" + y + "/"
				+ rl_anilayout.getHeight() + "/" + ((float) y)
				/ rl_anilayout.getHeight());

		// Tension depends on the vertical distance dy from the dot to the badge. Above 200 px it
		// is 3. For any other nonzero dy it is 2x/dy, so x 610 and dy 100 give 12.2. When dy is 0
		// it is 100.
		if (((float) tv_cartcount.getY() - y) > 200) {
			animator2.setInterpolator(new AnticipateInterpolator(3));
		} else if ((tv_cartcount.getY() - y) != 0) {
			animator2.setInterpolator(new AnticipateInterpolator(
					(((float) x / (tv_cartcount.getY() - y)) * 2)));
		} else {
			animator2.setInterpolator(new AnticipateInterpolator(100));
		}

		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(500);
		animatorSet.playTogether(animator1, animator2);
		animatorSet.start();
		// Once the dot arrives it is removed and its image released, and then the cart icon
		// pulses.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				rl_anilayout.removeView(aniaddcart);
				aniaddcart.setImageDrawable(null);
				animation_cartscale();
			}
		});
	}

	/**
	 * 购物车 抖动
	 */
	private void animation_cartscale() {
		// The cart icon grows to 1.3 times around its centre over 200 ms. The listener then plays
		// the reverse 200 ms shrink.
		final Animation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);

		final Animation animation2 = new ScaleAnimation(1.3f, 1f, 1.3f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation2.setDuration(200);

		// Stops a pulse still running from an earlier add, so quick repeated adds restart it
		// cleanly.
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
	 * 购物车去结算
	 */
	private void goSettle() {
		// 先判断是否登录
		if (!DemoApplication.getInstance().isLogined()) {
			// A user who is not logged in goes straight to login. Otherwise auto-login runs first,
			// then a stock check on the cart.
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			// 判断是否自动登录
			DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {

				@Override
				public void LoginSuccess() {
					// 购物车
					DemoApplication.getInstance().ty_cartcheck(new CartCheckInterface() {
						@Override
						public void getSuccess() {

						}

						@Override
						public void getNoNetWork() {
							Toast.makeText(getApplicationContext(),"网络错误", 1000) .show();
						}
						@Override
						public void getFail() {

						}

						@Override
						public void NoStockQty() {
							Toast.makeText(getApplicationContext(),"购物车部分商品没有库存", 1000).show();
						}

						// Only this stock result opens the order screen. The other results show a
						// toast or do nothing.
						@Override
						public void HaveStockQty() {
							// 返回可结算
							// 正常结算
							Intent intent = new Intent(ClassificationActivity.this,OrderActivity.class);
							intent.putExtra("isagainorder", "0");
							startActivity(intent);
						}

					});

				}

				@Override
				public void LoginFail() {
					Intent intent = new Intent();
					intent.setClass(ClassificationActivity.this,LoginActivity.class);
					startActivity(intent);
				}

				@Override
				public void LoginNoNetWork() {

				}
			});
		}
	}

	private void showcartprom(String cartmoney) {
		// "0" clears the line. Otherwise one promo text is built from the cart amount and the
		// application's tier list, which is read in list order.
		if (!cartmoney.equals("0")) {
			Float temp_cartmoney = Float.valueOf(cartmoney);
			String tempinfo = "";

			ArrayList<String> tempinfolist = new ArrayList<String>();
			ArrayList<String> temptaglist = new ArrayList<String>();

			cart_promo_list.removeAllViews();

			// 首先计算当前总价目前购物车在什么位置，确定下一个目标点
			for (int p = 0; p < DemoApplication.getInstance().getCartPrompList().size(); p++) {
				// Finds the first tier above the cart amount. If there is none, the target is the
				// amount itself. With tiers 58, 88 and 120, a cart of 70 targets 88 and a cart of
				// 150 targets 150.
				float amount = Float.valueOf(DemoApplication.getInstance()
						.getCartPrompList().get(p).getAmount());
				// 购买金额不大于 三个阶段中间某一个
				if (Float.valueOf(cartmoney) < amount) {
					temp_cartmoney = amount;
					break;
				} else {
					temp_cartmoney = Float.valueOf(cartmoney);
				}
			}

			for (int p = 0; p < DemoApplication.getInstance().getCartPrompList().size(); p++) {
				float amount = Float.valueOf(DemoApplication.getInstance()
						.getCartPrompList().get(p).getAmount());
				// With a cart of 70, the 88 tier builds the "buy 18 more" text. A cart exactly on
				// the last tier, such as 120, builds the "already reached" text.
				if (temp_cartmoney == amount) {

					// 相等的拟定文字 已满58元，可减2元
					if (Float.valueOf(cartmoney) == amount) {
						String newtempinfo = "已满"
								+ NumberUtils.format(Float.valueOf(DemoApplication.getInstance()
										.getCartPrompList().get(p).getAmount()))
								+ "元，可"
								+ DemoApplication.getInstance()
										.getCartPrompList().get(p).getInfo();
						tempinfolist.add(newtempinfo);
						temptaglist.add(DemoApplication.getInstance()
								.getCartPrompList().get(p).getPtag());
					} else {
						// 不相等的拟定文字 再买38元，可减2元
						String newtempinfo = "再买"
								+ NumberUtils.format(Float.valueOf(Float
										.valueOf(DemoApplication.getInstance()
												.getCartPrompList().get(p)
												.getAmount())
										- Float.valueOf(cartmoney)))
								+ "元，可"
								+ DemoApplication.getInstance()
										.getCartPrompList().get(p).getInfo();
						tempinfolist.add(newtempinfo);
						temptaglist.add(DemoApplication.getInstance()
								.getCartPrompList().get(p).getPtag());
					}

				}
				
				// Only the last tier handles a cart above every threshold, so 150 reports that the
				// 120 tier has been reached.
				if (temp_cartmoney > amount) {
					if (p == DemoApplication.getInstance().getCartPrompList().size() - 1) {
						// 超过最高优惠的情况的文字 已满120元，可赠满赠礼物
						System.out.println("tuuyuu商品详情购物车:"+ temp_cartmoney);
						String newtempinfo = "已满"
								+ NumberUtils.format(Float.valueOf(DemoApplication.getInstance()
										.getCartPrompList().get(p).getAmount()))
								+ "元，可"
								+ DemoApplication.getInstance()
										.getCartPrompList().get(p).getInfo();
						tempinfolist.add(newtempinfo);
						temptaglist.add(DemoApplication.getInstance()
								.getCartPrompList().get(p).getPtag());
					}
				}
			}
			
			System.out.println("tuuyuu商品详情购物车list:"+ tempinfolist);
			// 只显示第一条优惠信息
			int i = 0;
			// Each tag branch takes the first entry. An empty tier list leaves tempinfo empty, and
			// an empty row is still added.
			if (i < temptaglist.size()) {
				if (temptaglist.get(i).equals("jian")) {
					tempinfo = tempinfolist.get(i);
				} else if (temptaglist.get(i).equals("song")) {
					tempinfo = tempinfolist.get(i);
				} else if (temptaglist.get(i).equals("huan")) {
					tempinfo = tempinfolist.get(i);
				} else {
					tempinfo = tempinfolist.get(i);
				}
			}

			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated without a parent, then added as the only child, since the list was cleared
			// above.
			View view2 = inflater.inflate(R.layout.activity_cart_cuxiao_item,null);

			TextView cuxiao_title = (TextView) view2
					.findViewById(R.id.cuxiao_title);
			cuxiao_title.setText(tempinfo);
			cart_promo_list.addView(view2);
		}else{
			cart_promo_list.removeAllViews();
		}
	}

	/**
	 * These four toggles show or hide the strip's arrows. Within this class, the arrows are
	 * otherwise set only in onCreate and in the level-1 click handler.
	 */
	public void hideclassificationnext() {
		classification_next.setVisibility(View.GONE);
	}

	public void showclassificationnext() {
		classification_next.setVisibility(View.VISIBLE);
	}

	public void hideclassificationpre() {
		classification_pre.setVisibility(View.GONE);
	}

	public void showclassificationpre() {
		classification_pre.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新适配器
	 */
	public void freshView() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * This method and updateView_huangou both hand the product list, the grid and the ware id to
	 * the application's updateView_huangou.
	 */
	public void updateView(String wareID) {
		DemoApplication instance = DemoApplication.getInstance();
		instance.updateView_huangou(allProductInfoList, warelist, wareID);
	}

	/**
	 * 换购商品刷新
	 * 
	 * @param wareID
	 */
	public void updateView_huangou(String wareID) {
		DemoApplication instance = DemoApplication.getInstance();
		instance.updateView_huangou(allProductInfoList, warelist, wareID);
	}
}

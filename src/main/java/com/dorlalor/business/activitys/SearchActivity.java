/*
 * Runs a product keyword search screen with a text field, tag rows for hot, guessed and past
 * searches, a paged result grid and a cart summary bar. The search key, a tag tap or the search
 * button calls loadForder. It saves the keyword into the comma-joined "history" preference, posts
 * a /search request and appends the parsed page to forderData, which SearchAdapter renders.
 * Pulling from the end of the grid runs the same method again for the next page, and pages are
 * taken as 20 items when checking for the last one. The cart bar is rebuilt by freshCartCount and
 * showcartprom from the cart and promotion lists held by DemoApplication. wareBuy plays a
 * dot-to-cart animation followed by a cart icon pulse, and checkout goes through ty_zd_login and
 * ty_cartcheck before OrderActivity opens.
 */
package com.dorlalor.business.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.dorlalor.business.adapter.SearchAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartCheckInterface;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.request.CartPrompItem;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.utils.ViewUtil;
import com.dorlalor.business.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its own view references and search state, and exposes the live activity through the static
 * instance field, which is set in onCreate and cleared in clearBitmap.
 */
public class SearchActivity extends BaseFragmentActivity {
	private PullToRefreshGridView forderList;
	private EditText search_edit;
	private SearchAdapter adapter;
	private TextView tv_cartmoney, reload;
	private TextView tv_cartcount;
	/**
	 * Rows for the adapter, one map per product keyed by the adapter's from-array names plus extra
	 * server fields. It is cleared on a new search and appended to per page, and a map holding
	 * only an empty id is added after the last page.
	 */
	private ArrayList<Map<String, Object>> forderData = new ArrayList<Map<String, Object>>();
	private LinearLayout nonetworklayout;
	private ProgressDialog dialog = null;
	private ImageView clearedit, index_cart, no_goods, nonework, clearhistory;
	private LinearLayout layout_hotsearch, layout_history, cart_promo_list;
	private RelativeLayout gosettle, rl_anilayout;
	private FlowLayout rl_hot, rl_guess, rl_history;
	private TextView lb_hotsearch, freight, feightnogood, gosettlement,
			gosettlementno;
	/**
	 * Zero-based page number sent as "page". A new search resets it, and it is incremented only
	 * after a page that leaves more results, so it also drives the last-page check.
	 */
	private int curruntpage = 0;
	/**
	 * Keyword captured when a new search starts. Next-page loads send this value rather than the
	 * field text, so editing the field does not change the query being paged.
	 */
	private String searchedKeyword = "";
	public static SearchActivity instance = null;
	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	/**
	 * In-memory copy of the saved history, rebuilt by gethistory and consulted by loadForder to
	 * skip keywords already stored.
	 */
	private ArrayList<String> historylist = new ArrayList<String>();
	private AlertDialog confirmDeleteDialog = null;
	/**
	 * Lets onResume skip the cart refresh on the resume that directly follows onCreate.
	 */
	private Boolean isFirstCreate = true;
	private ImageView backBtn;
	private int statusHeight;
	private Bitmap bitmap_nonework, bitmap_no_goods;
	/**
	 * Only afterTextChanged acts; the other two callbacks are required by the interface and left
	 * empty.
	 */
	private TextWatcher editTextWatcher = new TextWatcher() {  

        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) { 
        } 
          
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  
        @Override  
        public void afterTextChanged(Editable inputContent) {
			      // An emptied field returns the screen to its start state by clearing results,
			      // reloading history from preferences and hiding the whole cart bar. loadForder's
			      // response shows the bar again after the next search.
			      if(inputContent.length()==0){
			    	    layout_hotsearch.setVisibility(View.VISIBLE);
			    	    forderData.clear();
						adapter.notifyDataSetChanged();
						clearedit.setVisibility(View.GONE);
						gethistory();
					index_cart.setVisibility(View.GONE);
					gosettlement.setVisibility(View.GONE);
					tv_cartcount.setVisibility(View.GONE);
					gosettle.setVisibility(View.GONE);
					cart_promo_list.setVisibility(View.GONE);
				}else{
					clearedit.setVisibility(View.VISIBLE);
				}
        }  
    };  
	int screen_width;

	/**
	 * Order matters here: both preference handles must exist before init, and init must create the
	 * tag containers and the adapter before gethotsearch and gethistory fill them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		instance = this;

		WindowManager wm = getWindowManager();
		screen_width = wm.getDefaultDisplay().getWidth();
		// sharedPreferences and editor refer to the same data_file store, so a history string
		// committed through editor is what the next getString("history") returns.
		sharedPreferences = this.getSharedPreferences("data_file",
				MODE_APPEND);
		editor = this.getSharedPreferences("data_file", MODE_APPEND)
				.edit();
		init();
		gethotsearch();
		gethistory();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes recount the cart from the list shared through DemoApplication, since other
		// screens can change it while this one is paused.
		if (!isFirstCreate) {
			freshCartCount();
		}

		isFirstCreate = false;
		// Redraws the visible rows on every resume, including the first.
		adapter.notifyDataSetChanged();
	}
	/**
	 * Decodes both placeholder images through ViewUtil.readBitMap and keeps them in fields so
	 * clearBitmap can recycle them when the activity is destroyed.
	 */
	private void initBitmap(){
		no_goods=(ImageView) findViewById(R.id.no_goods);
		nonework=(ImageView) findViewById(R.id.nonetwork);
		bitmap_no_goods=ViewUtil.readBitMap(getApplicationContext(),
				R.drawable.no_goods);
		bitmap_nonework=ViewUtil.readBitMap(getApplicationContext(),
				R.drawable.nonetwork);
		no_goods.setImageBitmap(bitmap_no_goods);
		nonework.setImageBitmap(bitmap_nonework);
		
	}
	/**
	 * Called from onDestroy after super. It frees both placeholder bitmaps and empties the row and
	 * history lists. instance is cleared only if it still points here, so a newer SearchActivity
	 * that has already replaced it keeps its reference.
	 */
	private void clearBitmap(){
		if (bitmap_nonework != null && !bitmap_nonework.isRecycled()) {
			bitmap_nonework.recycle();
			bitmap_nonework = null;
		}
		if (bitmap_no_goods != null && !bitmap_no_goods.isRecycled()) {
			bitmap_no_goods.recycle();
			bitmap_no_goods = null;
		}
		if (instance == this) {
			instance = null;
		}
		adapter=null;
		forderData.clear();
		historylist.clear();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		clearBitmap();
	}

	@Override
	protected void findViewById() {

	}

	/**
	 * Binds all views and listeners in one pass. Fields assigned later in the method, such as
	 * search_edit, are read only inside callbacks that run after init returns.
	 */
	private void init() {
		initBitmap();
		clearedit = (ImageView) findViewById(R.id.clearedit);
		clearedit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also fires the watcher's empty branch, which resets results,
				// history and the cart bar.
				search_edit.setText("");
				clearedit.setVisibility(View.GONE);
			}
		});
		// 关键字
		layout_hotsearch = (LinearLayout) findViewById(R.id.layout_hotsearch);
		rl_hot = (FlowLayout) findViewById(R.id.rl_hot);
		rl_guess = (FlowLayout) findViewById(R.id.rl_guess);
		lb_hotsearch = (TextView) findViewById(R.id.lb_hotsearch);
		rl_history = (FlowLayout) findViewById(R.id.rl_history);
		layout_history = (LinearLayout) findViewById(R.id.layout_history);
		freight = (TextView) findViewById(R.id.freight);
		feightnogood = (TextView) findViewById(R.id.feightnogood);
		rl_anilayout = (RelativeLayout) findViewById(R.id.rl_anilayout);
		gosettle = (RelativeLayout) findViewById(R.id.gosettle);
		gosettlement = (TextView) findViewById(R.id.gosettlement);
		gosettlementno = (TextView) findViewById(R.id.gosettlement_no);
		tv_cartmoney = (TextView) findViewById(R.id.cartmoney);
		tv_cartcount = (TextView) findViewById(R.id.number_textview_classification);
		index_cart = (ImageView) findViewById(R.id.classification_cart);
		index_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the cart screen only when the shared cart list has at least one item,
				// tagging the launch with from=search and a custom fade transition.
				if (DemoApplication.getInstance().getCartWareList().size() > 0) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							CartNewActivity.class);
					intent.putExtra("from", "search");
					startActivity(intent);
					overridePendingTransition(R.anim.cart_anim_fadein,
							R.anim.cart_anim_fadeout);
				}
			}
		});
		tv_cartmoney = (TextView) findViewById(R.id.cartmoney);
		// Checkout is offered only for a non-empty cart; goSettle then decides between the login
		// screen and the order flow.
		gosettlement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DemoApplication.getInstance().getCartWareList().size() > 0) {
					goSettle();
				}
			}
		});
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SearchActivity.this.finish();
			}

		});
		clearhistory = (ImageView) findViewById(R.id.clearhistory);
		clearhistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh confirmation dialog is built on every tap and stored in the field so
				// both button handlers can dismiss it.
				confirmDeleteDialog = new AlertDialog.Builder(
						SearchActivity.this).create();
				// The dialog is shown before its window's content view is replaced, so the custom
				// layout overrides the content the AlertDialog installs when it is shown.
				confirmDeleteDialog.show();

				Window window = confirmDeleteDialog.getWindow();

				// for set content view
				window.setContentView(R.layout.activity_clearhistory_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);

				TextView tv_confirm_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_cancel_delete);
				TextView view = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.title);

				tv_confirm_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Writing an empty string and re-reading through gethistory empties
						// historylist and hides the history section. The next search then starts a
						// new history string.
						editor.putString("history", "");
						editor.commit();
						gethistory();
						confirmDeleteDialog.dismiss();
					}
				});
				tv_cancel_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDeleteDialog.dismiss();
					}
				});
			}
		});

		cart_promo_list = (LinearLayout) findViewById(R.id.cart_promo_list);
		TextView tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard when the input method is active, then starts a fresh
				// search from page 0.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), 0);
				}

				loadForder("0");
			}
		});
		// 搜索结果列表
		forderList = (PullToRefreshGridView) findViewById(R.id.forderList);
		// Pulling starts disabled. loadForder switches to PULL_FROM_END on a new search and back
		// to DISABLED after an empty result or the last page.
		forderList.setMode(PullToRefreshBase.Mode.DISABLED);

		forderList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// GetDataTask does no background work; its onPostExecute calls
						// loadForder("1") on the UI thread to fetch the next page.
						new GetDataTask().execute();

					}
				});

		// The from-array and id-array are paired by position, so "promotion_name" feeds
		// R.id.goodssize and "price" feeds R.id.goodsvalue. Both arrays must stay the same length
		// and order.
		adapter = new SearchAdapter(this, forderData,
				R.layout.layout_classification_productlist_item, new String[] {
						"name", "id", "img", "price", "promotion_name",
						"capacity_description" }, new int[] { R.id.goodsname,
						R.id.ware_id, R.id.cartitemimg, R.id.goodsvalue,
						R.id.goodssize, R.id.capacity_description },
				ByklVolley.getInstance(getApplicationContext()).getRequestQueue());

		forderList.setAdapter(adapter);

		nonetworklayout = (LinearLayout) findViewById(R.id.nonetworkView);
		reload = (TextView) findViewById(R.id.reloadbtn);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nonetworklayout.setVisibility(View.GONE);
				loadForder("0");
			}
		});
		// Built once here and never cancelable. The request paths call showCustomProgrssDialog and
		// hideCustomProgressDialog around each search.
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		search_edit = (EditText) findViewById(R.id.search_edit);
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only action id 3 starts a new search and consumes the event. Any other
						// action returns false, so the default editor handling still runs.
						if (actionId == 3) {
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (inputMethodManager.isActive()) {
								inputMethodManager.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(), 0);
							}

							loadForder("0");
							handled = true;
						}
						return handled;
					}
				});

		search_edit.addTextChangedListener(editTextWatcher);
		search_edit.setFocusable(true);  
		search_edit.setFocusableInTouchMode(true);  
		search_edit.requestFocus();
		// The keyboard request runs 100 ms later on the Timer's own thread, after requestFocus
		// above has given search_edit the focus.
		Timer timer = new Timer();
        timer.schedule(new TimerTask(){  
            public void run() {  
               InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
 			    inputManager.showSoftInput(search_edit , 0);  
            }  
        }, 100);
	}

	/**
	 * A type of "0" starts a new search, while any other value (GetDataTask passes "1") continues
	 * paging the captured keyword. Every call also records the current field text in history.
	 */
	private void loadForder(String type) {
		// An empty keyword shows a toast and ends the pull. Nothing is saved or sent.
		if (search_edit.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
			forderList.onRefreshComplete();
		}else{
		layout_hotsearch.setVisibility(View.GONE);
		// A new search empties the rows, scrolls to the top, re-enables pulling from the end,
		// resets the page to 0 and captures the keyword that later pages will reuse.
		if (type.equals("0")) {
			forderData.clear();
			forderList.getRefreshableView().setSelection(0);
			forderList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			curruntpage = 0;
			searchedKeyword = search_edit.getText().toString();
		}

		// History is one comma-joined preference string. For example, a stored "milk,tea" plus a
		// new "rice" becomes "milk,tea,rice", while searching "tea" again leaves it unchanged
		// because historylist already holds it.
		String str_searchword = sharedPreferences.getString("history", "");
		if (str_searchword.equals("")) {
			str_searchword = search_edit.getText().toString();
			historylist.add(search_edit.getText().toString());
		} else {
			// 遍历数据是否包含
			if (historylist.contains(search_edit.getText().toString())) {
				// 包含则跳过

			} else {

				str_searchword = str_searchword + ","
						+ search_edit.getText().toString();
				historylist.add(search_edit.getText().toString());
			}
		}
		// Committed before the request is sent, so the keyword stays in history even if the search
		// fails. A keyword that contains a comma is split into several entries when gethistory
		// reads it back.
		editor.putString("history", str_searchword);
		editor.commit();

		// The body carries the store number from DemoApplication, the page as a string, a fixed
		// type "0" and searchedKeyword rather than the field text.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
			jsonObject.put("page", curruntpage + "");
			System.out.println("tuuyuu search success 当前搜索页:" + curruntpage);
			jsonObject.put("type", "0");
			jsonObject.put("condition", searchedKeyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each response path, including the error listener, hides this progress dialog again.
		showCustomProgrssDialog();

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				(getResources().getString(R.string.address_base) + "/search"),
				jsonObject,

				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						System.out.println("tuuyuu search success:"
								+ response.toString());
						try {// 对返回的数据进行解析 业务逻辑
							JSONArray array = response.getJSONArray("result");
							// An empty page shows the empty view and stops pulling, but execution
							// continues. With page 0 and a total of 0, the end-of-list map is
							// still appended below.
							if(array.length()==0){
								forderList.setEmptyView(findViewById(R.id.emptyView));
								forderList.onRefreshComplete();
								forderList
										.setMode(PullToRefreshBase.Mode.DISABLED);
								hideCustomProgressDialog();
							}
							// Items are staged in pageList and added to forderData only after the
							// loop. A JSONException on any item therefore drops the whole page.
							ArrayList<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject data_1 = array.getJSONObject(i);
								map.put("name", data_1.getString("description"));
								map.put("on_sale",
										data_1.getString("on_sale"));
								map.put("id",
										data_1.getString("product_no"));
								map.put("box_unit",
										data_1.getString("box_unit"));
								map.put("l_kind_code",
										data_1.getString("l_kind_code"));
								// Only the image URL and the two prices fall back to "" when
								// absent. The other fields use getString, which throws when a key
								// is missing.
								map.put("img",
										data_1.optString("product_url",""));
								map.put("spec",
										"库存:"
												+ data_1.getString("stock_qty"));
								map.put("price", NumberUtils.format(data_1
										.optString("dis_price","")));
								map.put("priceold", NumberUtils.format(data_1
										.optString("sa_price","")));
								JSONArray data_1_promo = data_1
										.getJSONArray("promo_list");
								// The promotion lists are stored as raw JSONArray objects, not
								// strings, for the adapter to read.
								map.put("promotion_name", data_1_promo);// 促销
								JSONArray data_1_promo_product = data_1
										.getJSONArray("promo_product");
								map.put("promo_product", data_1_promo_product);// 促销下的商品
								map.put("capacity_description",
										data_1.getString("capacity_description"));
								map.put("stock_qty",
										data_1.getString("stock_qty"));
								pageList.add(map);

							}
							forderData.addAll(pageList);
							adapter.notifyDataSetChanged();
							// A missing or non-numeric total throws here, after the rows were
							// already added. The catch then leaves curruntpage unchanged, so the
							// next pull asks for the same page again.
							int total = Integer.valueOf(response
									.optString("total"));// 返回的总数
							// Example: total 45 gives page 0 with 20 items (0+20≠45, so the page
							// becomes 1), page 1 with 20 items (20+20≠45, so the page becomes 2),
							// then page 2 with 5 items (40+5=45). That last page adds the end
							// marker and disables pulling.
							if (curruntpage * 20 + array.length() == total) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", "");
								forderData.add(map);
								System.out.println("第最后一页");
								forderList
										.setMode(PullToRefreshBase.Mode.DISABLED);
							} else {
								curruntpage++;
							}

						} catch (Exception e) {
							// Shows a generic error toast raised 150 px above the bottom and ends
							// the pull. The code after the catch still runs.
							Toast toast = Toast.makeText(
									SearchActivity.this,
									getString(R.string.text_error_exception), 0);
							toast.setGravity(Gravity.BOTTOM, 0, 150);
							toast.show();
							forderList.onRefreshComplete();
						}
						// After any response that reaches this point, the cart bar is shown.
						// freshCartCount may hide parts of it again, for example when the shop is
						// not open.
						index_cart.setVisibility(View.VISIBLE);
						gosettlement.setVisibility(View.VISIBLE);
						tv_cartcount.setVisibility(View.VISIBLE);
						gosettle.setVisibility(View.VISIBLE);
						cart_promo_list.setVisibility(View.VISIBLE);
						freshCartCount();
						hideCustomProgressDialog();

						forderList.onRefreshComplete();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server error leaves forderData and curruntpage as they
						// were, so pulling again repeats the same page.
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception), 0).show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog();
						forderList.onRefreshComplete();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);

	
		}
	}

	/**
	 * Recomputes item count and total price from DemoApplication's cart list, then sets the cart
	 * bar in three passes. Each pass can override the visibility set by the one before: the count
	 * pass, then the minimum-order pass, then the open-state pass.
	 */
	public void freshCartCount() {
		float tempcartmoney = 0;
		int tempcartcount = 0;
		// WareCount and MobileSellPrice are strings parsed on each pass. For example, counts "2"
		// and "1" at prices "3.5" and "10" give a count of 3 and money of 17.0.
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList().size(); i++) {
			tempcartcount = tempcartcount
					+ Integer.valueOf(((CartWareItem) DemoApplication.getInstance().getCartWareList()
							.get(i)).getWareCount());

			float floatValue = Float.valueOf(((CartWareItem) DemoApplication.getInstance()
					.getCartWareList().get(i)).getMobileSellPrice());

			tempcartmoney = tempcartmoney + Float.valueOf(((CartWareItem) DemoApplication.getInstance()
					.getCartWareList().get(i)).getWareCount()) * floatValue;
		}

		tv_cartcount.setText(tempcartcount + "");
	
		// An empty cart greys the icon, hides the badge and shows the disabled checkout label
		// instead of the active one.
		if (tempcartcount == 0) {
			index_cart.setImageResource(R.drawable.icon_classification_cart_no);
			tv_cartcount.setVisibility(View.INVISIBLE);
			gosettlement.setVisibility(View.GONE);
			gosettlementno.setVisibility(View.VISIBLE);

		} else {
			index_cart.setImageResource(R.drawable.icon_classification_cart);
			tv_cartcount.setVisibility(View.VISIBLE);
			gosettlement.setVisibility(View.VISIBLE);

			gosettlementno.setVisibility(View.GONE);

		}

		// With no money, only the delivery-fee line is shown and showcartprom("0") clears the
		// promotion row.
		if (tempcartmoney == 0) {
			feightnogood.setVisibility(View.VISIBLE);
			tv_cartmoney.setVisibility(View.INVISIBLE);
			freight.setVisibility(View.INVISIBLE);
			feightnogood.setText("另需配送费¥"
					+ DemoApplication.getInstance().getNoZero(
							NumberUtils.format(
									DemoApplication.getInstance().gettFreight(),
									1)));
			showcartprom("0");
		} else {
			feightnogood.setVisibility(View.INVISIBLE);
			tv_cartmoney.setVisibility(View.VISIBLE);
			freight.setVisibility(View.VISIBLE);
			tv_cartmoney.setText("¥"
					+ DemoApplication.getInstance().getNoZero(
							NumberUtils.format(tempcartmoney, 1)));
			freight.setText("另需配送费¥"
					+ DemoApplication.getInstance().getNoZero(
							NumberUtils.format(
									DemoApplication.getInstance().gettFreight(),
									1)));

			// The cart total is passed as a two-decimal string; showcartprom parses it back to a
			// float.
			showcartprom(NumberUtils.format(tempcartmoney, 2));
		}

		double qisong = 0;
		// getInitial_price is only parsed when backQiSong is non-empty, and it must then be
		// numeric. A minimum of 0 skips the minimum-order check below.
		if (!DemoApplication.getInstance().backQiSong().equals("")) {
			qisong = Double.valueOf(DemoApplication.getInstance()
					.getInitial_price());
		}
		// 起送价
		if (qisong != 0) {
			// Example: qisong 20 with cart money 17 hides gosettlement and shows a shortfall of 3,
			// passed through NumberUtils.format(…, 1) and getNoZero. Cart money 25 shows
			// gosettlement instead.
			if (tempcartmoney >= qisong) {
				gosettlementno.setVisibility(View.GONE);
				gosettlement.setVisibility(View.VISIBLE);

			} else {
				gosettlementno.setVisibility(View.VISIBLE);
				gosettlement.setVisibility(View.GONE);
				if (tempcartmoney == 0) {

					gosettlementno.setText("¥"
							+ DemoApplication.getInstance().getNoZero(
									NumberUtils.format(((double) qisong), 1))
							+ "起送");
				} else {
					gosettlementno.setText("差¥"
							+ DemoApplication.getInstance().getNoZero(
									NumberUtils.format(
											((double) (qisong - tempcartmoney)),
											1)) + "起送");
				}

			}
		}

			// An open state of "1" hides the closed banner. "0" hides checkout, the cart icon and
			// promotions and shows the banner, and any other value leaves these views as they
			// were.
			RelativeLayout rl_isopen = (RelativeLayout) findViewById(R.id.rl_isopen);

			if (DemoApplication.getInstance().getIsOpen().equals("1")) {

				rl_isopen.setVisibility(View.GONE);
			} else {
				if (DemoApplication.getInstance().getIsOpen().equals("0")) {
					// 结算,购物车失效,起送价
					gosettle.setVisibility(View.GONE);
					rl_isopen.setVisibility(View.VISIBLE);
					index_cart.setVisibility(View.GONE);
					cart_promo_list.setVisibility(View.GONE);
				}
			}
			// Runs last so a closed shop hides the badge even when the count pass made it visible.
			if (DemoApplication.getInstance().getIsOpen().equals("0")) {
				tv_cartcount.setVisibility(View.INVISIBLE);
			}

	}

	/**
	 * Starts LoginActivity without finishing this screen.
	 */
	public void toLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Exists only so a pull event reaches loadForder("1") by way of onPostExecute on the UI
	 * thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadForder("1");
		}
	}

	/**
	 * mcartimg is the tapped product image; its screen position becomes the start point of the
	 * flying dot.
	 */
	public void wareBuy(String mwareID, final ImageView mcartimg) {
		// 动态添加商品到购物车
		// 测量当前activity的状态栏高度
		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The top of the visible display frame is the status-bar height, read fresh on each call.
		statusHeight = rectangle.top;
		int[] location = new int[2];
		mcartimg.getLocationOnScreen(location);
		System.out.println("tuuyuu classification坐标:" + location[0] + "/"
				+ location[1]);
		// The start point is moved in by a sixth of the image's width and height. For example, an
		// image at (120, 600) sized 90×90 with a status height of 50 starts the dot at (135, 565).
		animation_addcart(location[0] + mcartimg.getWidth() / 6,
				location[1] - statusHeight + mcartimg.getHeight() / 6);
		tv_cartcount.setVisibility(View.VISIBLE);
		// Only the badge count is refreshed here. Money and promotions are left for
		// freshCartCount.
		int allcount = 0;
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList().size(); i++) {
			allcount = allcount
					+ Integer.valueOf(((CartWareItem) DemoApplication.getInstance().getCartWareList()
							.get(i)).getWareCount());
		}
		tv_cartcount.setText(allcount + "");
	}

	/**
	 * Silent re-login: success continues with wareBuy, failure opens the login screen, and a
	 * network failure does nothing.
	 */
	public void autologin(final String mwareID, final ImageView mcartimg) {
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {

			@Override
			public void LoginSuccess() {
				wareBuy(mwareID, mcartimg);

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

	private void goSettle() {
		// A user who is not logged in goes straight to the login screen. Otherwise the session is
		// renewed through ty_zd_login before the cart check.
		if (!DemoApplication.getInstance().isLogined()) {

			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}else{
		
		// Nested callbacks set the order: login succeeds, then ty_cartcheck runs, and only its
		// HaveStockQty result opens the order screen.
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {

			@Override
			public void LoginSuccess() {
				DemoApplication.getInstance().ty_cartcheck(new CartCheckInterface() {
					
					@Override
					public void getSuccess() {
						
					}

					@Override
					public void getNoNetWork() {
						// getSuccess and getFail do nothing, so those results leave the user on
						// this screen with no message.
						Toast.makeText(getApplicationContext(), "网络错误",
								1000).show();
						
					}

					@Override
					public void getFail() {
						
						
					}

					@Override
					public void NoStockQty() {
						
						Toast.makeText(getApplicationContext(), "购物车部分商品没有库存",
								1000).show();
					}

					@Override
					public void HaveStockQty() {
						// Opens OrderActivity with isagainorder set to "0".
						Intent intent = new Intent(SearchActivity.this,
								OrderActivity.class);
						intent.putExtra("isagainorder", "0");
						startActivity(intent);
						
					}
				});
				
			}

			@Override
			public void LoginFail() {

				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, LoginActivity.class);
				startActivity(intent);
			}

			@Override
			public void LoginNoNetWork() {
				
			}
		});
	}
	}


	
	/**
	 * Rebuilds every history tag from scratch. An empty list hides the whole section, and the
	 * FlowLayout wraps the tags.
	 */
	private void getHistoryLayout(ArrayList<String> historylist)
	{
		if(historylist.size()==0)
		{
			layout_history.setVisibility(View.GONE);
		}else
		{
			layout_history.setVisibility(View.VISIBLE);
		}
		
		// Removing all old tags first keeps repeated calls from adding duplicates.
		rl_history.removeAllViews();
		for(int i=0;i<historylist.size();i++)
		{
			TextView tv_hotsearch_item = new TextView(this);
			tv_hotsearch_item.setText(historylist.get(i));
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin=15;
			lp.rightMargin=15;
			lp.topMargin=15;
			lp.bottomMargin=15;
			tv_hotsearch_item.setTextColor(getResources().getColor(R.color.color_text_black1));
			tv_hotsearch_item.setGravity(Gravity.CENTER);
			tv_hotsearch_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_gray_tag_bg));
			tv_hotsearch_item.setTextSize(13f);
			tv_hotsearch_item.setMinWidth(100);
			tv_hotsearch_item.setPadding(10, 2, 10, 2);
			tv_hotsearch_item.setHeight(55);
			rl_history.addView(tv_hotsearch_item,lp);
			
			// The keyword is stored as the view's tag, and the click handler reads it back to fill
			// the field and start a page-0 search.
			tv_hotsearch_item.setTag(historylist.get(i));
			tv_hotsearch_item.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					search_edit.setText(v.getTag().toString());
					loadForder("0");
				}});
		}
	}
	/**
	 * Reads the comma-joined preference into historylist and redraws the tags. An empty string
	 * yields an empty list and a hidden section.
	 */
	private void gethistory()
	{
		String str_history = sharedPreferences.getString("history", "");
		System.out.println("tuuyuu 本地保存的历史搜索:"+str_history);
		historylist.clear();
		if(!str_history.equals(""))
		{
			// For example, "milk,tea" becomes [milk, tea]. Java's split drops trailing empty
			// pieces but keeps leading ones.
			String[] sr_history = str_history.split(",");
		
			for(int i=0;i<sr_history.length;i++)
			{
				historylist.add(sr_history[i]);
			}
		}
		getHistoryLayout(historylist);
	}
	
	
	/**
	 * Builds the single promotion row for the current cart total, or clears the row when passed
	 * "0". Tiers come from DemoApplication's getCartPrompList, each with an amount, an info text
	 * and a ptag.
	 */
	private void showcartprom(String cartmoney) {
		// 刷新购物车的促销
		if (!cartmoney.equals("0")) {

			Float temp_cartmoney = Float.valueOf(cartmoney);
			String tempinfo = "";
			ArrayList<String> tempinfolist = new ArrayList<String>();
			ArrayList<String> temptaglist = new ArrayList<String>();
			cart_promo_list.removeAllViews();
			float amount;
			// Finds the first tier, in list order, whose amount exceeds the cart total. With tiers
			// 50 and 100 and a cart of 60, temp_cartmoney becomes 100. With a cart of 120 no tier
			// exceeds it, so temp_cartmoney stays 120.
			for (int p = 0; p < DemoApplication.getInstance().getCartPrompList()
					.size(); p++) {
				amount = Float.valueOf(((CartPrompItem) DemoApplication.getInstance()
						.getCartPrompList().get(p)).getAmount());

				if (Float.valueOf(cartmoney) < amount) {
					temp_cartmoney = amount;
					break;
				} else {
					temp_cartmoney = Float.valueOf(cartmoney);
				}
			}
			// Adds a message for the tier equal to temp_cartmoney: "reached" when the cart equals
			// it, otherwise the amount still to spend. A cart of 60 against tier 100 gives a
			// remaining 40, and a cart of 120 matches no tier.
			for (int p = 0; p < DemoApplication.getInstance().getCartPrompList()
					.size(); p++) {
				amount = Float.valueOf(((CartPrompItem) DemoApplication.getInstance()
						.getCartPrompList().get(p)).getAmount());

				// Float comparison by ==, so a tier matches only when its parsed amount is exactly
				// the same float.
				if (temp_cartmoney == amount) {
					if (Float.valueOf(cartmoney) == amount) {
						String newtempinfo = "已满"
								+ NumberUtils.format(Float
										.valueOf(((CartPrompItem) DemoApplication.getInstance()
												.getCartPrompList().get(p))
												.getAmount()))
								+ "元，可"
								+ ((CartPrompItem) DemoApplication.getInstance()
										.getCartPrompList().get(p)).getInfo();
						// 记录实际的促销信息
						tempinfolist.add(newtempinfo);
						// 记录当前促销的类型
						temptaglist.add(((CartPrompItem) DemoApplication.getInstance()
								.getCartPrompList().get(p)).getPtag());
					} else {
						String newtempinfo = "再买"
								+ NumberUtils.format((Float.valueOf(((CartPrompItem) DemoApplication
										.getInstance().getCartPrompList()
										.get(p)).getAmount()) - Float
										.valueOf(cartmoney)))
								+ "元，可"
								+ ((CartPrompItem) DemoApplication.getInstance()
										.getCartPrompList().get(p)).getInfo();
						// 记录实际的促销信息
						tempinfolist.add(newtempinfo);
						// 记录当前促销的类型
						temptaglist.add(((CartPrompItem) DemoApplication.getInstance()
								.getCartPrompList().get(p)).getPtag());
					}

				}

				// 如果大于最大档位，按最大档位显示
				if (temp_cartmoney > amount
						&& p == DemoApplication.getInstance().getCartPrompList()
								.size() - 1) {
					System.out.println("tuuyuu商品详情购物车:" + temp_cartmoney);
					String newtempinfo = "已满"
							+ NumberUtils.format(Float.valueOf(((CartPrompItem) DemoApplication
									.getInstance().getCartPrompList().get(p))
									.getAmount()))
							+ "元，可"
							+ ((CartPrompItem) DemoApplication.getInstance().getCartPrompList()
									.get(p)).getInfo();
					// 记录实际的促销信息
					tempinfolist.add(newtempinfo);
					// 记录当前促销的类型
					temptaglist.add(((CartPrompItem) DemoApplication.getInstance()
							.getCartPrompList().get(p)).getPtag());
				}

			}

			System.out.println("tuuyuu商品详情购物车list:" + tempinfolist);

			// 只显示第一条促销信息
			int i = 0;
			// Whatever its ptag, only the first collected message is used. With no tiers, tempinfo
			// stays "".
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
			// A row is always added in this branch, even when tempinfo is empty.
			View view2 = LayoutInflater.from(this).inflate(
					R.layout.activity_cart_cuxiao_item, null);
			TextView cuxiao_title = (TextView) view2
					.findViewById(R.id.cuxiao_title);
			cuxiao_title.setText(tempinfo);
			cart_promo_list.addView(view2);
		} else {
			// 没有促销信息
			cart_promo_list.removeAllViews();

		}
	}


	/**
	 * Loads the hot and guessed keyword tags with a POST and no body. Status "0" is the only case
	 * that builds tags, and an error shows a toast only.
	 */
	private void gethotsearch() {
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				(getResources().getString(R.string.address_base) + "/hotsearch"), null,

				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						System.out.println("tuuyuu hotsearch success:"
								+ response.toString());
						// Each entry's "condition" becomes a tag styled like the history tags.
						// Tapping it fills the field and starts a page-0 search.
						if (response.optString("status").equals("0")) {
							JSONArray ja = response.optJSONArray("hot_search");
							rl_hot.removeAllViews();
							// A JSONException on one entry skips only that tag; the loop continues
							// with the rest.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo;
								try {
									jo = ja.getJSONObject(i);
									TextView tv_hotsearch_item = new TextView(
											SearchActivity.this);
									tv_hotsearch_item.setText(jo
											.optString("condition"));
									ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									lp.leftMargin = 15;
									lp.rightMargin = 15;
									lp.topMargin = 15;
									lp.bottomMargin = 15;
									tv_hotsearch_item
											.setTextColor(getResources()
													.getColor(
															R.color.color_text_black1));
									tv_hotsearch_item
											.setGravity(Gravity.CENTER);
									tv_hotsearch_item
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.text_gray_tag_bg));
									tv_hotsearch_item.setTextSize(13f);
									tv_hotsearch_item.setMinWidth(100);
									tv_hotsearch_item.setPadding(10, 2, 10, 2);
									tv_hotsearch_item.setHeight(55);
									rl_hot.addView(tv_hotsearch_item, lp);

									tv_hotsearch_item.setText(jo
											.optString("condition"));
									tv_hotsearch_item.setTag(jo
											.optString("condition"));
									tv_hotsearch_item
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													search_edit.setText(v
															.getTag().toString());
													loadForder("0");
												}
											});
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							
							// The guessed keywords go through the same steps into rl_guess.
							JSONArray ja_guess = response
									.optJSONArray("hot_guess");
							rl_guess.removeAllViews();
							for (int i = 0; i < ja_guess.length(); i++) {
								JSONObject jo_guess;
								try {
									jo_guess = ja_guess.getJSONObject(i);
									TextView tv_hotsearch_item = new TextView(
											SearchActivity.this);
									tv_hotsearch_item.setText(jo_guess
											.optString("condition"));
									ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									lp.leftMargin = 15;
									lp.rightMargin = 15;
									lp.topMargin = 15;
									lp.bottomMargin = 15;
									tv_hotsearch_item
											.setTextColor(getResources()
													.getColor(
															R.color.color_text_black1));
									tv_hotsearch_item
											.setGravity(Gravity.CENTER);
									tv_hotsearch_item
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.text_gray_tag_bg));
									tv_hotsearch_item.setTextSize(13f);
									tv_hotsearch_item.setMinWidth(100);
									tv_hotsearch_item.setPadding(10, 2, 10, 2);
									tv_hotsearch_item.setHeight(55);
									rl_guess.addView(tv_hotsearch_item, lp);

									tv_hotsearch_item.setText(jo_guess
											.optString("condition"));
									tv_hotsearch_item.setTag(jo_guess
											.optString("condition"));
									tv_hotsearch_item
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													search_edit.setText(v
															.getTag().toString());
													loadForder("0");
												}
											});
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// No retry follows; the tag rows stay as they were.
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception), 1000)
								.show();

						System.out.println("tuuyuu fail:" + error.toString());

					}
				}) {
			// Sends the same three headers as the search request.
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};

		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	/**
	 * Public hook that redraws the result rows without reloading them.
	 */
	public void freshView() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Both update methods pass the live rows, the grid and the ware id to
	 * DemoApplication.updateView_huangou; they make the same call.
	 */
	public void updateView(String wareID) {
		DemoApplication.getInstance().updateView_huangou(forderData, forderList,
				wareID);
	}
	public void updateView_huangou(String wareID) {
		DemoApplication.getInstance().updateView_huangou(forderData, forderList,
				wareID);
	}

	/**
	 * Flies a dot from (x, y) in rl_anilayout to the cart badge's position over 500 ms, then
	 * starts the cart pulse.
	 */
	private void animation_addcart(int x, int y) {
		ImageView ani_addcart = (ImageView) findViewById(R.id.ani_addcart);

		// 产生一个ImageView控件来显示加入购物车的动画圆点
		final ImageView aniaddcart = new ImageView(getApplicationContext());
		aniaddcart.setImageResource(R.drawable.textview_circle);
		// 设置初始位置(就是列表上购买的那个商品图片的位置)
		aniaddcart.setX(x);
		aniaddcart.setY(y);
		// 设置ImageView的图片大小
		aniaddcart.setLayoutParams(new ViewGroup.LayoutParams(
				ani_addcart.getWidth(), ani_addcart.getHeight()));
		rl_anilayout.addView(aniaddcart);
		// The targets are tv_cartcount's current x and y, so the dot ends over the badge.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(aniaddcart, "x",
				tv_cartcount.getX());
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(aniaddcart, "y",
				tv_cartcount.getY());
		System.out.println("tuuyuu classificaiton animation:" + y + "/"
				+ rl_anilayout.getHeight() + "/"
				+ (float) y / rl_anilayout.getHeight());
		// The y motion backs off before it moves, with a strength chosen from the vertical gap dy.
		// A gap over 200 uses 3, and a gap of exactly 0 uses 100, which also keeps the formula
		// below from dividing by zero. Otherwise x/dy is float division times 2, so x 300 and dy
		// 150 give 4.
		if (tv_cartcount.getY() - y > 200) {
			animator2.setInterpolator(new AnticipateInterpolator(3));
		} else {
			if (tv_cartcount.getY() - y == 0) {
				animator2.setInterpolator(new AnticipateInterpolator(100));
			} else {
				animator2.setInterpolator(new AnticipateInterpolator(
						(x / (tv_cartcount.getY() - y)) * 2));
			}

		}
		// Both animators run together under one 500 ms duration.
		AnimatorSet animatorSet = new AnimatorSet();// 组合动画
		animatorSet.setDuration(500); // 设置动画时间
		animatorSet.playTogether(animator1, animator2); // 设置动画
		animatorSet.start();
		// At the end the dot is removed and its drawable released, then the cart icon pulse
		// starts.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) { // 动画结束时，
				rl_anilayout.removeView(aniaddcart);
				aniaddcart.setImageDrawable(null);
				animation_cartscale();
			}
		});
	}

	/**
	 * Scales the cart icon from 1.0 to 1.3 around its center in 200 ms, then back to 1.0 in
	 * another 200 ms.
	 */
	private void animation_cartscale() {
		Animation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
				Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF,
				(float) 0.5); // 从1.0f放大到1.3f
		animation.setDuration(200); // 设置动画的时间200ms

		final Animation animation2 = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
				Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF,
				(float) 0.5); // 从1.3f缩回到1.0f
		animation2.setDuration(200); // 设置动画的时间200ms
		// Clearing any running animation first lets a new pulse restart cleanly when items are
		// added quickly.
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
				// The shrink starts only when the grow animation ends, which chains the two halves
				// into one pulse.
				index_cart.startAnimation(animation2);
			}
		});
	}

}

/*
 * Runs a product search screen: the search button posts the typed keyword to the /fsearch
 * endpoint, and the reply is folded two products per row into the list behind the results grid.
 * Pulling from the end of the grid fetches the next page for the last successful keyword. From a
 * row, the group-order flow runs from getFreshOrderList, which fetches the open group orders for
 * one product, to a full-screen popup that lists them with its own paging. initPopuWindow_addgroup
 * then confirms joining one, and initPopuWindow_selectcount picks a quantity and opens the order
 * screen. The row index saved in curren_click_postion and the side flag oneortwo link the later
 * popups back to that product's fields in data. Each popup dims the activity window shortly after
 * it shows and restores full opacity when it is dismissed.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.TyFreshSearchAdapter;
import com.dorlalor.business.adapter.TyFreshgrouplistAdapter5;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class TYFreshSearchActivity extends BaseFragmentActivity implements OnClickListener
{
	private ImageView iv_back;
	private TextView tv_search;//搜索
	/**
	 * Holds the keyword; its raw text, untrimmed, is what gets sent as the search condition.
	 */
	private EditText search_edit;
	
	/**
	 * Results grid; it only offers pull-from-end loading, and it is switched to DISABLED once the
	 * loaded count reaches the server's total.
	 */
	private PullToRefreshGridView mPullToRefreshGridView;
	private TyFreshSearchAdapter adapter;
	/**
	 * Backing list shared with the adapter; each map is one grid row holding up to two products,
	 * with plain keys for the left product and keys ending in 2 for the right one.
	 * curren_click_postion stores an index into this list.
	 */
	protected ArrayList<Map<String, Object>> data;
	
	/**
	 * Index of the next search page to request; a successful new search resets it to 0, and it
	 * advances after each page that still leaves results missing.
	 */
	private int currentpage=0;
	
	/**
	 * The condition of the search whose results are shown. Load-more pages use it.
	 */
	private String search_condition="";
	
	RequestQueue mQueue;
	
	/**
	 * Quantity popup; a new one is built on each call to initPopuWindow_selectcount, and its
	 * dismiss listener restores window opacity.
	 */
	private PopupWindow popuWindow_selectcount;
	private RelativeLayout layout_fresh_two_classification;//生鲜二级分类
	
	/**
	 * The group-order popup, its grid and its adapter are recreated each time
	 * initPopuWindow_grouplist runs; getFreshOrderList_More appends through these references, so
	 * it needs that popup to have been built first.
	 */
	private PopupWindow popuWindow_grouplist;//拼团列表引用
	PullToRefreshGridView mPullToRefreshGridView_group;
	TyFreshgrouplistAdapter5 adapter_grouplist;

	private PopupWindow popuWindow_addgroup;

	/**
	 * Next page of the group-order list to request; opening the popup sets it to 0 and then to 1,
	 * unless the first page already held everything.
	 */
	private int current_grouplist_page=0;
	
	/**
	 * The layout must be set before initView, because every view lookup there searches the
	 * inflated layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tyfresh_search);
		initView();
	}

	public void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void findViewById() {
		
	}

	/**
	 * Wires the back and search buttons and creates the results adapter over the empty data list.
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_edit=(EditText)findViewById(R.id.search_edit);
		tv_search=(TextView)findViewById(R.id.tv_search);
		tv_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text is not trimmed, so a keyword made only of spaces passes and is searched; an
				// empty field shows a prompt instead.
				if(search_edit.getText()!=null && search_edit.getText().toString().length()!=0)
				{
					// Type "0" marks a new search, which restarts paging at page 0 and replaces
					// the current results.
					fsearchproduct(search_edit.getText().toString(),"0");
				}else
				{
					Toast.makeText(TYFreshSearchActivity.this, "请输入关键字", 1000).show();
				}
			}
		});
		
		// Only pull-from-end is enabled, so a pull loads the next page instead of refreshing the
		// first.
		mPullToRefreshGridView=(PullToRefreshGridView)findViewById(R.id.warelist); 
        mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
        mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() 
        {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Load-more reuses the condition of the last successful search, not the current
				// text in the edit box, so edits made without pressing search don't change which
				// query the next page belongs to.
				fsearchproduct(search_condition,"1");
			}
		});
        
        data=new ArrayList<Map<String, Object>>();
        // The adapter receives the data list itself, so later adds and clears appear after
        // notifyDataSetChanged; it also gets the shared Volley request queue.
        adapter = new TyFreshSearchAdapter(
				TYFreshSearchActivity.this, 
				data,
		        R.layout.layout_favwarelist_item, 
		        new String[]{"name", "id", "img", "price","capacity_description"}, 
		        new int[]{R.id.goodsname,R.id.ware_id, R.id.cartitemimg, R.id.goodsvalue,R.id.capacity_description},
		        ByklVolley.getInstance(getApplicationContext()).getRequestQueue());	
		
		mPullToRefreshGridView.setAdapter(adapter);
		
	}
	
	@Override
	public void onClick(View v) {
		// Only the login id is handled; it opens LoginActivity.
		switch (v.getId()) {
		case R.id.login:
			Intent intent = new Intent();
    		intent.setClass(getApplicationContext(), LoginActivity.class);
    		startActivity(intent);
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}
    
	/**
	 * Posts one search page request; type "0" is a new search for condition, and any other value
	 * loads the next page of search_condition. All state changes happen in the success handler, so
	 * a failed new search leaves the shown results and paging as they were.
	 */
	private void fsearchproduct(final String condition,final String type)
	{
		JSONObject jsonObject=new JSONObject();
		try {
			// For load-more, currentpage already names the next page, because the previous
			// successful page incremented it.
			jsonObject.put("type", "0");
			//新的搜索从第0页开始
			jsonObject.put("page", (type.equals("0") ? 0 : currentpage)+"");
			jsonObject.put("condition", condition);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		System.out.println("tuuyuu fsearchproduct 参数:"+jsonObject);
		
		// The URL is the address_base string resource plus /fsearch; a reply is used only when its
		// status is "0".
		CharsetJsonRequest jsonRequest= new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base)+"/fsearch", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) 
					{
						System.out.println("tuuyuu fsearchproduct:"+response.toString());
						if(response.optString("status").equals("0"))
						{
							// Old results are cleared here, after a successful reply, rather than
							// at click time; the mode is reset because an earlier search may have
							// disabled loading.
							if(type.equals("0"))
							{
								data.clear();
								// Notified right away so the grid never shows stale rows while the
								// list is emptied.
								adapter.notifyDataSetChanged();
								currentpage=0;
								search_condition=condition;
								mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
							}
							
							try {
								JSONArray ja=response.getJSONArray("result");
								ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
								// Two products go in each row, so the row count rounds up: 5
								// results give 5/2+1 = 3 rows, and 4 results give 2.
								int listsize=0;
								if(ja.length()%2==0)
								{
									listsize=ja.length()/2;
								}else//有余数
								{
									listsize=ja.length()/2+1;
								}
								
								System.out.println("tuuyuu search size:"+listsize);
								for (int i = 0; i < listsize; i++) 
								{
									HashMap<String,Object> map=new HashMap<String,Object>();
									// Row i takes result 2i as its left product; for 5 results the
									// rows hold indexes (0,1), (2,3) and (4).
									JSONObject jo=ja.getJSONObject(i*2);//获得第0个 或者 第二个 或者 第四个数据
									map.put("product_no", jo.optString("product_no"));
									map.put("product_name", jo.optString("product_name"));
									map.put("summary_url", jo.optString("sumary_url"));
									map.put("product_sumary", jo.optString("product_sumary"));
									map.put("sales_qty", jo.optString("sales_qty"));
									map.put("market_price", jo.optString("market_price"));
									map.put("video_url", jo.optString("video_url"));
									//拼单信息
									map.put("sku_desc", jo.optString("sku_desc"));
									map.put("sku", jo.optString("sku"));
									map.put("unit_price", jo.optString("unit_price"));
									map.put("stock_qty", jo.optString("stock_qty"));
									map.put("sku_sales_count", jo.optString("sku_sales_count"));
									map.put("grade", jo.optString("grade"));
									map.put("producing_area", jo.optString("producing_area"));
									map.put("prod_size", jo.optString("prod_size"));
                                    //当日拼单信息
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
								    
								    map.put("l_kind_code", jo.optString("l_kind_code"));
								    map.put("net_weight", jo.optString("net_weight"));
								    //特卖价信息
								    map.put("hot_sale_price", jo.optString("hot_sale_price"));
								    map.put("profit_hot_sale_price", jo.optString("profit_hot_sale_price"));
								    map.put("hot_sale_beg_time", jo.optString("hot_sale_beg_time"));
								    map.put("hot_sale_qty", jo.optString("hot_sale_qty"));
								    map.put("hot_sale_count_down", jo.optString("hot_sale_count_down"));
								    map.put("mark_type", jo.optString("mark_type"));
								    
									
									// With an odd count the last row has only left keys; the
									// right-side keys are then absent from the map, not empty
									// strings.
									if(ja.length()>(i*2+1))//右边不为空
									{
										JSONObject jo2=ja.getJSONObject(i*2+1);//获得第1或者第三个数据
										map.put("product_no2", jo2.optString("product_no"));
										map.put("product_name2", jo2.optString("product_name"));
										map.put("summary_url2", jo2.optString("sumary_url"));
										map.put("product_sumary2", jo2.optString("product_sumary"));
										map.put("sales_qty2", jo2.optString("sales_qty"));
										map.put("market_price2", jo2.optString("market_price"));
										map.put("video_url2", jo2.optString("video_url"));
										
										//拼单信息
										map.put("sku_desc2", jo2.optString("sku_desc"));
										map.put("sku2", jo2.optString("sku"));
										map.put("unit_price2", jo2.optString("unit_price"));
										map.put("stock_qty2", jo2.optString("stock_qty"));
										map.put("sku_sales_count2", jo2.optString("sku_sales_count"));
										map.put("grade2", jo2.optString("grade"));
										map.put("producing_area2", jo2.optString("producing_area"));
										map.put("prod_size2", jo2.optString("prod_size"));
										
										//每日拼单信息
										map.put("g_sku_cnt2", jo2.optString("g_sku_cnt"));
										map.put("g_box_cnt2", jo2.optString("g_box_cnt"));
										map.put("remain_count2", jo2.optString("remain_count"));
										map.put("ready_count2", jo2.optString("ready_count"));
										map.put("box_sku2", jo2.optString("box_sku"));
										map.put("box_price2", jo2.optString("box_price"));
										
										map.put("box_sku_desc2", jo2.optString("box_sku_desc"));
									    map.put("group_p_price2", jo2.optString("group_p_price"));	
									    map.put("group_profit2", jo2.optString("group_profit"));
									 
									    map.put("unit_p_price2", jo2.optString("unit_p_price"));	
									    map.put("unit_profit2", jo2.optString("unit_profit"));
									    map.put("box_p_price2", jo2.optString("box_p_price"));
									    map.put("box_profit2", jo2.optString("box_profit"));
                                        
									    map.put("video_url2", jo2.optString("video_url"));
									    map.put("box_enable2", jo2.optString("box_enable"));
									    map.put("unit_enable2", jo2.optString("unit_enable"));
									    map.put("group_enable2", jo2.optString("group_enable"));
									    
									    map.put("l_kind_code2", jo2.optString("l_kind_code"));
									    map.put("net_weight2", jo2.optString("net_weight"));
									    //特卖价信息
									    map.put("hot_sale_price2", jo2.optString("hot_sale_price"));
									    map.put("profit_hot_sale_price2", jo2.optString("profit_hot_sale_price"));
									    map.put("hot_sale_beg_time2", jo2.optString("hot_sale_beg_time"));
									    map.put("hot_sale_qty2", jo2.optString("hot_sale_qty"));
									    map.put("hot_sale_count_down2", jo2.optString("hot_sale_count_down"));
									    map.put("mark_type2", jo2.optString("mark_type"));
									}
	
									// Rows are appended, so each load-more page extends the grid
									// after the earlier ones.
									data.add(map);
								}
								
								adapter.notifyDataSetChanged();
								// Ends the pull spinner for both new searches and load-more pages.
								mPullToRefreshGridView.onRefreshComplete();
								
								// The completion check counts every earlier page as 20 results.
								// With total 45: page 0 returning 20 gives 20 ≠ 45 and currentpage
								// becomes 1; page 1 gives 20+20 = 40; page 2 returning 5 gives
								// 5+40 = 45, and loading is disabled. The catch below covers only
								// JSONException, not a non-numeric total.
								if((ja.length()+currentpage*20)==(Integer.valueOf(response.optString("total")).intValue()))
								{//当前的数量==总条数
									mPullToRefreshGridView.setMode(Mode.DISABLED);
								}else
								{
									currentpage++;
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else
						{
							// A non-zero status still ends the pull spinner, so the grid does not
							// stay in its loading state.
							mPullToRefreshGridView.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						 // A network error ends the refresh and keeps the results already shown.
						 mPullToRefreshGridView.onRefreshComplete();
						 Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
						 System.out.println("tuuyuu fail:"+error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "12345");

				return headers;
			}
		};
		// Volley delivers both listeners on the main thread, which is why they can touch views
		// directly.
		ByklVolley.getInstance(getApplication()).getRequestQueue().add(jsonRequest);
	}
	
	/**
	 * Row of data that the current group-order flow belongs to; initPopuWindow_addgroup reads
	 * product fields from this row when the user confirms.
	 */
	private int curren_click_postion=0;
   /**
    * 请求拼单列表
    */
	public void getFreshOrderList(final String wareid,final int postion,final String oneortwo)
	{
		// Requests page 0 of the open group orders for a product, and opens the list popup only if
		// at least one comes back. position and oneortwo are passed through so the later popups
		// can find the product in data.
		curren_click_postion=postion;
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("product_no", wareid);
			jsonObject.put("page", "0");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		System.out.println("tuuyuu 获取拼单列表:"+jsonObject.toString());
		
		CharsetJsonRequest jsonRequest= new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base)+"/fgrouplist", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) 
					{
						System.out.println("tuuyuu 获取拼单列表:"+response.toString());
						// A non-zero status is dropped silently, with no popup and no message.
						if(response.optString("status").equals("0"))
						{
							try {
								JSONArray ja=response.getJSONArray("grouplist");
								// An empty list shows a toast instead of opening the popup.
								if(ja.length()>0)
								{
									// The first page's array and total are handed over, so the
									// popup does not fetch page 0 again.
									initPopuWindow_grouplist(wareid,postion,ja,oneortwo,response.optString("total"));
								}else
								{
									Toast.makeText(TYFreshSearchActivity.this, "暂时没有拼单可供参加", 1000).show();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						 Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						 System.out.println("tuuyuu fail:"+error.toString());
					}
				}){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				// Group-order requests put the app's current session id into the SessionID header.
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());

				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	 /**
     * 加载更多拼单列表
     */
	public void getFreshOrderList_More(final String wareid,final int postion,final String oneortwo)
	{
		// Appends the next page, current_grouplist_page, of group orders to the list in the open
		// popup; it relies on mPullToRefreshGridView_group, adapter_grouplist and data_grouplist
		// as set up by initPopuWindow_grouplist.
		curren_click_postion=postion;
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("product_no", wareid);
			jsonObject.put("page", current_grouplist_page+"");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		System.out.println("tuuyuu 获取拼单列表more:"+jsonObject.toString());
		
		CharsetJsonRequest jsonRequest= new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base)+"/fgrouplist", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) 
					{
						System.out.println("tuuyuu 获取拼单列表more:"+response.toString());
						if(response.optString("status").equals("0"))
						{
							try {
								JSONArray ja=response.getJSONArray("grouplist");
								for (int i = 0; i < ja.length(); i++) 
								{
									try {
										
										JSONObject jo=ja.getJSONObject(i);
										HashMap<String,Object> map=new HashMap<String,Object>();
										map.put("nick_name", jo.optString("nick_name"));
										map.put("group_id", jo.optString("group_id"));
										map.put("count_down", jo.optString("count_down"));
										map.put("ready_count", jo.optString("ready_count"));
										map.put("remain_count", jo.optString("remain_count"));
										map.put("sku", jo.optString("sku"));
										// Each entry records which side of the row its product was
										// on, so the confirm step can choose between plain keys
										// and keys ending in 2.
										map.put("oneortwo", oneortwo);
										
										data_grouplist.add(map);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								adapter_grouplist.notifyDataSetChanged();
								
								// Here completion compares the whole list size with total. With
								// total 25, a first page of 10 plus this page of 10 gives 20, so
								// the page advances; a final page of 5 makes 25 and disables
								// loading.
								if(data_grouplist.size()==(Integer.valueOf(response.optString("total")).intValue()))
								{//当前的数量==总条数
									mPullToRefreshGridView_group.setMode(Mode.DISABLED);
								}else
								{
									current_grouplist_page++;
								}
								
								mPullToRefreshGridView_group.onRefreshComplete();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else
						{
							// A non-zero status only ends the spinner; the page number stays, so
							// the next pull asks for the same page again.
							mPullToRefreshGridView_group.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPullToRefreshGridView_group.onRefreshComplete();
						 Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						 System.out.println("tuuyuu fail:"+error.toString());
					}
				}){
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());

				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	/**
	 * Entries of the group-order popup; they are cleared and refilled each time the popup is
	 * built, and the popup's adapter shares this list.
	 */
	private ArrayList<Map<String, Object>> data_grouplist = new ArrayList<Map<String, Object>>();
	
	@SuppressLint("InflateParams")
	private void initPopuWindow_grouplist(final String wareid,final int position, JSONArray ja,final String oneortwo, String total) 
	{
		// Builds and shows the group-order popup from the first page already fetched, anchored on
		// layout_main of the activity layout.
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);  
        View contentView1 = mLayoutInflater.inflate(R.layout.layout_pop_grouplist, null);
        
        // A new PopupWindow is created on every call, replacing the earlier reference in
        // popuWindow_grouplist.
        popuWindow_grouplist = new PopupWindow(contentView1,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popuWindow_grouplist.setAnimationStyle(R.style.mypopwindow_anim_style);
        popuWindow_grouplist.setOutsideTouchable(true);
        popuWindow_grouplist.setFocusable(true);
		
        mPullToRefreshGridView_group=(PullToRefreshGridView)contentView1.findViewById(R.id.grouplist); 
        mPullToRefreshGridView_group.setMode(Mode.PULL_FROM_END);
		// A pull from the end loads the next page for the same product and side.
		mPullToRefreshGridView_group.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				getFreshOrderList_More(wareid,position,oneortwo);
			}
		});
		 // Reset before filling, so entries and paging from a previous product don't carry over.
		 data_grouplist.clear();
         current_grouplist_page=0;
		
		for (int i = 0; i < ja.length(); i++) 
		{
			try {
				JSONObject jo=ja.getJSONObject(i);
				HashMap<String,Object> map=new HashMap<String,Object>();
				map.put("nick_name", jo.optString("nick_name"));
				map.put("group_id", jo.optString("group_id"));
				map.put("count_down", jo.optString("count_down"));
				map.put("ready_count", jo.optString("ready_count"));
				map.put("remain_count", jo.optString("remain_count"));
				map.put("sku", jo.optString("sku"));
				map.put("oneortwo", oneortwo);
				
				data_grouplist.add(map);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// A new adapter is built over the shared data_grouplist list each time the popup opens.
		adapter_grouplist = new TyFreshgrouplistAdapter5(
		TYFreshSearchActivity.this,data_grouplist,
        R.layout.activity_fresh_pindanlist2_item,null,null, ByklVolley.getInstance(getApplicationContext()).getRequestQueue());	
		
		mPullToRefreshGridView_group.setAdapter(adapter_grouplist);
		adapter_grouplist.notifyDataSetChanged();
		
		// If the first page already holds every entry, for example 3 of total 3, loading is
		// disabled; otherwise the next request asks for page 1.
		if(data_grouplist.size()==(Integer.valueOf(total).intValue()))
		{//当前的数量==总条数
			mPullToRefreshGridView_group.setMode(Mode.DISABLED);
		}else
		{
			current_grouplist_page++;
		}
        
		ImageView close=(ImageView)contentView1.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(popuWindow_grouplist!=null && popuWindow_grouplist.isShowing())
				{
					popuWindow_grouplist.dismiss();
				}
			}
		});
		
		// Shown centred over layout_main, then updated so the settings apply to the shown window.
		popuWindow_grouplist.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow_grouplist.update();
		
		// The runnable keeps hold of the popup it was posted for, so a later rebuild of the field
		// does not change which popup it checks.
		final PopupWindow shownPopup = popuWindow_grouplist;
		// After 600 ms the activity window is dimmed to half opacity, but only if this popup is
		// still showing. If it was dismissed first, its dismiss listener has already restored full
		// opacity, and dimming then would leave the screen dark.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!shownPopup.isShowing()) {
					return;
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);
		
		// Any dismissal, whether by the close button or by the next popup, restores full opacity.
		popuWindow_grouplist.setOnDismissListener(new OnDismissListener() 
		{
			@Override
            public void onDismiss() 
			{
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
	}
	
	/**
	 * 参与拼单弹窗
	 */
	@SuppressLint("InflateParams") 
	public void initPopuWindow_addgroup(String nick_name,final String remain,final String ready,String count,final String mgroup_id,final String sku,final String oneortwo) 
	{
		// Shows the confirmation for joining one group order; remain and ready are counts in units
		// of sku, and count is the remaining seconds. The group-order list is closed first so that
		// only one popup is on screen.
		if(popuWindow_grouplist!=null && popuWindow_grouplist.isShowing())
		{
			popuWindow_grouplist.dismiss();
		}
		
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);  
        View contentView1 = mLayoutInflater.inflate(R.layout.layout_pop_addgroup, null);
        
        popuWindow_addgroup = new PopupWindow(contentView1,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popuWindow_addgroup.setAnimationStyle(R.style.mypopwindow_anim_style);
        popuWindow_addgroup.setOutsideTouchable(true);
        popuWindow_addgroup.setFocusable(true);
		
		TextView title=(TextView)contentView1.findViewById(R.id.title);
		title.setText("参与"+nick_name+"的拼单");
		
		TextView title2=(TextView)contentView1.findViewById(R.id.title2);
		// count must be an integer string; Integer.valueOf throws on anything else before this
		// popup is shown.
		title2.setText("还差"+remain+sku+"拼单成功,"+DemoApplication.getInstance().secondToHHMMSS(Integer.valueOf(count).intValue())+"后结束");
		
		ImageView close=(ImageView)contentView1.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(popuWindow_addgroup!=null && popuWindow_addgroup.isShowing())
				{
					popuWindow_addgroup.dismiss();
				}
			}
		});
		
		TextView sure=(TextView)contentView1.findViewById(R.id.sure);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Confirm closes this popup and opens the quantity popup with fresh type "4",
				// taking the product fields from the saved row.
				if(popuWindow_addgroup!=null && popuWindow_addgroup.isShowing())
				{
					popuWindow_addgroup.dismiss();
				}
				
				// The side flag picks plain keys for the left product and keys ending in 2 for the
				// right one; any other value just closes the popup without opening another.
				if(oneortwo.equals("one"))
				{
					// fheight is the display label built from group_p_price, sku and group_profit,
					// while fheight_one is the raw group_p_price that goes into the total price.
					initPopuWindow_selectcount(data.get(curren_click_postion).get("summary_url").toString(), 
	        				data.get(curren_click_postion).get("unit_price").toString(), 
	        				data.get(curren_click_postion).get("sku").toString(), 
	        				data.get(curren_click_postion).get("sku_desc").toString(), 
	        				data.get(curren_click_postion).get("sku_sales_count").toString(), 
	        				"4",mgroup_id,data.get(curren_click_postion).get("product_no").toString(),
	        				data.get(curren_click_postion).get("g_sku_cnt").toString(),
	        				data.get(curren_click_postion).get("g_box_cnt").toString(),
	        				remain, 
	        				ready,data.get(curren_click_postion).get("box_sku").toString(),
	        				"跑腿费 ¥"+data.get(curren_click_postion).get("group_p_price").toString()+"/"+data.get(curren_click_postion).get("sku").toString()+"("+data.get(curren_click_postion).get("group_profit").toString()+"%)",
	        				data.get(curren_click_postion).get("market_price").toString(),
	        				data.get(curren_click_postion).get("group_p_price").toString(),
	        				data.get(curren_click_postion).get("net_weight").toString());
				}else if(oneortwo.equals("two"))
				{
					initPopuWindow_selectcount(data.get(curren_click_postion).get("summary_url2").toString(), 
	        				data.get(curren_click_postion).get("unit_price2").toString(), 
	        				data.get(curren_click_postion).get("sku2").toString(), 
	        				data.get(curren_click_postion).get("sku_desc2").toString(), 
	        				data.get(curren_click_postion).get("sku_sales_count2").toString(), 
	        				"4",mgroup_id,data.get(curren_click_postion).get("product_no2").toString(),
	        				data.get(curren_click_postion).get("g_sku_cnt2").toString(),
	        				data.get(curren_click_postion).get("g_box_cnt2").toString(),
	        				remain, 
	        				ready,data.get(curren_click_postion).get("box_sku2").toString(),
	        				"跑腿费 ¥"+data.get(curren_click_postion).get("group_p_price2").toString()+"/"+data.get(curren_click_postion).get("sku2").toString()+"("+data.get(curren_click_postion).get("group_profit2").toString()+"%)",
	        				data.get(curren_click_postion).get("market_price2").toString(),
	        				data.get(curren_click_postion).get("group_p_price2").toString(),
	        				data.get(curren_click_postion).get("net_weight2").toString());
					
				}
			}
		});
		
		popuWindow_addgroup.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow_addgroup.update();
		
		// Uses the same delayed dimming as the list popup, but reads the popuWindow_addgroup field
		// at the moment the runnable runs.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!popuWindow_addgroup.isShowing()) {
					return;
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);
		
		popuWindow_addgroup.setOnDismissListener(new OnDismissListener() 
		{
			@Override
            public void onDismiss() 
			{
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
	}
	
	@SuppressLint("InflateParams")
	public void initPopuWindow_selectcount(String product_url, String price,String sku, String sku_desc, 
			                          String sku_sales_count,final String fresh_type, final String group_id, 
			                          final String product_no,
			                          final String g_sku_cnt,final String g_box_cnt,final String remain_count,final String ready_count,final String box_sku,final String fheight,
			                          final String marketprice,final String fheight_one,final String net_weight) 
	{
		// Builds the quantity popup: the count starts at sku_sales_count and moves in steps of
		// that size, and the total is (price + fheight_one) times the count.
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);  
        View contentView1 = mLayoutInflater.inflate(R.layout.layout_pop_fresh_selectcount, null);
        
        popuWindow_selectcount = new PopupWindow(contentView1,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popuWindow_selectcount.setAnimationStyle(R.style.mypopwindow_anim_style);
        popuWindow_selectcount.setOutsideTouchable(true);
        popuWindow_selectcount.setFocusable(true);
		
		ImageView img=(ImageView)contentView1.findViewById(R.id.img);
		DemoApplication.getInstance().loadBitmaps(img, product_url, ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
		
		final TextView goodvalues=(TextView)contentView1.findViewById(R.id.goodsvalue);
		goodvalues.setText(price);
		
		//1 不显示提示    2 成箱购买    3 最低拼单数量    4 参与拼单
		final TextView selectalert=(TextView)contentView1.findViewById(R.id.selectalert);
		// fresh_type selects the hint: 1 hides it, 2 shows box info, 3 the minimum group size and
		// 4 the group's progress; any other value leaves the layout's default.
		if(fresh_type.equals("1"))
		{
			selectalert.setVisibility(View.GONE);
		}else if(fresh_type.equals("2"))
		{
			selectalert.setVisibility(View.VISIBLE);
			selectalert.setText("成箱购买，净重"+net_weight+sku+"/"+box_sku+"，"+sku_desc);
		}else if(fresh_type.equals("3"))
		{
			selectalert.setVisibility(View.VISIBLE);
			selectalert.setText("最低按"+g_sku_cnt+sku+"拼单");
		}else if(fresh_type.equals("4"))
		{
			selectalert.setVisibility(View.VISIBLE);
			selectalert.setText(g_sku_cnt+sku+"成团，"+"已拼"+ready_count+sku+",还剩"+remain_count+sku+"可拼成");
		}
		
		TextView pd_fheight=(TextView)contentView1.findViewById(R.id.fheight);
		pd_fheight.setText(fheight);
		
		TextView oldprice=(TextView)contentView1.findViewById(R.id.oldprice);
		oldprice.setText("¥"+marketprice);
		// The market price is drawn struck through, keeping the paint flags it already had.
		oldprice.getPaint().setFlags(oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//添加删除线方法
		
		final TextView allprice=(TextView)contentView1.findViewById(R.id.allprice);
		// For price "3.5", fheight_one "0.5" and sku_sales_count "2", the total is (3.5 + 0.5) × 2
		// = 8.0 before NumberUtils.format. price and fheight_one must parse as doubles, and the
		// count must parse as an int.
		allprice.setText("实付  ¥"+NumberUtils.format(((Double.valueOf(price)+Double.valueOf(fheight_one))*Integer.valueOf(sku_sales_count))));
		
		TextView size=(TextView)contentView1.findViewById(R.id.size);
		// An empty sku_desc leaves the unit without a bracketed description.
		if(!sku_desc.equals(""))
		{
			size.setText("/"+sku+"("+sku_desc+")");
		}else
		{
			size.setText("/"+sku);
		}
		
		final TextView number=(TextView)contentView1.findViewById(R.id.number);
		number.setText(sku_sales_count);
		
		ImageView cart_discount_btn=(ImageView)contentView1.findViewById(R.id.cart_discount_btn);
		cart_discount_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The count can't go below one step: with step 2, a count of 4 drops to 2, but 2
				// stays at 2.
				if(Integer.valueOf(number.getText().toString())>Integer.valueOf(sku_sales_count))
				{
					number.setText((Integer.valueOf(number.getText().toString())-Integer.valueOf(sku_sales_count))+"");
					allprice.setText("实付  ¥"+NumberUtils.format(((Double.valueOf(price)+Double.valueOf(fheight_one))*Integer.valueOf(number.getText().toString()))));
				}
			}
		});
		
		ImageView cart_addcount_btn=(ImageView)contentView1.findViewById(R.id.cart_addcount_btn);
		cart_addcount_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// For group joins the count can't exceed remain_count: remain 5, count 4 and step
				// 2 give 6 > 5, so a toast shows and the count stays.
				if(fresh_type.equals("4")&&(Integer.valueOf(remain_count)<(Integer.valueOf(number.getText().toString())+Integer.valueOf(sku_sales_count))))
				{
					Toast.makeText(TYFreshSearchActivity.this, "已超出成箱拼购规格，请订购"+remain_count+sku+"以内", 1000).show();
				}else
				{
					number.setText((Integer.valueOf(number.getText().toString())+Integer.valueOf(sku_sales_count))+"");
					allprice.setText("实付  ¥"+NumberUtils.format(((Double.valueOf(price)+Double.valueOf(fheight_one))*Integer.valueOf(number.getText().toString()))));
				}
			}
		});
		
		TextView tv_ok=(TextView)contentView1.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Confirm checks the remain_count cap again for group joins before any order is
				// started.
				if(fresh_type.equals("4")&&(Integer.valueOf(remain_count) < Integer.valueOf(number.getText().toString())))
				{
					Toast.makeText(TYFreshSearchActivity.this, "已超出成箱拼购规格，请 订购"+remain_count+"斤以内", 1000).show();
				}else
				{
					// An empty session id means the user is not logged in: LoginActivity opens and
					// this popup stays open.
					if(DemoApplication.getInstance().getTuuuu_session_id().equals(""))
					{
						Intent intent = new Intent();
			    		intent.setClass(TYFreshSearchActivity.this, LoginActivity.class);
			    		startActivity(intent);
					}else
					{
						if(popuWindow_selectcount!=null && popuWindow_selectcount.isShowing())
						{
							popuWindow_selectcount.dismiss();
						}
						
						// The order screen gets the quantity, group id and product number;
						// fresh_type is sent under both fresh_type and group_type, and
						// isagainorder is "0".
						Intent intent=new Intent(TYFreshSearchActivity.this,OrderFreshStartActivity.class);
						intent.putExtra("isagainorder", "0");
						intent.putExtra("fresh_type", fresh_type);//生鲜类型
						intent.putExtra("count", number.getText().toString());
						intent.putExtra("group_id", group_id);
						intent.putExtra("group_type",fresh_type);
						System.out.println("tuuyuu fresh_type:"+fresh_type);
						System.out.println("tuuyuu 商品group_id:"+group_id);
						intent.putExtra("wareID", product_no);
						startActivity(intent);
					}
				}
			}
		});
		
		popuWindow_selectcount.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow_selectcount.update();
		
		// Dimming and restoring follow the same pattern as in the other two popups.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!popuWindow_selectcount.isShowing()) {
					return;
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);
		
		popuWindow_selectcount.setOnDismissListener(new OnDismissListener() 
		{
			@Override
            public void onDismiss() 
			{
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
		
    }

 }

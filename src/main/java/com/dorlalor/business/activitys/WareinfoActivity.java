/*
 * Shows one product's detail page and lets the user add it to or take it out of a cart list shared
 * through DemoApplication, mark it as a favorite, and share it. onCreate reads the product id from
 * the intent extras under "wareID" and builds the views in init. When extras exist, getWareinfo
 * posts the id and store number to the productinfo endpoint, and its response fills the fields and
 * installs the plus and minus listeners that edit the shared list. freshWareCount redraws the
 * count, total, promotion line, minimum-order label and open-store state from that list; it runs
 * from init, onResume and after each plus or minus click. Favorite add and delete post to their
 * own endpoints, and sharing opens a popup that dims the window and sends through the messaging
 * SDKs.
 */
package com.dorlalor.business.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartCheckInterface;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.lnn_widgets.ScrollViewForPull;
import com.dorlalor.business.request.CartPrompItem;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WareinfoActivity extends BaseFragmentActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so it holds the most recently created page until
	 * that page is destroyed.
	 */
	public  static WareinfoActivity instance = null;
	/**
	 * Intent extras; the "wareID" entry is the product id used by every request and every cart
	 * lookup here. onCreate puts an empty Bundle in its place when there are no extras, so later
	 * getString calls get null instead of failing on a null bundle.
	 */
	private Bundle bundle;
	private ImageView slideView;//商品主图
	private ImageView ic_back;//返回
	private ImageView sold_out;//是否售罄
	private ScrollView sp;//滚动条
	private TextView wareName;//商品名
	private TextView warePrice;//商品价格
	private TextView oldwarePrice;//划掉原价
	private TextView waresize;//商品尺寸
	private TextView goodmsg;//商品描述
	private TextView feightnogood;//没货时候的运费
	private TextView cartcount;// 商品的数量
	private TextView commentCount;//评论次数
	private ImageView img_favor;// 商品收藏
	private ImageView img_share;// 商品分享
	private TextView freight;// 该订单所需的运费
	private TextView cartmoney;// 该订单的总金额
	private LinearLayout cart_promo_list;
	private ImageView cart_addcount_btn;
	private ImageView cart_discount_btn;
	/**
	 * Display height in pixels from measureHeight; its only use is as the target of the scroll in
	 * init.
	 */
	private int screenHeight = 0;
	protected float webviewY = 0;
	/**
	 * Mirrors the server wish-list state: set from is_in_wish in the product response, flipped by
	 * favorWare and delete on status "0", and read by the favor icon click to choose between
	 * adding and deleting.
	 */
	private Boolean isfavor=false;
	/**
	 * Rebuilt on each share click; the delayed dimming runnable and each option's click check it
	 * so they act only while it is showing.
	 */
	private PopupWindow popuWindow1;
	/** 微信客户端api */
	private IWXAPI wxApi;
	/** 微信朋友 */
	private final int WX_SCENE_SESSION = 3;
	/** 微信朋友圈 */
	private final int WX_SCENE_TIMELINE = 1;
	/** 微信收藏 */
	private final int WX_SCENE_FAVORITE = 2;

	/**
	 * QQ分享常量
	 */
	// QQ分享到好友
	private final int QQ_SHARE_TO_FRIEND = 1;
	// QQ分享到QQ空间
	private final int QQ_SHARE_TO_QZON = 2;
	
	//---------------底部角标--------------------------
	private TextView tv_cartcount;
	private ImageView index_cart;// 购物车图标
	/**
	 * freshWareCount shows one of gosettlement and gosettlementno: the checkout button when the
	 * cart has items and meets any minimum order, otherwise this label, which may carry the
	 * minimum-order text.
	 */
	private TextView gosettlementno;// 没免邮的去结算btn
	private TextView gosettlement;// 去结算btn
	//-----------------加减图标-------------------------
	protected String strPopImg;
	/**
	 * Top of the visible display frame, measured on each plus click and subtracted from the
	 * button's screen y so the flying dot is placed in window coordinates rather than screen
	 * coordinates.
	 */
	private int statusHeight;
	private RelativeLayout rl_anilayout;
	//------------分享商品-----------------------------
	private String shareURL="";
	/**
	 * shareTitle and shareDesc both take the product description, and shareURL the first image
	 * url, from the product response; SharetToQQ reads all three, and they stay empty strings
	 * until that response arrives.
	 */
	private String shareTitle="";
	private String shareDesc="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinfo);
		instance = this;
		bundle = getIntent().getExtras();
		// Without extras there is no product id, so only the views are built and no product
		// request is sent; the plus and minus buttons then never get listeners.
		if(bundle==null){
			bundle = new Bundle();
			init();
		}else{
			init();
			getWareinfo();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

	}
	/**
	 * Redraws the cart state whenever the page comes back to the front, because the cart list is
	 * shared application state rather than data owned by this page.
	 */
	protected void onResume() {
		super.onResume();
		freshWareCount();
	}
	/**
	 * Dropping the static reference keeps it from pointing at a destroyed page.
	 */
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	};
	/**
	 * Binds views and installs the listeners that need no product data; the plus and minus
	 * listeners are installed later, in getWareinfo's response, because they read fields of that
	 * response.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void init() {
		ic_back = (ImageView) findViewById(R.id.ic_back);
		ic_back.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}});
		sold_out = (ImageView) findViewById(R.id.sold_out);
		sp = (ScrollView) findViewById(R.id.sp);
		img_favor = (ImageView) findViewById(R.id.faver);
		// Kept hidden until the product response has set the real favorite state, so a click
		// cannot act on the default false.
		img_favor.setVisibility(View.GONE);
		img_favor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!isfavor){
					favorWare();
				}else{
					delete();
				}
			}
		});
		img_share = (ImageView) findViewById(R.id.share);
		img_share.setOnClickListener(new OnClickListener() {//分享
			public void onClick(View v) {
				initPopuWindow1();
			}
		});
		cartcount = (TextView) findViewById(R.id.number);
		freight = (TextView) findViewById(R.id.freight);
		feightnogood=(TextView) findViewById(R.id.feightnogood);
		slideView = (ImageView) findViewById(R.id.slideshowView);
		// The main image height is set to the screen width, so a 1080-pixel-wide display gives a
		// 1080-pixel-tall image; the sold-out overlay gets the same params so it covers the same
		// area.
		LayoutParams lp_slideView = slideView.getLayoutParams();
		screenHeight = this.measureHeight();
		lp_slideView.height = this.measureWidth();
		slideView.setLayoutParams(lp_slideView);
		sold_out.setLayoutParams(lp_slideView);
		wareName = (TextView) findViewById(R.id.wareName);
		warePrice = (TextView) findViewById(R.id.warePrice);
		oldwarePrice=(TextView) findViewById(R.id.oldwarePrice);
		// ORs the strike-through flag into the existing paint flags so flags already set on the
		// paint are kept.
		oldwarePrice.getPaint().setFlags(oldwarePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);	//删除线
		waresize=(TextView) findViewById(R.id.waresize);
		goodmsg=(TextView) findViewById(R.id.goodmsg);
		commentCount=(TextView) findViewById(R.id.commentCount);
		sp.smoothScrollTo(0, screenHeight);
		//--------------动画图层 --------------
		rl_anilayout = (RelativeLayout) findViewById(R.id.rl_anilayout);
		//-----------
		gosettlement = (TextView) findViewById(R.id.gosettlement);
		tv_cartcount = (TextView) findViewById(R.id.number_textview_classification);
		index_cart = (ImageView) findViewById(R.id.classification_cart);
		
		gosettlementno = (TextView) findViewById(R.id.gosettlement_no);
		// Opens the cart page and tags it with from "wareinfo", using the cart fade transition
		// instead of the default one.
		index_cart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CartNewActivity.class);
				intent.putExtra("from", "wareinfo");
				startActivity(intent);
				overridePendingTransition(R.anim.cart_anim_fadein,
						R.anim.cart_anim_fadeout);
			}
		});
		// Checkout runs in steps: not logged in goes to LoginActivity; otherwise ty_zd_login
		// renews the session, then ty_cartcheck checks stock, and only HaveStockQty opens
		// OrderActivity with isagainorder "0". A failed login also opens LoginActivity, missing
		// stock and no network show toasts, and the remaining callbacks do nothing.
		gosettlement.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!DemoApplication.getInstance().isLogined()) {
					Intent intent = new Intent();
					intent.setClass(WareinfoActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					DemoApplication.getInstance().ty_zd_login(
							new OutoLoginInterface() {
								public void LoginSuccess() {
									DemoApplication.getInstance().ty_cartcheck(
											new CartCheckInterface() {

												public void getSuccess() {
												}

												public void getNoNetWork() {
													Toast.makeText(
															getApplicationContext(),
															"网络错误",
															1000).show();
												}

												public void getFail() {
												}

												public void NoStockQty() {
													Toast.makeText(
															getApplicationContext(),
															"购物车部分商品没有库存",
															1000).show();
												}

												public void HaveStockQty() {
													Intent intent = new Intent(
															WareinfoActivity.this,
															OrderActivity.class);
													intent.putExtra(
															"isagainorder", "0");
													startActivity(intent);
												}

											});

								}

								public void LoginFail() {
									Intent intent = new Intent();
									intent.setClass(WareinfoActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}

								public void LoginNoNetWork() {
								}

							});

				}

			}
		});

		cart_promo_list = (LinearLayout) findViewById(R.id.cart_promo_list);
		cart_addcount_btn = (ImageView) findViewById(R.id.addcartimg);
		cart_discount_btn = (ImageView) findViewById(R.id.discartimg);
		// cartcount is rebound here to the per-product count view, replacing the view found
		// earlier by R.id.number; the plus and minus listeners and freshWareCount all work on this
		// later view.
		cartcount = (TextView) findViewById(R.id.classification_cart_count);
		cartmoney = (TextView) findViewById(R.id.cartmoney);
		// Must come after cart_discount_btn, cartcount, cartmoney and cart_promo_list are bound,
		// because freshWareCount touches each of them.
		freshWareCount();
	}
	
	/************************************************************************
     * 向服务器获取商品信息
     * ********************************************************************/
	private void getWareinfo(){
		// The body carries the product id from the intent and the current store number from the
		// application.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_no", bundle.getString("wareID"));
			jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The dialog is dismissed in both the success and the error listener.
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base)+"/productinfo", jsonObject,
				new Response.Listener<JSONObject>() {
					public void onResponse(final JSONObject response) {
						System.out.println("demoshop  "+"productinfo success:"+response.toString());
						wareName.setText(response.optString("description"));
						shareTitle = response.optString("description");
						shareDesc = response.optString("description");
						// dis_price is the selling price shown, formatted to two decimals; the
						// struck-through original price is hidden when dis_price and sa_price are
						// equal, compared as raw strings.
						warePrice.setText(NumberUtils.format(response.optString("dis_price"),2));
						goodmsg.setText(response.optString("product_description"));
						if(response.optString("dis_price").equals(response.optString("sa_price"))){
							oldwarePrice.setVisibility(View.GONE);
						}else{
							oldwarePrice.setVisibility(View.VISIBLE);
							oldwarePrice.setText("¥"+NumberUtils.format(response.optString("sa_price"),2));
						}
						waresize.setText(response.optString("capacity_description"));
						commentCount.setText("好评数:   "+response.optString("praise_count"));
						// Only index 0 of product_url is used: it becomes shareURL and is loaded
						// into the main image, and later elements are passed over. A missing array
						// throws JSONException, which is printed, and the rest of the response is
						// still applied.
						List<String> imageUrls = new ArrayList<String>();
						try {
							JSONArray array = response.getJSONArray("product_url");
							for(int i=0;i<array.length();i++){
								if(i==0){
									imageUrls.add(array.getJSONObject(i).getString("url"));
									shareURL = array.getJSONObject(i).getString("url");
									DemoApplication.getInstance().loadBitmaps(slideView, imageUrls.get(0), ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The sold-out overlay shows only when stock_qty is exactly "0"; a missing
						// field gives "" from optString and counts as in stock.
						if(response.optString("stock_qty").equals("0")){
							sold_out.setVisibility(View.VISIBLE);
						}else{
							sold_out.setVisibility(View.GONE);
						}
						// Any is_in_wish other than "0", including a missing field, shows the
						// filled icon and sets isfavor.
						if(response.optString("is_in_wish").equals("0")){
							img_favor.setImageResource(R.drawable.icon_wareinfo_faver_n);
							isfavor=false;
						}else{
							img_favor.setImageResource(R.drawable.icon_wareinfo_faver_h);
							isfavor=true;
						}
						img_favor.setVisibility(View.VISIBLE); 	//收藏
						// The listener captures this response, so on_sale and stock_qty come from
						// the last load and are not fetched again per click. Nothing changes
						// unless on_sale is "1" and stock_qty is not "0".
						cart_addcount_btn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (!response.optString("on_sale").equals("1")) {
									Toast.makeText(getApplicationContext(),
											"该商品售卖时间有限，暂时无法购买", 1000).show();
								} else {
									//--------------- 判断是否缺货 -------------
									if(!response.optString("stock_qty").equals("0")){
										//----------------- 动画 ---------------------
										Rect rectangle= new Rect();
										Window window= getWindow();
										window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
										statusHeight = rectangle.top;	//状态栏高度
										int[] location = new int[2];
										cart_addcount_btn.getLocationOnScreen(location); //获取所在屏幕的左上角坐标
										// The dot starts one sixth into the button; a 120 by 120
										// button at screen (900, 1700) with a 60-pixel status bar
										// starts it at (920, 1660).
										animation_addcart(location[0]+cart_addcount_btn.getWidth()/6,location[1]-statusHeight+cart_addcount_btn.getHeight()/6);
										//**************** 处理缓存中的商品信息 ***
										CartWareItem cartWareItem = new CartWareItem();
										cartWareItem.setWareID(bundle.getString("wareID"));		//主产品条形码
										cartWareItem.setWareID_second(bundle.getString("wareID"));
										cartWareItem.setWareName(response.optString("description"));
										cartWareItem.setMobileSellPrice(response.optString("dis_price"));
										cartWareItem.setWarePrice(response.optString("dis_price"));//折扣后的价格
										cartWareItem.setCapacity_description(response.optString("capacity_description"));
										//-------------此赠品为某个商品的附属品-----------
										cartWareItem.setWareID_fa("");
										// The new count is read from the count view, not the list:
										// a visible 3 becomes 4 and goes into both the entry and
										// the view; a hidden view means the product is not in the
										// cart yet, so it starts at 1 and the minus button is
										// shown.
										if (cartcount.getVisibility() == View.VISIBLE) {
											cartWareItem.setWareCount(new StringBuilder().append(Integer.valueOf(cartcount.getText().toString()) + 1).toString());
											cartcount.setText(new StringBuilder().append(Integer.valueOf(cartcount.getText().toString()) + 1).toString());
										} else {
											cartWareItem.setWareCount("1");
											cartcount.setVisibility(View.VISIBLE);
											cartcount.setText("1");
											cart_discount_btn.setVisibility(View.VISIBLE);
										}
										ArrayList<CartWareItem> clist = DemoApplication.getInstance().getCartWareList();
										Boolean iscontain = false;	//是否包含
										// Every existing entry matching both ids takes the new
										// count, and the new entry is appended only when none
										// matched; the list is then stored back and the page
										// redrawn.
										for(int i=0;i<clist.size();i++){
											if(clist.get(i).getWareID().equals(bundle.getString("wareID"))&&clist.get(i).getWareID_second().equals(bundle.getString("wareID"))){
												iscontain=true;
												clist.get(i).setWareCount(cartWareItem.getWareCount());
											}
										}
										if(!iscontain){
											clist.add(cartWareItem);
										}
										DemoApplication.getInstance().setCartWareList(clist);
										System.out.println("demoshop clist:"+DemoApplication.getInstance().getCartWareList().toString());
										freshWareCount();
									}else{
										Toast.makeText(getApplicationContext(), "该商品已售罄", 1000).show();
									}

								}
							}
						});

						// Above a count of 1 this decrements the view and copies the new value
						// into the main line, and into the companion line when the companion's
						// count is larger than the main count. Otherwise it hides the controls,
						// removes lines whose WareID is this id, then removes a qualifying
						// companion line, and the redraw below refreshes the totals.
						cart_discount_btn.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										// getWareCountFromCart returns "0" when the product has no
										// main line, so that case also takes the removal branch.
										if(Integer.valueOf(getWareCountFromCart(bundle.getString("wareID")))>1){
											ArrayList<CartWareItem> clist = DemoApplication.getInstance().getCartWareList();
											cartcount.setText(new StringBuilder().append(
															Integer.valueOf(cartcount.getText()
																	.toString()) - 1)
															.toString());
											for(int i=0;i<clist.size();i++){
												if(clist.get(i).getWareID().equals(bundle.getString("wareID"))&&clist.get(i).getWareID_second().equals(bundle.getString("wareID"))){
													clist.get(i).setWareCount(cartcount.getText().toString());
												}
												if(clist.get(i).getWareID_second().equals(bundle.getString("wareID")+"_")&&Integer.valueOf(getSecondGoodCountFromCart(bundle.getString("wareID")))>Integer.valueOf(getWareCountFromCart(bundle.getString("wareID")))){
													clist.get(i).setWareCount(cartcount.getText().toString());
												}
											}
										}else{
											cartcount.setVisibility(View.GONE);
											cartcount.setText("0");
											cart_discount_btn
											.setVisibility(View.GONE);
											ArrayList<CartWareItem> clist = DemoApplication.getInstance().getCartWareList();
											for(int i=0;i<clist.size();i++){
												if(clist.get(i).getWareID().equals(bundle.getString("wareID"))){
													clist.remove(i);
												}
											}
											for(int i=0;i<clist.size();i++){
												if(clist.get(i).getWareID_second().equals(bundle.getString("wareID")+"_")&&Integer.valueOf(getSecondGoodCountFromCart(bundle.getString("wareID")))>Integer.valueOf(getWareCountFromCart(bundle.getString("wareID")))){
													clist.remove(i);
												}
											}
										}

										// ---------------最外层-------------------------
										freshWareCount();
									}
								});
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					// On a request error only a toast appears; the favor icon stays hidden and the
					// plus and minus buttons get no listener, so they do nothing on this page.
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_error_exception), 1000).show();
						System.out.println("demoshop "+"fail:"+error.toString());
						hideCustomProgressDialog();
					}
				}) {
			// Each request from this page sends the session id from DemoApplication as a SessionID
			// header; favorWare treats status "202" in the reply by logging in again.
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			};
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	/************************************************************************
     * 加入收藏
     * ********************************************************************/
	private void favorWare(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_no", bundle.getString("wareID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base)+"/wishlistadd", jsonObject,
				new Response.Listener<JSONObject>() {
					public void onResponse(final JSONObject response) {
						System.out.println("demoshop 收藏添加"+response.toString());
						// Status "0" flips isfavor and shows the filled icon; "202" calls
						// autologin_favor, which on a successful login calls favorWare again; any
						// other status shows the server's msg text.
						if(response.optString("status").equals("0")){
							isfavor=!isfavor;
							img_favor.setImageResource(R.drawable.icon_wareinfo_faver_h);
						}else if(response.optString("status").equals("202")){
							autologin_favor();
						}else{
							Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();			
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception),Toast.LENGTH_SHORT).show();
						System.out.println("demoshop "+"fail:"+error.toString());
					}
				}) {
			public Map<String, String> getHeaders()  {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			};
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	/************************************************************************
     * 删除收藏
     * ********************************************************************/
	private void delete(){
		System.out.println("demoshop favdelte sessionid sss:"+DemoApplication.getInstance().getTuuuu_session_id());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_no", bundle.getString("wareID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same request shape as favorWare against wishlistdelete, but statuses other than "0" and
		// network errors only reach the log, so the icon and isfavor keep their values.
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base)+"/wishlistdelete", jsonObject,
				new Response.Listener<JSONObject>() {
					public void onResponse(final JSONObject response) {
						// isfavor and the icon change only on status "0".
						System.out.println("demoshop favdelte success:"+response.toString());
						if(response.optString("status").equals("0")){
							isfavor=!isfavor;
							img_favor.setImageResource(R.drawable.icon_wareinfo_faver_n);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						System.out.println("demoshop "+"fail:"+error.toString());
					}
				}) {
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			};
		};
		ByklVolley.getInstance(this).getRequestQueue().add(jsonRequest);
	}
	/**
	 * Returns the count string of the entry whose WareID and WareID_second both equal the id, or
	 * "0" when none does; the loop does not stop, so with several matches the last one wins.
	 */
	private String getWareCountFromCart(String mwareID){
		String tempcount="0";
		for(int i=0;i<DemoApplication.getInstance().getCartWareList().size();i++){
			if(mwareID.equals(DemoApplication.getInstance().getCartWareList().get(i).getWareID())&&mwareID.equals(DemoApplication.getInstance().getCartWareList().get(i).getWareID_second())){
				tempcount = DemoApplication.getInstance().getCartWareList().get(i).getWareCount();
			}
		}
		return tempcount;
	}
	/**
	 * Like getWareCountFromCart, but matches only WareID_second against the id plus "_", which
	 * selects the companion line; "0" when there is none.
	 */
	private String getSecondGoodCountFromCart(String mwareID){
		String tempcount="0";
		for(int i=0;i<DemoApplication.getInstance().getCartWareList().size();i++){
			if((mwareID+"_").equals(DemoApplication.getInstance().getCartWareList().get(i).getWareID_second())){
				tempcount = DemoApplication.getInstance().getCartWareList().get(i).getWareCount();
			}
		}
		return tempcount;
	}
	/**
	 * 收藏按钮点击
	 */
	private View.OnClickListener clickEvent = new OnClickListener() {
		public void onClick(View v) {
			getSharedPreferences("data_file", Context.MODE_PRIVATE).getString("clientSession", "");
			// Only R.id.favor_btn is handled: logged-in users with a non-empty session id favor
			// directly, those with an empty id log in again first through autologin_favor, and
			// everyone else is sent to LoginActivity.
			switch (v.getId()) {
				case R.id.favor_btn:// 收藏
					if (DemoApplication.getInstance().isLogined()) {
						if(!DemoApplication.getInstance().getTuuuu_session_id().equals("")){
							favorWare();
						}else{
							autologin_favor();
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), LoginActivity.class);
						startActivity(intent);
					}
					break;
			}
		}
	};
	/**
	 * Logs in again with no follow-up on success; only a failed login opens LoginActivity.
	 */
	public void autologin_cart(){
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
			public void LoginSuccess() {
			}

			public void LoginFail() {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}

			public void LoginNoNetWork() {
			}

		});
	}
	/**
	 * Logs in again and retries favorWare on success, so a favor request that got "202" is sent
	 * once more after a fresh session.
	 */
	public void autologin_favor(){
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
			public void LoginSuccess() {
				favorWare();
			}

			public void LoginFail() {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}

			public void LoginNoNetWork() {
			}

		});
	}
	
	/**
	 * 底部商品数量改变时刻
	 */
	@SuppressWarnings("deprecation")
	public void freshWareCount() {
		// First hides this product's count and minus button, then shows them with the stored count
		// only if a main line for this product exists.
		ArrayList<CartWareItem> clist = DemoApplication.getInstance().getCartWareList();
		cart_discount_btn.setVisibility(View.GONE);
		cartcount.setVisibility(View.GONE);
		for (int i = 0; i < clist.size(); i++) {
			if (clist.get(i).getWareID().equals(bundle.getString("wareID"))&&clist.get(i).getWareID_second().equals(bundle.getString("wareID"))) {
				cartcount.setText(clist.get(i)
						.getWareCount());
				cart_discount_btn.setVisibility(View.VISIBLE);
				cartcount.setVisibility(View.VISIBLE);
			}
		}

		// 获得购物车里面所有的数量
		int allcount = 0;
		// Sums the counts of all lines, companion lines included; counts "2" and "3" show 5 on the
		// cart badge. A sum of 0 shows the empty cart icon and the no-checkout label.
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList()
				.size(); i++) {
			allcount = allcount
					+ Integer.valueOf(DemoApplication.getInstance()
							.getCartWareList().get(i).getWareCount());
		}
		if (allcount == 0){// 当购物车里面没有数据的时候
			tv_cartcount.setVisibility(View.INVISIBLE);

			index_cart
					.setImageResource(R.drawable.icon_classification_cart_no);
			gosettlement.setVisibility(View.GONE);
			gosettlementno.setVisibility(View.VISIBLE);
		} else {
			tv_cartcount.setVisibility(View.VISIBLE);
			tv_cartcount.setText(new StringBuilder().append(allcount)
					.toString());
			index_cart.setImageResource(R.drawable.icon_classification_cart);
			gosettlement.setVisibility(View.VISIBLE);
			gosettlementno.setVisibility(View.GONE);
		}
		// The total is the sum of count times MobileSellPrice in float: 2 at 12.5 plus 1 at 8
		// gives 33. Both strings go through Float.valueOf, so each entry needs numeric text in
		// both.
		float tempcartmoney = 0.00f;
		float goodprice=0.00f;
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList()
				.size(); i++) {// 算出该订单的总金额
			goodprice=Float.valueOf(DemoApplication.getInstance().getCartWareList().get(i).getMobileSellPrice());
			tempcartmoney = tempcartmoney
					+ Float.valueOf(DemoApplication.getInstance()
							.getCartWareList().get(i).getWareCount())
					* goodprice;
		}
		// A zero total shows only the delivery fee and clears the promotion area by passing "0";
		// otherwise the total and fee are shown to one decimal and the promotion is worked out
		// from the total at two decimals, so 33 is passed as 33.00.
		if(tempcartmoney==0){
			feightnogood.setVisibility(View.VISIBLE);
			cartmoney.setVisibility(View.INVISIBLE);
			freight.setVisibility(View.INVISIBLE);
			// ----------------------运费---------------
			feightnogood.setText("另需配送费¥"+DemoApplication.getInstance().getNoZero(NumberUtils.format(DemoApplication.getInstance().gettFreight(), 1)));
			// ----------------------促销---------------
			showcartprom("0");
		}else{
			feightnogood.setVisibility(View.INVISIBLE);
			cartmoney.setVisibility(View.VISIBLE);
			freight.setVisibility(View.VISIBLE);
			cartmoney.setText("¥"+DemoApplication.getInstance().getNoZero(NumberUtils.format(tempcartmoney, 1)));
			// ----------------------运费---------------
			freight.setText("另需配送费¥"+DemoApplication.getInstance().getNoZero(NumberUtils.format(DemoApplication.getInstance().gettFreight(), 1)));
			// ----------------------促销---------------
			showcartprom(NumberUtils.format(tempcartmoney, 2));
		}
		
		// qisong stays 0 when backQiSong() is empty, and then the minimum-order check below is
		// skipped.
		double qisong = 0.00;
		if (!DemoApplication.getInstance().backQiSong().equals("")) {
			qisong = Double.valueOf(DemoApplication.getInstance().getInitial_price());
		}
		// This runs after the allcount branch and replaces its checkout choice: a total at or
		// above the minimum shows checkout, and below it the label shows the shortfall, so a
		// minimum of 20 and total 12.5 shows 7.5; an empty cart shows the minimum itself.
		if (qisong != 0) {
			if (tempcartmoney >= qisong) {
				gosettlementno.setVisibility(View.GONE);
				gosettlement.setVisibility(View.VISIBLE);
			} else {
				gosettlementno.setVisibility(View.VISIBLE);
				gosettlement.setVisibility(View.GONE);
				if(tempcartmoney==0){
					gosettlementno.setText("¥"+ DemoApplication.getInstance().getNoZero(NumberUtils.format(qisong, 1))+ "起送");
				}else{
					gosettlementno.setText("差¥"+DemoApplication.getInstance().getNoZero(NumberUtils.format(qisong - tempcartmoney, 1))+ "起送");
				}

			}
		}
			RelativeLayout gosettle = (RelativeLayout) findViewById(R.id.gosettle);
			RelativeLayout rl_isopen = (RelativeLayout) findViewById(R.id.rl_isopen);
			// No isagainorder extra or "0" takes the open flag from DemoApplication, "1" forces
			// the store open, and any other value leaves "0". Open shows the bottom bar and cart
			// icon; "0" shows the closed notice and hides every cart control, overriding what this
			// method set above; other flag values change neither.
			String isOpen = "0";
			if(getIntent().getStringExtra("isagainorder")==null){
				isOpen=DemoApplication.getInstance().getIsOpen();
			}else if(getIntent().getStringExtra("isagainorder").equals("1")){
				isOpen="1";
			}else if(getIntent().getStringExtra("isagainorder").equals("0")){
				isOpen=DemoApplication.getInstance().getIsOpen();
			}
			if (isOpen.equals("1")) {
				gosettle.setVisibility(View.VISIBLE);
				rl_isopen.setVisibility(View.GONE);
				index_cart.setVisibility(View.VISIBLE);
			} else if (isOpen.equals("0")) {
				gosettle.setVisibility(View.GONE);
				rl_isopen.setVisibility(View.VISIBLE);
				index_cart.setVisibility(View.GONE);
			}
			if (isOpen.equals("0")) {
				tv_cartcount.setVisibility(View.INVISIBLE);
				cart_addcount_btn.setVisibility(View.GONE);
				cart_discount_btn.setVisibility(View.GONE);
				cartcount.setVisibility(View.GONE);
				cart_promo_list.setVisibility(View.GONE);
			}

	}
	public int measureHeight() {
		// Full display height in pixels, read from the default display's metrics.
		WindowManager wManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(dm);// 获取屏幕信息
		return dm.heightPixels;// 屏幕高度
	}
	public int measureWidth() {
		// Full display width in pixels, read the same way as measureHeight.
		WindowManager wManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wManager.getDefaultDisplay().getMetrics(dm);// 获取屏幕信息
		return dm.widthPixels;// 屏幕宽度
	}
	/**
	 * dp转成px
	 */
	public int dip2px(Context context, float dipValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
		// plus 0.5 is 28.0, giving 28.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * 获取状态栏的高度
	 */
	private int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 when no such system dimension exists, so the result stays 0 in
		// that case.
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	/**
	 * 加入购物车的动画
	 */
	private void animation_addcart(int x,int y) {
		
		// The layout's ani_addcart view only supplies the size; a fresh ImageView with the circle
		// drawable is added to rl_anilayout at (x, y) and moved to the cart badge position.
		final ImageView ani_addcart = (ImageView) findViewById(R.id.ani_addcart);
		final ImageView aniaddcart = new ImageView(getApplicationContext());
		aniaddcart.setImageResource(R.drawable.textview_circle);
		aniaddcart.setX(x);
		aniaddcart.setY(y);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ani_addcart.getWidth(),
				ani_addcart.getHeight());
		aniaddcart.setLayoutParams(layoutParams);
		rl_anilayout.addView(aniaddcart);
		//属性动画1
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(aniaddcart, "x", tv_cartcount.getX());
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(aniaddcart, "y", tv_cartcount.getY());
		// Tension 1 makes y first pull back slightly before heading to the badge, while x keeps
		// the set's default timing, so the dot travels on a curve over the 500 ms.
		animator2.setInterpolator(new AnticipateInterpolator(1f));
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(500);
		animatorSet.playTogether(animator1,animator2);
		animatorSet.start();
		// The listener still receives the end event although it is added after start, because the
		// animation's frames run later on the main thread. At the end the dot is removed from the
		// layer and the cart icon pulse begins.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				rl_anilayout.removeView(aniaddcart);
				animation_cartscale();
				aniaddcart.setImageDrawable(null);

			}
		});
	}
	/**
	 * 购物车图标抖动
	 */
	private void animation_cartscale() {
		// Two 200 ms scales about the icon centre, up to 1.3 and back to 1, chained through the
		// first one's end callback; clearAnimation first stops a pulse still running from a quick
		// earlier add.
		Animation animation = new ScaleAnimation(1, 1.3f, 1, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);
		// 缩放放大
		final Animation animation2 = new ScaleAnimation(1.3f, 1, 1.3f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation2.setDuration(200);
		index_cart.clearAnimation();
		index_cart.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				index_cart.startAnimation(animation2);
			}
		});
	}
	/**
	 * 监听滑动
	 */
	private View.OnTouchListener touchEvent = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Reads scroll values on each move but returns false, so the touch still goes
					// on to the view's normal handling.
					int scrollHeight = v.getScrollY();
					int height = v.getHeight();
					int webViewContentHeight = sp.getChildAt(0)
							.getMeasuredHeight();
					break;
			}
			return false;
		}
	};
	/**
	 * Overrides the base class hook with nothing; this page binds its views in init.
	 */
	@Override
	protected void findViewById() {
		
	}
	private ScrollViewForPull.OnScrollChangedListener scrollChangeEvent = new ScrollViewForPull.OnScrollChangedListener() {
		public void onScrollChanged(int l, int t, int oldl, int oldt) {

		};
	};
	
	/**
	 * 加载促销信息
	 * @param cartmoney
	 */
	private void showcartprom(String cartmoney){
		// The first loop walks the promotion list in order and stops at the first amount above the
		// total, taking that amount as the target; if no amount is above it, the target stays the
		// total. With amounts 30, 50 and 100 and a total of 40, the target is 50.
		if(!cartmoney.equals("0")){
			Float temp_cartmoney = Float.valueOf(cartmoney);
			String tempinfo="";
			ArrayList<String> tempinfolist = new ArrayList<String>();
			ArrayList<String> temptaglist = new ArrayList<String>();
			cart_promo_list.removeAllViews();
			for(int p=0;p<DemoApplication.getInstance().getCartPrompList().size();p++){
				float amount = Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount());
				if(Float.valueOf(cartmoney)<amount){
					temp_cartmoney = amount;
					break;
				}
				temp_cartmoney = Float.valueOf(cartmoney);
			}
			for(int p=0;p<DemoApplication.getInstance().getCartPrompList().size();p++){
				float amount = Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount());
				// The line at the target amount says how much more to buy, 10 in the 40 example;
				// when the total equals the target it says the amount is reached; a total of 150
				// passes every amount, so the last entry, 100, is shown as reached.
				if(temp_cartmoney==amount){
					if(Float.valueOf(cartmoney)==amount){
						String newtempinfo = "已满"+NumberUtils.format(Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount()))+"元，可"+DemoApplication.getInstance().getCartPrompList().get(p).getInfo();
						tempinfolist.add(newtempinfo);
						temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());
					}else{
						String newtempinfo = "再买"+NumberUtils.format((Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount())-Float.valueOf(cartmoney)))+"元，可"+DemoApplication.getInstance().getCartPrompList().get(p).getInfo();
						tempinfolist.add(newtempinfo);
						temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());
					}
				}
				if(temp_cartmoney>amount&&p==DemoApplication.getInstance().getCartPrompList().size()-1){
					System.out.println("demoshop"+"商品详情购物车:"+temp_cartmoney);
					String newtempinfo = "已满"+NumberUtils.format(Float.valueOf(DemoApplication.getInstance().getCartPrompList().get(p).getAmount()))+"元，可"+DemoApplication.getInstance().getCartPrompList().get(p).getInfo();
					tempinfolist.add(newtempinfo);
					temptaglist.add(DemoApplication.getInstance().getCartPrompList().get(p).getPtag());
				}
			}
			System.out.println("demoshop"+"商品详情购物车list:"+tempinfolist);
			// 只显示第一条促销信息
			if(!temptaglist.isEmpty()){
				if(temptaglist.get(0).equals("jian")){
					tempinfo = tempinfolist.get(0);
				}else if(temptaglist.get(0).equals("song")){
					tempinfo = tempinfolist.get(0);
				}else if(temptaglist.get(0).equals("huan")){
					tempinfo = tempinfolist.get(0);
				}else{
					tempinfo = tempinfolist.get(0);
				}
			}
			// One row is added after the area was cleared at the start of this branch, so the area
			// always holds exactly one line, with empty text when no promotion matched.
			View view2 = LayoutInflater.from(this).inflate(R.layout.activity_cart_cuxiao_item, null);
			TextView cuxiao_title=(TextView) view2.findViewById(R.id.cuxiao_title);
			cuxiao_title.setText(tempinfo);
			cart_promo_list.addView(view2);
			
		}else{
			cart_promo_list.removeAllViews();
		}
	}
	/**
	 * /************************************************************************
	 * 分享PopupWindow
	 ***********************************************************************
	 **/
	private void initPopuWindow1() {
		// A new full-screen popup is built from layout_pop_share on every share click; each option
		// first dismisses it and then starts its share.
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		View contentView1 = LayoutInflater.from(this).inflate(R.layout.layout_pop_share, null);
		popuWindow1 = new PopupWindow(contentView1,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popuWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);
		LinearLayout layout_weixin = (LinearLayout) contentView1
				.findViewById(R.id.layout_weixin);
		layout_weixin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (popuWindow1 != null && popuWindow1.isShowing()) {
					popuWindow1.dismiss();
				}
				shareToWeChat(WX_SCENE_SESSION);
			}
		});

		LinearLayout layout_pengyouquan = (LinearLayout) contentView1
				.findViewById(R.id.layout_pengyouquan);
		layout_pengyouquan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (popuWindow1 != null && popuWindow1.isShowing()) {
					popuWindow1.dismiss();
				}
				shareToWeChat(WX_SCENE_TIMELINE);
			}
		});
		LinearLayout layout_qq = (LinearLayout) contentView1
				.findViewById(R.id.layout_qq);
		layout_qq.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (popuWindow1 != null && popuWindow1.isShowing()) {
					popuWindow1.dismiss();
				}
				SharetToQQ();
			}
		});
		TextView tv_ok = (TextView) contentView1.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (popuWindow1 != null && popuWindow1.isShowing()) {
					popuWindow1.dismiss();
				}
			}
		});
		popuWindow1.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow1.update();
		
		// The window is dimmed to half alpha 600 ms after showing, and only if the popup is still
		// open; the dismiss listener restores full alpha, so a popup closed within 600 ms never
		// dims the page.
		new Handler().postDelayed(new Runnable(){    
		    public void run() {    
		    	if (popuWindow1 == null || !popuWindow1.isShowing()) {
		    		return;
		    	}
		    	WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f; // 0.0-1.0
				getWindow().setAttributes(lp);
		    }    
		 }, 600);
		


		popuWindow1.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}
	/**
	 * 微信分享
	 * 
	 * @param flag
	 */
	private void shareToWeChat(int flag) {
		System.out.println("===================分享到微信了");
		// The API client is created and registered on every call, then the main image's drawing
		// cache is sent as an image message.
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		
		Bitmap bitmap = loadBitmapFromViewBySystem(slideView);
		WXImageObject imgObj = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// transaction用于唯一标识一个请求
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// The page's scene constants differ from the values put in req.scene, so this switch maps
		// them: WX_SCENE_SESSION (3) to 0, WX_SCENE_TIMELINE (1) to 1 and WX_SCENE_FAVORITE (2) to
		// 2; any other flag leaves scene as this switch found it.
		switch (flag) {
		case WX_SCENE_SESSION:
			req.scene = 0;// 分享到我的会话
			break;
		case WX_SCENE_FAVORITE:
			req.scene = 2;// 分享到微信收藏
			break;
		case WX_SCENE_TIMELINE:
			req.scene = 1;// 分享到朋友圈
			break;
		}
		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
	}

	/** 
     * 将一个视图转成图片 
     * @param v 
     * @return 
     */  
    public static Bitmap loadBitmapFromViewBySystem(View v){  
        // Returns the view's own drawing cache rather than a copy, so the bitmap reflects what the
        // view last drew; a null view gives null.
        if (v == null) {  
            return null;  
        }  
        v.setDrawingCacheEnabled(true);  
        v.buildDrawingCache();  
        Bitmap bitmap = v.getDrawingCache();  
        return bitmap;  
    }
    /** 
	 * QQ分享
	 */
	// 创建分享对象
	Tencent mTencent = null;
	
	/**
	 * All three callbacks are empty, so the result, cancel and error of a share are ignored.
	 */
	IUiListener qqShareListener = new IUiListener() {
		public void onCancel() {
		}

		public void onComplete(Object response) {
		}

		public void onError(UiError e) {
		}
	};
	/**
	 * QQ分享
	 */
	private void SharetToQQ() {
		// The SDK instance is created on the first share and reused after that. Both url fields
		// get shareURL, the first product image, and title and summary both hold the product
		// description.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", WareinfoActivity.this);
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("summary", shareDesc);
		params.putString("targetUrl", shareURL);
		params.putString("imageUrl", shareURL);
		params.putString("appName", "示例商城");
		mTencent.shareToQQ(this, params, qqShareListener);
	}
}

/*
 * Shows the signed-in user's shopping cart and lets them select, re-count, delete and check out
 * items. onResume chooses between a login prompt, an automatic login, or freshCart, which posts to
 * the cart endpoint, parses the ware list into one CartStoreItem and rebuilds every row in
 * showCartLayout. Row checkboxes, plus/minus buttons and the quantity dialog post changes to
 * cartmodify and touch the row only after a status "0" reply, then refresh the select-all box, the
 * settle-button count and the server-computed totals. The selectimglist checkboxes, rebuilt on
 * each render, are the shared source for select-all, deletion, totals and checkout, and every
 * request sends the application's session ID as a header.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartCartInterface;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.interfaces.ListenerManager;
import com.dorlalor.business.request.CartStoreItem;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.utils.SerializableData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DESC：购物车
 */
public class CartActivity extends BaseFragmentActivity implements OnClickListener {
	
	/**
	 * Created afresh each time the delete button is pressed with a selection; the confirm and
	 * cancel branches of onClick dismiss whichever instance was stored here last.
	 */
	private AlertDialog confirmDeleteDialog=null;// 确定删除订单窗口
	
	
	/** 购物车有商品时，最外层的整体scrollView */
	private ScrollView allscroll = null;
	/** 存放所有信息的liearlayout */
	private LinearLayout alllayout = null;
	/** “删除”按钮 */
	private TextView deletebtn;
	/** 空购物车布局 */
	private LinearLayout layout_isnull;
	/** 去逛逛按钮 */
	private TextView btn_tobuy;
	/** 未登录布局 */
	private LinearLayout layout_islogin;
	/** 去登录按钮 */
	private TextView btn_tologin;
	/** 商品原总价 */
	private TextView tv_commodityprice;
	/** 实际支付总价 */
	private TextView tv_allprice;
	/** 优惠总额 */
	private TextView tv_disprice;
	/** 无网络情况的重新加载按钮 */
	private TextView reload;
	/** 无网络情况的布局 */
	private LinearLayout layout_nonetwork;
	/** 全选按钮 */
	private SelectImageView selectAll;
	/** 全选下面的总价 */
	private TextView priceAll;
	/** 全选、加入收藏、清空、去结算的总布局 */
	private RelativeLayout bottomlayout;
	/** 去结算按钮 */
	private TextView gosettlement;

	/** 购物车数目 */
	private int cartCount = 0;
	/** 购物车信息遍历下标 */
	private int index = 0;
	/** 存放商户信息（订单id、商户信息，以及其下所有商品信息） */
	private ArrayList<CartStoreItem> cartStoreList = new ArrayList<CartStoreItem>();
	/** 存放多选框的in布局ID */
	private ArrayList<View> selectviewlist = new ArrayList<View>();
	/** 存放多选框 */
	private ArrayList<SelectImageView> selectimglist = new ArrayList<SelectImageView>();
	/** 调整商品数量弹框 */
	private EditText editText;
	/**
	 * Lower bound for a row's quantity: the minus button stops decrementing here and deletes the
	 * item instead, and the quantity text watcher raises smaller values to it.
	 */
	private int MIN_BUY_COUNT = 1;
	/**
	 * Upper bound for a row's quantity: the plus button does nothing at this value and the text
	 * watcher lowers larger values to it.
	 */
	private int MAX_BUY_COUNT = 9999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any of the view lookups below, which would otherwise
		// return null.
		setContentView(R.layout.activity_cart);

		allscroll = (ScrollView) findViewById(R.id.scroll_view);
		alllayout = (LinearLayout) findViewById(R.id.alllayout);
		deletebtn = (TextView) findViewById(R.id.deleteall);
		layout_isnull = (LinearLayout) findViewById(R.id.layout_cart_isnull);
		btn_tobuy = (TextView) findViewById(R.id.go_to_choose_commodity_button);

		layout_islogin = (LinearLayout) findViewById(R.id.layout_cart_islogin);
		btn_tologin = (TextView) findViewById(R.id.go_to_lgoin_button);
		// All buttons of this screen share this activity as click listener; onClick tells them
		// apart by view ID.
		btn_tologin.setOnClickListener(this);

		tv_commodityprice = (TextView) findViewById(R.id.commodity_price);
		tv_allprice = (TextView) findViewById(R.id.all_price);
		tv_disprice = (TextView) findViewById(R.id.discount_price);
		reload = (TextView) findViewById(R.id.reloadbtn);
		layout_nonetwork = (LinearLayout) findViewById(R.id.layout_nonetwork);
		selectAll = (SelectImageView) findViewById(R.id.selectall);
		priceAll = (TextView) findViewById(R.id.priceall);
		bottomlayout = (RelativeLayout) findViewById(R.id.cart_bottom_layout);
		gosettlement = (TextView) findViewById(R.id.gosettlement);

		// 监听
		selectAll.setOnClickListener(this);
		btn_tobuy.setOnClickListener(this);
		deletebtn.setOnClickListener(this);
		reload.setOnClickListener(this);
		gosettlement.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在此恢复数据
		if (!DemoApplication.getInstance().isLogined()) {
			// Not logged in: only the login prompt stays visible, and the cart, bottom bar,
			// empty-cart layout and delete button are hidden.
			layout_islogin.setVisibility(View.VISIBLE);
			bottomlayout.setVisibility(View.GONE);
			layout_isnull.setVisibility(View.GONE);
			allscroll.setVisibility(View.GONE);
			deletebtn.setVisibility(View.GONE);
		} else if (DemoApplication.getInstance().getTuuuu_session_id()
				.equals("")) {// 没有session id时去自动登录
			// Logged in but holding an empty session ID; autoLogin fetches one and loads the cart
			// from its success callback, so no cart request goes out without a session.
			autoLogin();
		} else {
			layout_islogin.setVisibility(View.GONE);
			// The cart is reloaded on every resume, so changes made on other screens, such as a
			// placed order or an item added from product details, show up when the user returns.
			freshCart(true, true, true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/***
	 * 自动登录接口并在回调中加载添加购物车
	 */
	private void autoLogin() {
		// The application singleton performs the login; success hides the prompt and loads the
		// cart, failure shows the prompt, and the no-network callback leaves the screen as it was.
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
			@Override
			public void LoginSuccess() {
				layout_islogin.setVisibility(View.GONE);
				freshCart(true, true, true);
			}

			@Override
			public void LoginFail() {
				layout_islogin.setVisibility(View.VISIBLE);
				layout_isnull.setVisibility(View.GONE);
				bottomlayout.setVisibility(View.GONE);
			}

			@Override
			public void LoginNoNetWork() {

			}
		});
	}

	/**
	 * 新建或刷新购物车，并且拉取新的商品加入需要的数据类中，刷新购物车界面
	 */
	private void freshCart(boolean needFresh, boolean needShowDialog,
			boolean needFreshSelect) {
		// Any earlier network-error view is hidden before loading starts, so it does not stay on
		// top of the new result.
		layout_nonetwork.setVisibility(View.GONE);// 首先要取消网络错误界面
		showCustomProgrssDialog();
		// State is reset before the request is sent, so cartStoreList is empty until the reply
		// arrives and the response handler always builds from nothing.
		cartCount = 0;
		index = 0;
		cartStoreList.clear();
		JSONObject jsonObject = new JSONObject();
		try {
			// The request body names the current store number held by the application and asks for
			// page "0".
			jsonObject.put("cvs_no", DemoApplication.getInstance()
					.getTuuyuu_cvs_no());
			jsonObject.put("page", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posts to the base address plus "/cart"; Volley delivers the listener callbacks on the
		// main thread, so they may touch views directly.
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST,
				getResources().getString(R.string.address_base) + "/cart",
				jsonObject, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu cart success:"
								+ response.toString());
						try {
							// Status "0" means the cart was returned; otherwise code "202" starts
							// an automatic login (whose success reloads the cart), and any other
							// reply shows the network-error layout.
							if (response.optString("status").equals("0")) {
								layout_nonetwork.setVisibility(View.GONE);
								JSONArray storeList = new JSONArray();
								JSONArray wareList = response
										.getJSONArray("cart");
								// The main screen badge is given whatever CartHelper.cartCount
								// holds before this reply; freshSettle below refreshes that shared
								// value afterwards.
								if (ListenerManager.updateUIListener != null) {
									ListenerManager.updateUIListener
											.updateCartCount(CartHelper.cartCount);// 更新主界面购物车数目
								}
								// Every ware goes into this single CartStoreItem, so after a
								// successful reply cartStoreList holds exactly one entry, which
								// showCartLayout reads as index 0.
								CartStoreItem cartStoreItem = new CartStoreItem();

								ArrayList<CartWareItem> cartWareList = new ArrayList<CartWareItem>();
								System.out.println("tuuyuu cart show1 wareList:"
										+ wareList.length());
								for (int j = 0; j < wareList.length(); j++) {
									JSONObject ware = wareList.getJSONObject(j);
									// A ware without product_no throws JSONException, which jumps
									// to the empty catch below and skips the rest of this handler,
									// including hideCustomProgressDialog.
									String wareID = ware
											.getString("product_no");
									CartWareItem cartWareItem = new CartWareItem();
									cartWareItem.setWareID(wareID);
									cartWareItem
											.setWareName(ware
													.optString("description", ""));
									// Both the displayed sell price and the unit price come from
									// dis_price after NumberUtils.format; the minus, plus and
									// dialog paths later parse this text back as a float.
									cartWareItem
											.setMobileSellPrice(NumberUtils
													.format(ware.optString(
															"dis_price", "")));
									cartWareItem.setWarePrice(NumberUtils
											.format(ware.optString("dis_price",
													"")));
									// Missing count fields fall back to an empty string, which the
									// quantity buttons cannot parse as a number.
									cartWareItem.setWareCount(ware.optString(
											"count",
											ware.optString("count", "")));
									cartWareItem
											.setListImg(ware.optString(
													"product_url", ""));
									// The server's "0"/"1" is_selected flag becomes the row
									// checkbox status when rows are built.
									cartWareItem.setIs_select(ware.optString(
											"is_selected", ""));
									cartWareItem.setStock_qty(ware.optString(
											"stock_qty", ""));
									cartWareItem.setPromotion_name(ware.optString(
											"promotion_name", ""));
									cartWareItem.setCapacity_description(ware.optString(
											"capacity_description", ""));
									cartWareList.add(cartWareItem);
								}
								cartStoreItem.setCartwarelist(cartWareList);
								cartStoreList.add(cartStoreItem);
								deletebtn.setVisibility(View.VISIBLE);
								allscroll.setVisibility(View.VISIBLE);
								// 把获取好的购物车信息加载进布局
								showCartLayout(true);
								freshSettle();
								ty_cartsettle();

								// 更新多选框
								
								initSelectAll();
							} else if (response.optString("code").equals("202")) {// 重新登录
								autoLogin();
							} else {
								layout_nonetwork.setVisibility(View.VISIBLE);
							}
							// Reached on every status branch; only a parse exception skips it.
							hideCustomProgressDialog();
						} catch (JSONException e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a transport failure the cart is hidden and the reload layout shown;
						// its button calls freshCart again.
						allscroll.setVisibility(View.GONE);
						layout_nonetwork.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(),
								error.toString(), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}

		};
		// Requests go to the shared Volley queue from ByklVolley; the method returns before any
		// reply.
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	/**
	 * 动态加载购物车内容
	 */
	@SuppressLint("InflateParams")
	private void showCartLayout(Boolean needFreshSelect) {
		// Callers must have added a store item first: get(0) below throws on an empty list, which
		// freshCart prevents by calling this only after adding one.
		System.out.println("tuuyuu cart show:" + cartStoreList.size());
		if (cartStoreList.get(0).getCartwarelist().size() == 0) {
			// With no wares the checkbox lists are emptied too, so select-all, deletion, totals
			// and checkout all see no items.
			alllayout.removeAllViews();
			selectimglist.clear();
			selectviewlist.clear();
			layout_isnull.setVisibility(View.VISIBLE);
			allscroll.setVisibility(View.GONE);
			bottomlayout.setVisibility(View.GONE);
			deletebtn.setVisibility(View.GONE);
		} else {
			bottomlayout.setVisibility(View.VISIBLE);
			layout_isnull.setVisibility(View.GONE);
			allscroll.setVisibility(View.VISIBLE);
			deletebtn.setVisibility(View.VISIBLE);

			// 新建的SelecImageView一定要先全部清空
			alllayout.removeAllViews();
			selectimglist.clear();
			selectviewlist.clear();
			// 全选先清空
			selectAll.setStatus("0");
			selectAll.setImageResource(R.drawable.cart_selectallrect_no);

			// Incremented once per ware and used as that row's view ID, so rows are numbered 1, 2,
			// 3 and so on in display order.
			int selectindex = 0;// 遍历多选框下标

			for (int i = 0; i < cartStoreList.size(); i++) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View storetitle = inflater.inflate(
						R.layout.activity_cart_storetitle_item, null);

				System.out.println("tuuyuu cart show:" + cartStoreList.size());

				for (int j = 0; j < cartStoreList.get(i).getCartwarelist()
						.size(); j++) {// 动态加载每一件商品
					final View view2 = inflater.inflate(
							R.layout.activity_cart_ware_item, null);

					// 购物车商品列表是按商户分组的，所以这里需要展开所有列表，
					// 员工选择item多选框项的时候需要收集多选框的状态，因此需要把所有多选框的status放进数组
					final SelectImageView img_select = (SelectImageView) view2
							.findViewById(R.id.image_select);
					// The checkbox carries copies of the ware's fields; modifyAllSelect,
					// getSelectedCartId, deleteSelectedCommodity and ty_cartsettle read them from
					// here, not from cartStoreList.
					img_select.setSid(cartStoreList.get(i).getCartwarelist()
							.get(j).getWareID());// 给商户的标示id
					img_select.setWid(cartStoreList.get(i).getCartwarelist()
							.get(j).getWareID());// 给商品的标示id
					img_select.setStatus(cartStoreList.get(i).getCartwarelist()
							.get(j).getIs_select());
					img_select.setTotalprice(cartStoreList.get(i)
							.getCartwarelist().get(j).getTotalcash());
					img_select.setWareName(cartStoreList.get(i)
							.getCartwarelist().get(j).getWareName());
					img_select.setCount(cartStoreList.get(i)
							.getCartwarelist().get(j).getWareCount());
					img_select.setPrice(cartStoreList.get(i)
							.getCartwarelist().get(j).getWarePrice());
					img_select.setProduct_url(cartStoreList.get(i)
							.getCartwarelist().get(j).getListImg());
					img_select.setStock_qty(cartStoreList.get(i)
							.getCartwarelist().get(j).getStock_qty());
					// This hidden view holds the product number; the image and name click handlers
					// find it through their parent, so all three views must sit in the same
					// RelativeLayout.
					TextView ware_id = (TextView) view2
							.findViewById(R.id.ware_id);
					ware_id.setText(cartStoreList.get(i).getCartwarelist()
							.get(j).getWareID());// 给商品的标示id
					// Draws the icon for the status just set; any status other than "0" or "1"
					// leaves the image from the layout.
					freshSelectImageView(img_select);
					selectimglist.add(img_select);
					selectviewlist.add(view2);
					selectindex++;

					// 商品数量
					final TextView number = (TextView) view2
							.findViewById(R.id.number);
					number.setText(cartStoreList.get(i).getCartwarelist()
							.get(j).getWareCount());
					// The quantity view carries its CartWareItem under the cart_id_tag key, so the
					// minus, plus and dialog handlers know which product to modify.
					number.setTag(R.string.cart_id_tag, cartStoreList.get(i)
							.getCartwarelist().get(j));

					final ImageButton discountButton = (ImageButton) view2
							.findViewById(R.id.cart_discount_btn);
					final ImageButton addButton = (ImageButton) view2
							.findViewById(R.id.cart_addcount_btn);

					setSelectTouch(img_select, number);
					TextView tv_goodsname = (TextView) view2
							.findViewById(R.id.goodsname);
					tv_goodsname.setText(cartStoreList.get(i).getCartwarelist()
							.get(j).getWareName());
					
					TextView capacity_description = (TextView) view2
							.findViewById(R.id.capacity_description);
					capacity_description.setText(cartStoreList.get(i).getCartwarelist()
							.get(j).getCapacity_description());
					// The capacity line is shown only when the description is non-empty, so items
					// without one leave no blank gap.
					if(cartStoreList.get(i).getCartwarelist()
							.get(j).getCapacity_description().equals("")){
						capacity_description.setVisibility(View.GONE);
					} else{
						capacity_description.setVisibility(View.VISIBLE);
					}
					
					TextView tv_goodsize = (TextView) view2
							.findViewById(R.id.goodssize);
					tv_goodsize.setText(cartStoreList.get(i).getCartwarelist()
							.get(j).getPromotion_name());
					// The promotion line follows the same rule: hidden when empty, shown
					// otherwise.
					if(cartStoreList.get(i).getCartwarelist()
							.get(j).getPromotion_name().equals("")){
						tv_goodsize.setVisibility(View.GONE);
					} else{
						tv_goodsize.setVisibility(View.VISIBLE);
					}
					
					final TextView tv_goodvalue = (TextView) view2
							.findViewById(R.id.goodsvalue);
					tv_goodvalue.setText(cartStoreList.get(i).getCartwarelist()
							.get(j).getMobileSellPrice());
					final TextView tv_goodssum = (TextView) view2
							.findViewById(R.id.goodsvaluesum);
					tv_goodssum.setText(cartStoreList.get(i).getCartwarelist()
							.get(j).getTotalcash());
					ImageView img_good = (ImageView) view2
							.findViewById(R.id.cartitemimg);
					// The picture is loaded asynchronously through the application helper on the
					// shared request queue.
					DemoApplication.getInstance().getgdjImage(
							ByklVolley.getInstance(getApplicationContext())
									.getRequestQueue(),
							cartStoreList.get(i).getCartwarelist().get(j)
									.getListImg(), img_good);
					
					ImageView img_sold_out = (ImageView) view2
							.findViewById(R.id.sold_out);
					// 检查是否有库存
					if(cartStoreList.get(i).getCartwarelist()
							.get(j).getStock_qty().equals("0")){
						img_sold_out.setVisibility(View.VISIBLE);						
					} else{
						img_sold_out.setVisibility(View.GONE);	
					}

					// Tapping the picture opens the product details screen with the product number
					// read from the row's hidden ware_id view.
					img_good.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							RelativeLayout rl = (RelativeLayout) v.getParent();
							Intent intent = new Intent(CartActivity.this,
									WareinfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString(
									"wareID",
									((TextView) rl.findViewById(R.id.ware_id))
											.getText().toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

					// Tapping the name does the same as tapping the picture.
					tv_goodsname.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							RelativeLayout rl = (RelativeLayout) v.getParent();
							Intent intent = new Intent(CartActivity.this,
									WareinfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString(
									"wareID",
									((TextView) rl.findViewById(R.id.ware_id))
											.getText().toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

					// View IDs start at 1 because selectindex was already incremented for this
					// row.
					view2.setId(selectindex);
					view2.setTag(cartStoreList.get(i).getCartwarelist().get(j)
							.getUserCartID());// 商品购物车唯一id

					// 设置商品减、加
					discountButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A quantity text that is not a whole number makes Integer.valueOf
							// throw NumberFormatException inside this click handler.
							if (Integer.valueOf(
									number.getText().toString()).intValue() > MIN_BUY_COUNT) {
								String numbercount = ""
										+ (Integer.valueOf(
												number.getText().toString())
												.intValue() - 1);
								if ((Integer.valueOf(numbercount).intValue() >= MIN_BUY_COUNT)) {
									CartWareItem cst = (CartWareItem) number
											.getTag(R.string.cart_id_tag);
									// The unit price is parsed from the displayed price text at
									// click time; the shown quantity changes only after the server
									// accepts the new count.
									operateNumber(cst, numbercount, number,
											tv_goodssum,
											Float.valueOf(tv_goodvalue
													.getText().toString()),
											img_select, "0", cst.getIs_select());
								}
							} else {
								CartWareItem cst = (CartWareItem) number
										.getTag(R.string.cart_id_tag);
								deleteOnlyCommodity(cst.getWareID());
							}
						}
					});

					addButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Plus asks for one more while the shown quantity is below
							// MAX_BUY_COUNT; at 9999 the click does nothing.
							if (Integer.valueOf(
									number.getText().toString()).intValue() < MAX_BUY_COUNT) {
								String numbercount = ""
										+ (Integer.valueOf(
												number.getText().toString())
												.intValue() + 1);
								if ((Integer.valueOf(numbercount).intValue() <= MAX_BUY_COUNT)) {
									CartWareItem cst = (CartWareItem) number
											.getTag(R.string.cart_id_tag);
									operateNumber(cst, numbercount, number,
											tv_goodssum,
											Float.valueOf(tv_goodvalue
													.getText().toString()),
											img_select, "1", cst.getIs_select());
								}
							}
						}
					});

					// The unit price is parsed now and captured by the quantity dialog, which uses
					// it to compute the row subtotal after each accepted edit.
					setNumberTouch(number, Float.valueOf(tv_goodvalue.getText()
							.toString()), tv_goodssum, img_select);
					alllayout.addView(view2);
				}
			}
		}

		// Runs in both branches; with no checkboxes nothing is found unselected, so the select-all
		// box is shown checked.
		freshAllSelect();
	}

	/**
	 * 设置商品数量的点击事件
	 * 
	 * @param number
	 * @param goodvalue
	 * @param tv_total
	 * @param img_select
	 */
	private void setNumberTouch(final TextView number, final Float goodvalue,
			final TextView tv_total, final SelectImageView img_select) {
		// Tapping the quantity opens an input dialog prefilled with the current count and the
		// cursor at its end.
		number.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// findViewById on the tapped view returns that view itself, since it carries the
				// number ID.
				final TextView number = (TextView) v.findViewById(R.id.number);
				LayoutInflater inflater = getLayoutInflater();
				final View layout = inflater.inflate(
						R.layout.activity_numberdialog,
						(ViewGroup) findViewById(R.id.dialog));

				// The field points at the newest dialog's input, because the shared textWatcher
				// rewrites editText rather than the text it receives.
				editText = ((EditText) layout.findViewById(R.id.etname));
				editText.setText(number.getText().toString());
				editText.setSelection(number.getText().toString().length());
				editText.addTextChangedListener(textWatcher);
				AlertDialog isExit = new AlertDialog.Builder(CartActivity.this)
						.setTitle(getResources().getString(R.string.modify_purchase_number))// 标题
						.setView(layout)
						.setPositiveButton(
								getResources().getString(
										R.string.dialog_sure_button_text),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int item) {// 确定按钮事件
										EditText et = (EditText) layout
												.findViewById(R.id.etname);
										if (et.toString() == null) {
											et.setText("1");
										}
										// An empty input is treated as a quantity of 1.
										if ("".equals(et.getText().toString())) {// 如果输入为空
											et.setText("1");
										}
										String numberstr = "";
										if (et.toString().length() == 0) {
											et.setText("1");
											numberstr = "1";
										} else {
											// Round-tripping through Integer drops leading zeros,
											// so "007" is sent as "7"; non-numeric text throws
											// here.
											numberstr = ""
													+ Integer.valueOf(et
															.getText()
															.toString());
										}
										CartWareItem cst = (CartWareItem) number
												.getTag(R.string.cart_id_tag);
										// The dialog always sends an absolute count, and the row
										// updates only when the server accepts it.
										operateNumber(cst, numberstr, number,
												tv_total, goodvalue, img_select,
												"0", cst.getIs_select());
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.dialog_cancel_button_text),
								null).show();

				// 设置dialog弹出就打开软键盘
				final Timer timer = new Timer();
				// After 300 ms a timer thread asks for the soft keyboard, giving the dialog time
				// to appear, and then cancels the timer so its thread ends.
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) layout
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(layout, 0);
						inputManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						timer.cancel();
					}
				}, 300);
			}
		});
	}

	/**
	 * 修改购物车商品数量的编辑框内容监听接口
	 */
	TextWatcher textWatcher = new TextWatcher() {
		// Holds the text as it was before the latest edit, so an edit that breaks the length rule
		// can be reverted.
		private String tempString;

		@Override
		public void onTextChanged(CharSequence s, int i, int arg2, int arg3) {
			// More than four characters restores the previous text, e.g. typing a fifth digit into
			// "1234" brings back "1234"; setText re-enters this watcher, which then finds the text
			// in range.
			if (s.length() > 4) {// 数字不能超过四位数
				s = tempString;
				editText.setText(s);
				editText.setSelection(s.length());
			} else {
				// Values below MIN_BUY_COUNT are replaced by it, e.g. "0" becomes "1"; the empty
				// string is allowed so the user can clear the field while typing.
				if (!"".equals(s.toString()) && (Integer.valueOf(s.toString()).intValue() < MIN_BUY_COUNT)) {// 小于MIN_BUY_COUNT时，为限购数量
					s = String.valueOf(MIN_BUY_COUNT);
					editText.setText(s);
					editText.setSelection(s.length());
				}
				if (!"".equals(s.toString()) && (Integer.valueOf(s.toString()).intValue() > MAX_BUY_COUNT)) {// 大于MAX_BUY_COUNT时，为限购数量
					s = String.valueOf(MAX_BUY_COUNT);
					editText.setText(s);
					editText.setSelection(s.length());
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
			// Saved before every change, including the ones this watcher makes itself.
			tempString = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/*************************** 没用的组选择点击事件 ****************************/
	/**
	 * 组选择的点击事件
	 * 
	 * @param img_selectgroup
	 */
	private void setGroupSelectTouch(final SelectImageView img_selectgroup) {
		// Toggles a group checkbox locally without a server call, applies the new status to every
		// item checkbox with the same sid, then refreshes select-all and the settle count.
		img_selectgroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectImageView img_selectgroup = (SelectImageView) v
						.findViewById(R.id.img_select_group);
				if (img_selectgroup.getStatus().equals("1")) {
					img_selectgroup
							.setImageResource(R.drawable.btn_add_uncheck);// 未选中
					img_selectgroup.setStatus("0");
				} else if (img_selectgroup.getStatus().equals("0")) {
					img_selectgroup
							.setImageResource(R.drawable.btn_add_check);// 选中
					img_selectgroup.setStatus("1");
				}
				freshselectLayout(img_selectgroup);
				freshAllSelect();// 选择了组的多选框，就必须进行全选按钮状态的刷新
				freshSettle();
			}
		});
	}

	/***
	 * 每件商品对应的多选按钮的点击事件，通过服务器接口切换该商品的选择状态
	 * @param img_select
	 * @param number
	 */
	private void setSelectTouch(final SelectImageView img_select,
			final TextView number) {
		// Asks the server for the opposite selection, sending the displayed quantity; the checkbox
		// changes only in modifySelect's success handler, so a failed request leaves it as it was.
		img_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectImageView img_select = (SelectImageView) v
						.findViewById(R.id.image_select);
				if (img_select.getStatus().equals("1")) {
					modifySelect(img_select.getWid(), number.getText()
							.toString(), "0", img_select);
				} else if (img_select.getStatus().equals("0")) {
					modifySelect(img_select.getWid(), number.getText()
							.toString(), "1", img_select);
				}
			}
		});
	}

	/**
	 * 调用服务器接口改变全选时的商品选择状态
	 * 
	 * @param misSelect
	 */
	private void modifyAllSelect(final String misSelect) {
		// Builds one cartmodify entry per rendered checkbox with its stored count and the
		// requested flag; with no checkboxes an empty array is sent.
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray ja = new JSONArray();
			for (int i = 0; i < selectimglist.size(); i++) {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("product_no", selectimglist.get(i).getWid());
				jsonObject2.put("count", selectimglist.get(i).getCount());
				jsonObject2.put("is_selected", misSelect);
				ja.put(jsonObject2);
			}
			jsonObject.put("cartmodify", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST,
				getResources().getString(R.string.address_base) + "/cartmodify",
				jsonObject, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu ty_cartmodify select success:"
								+ response.toString());
						// On success select-all and every row checkbox take the requested status
						// locally, then the select-all box, settle count and totals are
						// recomputed; codes "202" and "201" and any other failure leave the screen
						// unchanged.
						if (response.optString("status").equals("0")) {// 修改成功
							selectAll.setStatus(misSelect);
							if (misSelect.equals("1")) {
								selectAll.setImageResource(R.drawable.btn_add_check);// 选中
							} else if (misSelect.equals("0")) {
								selectAll.setImageResource(R.drawable.btn_add_uncheck);// 未选中
							}
							for (int i = 0; i < selectimglist.size(); i++) {
								if (misSelect.equals("1")) {
									selectimglist.get(i).setStatus("1");
									selectimglist.get(i).setImageResource(R.drawable.btn_add_check);// 选中
								} else if (misSelect.equals("0")) {
									selectimglist.get(i).setStatus("0");
									selectimglist.get(i).setImageResource(R.drawable.btn_add_uncheck);// 未选中
								}
							}
							if (ListenerManager.updateUIListener != null) {
								ListenerManager.updateUIListener
										.updateCartCount(CartHelper.cartCount);// 更新主界面购物车数目
							}
							freshAllSelect();
							freshSettle();
							ty_cartsettle();
						} else if (response.optString("code").equals("202")) {
						} else if (response.optString("code").equals("201")) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception), 1000)
								.show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}

		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	/**
	 * 调用服务器接口改变购物车商品的选择
	 * 
	 * @param mproduct_no
	 * @param mcount
	 * @param mis_selected
	 * @param mselectimg
	 */
	private void modifySelect(final String mproduct_no, final String mcount,
			final String mis_selected, final SelectImageView mselectimg) {
		// Sends a single cartmodify entry for one product; the checkbox passed in is updated only
		// when the reply has status "0".
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray ja = new JSONArray();
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("product_no", mproduct_no);
			jsonObject2.put("count", mcount);
			jsonObject2.put("is_selected", mis_selected);
			ja.put(jsonObject2);
			jsonObject.put("cartmodify", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST,
				getResources().getString(R.string.address_base) + "/cartmodify",
				jsonObject, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						System.out
								.println("tuuyuu ty_cartmodify select success:"
										+ response.toString());
						if (response.optString("status").equals("0")) {// 修改成功
							if (ListenerManager.updateUIListener != null) {
								ListenerManager.updateUIListener
										.updateCartCount(CartHelper.cartCount);// 更新主界面购物车数目
							}
							if (mis_selected.equals("1")) {
								mselectimg
										.setImageResource(R.drawable.btn_add_check);// 选中
								mselectimg.setStatus("1");
							} else if (mis_selected.equals("0")) {
								mselectimg
										.setImageResource(R.drawable.btn_add_uncheck);// 未选中
								mselectimg.setStatus("0");
							}
							freshAllSelect();
							freshSettle();
							ty_cartsettle();
						} else if (response.optString("code").equals("202")) {
						} else if (response.optString("code").equals("201")) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception), 1000)
								.show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}

		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	/**
	 * 调用服务器接口修改商品数量
	 * 
	 * @param cartID
	 * @param number
	 * @param op_number
	 * @param op_total
	 * @param op_value
	 * @param selectimg
	 * @param type
	 * @param is_select
	 */
	private void operateNumber(final CartWareItem cartID, final String number,
			final TextView op_number, final TextView op_total,
			final Float op_value, final SelectImageView selectimg,
			final String type, final String is_select) {

		// The count sent is the new absolute quantity, not a difference, so repeating a request
		// sets the same value rather than adding again.
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray ja = new JSONArray();
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("product_no", cartID.getWareID());
			jsonObject2.put("count", number);
			jsonObject2.put("is_selected", is_select);
			ja.put(jsonObject2);
			jsonObject.put("cartmodify", ja);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST,
				getResources().getString(R.string.address_base) + "/cartmodify",
				jsonObject, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu ty_cartmodify success:"
								+ response.toString());
						if (response.optString("status").equals("0")) {// 修改成功
							// On success the shown quantity and subtotal follow the new count: a
							// unit price of 12.5 with count 3 gives 37.5, formatted by
							// NumberUtils.format with 2 digits.
							op_number.setText(number);
							op_total.setText(NumberUtils.format(
									Float.valueOf(op_value.floatValue()
											* Integer.valueOf(number)
													.intValue()), Integer.valueOf(2))
									+ "");
							// The checkbox keeps the raw float product as text, e.g. "37.5", and
							// its count is updated so later select-all and settle requests send
							// the new quantity.
							selectimg.setTotalprice(op_value.floatValue()
									* Integer.valueOf(number).intValue() + "");
							selectimg.setCount(number);
							if (ListenerManager.updateUIListener != null) {
								ListenerManager.updateUIListener
										.updateCartCount(CartHelper.cartCount);// 更新主界面购物车数目
							}
							if (selectimg.getStatus().equals("1")) {
								selectimg
										.setImageResource(R.drawable.btn_add_check);// 选中
							} else if (selectimg.getStatus().equals("0")) {
								selectimg
										.setImageResource(R.drawable.btn_add_uncheck);// 未选中
							}
							freshAllSelect();
							freshSettle();
							ty_cartsettle();
						} else if (response.optString("code").equals("202")) {
						} else if (response.optString("code").equals("201")) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								error.toString(), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}

		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	/**
	 * 取出所有选中商品的信息（product_no、description、stock_qty、count、price、product_url）
	 * 
	 * @return
	 */
	private List<Map<String, String>> getSelectedCartId() {
		// Collects, in row order, the stored fields of every checkbox whose status is "1"; the
		// delete button and checkout both rely on this list being empty when nothing is selected.
		ArrayList<Map<String, String>> selectlist = new ArrayList<Map<String, String>>();
		for (int i = 0; i < selectimglist.size(); i++) {
			if (selectimglist.get(i).getStatus().equals("1")) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_no", selectimglist.get(i).getWid());
				map.put("description", selectimglist.get(i).getWareName());
				map.put("stock_qty", selectimglist.get(i).getStock_qty());
				map.put("count", selectimglist.get(i).getCount());
				map.put("price", selectimglist.get(i).getPrice());
				map.put("product_url", selectimglist.get(i).getProduct_url());
				selectlist.add(map);
			}
		}
		return selectlist;
	}

	/**
	 * 删除单个商品调用接口
	 * 
	 * @param cartid
	 */
	private void deleteOnlyCommodity(String cartid) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray ja = new JSONArray();
			JSONObject jsonObject2 = new JSONObject();
			// Deletion needs only the product number; the server removes the whole line whatever
			// its quantity.
			jsonObject2.put("product_no", cartid);

			ja.put(jsonObject2);
			jsonObject.put("cartdelete", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST,
				getResources().getString(R.string.address_base)
						+ "/cartdelete", jsonObject,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						if (response.optString("status").equals("0")) {// 删除成功
							System.out.println("tuuyuu cartdelete success:"
									+ response.toString());
							// After a deletion the cart is reloaded from the server and all rows
							// rebuilt, instead of removing the one row locally.
							freshCart(true, true, true);
						} else {
							Toast.makeText(getApplicationContext(),
									response.toString(), 1000).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								error.toString(), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}

		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	/**
	 * 删除所有选中的商品，没有选中商品时给出提示
	 */
	private void deleteSelectedCommodity() {
		// The selection is checked first so no request is sent when nothing is selected; the
		// request itself lists the product number of every checkbox with status "1".
		List<Map<String, String>> deletecardIds = getSelectedCartId();
		if (deletecardIds.size() <= 0) {
			Toast.makeText(getApplicationContext(), "您还没有选择商品", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				JSONArray ja = new JSONArray();
				for (int i = 0; i < selectimglist.size(); i++) {
					if (selectimglist.get(i).getStatus().equals("1")) {
						JSONObject jsonObject2 = new JSONObject();
						jsonObject2.put("product_no", selectimglist.get(i)
								.getWid());
						ja.put(jsonObject2);
					}
				}
				jsonObject.put("cartdelete", ja);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
					Method.POST,
					getResources().getString(R.string.address_base)
							+ "/cartdelete", jsonObject,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							if (response.optString("status").equals("0")) {// 删除成功
								System.out.println("tuuyuu cartdelete success:"
										+ response.toString());
								freshCart(true, true, true);
							} else {
								Toast.makeText(getApplicationContext(),
										response.toString(), 1000).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(),
									error.toString(), 1000).show();
							System.out.println("tuuyuu fail:" + error.toString());
						}
					}) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type",
							"application/json; charset=UTF-8");
					headers.put("SessionID", DemoApplication.getInstance()
							.getTuuuu_session_id());
					return headers;
				}

			};
			ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
					.add(jsonRequest);
		}
	}

	/**
	 * 购物车结算，根据选中的商品刷新商品总价、优惠和实付金额
	 */
	private String ty_cartsettle() {
		// The totals arrive later in the response handler, so the string returned here is always
		// the empty initial value.
		String cartmoney = "";
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray ja = new JSONArray();
			// Only checked items are settled, each with the count stored on its checkbox; with
			// none checked the server receives an empty list.
			for (int i = 0; i < selectimglist.size(); i++) {
				if (selectimglist.get(i).getStatus().equals("1")) {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("product_no", selectimglist.get(i)
							.getWid());
					jsonObject2.put("count", selectimglist.get(i)
							.getCount());
					ja.put(jsonObject2);
				}
			}
			jsonObject.put("cartsettle", ja);
			jsonObject.put("cvs_no", DemoApplication.getInstance()
					.getTuuyuu_cvs_no());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("tuuyuu cartsettle jsonObject:"
				+ jsonObject.toString());
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST,
				getResources().getString(R.string.address_base)
						+ "/cartsettle", jsonObject,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu cartsettle success:"
								+ response.toString());
						// Status "0" fills the original price, payable total and discount fields,
						// each formatted to 2 digits; any other reply leaves the previous figures
						// on screen.
						if (response.optString("status").equals("0")) {// 结算成功
							tv_commodityprice.setText(NumberUtils.format(
									response.optString("money"),
									Integer.valueOf(2)));

							tv_allprice.setText(NumberUtils.format(
									response.optString("total"),
									Integer.valueOf(2)));

							tv_disprice.setText(NumberUtils.format(
									response.optString("discount"),
									Integer.valueOf(2)));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								error.toString(), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}

		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
		return cartmoney;
	}

	/**
	 * 点击多选框的后的全选按钮状态的刷新
	 */
	private void freshAllSelect() {

		// Select-all is checked unless some checkbox has status exactly "0"; an empty list
		// therefore counts as all selected.
		Boolean isAllSelect = true;

		for (int i = 0; i < selectimglist.size(); i++) {
			if (selectimglist.get(i).getStatus().equals("0")) {
				isAllSelect = false;
			}
		}
		if (isAllSelect) {
			selectAll.setImageResource(R.drawable.btn_add_check);
			selectAll.setStatus("1");
		} else {
			selectAll.setImageResource(R.drawable.btn_add_uncheck);
			selectAll.setStatus("0");
		}

	}

	/**
	 * 组多选框点击后，刷新该组下商品多选框状态
	 * 
	 * @param groupselect
	 */
	private void freshselectLayout(SelectImageView groupselect) {

		// Every item checkbox whose sid equals the group's takes the group's status: "0" unchecks
		// it and any other value checks it.
		for (int i = 0; i < selectimglist.size(); i++) {
			if (selectimglist.get(i).getSid().equals(groupselect.getSid())) {
				if (groupselect.getStatus().equals("0")) {
					selectimglist.get(i).setImageResource(
							R.drawable.btn_add_uncheck);// 未选中
					selectimglist.get(i).setStatus("0");
				} else {
					selectimglist.get(i).setImageResource(
							R.drawable.btn_add_check);// 选中
					selectimglist.get(i).setStatus("1");
				}
			}
		}
	}

	/**
	 * 根据当前状态刷新多选框显示
	 * 
	 * @param selectimg
	 */
	private void freshSelectImageView(SelectImageView selectimg) {
		// Only the two known statuses change the icon; other values leave the current image.
		if (selectimg.getStatus().equals("0")) {
			selectimg.setImageResource(R.drawable.btn_add_uncheck);// 未选中
		} else if (selectimg.getStatus().equals("1")) {
			selectimg.setImageResource(R.drawable.btn_add_check);// 选中
		}
	}

	/**
	 * 网络不良代码片段
	 */
	private void noNetWork() {
		// Hides the cart, its bottom bar and the empty-cart layout without showing the
		// network-error layout.
		layout_isnull.setVisibility(View.GONE);
		allscroll.setVisibility(View.GONE);
		bottomlayout.setVisibility(View.GONE);
	}

	/**
	 * 购物车首次初始化时选中所有按钮
	 */
	private void initSelectAll() {
		// Run after every successful load, so each freshly loaded cart starts with every item
		// selected.
		modifyAllSelect("1");
	}

	/**
	 * 点击全选按钮的点击事件
	 */
	private void clickSelectAll() {
		// Only a select-all status of "0" requests selecting everything; any other status requests
		// clearing.
		if (selectAll.getStatus().equals("0")) {
			modifyAllSelect("1");
		} else {
			modifyAllSelect("0");
		}
	}

	/**
	 * 去结算按钮上的商品数目更新
	 */
	private void freshSettle() {
		// Fetches the cart count asynchronously; on success the checkout button shows it, e.g. a
		// count of 3 gives "去结算(3)", and on failure or no network the old text stays.
		DemoApplication.getInstance().ty_getCartCount(new CartCartInterface() {
			@Override
			public void getSuccess() {
				gosettlement.setText("去结算(" + CartHelper.cartCount + ")");
			}

			@Override
			public void getFail() {

			}

			@Override
			public void getNoNetWork() {

			}
		});
	}
	
	/**
	 * Views are looked up in onCreate, so this override does nothing.
	 */
	@Override
	protected void findViewById() {
		
	}

	@Override
	public void onClick(View v) {
		// The cases here cover both the screen's buttons and the confirm and cancel buttons of the
		// delete dialog, which register this activity as their listener.
		switch (v.getId()) {
		case R.id.reloadbtn:
			freshCart(true, true, true);
			break;
			
			
		case R.id.deleteall:// 删除按钮，删除前必须要有选择商品
			if (!getSelectedCartId().isEmpty()) {
				// The custom layout is set on the dialog's window after show(), and its title and
				// buttons are then looked up from that window.
				confirmDeleteDialog = new AlertDialog.Builder(this).create();	
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_delete_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);//点击屏幕不让其消失
				TextView tv_confirm_delete=(TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete=(TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
				TextView title=(TextView)confirmDeleteDialog.getWindow().findViewById(R.id.title);
				title.setText("确定要删除所选商品?");
				// Both dialog buttons route back into this method, where their IDs reach the last
				// two cases.
				tv_confirm_delete.setOnClickListener(this);
				tv_cancel_delete.setOnClickListener(this);
			} else {
				Toast.makeText(getApplicationContext(), "您还没有选择商品", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.go_to_lgoin_button:// 去登录
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			break;
			
		case R.id.go_to_choose_commodity_button:// 去逛逛
			// Asks the main screen listener to switch to its first bottom-menu entry so the user
			// can keep shopping.
			ListenerManager.updateUIListener
					.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
			break;
			
		case R.id.selectall:
			clickSelectAll();
			break;
			
		case R.id.gosettlement:// 去结算
			goSettle();
			break;
		//取消删除订单
		case R.id.tv_cancel_delete:
			confirmDeleteDialog.dismiss();
			break;
		//确定删除订单
		case R.id.tv_confirm_delete:
			// The delete request is only queued here; the dialog closes at once and the cart
			// reloads when the server confirms.
			deleteSelectedCommodity();
			confirmDeleteDialog.dismiss();
			break;
		}		
	}

	/**
	 * 去结算，把选中的商品信息传递到订单界面
	 */
	private void goSettle() {
		// Checkout passes the selected items' maps to the order screen wrapped in SerializableData
		// under the "detail" key; with nothing selected only a toast is shown.
		List<Map<String, String>> ids = getSelectedCartId();
		if (ids.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("detail", new SerializableData(ids));
			Intent intent = new Intent(this, OrderActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), "你还没有选择商品", Toast.LENGTH_SHORT).show();
		}
	}

}

/*
 * Runs a checkout screen that prices the cart through a settle request and submits the order
 * through an ordersubmit request. After an automatic login, cart items are copied into
 * initWarelist and settlewarelist, and settle(settlewarelist) posts them, then draws totals,
 * product rows, swap offers and promotions from the reply. The address request in onResume fills
 * the delivery fields. The payment-type, time, remark and swap choices each change shared fields,
 * and the integral checkbox and swap results trigger a fresh settle call. The submit button checks
 * the address and delivery distance before posting the order, then routes to an order screen or a
 * payment screen depending on payType and the returned amount.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.OrderCouponAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.interfaces.ListenerManager;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderXiangyanActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Static handle to the most recently created instance; onDestroy clears it only while it still
	 * points at this object, so destroying an older instance after a newer one starts leaves the
	 * newer handle in place.
	 */
	public static OrderXiangyanActivity instance = null;

	private TextView username, phone, tv_address, tv_allintegral,
			tv_userintegral, tv_dismoney, tv_money, commitbtn;
	private RelativeLayout layout_address, layout_paytype, layout_selecttime;
	private CheckBox ck_integral;
	private LinearLayout layout_tel, tv_addaddress,
			commoditylayout, giftlistlayoutall, giftlistlayout;
	private RelativeLayout addressLayout;
	/**
	 * str_phone stays empty until an address reply fills it, and ty_ordersubmit refuses to submit
	 * while it is empty. str_bz starts as "无" ("none") and is sent as the order's comments field.
	 */
	private String str_username = "", str_phone = "", str_address = "",str_bz="无";
	private TextView tv_all, tv_money2, tv_dismoney2, tv_total, tv_paytype,
			lb_ljsc, tv_bz, deliver_time;
	private List<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
	private String str_building = "", str_latitude = "", str_longitude = "";
	private ImageView iv_back;

	private double tempCrash;

	private Bundle bundle = null;

	/**
	 * Backing rows for both popups; each popup clears and refills it when opened, so its contents
	 * always match whichever popup was opened last.
	 */
	ArrayList<HashMap<String, String>> personList = new ArrayList<HashMap<String, String>>();
	private PopupWindow popuWindow1, popuWindow_date;
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

	/**
	 * Coordinates of the chosen address, used only for the delivery-range check; they are set from
	 * the same JSON values as str_latitude and str_longitude.
	 */
	private String po_lat = "", po_lon = "";

	/**
	 * "2" is online payment and "1" is cash on delivery, matching the ids in the payment popup.
	 * The value is sent as pay_type, and the submit reply handler branches on it.
	 */
	private String payType = "2";

	protected JSONArray list;
	/**
	 * Holds the cart's own item objects, not copies. The swap rebuild in onActivityResult copies
	 * from it, so its counts stay as the cart had them.
	 */
	private ArrayList<CartWareItem> initWarelist = new ArrayList<CartWareItem>();
	/**
	 * Swap offers from the latest settle reply, each with count "0"; they are handed to the swap
	 * screen as its choices.
	 */
	private ArrayList<CartWareItem> hglist = new ArrayList<CartWareItem>();
	/**
	 * Swap items the user picked, as returned by the swap screen; they are passed back to that
	 * screen so earlier picks can be shown.
	 */
	private ArrayList<CartWareItem> selecthglist = new ArrayList<CartWareItem>();

	/**
	 * Starts holding the same cart objects as initWarelist; after a swap result it holds fresh
	 * copies of the base items plus the picked swap items.
	 */
	private ArrayList<CartWareItem> settlewarelist = new ArrayList<CartWareItem>();

	/**
	 * Starts as getAfterDate(0), the same value the popup's immediate-delivery entry gives, so an
	 * order submitted without opening the time popup still carries a delay_time.
	 */
	private String delay_time;
	
	private RelativeLayout layout_bz,layout_hg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		instance = this;

		// The payment API handle is created and registered here, because yangtaowxtest sends
		// payment requests through this field.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		delay_time = DemoApplication.getInstance().getAfterDate(0);

		username = (TextView) this.findViewById(R.id.userName);
		phone = (TextView) this.findViewById(R.id.phoneNumber);
		tv_address = (TextView) this.findViewById(R.id.address);
		layout_address = (RelativeLayout) this
				.findViewById(R.id.layout_address);
		tv_addaddress = (LinearLayout) this.findViewById(R.id.tv_addaddress);
		layout_tel = (LinearLayout) this.findViewById(R.id.layout_tel);
		addressLayout = (RelativeLayout) this.findViewById(R.id.addressLayout);
		layout_address.setOnClickListener(this);
		// The address row stays unclickable until the address request answers with status "0", so
		// the screen cannot open an address editor before the saved addresses are known.
		layout_address.setClickable(false);
		tv_total = (TextView) this.findViewById(R.id.priceall);
		tv_userintegral = (TextView) this.findViewById(R.id.integral);
		tv_dismoney = (TextView) this.findViewById(R.id.dismoney);
		tv_money = (TextView) this.findViewById(R.id.paymoney);
		tv_dismoney2 = (TextView) this.findViewById(R.id.dismoney2);
		tv_money2 = (TextView) this.findViewById(R.id.paymoney2);
		tv_all = (TextView) this.findViewById(R.id.all);
		
		layout_selecttime = (RelativeLayout) findViewById(R.id.layout_selecttime);
		lb_ljsc = (TextView) findViewById(R.id.lb_ljsc);
		
		layout_selecttime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopuWindow_date();
			}
		});

		tv_allintegral = (TextView) this.findViewById(R.id.allintegral);
		layout_paytype = (RelativeLayout) this
				.findViewById(R.id.layout_paytype);
		layout_paytype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopuWindow1();
			}
		});
		tv_paytype = (TextView) findViewById(R.id.tv_paytype);

		commoditylayout = (LinearLayout) this
				.findViewById(R.id.commoditylayout);

		giftlistlayout = (LinearLayout) this.findViewById(R.id.layout_giftlist);
		giftlistlayoutall = (LinearLayout) this
				.findViewById(R.id.layout_giftlist_all);

		commitbtn = (TextView) this.findViewById(R.id.commitBtn);
		ck_integral = (CheckBox) this.findViewById(R.id.check);
		// Toggling the integral checkbox re-runs settle so the server recomputes totals with the
		// new use_integral flag; the isagainorder extra must be "0" or "1", and any other value
		// leaves the totals unchanged.
		ck_integral
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (getIntent().getStringExtra("isagainorder").equals(
								"0")) {// 购物车立即下单
							settle(settlewarelist);
						} else if (getIntent().getStringExtra("isagainorder")
								.equals("1")) {// 历史订单再来一单
							settle(settlewarelist);
						}

					}
				});

		iv_back = (ImageView) this.findViewById(R.id.back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		commitbtn.setOnClickListener(this);

		addressData.clear();

		// Uses the intent's extras when present, or an empty Bundle if there are none, so the put
		// below never runs on null.
		bundle = this.getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("payType", "4");

		// The lists are filled only on LoginSuccess. On login failure or no network nothing is
		// copied or settled, so the totals and product rows stay empty.
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
			@Override
			public void LoginSuccess() {
				// The cart path ("0") and a history reorder ("1", whose products the again button
				// puts in the cart) fill the lists after login. initWarelist keeps the
				// cart as it was so swap selections can be rebuilt on top of it. settlewarelist is
				// the working list that is settled and submitted.
				if (getIntent().getStringExtra("isagainorder").equals("0")
						|| getIntent().getStringExtra("isagainorder").equals("1")) {// 购物车立即下单
					// Both loops add the same cart objects rather than copies, so at first the two
					// lists share their items.
					for (int i = 0; i < DemoApplication.getInstance()
							.getCartWareList().size(); i++) {
						initWarelist.add((CartWareItem) DemoApplication.getInstance()
								.getCartWareList().get(i));
					}

					for (int j = 0; j < DemoApplication.getInstance()
							.getCartWareList().size(); j++) {
						settlewarelist.add((CartWareItem) DemoApplication.getInstance()
								.getCartWareList().get(j));
					}
					settle(settlewarelist);

				}
			}

			@Override
			public void LoginFail() {

			}

			@Override
			public void LoginNoNetWork() {

			}
		});

		layout_bz = (RelativeLayout) findViewById(R.id.layout_bz);
		layout_bz.setOnClickListener(this);
		
		tv_bz = (TextView) findViewById(R.id.tv_bz);
		
		deliver_time = (TextView) findViewById(R.id.deliver_time);
		
		layout_hg = (RelativeLayout) findViewById(R.id.layout_hg);
		layout_hg.setOnClickListener(this);
		// The swap row is hidden until a settle reply carries a non-empty exchg list.
		layout_hg.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching addresses on every resume also refreshes the chosen address after the user
		// returns from the address screens opened in onClick.
		getAddressDate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Shows a full-screen list with two payment choices. Tapping a row stores its id in payType,
	 * shows its name, and closes the popup. The OK button only closes it. The window behind is
	 * dimmed while the popup is open and brightened again when it closes.
	 */
	@SuppressLint("InflateParams")
	private void initPopuWindow1() {

		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		View contentView1 = LayoutInflater.from(OrderXiangyanActivity.this)
				.inflate(R.layout.layout_pop_coupon, null);
		popuWindow1 = new PopupWindow(contentView1,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		popuWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);

		ListView listView1 = (ListView) contentView1
				.findViewById(R.id.listView1);
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Clearing first keeps rows left by the time popup out of this list; the result is always
		// exactly two rows, online payment (id "2") and cash on delivery (id "1").
		personList.clear();
		HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		
		map1.put("id", "2");
		map1.put("name", "在线支付");
		map2.put("id", "1");
		map2.put("name", "货到付款");
		
		
		personList.add(map1);
		personList.add(map2);

		OrderCouponAdapter adapter2 = new OrderCouponAdapter(
				OrderXiangyanActivity.this, personList,
				R.layout.layout_coupon_simple_item, new String[] { "id", "name" },
				new int[] { R.id.id, R.id.title });
		listView1.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_paytype.setText(personList.get(position).get("name"));
				// personList is read at tap time, so the position maps to the two rows built above
				// as long as no other popup has refilled the list meanwhile.
				payType = personList.get(position).get("id");
				if (popuWindow1 != null && popuWindow1.isShowing()) {
					popuWindow1.dismiss();
				}
			}
		});

		TextView tv_ok = (TextView) contentView1.findViewById(R.id.tv_ok);

		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popuWindow1 != null && popuWindow1.isShowing()) {
					popuWindow1.dismiss();
				}
			}
		});

		popuWindow1.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow1.update();
		// Dims the window 600 ms after showing. The isShowing check skips the dimming if the popup
		// was already closed in that time, since the dismiss listener would already have run and
		// nothing would undo the dim.
		new Handler()
				.postDelayed(new Runnable() {
					// 延迟后调暗背景
					@Override
					public void run() {
						if (popuWindow1 == null || !popuWindow1.isShowing()) {
							return;
						}
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 0.5f;
						getWindow().setAttributes(lp);

					}
				}, 600);

		// 监听窗口的销毁事件
		popuWindow1
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Runs on every kind of dismissal, whether by row tap, OK or an outside
						// touch, so the alpha always returns to 1.
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				});
	}

	/**
	 * Builds a ten-row delivery-time list in the same popup layout. Row 0 is immediate delivery,
	 * and row i shows characters 10 to 15 of getAfterDate(i * 20). Picking a row sets the label
	 * and delay_time, which ty_ordersubmit sends.
	 */
	@SuppressLint("InflateParams")
	private void initPopuWindow_date() {

		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		View contentView1 = LayoutInflater.from(OrderXiangyanActivity.this)
				.inflate(R.layout.layout_pop_coupon, null);

		popuWindow_date = new PopupWindow(contentView1,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		popuWindow_date.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_date.setOutsideTouchable(true);
		popuWindow_date.setFocusable(true);

		ListView listView1 = (ListView) contentView1
				.findViewById(R.id.listView1);
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		personList.clear();
		// Ids run 0 to 9; for example row 3 shows getAfterDate(60).substring(10, 16), and row 9
		// uses getAfterDate(180).
		for (int i = 0; i < 10; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (i == 0) {
				map.put("id", i + "");
				map.put("name", "立即送出");
			} else {
				map.put("id", i + "");
				map.put("name", DemoApplication.getInstance()
						.getAfterDate(i * 20).substring(10, 16));
			}

			personList.add(map);
		}

		OrderCouponAdapter adapter2 = new OrderCouponAdapter(
				OrderXiangyanActivity.this, personList,
				R.layout.layout_coupon_simple_item, new String[] { "id", "name" },
				new int[] { R.id.id, R.id.title });
		listView1.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label is recomputed from the id at tap time instead of copied from the row's
				// name, and id "0" gets the immediate text instead of a time.
				if(!personList.get(position).get("id").equals("0")){
					lb_ljsc.setText("指定时间:"+DemoApplication.getInstance().getAfterDate(Integer.valueOf(personList.get(position).get("id"))*20).substring(10, 16));
				}else{
					lb_ljsc.setText("立即送出");
				}
				
				// Every choice, including id 0, which gives getAfterDate(0), sets delay_time from
				// id * 20, so the value sent matches the row's offset.
				delay_time = DemoApplication.getInstance().getAfterDate(Integer.valueOf(personList.get(position).get("id"))*20);
				if (popuWindow_date != null && popuWindow_date.isShowing()) {
					popuWindow_date.dismiss();
				}
			}
		});

		TextView tv_ok = (TextView) contentView1.findViewById(R.id.tv_ok);

		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popuWindow_date != null && popuWindow_date.isShowing()) {
					popuWindow_date.dismiss();
				}
			}
		});

		popuWindow_date.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow_date.update();
		new Handler().postDelayed(new Runnable() {
			// 延迟后调暗背景
			@Override
			public void run() {
				if (popuWindow_date == null || !popuWindow_date.isShowing()) {
					return;
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);

			}
		}, 600);

		// 监听窗口的销毁事件
		popuWindow_date
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				});
	}

	

	/**
	 * Posts to the address endpoint with no body and rebuilds addressData from the reply. The
	 * first address fills the displayed name, phone, address and coordinates, then any entry with
	 * is_default "1" overwrites them; with several defaults, the last one in the array wins.
	 */
	private void getAddressDate() {

		addressData.clear();

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST,
				getResources().getString(R.string.address_base) + "/address",
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu address list:"
								+ response.toString());
						String status = response.optString("status");
						// Any status other than "0" leaves the fields and the address row's
						// clickability as they were.
						if (status.equals("0")) {

							layout_address.setClickable(true);
							JSONArray list = null;
							try {
								list = response.getJSONArray("address");
								// With no saved addresses, the add-address prompt is shown and
								// str_phone is emptied, which makes ty_ordersubmit refuse to
								// submit.
								if (list.length() == 0) {

									tv_addaddress.setVisibility(View.VISIBLE);
									str_phone = "";
									layout_tel.setVisibility(View.GONE);
									addressLayout.setVisibility(View.GONE);
								} else {
									tv_addaddress.setVisibility(View.GONE);
									layout_tel.setVisibility(View.VISIBLE);
									addressLayout.setVisibility(View.VISIBLE);
									for (int i = 0; i < list.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject jo = list.getJSONObject(i);
										@SuppressWarnings("rawtypes")
										Iterator it = jo.keys();
										// optString turns a JSON null into the text "null", so
										// that text is stored as an empty string in each address
										// map.
										while (it.hasNext()) {
											String key = String.valueOf(it
													.next());
											String value = jo.optString(key);
											if (value.equals("null")) {
												value = "";
											}
											map.put(key, value);
										}
										addressData.add(map);

										// Index 0 gives a fallback address, so a list without any
										// default entry still fills every field.
										if (i == 0) {

											str_username = jo.optString("name");
											str_phone = jo.optString("tel_no");
											str_address = jo
													.optString("address");
											str_building = jo
													.optString("building");
											str_latitude = jo
													.optString("latitude");
											str_longitude = jo
													.optString("longitude");

											username.setText(str_username);
											phone.setText(str_phone);
											tv_address.setText(str_address
													+ str_building);

											po_lat = jo.optString("latitude");
											po_lon = jo.optString("longitude");
										}

										// Runs after the index-0 block for the same entry, so a
										// default at index 0 simply rewrites the same values.
										if (jo.optString("is_default").equals(
												"1")) {

											str_username = jo.optString("name");
											str_phone = jo.optString("tel_no");
											str_address = jo
													.optString("address");
											str_building = jo
													.optString("building");
											str_latitude = jo
													.optString("latitude");
											str_longitude = jo
													.optString("longitude");

											username.setText(str_username);
											phone.setText(str_phone);
											tv_address.setText(str_address
													+ str_building);

											po_lat = jo.optString("latitude");
											po_lon = jo.optString("longitude");
										}

									}
								}
							} catch (JSONException e) {
								Toast toast = Toast
										.makeText(
												OrderXiangyanActivity.this,
												getString(R.string.text_error_exception),
												Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.BOTTOM, 0, 150);
								toast.show();
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.text_error_exception),
								Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				// Every request on this screen sends the same JSON headers plus the session id
				// from DemoApplication, read when the request is sent.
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
	 * Fills the promotion list. The whole section is hidden only when the list is empty and
	 * order_first is "0"; otherwise it shows, even with no rows. Each row shows tag, info and a
	 * struck-through "-¥" discount, with a background color picked by tag.
	 */
	private void showGiftlistLayout(JSONArray giftlist, String order_first,
			String user_order_first) {
		giftlistlayout.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		// For example, an empty list with order_first "1" still shows the section, while an empty
		// list with order_first "0" hides it.
		if (giftlist.length() == 0 && order_first.equals("0")) {
			giftlistlayoutall.setVisibility(View.GONE);
		} else {
			giftlistlayoutall.setVisibility(View.VISIBLE);
		}
		for (int k = 0; k < giftlist.length(); k++) {
			View view = inflater
					.inflate(R.layout.activity_order_gift_item, null);
			TextView gift_label = (TextView) view
					.findViewById(R.id.gift_label);
			TextView gift_name = (TextView) view.findViewById(R.id.gift_name);
			TextView gift_money = (TextView) view
					.findViewById(R.id.gift_money);

			try {
				JSONObject jo_gift = (JSONObject) giftlist.get(k);

				gift_label.setText(jo_gift.optString("tag"));
				// The checks below read tag with getString, which throws JSONException when tag is
				// missing; the catch then skips addView, so that promotion gets no row. Tags not
				// listed keep the layout's own background.
				if (jo_gift.getString("tag").equals("减")) {
					gift_label.setBackgroundColor(Color.rgb(244, 126, 155));
				}
				if (jo_gift.getString("tag").equals("送")) {
					gift_label.setBackgroundColor(Color.rgb(98, 213, 211));
				}
				if (jo_gift.getString("tag").equals("特")) {
					gift_label.setBackgroundColor(Color.rgb(252, 177, 86));
				}
				if (jo_gift.getString("tag").equals("秒")) {
					gift_label.setBackgroundColor(Color.rgb(253, 89, 87));
				}
				if (jo_gift.getString("tag").equals("赠")) {
					gift_label.setBackgroundColor(Color.rgb(245, 130, 199));
				}
				if (jo_gift.getString("tag").equals("半")) {
					gift_label.setBackgroundColor(Color.rgb(255, 135, 101));
				}
				if (jo_gift.getString("tag").equals("折")) {
					gift_label.setBackgroundColor(Color.rgb(255, 135, 101));
				}
				if (jo_gift.getString("tag").equals("换")) {
					gift_label.setBackgroundColor(Color.rgb(82, 201, 235));
				}
				if (jo_gift.getString("tag").equals("新")) {
					gift_label.setBackgroundColor(Color.rgb(0, 215, 147));
				}
				if (jo_gift.getString("tag").equals("首")) {
					gift_label.setBackgroundColor(Color.rgb(244, 126, 155));
				}

				gift_name.setText(jo_gift.optString("info"));
				gift_money.setText("-¥" + jo_gift.optString("discount"));

				// The existing paint flags are ORed with the strike-through flag so the flags
				// already on the paint are kept.
				gift_money.getPaint().setFlags(
						gift_money.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				giftlistlayout.addView(view);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@SuppressLint("InflateParams")
	private void showCommodityLayout(JSONArray settleinfo) {

		commoditylayout.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);

		for (int j = 0; j < settleinfo.length(); j++) {

			View view = null;
			if (j < 3) {
				view = inflater.inflate(
						R.layout.activity_order_ware_item, null);
			} else {
				view = inflater.inflate(
						R.layout.activity_order_ware_xiangyan_item, null);
			}
			TextView goodsname = (TextView) view.findViewById(R.id.goodsname);
			TextView capacity_description = (TextView) view.findViewById(R.id.capacity_description);
			TextView goodsvalue = (TextView) view
					.findViewById(R.id.goodsvalue);
			TextView goodsvalue_old = (TextView) view
					.findViewById(R.id.goodsvalue_old);

			goodsvalue_old.getPaint().setFlags(
					goodsvalue_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			final TextView goodscount = (TextView) view
					.findViewById(R.id.goodscount);
			ImageView img_good = (ImageView) view
					.findViewById(R.id.cartitemimg);

			try {
				JSONObject jo_info = (JSONObject) settleinfo.get(j);

				goodsname.setText(jo_info.optString("description"));
				capacity_description.setText(jo_info.optString("cap_description"));
				goodsvalue.setText("¥" + jo_info.optString("price"));
				goodscount.setText("X " + jo_info.optString("count"));

				// The old price is sa_price times count; for example sa_price "12.5" with count
				// "2" shows NumberUtils.format(25.0). A count that is not an integer string makes
				// Integer.valueOf throw a NumberFormatException, which the JSONException catch
				// does not handle.
				goodsvalue_old.setText("¥"
						+ NumberUtils.format(
								Float.valueOf(Float.valueOf(jo_info
										.optString("sa_price"))
										* Integer.valueOf(jo_info
												.optString("count")))));

				// The values are compared as strings, so the struck old price is hidden only when
				// both fields have exactly the same text.
				if (jo_info.optString("sa_price").equals(
						jo_info.optString("dis_price"))) {
					goodsvalue_old.setVisibility(View.GONE);
				} else {
					goodsvalue_old.setVisibility(View.VISIBLE);
				}

				DemoApplication.getInstance().loadBitmaps(img_good,
						jo_info.optString("product_url"),
						ByklVolley.getInstance(getApplicationContext())
								.getRequestQueue());

				commoditylayout.addView(view);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private CompoundButton.OnCheckedChangeListener checkEvent = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();

		}
	};

	/**
	 * Submits the order. It first requires a phone from the address reply and a straight-line
	 * distance from the store to the address below the service distance. It then posts the
	 * address, payment, remark, time and item list, and handles the reply by pay type and amount.
	 */
	private void ty_ordersubmit(ArrayList<CartWareItem> mcartwarelist) {

		if (str_phone.equals("") || str_phone == null) {
			Toast.makeText(getApplicationContext(), "请选择收货地址", 1000).show();
		} else {

			// The store's coordinates come from DemoApplication and the address's from po_lat and
			// po_lon, all parsed with Float.valueOf.
			LatLng latlngA = new LatLng(Float.valueOf(DemoApplication
					.getInstance().getTuuyuu_cvs_no_lat()), Float.valueOf(DemoApplication.getInstance()
					.getTuuyuu_cvs_no_lon()));
			LatLng latlngB = new LatLng(Float.valueOf(po_lat), Float.valueOf(po_lon));

			float distance = backMarkerDistance(latlngA, latlngB);
			System.out.println("tuuyuu 新增地址判断距离:" + latlngA + "/" + latlngB
					+ "/" + distance);
			// The service distance is multiplied by 1000 to compare with the distance in metres
			// from AMapUtils; for example a value of "3" allows up to 2999.9 m, and 3000 m or more
			// is refused.
			if (distance >= Double.valueOf(DemoApplication.getInstance()
					.getTuuyuu_service_distance()) * 1000) { // 当前距离大于设置距离

				Toast.makeText(getApplicationContext(), "此地址不在配送范围内", 1000)
						.show();

			} else {

				JSONObject jsonObject = new JSONObject();

				try {
					if (ck_integral.isChecked()) {
						jsonObject.put("use_integral", "1");
					} else {
						jsonObject.put("use_integral", "0");
					}

					jsonObject.put("latitude", str_latitude);
					jsonObject.put("longitude", str_longitude);
					jsonObject.put("pay_type", payType);
					jsonObject.put("address", str_address);

					jsonObject.put("building", str_building);
					jsonObject.put("name", str_username);
					jsonObject.put("tel_no", str_phone);
					jsonObject.put("comments", str_bz);
					jsonObject.put("cvs_no", DemoApplication.getInstance()
							.getTuuyuu_cvs_no());
					// cart_delete is always "1", and delay_time is the string picked in the time
					// popup, or the getAfterDate(0) value set in onCreate.
					jsonObject.put("cart_delete", "1");
					jsonObject.put("delay_time", delay_time);

					JSONArray ja = new JSONArray();

					// Items are sent in list order without the merging that settle does, so an ID
					// that appears twice in settlewarelist is sent as two entries.
					for (int i = 0; i < mcartwarelist.size(); i++) {

						JSONObject jsonObject2 = new JSONObject();
						jsonObject2.put("product_no", mcartwarelist.get(i)
								.getWareID());
						jsonObject2.put("count", mcartwarelist.get(i)
								.getWareCount());
						jsonObject2.put("type", "0");

						ja.put(jsonObject2);

					}

					System.out.println("tuuyuu提交了" + ja.length() + "件商品");

					jsonObject.put("ordersubmit", ja);

				} catch (JSONException e) {

					// If building the payload throws, the request below is still sent with
					// whatever fields were already put.
					e.printStackTrace();
				}

				// The progress dialog is hidden in both the success and error listeners, whatever
				// the status.
				showCustomProgrssDialog();

				CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
						Request.Method.POST,
						getResources().getString(R.string.address_base)
								+ "/ordersubmit", jsonObject,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {

								System.out
										.println("tuuyuu ordersubmit success:"
												+ response.toString()
												+ "==="
												+ payType);

								if (response.optString("status").equals("0")) {

									// Online payment: a returned money of 0 or less needs no
									// payment step, so the order is treated as done; a positive
									// amount goes to WXPayEntryActivity.
									if (payType.equals("2")) {

										if (Float.valueOf(response
												.optString("money")) <= 0.00f) {
											// On a completed order the shared cart list is
											// cleared, this screen and the open favourites and
											// search screens are finished, isCurrent is reset to
											// "0", the home screen is told to show its first tab,
											// and the order screen opens with order_id as
											// forderID.
											DemoApplication.getInstance()
													.getCartWareList().clear();
											finish();

											if (FavWarelistActivity.instance != null) {
												FavWarelistActivity.instance
														.finish();
											}

											if (SearchActivity.instance != null) {
												SearchActivity.instance
														.finish();
											}

											CartHelper.isCurrent = "0";

											if (ListenerManager.updateUIListener != null) {
												ListenerManager.updateUIListener
														.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
											}

													Intent intent = new Intent(
															getApplicationContext(),
															SorderActivity.class);
													intent.putExtra("forderID",
															response.optString("order_id"));
													startActivity(intent);

										} else {

											// For a positive amount, the cart is not cleared and
											// this screen stays open; only the favourites and
											// search screens close, and the payment screen gets
											// the amount, the order id and fromactivity
											// "orderactivity".
											if (FavWarelistActivity.instance != null) {
												FavWarelistActivity.instance
														.finish();
											}
											if (SearchActivity.instance != null) {
												SearchActivity.instance
														.finish();
											}

											CartHelper.isCurrent = "0";

											if (ListenerManager.updateUIListener != null) {
												ListenerManager.updateUIListener
														.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
											}
											Intent intent = new Intent();
											intent.setClass(
													OrderXiangyanActivity.this,
													WXPayEntryActivity.class);
											intent.putExtra("money",
													response.optString("money"));
											intent.putExtra("order_id",
													response.optString("order_id"));
											intent.putExtra("fromactivity",
													"orderactivity");
											startActivity(intent);

										}

									} else if (payType.equals("1")) {
										DemoApplication.getInstance()
												.getCartWareList().clear();
										finish();

										if (FavWarelistActivity.instance != null) {
											FavWarelistActivity.instance
													.finish();
										}

										if (SearchActivity.instance != null) {
											SearchActivity.instance.finish();
										}

										CartHelper.isCurrent = "0";

										if (ListenerManager.updateUIListener != null) {
											ListenerManager.updateUIListener
													.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
										}

												Intent intent = new Intent(
														getApplicationContext(),
														SorderActivity.class);
												intent.putExtra("forderID",
														response.optString("order_id"));
												startActivity(intent);

									}

								} else {

									// A non-zero status shows the server's msg text and changes
									// nothing else.
									Toast.makeText(getApplicationContext(),
											response.optString("msg"), 1000)
											.show();
								}

								hideCustomProgressDialog();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.text_error_exception),
										Toast.LENGTH_SHORT).show();
								System.out
										.println("tuuyuu fail:"
												+ error.toString());

								hideCustomProgressDialog();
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
				ByklVolley.getInstance(getApplicationContext())
						.getRequestQueue().add(jsonRequest);

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode -1 is Activity.RESULT_OK; any other result, such as a cancel, is ignored for
		// both request codes.
		switch (resultCode) {
		case -1:// RESULT_OK
			// Request 101 is the remark screen. The returned orderbz becomes both the shown text
			// and str_bz, which is sent as comments.
			if (requestCode == 101) {
				str_bz=data.getExtras().getString("orderbz");
				tv_bz.setText(data.getExtras().getString("orderbz"));
				str_bz=data.getExtras().getString("orderbz");
				
				// An empty remark puts back the hint text and sends an empty comments string
				// instead of the initial "无".
				if(data.getExtras().getString("orderbz").equals("")||data.getExtras().getString("orderbz")==null){
					tv_bz.setText("口味偏好等要求");
					str_bz="";
				}
					
			}
			// Request 103 is the swap screen. The picks replace selecthglist, settlewarelist is
			// rebuilt from copies of initWarelist, and the picks are added on top, so picks from
			// an earlier visit never pile up.
			if (requestCode == 103) {
				selecthglist.clear();
				selecthglist = (ArrayList<CartWareItem>) data
						.getSerializableExtra("selectlist");
				
					// The copies carry only ID, count and both prices, and they are new objects,
					// so the count changes below never reach initWarelist or the cart.
					settlewarelist.clear();
					for (int m = 0; m < initWarelist.size(); m++) {
						CartWareItem cwi = new CartWareItem();
						cwi.setWareID(initWarelist.get(m).getWareID());
						cwi.setWareCount(initWarelist.get(m).getWareCount());
						cwi.setMobileSellPrice(initWarelist.get(m).getMobileSellPrice());
						cwi.setWarePrice(initWarelist.get(m).getWarePrice());
						settlewarelist.add(cwi);
					}
				System.out.println("tuuyuu 选择的换购返回selecthglist size:"+selecthglist.size());
				
				// A pick with a base ID adds to that item's count, and one with a new ID is
				// appended; for example base A×2 with picks A×1 and C×1 gives A×3 and then C×1.
				// settlewarelist's first initWarelist.size() entries are the rebuilt copies, so
				// index j lines up with them.
				for(int i=0;i<selecthglist.size();i++){
					Boolean iscontain = false;
					for(int j=0;j<initWarelist.size();j++){
						if(selecthglist.get(i).getWareID().equals(settlewarelist.get(j).getWareID())){
							int newcount = Integer.valueOf(settlewarelist.get(j).getWareCount())+Integer.valueOf(selecthglist.get(i).getWareCount());
							settlewarelist.get(j).setWareCount(newcount+"");
							
							iscontain = true;
						}
					}
					if(!iscontain){
						settlewarelist.add(selecthglist.get(i));
					}
					
					
				}
				
				// The rebuilt list is re-settled so totals, product rows and swap offers reflect
				// the picks.
				if (getIntent().getStringExtra("isagainorder").equals("0")) {// 购物车立即下单
					
					settle(settlewarelist);
				} else if (getIntent().getStringExtra("isagainorder").equals(
						"1")) {// 历史订单再来一单
					settle(settlewarelist);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the given items to the settle endpoint and redraws the price area from the reply.
	 * Items sharing a WareID are first merged into one copied entry with summed counts, so the
	 * caller's list is never changed. The request also carries the integral flag from the checkbox
	 * and the store number.
	 */
	private void settle(ArrayList<CartWareItem> oldcartwarelist) {
		JSONObject jsonObject = new JSONObject();
		try {
			ArrayList<CartWareItem> mcartwarelist = new ArrayList<CartWareItem>();
			// For example A×2, B×1, A×3 becomes A×5, B×1: the first A is copied, and the later A's
			// count is added to that copy.
			for (int i = 0; i < oldcartwarelist.size(); i++) {
				Boolean iscontain = false;
				for (int j = 0; j < mcartwarelist.size(); j++) {

					if (oldcartwarelist.get(i).getWareID()
							.equals(mcartwarelist.get(j).getWareID())) {
						iscontain = true;
						mcartwarelist
								.get(j)
								.setWareCount(
										(Integer.valueOf(mcartwarelist.get(j)
												.getWareCount()) + Integer
												.valueOf(oldcartwarelist.get(i)
														.getWareCount())) + "");
					}

				}
				// First sightings are copied field by field, so the counts summed into them never
				// change the caller's items.
				if (!iscontain) {
					CartWareItem cwi = new CartWareItem();
					cwi.setWareID(oldcartwarelist.get(i).getWareID());
					cwi.setWareID_second(oldcartwarelist.get(i)
							.getWareID_second());
					cwi.setWareName(oldcartwarelist.get(i).getWareName());
					cwi.setMobileSellPrice(oldcartwarelist.get(i)
							.getMobileSellPrice());
					cwi.setWarePrice(oldcartwarelist.get(i).getWarePrice());
					cwi.setCapacity_description(oldcartwarelist.get(i)
							.getCapacity_description());
					cwi.setWareCount(oldcartwarelist.get(i).getWareCount());
					cwi.setWareID_fa(oldcartwarelist.get(i).getWareID_fa());
					mcartwarelist.add(cwi);
				}
			}

			JSONArray ja = new JSONArray();

			for (int i = 0; i < mcartwarelist.size(); i++) {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("product_no", mcartwarelist.get(i).getWareID());
				jsonObject2.put("count", mcartwarelist.get(i).getWareCount());
				jsonObject2.put("type", "0");
				ja.put(jsonObject2);
			}

			jsonObject.put("settle", ja);

			if (ck_integral.isChecked()) {
				jsonObject.put("use_integral", "1");
			} else {
				jsonObject.put("use_integral", "0");
			}

			jsonObject.put("cvs_no", DemoApplication.getInstance()
					.getTuuyuu_cvs_no());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		showCustomProgrssDialog();

		System.out.println("tuuyuu settle jsonObject:"
				+ jsonObject.toString());
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST,
				getResources().getString(R.string.address_base)
						+ "/settle", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu settle order success:"
								+ response.toString());

						// For any non-zero status nothing on screen is updated, and only the
						// progress dialog is hidden.
						if (response.optString("status").equals("0")) {

							// The usable integral is formatted with NumberUtils.format(..., 1) and
							// parsed back; a value of zero hides the checkbox so integrals cannot
							// be turned on.
							if (Float.valueOf(NumberUtils.format(response
									.optString("integral_usable"), 1)) == 0) {
								ck_integral.setVisibility(View.GONE);
							} else {
								ck_integral.setVisibility(View.VISIBLE);
							}
							tv_allintegral.setText("(可用兔币:"
									+ NumberUtils.format(
											response.optString("integral_usable"),
											1) + ")");
							tv_dismoney.setText("¥"
									+ NumberUtils.format(response
											.optString("discount")));
							tv_money.setText("¥"
									+ NumberUtils.format(response
											.optString("money")));
							tv_dismoney2.setText("¥"
									+ NumberUtils.format(response
											.optString("discount")));
							tv_money2.setText("¥"
									+ NumberUtils.format(response
											.optString("money")));
							tv_all.setText("总计¥"
									+ NumberUtils.format(response.optString("total")));

							JSONArray ja_info;
							try {
								// Gift entries are appended to settle_info so they render as rows
								// after the products. If either array is missing, the catch skips
								// the product redraw and the old rows stay.
								ja_info = response.getJSONArray("settle_info");
								JSONArray ja_gift = response
										.getJSONArray("gift");
								for (int m = 0; m < ja_gift.length(); m++) {
									JSONObject jo_gift = ja_gift
											.getJSONObject(m);

									ja_info.put(jo_gift);
								}

								showCommodityLayout(ja_info);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
							try {
								JSONArray ja_hglist = response.getJSONArray("exchg");
								
								// hglist is rebuilt only for a non-empty exchg list; an empty list
								// just hides the swap row and leaves the previous offers in
								// hglist.
								if(ja_hglist.length()==0){
									layout_hg.setVisibility(View.GONE);
								}else{
									layout_hg.setVisibility(View.VISIBLE);
								
									hglist.clear();
									for(int j=0;j<ja_hglist.length();j++){
										JSONObject jo_hg = ja_hglist.getJSONObject(j);
										
										CartWareItem hgitem = new CartWareItem();
										hgitem.setWareID(jo_hg.optString("product_no"));
										hgitem.setWareName(jo_hg.optString("description"));
										hgitem.setWarePrice(jo_hg.optString("sa_price"));
										hgitem.setWareCount("0");
										hgitem.setCapacity_description(jo_hg.optString("capacity_description"));
										hgitem.setListImg(jo_hg.optString("product_url"));
										hgitem.setMobileSellPrice(jo_hg.optString("exchg_price"));
										hgitem.setStock_qty(jo_hg.optString("count"));
										hglist.add(hgitem);
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
							try {
								JSONArray ja_giftlist = response
										.getJSONArray("promo_list");
								// first_order controls whether an empty promotion list still shows
								// its section.
								String order_first = response.optString("first_order");
								String user_order_first = response.optString("user_first_order");
								showGiftlistLayout(ja_giftlist,order_first,user_order_first);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						hideCustomProgressDialog();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.text_error_exception),
								Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:"
								+ error.toString());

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
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);

	}

	/**
	 * Posts an order id to the prepay endpoint; on status "0" the reply's payment fields go to
	 * yangtaowxtest.
	 */
	private void ty_prepay(String order_id) {
		System.out.println("tuuyuu orderdetail:" + order_id);

		showCustomProgrssDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST,
				getResources().getString(R.string.address_base)
						+ "/prepay", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu prepay success:"
								+ response.toString());

						if (response.optString("status").equals("0")) {
							// 微信支付

							yangtaowxtest(response);
						}

						hideCustomProgressDialog();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.text_error_exception),
								Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:"
								+ error.toString());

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
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);

	}

	private IWXAPI api;

	/**
	 * Copies the prepay reply's fields into a PayReq and sends it through the api registered in
	 * onCreate; a missing field becomes an empty string through optString.
	 */
	private void yangtaowxtest(JSONObject jo) {

		PayReq req = new PayReq();
		req.appId = jo.optString("appid");
		req.partnerId = jo.optString("partnerid");
		req.prepayId = jo.optString("prepayid");
		req.nonceStr = jo.optString("noncestr");
		req.timeStamp = jo.optString("timestamp");
		req.packageValue = jo.optString("package");
		req.sign = jo.optString("sign");
		req.extData = "app data"; // optional
		api.sendReq(req);
	}

	@Override
	protected void findViewById() {

	}

	/**
	 * Handles taps on the rows that use this activity as their listener. Submit uses
	 * settlewarelist when isagainorder is "0" or "1"; the address row opens the new-address screen
	 * if none are saved, and otherwise the address list. Swap and remark open screens for results
	 * 103 and 101.
	 */
	@Override
	public void onClick(View v) {
		if (v == iv_back) {

			finish();

		} else if (v == commitbtn) {// 结算按钮

			if (getIntent().getStringExtra("isagainorder").equals("0")) {// 购物车立即下单
				ty_ordersubmit(settlewarelist);
			} else if (getIntent().getStringExtra("isagainorder").equals("1")) {// 历史订单再来一单
				ty_ordersubmit(settlewarelist);
			}

		} else if (v == layout_address) {// 修改订单地址
			if (addressData.size() == 0) {
				Intent intent = new Intent(OrderXiangyanActivity.this,
						AddressnewActivity.class);
				intent.putExtra("fromorder", "1");
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(),
						AddressActivity.class);
				intent.putExtra("fromorder", "1");
				startActivity(intent);
			}

		} else if (v == layout_hg) {// 换购
			Intent intenthg = new Intent(this,HgWarelistActivity.class);
			// The current offers and the earlier picks are both passed, so the swap screen can
			// show earlier picks when it opens again.
			intenthg.putExtra("hglist", hglist);
			intenthg.putExtra("selectlist", selecthglist);
			startActivityForResult(intenthg, 103);
		}else if (v == layout_bz) {// 备注
			Intent intent_bz = new Intent(this,OrderBZActivity.class);
			// The current remark is passed so the remark screen can start from it.
			intent_bz.putExtra("bz", str_bz);
			startActivityForResult(intent_bz, 101);	// 101 页面跳转回来的值
		}

	}

	public Double getTempCrash() {
		return tempCrash;
	}

	/**
	 * Stores the value and returns the same value, boxed as a Double.
	 */
	public Double setTempCrash(double tempCrash) {
		this.tempCrash = tempCrash;
		return tempCrash;
	}

	/**
	 * 计算两个标记之间的距离
	 */
	private float backMarkerDistance(LatLng mlatlngA, LatLng mlatlngB) {

		// AMapUtils.calculateLineDistance returns metres, which is why ty_ordersubmit scales the
		// service distance by 1000.
		float distance = AMapUtils.calculateLineDistance(mlatlngA, mlatlngB);

		return distance;
	}

}

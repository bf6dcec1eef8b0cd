/*
 * Runs the checkout screen that turns the app-wide shopping cart into an order. After the
 * auto-login callback copies the cart into local lists, settle() posts the items to /settle and
 * fills the screen from the reply: product and gift rows, totals, freight, estimated delivery
 * time, coupons, exchange offers and promotions. The user can switch between rider delivery, store
 * pickup and in-store self-shopping, and can pick a time slot, payment method, remark, coupon and
 * exchange items; most of these choices call settle() again so the prices follow. The commit
 * button checks the address or phone, then ty_ordersubmit() posts /ordersubmit and opens either
 * the order result screen or the payment screen. Shared state is kept in fields (settlewarelist,
 * coupon_id, isSendself, payType, delay_time, str_deliver_time, personList), and the time pickers
 * depend on a settle reply having set str_deliver_time.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Request.Method;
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
import com.dorlalor.business.request.CartPrompItem;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.wxapi.WXPayEntryActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout activity; it is its own click listener for the address row, commit button, remark row,
 * exchange row and coupon row, which onClick routes by view id.
 */
public class OrderActivity extends BaseFragmentActivity implements OnClickListener{
	private TextView username, phone, tv_address,tv_staffsend_small,tv_sendself_small,tv_staffsend,tv_sendself;
	private RelativeLayout layout_address,addressLayout,layout_sendself_time;
	private LinearLayout tv_addaddress;
	/**
	 * Recipient details of the chosen delivery address, filled by getAddressDate() and sent
	 * unchanged on delivery orders; empty until an address reply arrives.
	 */
	private String str_username = "", str_phone = "", str_address = "",str_building = "";
	/**
	 * Coordinates of the chosen delivery address, sent with every settle request and with delivery
	 * submits; they stay empty strings until getAddressDate() gets at least one address.
	 */
	private String str_latitude = "",str_longitude = "";
	private TextView tv_paytype,freight,freightmsg,deliver_time,lb_ljsc;
	private TextView tv_total, tv_userintegral, tv_dismoney, tv_dismoney2,tv_money, tv_money2, tv_bz,tv_allintegral,tv_all,tv_sendself_address;//商品总费用，可用积分、优惠、优惠
	private RelativeLayout layout_paytype,layout_sendself_word;
	private RelativeLayout layout_sendself_detail;
	private EditText tv_sendself_phone;
	private RelativeLayout rl_sendself_phone;
	private CheckBox ck_integral;
	private RelativeLayout  layout_selecttime;
	private RelativeLayout layout_bz,layout_coupon;
	private TextView title_coupon;	
	protected JSONArray list;
	private List<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
	ArrayList<HashMap<String, String>> personList = new ArrayList<HashMap<String, String>>();
	private PopupWindow popuWindow1,popuWindow_date;
	private PopupWindow popuWindow_sendself_date;
	/**
	 * Payment method id sent as pay_type: "2" is online payment (the default) and "1" is cash,
	 * matching the ids that initPopuWindow1() puts into the payment list.
	 */
	private String payType = "2";
	/**
	 * Order type sent as order_pickup: "0" rider delivery, "1" store pickup, "2" in-store
	 * self-shopping; only tab_staffsend() and tab_sendself() change it.
	 */
	private String isSendself = "0";
	private AlertDialog confirmDeleteDialog = null;
	private TextView commitbtn;
	private ImageView iv_back;
	private Bundle bundle;
	
	/**
	 * Order remark returned by the remark screen (request 101) and sent as comments; an empty
	 * remark is kept as "".
	 */
	String str_bz = "";
	/**
	 * Chosen delivery or pickup time sent on submit; each settle reply resets it to the estimated
	 * time, and the time pickers set it to that time plus 20 minutes per list position.
	 */
	private String delay_time;
	/**
	 * Estimated delivery timestamp from the last settle reply; both time pickers build their slot
	 * lists from it, reading characters 11 to 15 as hour and minute.
	 */
	private String str_deliver_time;
	private String deliver_beg;
	private String deliver_end;
	
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();  
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	private LinearLayout giftlistlayout,giftlistlayoutall,commoditylayout;
	/**
	 * Second copy of the delivery address coordinates, used only by the service-distance check in
	 * onClick before submitting.
	 */
	private String po_lat = "";
	private String po_lon = "";
	private TextView tv_sendself_time;
	/**
	 * Coupon id sent to /settle: "0" until the user visits the coupon screen, "" after they come
	 * back with no coupon chosen, otherwise the chosen coupon's id; the settle reply shows a
	 * different coupon title for each case.
	 */
	private String coupon_id ="0";
	/**
	 * Cart items as they were when the screen opened; the exchange result handler rebuilds
	 * settlewarelist from copies of these so repeated exchange picks do not pile up counts.
	 */
	private ArrayList<CartWareItem> initWarelist = new ArrayList<CartWareItem>();
	private RelativeLayout layout_hg;
	private TextView title_hg;
	/**
	 * Exchange offers from the last settle reply that still have stock, passed to the exchange
	 * screen.
	 */
	private ArrayList<CartWareItem> hglist = new ArrayList<CartWareItem>();
	/**
	 * Exchange items the user picked, as returned by the exchange screen for request 103.
	 */
	private ArrayList<CartWareItem> selecthglist= new ArrayList<CartWareItem>();
	/**
	 * Usable coupons from the last settle reply; couponlist is passed to the coupon screen and
	 * selectcouponlist holds the pick that comes back for request 108.
	 */
	private ArrayList<CartWareItem> couponlist = new ArrayList<CartWareItem>();
	private ArrayList<CartWareItem> selectcouponlist= new ArrayList<CartWareItem>();
	/**
	 * Items sent to both /settle and /ordersubmit: the initial cart plus any picked exchange
	 * items. Duplicate ids are allowed here because both requests merge them before sending.
	 */
	private ArrayList<CartWareItem> settlewarelist = new ArrayList<CartWareItem>();
	private LinearLayout layout_tel;
	/**
	 * Static handle to the running checkout screen so other screens can reach it; onDestroy clears
	 * it only when it still points at this instance.
	 */
	public static OrderActivity instance = null;
	/**
	 * WeChat payment API handle, created and registered in onCreate and used by yangtaowxtest() to
	 * send the pay request.
	 */
	private IWXAPI api;
	private OnCheckedChangeListener checkEvent = new OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.getId();
		}
		
	};
	/**
	 * Binds views and listeners, starts the login that loads the cart and runs the first settle,
	 * then picks the starting tab from the "isagainorder" extra. The intent must carry that extra,
	 * because several places call equals() on it directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		instance = this;
		// Registering the app id with the WeChat API must happen before yangtaowxtest() can send a
		// pay request through it.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID");
		api.registerApp("WX_APP_ID");
		username = (TextView) findViewById(R.id.userName);
		phone = (TextView) findViewById(R.id.phoneNumber);
		tv_address = (TextView) findViewById(R.id.address);
		layout_address = (RelativeLayout) findViewById(R.id.layout_address);//选择地址
		tv_addaddress = (LinearLayout) findViewById(R.id.tv_addaddress);//添加地址
		layout_tel = (LinearLayout) findViewById(R.id.layout_tel);
		addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);//地址窗体
		layout_address.setOnClickListener(this);	
		// setOnClickListener marks a view clickable, so the flag is cleared after it; the row only
		// becomes clickable when the address reply has status "0".
		layout_address.setClickable(false);
		tv_total = (TextView) findViewById(R.id.priceall);//商品总费用
		tv_userintegral = (TextView) findViewById(R.id.integral);//可用积分
		tv_dismoney = (TextView) findViewById(R.id.dismoney);//优惠（无）
		tv_money = (TextView) findViewById(R.id.paymoney);//总计（无）
		tv_dismoney2 = (TextView) findViewById(R.id.dismoney2);//优惠
		tv_money2 = (TextView) findViewById(R.id.paymoney2);//总计
		tv_all = (TextView) findViewById(R.id.all);//总计（无）
		freight = (TextView) findViewById(R.id.freight);//运费
		freightmsg = (TextView) findViewById(R.id.freightmsg);//运费
		// The freight note comes from the application object, not from the settle reply, so it
		// does not change when the order is re-priced.
		freightmsg.setText(DemoApplication.getInstance().getFreightMsg2());
		layout_selecttime = (RelativeLayout) findViewById(R.id.layout_selecttime);//选择时间
		lb_ljsc = (TextView) findViewById(R.id.lb_ljsc);//立即送出
		// The time popup builds its slots from str_deliver_time, which is only set once a settle
		// reply has arrived.
		layout_selecttime.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				initPopuWindow_date();
			}
			
		});
		tv_allintegral = (TextView) findViewById(R.id.allintegral);
		layout_paytype = (RelativeLayout) findViewById(R.id.layout_paytype);//选择支付方式
		layout_paytype.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				initPopuWindow1();
			}
			
		});
		tv_paytype = (TextView) findViewById(R.id.tv_paytype);
		
		tv_staffsend = (TextView) findViewById(R.id.tv_staffsend);//员工配送，大标签
		tv_sendself = (TextView) findViewById(R.id.tv_sendself);//自提，大标签
		tv_staffsend_small = (TextView) findViewById(R.id.tv_staffsend_small);//员工配送，小标签
		tv_sendself_small = (TextView) findViewById(R.id.tv_sendself_small);//自提，小标签
		
		tv_staffsend_small.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Rider delivery can be chosen only while the app's open flag is "1"; "0" shows a
				// closed notice and leaves the tab unchanged, and any other value does nothing.
				// Switching re-prices, because settle() sends the new order_pickup value.
				if(DemoApplication.getInstance().getIsOpen().equals("1")){
					tab_staffsend();
					settle(settlewarelist);					
				}else if(DemoApplication.getInstance().getIsOpen().equals("0")){
	    			Toast.makeText(getApplicationContext(), "外卖打烊了", 1000).show();
	    		}
			}
			
		});
		
		tv_sendself_small.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Pickup has no open-hours check; it switches the tab and re-prices with the new
				// order type.
				tab_sendself();
				settle(settlewarelist);
			}
			
		});
		layout_sendself_detail = (RelativeLayout) findViewById(R.id.layout_sendself_detail);//自助购物.自提 详细信息
		tv_sendself_address = (TextView) findViewById(R.id.sendself_address);//地址
		tv_sendself_phone = (EditText) findViewById(R.id.sendself_phone);//电话
		tv_sendself_time = (TextView) findViewById(R.id.sendself_time);//选择时间
		layout_sendself_time = (RelativeLayout) findViewById(R.id.layout_sendself_time);//选择时间
		rl_sendself_phone = (RelativeLayout) findViewById(R.id.rl_sendself_phone);
		rl_sendself_phone.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The pickup phone field is only made editable by touch once its row is tapped;
				// onResume clears its focus again.
				tv_sendself_phone.setFocusableInTouchMode(true);  
			}
			
		});
		layout_sendself_time.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				initPopuWindow_sendself_date();
			}
			
		});
		commoditylayout = (LinearLayout) findViewById(R.id.commoditylayout);
		
		giftlistlayout = (LinearLayout) findViewById(R.id.layout_giftlist);
		giftlistlayoutall = (LinearLayout) findViewById(R.id.layout_giftlist_all);
		
		commitbtn = (TextView) findViewById(R.id.commitBtn);//确认提交
		// Commit stays disabled until a settle reply has arrived and filled the prices.
		commitbtn.setClickable(false);
		ck_integral = (CheckBox) findViewById(R.id.check);//是否使用积分的复选框
		ck_integral.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Toggling the points checkbox re-prices, because settle() sends use_integral from
				// the checkbox state; both known entry modes do the same thing, and any other
				// extra value skips the request.
				if(getIntent().getStringExtra("isagainorder").equals("0")){
					settle(settlewarelist);
				}else if(getIntent().getStringExtra("isagainorder").equals("1")){
					settle(settlewarelist);
				}
			}
			
		});
		iv_back = (ImageView) findViewById(R.id.back);//返回
		iv_back.setFocusable(true);
		iv_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		commitbtn.setOnClickListener(this);
		// setOnClickListener just above made the button clickable again, so it has to be disabled
		// a second time here to keep the wait for the first settle reply.
		commitbtn.setClickable(false);
		addressData.clear();		
		bundle = this.getIntent().getExtras();
		// Launches without extras get an empty bundle, so the putString below always has a target.
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString("payType", "4");		
		
		// Items are only loaded once login succeeds. On success the app cart is copied into
		// initWarelist and settlewarelist, and the first settle runs. The no-network and failure
		// callbacks do nothing, which leaves both lists empty and the commit button disabled.
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface(){

			@Override
			public void LoginSuccess() {
				// Both lists receive the same item objects; the exchange handler later rebuilds
				// settlewarelist from fresh copies, so count changes there never reach
				// initWarelist.
				for(int i = 0;i < DemoApplication.getInstance().getCartWareList().size();i++){
					initWarelist.add(DemoApplication.getInstance().getCartWareList().get(i));
				}
				for(int i = 0;i < DemoApplication.getInstance().getCartWareList().size();i++){											
					settlewarelist.add(DemoApplication.getInstance().getCartWareList().get(i));
				}
								
				settle(settlewarelist);
			}

			@Override
			public void LoginNoNetWork() {
				
			}

			@Override
			public void LoginFail() {
				
			}
			
		});
		layout_bz = (RelativeLayout) findViewById(R.id.layout_bz);//备注
		layout_bz.setOnClickListener(this);

		tv_bz = (TextView) findViewById(R.id.tv_bz);//备注
		
		deliver_time = (TextView) findViewById(R.id.deliver_time);
		

		layout_hg = (RelativeLayout) findViewById(R.id.layout_hg);
		title_hg = (TextView) findViewById(R.id.title_hg);
		layout_hg.setOnClickListener(this);
		// The exchange row stays hidden until a settle reply shows it, either as a clickable offer
		// or as a threshold notice.
		layout_hg.setVisibility(View.GONE);
		layout_coupon = (RelativeLayout) findViewById(R.id.layout_coupon);
		title_coupon = (TextView) findViewById(R.id.title_coupon);
		layout_coupon.setOnClickListener(this);
		// Entry mode "1" is in-store self-shopping: it starts on the self-service tab (order type
		// "2") and relabels both tabs. Mode "0" starts on rider delivery.
		if(getIntent().getStringExtra("isagainorder").equals("1")){//自助购物
			tab_sendself();
			tv_sendself.setText("店内自助购物");
			tv_staffsend.setText("骑手协助送货");
			tv_sendself_small.setText("店内自助购物");
			tv_staffsend_small.setText("骑手协助送货");
		}else if(getIntent().getStringExtra("isagainorder").equals("0")){
			tab_staffsend();
		}
		layout_sendself_word = (RelativeLayout) findViewById(R.id.layout_sendself_word);
		// Opens the information page for the self-service modes; nothing here depends on its
		// result.
		layout_sendself_word.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SendSelfWebviewActivity.class);
				startActivity(intent);
			}
			
		});
	}
	/**
	 * Switches the screen to rider delivery. The large label of the active mode and the small
	 * label of the other mode are shown, so the small one works as the switch. It sets order type
	 * "0" and shows the time and address rows; callers call settle() afterwards when they want
	 * prices updated.
	 */
	private void tab_staffsend(){
		tv_staffsend.setVisibility(View.VISIBLE);
		
		tv_staffsend_small.setVisibility(View.INVISIBLE);
		tv_sendself.setVisibility(View.INVISIBLE);
		tv_sendself_small.setVisibility(View.VISIBLE);

		layout_sendself_detail.setVisibility(View.GONE);
		isSendself = "0";
		layout_selecttime.setVisibility(View.VISIBLE);
		layout_address.setVisibility(View.VISIBLE);
	}
	/**
	 * Switches to the self-service tab and hides the address and delivery-time rows in favour of
	 * the store details. The order type is "2" when the screen was opened in self-shopping mode
	 * and "1" (pickup) otherwise.
	 */
	private void tab_sendself(){		
		tv_staffsend.setVisibility(View.INVISIBLE);
		
		tv_staffsend_small.setVisibility(View.VISIBLE);
		tv_sendself.setVisibility(View.VISIBLE);
		tv_sendself_small.setVisibility(View.INVISIBLE);

		layout_sendself_detail.setVisibility(View.VISIBLE);
		if(getIntent().getStringExtra("isagainorder").equals("1")){
			isSendself = "2";
		}else{
			isSendself = "1";
		}
		layout_selecttime.setVisibility(View.GONE);
		layout_address.setVisibility(View.GONE);
	}
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		iv_back.requestFocus();	
		tv_sendself_phone.clearFocus();  
		getAddressDate();
	}
	/**
	 * A newer checkout screen may already have replaced the static handle, so it is only cleared
	 * when it still refers to this one.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
	/**
	 * Payment choice: the clicked position indexes personList, which initPopuWindow1() filled with
	 * the online entry at 0 and the cash entry at 1, so the entry's id becomes payType.
	 */
	private AdapterView.OnItemClickListener listener1 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
        	tv_paytype.setText(personList.get(arg2).get("name"));
        	payType = personList.get(arg2).get("id");
        	if (popuWindow1 != null && popuWindow1.isShowing()) {
            	popuWindow1.dismiss();
            }
        }
	};
	/**
	 * Delivery time choice: position i is the slot i × 20 minutes after str_deliver_time. For
	 * example, position 3 with an estimate of 18:40 shows "指定时间" and "(19:40)". Position 0 keeps
	 * the immediate label with the estimate. delay_time is computed for every position, so
	 * position 0 sends the estimate itself.
	 */
	private AdapterView.OnItemClickListener listener_date = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,//位置
                                long arg3) {
        	if(!personList.get(arg2).get("id").equals("0")){
        		lb_ljsc.setText("指定时间");
        		try {
					deliver_time.setText("(" + DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time, arg2 * 20).substring(11, 16) + ")");
				} catch (ParseException e) {
					e.printStackTrace();
				}
        	}else{
        		lb_ljsc.setText("立即送出");
				deliver_time.setText("(大约" + str_deliver_time.substring(11, 16) + "送达)");
        	}
        	try {
				delay_time = DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time, arg2 * 20);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        	if (popuWindow_date != null && popuWindow_date.isShowing()) {
        		popuWindow_date.dismiss();
            }
        }
	};
	/**
	 * Pickup time choice. Positions above 0 show the hour plus the tens of minutes followed by
	 * "0", so 18:47 + 20 min = 19:07 is shown as "19:00". Position 0 shows the exact estimated
	 * HH:mm. delay_time always receives the unrounded time.
	 */
	private AdapterView.OnItemClickListener listener_sendself_date = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,//位置
                                long arg3) {
        	if(!personList.get(arg2).get("id").equals("0")){
        		try {
        			tv_sendself_time.setText(DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time, arg2 * 20).substring(11, 15) + "0");
        		} catch (ParseException e) {
        			e.printStackTrace();
        		}
        	}else{
        		try {
					tv_sendself_time.setText("" + DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time, 0).substring(11, 16));
				} catch (ParseException e) {
					e.printStackTrace();
				}
        	}
        	try {
				delay_time = DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time, arg2 * 20);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        	if (popuWindow_sendself_date != null && popuWindow_sendself_date.isShowing()) {
        		popuWindow_sendself_date.dismiss();
            }
        }
	};
	/**
	 * Builds a new payment popup on every tap. personList is shared by all three popups and is
	 * refilled here, so the list listeners always read the entries of the popup most recently
	 * built.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	private void initPopuWindow1() {
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		View contentView1 = LayoutInflater.from(this).inflate(
                R.layout.layout_pop_coupon, null);

		popuWindow1 = new PopupWindow(contentView1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 设置动画效果
		popuWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);
		ListView listView1 = (ListView)contentView1.findViewById(R.id.listView1);
         listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
         // The two entries' ids are the payType values that listener1 copies, and their order sets
         // the list positions.
         personList.clear();
         HashMap<String, String> map1 = new HashMap<String, String>();
         HashMap<String, String> map2 = new HashMap<String, String>();
         map1.put("id", "2");
         map1.put("name", "在线支付");
         map2.put("id", "1");
         map2.put("name", "现金支付");
         
         personList.add(map1);
         personList.add(map2);
         
         final OrderCouponAdapter adapter2 = new OrderCouponAdapter(this, personList,
                 R.layout.layout_coupon_simple_item,
                 new String[] { "id", "name" }, new int[] { R.id.id,
                 R.id.title });
         listView1.setAdapter(adapter2);
         adapter2.notifyDataSetChanged();
         listView1.setOnItemClickListener(listener1);
         TextView tv_ok = (TextView) contentView1.findViewById(R.id.tv_ok);
         tv_ok.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (popuWindow1 != null && popuWindow1.isShowing()) {
                	 popuWindow1.dismiss();
                 }
             }
         });
         popuWindow1.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
         popuWindow1.update();
         // The page is dimmed to half alpha 600 ms after showing; the isShowing check skips that
         // if the popup was closed in the meantime, and the dismiss listener restores full alpha.
         Handler mHandler = new Handler();
         mHandler.postDelayed(new Runnable() {
             public void run() {
                 if (!popuWindow1.isShowing()) return;
                 WindowManager.LayoutParams lp = getWindow().getAttributes();
                     lp.alpha = 0.5f;
                     getWindow().setAttributes(lp);
             }
         }, 600);
         popuWindow1.setOnDismissListener(new OnDismissListener(){

 			@Override
 			public void onDismiss() {
 				WindowManager.LayoutParams lp = getWindow().getAttributes();
                   lp.alpha = 1f;
                   getWindow().setAttributes(lp);
 			}
         });

	}
	
	/**
	 * Builds the pickup time popup from the last estimated time, one entry every 20 minutes, and
	 * wires its list to listener_sendself_date.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	private void initPopuWindow_sendself_date() {
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		View contentView1 = LayoutInflater.from(this).inflate(
                R.layout.layout_pop_coupon, null);

		popuWindow_sendself_date = new PopupWindow(contentView1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 设置动画效果
		popuWindow_sendself_date.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_sendself_date.setOutsideTouchable(true);
		popuWindow_sendself_date.setFocusable(true);
		ListView listView1 = (ListView)contentView1.findViewById(R.id.listView1);
         listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
         // Slot i is str_deliver_time + i × 20 minutes, with at most 100 tries. The loop stops at
         // the first slot whose hour characters read "00". Example: an estimate of 22:10 yields
         // 22:10, 22:30, 22:50, 23:10, 23:30 and 23:50, then 00:10 stops it. An estimate already
         // in the 00 hour gives an empty list.
         personList.clear();
         // 每20分钟一个时间点，到零点为止
         for(int i = 0 ; i < 100 ; i ++){
        	 try {
				if(DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time, i * 20).substring(11, 13).equals("00")){
					System.out.println("break:");
					break;
				}
				
        	 } catch (ParseException e) {
				e.printStackTrace();
        	 }
        	 HashMap<String, String> map = new HashMap<String, String>();
        			 // The first entry shows the exact estimated time, while later entries drop
        			 // the last minute digit and add "0", the same rounding listener_sendself_date
        			 // shows on the label.
        			 if(i == 0){
                		 map.put("id", i + "");
                		 try {
							map.put("name", DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time, 0).substring(11, 16));
						} catch (ParseException e) {
							e.printStackTrace();
						}
                	 }else{
                		 map.put("id", i + "");
                		 try {
							map.put("name", DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time, i * 20).substring(11, 15) + "0");
						} catch (ParseException e) {
							e.printStackTrace();
						}
                	 }
        			 personList.add(map);
        	 
         }
         
         
         
         final OrderCouponAdapter adapter2 = new OrderCouponAdapter(this, personList,
                 R.layout.layout_coupon_simple_item,
                 new String[] { "id", "name" }, new int[] { R.id.id,
                 R.id.title });
         listView1.setAdapter(adapter2);
         adapter2.notifyDataSetChanged();
         listView1.setOnItemClickListener(listener_sendself_date);
         TextView tv_ok = (TextView) contentView1.findViewById(R.id.tv_ok);
         tv_ok.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (popuWindow_sendself_date != null && popuWindow_sendself_date.isShowing()) {
                	 popuWindow_sendself_date.dismiss();
                 }
             }
         });
         popuWindow_sendself_date.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
         popuWindow_sendself_date.update();
         Handler mHandler = new Handler();
         mHandler.postDelayed(new Runnable() {
             public void run() {
                 if (!popuWindow_sendself_date.isShowing()) return;
                 WindowManager.LayoutParams lp = getWindow().getAttributes();
                     lp.alpha = 0.5f;
                     getWindow().setAttributes(lp);
             }
         }, 600);
         popuWindow_sendself_date.setOnDismissListener(new OnDismissListener(){

 			@Override
 			public void onDismiss() {
 				WindowManager.LayoutParams lp = getWindow().getAttributes();
                   lp.alpha = 1f;
                   getWindow().setAttributes(lp);
 			}
         });

	}
	/**
	 * Builds the rider delivery time popup in the same way as the pickup one, but its first entry
	 * is the immediate-dispatch label instead of a clock time; listener_date turns positions back
	 * into times.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	private void initPopuWindow_date() {
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		View contentView1 = LayoutInflater.from(this).inflate(
                R.layout.layout_pop_coupon, null);

		popuWindow_date = new PopupWindow(contentView1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 设置动画效果
		popuWindow_date.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_date.setOutsideTouchable(true);
		popuWindow_date.setFocusable(true);
		ListView listView1 = (ListView)contentView1.findViewById(R.id.listView1);
         listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
         // Uses the same 20-minute stepping and midnight stop as the pickup list; entries after
         // the first show the full HH:mm of their slot.
         personList.clear();
         // 每20分钟一个时间点，到零点为止
         for(int i = 0 ; i < 100 ; i ++){
        	 try {
				if(DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time, i * 20).substring(11, 13).equals("00")){
					System.out.println("break:");
					break;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
        	 HashMap<String, String> map = new HashMap<String, String>();
        			 if(i == 0){
        				 map.put("id", i + "");
        				 map.put("name", "立即送出");
        			 }else{
        				 map.put("id", i + "");
        				 try {
        					 map.put("name", DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time, i * 20).substring(11, 16));
						} catch (ParseException e) {
							e.printStackTrace();
						}
        			 }
        			 personList.add(map);
        	 
         }
         final OrderCouponAdapter adapter2 = new OrderCouponAdapter(this, personList,
                 R.layout.layout_coupon_simple_item,
                 new String[] { "id", "name" }, new int[] { R.id.id,
                 R.id.title });
         listView1.setAdapter(adapter2);
         adapter2.notifyDataSetChanged();
         listView1.setOnItemClickListener(listener_date);
         TextView tv_ok = (TextView) contentView1.findViewById(R.id.tv_ok);
         tv_ok.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (popuWindow_date != null && popuWindow_date.isShowing()) {
                	 popuWindow_date.dismiss();
                 }
             }
         });
         popuWindow_date.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
         popuWindow_date.update();
         Handler mHandler = new Handler();
         mHandler.postDelayed(new Runnable() {
             public void run() {
                 if (!popuWindow_date.isShowing()) return;
                 WindowManager.LayoutParams lp = getWindow().getAttributes();
                     lp.alpha = 0.5f;
                     getWindow().setAttributes(lp);
             }
         }, 600);
         popuWindow_date.setOnDismissListener(new OnDismissListener(){

 			@Override
 			public void onDismiss() {
 				WindowManager.LayoutParams lp = getWindow().getAttributes();
                   lp.alpha = 1f;
                   getWindow().setAttributes(lp);
 			}
         });

	}
	/**
	 * POSTs an empty body to /address with the session header. A reply with status "0" makes the
	 * address row clickable. A non-empty list stores each address, shows the first one, then lets
	 * any address flagged is_default "1" replace it (the last flagged one wins), and re-settles
	 * with the new coordinates. An empty list shows the add-address prompt and clears the phone so
	 * commit is refused. Any other status changes nothing.
	 */
	private void getAddressDate(){
		addressData.clear();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
	                getResources().getString(R.string.address_base) + "/address",
	                null,
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
		                   System.out.println("tuuyuu address list:" + response.toString());
		                   if (response.optString("status").equals("0")) {
			                    	layout_address.setClickable(true);
						try {
							JSONArray list = response.getJSONArray("address");
							if(list.length() != 0){
								tv_addaddress.setVisibility(View.GONE);
								layout_tel.setVisibility(View.VISIBLE);
								addressLayout.setVisibility(View.VISIBLE);
			                    	for (int i = 0; i < list.length(); i++) {
			                    		Map<String, String> map = new HashMap<String, String>();
			                    		JSONObject obj = list.getJSONObject(i);
			                    		Iterator<?> it = obj.keys();
			                            while (it.hasNext()) {// 遍历JSONObject
			                                String key = String.valueOf(it.next());
			                                String value = (String) obj.optString(key);
			                                // JSON nulls come back from optString as the text
			                                // "null", so they are turned into empty strings before
			                                // being stored.
			                                if(value.equals("null")){
			                                	value = "";                                	                                    				                                    				                                    		
			                                }
			                                map.put(key, value);

			                            }
			                            addressData.add(map);
			                            // The first address is shown when no address is flagged as
			                            // default.
			                            if (i == 0) {
			                            	str_username = obj.optString("name");
			        	                    str_phone = obj.optString("tel_no");
			        	                    str_address = obj.optString("address");
			        	                    str_building = obj.optString("building");
			        	                    str_latitude = obj.optString("latitude");
			        	                    str_longitude = obj.optString("longitude");

			        	                    username.setText(str_username);
			        	                    phone.setText(str_phone);
			        	                    tv_address.setText(str_address + str_building);
			        	                    po_lat = obj.optString("latitude");
			        	                    po_lon = obj.optString("longitude");
			                            }

			                            if (obj.optString("is_default").equals("1")) {
			                            	str_username = obj.optString("name");
			        	                    str_phone = obj.optString("tel_no");
			        	                    str_address = obj.optString("address");
			        	                    str_building = obj.optString("building");

			        	                    str_latitude = obj.optString("latitude");
			        	                    str_longitude = obj.optString("longitude");

			        	                    username.setText(str_username);
			        	                    phone.setText(str_phone);
			        	                    tv_address.setText(str_address + str_building);
			        	                    po_lat = obj.optString("latitude");
			        	                    po_lon = obj.optString("longitude");
			                            }

			                        }
			                    	// Prices depend on the delivery coordinates that settle()
			                    	// sends, so the order is re-priced once an address is known.
			                    	settle(settlewarelist);
							}else{
								//没有收货地址
								tv_addaddress.setVisibility(View.VISIBLE);
								// An empty phone makes the commit check refuse delivery orders
								// until an address is added.
								str_phone = "";
								layout_tel.setVisibility(View.GONE);
								addressLayout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							Toast toast = Toast.makeText(OrderActivity.this,getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
						    toast.setGravity(Gravity.BOTTOM, 0, 150);
						    toast.show();
						}
		                   }
	                    }
	                },
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                        Toast.makeText(getApplicationContext(),
	                                getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
	                        System.out.println("tuuyuu fail:" + error.toString());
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
	        ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Rebuilds the promotion rows. The section is hidden only when the list is empty and
	 * first_order is "0". Each row's tag picks a background colour, and tags not listed keep the
	 * layout's default. Entries whose ptag is not "quan" show a struck-through negative discount,
	 * and "quan" entries show a plain amount. A row whose tag or ptag is missing raises
	 * JSONException and is left out.
	 */
	private void showGiftlistLayout (JSONArray giftlist,String order_first,String user_order_first){
		
		giftlistlayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		if(giftlist.length() == 0 && order_first.equals("0")){
			giftlistlayoutall.setVisibility(View.GONE);
		}else{
			giftlistlayoutall.setVisibility(View.VISIBLE);
		}
		for(int k = 0; k < giftlist.length(); k++){
			View view = inflater.inflate(R.layout.activity_order_gift_item, null);
			TextView gift_label = (TextView)view.findViewById (R.id.gift_label);
			TextView gift_name = (TextView)view.findViewById (R.id.gift_name);
			TextView gift_money = (TextView)view.findViewById (R.id.gift_money);
			try {
				JSONObject jo_gift = (JSONObject)giftlist.get(k);
				gift_label.setText(jo_gift.optString("tag"));
				if(jo_gift.getString("tag").equals("减")){
					gift_label.setBackgroundColor(Color.rgb(244, 126, 155));
				}
				if(jo_gift.getString("tag").equals("送")){
					gift_label.setBackgroundColor(Color.rgb(98, 213, 211));
				}
				if(jo_gift.getString("tag").equals("特")){
					gift_label.setBackgroundColor(Color.rgb(252, 177, 86));
				}
				if(jo_gift.getString("tag").equals("秒")){
					gift_label.setBackgroundColor(Color.rgb(253, 89, 87));
				}
				if(jo_gift.getString("tag").equals("赠")){
					gift_label.setBackgroundColor(Color.rgb(245, 130, 199));
				}
				if(jo_gift.getString("tag").equals("半")){
					gift_label.setBackgroundColor(Color.rgb(255, 135, 101));
				}
				if(jo_gift.getString("tag").equals("折")){
					gift_label.setBackgroundColor(Color.rgb(255, 135, 101));
				}
				if(jo_gift.getString("tag").equals("换")){
					gift_label.setBackgroundColor(Color.rgb(82, 201, 235));
				}
				if(jo_gift.getString("tag").equals("新")){
					gift_label.setBackgroundColor(Color.rgb(0, 215, 147));
				}
				if(jo_gift.getString("tag").equals("首")){
					gift_label.setBackgroundColor(Color.rgb(244, 126, 155));
				}
				gift_name.setText(jo_gift.optString("info"));
				if(!jo_gift.getString("ptag").equals("quan")){
					gift_money.setText("-¥" + jo_gift.optString("discount"));
					gift_money.getPaint().setFlags(gift_money.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}else{
					gift_money.setText("¥" + jo_gift.optString("discount"));
				}
				giftlistlayout.addView(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Rebuilds one row per settled line, including the gifts that settle() appended. The
	 * struck-through old price is sa_price × count; for example "3.5" × "2" shows ¥7.0 after
	 * NumberUtils.format. It is hidden when sa_price and dis_price are the same string.
	 */
	@SuppressLint("InflateParams")
	private void showCommodityLayout (JSONArray settleinfo){
		
		commoditylayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int j = 0; j < settleinfo.length(); j++){
			View view = inflater.inflate(R.layout.activity_order_ware_item, null);
			TextView commodityname = (TextView)view.findViewById (R.id.goodsname);
			TextView commodityspice = (TextView)view.findViewById (R.id.capacity_description);
			TextView commodityprice = (TextView)view.findViewById (R.id.goodsvalue);
			TextView commoditypriceold = (TextView)view.findViewById (R.id.goodsvalue_old);
			commoditypriceold.getPaint().setFlags(commoditypriceold.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			TextView commoditycount = (TextView)view.findViewById (R.id.goodscount);
			ImageView img_good = (ImageView) view.findViewById (R.id.cartitemimg);
			try {
				JSONObject jo_info = (JSONObject) settleinfo.get(j);
				commodityname.setText(jo_info.optString("description"));
				commodityspice.setText(jo_info.optString("cap_description"));
				commodityprice.setText("¥" + jo_info.optString("price"));
				commoditycount.setText("X " + jo_info.optString("count"));
				commoditypriceold.setText("¥" + NumberUtils.format(Float.valueOf(jo_info.optString("sa_price")) * Integer.valueOf(jo_info.optString("count"))));
				if(jo_info.optString("sa_price").equals(jo_info.optString("dis_price"))){
					commoditypriceold.setVisibility(View.GONE);
				}else{
					commoditypriceold.setVisibility(View.VISIBLE);
				}
				// Product images load through the shared Volley queue into each row's image view.
				DemoApplication.getInstance().loadBitmaps(img_good,jo_info.optString("product_url"), ByklVolley.getInstance(
						getApplicationContext()).getRequestQueue());
				commoditylayout.addView(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Builds and posts the order. The body holds the points flag, contact and location for the
	 * current order type, pay_type, coupon, remark, store number, a flag to clear the server cart,
	 * the chosen time and order_pickup. The items are merged by product id into product_no/count
	 * pairs. With no items it only shows a notice and sends nothing.
	 */
	private void ty_ordersubmit(ArrayList<CartWareItem> oldcartwarelist){
		JSONObject jsonObject = new JSONObject();
		try {
			
			if(ck_integral.isChecked()){
				jsonObject.put("use_integral", "1");				
			}else{
				jsonObject.put("use_integral", "0");	
			}
			// Delivery orders send the chosen address. Both self-service types send the store's
			// coordinates and name, a fixed building label based on the entry mode, and the typed
			// phone as tel_no, pickup_tel and name.
			if(isSendself.equals("0")){
				
				jsonObject.put("latitude", str_latitude);
				jsonObject.put("longitude", str_longitude);
				jsonObject.put("address", str_address);
				jsonObject.put("building", str_building);
				jsonObject.put("tel_no", str_phone);
				jsonObject.put("name", str_username);
			}else if(isSendself.equals("1")){
				//自提
				jsonObject.put("latitude", DemoApplication.getInstance().getTuuyuu_cvs_no_lat());
				jsonObject.put("longitude", DemoApplication.getInstance().getTuuyuu_cvs_no_lon());
				jsonObject.put("address", DemoApplication.getInstance().getTuuyuu_cvs_name());
				if(getIntent().getStringExtra("isagainorder").equals("1")){
					jsonObject.put("building", "店内自助购订单");
				}else{
					jsonObject.put("building", "到店自提订单");
				}				
				jsonObject.put("tel_no", tv_sendself_phone.getText().toString());
				jsonObject.put("pickup_tel", tv_sendself_phone.getText().toString());
				System.out.println("tuuyuu 订单提交参数：" + DemoApplication.getInstance().getTuuyuu_cvs_name() + "/" + tv_sendself_address.getText().toString() + "/" + tv_sendself_phone.getText().toString());
				jsonObject.put("name", tv_sendself_phone.getText().toString());
			}else if(isSendself.equals("2")){
				//自助购物
				jsonObject.put("latitude", DemoApplication.getInstance().getTuuyuu_cvs_no_lat());
				jsonObject.put("longitude", DemoApplication.getInstance().getTuuyuu_cvs_no_lon());
				jsonObject.put("address", DemoApplication.getInstance().getTuuyuu_cvs_name());
				if(getIntent().getStringExtra("isagainorder").equals("1")){
					jsonObject.put("building", "店内自助购订单");
				}else{
					jsonObject.put("building", "到店自提订单");
				}	
				jsonObject.put("tel_no", tv_sendself_phone.getText().toString());
				jsonObject.put("pickup_tel", tv_sendself_phone.getText().toString());
				System.out.println("tuuyuu 订单提交参数：" + DemoApplication.getInstance().getTuuyuu_cvs_name() + "/" + tv_sendself_address.getText().toString() + "/" + tv_sendself_phone.getText().toString());
				jsonObject.put("name", tv_sendself_phone.getText().toString());
			}
			jsonObject.put("pay_type", payType);
			// A coupon picked on the coupon screen takes precedence; otherwise coupon_id is sent
			// as it stands.
			if(selectcouponlist.size() > 0){
				jsonObject.put("coupon_id", selectcouponlist.get(0).getWareID());	
				System.out.println("tuuyuu使用的优惠劵:" + selectcouponlist.get(0).getWareID());
			}else{
				jsonObject.put("coupon_id", coupon_id);
			}
			jsonObject.put("comments", str_bz);
			jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
			jsonObject.put("cart_delete", "1");//0不清空购物车  1清空购物车
			jsonObject.put("delay_time", delay_time);
			jsonObject.put("order_pickup", isSendself);//订单类型 0配送 1自提 2自助购物
			System.out.println("tuuyuu指定时间:" + delay_time);
			
			// 合并相同商品的数量
			ArrayList<CartWareItem> newcartwarelist = new ArrayList<CartWareItem>();
			for(int i = 0;i < oldcartwarelist.size();i++){
				Boolean iscontain = false;
				for(int j = 0;j < newcartwarelist.size();j++){
					if(oldcartwarelist.get(i).getWareID().equals(newcartwarelist.get(j).getWareID())){
						iscontain = true;
						
						CartWareItem item = newcartwarelist.get(j);
						int intValue = Integer.valueOf((newcartwarelist.get(j).getWareCount()));
						item.setWareCount(String.valueOf(intValue + Integer.valueOf(oldcartwarelist.get(i).getWareCount())));
					}
				}
				if(!iscontain){
					CartWareItem cartWareItem = new CartWareItem();
					cartWareItem.setWareID(oldcartwarelist.get(i).getWareID());
					cartWareItem.setWareID_second(oldcartwarelist.get(i).getWareID_second());
					cartWareItem.setWareName(oldcartwarelist.get(i).getWareName());
					cartWareItem.setMobileSellPrice(oldcartwarelist.get(i).getMobileSellPrice());
					cartWareItem.setWarePrice(oldcartwarelist.get(i).getWarePrice());
					cartWareItem.setCapacity_description(oldcartwarelist.get(i).getCapacity_description());
					cartWareItem.setWareCount(oldcartwarelist.get(i).getWareCount());
					cartWareItem.setWareID_fa(oldcartwarelist.get(i).getWareID_fa());
					newcartwarelist.add(cartWareItem);
				}
			}
			JSONArray ja = new JSONArray();
			for(int i = 0;i < newcartwarelist.size();i++){
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("product_no",newcartwarelist.get(i).getWareID());
				jsonObject2.put("count",newcartwarelist.get(i).getWareCount());
				jsonObject2.put("type", "0");
				ja.put(jsonObject2);
			}
			System.out.println("tuuyuu提交了" + ja.length() + "件商品");
			jsonObject.put("ordersubmit", ja);
			// The check comes after the body is built but before the progress dialog and the
			// request, so an empty order never reaches the server.
			if(ja.length() == 0){
    			Toast.makeText(getApplicationContext(), "请选择商品", 1000).show();
    			return;
    		}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("tuuyuu ordersubmit 参数:" + jsonObject);
		showCustomProgrssDialog();;
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base) + "/ordersubmit",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
	                   System.out.println("tuuyuu ordersubmit success:" + response.toString() + "===" + payType);
	                   // Status "0" with online payment: a total of 0 or less needs no payment, so
	                   // the cart is cleared, this and the favourite and search screens close, the
	                   // home tab is reset and the order result opens. A positive total opens the
	                   // payment screen with the amount, the order id and an origin marker; this
	                   // screen and the cart are left as they are. Cash payment takes the same
	                   // path as a zero total.
	                   if (response.optString("status").equals("0")) {
	                	   if(payType.equals("2")){						//在线支付						  
	                		   if(Float.valueOf(response.optString("money")) <= 0){
	                			   //在线支付的时候，总价<=0，不需要继续支付，跳转到支付成功页
	                			   DemoApplication.getInstance().getCartWareList().clear();
	                			   finish();
	                			   if (FavWarelistActivity.instance != null) {
		       							FavWarelistActivity.instance.finish();
		       			 		}
				        			if(SearchActivity.instance != null){
				        			 	SearchActivity.instance.finish();
				       			 	}
				        			CartHelper.isCurrent = "0";
				        			if(ListenerManager.updateUIListener != null){
				        				ListenerManager.updateUIListener.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
				        			}
	                			   Intent intent = new Intent(getApplicationContext(),SorderActivity.class);
	                			   intent.putExtra("forderID", response.optString("order_id"));
                       				   startActivity(intent);
	                		   }else{
	                			    if (FavWarelistActivity.instance != null) {
										FavWarelistActivity.instance.finish();
						 			}
				        			if(SearchActivity.instance != null){
				        			 	SearchActivity.instance.finish();
				       			 	}
				        			CartHelper.isCurrent = "0";
				        			if(ListenerManager.updateUIListener != null){
				        				ListenerManager.updateUIListener.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
				        			}
		                		    Intent intent = new Intent();
		                		    intent.setClass(OrderActivity.this,WXPayEntryActivity.class);
		                		    intent.putExtra("money", response.optString("money"));
		                		    intent.putExtra("order_id", response.optString("order_id"));
		                		    intent.putExtra("fromactivity", "orderactivity");
		                		    startActivity(intent);	
	                		   }
	                	   }else if(payType.equals("1")){//现金支付
	                		   DemoApplication.getInstance().getCartWareList().clear();
	                		   finish();
	                		   if (FavWarelistActivity.instance != null) {
	       							FavWarelistActivity.instance.finish();
	       			 			}
			        			if(SearchActivity.instance != null){
			        			 	SearchActivity.instance.finish();
			       			 	}
			        			CartHelper.isCurrent = "0";
			        			if(ListenerManager.updateUIListener != null){
			        				ListenerManager.updateUIListener.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
			        			}
                			   Intent intent = new Intent(getApplicationContext(),SorderActivity.class);
                			   intent.putExtra("forderID", response.optString("order_id"));
                			   startActivity(intent);
        	               }	                	   
	                   }else{
	                	    // Any status other than "0" shows the server's msg and keeps the user
	                	    // on this screen to try again.
	                	    Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
	                   }
	                   hideCustomProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
                        System.out.println("tuuyuu fail:" + error.toString());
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
        ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are used. 101 is the remark screen, 108 the coupon screen and 103
		// the exchange screen, matching the request codes started in onClick.
		switch (resultCode) {
		// 结果码与所启动的Activity中的结果码吻合
		case RESULT_OK:
			if (requestCode == 101) {
				str_bz = data.getExtras().getString("orderbz");
				tv_bz.setText(data.getExtras().getString("orderbz"));// 返回并设置值

				str_bz = data.getExtras().getString("orderbz");
				// An empty remark puts the placeholder text back and keeps str_bz as "".
				if(data.getExtras().getString("orderbz").equals("") || data.getExtras().getString("orderbz") == null){
					tv_bz.setText("口味偏好等要求");
					str_bz = "";
				}
			}
			if(requestCode == 108){
				selectcouponlist.clear();
				// The returned list replaces the selection. A pick sets coupon_id to its id; no
				// pick sets coupon_id to "", which the settle reply shows as the choose-a-coupon
				// prompt. Either way the order is re-priced.
				selectcouponlist = (ArrayList<CartWareItem>) data.getSerializableExtra("selectlist");
    			if(selectcouponlist.size() > 0){
    				title_coupon.setText(selectcouponlist.get(0).getWareName());
        			coupon_id = selectcouponlist.get(0).getWareID();
    				settle(settlewarelist);
    			}else{
    				title_coupon.setText("请选择优惠劵");
    				coupon_id = "";
    				settle(settlewarelist);
    			}
			}
			if (requestCode == 103) {//换购商品列表页面保存成功
				selecthglist.clear();
				// settlewarelist is rebuilt from new copies of the initial cart, keeping only id,
				// count and prices, and the picked exchange items are then added to it. Example:
				// initial A×1 with picks A×1 and C×1 gives A×2, C×1. The inner loop only checks
				// the first initWarelist.size() entries, which are the rebuilt cart items.
				selecthglist = (ArrayList<CartWareItem>) data.getSerializableExtra("selectlist");
				settlewarelist.clear();
				for(int i = 0;i < initWarelist.size();i++){
					CartWareItem cwi = new CartWareItem();
					cwi.setWareID(initWarelist.get(i).getWareID());
					cwi.setWareCount(initWarelist.get(i).getWareCount());
					cwi.setMobileSellPrice(initWarelist.get(i).getMobileSellPrice());
					cwi.setWarePrice(initWarelist.get(i).getWarePrice());
					settlewarelist.add(cwi);
				}
	    		System.out.println("tuuyuu 选择的换购返回selecthglist size:" + selecthglist.size());
				for(int i = 0;i < selecthglist.size();i++){
					Boolean iscontain = false;
					for(int j = 0;j < initWarelist.size();j++){
						if(selecthglist.get(i).getWareID().equals(settlewarelist.get(j).getWareID())){
							int newcount = Integer.valueOf(settlewarelist.get(j).getWareCount()) + Integer.valueOf(selecthglist.get(i).getWareCount());
							settlewarelist.get(j).setWareCount(String.valueOf(newcount));
							iscontain = true;
						}
					}
					if(!iscontain){
						settlewarelist.add(selecthglist.get(i));
					}
				}
				
				if(getIntent().getStringExtra("isagainorder").equals("0")){
					settle(settlewarelist);
				}else if(getIntent().getStringExtra("isagainorder").equals("1")){
					settle(settlewarelist);
				}
				
			}
			break;
		default:
			break;
		}
	}	
	/**
	 * Merges the items by product id like ty_ordersubmit(), then POSTs them with the points flag,
	 * store, coupon_id, order type and delivery coordinates to /settle. A status "0" reply
	 * refreshes every priced part of the screen. Any reply, whatever its status, enables commit
	 * and hides the progress dialog; a network error only hides the dialog.
	 */
	private void settle(ArrayList<CartWareItem> oldcartwarelist){
		JSONObject jsonObject = new JSONObject();
		try {
			// 合并相同商品的数量
			ArrayList<CartWareItem> mcartwarelist = new ArrayList<CartWareItem>();
			for(int i = 0;i < oldcartwarelist.size();i++){
				Boolean iscontain = false;
				for(int j = 0;j < mcartwarelist.size();j++){
					if(oldcartwarelist.get(i).getWareID().equals(mcartwarelist.get(j).getWareID())){
						iscontain = true;
						
						CartWareItem item = mcartwarelist.get(j);
						int intValue = Integer.valueOf((mcartwarelist.get(j).getWareCount()));
						String count = String.valueOf(intValue + Integer.valueOf(oldcartwarelist.get(i).getWareCount()));
						item.setWareCount(count);
					}
				}
				if(!iscontain){
					CartWareItem cartWareItem = new CartWareItem();
					cartWareItem.setWareID(oldcartwarelist.get(i).getWareID());
					cartWareItem.setWareID_second(oldcartwarelist.get(i).getWareID_second());
					cartWareItem.setWareName(oldcartwarelist.get(i).getWareName());
					cartWareItem.setMobileSellPrice(oldcartwarelist.get(i).getMobileSellPrice());
					cartWareItem.setWarePrice(oldcartwarelist.get(i).getWarePrice());
					cartWareItem.setCapacity_description(oldcartwarelist.get(i).getCapacity_description());
					cartWareItem.setWareCount(oldcartwarelist.get(i).getWareCount());
					cartWareItem.setWareID_fa(oldcartwarelist.get(i).getWareID_fa());
					mcartwarelist.add(cartWareItem);
				}
			}
			JSONArray ja = new JSONArray();
			for(int i = 0;i < mcartwarelist.size();i++){
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("product_no",mcartwarelist.get(i).getWareID());
				jsonObject2.put("count",mcartwarelist.get(i).getWareCount());
				jsonObject2.put("type", "0");
				ja.put(jsonObject2);
			}
			jsonObject.put("settle", ja);
			if(ck_integral.isChecked()){
				jsonObject.put("use_integral", "1");				
			}else{
				jsonObject.put("use_integral", "0");	
			}
			jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
			jsonObject.put("coupon_id", coupon_id);
			jsonObject.put("order_pickup", isSendself);//1自提
			jsonObject.put("latitude", str_latitude);
			jsonObject.put("longitude", str_longitude);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showCustomProgrssDialog();
		System.out.println("tuuyuu settle jsonObject:" + jsonObject.toString());
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base) + "/settle",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
	                   System.out.println("tuuyuu settle order success:" + response.toString());
	                   if (response.optString("status").equals("0")) {
	                	   // The store label prefix follows the entry mode; the store name comes
	                	   // from the application object and the address from the reply.
	                	   if(getIntent().getStringExtra("isagainorder").equals("1")){
	                		   tv_sendself_address.setText("购物门店:" + DemoApplication.getInstance().getTuuyuu_cvs_name() + "（" + response.optString("store_address") + "）");
	                	   }else if(getIntent().getStringExtra("isagainorder").equals("0")){
	                		   tv_sendself_address.setText("自提门店:" + DemoApplication.getInstance().getTuuyuu_cvs_name() + "（" + response.optString("store_address") + "）");
	                	   }
	                	   
	                		   // The pickup phone is refilled from the saved phone number on every
	                		   // successful settle, replacing whatever was typed.
	                		   tv_sendself_phone.setText(getSharedPreferences("data_file", MODE_APPEND).getString("phoneNo", "") + "");
	                	   try {
							// delay_time goes back to the estimated time, so a time chosen earlier
							// does not survive re-pricing.
							delay_time = DemoApplication.getInstance().getAfterDate_HHMMSS(response.optString("deliver_time"), 0);
	                	   
	                	   } catch (ParseException e2) {
							e2.printStackTrace();
	                	   }
	                	   // Characters 10 to 15 keep the space before HH:mm, which the label uses
	                	   // right after "大约".
	                	   deliver_time.setText("(大约" + response.optString("deliver_time").substring(10, 16) + "送达)");
	                	   
	                	   // Saved so the time popups can step from this estimate.
	                	   str_deliver_time = response.optString("deliver_time");
	                	   try {
							tv_sendself_time.setText(DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time, 0).substring(11, 16) + "");
	                	   } catch (ParseException e2) {
							e2.printStackTrace();
	                	   }
	                	   freight.setText("¥" + response.optString("freight"));
	                	   deliver_beg = response.optString("deliver_beg");
	                	   deliver_end = response.optString("deliver_end");
	                	   // The points checkbox is hidden when the usable points, formatted to
	                	   // one decimal place, equal 0.
	                	   if(Float.valueOf(NumberUtils.format(response.optString("integral_usable"), 1)) == 0){
	                		   ck_integral.setVisibility(View.GONE);
	                	   }else{
	                		   ck_integral.setVisibility(View.VISIBLE);
	                	   }
	                	   tv_allintegral.setText("(可用兔币:" + NumberUtils.format(response.optString("integral_usable"), 1) + ")");
					// Discount and total are written to both the plain and the second set of
					// labels, and the total also goes into the bottom bar text.
					tv_dismoney.setText("¥" + NumberUtils.format(response.optString("discount")));
					tv_money.setText("¥" +  NumberUtils.format(response.optString("money")));
					tv_dismoney2.setText("¥" +  NumberUtils.format(response.optString("discount")));
					tv_money2.setText("¥" +  NumberUtils.format(response.optString("money")));
					tv_all.setText("总计¥" +  NumberUtils.format(response.optString("money")));
					
					try {
						JSONArray ja_info = response.getJSONArray("settle_info");
						JSONArray ja_gift = response.getJSONArray("gift");
						// 赠品并入商品列表一起显示
						for(int m = 0;m < ja_gift.length();m++){
							JSONObject jo_gift = ja_gift.getJSONObject(m);
							ja_info.put(jo_gift);
						}
						showCommodityLayout(ja_info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						JSONArray ja_couponlist = response.getJSONArray("coupon");
						// Coupon row states: coupon_id "" shows the choose prompt, an empty coupon
						// list shows none-available and disables the row, and otherwise the row is
						// enabled. While coupon_id is still "0" the first coupon's title is shown.
						// couponlist is rebuilt with coupon_id as id, title as name, off as price,
						// full as count and valid_time in the stock field.
						if(coupon_id.equals("")){
							title_coupon.setText("请选择优惠劵");
							layout_coupon.setVisibility(View.VISIBLE);
							layout_coupon.setClickable(true);
						}else if(ja_couponlist.length() == 0){
							title_coupon.setText("没有可使用的优惠劵");
							layout_coupon.setClickable(false);
						}else{
							layout_coupon.setVisibility(View.VISIBLE);
							layout_coupon.setClickable(true);
							if(coupon_id.equals("0")){
		            			JSONObject jotemp = (JSONObject) ja_couponlist.get(0);
		            			title_coupon.setText(jotemp.optString("title"));		            			
		            		}
							couponlist.clear();
							for(int j = 0;j < ja_couponlist.length();j++){
								JSONObject jo_hg = ja_couponlist.getJSONObject(j);
			            		CartWareItem hgitem = new CartWareItem();
			            		hgitem.setWareID(jo_hg.optString("coupon_id"));
			            		hgitem.setWareName(jo_hg.optString("title"));
			            		hgitem.setWarePrice(jo_hg.optString("off"));
			            		hgitem.setWareCount(jo_hg.optString("full"));
			            		hgitem.setStock_qty(jo_hg.optString("valid_time"));
								
								couponlist.add(hgitem);
		            		}
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						JSONArray ja_hglist = response.getJSONArray("exchg");
						// With no exchange offers, the row shows the spend threshold from the last
						// cart promotion whose ptag is "huan" and cannot be opened; without such a
						// promotion the amount is empty.
						if(ja_hglist.length() == 0){
							String amount = "";
							for(int p = 0;p < DemoApplication.getInstance().getCartPrompList().size();p++){
			                    if(DemoApplication.getInstance().getCartPrompList().get(p).getPtag().equals("huan")){
			                    	amount = DemoApplication.getInstance().getCartPrompList().get(p).getAmount();
			                    }
			                }
							layout_hg.setVisibility(View.VISIBLE);
							title_hg.setText("满" + amount + "元可参加换购活动");
							layout_hg.setClickable(false);
						}else{
							layout_hg.setVisibility(View.VISIBLE);
							layout_hg.setClickable(true);
							hglist.clear();
							// Only offers whose JSON stock_qty is not "0" go into hglist. The
							// item's stock field ends up holding the reply's count, because the
							// second setStock_qty call replaces the first. If every offer is out
							// of stock, the row shows a sold-out message and is disabled.
							Boolean isShouqing = true;
							for(int j = 0;j < ja_hglist.length();j++){
								JSONObject jo_hg = ja_hglist.getJSONObject(j);
			            		CartWareItem hgitem = new CartWareItem();
			            		hgitem.setWareID(jo_hg.optString("product_no"));
			            		hgitem.setWareName(jo_hg.optString("description"));
			            		hgitem.setWarePrice(jo_hg.optString("sa_price"));
			            		hgitem.setWareCount(String.valueOf(0));
			            		hgitem.setStock_qty(jo_hg.optString("stock_qty"));
			            		hgitem.setCapacity_description(jo_hg.optString("capacity_description"));
			            		
			            		hgitem.setListImg(jo_hg.optString("product_url"));
			            		hgitem.setMobileSellPrice(jo_hg.optString("exchg_price"));
			            		hgitem.setStock_qty(jo_hg.optString("count"));
			            		
			            		if(!jo_hg.optString("stock_qty").equals("0")){
			            			hglist.add(hgitem);
			            			isShouqing = false;			            			
			            		}
			            		
							}
							if(isShouqing){
								layout_hg.setClickable(false);
								title_hg.setText("换购商品已抢光");
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						// Promotion rows come from promo_list; first_order decides whether the
						// section stays visible when that list is empty.
						JSONArray ja_giftlist = response.getJSONArray("promo_list");
						String order_first = response.optString("first_order");
						String user_order_first = response.optString("user_first_order");
						showGiftlistLayout(ja_giftlist, order_first, user_order_first);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
	                   }

	                   // Runs for any reply, so commit becomes available even when settle returned
	                   // a non-zero status.
	                   commitbtn.setClickable(true);
	                   hideCustomProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
                        System.out.println("tuuyuu fail:" + error.toString());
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
        ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	/**
	 * POSTs the order id to /prepay, and on status "0" hands the reply to yangtaowxtest() to open
	 * WeChat payment. The progress dialog is hidden on both success and error.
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
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base) + "/prepay",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
	                   System.out.println("tuuyuu prepay success:" + response.toString());
	                   if (response.optString("status").equals("0")) {
	                	   yangtaowxtest(response);
	                   }
	                   hideCustomProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
                        System.out.println("tuuyuu fail:" + error.toString());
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
        ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	/**
	 * Copies the prepay reply's fields into a WeChat PayReq and sends it through the API
	 * registered in onCreate; a field missing from the reply is sent as an empty string.
	 */
	private void yangtaowxtest(JSONObject jo){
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
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();			
			break;
		case R.id.layout_address:
			// With no stored addresses this opens the new-address screen, otherwise the address
			// list; both are told they were opened from checkout, and onResume reloads addresses
			// on return.
			if(addressData.size() == 0){
				Intent intent = new Intent(this, AddressnewActivity.class);
				intent.putExtra("fromorder", "1");
		        startActivity(intent);
			}else{
				Intent intent = new Intent(getApplicationContext(), AddressActivity.class);
		        intent.putExtra("fromorder", "1");
		        startActivity(intent);
			}

	        break;
		case R.id.commitBtn:
			// Delivery orders need a phone and coordinates. The straight-line distance in metres
			// from the store to the address must also be under the service distance × 1000; for
			// example a setting of "3" rejects 3000 m or more. Both self-service types need an
			// 11-character pickup phone.
			if(isSendself.equals("0")){
				if (str_phone.equals("") || str_phone == null || po_lat.equals("") || po_lon.equals("")) {			
	    			Toast.makeText(getApplicationContext(), "请选择收货地址", 1000).show();
	    			break;
	    		}
	    		LatLng latlngA = new LatLng(Float.valueOf(DemoApplication.getInstance().getTuuyuu_cvs_no_lat()), Float.valueOf(DemoApplication.getInstance().getTuuyuu_cvs_no_lon()));
				LatLng latlngB = new LatLng(Float.valueOf(po_lat), Float.valueOf(po_lon));
				float distance = backMarkerDistance(latlngA, latlngB);
				System.out.println("tuuyuu 新增地址判断距离:"+latlngA+"/"+latlngB+"/"+distance);
				if(distance >= (Double.valueOf(DemoApplication.getInstance().getTuuyuu_service_distance()) * 1000)){
					Toast.makeText(getApplicationContext(), "此地址不在配送范围内", 1000).show();
	    			break;
				}
			}else if(isSendself.equals("1")){
				if(tv_sendself_phone.getText().toString() == null || tv_sendself_phone.getText().toString().length() != 11){
					Toast.makeText(getApplicationContext(), "请填写正确的取货手机号", 1000).show();
	    			break;
	    		}
			}else if(isSendself.equals("2")){
				if(tv_sendself_phone.getText().toString() == null || tv_sendself_phone.getText().toString().length() != 11){
					Toast.makeText(getApplicationContext(), "请填写正确的取货手机号", 1000).show();
	    			break;
	    		}
			}
			
    		// Online payment submits at once. Cash payment asks for confirmation in a dialog that
    		// cannot be dismissed by touching outside it. Any other payType does nothing.
    		if(payType.equals("2")){
				ty_ordersubmit(settlewarelist);
    		}else if(payType.equals("1")){
				confirmDeleteDialog = new AlertDialog.Builder(this).create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(R.layout.activity_hdfk_dialog);
				// 设置不可点击空白部分取消
				confirmDeleteDialog.setCanceledOnTouchOutside(false);
				TextView tv_confirm_delete2 = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete2 = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_cancel_delete);
				TextView view1=(TextView)confirmDeleteDialog.getWindow().findViewById(R.id.title);

				tv_confirm_delete2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ty_ordersubmit(settlewarelist);
						confirmDeleteDialog.dismiss();
					}
				});
				tv_cancel_delete2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDeleteDialog.dismiss();
					}
				});
				break;
    		}

			break;
		case R.id.layout_hg:
            // Opens the exchange screen with the in-stock offers and the current picks; its result
            // (103) rebuilds settlewarelist.
            Intent intenthg = new Intent(this, HgWarelistActivity.class);
            intenthg.putExtra("hglist", hglist);
            intenthg.putExtra("selectlist", selecthglist);
            startActivityForResult(intenthg, 103);
			break;
		case R.id.layout_coupon:
            // The coupon screen also gets the current settle list; its result (108) sets coupon_id
            // and re-prices.
            Intent intentcoupon = new Intent(this, CouponOrderlistActivity.class);
            intentcoupon.putExtra("couponlist", couponlist);
            intentcoupon.putExtra("selectlist", selectcouponlist);
            intentcoupon.putExtra("settle", settlewarelist);
            startActivityForResult(intentcoupon, 108);
			break;
		case R.id.layout_bz:
			// The current remark is passed in so the remark screen can show it for editing; its
			// result returns as request 101.
			Intent intent_bz = new Intent(this, OrderBZActivity.class);
			intent_bz.putExtra("bz", str_bz);
	        startActivityForResult(intent_bz, 101);
			
			break;
		default:
			break;
		}
	}
	public Double getTempCrash() {
		return tempCrash;
	}

	public Double setTempCrash(double crash) {
		tempCrash = crash;
		return crash;
	}

	private double tempCrash;

	/**
	 * Left empty; the views are bound in onCreate instead.
	 */
	@Override
	protected void findViewById() {
		
	}
	/**
	 * Straight-line distance in metres between the two points from AMapUtils, used only by the
	 * commit check against the service distance.
	 */
	private float backMarkerDistance(LatLng mlatlngA,LatLng mlatlngB) {
	       
	       
	       float distance = AMapUtils.calculateLineDistance(mlatlngA,mlatlngB);
	       return distance;
	}
}

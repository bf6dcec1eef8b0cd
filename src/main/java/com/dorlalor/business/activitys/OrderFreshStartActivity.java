/*
 * Runs a checkout for a single product. It asks the server to price the order (settle), shows the
 * item rows, fees and coin balance that come back, and lets the user pick courier delivery or
 * store pickup and a time slot. It then submits the order and opens either an order page or the
 * payment screen. Every input that can change the price (delivery mode, coin checkbox, a reloaded
 * address list) calls settle again, and each settle reply rewrites the price labels, the base
 * delivery time and the pickup phone. The product number, count, group fields and the isagainorder
 * flag come from the launching Intent and are read again on every request. The mode string
 * isSendself, the chosen address fields and delay_time are shared state that is read at submit
 * time.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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
import com.dorlalor.business.interfaces.ListenerManager;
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
 * Implements OnClickListener so that the submit button, the address row and the remark row share
 * one dispatcher, onClick, which switches on the view id.
 */
public class OrderFreshStartActivity extends BaseFragmentActivity implements OnClickListener {
	private ImageView iv_back;// 返回按钮
	private LinearLayout layout_tel;// 添加地址 修改地址
	private LinearLayout tv_addaddress;
	private TextView tv_bz;
	private TextView lb_ljsc;
	private TextView tv_total;// 总计
	private TextView tv_userintegral;// 使用积分
	private TextView tv_money;// 应付金额
	private TextView tv_dismoney;// 运费
	private TextView tv_money2;// 应付金额
	private TextView tv_dismoney2;// 运费
	private TextView tv_allintegral;// 兔币全部
	/**
	 * Fields of the delivery address in use, filled by getAddressDate from the first or the
	 * default entry. An empty str_phone is how the courier submit check knows that no address is
	 * selected.
	 */
	private String str_username="";// 姓名
	private String str_phone="";// 电话
	private String str_address="";// 地址
	private String str_building="";// 楼号
	private String str_latitude="";// 纬度
	private String str_longitude="";// 经度
	/**
	 * One map per saved address, with JSON null values stored as empty text. Its size decides
	 * whether the address row opens the new-address screen or the address list.
	 */
	private List<Map<String,String>> addressData=new ArrayList<Map<String,String>>();
	private TextView username;// 姓名
	private TextView phone;// 电话
	private TextView tv_address;// 地址
	private LinearLayout commoditylayout;
	private LinearLayout giftlistlayout;
	private LinearLayout giftlistlayoutall;
	private TextView tv_paytype;// 支付方式
	private TextView tv_staffsend;// 员工送货
	private TextView tv_sendself;// 到店自取
	private TextView tv_staffsend_small;// 员工送货
	private TextView tv_sendself_small;// 到店自取
	private TextView tv_sendself_address;// 自取门店
	private EditText tv_sendself_phone; // 取货电话
	private TextView tv_sendself_time;// 取货时间
	private RelativeLayout layout_sendself_time;// 取货时间
	private RelativeLayout layout_sendself_word;// 提货须知
	private RelativeLayout rl_sendself_phone;
	private PopupWindow popuWindow1;
	/**
	 * Backing list shared by all three popups. Each popup clears and refills it, and its click
	 * handler reads rows by position, so the list always describes the popup opened most recently.
	 */
	ArrayList<HashMap<String,String>> personList=new ArrayList<HashMap<String,String>>();
	private TextView commitbtn;
	private AlertDialog confirmDeleteDialog=null;
	/**
	 * Payment type sent as pay_type: "2" is online payment and "1" is cash, matching the rows
	 * built in initPopuWindow1. onClick and the submit reply both branch on it.
	 */
	private String payType="2";
	private RelativeLayout layout_bz;
	/**
	 * Remark text returned by OrderBZActivity and sent as "comments". It is empty when the user
	 * left the remark blank.
	 */
	String str_bz="";
	List<Map<String,String>> groupData=new ArrayList<Map<String,String>>();
	List<List<Map<String,String>>> childData=new ArrayList<List<Map<String,String>>>();
	private CheckBox ck_integral;
	/**
	 * Ticker thread that sends what=1 to handler once a second until onDestroy interrupts it.
	 */
	Thread th;
	Handler handler;
	Runnable MyThread;
	/**
	 * Coordinates of the selected address, used for the distance check in onClick. They stay empty
	 * until an address loads, and while empty they block courier submission.
	 */
	private String po_lat="";
	private String po_lon="";
	private RelativeLayout layout_paytype;
	private RelativeLayout layout_sendself_detail;
	private RelativeLayout layout_address;
	private RelativeLayout addressLayout;
	/**
	 * Fulfilment mode, sent as order_pickup. "0" is courier delivery to the user's address, "1" is
	 * store pickup, and "2" is the pickup mode used when isagainorder is "1". It decides which
	 * location and contact fields settle and ty_ordersubmit send.
	 */
	private String isSendself="0";
	private TextView deliver_time;
	private RelativeLayout layout_selecttime;
	private PopupWindow popuWindow_date;
	/**
	 * Full timestamp of the chosen delivery time, sent with the order. settle resets it from the
	 * server's deliver_time, and a pick in initPopuWindow_date replaces it.
	 */
	private String delay_time;
	/**
	 * Base time (the server's deliver_beg) from which both time pickers build their slot lists. It
	 * is null until the first successful settle.
	 */
	private String str_deliver_time;
	private PopupWindow popuWindow_sendself_date;
	private String deliver_beg;
	private String deliver_end;
	private Bundle bundle;
	private String fresh_type="";
	protected JSONArray list;
	private OnCheckedChangeListener checkEvent=new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.getId();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_freshstart);
		instance=this;
		// api is the client that yangtaowxtest uses to hand a prepared payment request to WeChat,
		// so it has to be created and registered here before any payment call.
		api = WXAPIFactory.createWXAPI(OrderFreshStartActivity.this,"YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		fresh_type=getIntent().getStringExtra("fresh_type");
		
		// The handler is created with no looper argument on the main thread, so the once-a-second
		// ticks from MyThread are handled on the UI thread.
		handler=new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 1:
					isLX.booleanValue();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		username=(TextView) findViewById(R.id.userName);
		phone=(TextView) findViewById(R.id.phoneNumber);
		tv_address=(TextView) findViewById(R.id.address);
		layout_address=(RelativeLayout) findViewById(R.id.layout_address);
		tv_addaddress=(LinearLayout) findViewById(R.id.tv_addaddress);
		layout_tel=(LinearLayout) findViewById(R.id.layout_tel);
		addressLayout=(RelativeLayout) findViewById(R.id.addressLayout);
		
		// The row is not clickable until getAddressDate gets a status "0" reply. This stops it
		// from opening an address screen before the address list is known.
		layout_address.setOnClickListener(this);
		layout_address.setClickable(false);
		
		tv_total=(TextView) findViewById(R.id.priceall);
		tv_userintegral=(TextView) findViewById(R.id.integral);
		tv_dismoney=(TextView) findViewById(R.id.dismoney);
		tv_money=(TextView) findViewById(R.id.paymoney);
		
		tv_dismoney2=(TextView) findViewById(R.id.dismoney2);
		tv_money2=(TextView) findViewById(R.id.paymoney2);
		tv_all=(TextView) findViewById(R.id.all);
		
		layout_selecttime=(RelativeLayout) findViewById(R.id.layout_selecttime);
		lb_ljsc=(TextView) findViewById(R.id.lb_ljsc);
		// Opens the courier time-slot picker, which builds its slots from str_deliver_time as set
		// by settle.
		layout_selecttime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopuWindow_date();
			}
		});
		tv_allintegral=(TextView) findViewById(R.id.allintegral);
		
		tv_paytype=(TextView) findViewById(R.id.tv_paytype);
		tv_staffsend=(TextView) findViewById(R.id.tv_staffsend);
		tv_sendself=(TextView) findViewById(R.id.tv_sendself);
		tv_staffsend_small=(TextView) findViewById(R.id.tv_staffsend_small);
		tv_sendself_small=(TextView) findViewById(R.id.tv_sendself_small);
		
		// The small label of the unselected mode acts as its tab button. Tapping it switches modes
		// and re-prices.
		tv_staffsend_small.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_staffsend();
			}
		});
		
		tv_sendself_small.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_sendself();
			}
		});
		
		layout_sendself_detail=(RelativeLayout) findViewById(R.id.layout_sendself_detail);
		tv_sendself_address=(TextView) findViewById(R.id.sendself_address);
		tv_sendself_phone=(EditText) findViewById(R.id.sendself_phone);
		tv_sendself_time=(TextView) findViewById(R.id.sendself_time);
		tv_sendself_time.setText("08:30-21:00");
		layout_sendself_time=(RelativeLayout) findViewById(R.id.layout_sendself_time);
		
		rl_sendself_phone=(RelativeLayout) findViewById(R.id.rl_sendself_phone);
		// Touching the phone row makes the field focusable again. onResume clears its focus so the
		// keyboard does not come up when the screen returns.
		rl_sendself_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sendself_phone.setFocusableInTouchMode(true);
			}
		});
		layout_sendself_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopuWindow_sendself_date();
			}
		});
		commoditylayout=(LinearLayout) findViewById(R.id.commoditylayout);
		giftlistlayout=(LinearLayout) findViewById(R.id.layout_giftlist);
		giftlistlayoutall=(LinearLayout) findViewById(R.id.layout_giftlist_all);
		commitbtn=(TextView) findViewById(R.id.commitBtn);
		// Stays unclickable until a settle reply arrives (see the end of settle's reply handler).
		commitbtn.setClickable(false);
		
		ck_integral=(CheckBox) findViewById(R.id.check);
		// Any change to the coin checkbox re-prices the order. Both isagainorder values take the
		// same path; any other value does nothing.
		ck_integral.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(getIntent().getStringExtra("isagainorder").equals("0")){
					settle(getIntent().getStringExtra("wareID"));
				}else if(getIntent().getStringExtra("isagainorder").equals("1")){
					settle(getIntent().getStringExtra("wareID"));
				}
			}
		});
		
		iv_back=(ImageView) findViewById(R.id.back);
		iv_back.setFocusable(true);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		commitbtn.setOnClickListener(this);
		commitbtn.setClickable(false);
		
		addressData.clear();
		
		bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		
		bundle.putString("payType", "4");
		
		layout_bz=(RelativeLayout) findViewById(R.id.layout_bz);
		layout_bz.setOnClickListener(this);
		tv_bz=(TextView) findViewById(R.id.tv_bz);
		
		deliver_time=(TextView) findViewById(R.id.deliver_time);
		// isagainorder "1" means in-store shopping: pickup mode with the tab labels renamed. "0"
		// starts in courier mode. The extra must be present, because equals is called on its
		// value.
		if(getIntent().getStringExtra("isagainorder").equals("1")){
			tab_sendself();
			tv_sendself.setText("店内自助购物");
			tv_staffsend.setText("骑手协助送货");
			tv_sendself_small.setText("店内自助购物");
			tv_staffsend_small.setText("骑手协助送货");
		}else if(getIntent().getStringExtra("isagainorder").equals("0")){
			tab_staffsend();
		}
		
		layout_sendself_word=(RelativeLayout) findViewById(R.id.layout_sendself_word);
		layout_sendself_word.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SendSelfWebviewActivity.class);
				startActivity(intent);
			}
		});
		
		// Runs after the branch above, so the screen opens in the pickup tab either way. As a
		// result onCreate sends two settle requests in both cases, one from each tab call.
		tab_sendself();
		
		// Starts the ticker. The interrupt in onDestroy makes sleep throw, which ends its loop.
		MyThread=new MyThread();
		th=new Thread(MyThread);
		th.start();
	}
	
	/**
	 * Switches to courier delivery: the large courier label and the small pickup label become
	 * visible, pickup details hide, and the time and address rows show. It then sets mode "0" and
	 * re-prices with the user's address coordinates.
	 */
	private void tab_staffsend() {
		tv_staffsend.setVisibility(View.VISIBLE);
		tv_staffsend_small.setVisibility(View.INVISIBLE);
		tv_sendself.setVisibility(View.INVISIBLE);
		tv_sendself_small.setVisibility(View.VISIBLE);
		layout_sendself_detail.setVisibility(View.GONE);
		isSendself="0";
		layout_selecttime.setVisibility(View.VISIBLE);
		layout_address.setVisibility(View.VISIBLE);
		settle(getIntent().getStringExtra("wareID"));
	}
	
	/**
	 * Switches to pickup: the mode is "2" when isagainorder is "1", otherwise "1". It hides the
	 * courier time and address rows and re-prices. In mode "2", settle sends no coordinates.
	 */
	private void tab_sendself() {
		tv_staffsend.setVisibility(View.INVISIBLE);
		tv_staffsend_small.setVisibility(View.VISIBLE);
		tv_sendself.setVisibility(View.VISIBLE);
		tv_sendself_small.setVisibility(View.INVISIBLE);
		layout_sendself_detail.setVisibility(View.VISIBLE);
		if(getIntent().getStringExtra("isagainorder").equals("1")){
			isSendself="2";
		}else{
			isSendself="1";
		}
		
		layout_selecttime.setVisibility(View.GONE);
		layout_address.setVisibility(View.GONE);
		settle(getIntent().getStringExtra("wareID"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Moves focus to the back arrow so that the pickup phone field is not focused when the
		// screen shows.
		iv_back.requestFocus();
		tv_sendself_phone.clearFocus();
		getAddressDate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isLX=false;
		th.interrupt();
		th=null;
		// Clears the static reference only if it still points to this screen, so destroying an
		// older screen does not erase a newer screen's reference.
		if(instance==this){
			instance=null;
		}
	}
	
	/**
	 * Static handle to the live checkout screen, set in onCreate and cleared in onDestroy.
	 */
	public static OrderFreshStartActivity instance = null;
	Boolean isLX=true;
	@SuppressLint("InflateParams")
	private void initPopuWindow1() {
		RelativeLayout layout_main=(RelativeLayout) findViewById(R.id.layout_main);
		
		View contentView1 = LayoutInflater.from(this).inflate(R.layout.layout_pop_coupon, null);
		// -1 is MATCH_PARENT, so the popup covers the whole window in both directions.
		popuWindow1 = new PopupWindow(contentView1,-1, -1);
		popuWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow1.setOutsideTouchable(true);
	    // Being focusable lets the popup take key events such as Back. Outside touches also
	    // dismiss it.
	    popuWindow1.setFocusable(true);
		
		ListView listView1=(ListView) contentView1.findViewById(R.id.listView1);
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		personList.clear();
		HashMap<String,String>map1=new HashMap<String,String>();
		HashMap<String,String>map2=new HashMap<String,String>();
		
		map1.put("id", "2");
		map1.put("name", "在线支付");
		
		map2.put("id", "1");
		map2.put("name", "现金支付");
		
		personList.add(map1);
		personList.add(map2);
		
		OrderCouponAdapter adapter2=new OrderCouponAdapter(this, personList, R.layout.layout_coupon_simple_item, new String[] {"id","name"}, new int[] {R.id.id,R.id.title});
		listView1.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
		
		listView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_paytype.setText(personList.get(position).get("name"));
				payType=personList.get(position).get("id");
				if (popuWindow1 != null && popuWindow1.isShowing()) {
	    			popuWindow1.dismiss();
	    		}
			}
		});
		
		TextView tv_ok=(TextView) contentView1.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuWindow1 != null && popuWindow1.isShowing()) {
	    			popuWindow1.dismiss();
	    		}
			}
		});
		
		popuWindow1.showAtLocation(layout_main, Gravity.CENTER, 0,0);
		popuWindow1.update();
		// The background is dimmed only after 600 ms and only if the popup is still open, so a
		// popup closed quickly does not leave the window dark. The dismiss listener below restores
		// full opacity.
		new Handler().postDelayed(new Runnable() {  
            public void run() {  
                if (!popuWindow1.isShowing()) {
                	return;
                }
                // 弹出时背景变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();  
                lp.alpha = 0.5f;  
                getWindow().setAttributes(lp);  
            }  
        }, 600);
		popuWindow1.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();  
	            lp.alpha = 1.0f;  
	            getWindow().setAttributes(lp);
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private void initPopuWindow_sendself_date() {
		RelativeLayout layout_main=(RelativeLayout) findViewById(R.id.layout_main);
		
		View contentView1 = LayoutInflater.from(this).inflate(R.layout.layout_pop_coupon, null);
		popuWindow_sendself_date = new PopupWindow(contentView1,-1, -1);
		popuWindow_sendself_date.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_sendself_date.setOutsideTouchable(true);
		popuWindow_sendself_date.setFocusable(true);
		
		ListView listView1=(ListView) contentView1.findViewById(R.id.listView1);
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		personList.clear();
		HashMap<String,String>map1;
		
		// Rows are added from i = 0 with no gaps, so a row's list position equals its i, and the
		// click handler can recompute the slot as position*20. If the hour check throws
		// ParseException, the row is still added.
		for(int i=0;i<100;i++){
			try {
				// Characters 11–12 of the returned text are read as the hour and characters 11–15
				// as HH:m, which fits a "yyyy-MM-dd HH:mm:ss" layout.
				String hour=DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,i*20).substring(11, 13);
				if(hour.equals("00")){
					System.out.println("break:");
					break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			map1=new HashMap<String,String>();
			// The first slot shows the exact base time. Later slots cut the minutes down to the
			// ten: "08:37" becomes "08:3" + "0" = "08:30".
			if(i==0){
				map1.put("id", i+"");
				try {
					map1.put("name",DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,0).substring(11, 16));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
				map1.put("id", i+"");
				try {
					map1.put("name",DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,i*20).substring(11, 15)+"0");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			personList.add(map1);
		}
		
		OrderCouponAdapter adapter2=new OrderCouponAdapter(this, personList, R.layout.layout_coupon_simple_item, new String[] {"id","name"}, new int[] {R.id.id,R.id.title});
		listView1.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
		
		listView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Recomputes the slot text from the position instead of reading the row, using the
				// same rounding as the list. Only the tv_sendself_time label changes here.
				if(!personList.get(position).get("id").equals("0")){
					try {
						tv_sendself_time.setText(DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,position*20).substring(11, 15)+"0");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else{
					try {
						tv_sendself_time.setText(""+DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,0).substring(11, 16));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (popuWindow_sendself_date != null && popuWindow_sendself_date.isShowing()) {
					popuWindow_sendself_date.dismiss();
				}
			}
		});
		
		TextView tv_ok=(TextView) contentView1.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuWindow_sendself_date != null && popuWindow_sendself_date.isShowing()) {
					popuWindow_sendself_date.dismiss();
				}
			}
		});
		
		popuWindow_sendself_date.showAtLocation(layout_main, Gravity.CENTER, 0,0);
		popuWindow_sendself_date.update();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!popuWindow_sendself_date.isShowing()) {
					return;
				}
				// 弹出时背景变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);
		popuWindow_sendself_date.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();  
				lp.alpha = 1.0f;  
				getWindow().setAttributes(lp);
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private void initPopuWindow_date() {
		RelativeLayout layout_main=(RelativeLayout) findViewById(R.id.layout_main);
		
		View contentView1 = LayoutInflater.from(this).inflate(R.layout.layout_pop_coupon, null);
		popuWindow_date = new PopupWindow(contentView1,-1, -1);
		popuWindow_date.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_date.setOutsideTouchable(true);
		popuWindow_date.setFocusable(true);
		
		ListView listView1=(ListView) contentView1.findViewById(R.id.listView1);
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		personList.clear();
		HashMap<String,String>map1;
		
		for(int i=0;i<100;i++){
			try {
				String hour=DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,i*20).substring(11, 13);
				if(hour.equals("00")){
					System.out.println("break:");
					break;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			map1=new HashMap<String,String>();
			map1.put("id", i+"");
			try {
				map1.put("name",DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,i*20).substring(11, 16));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			personList.add(map1);
		}
		
		OrderCouponAdapter adapter2=new OrderCouponAdapter(this, personList, R.layout.layout_coupon_simple_item, new String[] {"id","name"}, new int[] {R.id.id,R.id.title});
		listView1.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
		
		listView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both branches set the same heading. Row 0 shows the HH:mm of str_deliver_time
				// directly; other rows show the computed slot.
				if(!personList.get(position).get("id").equals("0")){
					lb_ljsc.setText("次日送达");
					try {
						deliver_time.setText("("+DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,position*20).substring(11, 16)+")");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else{
					lb_ljsc.setText("次日送达");
					deliver_time.setText("("+str_deliver_time.substring(11, 16)+")");
				}
				try {
					// delay_time keeps the full timestamp at offset position*20, so row 0 gives
					// the base time run through the helper with offset 0.
					delay_time=DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,position*20);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (popuWindow_date != null && popuWindow_date.isShowing()) {
					popuWindow_date.dismiss();
				}
			}
		});
		
		TextView tv_ok=(TextView) contentView1.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuWindow_date != null && popuWindow_date.isShowing()) {
					popuWindow_date.dismiss();
				}
			}
		});
		
		popuWindow_date.showAtLocation(layout_main, Gravity.CENTER, 0,0);
		popuWindow_date.update();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!popuWindow_date.isShowing()) {
					return;
				}
				// 弹出时背景变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);
		popuWindow_date.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();  
				lp.alpha = 1.0f;  
				getWindow().setAttributes(lp);
			}
		});
	}
	
	/**
	 * Fetches the user's saved addresses with a POST that has no body; the session goes in the
	 * SessionID header. It rebuilds addressData, selects one address for delivery, and on a
	 * non-empty list re-prices through settle.
	 */
	private void getAddressDate() {
		addressData.clear();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,getResources().getString(R.string.address_base)+"/address",null,
				new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu address list:"+response.toString());
				// Any status other than "0" leaves the screen as it was, including whether the
				// address row is clickable.
				if(response.optString("status").equals("0")){
					layout_address.setClickable(true);
					try {
						JSONArray array= response.getJSONArray("address");
						if(array.length()!=0){
							tv_addaddress.setVisibility(View.GONE);
							layout_tel.setVisibility(View.VISIBLE);
							addressLayout.setVisibility(View.VISIBLE);
						for(int i=0;i<array.length();i++){
							Map<String,String>map=new HashMap<String,String>();
							JSONObject address=array.getJSONObject(i);
							
							// Copies every key of the address as text. optString returns the
							// string "null" for a JSON null, and that is stored as "".
							Iterator<?> it = address.keys();
							// 遍历jsonObject数据
							for (;it.hasNext();) {
								String key = String.valueOf(it.next());
								String value = address.optString(key);
								if(value.equals("null")){
									value="";
								}
								map.put(key, value);
							}
							addressData.add(map);
								
							// The first address is selected first, then any entry with is_default
							// "1" replaces it. If several entries are marked default, the last one
							// in the array wins.
							if(i==0){
								str_username=address.optString("name");
								str_phone=address.optString("tel_no");
								str_address=address.optString("address");
								str_building=address.optString("building");
								str_latitude=address.optString("latitude");
								str_longitude=address.optString("longitude");
								username.setText(str_username);
								phone.setText(str_phone);
								tv_address.setText(str_address+str_building);
								po_lat=address.optString("latitude");
								po_lon=address.optString("longitude");
							}
							if(address.optString("is_default").equals("1")) {
								str_username=address.optString("name");
								str_phone=address.optString("tel_no");
								str_address=address.optString("address");
								str_building=address.optString("building");
								str_latitude=address.optString("latitude");
								str_longitude=address.optString("longitude");
								username.setText(str_username);
								phone.setText(str_phone);
								tv_address.setText(str_address+str_building);
								po_lat=address.optString("latitude");
								po_lon=address.optString("longitude");
							}
						}
						
						// Re-prices because the courier coordinates may have changed. In the
						// pickup modes settle still runs, but it sends the store's coordinates or
						// none.
						settle(getIntent().getStringExtra("wareID"));
						}else{
							// With no saved addresses, the add-address prompt shows and str_phone
							// is cleared, so the courier submit check asks for an address.
							tv_addaddress.setVisibility(View.VISIBLE);
							str_phone="";
							layout_tel.setVisibility(View.GONE);
							addressLayout.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						Toast toast = Toast.makeText(OrderFreshStartActivity.this,getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0,150);
						toast.show();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
				System.out.println("tuuyuu fail:"+error.toString());
			}
		}) {
			// Every request in this screen sends the same JSON headers plus the session id kept by
			// the application object.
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
	private TextView tv_all;
	
	/**
	 * Sleeps one second, then sends message 1 to handler, with no end of its own. Any exception,
	 * normally the interrupt from onDestroy, ends the loop.
	 */
	public class MyThread implements Runnable{
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					break;
				}
			}
		}
	}
	
	/**
	 * Rebuilds the promotion rows from giftlist. The whole section hides only when the list is
	 * empty and order_first is "0"; otherwise it shows, even with no rows.
	 */
	private void showGiftlistLayout(JSONArray giftlist,String order_first,String user_order_first) {
		giftlistlayout.removeAllViews();//删除所有View的方法
		
		LayoutInflater inflater = LayoutInflater.from(OrderFreshStartActivity.this);
		
		if(giftlist.length()==0&&order_first.equals("0")){
			giftlistlayoutall.setVisibility(View.GONE);
		}else{
			giftlistlayoutall.setVisibility(View.VISIBLE);
		}
		
		for (int k = 0; k < giftlist.length(); k++) {
			final View view = inflater.inflate(R.layout.activity_order_gift_item, null);
			TextView gift_label = (TextView) view.findViewById(R.id.gift_label);
			TextView gift_name = (TextView) view.findViewById(R.id.gift_name);
			TextView gift_money = (TextView) view.findViewById(R.id.gift_money);
			try {
				JSONObject jo_gift=(JSONObject) giftlist.get(k);
				
				gift_label.setText(jo_gift.optString("tag"));
				// Each one-character tag gets its own background colour, and unknown tags keep the
				// layout's default. getString throws for a missing tag, which skips that row,
				// because addView comes last in the try.
				if(jo_gift.getString("tag").equals("减")){
					gift_label.setBackgroundColor(Color.rgb(244,126,155));
				}
				if(jo_gift.getString("tag").equals("送")){
					gift_label.setBackgroundColor(Color.rgb(98,213,211));
				}
				if(jo_gift.getString("tag").equals("特")){
					gift_label.setBackgroundColor(Color.rgb(252,177,86));
				}
				if(jo_gift.getString("tag").equals("秒")){
					gift_label.setBackgroundColor(Color.rgb(253,89,87));
				}
				if(jo_gift.getString("tag").equals("赠")){
					gift_label.setBackgroundColor(Color.rgb(245,130,199));
				}
				if(jo_gift.getString("tag").equals("半")){
					gift_label.setBackgroundColor(Color.rgb(255,135,101));
				}
				if(jo_gift.getString("tag").equals("折")){
					gift_label.setBackgroundColor(Color.rgb(255,135,101));
				}
				if(jo_gift.getString("tag").equals("换")){
					gift_label.setBackgroundColor(Color.rgb(82,201,235));
				}
				if(jo_gift.getString("tag").equals("新")){
					gift_label.setBackgroundColor(Color.rgb(0,215,147));
				}
				if(jo_gift.getString("tag").equals("首")){
					gift_label.setBackgroundColor(Color.rgb(244,126,155));
				}
				
				gift_name.setText(jo_gift.optString("info"));
				// Discounts whose ptag is not "quan" show as a struck-through "-¥" amount. "quan"
				// rows show a plain "¥" amount. A missing ptag throws and skips the row.
				if(!jo_gift.getString("ptag").equals("quan")){
					gift_money.setText("-¥"+jo_gift.optString("discount"));
					gift_money.getPaint().setFlags(gift_money.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//加删除线
				}else{
					gift_money.setText("¥"+jo_gift.optString("discount"));
				}
				
				//将小项添加进大项
				giftlistlayout.addView(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("InflateParams")
	private void showCommodityLayout(JSONArray settleinfo) {
		commoditylayout.removeAllViews();//删除所有View的方法
		
		LayoutInflater inflater = LayoutInflater.from(OrderFreshStartActivity.this);
		for (int j = 0; j < settleinfo.length(); j++) {
			final View view = inflater.inflate(R.layout.activity_order_ware_item, null);
			TextView goodsname = (TextView) view.findViewById(R.id.goodsname);
			TextView capacity_description = (TextView) view.findViewById(R.id.capacity_description);
			TextView goodsvalue = (TextView) view.findViewById(R.id.goodsvalue);
			TextView goodsvalue_old = (TextView) view.findViewById(R.id.goodsvalue_old);
			goodsvalue_old.getPaint().setFlags(goodsvalue_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//加删除线
			TextView goodscount = (TextView) view.findViewById(R.id.goodscount);
			ImageView img_good = (ImageView) view.findViewById(R.id.cartitemimg);
			try {
				JSONObject jo_info=(JSONObject) settleinfo.get(j);
				goodsname.setText(jo_info.optString("product_name"));
				capacity_description.setText(jo_info.optString("cap_description"));
				goodsvalue.setText("¥"+jo_info.optString("sales_total"));
				goodscount.setText("X "+jo_info.optString("count"));
				
				// Overwrites the cap_description text set just above. For example, sales_price
				// 5.5, sku "kg" and sku_desc "fresh" give "¥5.5/kg(fresh)"; with an empty sku_desc
				// the text is "¥5.5/kg".
				if(!jo_info.optString("sku_desc").equals("")){
					capacity_description.setText("¥"+jo_info.optString("sales_price")+"/"+jo_info.optString("sku")+"("+jo_info.optString("sku_desc")+")");
				}else{
					capacity_description.setText("¥"+jo_info.optString("sales_price")+"/"+jo_info.optString("sku"));
				}
				goodsvalue_old.setText("¥"+jo_info.optString("market_total"));
				// Loads the product image into the row through the shared Volley request queue.
				DemoApplication.getInstance().loadBitmaps(img_good,jo_info.optString("product_url"), ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
				settleinfo.length();
				//将小项添加进大项
				commoditylayout.addView(view);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the order body from the current mode, the address or pickup fields, the payment type,
	 * the remark, the store and delay_time. It posts the body to /fordersubmit and routes on the
	 * result. A progress dialog covers the request and is hidden on every reply or error.
	 */
	private void ty_ordersubmit(ArrayList<CartWareItem> oldcartwarelist) {
		JSONObject jsonObject = new JSONObject();
		try {
			if(ck_integral.isChecked()){
				jsonObject.put("use_tuucoin", "1");
			}else{
				jsonObject.put("use_tuucoin", "0");
			}
			
			// Courier mode sends the chosen address. Both pickup modes send the store's
			// coordinates and name, a building label chosen by isagainorder, and the typed phone
			// as tel_no, pickup_tel and name.
			if(isSendself.equals("0")){
				jsonObject.put("latitude", str_latitude);
				jsonObject.put("longitude", str_longitude);
				jsonObject.put("address", str_address);
				jsonObject.put("building", str_building);
				jsonObject.put("tel_no", str_phone);
				jsonObject.put("name", str_username);
			}else if(isSendself.equals("1")){
				jsonObject.put("latitude",DemoApplication.getInstance().getTuuyuu_cvs_no_lat());
				jsonObject.put("longitude",DemoApplication.getInstance().getTuuyuu_cvs_no_lon());
				jsonObject.put("address",DemoApplication.getInstance().getTuuyuu_cvs_name());
				if(getIntent().getStringExtra("isagainorder").equals("1")){
					jsonObject.put("building","店内自助购订单");
				}else{
					jsonObject.put("building","到店自提订单");
				}
				jsonObject.put("tel_no",tv_sendself_phone.getText().toString());
				jsonObject.put("pickup_tel",tv_sendself_phone.getText().toString());
				
				System.out.println("tuuyuu 订单提交参数："+DemoApplication.getInstance().getTuuyuu_cvs_name()+"/"+tv_sendself_address.getText().toString()+"/"+tv_sendself_phone.getText().toString());
				jsonObject.put("name",tv_sendself_phone.getText().toString());
			}else if(isSendself.equals("2")){
				jsonObject.put("latitude",DemoApplication.getInstance().getTuuyuu_cvs_no_lat());
				jsonObject.put("longitude",DemoApplication.getInstance().getTuuyuu_cvs_no_lon());
				jsonObject.put("address",DemoApplication.getInstance().getTuuyuu_cvs_name());
				if(getIntent().getStringExtra("isagainorder").equals("1")){
					jsonObject.put("building","店内自助购订单");
				}else{
					jsonObject.put("building","到店自提订单");
				}
				jsonObject.put("tel_no",tv_sendself_phone.getText().toString());
				jsonObject.put("pickup_tel",tv_sendself_phone.getText().toString());
				
				System.out.println("tuuyuu 订单提交参数："+DemoApplication.getInstance().getTuuyuu_cvs_name()+"/"+tv_sendself_address.getText().toString()+"/"+tv_sendself_phone.getText().toString());
				jsonObject.put("name",tv_sendself_phone.getText().toString());
			}
			
			jsonObject.put("pay_type", payType);
			jsonObject.put("app_order", "1");
			jsonObject.put("comments", str_bz);
			jsonObject.put("store_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
			jsonObject.put("order_pickup", isSendself);
			jsonObject.put("delay_time", delay_time);
			System.out.println("tuuyuu指定时间:"+delay_time);
			
			// The order always holds one line: the product, count and group described by the
			// launch Intent, which is the same line that settle priced.
			JSONArray ja = new JSONArray();
			JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("product_no", getIntent().getStringExtra("wareID"));
				jsonObject2.put("count", getIntent().getStringExtra("count"));
				jsonObject2.put("group_type", getIntent().getStringExtra("group_type"));
				jsonObject2.put("group_id", getIntent().getStringExtra("group_id"));
				ja.put(jsonObject2);
				
			System.out.println("tuuyuu提交了"+ja.length()+"件商品");
			jsonObject.put("ordersubmit", ja);
			
			if(ja.length()==0){
				Toast.makeText(getApplicationContext(), "请选择商品",1000).show();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("tuuyuu"+" ordersubmit 参数:"+jsonObject);
		showCustomProgrssDialog();

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,getResources().getString(R.string.address_base)+"/fordersubmit",jsonObject,
				new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu ordersubmit success:"+response.toString()+"==="+payType);
				// For status "0" with online payment: a money of zero or less needs no payment. In
				// that case the cart is cleared, this screen and any open favourites and search
				// screens close, the home screen is told to show its first tab, and the order page
				// opens with the id as forderID. Otherwise the other two screens close but this
				// one stays, and the payment screen opens.
				if(response.optString("status").equals("0")){
					if(payType.equals("2")){
						if(Float.valueOf(response.optString("money"))<=0){
							DemoApplication.getInstance().getCartWareList().clear();
							
							finish();
							if (FavWarelistActivity.instance != null) {
								FavWarelistActivity.instance.finish();
							}
							if (SearchActivity.instance != null) {
								SearchActivity.instance.finish();
							}
							CartHelper.isCurrent="0";
							if(ListenerManager.updateUIListener!=null){
								ListenerManager.updateUIListener.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
								
							}
							Intent intent = new Intent(getApplicationContext(), SorderFreshStartActivity.class);
							intent.putExtra("forderID", response.optString("order_id"));
							startActivity(intent);
						}else{
							if (FavWarelistActivity.instance != null) {
								FavWarelistActivity.instance.finish();
							}
							if (SearchActivity.instance != null) {
								SearchActivity.instance.finish();
							}
							CartHelper.isCurrent="0";
							if(ListenerManager.updateUIListener!=null){
								ListenerManager.updateUIListener.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
							}
							
							Intent intent = new Intent();
							intent.setClass(OrderFreshStartActivity.this, WXPayEntryActivity.class);
							// The payment screen gets the amount and order id as text, plus
							// fromactivity and order_type values.
							intent.putExtra("money",response.optString("money"));
							intent.putExtra("order_id",response.optString("order_id"));
							intent.putExtra("fromactivity","orderactivity");
							intent.putExtra("order_type","fresh");//生鲜
							startActivity(intent);
						}
					}
					
				}else if(response.optString("status").equals("202")){
					Intent intent = new Intent(OrderFreshStartActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(), response.optString("msg"),1000).show();
				}
				hideCustomProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
				System.out.println("tuuyuu fail:"+error.toString());
				hideCustomProgressDialog();
			}
		}){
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

	/**
	 * Handles the remark screen (request 101). The returned orderbz becomes str_bz and the label
	 * text. An empty remark restores the hint and clears str_bz. Results other than RESULT_OK are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 101:
				str_bz=data.getExtras().getString("orderbz");
				tv_bz.setText(data.getExtras().getString("orderbz"));
				str_bz=data.getExtras().getString("orderbz");
				
				if (data.getExtras().getString("orderbz").equals("")||data.getExtras().getString("orderbz")==null) {
					tv_bz.setText("口味偏好等要求");
					str_bz="";
				}
				break;
			default:
				break;
			}
		}
	}
	
	ArrayList<CartWareItem> settlewarelist =new ArrayList<CartWareItem>();
	/**
	 * Asks /fsettle to price the launch product line for the current mode and coin choice. It then
	 * fills the store label, pickup phone, delivery times, coin balance, fees, totals and item
	 * rows from the reply. Several triggers can send overlapping requests, and each reply
	 * overwrites the labels, so the reply that arrives last is what the screen shows.
	 */
	private void settle(String mproduct_np) {
		JSONObject jsonObject = new JSONObject();
		try {
				JSONArray ja = new JSONArray();
				JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("product_no", mproduct_np);
					jsonObject2.put("count", getIntent().getStringExtra("count"));
					jsonObject2.put("group_type", getIntent().getStringExtra("group_type"));
					jsonObject2.put("group_id", getIntent().getStringExtra("group_id"));
					ja.put(jsonObject2);
			jsonObject.put("settle", ja);
			
			if(ck_integral.isChecked()){
				jsonObject.put("use_tuucoin", "1");
			}else{
				jsonObject.put("use_tuucoin", "0");
			}
			
			jsonObject.put("store_no",DemoApplication.getInstance().getTuuyuu_cvs_no());
			jsonObject.put("order_pickup", isSendself);
			// Coordinates: the user's address in mode "0" and the store's in mode "1". Mode "2"
			// sends no coordinates.
			if(isSendself.equals("0")){
				jsonObject.put("latitude",str_latitude);
				jsonObject.put("longitude", str_longitude);
			}else if(isSendself.equals("1")){
				jsonObject.put("latitude",DemoApplication.getInstance().getTuuyuu_cvs_no_lat());
				jsonObject.put("longitude", DemoApplication.getInstance().getTuuyuu_cvs_no_lon());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("tuuyuu settle jsonObject:"+jsonObject.toString());
		
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,getResources().getString(R.string.address_base)+"/fsettle",jsonObject,
				new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu settle order success:"+response.toString());
				
				if(response.optString("status").equals("0")){
					
					// The store label's prefix follows isagainorder: shopping store for "1",
					// pickup store for "0". The store address comes from the reply.
					if(getIntent().getStringExtra("isagainorder").equals("1")){
						tv_sendself_address.setText("购物门店:"+DemoApplication.getInstance().getTuuyuu_cvs_name()+"（"+response.optString("store_address")+"）");
					}else if(getIntent().getStringExtra("isagainorder").equals("0")){
						tv_sendself_address.setText("自提门店:"+DemoApplication.getInstance().getTuuyuu_cvs_name()+"（"+response.optString("store_address")+"）");
					}
					
					// Each successful settle refills the pickup phone from the phoneNo saved in
					// the "data_file" preferences, replacing anything the user typed.
					SharedPreferences sp = getSharedPreferences("data_file",Context.MODE_APPEND);
					tv_sendself_phone.setText(""+sp.getString("phoneNo", ""));
					
					
					try {
						// delay_time starts as the server's deliver_time and str_deliver_time as
						// deliver_beg. If the user never picks a slot, the order is sent with
						// deliver_time.
						delay_time=DemoApplication.getInstance().getAfterDate_HHMMSS(response.optString("deliver_time"),0);
					} catch (ParseException e2) {
						e2.printStackTrace();
					}
					str_deliver_time=response.optString("deliver_beg");
					
					
					
					try {
						deliver_time.setText("("+DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,0).substring(11, 16)+")");
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					
					try {
						tv_sendself_time.setText(""+DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,0).substring(11, 16));
						
						tv_sendself_time.setText(""+DemoApplication.getInstance().getAfterDate_HHMMSS(str_deliver_time,0).substring(11, 16));
					} catch (ParseException e2) {
						e2.printStackTrace();
					}
					
					deliver_beg=response.optString("deliver_beg");
					deliver_end=response.optString("deliver_end");
					
					// The coin checkbox hides when the usable balance, after NumberUtils.format
					// with 1, parses as zero. The checked state itself is not changed here.
					if(Float.valueOf(NumberUtils.format(response.optString("tuucoin_usable"),1))==0){
						ck_integral.setVisibility(View.GONE);
					}else{
						ck_integral.setVisibility(View.VISIBLE);
					}
					
					tv_allintegral.setText("(可用兔币:"+NumberUtils.format(response.optString("tuucoin_usable"),1)+")");//可用兔币
					tv_dismoney.setText("¥"+NumberUtils.format(response.optString("freight")));//运费
					tv_money.setText("¥"+NumberUtils.format(response.optString("money")));//应付金额
					
					// Freight and the payable amount go to two label pairs so that both show the
					// same figures. tv_all shows the goods total from "price".
					tv_dismoney2.setText("¥"+NumberUtils.format(response.optString("freight")));//运费
					tv_money2.setText("¥"+NumberUtils.format(response.optString("money")));//应付金额
					
					tv_all.setText("总计¥"+NumberUtils.format(response.optString("price")));//订单商品总金额
					
					try {
						// If settle_info is missing, only the item rows are skipped; the figures
						// above are already set.
						JSONArray ja_info=response.getJSONArray("settle_info");
						
						showCommodityLayout(ja_info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(response.optString("status").equals("102")){
					confirmDeleteDialog = new AlertDialog.Builder(OrderFreshStartActivity.this).create();
					confirmDeleteDialog.show();
					confirmDeleteDialog.getWindow().setContentView(R.layout.activity_cuidan_dialog);
					confirmDeleteDialog.setCanceledOnTouchOutside(false);
					TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
					TextView msg = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.msg);
					msg.setText("此地址不在配送范围内，请重新选择地址。");
					tv_confirm_delete.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							confirmDeleteDialog.dismiss();
						}
					});
				}
				// Runs for every server reply whatever the status, so the submit button works once
				// any settle reply arrives. A network error leaves it as it was.
				commitbtn.setClickable(true);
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
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};

		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	/**
	 * Requests payment parameters for an order from /prepay and, on status "0", passes them to
	 * yangtaowxtest. The progress dialog shows before the request and hides on any outcome.
	 */
	private void ty_prepay(String order_id) {
		System.out.println("tuuyuu orderdetail:"+order_id);
		showCustomProgrssDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,getResources().getString(R.string.address_base)+"/prepay",jsonObject,
				new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu prepay success:"+response.toString());
				if(response.optString("status").equals("0")){
					yangtaowxtest(response);
				}
				hideCustomProgressDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
				System.out.println("tuuyuu fail:"+error.toString());
				hideCustomProgressDialog();
			}
		}){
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
	
	private IWXAPI api;
	/**
	 * Copies the server's signed payment fields one-to-one into a PayReq and sends it through api,
	 * the client registered in onCreate. No field is checked or changed here.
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
		req.extData			= "app data"; // optional
		api.sendReq(req);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commitBtn:
			// Courier mode needs a loaded address with a phone and coordinates, and the
			// straight-line distance from the store must be below the service distance. That
			// distance is multiplied by 1000 to compare in metres, so a service distance of "3"
			// allows anything under 3000 m.
			if(isSendself.equals("0")){
				if(str_phone.equals("")||str_phone==null||po_lat.equals("")||po_lon.equals("")){
					Toast.makeText(getApplicationContext(), "请选择收货地址",1000).show();
					return;
				}
				
				// Store and address coordinates are parsed with Float.valueOf, so all four must be
				// numeric text.
				LatLng latlngA = new LatLng(Float.valueOf(DemoApplication.getInstance().getTuuyuu_cvs_no_lat()),Float.valueOf(DemoApplication.getInstance().getTuuyuu_cvs_no_lon()));
				LatLng latlngB = new LatLng(Float.valueOf(po_lat),Float.valueOf(po_lon));
				float distance=backMarkerDistance(latlngA,latlngB);
				System.out.println("tuuyuu 新增地址判断距离:"+latlngA+"/"+latlngB+"/"+distance);
				if(distance>=Double.valueOf(DemoApplication.getInstance().getTuuyuu_service_distance())*1000){
					Toast.makeText(getApplicationContext(), "此地址不在配送范围内",1000).show();
					return;
				}
			}else if(isSendself.equals("1")){
				// Pickup modes only check that the phone is exactly 11 characters long; the
				// characters themselves are not checked.
				if(tv_sendself_phone.getText().toString()==null||tv_sendself_phone.getText().toString().length()!=11){
					Toast.makeText(getApplicationContext(), "请填写正确的取货手机号",1000).show();
					return;
				}
			}else if(isSendself.equals("2")){
				if(tv_sendself_phone.getText().toString()==null||tv_sendself_phone.getText().toString().length()!=11){
					Toast.makeText(getApplicationContext(), "请填写正确的取货手机号",1000).show();
					return;
				}
			}
			
			// Online payment submits at once, while cash payment asks for confirmation in a dialog
			// first. Any other payType does nothing.
			if(payType.equals("2")){
				ty_ordersubmit(settlewarelist);
			}else if(payType.equals("1")){
				confirmDeleteDialog = new AlertDialog.Builder(this).create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(R.layout.activity_hdfk_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);
				TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
				TextView title = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.title);
				tv_confirm_delete.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ty_ordersubmit(settlewarelist);
						confirmDeleteDialog.dismiss();
					}
				});
				tv_cancel_delete.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						confirmDeleteDialog.dismiss();
					}
				});
			}
			
			break;

		case R.id.layout_address:
			// With no saved addresses the row opens the new-address screen, otherwise the address
			// list. Both get fromorder "1", and onResume reloads the list when the user comes
			// back.
			if(addressData.size()==0) {
				Intent intent = new Intent(this,AddressnewActivity.class);
				intent.putExtra("fromorder", "1");
				startActivity(intent);
			}else{
				Intent intent = new Intent(getApplicationContext(), AddressActivity.class);
				intent.putExtra("fromorder", "1");
				startActivity(intent);
			}
			
			break;
		case R.id.layout_bz:
			// Passes the current remark to the remark screen. Its result comes back to
			// onActivityResult as request 101.
			Intent intent_bz = new Intent(this,OrderBZActivity.class);
			intent_bz.putExtra("bz", str_bz);
			startActivityForResult(intent_bz, 101);
			break;

		default:
			break;
		}
	}
	
	/**
	 * setTempCrash stores the value and returns it. getTempCrash returns it boxed, and it is 0.0
	 * until set.
	 */
	private double tempCrash;
	public Double getTempCrash() {
		return tempCrash;
	}

	public Double setTempCrash(double crash) {
		tempCrash=crash;
		return crash;
	}

	/**
	 * Straight-line distance in metres between the two points, as computed by the AMap utility. It
	 * is used only by the courier submit check.
	 */
	private float backMarkerDistance(LatLng mlatlngA, LatLng mlatlngB) {
		float distance= AMapUtils.calculateLineDistance(mlatlngA,mlatlngB);
		return distance;
	}

	/**
	 * Left empty; every view is looked up directly in onCreate.
	 */
	@Override
	protected void findViewById() {
		
	}
}

/*
 * Shows one group-buy order: it fetches the order from the server, then fills either a group-buy
 * status panel or the full order detail view, depending on group_id and state. onCreate binds the
 * views, starts a one-second ticker thread, and sends a detail request with type "1". onResume
 * sends another request with type "0", and only that type draws the product and promotion rows.
 * The detail response fills fields that the click handlers read later: currentOrderState,
 * count_down, group_id, current_store_tel and the share fields xcx_goodid and xcx_imgurl. Click
 * actions post to sibling endpoints (cancel, urge, confirm receipt, logistics), open the payment
 * or return screens, or share a WeChat mini-program card.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.ProcessSearchListAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.interfaces.ListenerManager;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.wxapi.WXPayEntryActivity;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼单订单详情页
 */
public class SorderFreshStartActivity extends BaseFragmentActivity implements OnClickListener {
	/**
	 * Every dialog on this screen is stored here: store phone, staff phone, cancel confirmation
	 * and urge result. Each new dialog replaces the field, so a later dismiss() always reaches the
	 * dialog created most recently.
	 */
	private AlertDialog confirmDeleteDialog = null;
	private PopupWindow popuWindow1;
	private LinearLayout giftlistlayout;
	private LinearLayout giftlistlayoutall;
	private LinearLayout commoditylayout;
	private ProcessSearchListAdapter adapter;
	private ArrayList<Map<String, String>> againorder_data = new ArrayList<Map<String, String>>();
	/**
	 * Created again and registered on every share click, and read only by the share listeners.
	 */
	private IWXAPI wxApi;
	
	/**
	 * Points to the live activity from the moment onCreate runs until onDestroy, and is null
	 * otherwise. This lets other code reach this screen, for example to call paysuccess_update.
	 */
	public static SorderFreshStartActivity instance=null;

	/**
	 * Holds the order state string from the latest detail response. ty_ordercancel sets it to "6"
	 * and paysuccess_update sets it to "2". The cancel button branches on it, and ty_logisticsinfo
	 * sends it to the server.
	 */
	private String currentOrderState = "";
	/**
	 * Seconds left in the group-buy window, taken from gcount_down and counted down by the handler
	 * once per tick.
	 */
	private int pd_remain_time = 0;
	/**
	 * Counts the ticks the handler processes while isLX is true.
	 */
	private int lx_second = 0;

	// 拼单
	private TextView pd_time;
	private TextView pd_remain;
	private TextView pd_share;
	private TextView pd_tohome;
	private TextView pd_wareName;

	private LinearLayout rl_status9;

	private LinearLayout rl_fresh;
	private ScrollView scroll_orderdetail;

	private TextView real_unit_price;
	private TextView real_count;
	private TextView real_sales_total;
	private TextView sales_total;
	private TextView refund_price;
	private TextView refund_price2;
	private TextView profit_price;

	private TextView freight;
	private TextView total;

	/**
	 * Gate for the handler's countdown; onDestroy sets it to false so that a late tick changes
	 * nothing.
	 */
	Boolean isLX = true;

	/**
	 * Background ticker: posts a message with what == 1 to handler every 1000 ms, and the handler
	 * runs on the main thread. An interrupt during sleep throws InterruptedException and ends the
	 * loop. An interrupt that arrives during sendMessage leaves the interrupted flag set, so the
	 * next sleep throws at once.
	 */
	public class MyThread implements Runnable { // thread
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000); // sleep 1000ms
					// A new Message is built on each tick, because a Message that has been sent
					// belongs to the queue and cannot be sent again.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					// 线程被中断时结束
					return;
				}
			}
		}
	}

	private ImageView loadimg;
	private TextView loadtext;

	/**
	 * Builds a looping five-frame animation from the drawables named dh1 to dh5, looked up by name
	 * at run time. Each frame shows for 200 ms, so one cycle takes 1 s. If a name is missing,
	 * getIdentifier returns 0 and getDrawable then throws Resources.NotFoundException.
	 */
	private void load_animation() {
		AnimationDrawable anim = new AnimationDrawable();
		for (int i = 1; i <= 5; i++) {
			int id = getResources().getIdentifier("dh" + i, "drawable", getPackageName());
			Drawable drawable = getResources().getDrawable(id);
			anim.addFrame(drawable, 200);
		}
		// false makes the animation loop until the loading views are hidden, instead of stopping
		// on the last frame.
		anim.setOneShot(false);
		loadimg.setImageDrawable(anim);
		anim.start();
	}



	/**
	 * 显示或更新UI
	 */
	Handler handler = new Handler() {
		// Handles ticks from MyThread on the main thread, so it can change views directly. The
		// text shows the current value first and then decrements it; for example, 90 shows as 90
		// and the next tick shows 89. Once the value reaches 0 it stays there, and every later
		// tick shows the zero value again.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// isLX turns false in onDestroy, so ticks still queued after destruction do not
				// touch pd_time.
				if (isLX) {
					lx_second++;
					pd_time.setText("剩余拼单时间 " + DemoApplication.getInstance().secondToHHMMSS(pd_remain_time));
					if (pd_remain_time > 0) {
						pd_remain_time--;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Tear-down: clears the static instance, stops the countdown and ends the ticker thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		isLX = false;
		// The interrupt makes the sleeping MyThread throw and return, so the thread does not
		// outlive the activity. th must be non-null here, which holds because onCreate always
		// starts it.
		th.interrupt();
		th=null;
	}

	Thread th;

	Runnable MyThread;

	/**
	 * Binds the views, wires the listeners, starts the ticker and the loading animation, then asks
	 * for the order detail. Volley delivers responses on the main thread after onCreate has
	 * returned, so every view bound further down is ready before any response writes to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sorder_fresh);
		
		// Published before anything else so that code using the static reference finds the
		// activity early.
		instance = this;
		

		rl_fresh = (LinearLayout) findViewById(R.id.rl_fresh);

		pd_time = (TextView) findViewById(R.id.pd_time);
		pd_remain = (TextView) findViewById(R.id.pd_remain);
		pd_share = (TextView) findViewById(R.id.pd_share);
		pd_tohome = (TextView) findViewById(R.id.pd_tohome);
		pd_wareName = (TextView) findViewById(R.id.pd_wareName);
		share = (TextView) findViewById(R.id.share);
		orderstatedetail = (TextView) findViewById(R.id.orderstatedetail);
		orderdetailmsg = (TextView) findViewById(R.id.orderdetailmsg);

		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_pay.setOnClickListener(this);
		tv_cancelorder = (TextView) findViewById(R.id.tv_cancelorder);
		tv_cancelorder.setOnClickListener(this);
		tv_againorder = (TextView) findViewById(R.id.tv_againorder);
		tv_againorder.setOnClickListener(this);
		tv_fastorder = (TextView) findViewById(R.id.tv_fastorder);
		tv_fastorder.setOnClickListener(this);
		tv_backgood = (TextView) findViewById(R.id.tv_backgood);
		tv_backgood.setOnClickListener(this);

		tv_comment = (TextView) findViewById(R.id.tv_comment);

		tv_sureget = (TextView) findViewById(R.id.tv_sureget);
		tv_sureget.setOnClickListener(this);

		service = (TextView) findViewById(R.id.service);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);


		storephone = (RelativeLayout) findViewById(R.id.storephone);
		// The dialog reads current_store_tel when clicked, so it shows the number from the latest
		// detail response, or an empty string before any response has arrived.
		storephone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDeleteDialog = new AlertDialog.Builder(SorderFreshStartActivity.this).create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(R.layout.activity_phone_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);

				TextView tv_confirm_delete2 = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete2 = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.tv_cancel_delete);
				TextView msg = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.msg);
				msg.setText(current_store_tel);

				tv_confirm_delete2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Uri call_uri = Uri.parse("tel:" + current_store_tel);
						Intent intent_phone = new Intent(Intent.ACTION_DIAL, call_uri);
						startActivity(intent_phone);
						confirmDeleteDialog.dismiss();
					}
				});
				tv_cancel_delete2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDeleteDialog.dismiss();
					}
				});
			}
		});

		layout_staff = (RelativeLayout) findViewById(R.id.layout_staff);
		staff_name = (TextView) findViewById(R.id.staffname);
		staffphone = (ImageView) findViewById(R.id.staffphone);

		hopetime = (TextView) findViewById(R.id.hopetime);
		// 创建微信应用的注册id，这个id是在微信开放平台注册应用所获得的id号
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// 注册app到微信上
		api.registerApp("YOUR_WECHAT_APP_ID");

		// Binds the back button and the summary text views that the detail response fills in.
		init();


		// The ticker starts here and keeps running until onDestroy interrupts it. The first tick
		// arrives after one second.
		MyThread = new MyThread();
		th = new Thread(MyThread);
		th.start();

		// Bound after the request path is set up but before the request is sent. Both the success
		// and the error listener hide these views, so they must be bound before any response can
		// arrive.
		loadimg = (ImageView) findViewById(R.id.loadimg);
		loadtext = (TextView) findViewById(R.id.loadtext);
		load_animation();

		scroll_orderdetail = (ScrollView) findViewById(R.id.scroll_orderdetail);

		rl_status9 = (LinearLayout) findViewById(R.id.rl_status9);

		real_unit_price = (TextView) findViewById(R.id.real_unit_price);
		real_count = (TextView) findViewById(R.id.real_count);
		real_sales_total = (TextView) findViewById(R.id.real_sales_total);
		sales_total = (TextView) findViewById(R.id.sales_total);
		refund_price = (TextView) findViewById(R.id.refund_price);
		refund_price2 = (TextView) findViewById(R.id.refund_price2);
		profit_price = (TextView) findViewById(R.id.profit_price);
		freight = (TextView) findViewById(R.id.freight);
		total = (TextView) findViewById(R.id.total);

		// Type "1" refreshes state, buttons and text but skips the product and promotion rows.
		// onResume follows right after with type "0", so a first launch sends two detail requests.
		ty_orderdetail("1");
	}

	/**
	 * Left empty: the views are bound in onCreate and init instead.
	 */
	@Override
	protected void findViewById() {

	}


	/**
	 * Runs after onCreate and again on each return to the screen, for example after the payment
	 * screen. Type "0" also redraws the product and promotion lists and shows a toast if the
	 * request fails.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ty_orderdetail("0");
	}


	/**
	 * Any result from an activity started for a result closes this screen, whatever the request or
	 * result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	private ImageView backBtn;

	private RelativeLayout storephone;

	/**
	 * Binds the back button, which finishes the screen, and the summary views. ty_orderdetail and
	 * showCommodityLayout write into these views, so they must exist before a response arrives.
	 */
	private void init() {
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});


		commoditylayout = (LinearLayout) findViewById(R.id.commoditylayout);
		giftlistlayout = (LinearLayout) findViewById(R.id.layout_giftlist);
		giftlistlayoutall = (LinearLayout) findViewById(R.id.layout_giftlist_all);


		priceall = (TextView) findViewById(R.id.all);

		integral = (TextView) findViewById(R.id.integral);
		dismoney = (TextView) findViewById(R.id.dismoney);

		paymoney = (TextView) findViewById(R.id.paymoney);
		paytype = (TextView) findViewById(R.id.paytype);
		orderid = (TextView) findViewById(R.id.orderid);
		ordertime = (TextView) findViewById(R.id.ordertime);

		userName = (TextView) findViewById(R.id.userName);
		phoneNumber = (TextView) findViewById(R.id.phoneNumber);
		address = (TextView) findViewById(R.id.address);

	}

	/**
	 * @Description 显示促销商品列表
	 */
	private void showGiftlistLayout(JSONArray giftlist, String order_first, String user_order_first) {
		// Clearing first lets repeated detail responses replace the rows instead of appending
		// duplicates.
		giftlistlayout.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);

		// The whole promotion section is hidden only when the list is empty and first_order is
		// "0". An empty list with first_order "1", or with first_order missing (optString gives
		// ""), keeps the section visible.
		if (giftlist.length() == 0 && order_first.equals("0")) {
			giftlistlayoutall.setVisibility(View.GONE);
		} else {
			giftlistlayoutall.setVisibility(View.VISIBLE);
		}

		for (int k = 0; k < giftlist.length(); k++) {
			View view = inflater.inflate(R.layout.activity_order_gift_item, null);

			TextView gift_label = (TextView) view.findViewById(R.id.gift_label);
			TextView gift_name = (TextView) view.findViewById(R.id.gift_name);
			TextView gift_money = (TextView) view.findViewById(R.id.gift_money);

			try {
				JSONObject jo_gift = (JSONObject) giftlist.get(k);
				gift_label.setText(jo_gift.optString("tag"));
				// getString throws JSONException when "tag" is missing. The catch then skips the
				// rest of this entry, including addView, so that promotion row is not shown.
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
				// Entries whose ptag is not "quan" show "-¥" plus the amount with strikethrough;
				// "quan" entries show "¥" plus the amount plain. A missing ptag throws and the row
				// is skipped.
				if (!jo_gift.getString("ptag").equals("quan")) {
					gift_money.setText("-" + "¥" + jo_gift.optString("discount"));
					gift_money.getPaint().setFlags(gift_money.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					gift_money.setText("¥" + jo_gift.optString("discount"));
				}
				// Inside the try, so only entries that parsed fully are added.
				giftlistlayout.addView(view);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private TextView share;
	private TextView service;

	private ImageView star1, star2, star3, star4, star5;
	private TextView hopetime;

	/**
	 * @Description 显示商品列表
	 */
	@SuppressLint("InflateParams")
	private void showCommodityLayout(JSONArray mwarelist) {
		// Clearing both keeps the visible rows and the list used by againorder in step with the
		// latest response.
		commoditylayout.removeAllViews();
		list_cartwareitem_again.clear();

		LayoutInflater inflater = LayoutInflater.from(this);

		for (int j = 0; j < mwarelist.length(); j++) {
			View view = inflater.inflate(R.layout.activity_order_ware_item, null);

			TextView goodsname = (TextView) view.findViewById(R.id.goodsname);
			TextView capacity_description = (TextView) view.findViewById(R.id.capacity_description);
			TextView goodsvalue = (TextView) view.findViewById(R.id.goodsvalue);
			TextView goodsvalue_old = (TextView) view.findViewById(R.id.goodsvalue_old);
			TextView goodscount = (TextView) view.findViewById(R.id.goodscount);
			// The field is reassigned for every row, so afterwards it refers only to the last
			// row's image.
			img_good = (ImageView) view.findViewById(R.id.cartitemimg);

			try {
				JSONObject jo_ware = mwarelist.getJSONObject(j);

				goodsname.setText(jo_ware.optString("product_name"));
				// pd_wareName and the price, count and total views are single views, so each loop
				// pass overwrites them. With two products, they show the second product's values.
				pd_wareName.setText(jo_ware.optString("product_name") + jo_ware.optString("count") + jo_ware.optString("sku"));
				goodsvalue.setText("¥" + NumberUtils.format(jo_ware.optString("sales_price"), 2));
				real_unit_price.setText("¥" + jo_ware.optString("real_unit_price") + "/" + jo_ware.optString("sku"));
				real_count.setText(jo_ware.optString("real_count") + jo_ware.optString("sku"));
				real_sales_total.setText("¥" + jo_ware.optString("real_sales_total"));
				sales_total.setText("¥" + jo_ware.optString("sales_total"));
				refund_price.setText("¥" + jo_ware.optString("refund_price"));
				refund_price2.setText(jo_ware.optString("refund_price"));
				profit_price.setText("¥" + jo_ware.optString("real_profit_price"));


				// The pay total and the grand total come from the product entry's sales_total and
				// real_sales_total, so the last product's values remain.
				paymoney.setText("¥" + jo_ware.optString("sales_total"));
				priceall.setText("总计¥" + jo_ware.optString("real_sales_total"));

				// Read by the share button's mini-program path, so it always holds the last
				// product's number.
				xcx_goodid = jo_ware.optString("product_no");

				goodscount.setText("X " + jo_ware.optString("count"));
				DemoApplication.getInstance().loadBitmaps(img_good, jo_ware.optString("product_url"),
						ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
				// Also the key base for the cached share thumbnail; the share listeners hash it
				// with a timestamp suffix from DemoApplication.
				xcx_imgurl = jo_ware.optString("product_url");
				// Each product becomes a cart entry for againorder. Both prices take dis_price,
				// and wareID_fa is set to an empty string.
				CartWareItem cartwareitem_again = new CartWareItem();
				cartwareitem_again.setWareID(jo_ware.optString("product_no"));
				cartwareitem_again.setWareID_second(jo_ware.optString("product_no"));
				cartwareitem_again.setWareName(jo_ware.optString("description"));
				cartwareitem_again.setMobileSellPrice(jo_ware.optString("dis_price"));
				cartwareitem_again.setWarePrice(jo_ware.optString("dis_price"));
				cartwareitem_again.setCapacity_description(jo_ware.optString("capacity_description"));
				cartwareitem_again.setWareCount(jo_ware.optString("count"));
				cartwareitem_again.setWareID_fa("");
				list_cartwareitem_again.add(cartwareitem_again);
				System.out.println("appdemo 保存购物车againorder clear reset list_cartwareitem_again：" + list_cartwareitem_again.size());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Outside the try, so a product whose JSON fails partway is still added, showing only
			// the fields that were set before the exception.
			commoditylayout.addView(view);
		}
	}

	/**
	 * @Description 截取view的绘制缓存
	 */
	public static Bitmap loadBitmapFromViewBySystem(View v) {
		// A null view returns null. Otherwise it turns on and builds the view's drawing cache and
		// returns that cached bitmap. The cache is left enabled afterwards.
		if (v == null) {
			return null;
		}
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();
		return bitmap;
	}

	/**
	 * @Description 生成带时间戳的请求标识
	 */
	private String buildTransaction(final String type) {
		// Joins the type and the current epoch milliseconds, for example "img" plus the time gives
		// "img1700…"; a null type gives the bare millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * @Description 读取输入框中的openid
	 */
	private String getOpenId() {
		// Reads the current text of the openid_et input.
		EditText openIdEt = (EditText) findViewById(R.id.openid_et);
		return openIdEt.getText().toString();
	}

	@SuppressLint("InflateParams")
	private void initPopuWindow1() {
		// Builds a new full-screen popup on each call and shows the shared data list through a new
		// adapter. Because the loaders call adapter.notifyDataSetChanged, this must run before
		// they do; ty_logisticsinfo keeps that order.
		final RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);

		final View contentView1 = LayoutInflater.from(this).inflate(R.layout.layout_pop_wuliu, null);

		popuWindow1 = new PopupWindow(contentView1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		popuWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);

		ListView listView1 = (ListView) contentView1.findViewById(R.id.processList);

		// The adapter reads the data list itself, so clearing and refilling data and then calling
		// notifyDataSetChanged is enough to redraw.
		adapter = new ProcessSearchListAdapter(this, data);
		listView1.setAdapter(adapter);
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		TextView tv_ok = (TextView) contentView1.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popuWindow1 != null && popuWindow1.isShowing()) {
					popuWindow1.dismiss();
				}
			}
		});
		// Centred over layout_main; update() applies the layout right after showing.
		popuWindow1.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow1.update();

		// Dims the window to half opacity 600 ms later. The isShowing check stops it from dimming
		// when the popup was closed within that time.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!popuWindow1.isShowing()) {
					return;
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);

		// Puts the window back to full opacity whenever the popup closes, whether through the OK
		// button or an outside touch.
		popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Resets all five stars, then fills them from star5 downward according to the rate.
	 */
	private void setStar(String rate) {
		star1.setImageResource(R.drawable.unselect);
		star2.setImageResource(R.drawable.unselect);
		star3.setImageResource(R.drawable.unselect);
		star4.setImageResource(R.drawable.unselect);
		star5.setImageResource(R.drawable.unselect);

		// Float.valueOf throws NumberFormatException on an empty or non-numeric rate, and the
		// detail response does not catch this.
		float star = Float.valueOf(rate);

		// Mapping: (3,4] fills star5 only, (2,3] fills star4 and star5, (1,2] three stars, (0,1]
		// four, and exactly 0 fills all five. Values above 4 or below 0 leave all stars
		// unselected. For example, "2.5" fills star4 and star5.
		if (star <= 4 && star > 3) {
			star5.setImageResource(R.drawable.selected);
		} else if (star <= 3 && star > 2) {
			star5.setImageResource(R.drawable.selected);
			star4.setImageResource(R.drawable.selected);
		} else if (star <= 2 && star > 1) {
			star5.setImageResource(R.drawable.selected);
			star4.setImageResource(R.drawable.selected);
			star3.setImageResource(R.drawable.selected);
		} else if (star <= 1 && star > 0) {
			star5.setImageResource(R.drawable.selected);
			star4.setImageResource(R.drawable.selected);
			star3.setImageResource(R.drawable.selected);
			star2.setImageResource(R.drawable.selected);
		} else if (star == 0) {
			star5.setImageResource(R.drawable.selected);
			star4.setImageResource(R.drawable.selected);
			star3.setImageResource(R.drawable.selected);
			star2.setImageResource(R.drawable.selected);
			star1.setImageResource(R.drawable.selected);
		}
	}

	/**
	 * @Description 将剩余秒数转换为“分:秒”格式
	 */
	private String secondToHHMM(String count_down) {
		// Integer.valueOf throws NumberFormatException for an empty or non-numeric count. Whole
		// minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
		int second = Integer.valueOf(count_down);
		String hh;
		// Pads single-digit minutes and seconds with a leading zero so that each part has at least
		// two digits.
		if (second / 60 < 10) {
			hh = "0" + second / 60;
		} else {
			hh = second / 60 + "";
		}
		String mm;
		if (second % 60 < 10) {
			mm = "0" + second % 60;
		} else {
			mm = second % 60 + "";
		}

		return hh + ":" + mm;
	}

	/**
	 * Parses "yyyy/MM/dd HH:mm:ss", adds 30 × 60 × 1000 = 1,800,000 ms, and keeps the characters
	 * from index 10 to length − 3. For a 19-character result that is index 10 to 16, which is a
	 * space and "HH:mm". For example, 23:50:00 gives " 00:20" and the day change is dropped. Input
	 * that cannot be parsed returns "".
	 */
	private String add30h(String time) {
		String backtiem = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			Date date = sdf.parse(time);
			Date afterDate = new Date(date.getTime() + 30 * 60 * 1000);
			backtiem = sdf.format(afterDate).substring(10, sdf.format(afterDate).length() - 3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return backtiem;
	}

	/**
	 * @Description 订单详情接口
	 */
	private String current_store_tel = "";
	/**
	 * Seconds until urging is allowed, from the detail response. It stays null until the first
	 * successful response, and the tv_fastorder click calls equals on it.
	 */
	private String count_down;
	private String currentPayType;
	/**
	 * "0" marks an order that is not part of a group. The group share path sends this value as
	 * groupid.
	 */
	private String group_id = "0";

	private Bitmap sharebm = null;


	/**
	 * Share title, product number and image URL. The product fields are filled by
	 * showCommodityLayout and read when a share button is clicked.
	 */
	private String xcx_msg = "";
	private String xcx_goodid = "";
	private String xcx_imgurl = "";

	/**
	 * Posts the order id to /forderdetail and applies the response to the screen. type "1" (from
	 * onCreate) updates state, text and buttons; type "0" (from onResume) also rebuilds the
	 * product and promotion rows and shows a toast on failure. Both types hide the loading
	 * animation when any response or error arrives.
	 */
	private void ty_orderdetail(final String type) {
		JSONObject jsonObject = new JSONObject();
		try {
			// If the forderID extra is missing, putting a null value removes the key, so the body
			// is sent as {}.
			jsonObject.put("order_id", getIntent().getStringExtra("forderID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("appdemo 订单id:"+getIntent().getStringExtra("forderID"));
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base) + "/forderdetail", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("appdemo订单详情:" + response.toString());
						System.out.println("appdemo订单详情状态:" + response.optString("state") + "/" + response.optString("group_id"));
						// Only status "0" updates the screen. Any other status skips straight to
						// hiding the loading views.
						if (response.optString("status").equals("0")) {
							group_id = response.optString("group_id");
							current_store_tel = response.optString("store_tel");
							// A group order (group_id not "0") shows the group panel in states 0,
							// 1, 2, 10 and 11, and shows the normal detail scroll in any other
							// state. A non-group order always shows the detail scroll.
							if (!response.optString("group_id").equals("0")) {
								if (response.optString("state").equals("0") || response.optString("state").equals("2")
										|| response.optString("state").equals("1")) {
									rl_fresh.setVisibility(View.VISIBLE);
									scroll_orderdetail.setVisibility(View.GONE);

									// remain_count is the amount still missing in sku units, for
									// example "还差3斤". When it is "0", the quota is met, so the
									// share and home buttons are hidden while the other members
									// pay.
									if (!response.optString("remain_count").equals("0")) {
										pd_remain.setText("还差" + response.optString("remain_count")
												+ response.optString("sku") + ",赶快邀请好友来拼单吧。");
									} else {
										pd_remain.setText("等待其他成员支付中，请耐心等待");
										pd_share.setVisibility(View.GONE);
										pd_tohome.setVisibility(View.GONE);
									}
								} else if (response.optString("state").equals("10")) {
									rl_fresh.setVisibility(View.VISIBLE);
									scroll_orderdetail.setVisibility(View.GONE);
									pd_share.setVisibility(View.GONE);
									pd_tohome.setVisibility(View.GONE);
									pd_time.setVisibility(View.GONE);
									pd_remain.setText("订单未及时支付，已取消");
								} else if (response.optString("state").equals("11")) {
									rl_fresh.setVisibility(View.VISIBLE);
									scroll_orderdetail.setVisibility(View.GONE);
									pd_share.setVisibility(View.GONE);
									pd_tohome.setVisibility(View.GONE);
									pd_time.setVisibility(View.GONE);
									pd_remain.setText("该单未能按时凑齐斤数，拼单失败");
								} else {
									rl_fresh.setVisibility(View.INVISIBLE);
									scroll_orderdetail.setVisibility(View.VISIBLE);
								}
							} else if (response.optString("group_id").equals("0")) {
								rl_fresh.setVisibility(View.GONE);
								scroll_orderdetail.setVisibility(View.VISIBLE);
							}

							// gcount_down must be an integer string. Integer.valueOf throws
							// NumberFormatException otherwise, and this line is outside the
							// JSONException catch below.
							pd_remain_time = Integer.valueOf(response.optString("gcount_down"));

							// Listeners are rebound on every response and read group_id when
							// clicked, so they share the newest group.
							pd_share.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// A new WeChat API object is created and registered on each
									// click, and the share request is sent through it.
									wxApi = WXAPIFactory.createWXAPI(getApplicationContext(),
											"YOUR_WECHAT_APP_ID");
									wxApi.registerApp("YOUR_WECHAT_APP_ID");
									WXMiniProgramObject miniProgram = new WXMiniProgramObject();
									
									miniProgram.webpageUrl = "http://www.qq.com";
									miniProgram.userName = "YOUR_MINI_PROGRAM_ID";
									// The mini-program page receives this group's id as the
									// groupid query parameter.
									miniProgram.path = "pages/youxianding/ordershare/ordershare?groupid="+group_id;

									WXMediaMessage msg = new WXMediaMessage(miniProgram);
									xcx_msg = "您的好友在这下了一单，您也来看看吧";
									msg.title = xcx_msg;
									msg.description = xcx_msg;
									
									System.out.println("appdemo group_id："+group_id);
									
									// The thumbnail is attached only when a cached bitmap is found
									// under the hashed key. Bitmap2Bytes shrinks and compresses it
									// first; otherwise thumbData stays null and the card is sent
									// without an image.
									if (DemoApplication.getInstance().getXCXBitmap(
											DemoApplication.getInstance().hashKeyForDisk(xcx_imgurl+"?"+DemoApplication.getInstance().getCurrentTimeMills())) != null) {
										msg.thumbData = Bitmap2Bytes(DemoApplication.getInstance().getXCXBitmap(
												DemoApplication.getInstance().hashKeyForDisk(xcx_imgurl+"?"+DemoApplication.getInstance().getCurrentTimeMills())));
										
									}
									
									System.out.println("appdemo group_id："+xcx_imgurl);
									System.out.println("appdemo group_id："+(msg.thumbData == null ? 0 : msg.thumbData.length));
									
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.message = msg;
									// WXSceneTimeline sends the card to the timeline scene rather
									// than to a single chat.
									req.scene = SendMessageToWX.Req.WXSceneTimeline;
									
									wxApi.sendReq(req);
								}
							});

							// Shares the product detail page using xcx_goodid. That field is set
							// only in showCommodityLayout, so it stays empty until a type "0"
							// response has drawn the products.
							share.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									wxApi = WXAPIFactory.createWXAPI(getApplicationContext(),
											"YOUR_WECHAT_APP_ID");
									wxApi.registerApp("YOUR_WECHAT_APP_ID");
									WXMiniProgramObject miniProgram = new WXMiniProgramObject();
									
									miniProgram.webpageUrl = "http://www.qq.com";
									miniProgram.userName = "YOUR_MINI_PROGRAM_ID";
									miniProgram.path = "pages/youxianding/detail/detail?id="+xcx_goodid;

									WXMediaMessage msg = new WXMediaMessage(miniProgram);
									
									xcx_msg = "您的好友在这下了一单，您也来看看吧";
									msg.title = xcx_msg;
									msg.description = xcx_msg;
									
									if (DemoApplication.getInstance().getXCXBitmap(
											DemoApplication.getInstance().hashKeyForDisk(xcx_imgurl+"?"+DemoApplication.getInstance().getCurrentTimeMills())) != null) {
										msg.thumbData = Bitmap2Bytes(DemoApplication.getInstance().getXCXBitmap(
												DemoApplication.getInstance().hashKeyForDisk(xcx_imgurl+"?"+DemoApplication.getInstance().getCurrentTimeMills())));
										
									}
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.message = msg;
									req.scene = SendMessageToWX.Req.WXSceneTimeline;
									
									wxApi.sendReq(req);
								}
							});

							pd_tohome.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Tells the home screen, when a listener is registered, to
									// select its first bottom menu tab before TYFreshActivity
									// opens and this screen closes.
									if (ListenerManager.updateUIListener != null) {
										ListenerManager.updateUIListener.updateHomeActivity(HomeActivity.bottomMenuTexts[0]);
									}
									Intent intent = new Intent(SorderFreshStartActivity.this, TYFreshActivity.class);
									startActivity(intent);
									finish();
								}
							});

							try {
								currentOrderState = response.optString("state");
								currentPayType = response.optString("pay_type");

								// All action buttons are hidden first; the state branches below
								// show only the ones that state needs.
								tv_pay.setVisibility(View.GONE);
								tv_cancelorder.setVisibility(View.GONE);
								tv_fastorder.setVisibility(View.GONE);

								// Kept for the urge button, which allows urging only when this
								// value equals "0".
								count_down = response.optString("count_down");

								tv_backgood.setVisibility(View.GONE);
								tv_againorder.setVisibility(View.GONE);
								tv_sureget.setVisibility(View.GONE);
								orderdetailmsg.setVisibility(View.VISIBLE);
								// Each state sets orderstatedetail and orderdetailmsg and shows
								// the share button. The serial text set after this chain replaces
								// orderstatedetail for every state, so what stays visible from
								// here is orderdetailmsg, the freight line and the buttons. States
								// 6 to 9 also show freight and rl_status9.
								if (response.optString("state").equals("0")) {
									orderstatedetail.setText("请在15分钟内完成支付，超时将自动取消");
									orderdetailmsg
											.setText("等待支付:" + secondToHHMM(response.optString("pcount_down")));
									tv_pay.setVisibility(View.VISIBLE);

								} else if (response.optString("state").equals("2")) {
									orderstatedetail.setText("用户号:" + response.optString("user_serial") + "   提货号:"
											+ response.optString("order_serial") + "已提交");
									share.setVisibility(View.VISIBLE);
								} else if (response.optString("state").equals("3")) {
									orderstatedetail.setText("用户号:" + response.optString("user_serial") + "   提货号:"
											+ response.optString("order_serial"));
									orderdetailmsg.setText("已成团");
									share.setVisibility(View.VISIBLE);
								} else if (response.optString("state").equals("4")) {
									orderstatedetail.setText("用户号:" + response.optString("user_serial") + "   提货号:"
											+ response.optString("order_serial"));
									orderdetailmsg.setText("买手采购中");
									share.setVisibility(View.VISIBLE);
								} else if (response.optString("state").equals("5")) {
									orderstatedetail.setText("用户号:" + response.optString("user_serial") + "   提货号:"
											+ response.optString("order_serial"));
									orderdetailmsg.setText("商品分拣中，请耐心等待");
									share.setVisibility(View.VISIBLE);
								} else if (response.optString("state").equals("6")) {
									orderstatedetail.setText("用户号:" + response.optString("user_serial") + "   提货号:"
											+ response.optString("order_serial"));
									orderdetailmsg.setText("商品正在送往提货门店中，请耐心等待");
									freight.setText("¥" + response.optString("freight"));

									rl_status9.setVisibility(View.VISIBLE);

									share.setVisibility(View.VISIBLE);
								} else if (response.optString("state").equals("7")) {
									orderstatedetail.setText("用户号:" + response.optString("user_serial") + "   提货号:"
											+ response.optString("order_serial"));
									orderdetailmsg.setText("商品已到店，请及时到店自提");

									freight.setText("¥" + response.optString("freight"));
									rl_status9.setVisibility(View.VISIBLE);

									share.setVisibility(View.VISIBLE);
								} else if (response.optString("state").equals("8")) {
									orderstatedetail.setText("用户号:" + response.optString("user_serial") + "   提货号:"
											+ response.optString("order_serial"));
									orderdetailmsg.setText("商品已到店，您的订单正由骑士配送中，请耐心等待");

									freight.setText("¥" + response.optString("freight"));
									rl_status9.setVisibility(View.VISIBLE);

									share.setVisibility(View.VISIBLE);
								} else if (response.optString("state").equals("9")) {
									orderstatedetail.setText("用户号:" + response.optString("user_serial") + "   提货号:"
											+ response.optString("order_serial"));
									orderdetailmsg.setText("订单已完成");

									freight.setText("¥" + response.optString("freight"));
									share.setVisibility(View.VISIBLE);
									rl_status9.setVisibility(View.VISIBLE);
								} else if (response.optString("state").equals("10")) {
									orderstatedetail.setText("订单已取消");
									orderdetailmsg.setText("订单已取消");
									share.setVisibility(View.VISIBLE);
								}
								System.out.println("appdemo yxd订单详情:" + response.optString("has_return")+"/"+response.optString("return_state"));
								// When has_return is "1", return_state 0 to 5 replaces the state
								// message with the return progress. Any other return_state leaves
								// the message from the state chain.
								if (response.optString("has_return").equals("1")) {
									if (response.optString("has_return").equals("1") && response.optString("return_state").equals("0")) {
										orderdetailmsg.setText("等待受理");
									} else if (response.optString("has_return").equals("1") && response.optString("return_state").equals("1")) {
										orderdetailmsg.setText("商家审核中");
									} else if (response.optString("has_return").equals("1") && response.optString("return_state").equals("2")) {
										orderdetailmsg.setText("退货待验收中");
									} else if (response.optString("has_return").equals("1") && response.optString("return_state").equals("3")) {
										orderdetailmsg.setText("骑手已完成取货");
									} else if (response.optString("has_return").equals("1") && response.optString("return_state").equals("4")) {
										orderdetailmsg.setText("退货成功");
									} else if (response.optString("has_return").equals("1") && response.optString("return_state").equals("5")) {
										orderdetailmsg.setText("拒绝退货");
									}
								}

								// The staff block is shown only when staff_name is non-empty; an
								// empty name leaves the block as the layout has it. setStar throws
								// if staff_rate is not numeric.
								if (!response.optString("staff_name").equals("")) {
									layout_staff.setVisibility(View.VISIBLE);
									staff_name.setText(response.optString("staff_name"));
									staff_phone = response.optString("staff_tel");
									setStar(response.optString("staff_rate"));

									// The dialog reads staff_phone when clicked, so it dials the
									// number from the latest response.
									staffphone.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											confirmDeleteDialog = new AlertDialog.Builder(SorderFreshStartActivity.this)
													.create();
											confirmDeleteDialog.show();
											confirmDeleteDialog.getWindow().setContentView(R.layout.activity_phone_dialog);
											confirmDeleteDialog.setCanceledOnTouchOutside(false);

											TextView tv_confirm_delete2 = (TextView) confirmDeleteDialog.getWindow()
													.findViewById(R.id.tv_confirm_delete);
											TextView tv_cancel_delete2 = (TextView) confirmDeleteDialog.getWindow()
													.findViewById(R.id.tv_cancel_delete);
											TextView msg = (TextView) confirmDeleteDialog.getWindow()
													.findViewById(R.id.msg);
											msg.setText(staff_phone);
											tv_confirm_delete2.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Uri call_uri = Uri.parse("tel:" + staff_phone);
													Intent intent_phone = new Intent(Intent.ACTION_DIAL, call_uri);
													startActivity(intent_phone);
													confirmDeleteDialog.dismiss();
												}
											});
											tv_cancel_delete2.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													confirmDeleteDialog.dismiss();
												}
											});
										}

									});
								}

								userName.setText(response.optString("name"));
								phoneNumber.setText(response.optString("tel_no"));
								// The address line joins address and building with no separator.
								address.setText(response.optString("address") + response.optString("building"));

								// order_pickup "0" shows rider delivery, and "1" or "2" shows self
								// pickup. Any other value leaves the text unchanged.
								if (response.optString("order_pickup").equals("0")) {
									service.setText("由示例骑士提供配送服务");
								} else if (response.optString("order_pickup").equals("1") || response.optString("order_pickup").equals("2")) {
									service.setText("自提");
								}

								integral.setText("¥" + response.optString("integral"));
								orderid.setText(response.optString("order_id"));
								ordertime.setText(response.optString("order_time"));
								// Pay types 1 to 4 map to cash, WeChat, Alipay and the in-app
								// currency. Other values leave the text unchanged.
								if (response.optString("pay_type").equals("2")) {
									paytype.setText("微信支付");
								} else if (response.optString("pay_type").equals("1")) {
									paytype.setText("现金支付");
								} else if (response.optString("pay_type").equals("3")) {
									paytype.setText("支付宝支付");
								}else if (response.optString("pay_type").equals("4")) {
									paytype.setText("示例币支付");
								}

								// Takes the characters at index 10 to 15 only when the value has
								// at least 16 characters; shorter values leave hopetime unchanged.
								if (response.optString("delivery_time").length() >= 16) {
									hopetime.setText(response.optString("delivery_time").substring(10, 16));
								}

								// Runs for every state, so any state-specific orderstatedetail
								// text is replaced with the user and pickup serial numbers.
								orderstatedetail.setText("用户号:" + response.optString("user_serial") + "   提货号:"
										+ response.optString("order_serial"));

								// Only type "0" draws lists. A missing "product" or "promo_list"
								// throws JSONException, which is caught, so no lists are drawn and
								// the text already set stays.
								if (type.equals("0")) {
									JSONArray warelist = response.getJSONArray("product");
									showCommodityLayout(warelist);
									JSONArray ja_giftlist = response.getJSONArray("promo_list");
									String order_first = response.optString("first_order");
									String user_order_first = response.optString("user_first_order");
									showGiftlistLayout(ja_giftlist, order_first, user_order_first);
								}

							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							System.out.println("appdemo orderdetail success:" + response.toString());
						}

						// Runs for any status, so the loading animation stops even when the server
						// reports failure.
						loadimg.setVisibility(View.GONE);
						loadtext.setVisibility(View.GONE);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the onResume request (type "0") shows the toast, so a failed first
						// request from onCreate stays silent.
						if (type.equals("0")) {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.text_error_exception), 1000).show();
						}
						// INVISIBLE hides the detail but keeps its space in the layout.
						scroll_orderdetail.setVisibility(View.INVISIBLE);

						loadimg.setVisibility(View.GONE);
						loadtext.setVisibility(View.GONE);
						System.out.println("appdemo fail:" + error.toString());
					}
				}) {
			/**
			 * 重写头信息
			 */
			@Override
			public Map<String, String> getHeaders() {
				// Each request carries the app's SessionID header from DemoApplication together
				// with JSON accept and content-type headers.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		// Queued on the shared Volley queue. Responses come back on the main thread, which is why
		// the listeners change views directly.
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}


	/**
	 * @Description 压缩图片方法
	 */
	private Bitmap scaledForShare(Bitmap bm) {
		// Scales so the longer side becomes 500 px, keeping the aspect ratio with integer
		// division: 1000×800 gives 500×400 and 600×1200 gives 250×500. Smaller images are
		// enlarged, so 200×100 gives 500×250. A bitmap with a zero side divides by zero.
		int pressSize = 500;
		int bm_w = bm.getWidth();
		int bm_h = bm.getHeight();
		int bm_w_press;
		int bm_h_press;
		if (bm_w >= bm_h) {
			bm_w_press = pressSize;
			bm_h_press = pressSize * bm_h / bm_w;
		} else {
			bm_w_press = pressSize * bm_w / bm_h;
			bm_h_press = pressSize;
		}

		Matrix matrix = new Matrix();
		matrix.setScale(1f, 1f);
		Bitmap scaled = Bitmap.createScaledBitmap(bm, bm_w_press, bm_h_press, true);
		return scaled;
	}

	/**
	 * @Description 将bitmap转化为byte数组
	 * 
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		// 创建ByteArrayOutputStream对象（用于存放压缩的图片）
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 以质量70进行压缩，压缩后的数据存放到baos中
		scaledForShare(bm).compress(Bitmap.CompressFormat.JPEG, 70, baos);
		// 压缩后图片超过32K时逐级降低质量，最低到50
		if (baos.toByteArray().length >= 32 * 1024) {
			// reset() drops the previous attempt's bytes, so the next compress does not append to
			// them and the size check measures only the new output.
			baos.reset();
			scaledForShare(bm).compress(Bitmap.CompressFormat.JPEG, 65, baos);
		}
		if (baos.toByteArray().length >= 32 * 1024) {
			baos.reset();
			scaledForShare(bm).compress(Bitmap.CompressFormat.JPEG, 60, baos);
		}
		if (baos.toByteArray().length >= 32 * 1024) {
			baos.reset();
			scaledForShare(bm).compress(Bitmap.CompressFormat.JPEG, 55, baos);
		}
		if (baos.toByteArray().length >= 32 * 1024) {
			baos.reset();
			scaledForShare(bm).compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		// Quality steps down 70, 65, 60, 55, 50 while the output is at least 32 * 1024 = 32768
		// bytes. After quality 50 the bytes are returned whatever their size. Each attempt
		// rescales from the original bitmap through scaledForShare.
		return baos.toByteArray();

	}

	/**
	 * @Description 快速催单接口
	 */
	private void ty_orderurge(String forderID) {
		// Posts the order id to /orderurge behind a circular progress dialog. Both the success and
		// the error path hide that dialog.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", forderID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showCustomProgrssDialog_circle();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base) + "/orderurge", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Status "0" shows a notice dialog whose only button dismisses it. Any
						// other status is just logged.
						if (response.optString("status").equals("0")) {
							confirmDeleteDialog = new AlertDialog.Builder(SorderFreshStartActivity.this).create();
							confirmDeleteDialog.show();
							confirmDeleteDialog.getWindow().setContentView(R.layout.activity_cuidan_dialog);
							confirmDeleteDialog.setCanceledOnTouchOutside(false);

							TextView tv_confirm_delete2 = (TextView) confirmDeleteDialog.getWindow()
									.findViewById(R.id.tv_confirm_delete);

							tv_confirm_delete2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									confirmDeleteDialog.dismiss();
								}
							});
						} else {
							System.out.println("appdemo ordercancel success:" + response.toString());
						}
						hideCustomProgressDialog_circle();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_error_exception),
								1000).show();
						System.out.println("appdemo fail:" + error.toString());
						hideCustomProgressDialog_circle();
					}
				}) {
			/**
			 * 重写头信息
			 */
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
	 * @Description 预支付接口
	 */
	private void ty_prepay() {
		// Posts the order id to /prepay behind a progress dialog. On status "0" it passes the
		// response to yangtaowxtest, and it hides the dialog on success and on error.
		System.out.println("appdemo orderdetail:" + getIntent().getStringExtra("forderID"));
		showCustomProgrssDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", getIntent().getStringExtra("forderID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base) + "/prepay", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("appdemo prepay success:" + response.toString());
						if (response.optString("status").equals("0")) {
							yangtaowxtest(response);
						}
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						System.out.println("appdemo fail:" + error.toString());
						hideCustomProgressDialog();
					}
				}) {
			/**
			 * 重写头信息
			 */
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

	private void yangtaowxtest(JSONObject jo) {

	}

	/**
	 * @Description 确认收货（完成）
	 */
	private void ty_sureget(String forderID) {
		// Posts to /confirmreceipt without a progress dialog. On success it changes only the
		// buttons and text; no new detail request is sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", forderID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base) + "/confirmreceipt", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// All buttons are hidden first, then comment, reorder and return are
						// shown, so exactly those three remain visible.
						if (response.optString("status").equals("0")) {
							tv_pay.setVisibility(View.GONE);
							tv_cancelorder.setVisibility(View.GONE);
							tv_fastorder.setVisibility(View.GONE);
							tv_backgood.setVisibility(View.GONE);
							tv_againorder.setVisibility(View.GONE);
							tv_sureget.setVisibility(View.GONE);
							tv_comment.setVisibility(View.VISIBLE);
							tv_againorder.setVisibility(View.VISIBLE);
							tv_backgood.setVisibility(View.VISIBLE);

							orderstatedetail.setText("订单已完成");
							orderdetailmsg.setText("感谢您对示例的支持，欢迎再次光临");
						} else {
							Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_error_exception),
								1000).show();
					}
				}) {
			/**
			 * 重写头信息
			 */
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplication()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * @Description 取消订单接口
	 */
	private void ty_ordercancel(String forderID) {
		// Posts to /ordercancel. On success, the UI update depends on currentOrderState as it is
		// when the response arrives.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", forderID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base) + "/ordercancel", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("appdemo ordercancel success:" + response.toString());
						if (response.optString("status").equals("0")) {

							// States 0 and 2 become cancelled with a refund notice, and the state
							// is set to "6". Because the cancel button does not handle "6",
							// clicking it again does nothing.
							if (currentOrderState.equals("0") || currentOrderState.equals("2")) {
								tv_pay.setVisibility(View.GONE);
								tv_cancelorder.setVisibility(View.GONE);
								tv_fastorder.setVisibility(View.GONE);
								tv_backgood.setVisibility(View.GONE);
								tv_againorder.setVisibility(View.GONE);
								tv_sureget.setVisibility(View.GONE);
								orderstatedetail.setText("订单已取消");
								orderdetailmsg.setText("您的订单已取消(退款在1-3个工作日内到账)");
								tv_againorder.setVisibility(View.VISIBLE);
								currentOrderState = "6";
							} else if (currentOrderState.equals("3") || currentOrderState.equals("4")) {
								tv_pay.setVisibility(View.GONE);
								tv_cancelorder.setVisibility(View.GONE);
								tv_fastorder.setVisibility(View.VISIBLE);
								tv_backgood.setVisibility(View.GONE);
								tv_againorder.setVisibility(View.GONE);
								tv_sureget.setVisibility(View.GONE);
								orderstatedetail.setText("已申请退款，等待商家处理您的退款申请");
								orderdetailmsg.setText("");
							}

						} else {
							Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
							System.out.println("appdemo ordercancel success:" + response.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_error_exception),
								1000).show();
					}
				}) {
			/**
			 * 重写头信息
			 */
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
	 * @Description 物流接口
	 */

	private void ty_logisticsinfo(final String mpaytype) {
		// Posts the order id and currentOrderState to /logisticsinfo. Whatever the status field
		// says, the response is turned into a timeline popup.
		System.out.println("appdemo logisticsinfo:" + getIntent().getStringExtra("order_id"));
		showCustomProgrssDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", getIntent().getStringExtra("forderID"));
			// Sends the state cached from the last detail response or from a local change, not a
			// freshly fetched one.
			jsonObject.put("state", currentOrderState);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base) + "/logisticsinfo", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The popup is built first so that the adapter exists before
						// loadProcessData_daoxu calls notifyDataSetChanged.
						initPopuWindow1();
						loadProcessData_daoxu(response.optString("submit_time"), response.optString("paid_time"),
								response.optString("taking_time"), response.optString("distribute_time"),
								response.optString("finish_time"), response.optString("cancel_time"),response.optString("return_money_time"),
								response.optString("staff_name"), response.optString("staff_tel"), mpaytype, response.optString("return_money"));
						System.out.println("appdemo logisticsinfo success:" + response.toString());
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideCustomProgressDialog();
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						System.out.println("appdemo fail:" + error.toString());
					}
				}) {
			/**
			 * 重写头信息
			 */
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

	private TextView btn_refund;
	private Boolean is_logisticsinfo = true;
	private TextView pay_btn;
	private TextView priceall;
	private TextView integral;
	private TextView dismoney;
	private TextView paymoney;
	private TextView paytype;
	private TextView orderid;
	private TextView ordertime;
	private TextView userName;
	private TextView phoneNumber;
	private TextView address;

	private TextView tv_pay;
	ImageView img_good;

	private TextView orderstatedetail;
	private TextView orderdetailmsg;

	private TextView tv_cancelorder;
	private TextView tv_againorder;
	private TextView tv_fastorder;
	private TextView tv_backgood;
	private TextView tv_comment;
	private TextView tv_sureget;
	private RelativeLayout layout_staff;
	private TextView staff_name;
	private ImageView staffphone;
	/**
	 * Set from staff_tel in the detail response and read by the staff phone dialog when it is
	 * clicked.
	 */
	String staff_phone;

	private IWXAPI api;

	// 再来一单修改
	private ArrayList<CartWareItem> list_cartwareitem_again = new ArrayList<CartWareItem>();

	/**
	 * @Description 再来一单：不提交订单，用本单商品重置购物车后跳转到分类页
	 */
	private void againorder() {
		// Replaces the global cart with this order's items and opens the category screen marked
		// "classification", then closes this screen. The items come from list_cartwareitem_again,
		// which is filled only when a type "0" response draws products; before that the cart ends
		// up empty.
		Intent intent = new Intent();
		intent = new Intent(this, ClassificationActivity.class);
		intent.putExtra("from", "classification");
		// The cart is cleared before it is replaced, so nothing from the previous cart is kept.
		DemoApplication.getInstance().getCartWareList().clear();
		System.out.println("appdemo 保存购物车againorder clear：" + DemoApplication.getInstance().getCartWareList().size());
		System.out.println("appdemo 保存购物车againorder clear reset befor：" + list_cartwareitem_again.size());
		DemoApplication.getInstance().setCartWareList(list_cartwareitem_again);
		System.out.println("appdemo 保存购物车againorder clear reset：" + DemoApplication.getInstance().getCartWareList().size());
		startActivity(intent);
		finish();
	}

	/**
	 * @Description 此处添加物流节点
	 */
	private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();

	/**
	 * Turns the known timestamps into timeline nodes in the shared data list, newest first. Which
	 * timestamps are empty picks one branch. "type" marks the node's place: "2" top, "3" middle,
	 * "4" bottom, or "1" for a lone node. "state" codes the step: 1 submit, 21–24 paid by pay
	 * type, 3 taken, 4 delivering, 5 finished, 6 cancelled, 7 refunded. If no branch matches, the
	 * list is empty. The adapter must already exist.
	 */
	private void loadProcessData(String submit_time, String paid_time, String taking_time, String distribute_time,
			String finish_time, String cancel_time, String return_money_time, String staff_name, String staff_tel,
			String tpaytype, String return_money) {
		data.clear();

		Map<String, String> map = null;

		System.out.println("appdemo state:" + getIntent().getStringExtra("state"));
		// 下单节点
		if (taking_time.equals("") && distribute_time.equals("") && finish_time.equals("") && !submit_time.equals("")
				&& paid_time.equals("") && cancel_time.equals("") && return_money_time.equals("")) {
			// A submitted order with no other timestamps gets a single node of type "1".
			map = new HashMap<String, String>();
			map.put("type", "1");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");

			map.put("state", "1");
			data.add(map);
		}
		// 下单节点 取消节点
		else if (taking_time.equals("") && distribute_time.equals("") && !finish_time.equals("")
				&& !submit_time.equals("") && paid_time.equals("") && !cancel_time.equals("")
				&& return_money_time.equals("")) {
			// A cancellation before payment also requires finish_time to be non-empty; without it
			// no branch matches this case.
			map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", cancel_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "6");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "4");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);
		}

		// 下单 已支付
		else if (taking_time.equals("") && distribute_time.equals("") && finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && cancel_time.equals("")
				&& return_money_time.equals("")) {
			map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", paid_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			// Pay types 1 to 4 set state 21 to 24. Any other pay type leaves the paid node without
			// a "state" key.
			if (tpaytype.equals("1")) {
				map.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map.put("state", "24");
			}
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "4");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);

		}
		// 下单 已支付 取消（可能已退款）
		else if (taking_time.equals("") && distribute_time.equals("") && !finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && !cancel_time.equals("")) {
			// Cancelled after payment: a non-empty return_money_time adds a refund node (state 7,
			// carrying return_money) on top, making four nodes instead of three.
			if (return_money_time.equals("")) {
				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);
			} else {

				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", return_money_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("return_money", return_money);
				map.put("state", "7");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);

			}
		}
		// 下单 已支付 接单
		else if (!taking_time.equals("") && distribute_time.equals("") && finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && cancel_time.equals("")) {
			map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", paid_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map.put("state", "24");
			}
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "4");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);

		}
		// 下单 已支付 接单 取消（可能已退款）
		else if (!taking_time.equals("") && distribute_time.equals("") && !finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && !cancel_time.equals("")) {
			if (return_money_time.equals("")) {
				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);
			} else {

				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", return_money_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "7");
				map.put("return_money", return_money);
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);

			}
		}
		// 下单 已支付 接单 配送
		else if (!taking_time.equals("") && !distribute_time.equals("") && finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && cancel_time.equals("")) {
			map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", distribute_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "4");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", paid_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map.put("state", "24");
			}
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "4");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);
		}

		// 下单 已支付 接单 配送 取消（可能已退款）
		else if (!taking_time.equals("") && !distribute_time.equals("") && !finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && !cancel_time.equals("")) {
			if (return_money_time.equals("")) {
				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", distribute_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "4");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);
			} else {

				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", return_money_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "7");
				map.put("return_money", return_money);
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", distribute_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "4");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);

			}
		}
		// 下单 已支付 接单 配送 完成
		else if (!taking_time.equals("") && !distribute_time.equals("") && !finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && cancel_time.equals("")) {

			map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", finish_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "5");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", distribute_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "4");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", paid_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map.put("state", "24");
			}
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "4");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);
		}
		// Redraws the list once, after the whole list has been rebuilt.
		adapter.notifyDataSetChanged();
	}

	// 生成物流节点后按倒序排列
	private void loadProcessData_daoxu(String submit_time, String paid_time, String taking_time, String distribute_time,
			String finish_time, String cancel_time, String return_money_time, String staff_name, String staff_tel,
			String tpaytype, String return_money) {
		// Builds the same nodes as loadProcessData, newest first, then reverses the list so the
		// oldest step comes first. The nodes keep their type tags, so the submit node ends up
		// first but still carries "4". This is the variant ty_logisticsinfo uses.
		data.clear();

		Map<String, String> map = null;

		System.out.println("appdemo state:" + getIntent().getStringExtra("state"));
		// 下单节点
		if (taking_time.equals("") && distribute_time.equals("") && finish_time.equals("") && !submit_time.equals("")
				&& paid_time.equals("") && cancel_time.equals("") && return_money_time.equals("")) {
			map = new HashMap<String, String>();
			map.put("type", "1");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");

			map.put("state", "1");
			data.add(map);
		}
		// 下单节点 取消节点
		else if (taking_time.equals("") && distribute_time.equals("") && !finish_time.equals("")
				&& !submit_time.equals("") && paid_time.equals("") && !cancel_time.equals("")
				&& return_money_time.equals("")) {
			map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", cancel_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "6");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "4");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);
		}

		// 下单 已支付
		else if (taking_time.equals("") && distribute_time.equals("") && finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && cancel_time.equals("")
				&& return_money_time.equals("")) {
			map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", paid_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map.put("state", "24");
			}
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "4");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);

		}
		// 下单 已支付 取消（可能已退款）
		else if (taking_time.equals("") && distribute_time.equals("") && !finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && !cancel_time.equals("")) {
			if (return_money_time.equals("")) {
				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);
			} else {

				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", return_money_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "7");
				map.put("return_money", return_money);
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);

			}
		}
		// 下单 已支付 接单
		else if (!taking_time.equals("") && distribute_time.equals("") && finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && cancel_time.equals("")) {
			map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", paid_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map.put("state", "24");
			}
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "4");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);

		}
		// 下单 已支付 接单 取消（可能已退款）
		else if (!taking_time.equals("") && distribute_time.equals("") && !finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && !cancel_time.equals("")) {
			if (return_money_time.equals("")) {
				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);
			} else {

				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", return_money_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "7");
				map.put("return_money", return_money);
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);

			}
		}
		// 下单 已支付 接单 配送
		else if (!taking_time.equals("") && !distribute_time.equals("") && finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && cancel_time.equals("")) {
			map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", distribute_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "4");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", paid_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map.put("state", "24");
			}
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "4");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);
		}

		// 下单 已支付 接单 配送 取消（可能已退款）
		else if (!taking_time.equals("") && !distribute_time.equals("") && !finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && !cancel_time.equals("")) {
			if (return_money_time.equals("")) {
				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", distribute_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "4");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);
			} else {

				map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", return_money_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "7");
				map.put("return_money", return_money);
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", distribute_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "4");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", paid_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map.put("state", "24");
				}
				data.add(map);

				map = new HashMap<String, String>();
				map.put("type", "4");
				map.put("date", submit_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "1");
				data.add(map);

			}
		}
		// 下单 已支付 接单 配送 完成
		else if (!taking_time.equals("") && !distribute_time.equals("") && !finish_time.equals("")
				&& !submit_time.equals("") && !paid_time.equals("") && cancel_time.equals("")) {

			map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", finish_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "5");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", distribute_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "4");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", paid_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map.put("state", "24");
			}
			data.add(map);

			map = new HashMap<String, String>();
			map.put("type", "4");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);
		}

		// Copies the references into a temporary list so that data can be cleared and refilled in
		// reverse order.
		ArrayList<Map<String, String>> data_temp = new ArrayList<Map<String, String>>();
		for (int k = 0; k < data.size(); k++) {
			data_temp.add(data.get(k));
		}

		data.clear();
		for (int k = 0; k < data_temp.size(); k++) {
			// Index size − k − 1 walks backwards: with five nodes, k = 0 takes index 4 and k = 4
			// takes index 0.
			data.add(data_temp.get(data_temp.size() - k - 1));
		}

		System.out.println("appdemo wuliu dta:" + data);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Switches the screen to the paid state without a new request: the state becomes "2", and only
	 * the cancel and urge buttons stay visible. It is public so that code outside this class can
	 * call it.
	 */
	public void paysuccess_update() {
		currentOrderState = "2";
		tv_pay.setVisibility(View.GONE);
		tv_cancelorder.setVisibility(View.GONE);
		tv_fastorder.setVisibility(View.GONE);
		tv_backgood.setVisibility(View.GONE);
		tv_againorder.setVisibility(View.GONE);
		orderstatedetail.setText("等待骑士接单");
		// These two are hidden just above and shown again here; in the end they are the only
		// action buttons this method shows.
		tv_cancelorder.setVisibility(View.VISIBLE);
		tv_fastorder.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles the action buttons and the dialog buttons, which are wired to this listener through
	 * their view ids.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the payment screen with the amount from the payMoney extra, the order id, the
		// fromactivity tag "sorderactivity" and order_type "2".
		case R.id.tv_pay:
			Intent intent = new Intent();
			intent.setClass(SorderFreshStartActivity.this, WXPayEntryActivity.class);
			intent.putExtra("money", getIntent().getStringExtra("payMoney"));
			intent.putExtra("order_id", getIntent().getStringExtra("forderID"));
			intent.putExtra("fromactivity", "sorderactivity");
			intent.putExtra("order_type", "2");
			startActivity(intent);
			break;
		case R.id.tv_cancelorder:
			// States 0, 2 and 3 ask for confirmation. That dialog's buttons use the
			// tv_confirm_delete and tv_cancel_delete ids, whose cases below either send the
			// cancellation or close the dialog.
			if (currentOrderState.equals("0") || currentOrderState.equals("3") || currentOrderState.equals("2")) {
				confirmDeleteDialog = new AlertDialog.Builder(SorderFreshStartActivity.this).create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_delete_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);

				TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.tv_cancel_delete);
				TextView title = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.title);
				title.setText("确定取消订单吗?");
				tv_confirm_delete.setOnClickListener(this);
				tv_cancel_delete.setOnClickListener(this);

			} else if (currentOrderState.equals("4")) {
				confirmDeleteDialog = new AlertDialog.Builder(this).create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(R.layout.activity_sqtd_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);

				TextView tv_confirm_delete2 = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete2 = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.tv_cancel_delete);
				TextView title = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.title);

				tv_confirm_delete2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDeleteDialog.dismiss();
						Uri call_uri = Uri.parse("tel:" + current_store_tel);
						Intent intent_phone = new Intent(Intent.ACTION_DIAL, call_uri);
						startActivity(intent_phone);
					}
				});
				tv_cancel_delete2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ty_ordercancel(getIntent().getStringExtra("forderID"));
						confirmDeleteDialog.dismiss();
					}
				});
			}
			break;
		// Reached from the confirmation dialog shown for states 0, 2 and 3.
		case R.id.tv_confirm_delete:
			ty_ordercancel(getIntent().getStringExtra("forderID"));
			confirmDeleteDialog.dismiss();
			break;
		case R.id.tv_cancel_delete:
			confirmDeleteDialog.dismiss();
			break;
		case R.id.tv_fastorder:
			// Urging is allowed only when count_down is exactly "0"; any other value shows the
			// "not yet" toast.
			if (!count_down.equals("0")) {
				Toast.makeText(getApplicationContext(), "未到催单时间", 1000).show();
			} else {
				ty_orderurge(getIntent().getStringExtra("forderID"));
			}
			break;
		// Opens the return screen with the order id from the forderID extra.
		case R.id.tv_backgood:
			Intent intent3 = new Intent();
			intent3.setClass(getApplicationContext(), ReturnWebviewActivity.class);
			intent3.putExtra("order_id", getIntent().getStringExtra("forderID"));
			startActivity(intent3);
			break;
		case R.id.tv_againorder:
			againorder();
			break;
		case R.id.tv_sureget:
			ty_sureget(getIntent().getStringExtra("forderID"));
			break;
		// Loads the logistics timeline using the pay type from the latest detail response, which
		// decides the paid node's state code.
		case R.id.orderstatedetail:
			ty_logisticsinfo(currentPayType);
			break;
		default:
			break;
		}
	}

}

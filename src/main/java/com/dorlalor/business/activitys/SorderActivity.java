/*
 * Shows one order's detail screen. It posts the order id from the launching intent's forderID
 * extra to the orderdetail endpoint, then rebuilds the status text, action buttons, pickup QR
 * codes, courier block, price lines, product rows and promotion rows from the reply. A background
 * thread ticks once a second into a main-thread handler, which re-requests the detail on a slowing
 * schedule for just under thirty minutes. Button taps go through onClick to the cancel, urge,
 * confirm-receipt, logistics and reorder actions; the cancel and confirm-receipt actions patch the
 * screen locally from currentOrderState instead of reloading. Every request sends JSON with a
 * SessionID header through the shared Volley queue.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.ProcessSearchListAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.wxapi.WXPayEntryActivity;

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
 * One activity owns every view, the polling thread and all order requests. It implements
 * OnClickListener so that most buttons, and the two buttons of the cancel-confirm dialog, share
 * the single switch in onClick.
 */
public class SorderActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Points at the live activity from onCreate until onDestroy, so it is null whenever no detail
	 * screen is alive. Because the field is static, anything that reads it must handle that null.
	 */
	public static SorderActivity instance = null;
	private ImageView backBtn;
	private AlertDialog confirmDeleteDialog = null;
	/**
	 * commoditylayout gets one inflated row per product and giftlistlayout one row per promotion.
	 * giftlistlayoutall wraps the whole promotion section, so that the section can be hidden as a
	 * unit.
	 */
	private LinearLayout commoditylayout, giftlistlayout, giftlistlayoutall;// 商品列表记录
	private TextView tv_pay, tv_cancelorder, tv_fastorder, tv_backgood,
			tv_againorder, tv_comment, tv_sureget, staff_name, priceall,
			integral, dismoney, paymoney, paytype, orderid, ordertime,
			userName, phoneNumber, address, hopetime, tv_lookorder, tv_back,
			service, orderstatedetail, orderdetailmsg;
	private ArrayList<Map<String, String>> againorder_data = new ArrayList<Map<String, String>>();
	private ImageView star1, star2, star3, star4, star5, staffphone;// 骑手评分和呼叫
	/**
	 * Holds the state code from the last successful detail response, or a value written locally by
	 * ty_ordercancel or paysuccess_update. It is an empty string until the first response. onClick
	 * and ty_ordercancel branch on it, and ty_logisticsinfo sends it to the server.
	 */
	private String currentOrderState = "";
	/**
	 * Holds the timeline rows for the logistics popup. initPopuWindow1 hands this same list object
	 * to ProcessSearchListAdapter, so the loadProcessData methods clear and refill it in place and
	 * then notify the adapter, rather than assigning a new list.
	 */
	private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();// 物流信息
	private Boolean is_logisticsinfo = true;
	private ProcessSearchListAdapter adapter;
	/**
	 * Holds a cart copy of the displayed products. showCommodityLayout rebuilds it on each full
	 * load, and againorder hands it to the application's cart.
	 */
	private ArrayList<CartWareItem> list_cartwareitem_again = new ArrayList<CartWareItem>();
	private TextView sendself_paytype, sendself_paytype_small;
	private RelativeLayout layout_sendself, layout_sendself_small,
			layout_staff, storephone;

	private ScrollView scroll_orderdetail;
	private ImageView loadimg, getgoodscode, getgoodscode_small;
	private TextView loadtext;
	/**
	 * Holds the raw count_down string from the last detail response. It is used twice:
	 * secondToHHMM formats it for the unpaid countdown, and the urge button only sends a request
	 * when it is exactly "0".
	 */
	private String count_down;
	private PopupWindow popuWindow1;

	/**
	 * Holds pay_type from the last detail response. It is passed to ty_logisticsinfo, so that the
	 * paid entry on the timeline can carry a state code specific to the pay type.
	 */
	private String currentPayType;

	/**
	 * Payment API instance, created and registered in onCreate. yangtaowxtest sends its PayReq
	 * through it.
	 */
	private IWXAPI api;

	/**
	 * Holds the courier phone from the latest response. The dial dialog reads this field when it
	 * is opened and when it is confirmed, not when the listener was created, so a later refresh
	 * changes the number that gets dialled.
	 */
	String staff_phone;

	/**
	 * Binds the views, wires the listeners, registers the payment app, and starts the one-second
	 * ticker thread and the loading animation. No request is sent here; the first detail load
	 * comes from onResume, which the lifecycle runs right after onCreate.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sorder);
		instance = this;

		layout_sendself = (RelativeLayout) findViewById(R.id.layout_sendself);
		layout_sendself_small = (RelativeLayout) findViewById(R.id.layout_sendself_small);
		sendself_paytype = (TextView) findViewById(R.id.sendself_paytype);
		sendself_paytype_small = (TextView) findViewById(R.id.sendself_paytype_small);
		getgoodscode = (ImageView) findViewById(R.id.getgoodscode);
		getgoodscode_small = (ImageView) findViewById(R.id.getgoodscode_small);
		tv_lookorder = (TextView) findViewById(R.id.tv_lookorder);
		tv_back = (TextView) findViewById(R.id.tv_back);
		service = (TextView) findViewById(R.id.service);
		// Collapses the large pickup code and clears isShowBigEcode. Later refreshes may set the
		// large layout visible again, but each one then hides it again at once.
		tv_lookorder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_sendself.setVisibility(View.GONE);
				isShowBigEcode = false;
			}
		});
		// Closes this screen and opens ClassificationActivity with from=sorder. finish only
		// schedules the teardown, so the startActivity call that follows still runs.
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(SorderActivity.this,
						ClassificationActivity.class);
				intent.putExtra("from", "sorder");
				startActivity(intent);
			}
		});

		orderstatedetail = (TextView) findViewById(R.id.orderstatedetail);
		orderstatedetail.setOnClickListener(this);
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
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		storephone = (RelativeLayout) findViewById(R.id.storephone);
		// Builds a new custom dialog on each tap. show is called first and the window content is
		// replaced afterwards, because AlertDialog installs its own layout when it is first shown.
		// The message shows current_order_tel, which stays empty until a detail response arrives.
		storephone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmDeleteDialog = new AlertDialog.Builder(
						SorderActivity.this).create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(
						R.layout.activity_phone_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);
				TextView tv_confirm_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_cancel_delete);
				TextView msg = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.msg);
				msg.setText(current_order_tel);
				tv_confirm_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// With no store number the tap does nothing and the dialog stays open.
						// Otherwise it opens the dialer prefilled with tel:<number> via
						// ACTION_DIAL, which only fills in the number and does not place the call,
						// and then closes the dialog.
						if (current_order_tel.equals("")) {
						} else {
							Uri call_uri = Uri.parse("tel:" + current_order_tel);
							Intent intent_phone = new Intent(
									Intent.ACTION_DIAL, call_uri);
							startActivity(intent_phone);
							confirmDeleteDialog.dismiss();
						}
					}
				});
				tv_cancel_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						confirmDeleteDialog.dismiss();
					}
				});
			}
		});

		layout_staff = (RelativeLayout) findViewById(R.id.layout_staff);
		staff_name = (TextView) findViewById(R.id.staffname);
		staffphone = (ImageView) findViewById(R.id.staffphone);
		hopetime = (TextView) findViewById(R.id.hopetime);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		String appId = "YOUR_WECHAT_APP_ID"; // 填应用AppId
		// The API is registered once here, before any PayReq goes out through api in
		// yangtaowxtest.
		api.registerApp(appId);

		// Binds the back button and the price, payment and address views. Those views must exist
		// before any response handler writes to them.
		init();

		// The ticker starts here and is stopped in onDestroy through isLX and interrupt. th is
		// assigned before onDestroy can run, so the interrupt call there has a thread to act on.
		MyThread = new MyThread();
		th = new Thread(MyThread);
		th.start();

		loadimg = (ImageView) findViewById(R.id.loadimg);
		loadtext = (TextView) findViewById(R.id.loadtext);
		// The loading animation plays until the first detail response or error hides loadimg and
		// loadtext and reveals scroll_orderdetail. Those callbacks arrive later on the main
		// thread, after scroll_orderdetail has been bound just below.
		load_animation();
		scroll_orderdetail = (ScrollView) findViewById(R.id.scroll_orderdetail);
	}

	/**
	 * Encodes the order id behind a fixed prefix as one QR bitmap. The same bitmap goes into both
	 * the large and the small pickup-code views, so the two codes always match.
	 */
	private void order_idTocode(String order_id) {
		Bitmap bitmap = createQRImage("tuuyuu" + order_id);
		getgoodscode.setImageBitmap(bitmap);
		getgoodscode_small.setImageBitmap(bitmap);
	}

	/**
	 * QR size in pixels, used both for encoding and for the bitmap. Because the sizes match, the
	 * code is never scaled after encoding.
	 */
	private int QR_WIDTH = 450;
	private int QR_HEIGHT = 450;

	/**
	 * Returns a black-on-white QR bitmap of QR_WIDTH by QR_HEIGHT pixels, or null if encoding
	 * throws. Callers pass the result straight to setImageBitmap, which shows no image when given
	 * null.
	 */
	private Bitmap createQRImage(String downloadurl) {
		try {
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			BitMatrix matrix = new QRCodeWriter().encode(downloadurl,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);

			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			// Copies the module matrix row by row into a flat array at index y*QR_WIDTH+x. For
			// example, x=3, y=2 lands at 2*450+3 = 903. Set modules become opaque black 0xff000000
			// and all others become opaque white.
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (matrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					}
					else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			// The stride equals QR_WIDTH because the rows are packed with no padding between them.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a looping frame animation from the drawables dh1 to dh5, looked up by name at run
	 * time, at 200 ms per frame. One cycle therefore lasts 5 × 200 = 1000 ms.
	 */
	private void load_animation() {
		AnimationDrawable anim = new AnimationDrawable();

		for (int i = 1; i <= 5; i++) {
			int id = getResources().getIdentifier("dh" + i, "drawable",
					getPackageName());

			Drawable drawable = getResources().getDrawable(id);
			// 添加每桢的动画在那么长的时间内
			anim.addFrame(drawable, 200);
		}
		// 设置循环播放
		anim.setOneShot(false);
		loadimg.setImageDrawable(anim);
		anim.start();
	}

	/**
	 * Stops polling in two steps. isLX=false makes any tick already queued to the handler do
	 * nothing. The interrupt wakes the ticker out of sleep, so its InterruptedException branch
	 * returns and the thread ends. Clearing instance stops the static field from holding a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;

		isLX = false;
		th.interrupt();
		th = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Does a full reload (type "0") every time the screen returns to the foreground, for
		// example after WXPayEntryActivity, CommentActivity or the return screen. This makes the
		// state, buttons and lists reflect anything changed there.
		ty_orderdetail("0");
	}

	/**
	 * Any result from a started activity closes this screen, whatever the request code, result
	 * code or data.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	/**
	 * Binds the back arrow, which only finishes, and the views that ty_orderdetail fills with
	 * prices, payment type, order id, time and address.
	 */
	private void init() {
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			};
		});
		commoditylayout = (LinearLayout) findViewById(R.id.commoditylayout);
		giftlistlayout = (LinearLayout) findViewById(R.id.layout_giftlist);// 礼品列表信息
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
	 * Rebuilds the promotion rows from promo_list. The whole section is hidden only when the list
	 * is empty and first_order is "0". For example, a first order with no promotions still shows
	 * the section, with no rows.
	 */
	private void showGiftlistLayout(JSONArray giftlist, String order_first,
			String user_order_first) {
		// Old rows are removed first because this runs on every full load; without it, rows would
		// pile up.
		giftlistlayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view;

		// 没有优惠又不是新人的订单，不显示礼品列表
		if (giftlist.length() == 0 && order_first.equals("0")) {
			giftlistlayoutall.setVisibility(View.GONE);
		} else {
			giftlistlayoutall.setVisibility(View.VISIBLE);
		}

		for (int k = 0; k < giftlist.length(); k++) {
			view = inflater.inflate(R.layout.activity_order_gift_item, null);
			TextView gift_label = (TextView) view.findViewById(R.id.gift_label);
			TextView gift_name = (TextView) view.findViewById(R.id.gift_name);
			TextView gift_money = (TextView) view.findViewById(R.id.gift_money);
			try {

				// Each tag character picks a background colour from the fixed table below, and an
				// unknown tag keeps the layout default. tag is read with getString, so a promotion
				// without a tag throws JSONException. The catch below then skips that row, because
				// addView is never reached.
				JSONObject jo_gift = (JSONObject) giftlist.get(k);
				gift_label.setText(jo_gift.optString("tag"));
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
				// If ptag is not "quan", the amount shows as -¥discount with a strike-through; if
				// it is "quan", it shows as ¥discount with no strike-through. A missing ptag also
				// ends in the catch and drops the row. Each row is freshly inflated, so the strike
				// flag never carries over to other rows.
				if (!jo_gift.getString("ptag").equals("quan")) {
					gift_money.setText("-¥" + jo_gift.optString("discount"));
					gift_money.getPaint().setFlags(gift_money.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					gift_money.setText("¥" + jo_gift.optString("discount"));
				}
				giftlistlayout.addView(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the product rows from the product array, and also rebuilds list_cartwareitem_again
	 * from the same entries so that reorder uses exactly what is on screen.
	 */
	@SuppressLint("InflateParams")
	private void showCommodityLayout(JSONArray mwarelist) {
		commoditylayout.removeAllViews();
		// Cleared together with the rows, so the reorder cart matches exactly the products shown
		// last and repeated full loads never duplicate items.
		list_cartwareitem_again.clear();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view;
		for (int j = 0; j < mwarelist.length(); j++) {
			view = inflater.inflate(R.layout.activity_order_ware_item, null);
			TextView goodsname = (TextView) view.findViewById(R.id.goodsname);
			TextView capacity_description = (TextView) view
					.findViewById(R.id.capacity_description);
			TextView goodsvalue = (TextView) view
					.findViewById(R.id.goodsvalue);
			TextView goodsvalue_old = (TextView) view
					.findViewById(R.id.goodsvalue_old);
			TextView goodscount = (TextView) view.findViewById(R.id.goodscount);
			ImageView img_good = (ImageView) view
					.findViewById(R.id.cartitemimg);

			try {
				JSONObject jo_ware = (JSONObject) mwarelist.getJSONObject(j);
				goodsname.setText(jo_ware.optString("description"));
				// The current price is the server's price field, formatted to two decimals by
				// NumberUtils.
				goodsvalue.setText("¥"
						+ NumberUtils.format(jo_ware.optString("price"), 2));
				// 原价现价
				goodsvalue_old.getPaint().setFlags(goodsvalue_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				// The struck-through original price is sa_price multiplied by count. Both must
				// parse as numbers: Float.valueOf and Integer.valueOf throw NumberFormatException
				// otherwise, and only JSONException is caught here.
				goodsvalue_old
						.setText("¥"
								+ NumberUtils
										.format(Float.valueOf(jo_ware
												.optString("sa_price"))
												* Integer.valueOf(jo_ware
														.optString("count"))));
				System.out.println("tuuyuu 原价现价是否一致:"
						+ Float.valueOf(jo_ware.optString("price"))
						+ "/"
						+ NumberUtils.format(Float.valueOf(jo_ware
								.optString("sa_price"))
								* Integer.valueOf(jo_ware.optString("count")))
						+ "/"
						+ (Float.valueOf(jo_ware.optString("price")) == Float
								.valueOf(jo_ware.optString("sa_price"))
								* Integer.valueOf(jo_ware.optString("count"))));
				// The original price is hidden when the two formatted strings match. For example,
				// sa_price "5" and count "2" give 10.0; a price that formats the same as 10.0
				// hides the struck line, while a price of "8" keeps it visible.
				if (NumberUtils.format(jo_ware.optString("price")).equals(
						NumberUtils.format(Float.valueOf(jo_ware
								.optString("sa_price"))
								* Integer.valueOf(jo_ware.optString("count"))))) {
					goodsvalue_old.setVisibility(View.GONE);
				} else {
					goodsvalue_old.setVisibility(View.VISIBLE);
				}
				goodscount.setText("X " + jo_ware.optString("count"));
				
				capacity_description.setText(jo_ware.optString("capacity_description"));

				// 加载网络图片
				DemoApplication.getInstance().loadBitmaps(
						img_good,
						jo_ware.optString("product_url"),
						ByklVolley.getInstance(getApplicationContext())
								.getRequestQueue());

				// 保存购物车
				CartWareItem cartwareitem_again = new CartWareItem();
				// The reorder item uses product_no for both ware IDs, dis_price as both the mobile
				// sell price and the ware price, the order's count as its quantity, and an empty
				// parent id.
				cartwareitem_again.setWareID(jo_ware.optString("product_no"));
				cartwareitem_again
						.setWareID_second(jo_ware.optString("product_no"));
				cartwareitem_again.setWareName(jo_ware.optString("description"));
				cartwareitem_again.setMobileSellPrice(jo_ware
						.optString("dis_price"));
				cartwareitem_again.setWarePrice(jo_ware.optString("dis_price"));
				cartwareitem_again.setCapacity_description(jo_ware
						.optString("capacity_description"));
				cartwareitem_again.setWareCount(jo_ware.optString("count"));
				cartwareitem_again.setWareID_fa("");
				list_cartwareitem_again.add(cartwareitem_again);
				System.out
						.println("tuuyuu 保存购物车againorder clear reset list_cartwareitem_again："
								+ list_cartwareitem_again.size());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The row is added outside the try, so it still appears even if filling it threw
			// part-way. Promotion rows behave differently: a failed promotion row is dropped.
			commoditylayout.addView(view);
		}
	}

	/**
	 * Appends the current epoch milliseconds to type; a null type yields the milliseconds alone.
	 * For example, type "pay" at 1000 ms gives "pay1000".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Returns the text typed into the openid_et field of the current content view.
	 */
	private String getOpenId() {
		EditText openIdEt = (EditText) findViewById(R.id.openid_et);
		return openIdEt.getText().toString();
	}

	/**
	 * Holds the store phone taken from store_tel. It is an empty string, never null, before the
	 * first response, and the store dial handler checks for that empty value.
	 */
	private String current_order_tel = "";

	/**
	 * Creates a new full-screen logistics popup on every call and attaches a fresh adapter over
	 * the shared data list. It must run before loadProcessData_daoxu, because that method calls
	 * notifyDataSetChanged on adapter.
	 */
	@SuppressLint("InflateParams")
	private void initPopuWindow1() {
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main); // 主界面布局文件
		View contentView1 = LayoutInflater.from(this).inflate(
				R.layout.layout_pop_wuliu, null);
		popuWindow1 = new PopupWindow(contentView1,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		popuWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
		// Focusable together with outside-touchable lets a tap outside the popup or the back key
		// dismiss it, which triggers the dismiss listener below.
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);

		ListView listView1 = (ListView) contentView1
				.findViewById(R.id.processList);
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
		popuWindow1.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow1.update();

		// 延迟后将背景变暗
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The dimming runs 600 ms later, after the popup's animation. It is skipped if the
				// popup has already closed; otherwise the window could be left at half alpha with
				// no dismiss left to restore it.
				if (popuWindow1 == null || !popuWindow1.isShowing()) {
					return;
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);
		// 取消透明
		popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal, whether by tv_ok, the back key or an outside tap, restores full
				// window opacity.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				// 活动透明度变为正常大小
			}
		});

	}

	/**
	 * Resets all five stars, then lights a run from star5 downward according to rate: (3,4] lights
	 * star5; (2,3] lights star5 and star4; (1,2] lights star5 to star3; (0,1] lights star5 to
	 * star2; exactly 0 lights all five. Above 4 or below 0, all stay unselected. For example,
	 * "2.5" lights star5 and star4. rate must be numeric.
	 */
	private void setStar(String rate) {
		star1.setImageResource(R.drawable.unselect);
		star2.setImageResource(R.drawable.unselect);
		star3.setImageResource(R.drawable.unselect);
		star4.setImageResource(R.drawable.unselect);
		star5.setImageResource(R.drawable.unselect);

		float star = Float.valueOf(rate);
		if (star <= 4.0f && star > 3.0f) {
			star5.setImageResource(R.drawable.selected);
		} else if (star <= 3.0f && star > 2.0f) {
			star5.setImageResource(R.drawable.selected);
			star4.setImageResource(R.drawable.selected);
		} else if (star <= 2.0f && star > 1.0f) {
			star5.setImageResource(R.drawable.selected);
			star4.setImageResource(R.drawable.selected);
			star3.setImageResource(R.drawable.selected);
		} else if (star <= 1.0f && star > 0.0f) {
			star5.setImageResource(R.drawable.selected);
			star4.setImageResource(R.drawable.selected);
			star3.setImageResource(R.drawable.selected);
			star2.setImageResource(R.drawable.selected);
		} else if (star == 0.0f) {
			star5.setImageResource(R.drawable.selected);
			star4.setImageResource(R.drawable.selected);
			star3.setImageResource(R.drawable.selected);
			star2.setImageResource(R.drawable.selected);
			star1.setImageResource(R.drawable.selected);
		}
	}

	/**
	 * Counts seconds of polling; it goes up by one on each tick while isLX is true. It is never
	 * reset, so the handler's schedule counts from when the ticker started, not from the last
	 * refresh.
	 */
	private int lx_second = 0;
	/**
	 * The ticker thread. It is interrupted and cleared in onDestroy.
	 */
	Thread th;
	/**
	 * Holds the Runnable given to th; the field has the same name as the nested class.
	 */
	Runnable MyThread;

	/**
	 * Sleeps one second, then sends a message with what=1 to handler, over and over. Only an
	 * interrupt ends the loop; any other exception is swallowed and the loop continues.
	 */
	public class MyThread implements Runnable {

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000); // 线程暂停1秒，单位毫秒
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message); // 发送消息
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Created on the main thread during activity construction, so handleMessage and the requests
	 * it starts run there. On each tick it fires a silent refresh (type "1") at these seconds:
	 * multiples of 15 from 15 to 105, of 30 from 120 to 270, of 60 from 360 to 540, and of 120
	 * from 720 to 1680. After that, ticks keep counting but send nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) { // 处理消息
			switch (msg.what) {
			case 1:
				// isLX only turns false in onDestroy, so this guard drops any tick that was
				// already queued when the screen was destroyed.
				if (isLX) {
					lx_second = lx_second + 1;
					if (lx_second > 10 && lx_second < 2 * 60) {
						if (lx_second % 15 == 0) {//每15秒请求一次
							ty_orderdetail("1");
						}
					} else if (lx_second >= 2 * 60 && lx_second < 5 * 60) {
						if (lx_second % 30 == 0) {//每30秒请求一次
							ty_orderdetail("1");
						}
					} else if (lx_second > 5 * 60 && lx_second < 10 * 60) {
						if (lx_second % 60 == 0) {//每60秒请求一次
							ty_orderdetail("1");
						}
					} else if (lx_second > 10 * 60 && lx_second < 30 * 60) {
						if (lx_second % 120 == 0) {//每120秒请求一次
							ty_orderdetail("1");
						}
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Starts true. Once the user collapses the large pickup code it stays false for the life of
	 * this activity, and each refresh that shows layout_sendself then hides it again straight
	 * away.
	 */
	private Boolean isShowBigEcode = true;// 是否展示头部那个大二维码
	/**
	 * Polling switch read by handler on each tick; onDestroy clears it.
	 */
	Boolean isLX = true;

	/**
	 * Splits a whole number of seconds into value/60 and value%60, pads each part to two digits
	 * and joins them with a colon. For example, "754" gives "12:34" and "65" gives "01:05". The
	 * first part has no cap, so "6000" gives "100:00". count_down must be an integer string.
	 */
	private String secondToHHMM(String count_down) {
		String HH, MM;
		if ((Integer.valueOf(count_down) / 60) < 10) {
			HH = "0" + Integer.valueOf(count_down) / 60;
		} else {
			HH = Integer.valueOf(count_down) / 60 + "";
		}
		if ((Integer.valueOf(count_down) % 60) < 10) {
			MM = "0" + Integer.valueOf(count_down) % 60;
		} else {
			MM = Integer.valueOf(count_down) % 60 + "";
		}
		return HH + ":" + MM;
	}

	/**
	 * Parses time as yyyy/MM/dd HH:mm:ss, adds 30 × 60 × 1000 = 1,800,000 ms and reformats it. It
	 * keeps the characters from index 10 up to three before the end, i.e. a space plus HH:mm. A
	 * time part of 12:40:00 gives " 13:10", and 23:50:00 rolls into the next day as " 00:20".
	 * Returns "" if parsing fails.
	 */
	private String add30h(String time) {
		String backtiem = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			Date date = sdf.parse(time);
			// 加30分钟 = 30 * 60 * 1000ms
			java.util.Date afterDate = new java.util.Date(date.getTime() + 30
					* 60 * 1000);
			backtiem = sdf.format(afterDate)
					.substring(10, sdf.format(afterDate).length() - 3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return backtiem;
	}

	/**
	 * Loads the order detail. type "0" is a full load from onResume and "1" is a silent poll from
	 * handler. Both refresh the status, buttons, courier and prices. Only "0" rebuilds the product
	 * and promotion rows, opens the large pickup code in state "2", and toasts on network failure.
	 */
	private void ty_orderdetail(final String type) {
		JSONObject jsonObject = new JSONObject();
		try {
			// page is always "0". The order id comes from the forderID extra the screen was
			// started with, so every refresh targets the same order.
			jsonObject.put("page", "0");
			jsonObject.put("order_id", getIntent().getStringExtra("forderID"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("tuuyuu "+"订单id:"+getIntent().getStringExtra("forderID"));
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base)
						+ "/orderdetail",
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// 代表成功返回数据
						System.out.println("tuuyuu"+"订单详情:" + response.toString());
						System.out.println("tuuyuu"+"订单详情状态:" + response.optString("state"));
						try {
							// Unless status is "0", only the loading views change, and the
							// previous screen content stays in place.
							if (response.optString("status").equals("0")) {

								currentOrderState = response.optString("state");
								currentPayType = response.optString("pay_type");
								current_order_tel = response
										.optString("store_tel");

								// Every action button is hidden first and each state branch below
								// then shows only its own. A state code not listed here therefore
								// ends with all of them hidden.
								tv_pay.setVisibility(View.GONE);
								tv_cancelorder.setVisibility(View.GONE);
								tv_fastorder.setVisibility(View.GONE);
								count_down = response.optString("count_down");
								tv_backgood.setVisibility(View.GONE);
								tv_againorder.setVisibility(View.GONE);
								tv_sureget.setVisibility(View.GONE);
								layout_sendself_small
										.setVisibility(View.GONE);
								orderdetailmsg.setVisibility(View.VISIBLE);
								// 待付款
								// 已提交尚未付款
								if (response.optString("state").equals("0")) {
									// Unpaid: count_down is shown as minutes:seconds through
									// secondToHHMM, with the cancel and pay buttons. The text is
									// only as fresh as the last response, because nothing counts
									// it down locally between polls.
									orderstatedetail.setText("请在15分钟内完成支付，超时将自动取消");
									orderdetailmsg.setText("等待支付:"
											+ secondToHHMM(response
													.optString("count_down")));
									tv_cancelorder.setVisibility(View.VISIBLE);
									tv_pay.setVisibility(View.VISIBLE);
								}
								// 已提交已支付待接单
								else if (response.optString("state").equals("2")) {
									// Paid and waiting to be accepted: pay_type "1" (cash) and the
									// other pay types get different headlines over the same
									// auto-cancel note. Cancel stays available.
									if (response.optString("pay_type").equals(
											"1")) {
										orderstatedetail.setText("等待商家接单");
										orderdetailmsg.setText("10钟内商家未接单，将自动取消");
									}
									else {
										orderstatedetail.setText("支付成功");
										orderdetailmsg.setText("10钟内商家未接单，将自动取消");
									}
									tv_cancelorder.setVisibility(View.VISIBLE);
									// order_pickup "0" means delivery and hides both code layouts.
									// "1" or "2" shows the small code and, on a full load only,
									// the large one. Any other value leaves the large code as it
									// was and the small one hidden.
									if (response.optString("order_pickup")
											.equals("0")) {
										layout_sendself
												.setVisibility(View.GONE);
										layout_sendself_small
												.setVisibility(View.GONE);
									} else if (response.optString(
											"order_pickup").equals("1")
											|| response.optString(
													"order_pickup")
													.equals("2")) {
										layout_sendself_small
												.setVisibility(View.VISIBLE);
										order_idTocode(response
												.optString("order_id"));
										if (response.optString("pay_type")
												.equals("1")) {
											sendself_paytype
													.setText("请现金支付");
											sendself_paytype_small
													.setText("请现金支付");
										} else {
											sendself_paytype.setText("支付成功");
											sendself_paytype_small
													.setText("支付成功");
										}
										// 只有首次加载（type为"0"）时展开大二维码
										if (type.equals("0")) {
											layout_sendself
													.setVisibility(View.VISIBLE);
										}
									}
									// Overrides the branch above when the user has collapsed the
									// large code.
									if (!isShowBigEcode) {
										layout_sendself.setVisibility(View.GONE);
									}
								}
								// 已取消
								else if (response.optString("state").equals("6")) {
									// 用户取消
									if (response.optString("user_cancel")
											.equals("1")) {
										orderstatedetail.setText("订单已取消");
										orderdetailmsg.setText("您的订单已取消(退款在1-3个工作日内到账)");
									}
									// 商家取消
									else if (response.optString("user_cancel")
											.equals("0")) {
										orderstatedetail.setText("您的外卖订单已被取消");
										orderdetailmsg.setText("您的订单已取消(退款在1-3个工作日内到账)");
									}
									// Both cancellation sources show the reorder button. A
									// user_cancel other than "0" or "1" leaves the previous status
									// text on screen.
									tv_againorder.setVisibility(View.VISIBLE);
								}
								// 商家备货中
								else if (response.optString("state").equals("3")) {
									// 未申请退单
									if (response.optString("user_cancel")
											.equals("0")) {
										// Preparing with no refund request: the expected time is
										// the order time plus 30 minutes via add30h, and cancel is
										// relabelled as a refund request. The urge button is
										// always visible here, but coloured as active only when
										// count_down is "0", the same test onClick applies.
										orderstatedetail.setText("商家备货中");
										orderdetailmsg.setText("预计送达:"
												+ add30h(response
														.optString("time")));
										tv_cancelorder.setVisibility(View.VISIBLE);
										tv_cancelorder.setText("申请退单");
										tv_fastorder.setVisibility(View.VISIBLE);
										// 催单时间到
										if (response.optString("count_down")
												.equals("0")) {
											// 一键催单
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_base2));

										} else {
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_text_black2));
										}
										// Unlike state "2", a pickup order here shows the large
										// code on every refresh, polls included, unless
										// isShowBigEcode is false. It also hides the detail
										// message.
										if (response.optString("order_pickup")
												.equals("0")) {
											layout_sendself
													.setVisibility(View.GONE);
											layout_sendself_small
													.setVisibility(View.GONE);
											orderdetailmsg
													.setVisibility(View.VISIBLE);
										} else if (response.optString(
												"order_pickup").equals("1")
												|| response.optString(
														"order_pickup").equals(
														"2")) {
											orderdetailmsg
													.setVisibility(View.GONE);
											layout_sendself
													.setVisibility(View.VISIBLE);
											layout_sendself_small
													.setVisibility(View.VISIBLE);
											order_idTocode(response
													.optString("order_id"));
											if (response.optString("pay_type")
													.equals("1")) {
												sendself_paytype
														.setText("请现金支付");
												sendself_paytype_small
														.setText("请现金支付");
											} else {
												sendself_paytype
														.setText("支付成功");
												sendself_paytype_small
														.setText("支付成功");
											}
										}
										if (!isShowBigEcode) {
											layout_sendself
													.setVisibility(View.GONE);
										}
									}
									// 已申请退款，等待商家处理
									else if (response.optString("user_cancel")
											.equals("1")) {
										// Refund requested: cancel is kept hidden and urge stays
										// visible, with the same count_down colouring. The detail
										// message is blanked.
										orderstatedetail.setText("已申请退单，等待商家处理您的退单申请");
										orderdetailmsg.setText("");
										tv_cancelorder.setVisibility(View.GONE);
										tv_fastorder.setVisibility(View.VISIBLE);
										// 催单时间到
										if (response.optString("count_down")
												.equals("0")) {
											// 一键催单
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_base2));
										} else {
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_text_black2));
										}
									} else if (response.optString("user_cancel")
											.equals("2")) {
										// Refund refused and still preparing: the same layout as
										// preparing, but without the cancel button.
										orderstatedetail
												.setText("商家拒绝退单，商家正在备货");
										orderdetailmsg.setText("预计送达:"
												+ add30h(response
														.optString("time")));
										tv_fastorder.setVisibility(View.VISIBLE);
										// 催单时间到
										if (response.optString("count_down")
												.equals("0")) {
											// 一键催单
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_base2));

										} else {
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_text_black2));
										}
										if (response.optString("order_pickup")
												.equals("0")) {
											layout_sendself
													.setVisibility(View.GONE);
											layout_sendself_small
													.setVisibility(View.GONE);
											orderdetailmsg
													.setVisibility(View.VISIBLE);
										} else if (response.optString(
												"order_pickup").equals("1")
												|| response.optString(
														"order_pickup").equals(
														"2")) {
											orderdetailmsg
													.setVisibility(View.GONE);
											layout_sendself
													.setVisibility(View.VISIBLE);
											layout_sendself_small
													.setVisibility(View.VISIBLE);
											order_idTocode(response
													.optString("order_id"));
											if (response.optString("pay_type")
													.equals("1")) {
												sendself_paytype
														.setText("请现金支付");
												sendself_paytype_small
														.setText("请现金支付");
											} else {
												sendself_paytype
														.setText("支付成功");
												sendself_paytype_small
														.setText("支付成功");
											}
										}
										if (!isShowBigEcode) {
											layout_sendself
													.setVisibility(View.GONE);
										}
									}
								}

								// 配送中_骑手
								else if (response.optString("state").equals("4")) {
									// 骑手正在配送中
									if (response.optString("user_cancel")
											.equals("0")) {
										// Delivering with no refund request: the same as
										// preparing, plus the confirm-receipt button.
										orderstatedetail.setText("骑手正在配送中");
										orderdetailmsg.setText("预计送达:"
												+ add30h(response
														.optString("time")));
										tv_cancelorder.setVisibility(View.VISIBLE);
										tv_cancelorder.setText("申请退单");
										tv_fastorder.setVisibility(View.VISIBLE);
										tv_sureget.setVisibility(View.VISIBLE);
										// 催单时间到
										if (response.optString("count_down")
												.equals("0")) {
											// 一键催单
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_base2));

										} else {
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_text_black2));
										}
										if (response.optString("order_pickup")
												.equals("0")) {
											layout_sendself
													.setVisibility(View.GONE);
											layout_sendself_small
													.setVisibility(View.GONE);
											orderdetailmsg
													.setVisibility(View.VISIBLE);
										} else if (response.optString(
												"order_pickup").equals("1")
												|| response.optString(
														"order_pickup").equals(
														"2")) {
											orderdetailmsg
													.setVisibility(View.GONE);
											layout_sendself
													.setVisibility(View.VISIBLE);
											layout_sendself_small
													.setVisibility(View.VISIBLE);
											order_idTocode(response
													.optString("order_id"));
											if (response.optString("pay_type")
													.equals("1")) {
												sendself_paytype
														.setText("请现金支付");
												sendself_paytype_small
														.setText("请现金支付");
											} else {
												sendself_paytype
														.setText("支付成功");
												sendself_paytype_small
														.setText("支付成功");
											}
										}
										if (!isShowBigEcode) {
											layout_sendself
													.setVisibility(View.GONE);
										}
									}
									// 已申请退款，等待商家处理
									else if (response.optString("user_cancel")
											.equals("1")) {
										orderstatedetail.setText("已申请退单，等待商家处理您的退单申请");
										orderdetailmsg.setText("");
										tv_cancelorder.setVisibility(View.GONE);
										tv_fastorder.setVisibility(View.VISIBLE);
										// 催单时间到
										if (response.optString("count_down")
												.equals("0")) {
											// 一键催单
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_base2));
										} else {
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_text_black2));
										}
									} else if (response.optString("user_cancel")
											.equals("2")) {
										orderstatedetail
												.setText("商家拒绝退单，骑手正在配送中");
										orderdetailmsg.setText("预计送达:"
												+ add30h(response
														.optString("time")));
										tv_fastorder.setVisibility(View.VISIBLE);
										// 催单时间到
										if (response.optString("count_down")
												.equals("0")) {
											// 一键催单
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_base2));

										} else {
											tv_fastorder.setTextColor(getResources().getColor(R.color.color_text_black2));
										}
										if (response.optString("order_pickup")
												.equals("0")) {
											layout_sendself
													.setVisibility(View.GONE);
											layout_sendself_small
													.setVisibility(View.GONE);
											orderdetailmsg
													.setVisibility(View.VISIBLE);
										} else if (response.optString(
												"order_pickup").equals("1")
												|| response.optString(
														"order_pickup").equals(
														"2")) {
											orderdetailmsg
													.setVisibility(View.GONE);
											layout_sendself
													.setVisibility(View.VISIBLE);
											layout_sendself_small
													.setVisibility(View.VISIBLE);
											order_idTocode(response
													.optString("order_id"));
											if (response.optString("pay_type")
													.equals("1")) {
												sendself_paytype
														.setText("请现金支付");
												sendself_paytype_small
														.setText("请现金支付");
											} else {
												sendself_paytype
														.setText("支付成功");
												sendself_paytype_small
														.setText("支付成功");
											}
										}
										if (!isShowBigEcode) {
											layout_sendself
													.setVisibility(View.GONE);
										}
									}
								}
								// 已完成
								else if (response.optString("state").equals("5")) {
									// Completed: the reorder button is always shown. The return
									// and comment buttons then depend on has_return, return_state
									// and has_rate.
									tv_againorder.setVisibility(View.VISIBLE);
									if (response.optString("has_return")
											.equals("0")) {
										// A return is allowed only while has_return is "0" and the
										// finish time is recent enough. Appending "000" to ltime
										// turns seconds into milliseconds, e.g. "1234567890"
										// becomes "1234567890000", to match
										// System.currentTimeMillis(). The result of
										// getTwoTimeDistance is compared with 7 × 24 × 60 = 10080,
										// the number of minutes in seven days.
										tv_backgood.setVisibility(View.VISIBLE);
										// 完成超过7天不可退货
										if (DemoApplication
												.getInstance()
												.getTwoTimeDistance(
														response.optString(
																"ltime")
																+ "000",
														System.currentTimeMillis()
																+ "") > 7 * 24 * 60) {
											// 已过退货日期
											tv_backgood.setVisibility(View.GONE);
										}
										orderstatedetail.setText("订单已完成");
										orderdetailmsg
												.setText("感谢您对兔悠的支持，欢迎再次光临");
									}
									// 已申请退货
									else if (response.optString("has_return")
											.equals("1")) {
										// An existing return request shows its progress from
										// return_state "0" to "5" and hides the return button. Any
										// other return_state keeps the previous status text.
										if (response.optString("return_state")
												.equals("0")) {
											// 申请中
											orderstatedetail.setText("等待受理");
										} else if (response.optString(
												"return_state").equals("1")) {
											// 审核中
											orderstatedetail.setText("商家审核中");
										} else if (response.optString(
												"return_state").equals("2")) {
											// 待验收
											orderstatedetail.setText("退货待验收中");
										} else if (response.optString(
												"return_state").equals("3")) {
											// 已取货
											orderstatedetail.setText("骑手已完成取货");
										} else if (response.optString(
												"return_state").equals("4")) {
											// 已完成
											orderstatedetail
													.setText("退货成功(退款在1-3个工作日内到账)");
										} else if (response.optString(
												"return_state").equals("5")) {
											// 申请被拒绝
											orderstatedetail.setText("退货申请被拒绝");
										}
										tv_backgood.setVisibility(View.GONE);
									}
									// The comment listener is attached again on each response and
									// captures that response's order_id for CommentActivity.
									// has_rate "1" hides the button, and other values leave it as
									// it was.
									if (response.optString("has_rate").equals(
											"0")) {
										tv_comment.setVisibility(View.VISIBLE);
										// 评论
										tv_comment
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent intent = new Intent();
														intent.setClass(
																SorderActivity.this,
																CommentActivity.class);
														intent.putExtra(
																"order_id",
																response.optString("order_id"));
														startActivity(intent);
													}
												});
									} else if (response.optString("has_rate")
											.equals("1")) {
										tv_comment.setVisibility(View.GONE);
									}
								}

								// 显示骑手信息
								if (!response.optString("staff_name").equals("")) {
									// The courier block appears only when staff_name is non-empty.
									// No later response hides it, so once shown it stays for the
									// life of the screen.
									layout_staff.setVisibility(View.VISIBLE);
									staff_name.setText(response
											.optString("staff_name"));
									// The phone number and rating are refreshed, and the dial
									// listener is replaced, on every response that carries a
									// courier.
									staff_phone = response
											.optString("staff_tel");
									setStar(response.optString("staff_rate"));
									staffphone
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													confirmDeleteDialog = new AlertDialog.Builder(
															SorderActivity.this)
															.create();
													confirmDeleteDialog.show();
													confirmDeleteDialog
															.getWindow()
															.setContentView(
																	R.layout.activity_phone_dialog);
													confirmDeleteDialog
															.setCanceledOnTouchOutside(false);
													TextView tv_confirm_delete = (TextView) confirmDeleteDialog
															.getWindow()
															.findViewById(
																	R.id.tv_confirm_delete);
													TextView tv_cancel_delete = (TextView) confirmDeleteDialog
															.getWindow()
															.findViewById(
																	R.id.tv_cancel_delete);
													TextView msg = (TextView) confirmDeleteDialog
															.getWindow()
															.findViewById(
																	R.id.msg);
													// Unlike the store dialog, this confirm button dials
													// even when staff_phone is empty.
													msg.setText(staff_phone);
													tv_confirm_delete
															.setOnClickListener(new OnClickListener() {
																@Override
																public void onClick(
																		View arg0) {
																	Uri call_uri = Uri
																			.parse("tel:"
																					+ staff_phone);
																	Intent intent_phone = new Intent(
																			Intent.ACTION_DIAL,
																			call_uri);
																	startActivity(intent_phone);
																	confirmDeleteDialog
																			.dismiss();
																}
															});
													tv_cancel_delete
															.setOnClickListener(new OnClickListener() {
																@Override
																public void onClick(
																		View arg0) {
																	confirmDeleteDialog
																			.dismiss();
																}
															});
												}
											});
								}

								// The address line is address and building joined directly, with
								// no separator added.
								userName.setText(response.optString("name"));
								phoneNumber.setText(response
										.optString("tel_no"));
								address.setText(response.optString("address")
										+ response.optString("building"));
								
								// 配送服务说明
								if (response.optString("order_pickup").equals(
										"0")) {
									service.setText("由兔悠骑士提供配送服务");
								} else if (response.optString("order_pickup")
										.equals("1")
										|| response.optString("order_pickup")
												.equals("2")) {
									service.setText("自提");
								}
								//设置应付总计
								priceall.setText("总计 ¥"
										+ response.optString("total"));
								//设置积分
								integral.setText("¥"
										+ response.optString("integral"));
								//设置折扣（减）
								dismoney.setText("¥"
										+ response.optString("discount"));
								//设置应付
								paymoney.setText("¥"
										+ response.optString("money"));
								//设置订单号
								orderid.setText(response.optString("order_id"));
								//订单时间
								ordertime.setText(response.optString("time"));
								// Maps pay_type values "1" to "4" to fixed labels. Any other value
								// leaves the previous text in paytype.
								if (response.optString("pay_type").equals("2")) {
									paytype.setText("微信支付");
								} else if (response.optString("pay_type")
										.equals("1")) {
									paytype.setText("现金支付");
								} else if (response.optString("pay_type")
										.equals("3")) {
									paytype.setText("支付宝支付");
								} else if (response.optString("pay_type")
										.equals("4")) {
									paytype.setText("兔币支付");
								}
								//期望送达时间
								hopetime.setText(response.optString(
										"deliverd_time").substring(10, 16));
								// 只有首次加载（type为"0"）时刷新商品和优惠列表，轮询时不刷新
								if (type.equals("0")) {
									// 商品展示layout
									JSONArray warelist = response
											.getJSONArray("product");
									// getJSONArray throws JSONException when product or promo_list
									// is missing. The catch then skips the promotion rows as well,
									// but the loading views are still hidden afterwards.
									showCommodityLayout(warelist);
									// 优惠礼品展示layout
									JSONArray ja_giftlist = response
											.getJSONArray("promo_list");
									String order_first = response
											.optString("first_order");// 判断是否新人
									String user_order_first = response
											.optString("user_first_order");// 判断是否有新人活动
									showGiftlistLayout(ja_giftlist,
											order_first, user_order_first);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after every response, whether status was "0" or not and even after
						// a JSONException, so the loading animation always gives way to the detail
						// view.
						loadimg.setVisibility(View.GONE);
						loadtext.setVisibility(View.GONE);
						scroll_orderdetail.setVisibility(View.VISIBLE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 失败返回的错误信息
						if (type.equals("0")) {
							// Only full loads report failure with a toast; polls just log it. The
							// detail view is revealed either way, so the screen never stays on the
							// spinner.
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.text_error_exception),
									1000).show();
						}
						scroll_orderdetail.setVisibility(View.VISIBLE);
						loadimg.setVisibility(View.GONE);
						loadtext.setVisibility(View.GONE);
						System.out.println("tuuyuu" + " fail:" + error.toString());
					}
				}) {
			// Every request in this class sends the same headers: JSON accept and content type,
			// plus a SessionID read from the application object each time the headers are built.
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
		// Queued on the shared queue. Volley delivers the listeners on the main thread, which is
		// why they touch views directly.
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	// 催单
	private void ty_orderurge(final String forderID) {
		// Sends an urge for the given order. The circle progress dialog opens before the request
		// and is closed in both the success and error listeners. Only status "0" shows the
		// confirmation dialog; any other status is only logged.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", forderID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		showCustomProgrssDialog_circle();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base)
						+ "/orderurge",
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// 代表成功返回数据
						if (response.optString("status").equals("0")) {
							// Shows a fixed confirmation layout with a single button that just
							// closes it.
							confirmDeleteDialog = new AlertDialog.Builder(
									SorderActivity.this).create();
							confirmDeleteDialog.show();
							confirmDeleteDialog.getWindow().setContentView(
									R.layout.activity_cuidan_dialog);
							confirmDeleteDialog.setCanceledOnTouchOutside(false);
							TextView tv_confirm_delete = (TextView) confirmDeleteDialog
									.getWindow().findViewById(
											R.id.tv_confirm_delete);
							tv_confirm_delete
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											confirmDeleteDialog.dismiss();
										}
									});
						} else {
							System.out.println("tuuyuu" +" ordercancel success:"
									+ response.toString());
						}
						hideCustomProgressDialog_circle();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 失败返回的错误信息
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception), 1000)
								.show();
						System.out.println("tuuyuu" + " fail:" + error.toString());
						hideCustomProgressDialog_circle();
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
	 * Asks the server for signed prepay parameters for the forderID order. On status "0" the whole
	 * response goes to yangtaowxtest. The progress dialog closes on success, non-zero status and
	 * error alike.
	 */
	private void ty_prepay() {
		System.out.println("tuuyuu orderdetail:"
				+ getIntent().getStringExtra("forderID"));
		showCustomProgrssDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", getIntent().getStringExtra("forderID"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base)
						+ "/prepay",
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// 代表成功返回数据

						System.out
								.println("tuuyuu" +" prepay success:" + response.toString());
						if (response.optString("status").equals("0")) {
							yangtaowxtest(response);
						}
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 失败返回的错误信息
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception), 0).show();
						System.out.println("tuuyuu" +" fail:" + error.toString());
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

	// 测试微信
	private void yangtaowxtest(JSONObject jo) {
		// Copies the server's signed fields one for one into a PayReq and sends it through api.
		// The signature covers these values, so they must reach the SDK unchanged.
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

	/**
	 * Empty override of the base-class method; the views here are bound in onCreate and init
	 * instead.
	 */
	@Override
	protected void findViewById() {

	}

	/**
	 * Confirms receipt of the given order. On status "0" the screen switches locally to the
	 * completed look without a reload: every button is hidden, then comment, reorder and return
	 * are shown. currentOrderState keeps its last value until the next detail response. Otherwise
	 * the server's msg is toasted.
	 */
	private void ty_sureget(final String forderID) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", forderID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base)
						+ "/confirmreceipt",
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// 代表成功返回数据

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
							orderdetailmsg.setText("感谢您对兔悠的支持，欢迎再次光临");
						} else {
							Toast.makeText(getApplicationContext(),
									response.optString("msg"), 1000).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 失败返回的错误信息
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception), 1000)
								.show();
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
		ByklVolley.getInstance(getApplication()).getRequestQueue()
				.add(jsonRequest);
	}

	/**
	 * Submits a cancel or refund request. On status "0" it updates the screen from
	 * currentOrderState: states "0" and "2" become cancelled with reorder shown and the state set
	 * to "6"; states "3" and "4" show refund pending with only urge, and the state is unchanged.
	 * Other states change nothing on screen. A non-zero status toasts msg.
	 */
	private void ty_ordercancel(final String forderID) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", forderID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base)
						+ "/ordercancel",
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// 代表成功返回数据
						System.out.println("tuuyuu"+" ordercancel success:"
								+ response.toString());
						if (response.optString("status").equals("0")) {
							if (currentOrderState.equals("0")
									|| currentOrderState.equals("2")) {
								tv_pay.setVisibility(View.GONE);
								tv_cancelorder.setVisibility(View.GONE);
								tv_fastorder.setVisibility(View.GONE);
								tv_backgood.setVisibility(View.GONE);
								tv_againorder.setVisibility(View.GONE);
								tv_sureget.setVisibility(View.GONE);
								orderstatedetail.setText("订单已取消");
								orderdetailmsg
										.setText("您的订单已取消(退款在1-3个工作日内到账)");
								tv_againorder.setVisibility(View.VISIBLE);
								// Set locally, so a later tap on cancel finds no branch for "6" in
								// onClick and opens no dialog.
								currentOrderState = "6";
							} else if (currentOrderState.equals("3")
									|| currentOrderState.equals("4")) {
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
							Toast.makeText(getApplicationContext(),
									response.optString("msg"), 1000).show();
							System.out.println("tuuyuu"+" ordercancel success:"
									+ response.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 失败返回的错误信息
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception), 1000)
								.show();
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
	 * Fetches the order's milestone times. On any response, with no status check, it opens the
	 * popup and fills it. Missing times arrive as empty strings from optString, which is what the
	 * timeline branches test. mpaytype is currentPayType at the time of the tap.
	 */
	private void ty_logisticsinfo(final String mpaytype) {
		System.out.println("tuuyuu" + " logisticsinfo:"
				+ getIntent().getStringExtra("order_id"));
		showCustomProgrssDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", getIntent().getStringExtra("forderID"));
			jsonObject.put("state", currentOrderState);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base)
						+ "/logisticsinfo",
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The popup is created first, so adapter exists when loadProcessData_daoxu
						// calls notifyDataSetChanged on it.
						initPopuWindow1();
						loadProcessData_daoxu(response.optString("submit_time"),
								response.optString("paid_time"),
								response.optString("taking_time"),
								response.optString("distribute_time"),
								response.optString("finish_time"),
								response.optString("cancel_time"),
								response.optString("return_money_time"),
								response.optString("staff_name"),
								response.optString("staff_tel"), mpaytype,
								response.optString("return_money"));
						System.out.println("tuuyuu"+ " logisticsinfo success:"
								+ response.toString());
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideCustomProgressDialog();
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception), 0).show();
						System.out.println("tuuyuu" +" fail:" + error.toString());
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
	 * A single dispatcher for the action buttons, the status line, and the two buttons of the
	 * cancel-confirm dialog, which are registered with this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderstatedetail:
			// Tapping the status line opens the logistics timeline for the current pay type.
			ty_logisticsinfo(currentPayType);
			break;
		case R.id.tv_cancelorder:
			// In states "0", "2" and "3", confirmation uses a dialog whose two buttons are routed
			// back into this method. State "4" uses another dialog, whose confirm button dials the
			// store and whose cancel button submits the cancellation. Any other state opens
			// nothing.
			if (currentOrderState.equals("0") || currentOrderState.equals("3")
					|| currentOrderState.equals("2")) {
				confirmDeleteDialog = new AlertDialog.Builder(this).create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(
						R.layout.activity_confirm_delete_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);
				TextView tv_confirm_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_cancel_delete);
				TextView title = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.title);
				title.setText("确定取消订单吗?");
				// Passing this sends the dialog's buttons to the tv_confirm_delete and
				// tv_cancel_delete cases below.
				tv_confirm_delete.setOnClickListener(this);
				tv_cancel_delete.setOnClickListener(this);
			} else if (currentOrderState.equals("4")) {
				confirmDeleteDialog = new AlertDialog.Builder(this).create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(
						R.layout.activity_sqtd_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);
				TextView tv_confirm_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_cancel_delete);
				TextView title = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.title);
				tv_confirm_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						confirmDeleteDialog.dismiss();
						// 拨打门店电话
						Uri call_uri = Uri.parse("tel:" + current_order_tel);
						Intent intent_phone = new Intent(Intent.ACTION_DIAL,
								call_uri);
						startActivity(intent_phone);
					}
				});
				tv_cancel_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The request is queued asynchronously, so the dialog closes at once; the
						// screen updates later in ty_ordercancel's listener.
						ty_ordercancel(getIntent().getStringExtra("forderID"));
						confirmDeleteDialog.dismiss();
					}
				});

			}
			break;
		case R.id.tv_pay:
			// Payment goes to WXPayEntryActivity, with the amount from the payMoney extra, the
			// order id, and fromactivity set to sorderactivity. On return, onResume reloads the
			// order.
			Intent intent = new Intent();
			intent.setClass(this, WXPayEntryActivity.class);
			intent.putExtra("money",
					getIntent().getStringExtra("payMoney"));
			intent.putExtra("order_id", getIntent().getStringExtra(
					"forderID"));
			intent.putExtra("fromactivity", "sorderactivity");
			startActivity(intent);
			break;
		case R.id.tv_fastorder:
			// Urges only once count_down is exactly "0". Any other value, including an empty
			// string, gets the not-yet toast.
			if (count_down.equals("0")) {
				ty_orderurge(getIntent().getStringExtra("forderID"));
			} else {
				Toast.makeText(getApplicationContext(), "未到催单时间", 1000).show();
			}
			break;
		case R.id.tv_backgood:
			// 跳转退货界面
			Intent intent1 = new Intent();
			// Opens the return screen for this order. It is started from the application context.
			intent1.setClass(getApplicationContext(), ReturnWebviewActivity.class);
			intent1.putExtra("order_id",
					getIntent().getStringExtra("forderID"));
			startActivity(intent1);
			break;
		case R.id.tv_againorder:
			againorder();
			break;
		case R.id.tv_sureget:
			ty_sureget(getIntent().getStringExtra("forderID"));
			break;
		// Confirm button of the cancel dialog: submit the cancellation, then close the dialog.
		case R.id.tv_confirm_delete:
			ty_ordercancel(getIntent().getStringExtra("forderID"));
			confirmDeleteDialog.dismiss();
			break;
		case R.id.tv_cancel_delete:
			confirmDeleteDialog.dismiss();

			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the application's cart with the products built by showCommodityLayout, opens
	 * ClassificationActivity with from=classification, and closes this screen. If no full load has
	 * succeeded yet, the list is empty and so is the resulting cart.
	 */
	private void againorder() {
		Intent intent = new Intent();
		intent.setClass(this, ClassificationActivity.class);
		intent.putExtra("from", "classification");
		// Empties whatever cart was there before; the log lines print the cart size before and
		// after the replacement.
		DemoApplication.getInstance().getCartWareList().clear();
		System.out.println("tuuyuu"+" 保存购物车againorder clear："
				+ DemoApplication.getInstance().getCartWareList().size());
		System.out.println("tuuyuu 保存购物车againorder clear reset befor："
				+ list_cartwareitem_again.size());
		DemoApplication.getInstance().setCartWareList(list_cartwareitem_again);
		System.out.println("tuuyuu"+" 保存购物车againorder clear reset："
				+ DemoApplication.getInstance().getCartWareList().size());
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the timeline into data, newest first, according to which milestone times are
	 * non-empty, then notifies adapter. Each entry holds type, date, staff_name, staff_tel and
	 * state. The newest entry gets type "2", the submission entry "4", those in between "3", and a
	 * lone submission "1". If no branch matches, data ends up empty.
	 */
	private void loadProcessData(String submit_time, String paid_time,
			String taking_time, String distribute_time, String finish_time,
			String cancel_time, String return_money_time, String staff_name,
			String staff_tel, String tpaytype, String return_money) {
		// Cleared in place because adapter holds this same list.
		data.clear();
		System.out.println("tuuyuu state:" + getIntent().getStringExtra("state"));

		// 未完成、已下单、未付款
		if (taking_time.equals("") && distribute_time.equals("")
				&& finish_time.equals("") && !submit_time.equals("")
				&& paid_time.equals("") && cancel_time.equals("")
				&& return_money_time.equals("")) {
			// Only the submit time is set: the order is unpaid and still open.
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "1");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);
		}
		// 已下单、已取消:未支付的直接取消
		else if (taking_time.equals("") && distribute_time.equals("")
				&& !finish_time.equals("") && !submit_time.equals("")
				&& paid_time.equals("") && !cancel_time.equals("")
				&& return_money_time.equals("")) {
			// finish_time and cancel_time are set with no payment: the order was cancelled before
			// paying, giving two entries.
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", cancel_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "6");
			data.add(map);
			// 已下单
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("type", "4");
			map1.put("date", submit_time);
			map1.put("staff_name", "");
			map1.put("staff_tel", "");
			map1.put("state", "1");
			data.add(map1);
		}
		// 已下单、已付款
		else if (taking_time.equals("") && distribute_time.equals("")
				&& finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && cancel_time.equals("")
				&& return_money_time.equals("")) {
			// 已付款
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("type", "2");
			map1.put("date", paid_time);
			map1.put("staff_name", "");
			map1.put("staff_tel", "");
			// The paid entry's state is "2" followed by the pay type, so pay type "3" gives "23".
			// A pay type outside "1" to "4" leaves the entry without a state key.
			if (tpaytype.equals("1")) {
				map1.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map1.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map1.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map1.put("state", "24");
			}
			data.add(map1);
			// 已下单
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "4");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);
		}
		// 已下单、已付款、已取消
		else if (taking_time.equals("") && distribute_time.equals("")
				&& !finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && !cancel_time.equals("")) {
			// 未退款
			if (return_money_time.equals("")) {
				// 已取消
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);
				// 已付款
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("type", "3");
				map1.put("date", paid_time);
				map1.put("staff_name", "");
				map1.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map1.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map1.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map1.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map1.put("state", "24");
				}
				data.add(map1);
				// 已下单
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "4");
				map2.put("date", submit_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				map2.put("state", "1");
				data.add(map2);
			} else {
				// 已退款
				Map<String, String> map7 = new HashMap<String, String>();
				// With a refund time, a state "7" entry carrying return_money goes on top, and the
				// cancel entry drops to type "3".
				map7.put("type", "2");
				map7.put("date", return_money_time);
				map7.put("staff_name", "");
				map7.put("staff_tel", "");
				map7.put("state", "7");
				map7.put("return_money", return_money);
				data.add(map7);
				// 已取消
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);
				// 已付款
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("type", "3");
				map1.put("date", paid_time);
				map1.put("staff_name", "");
				map1.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map1.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map1.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map1.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map1.put("state", "24");
				}
				data.add(map1);
				// 已下单
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "4");
				map2.put("date", submit_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				map2.put("state", "1");
				data.add(map2);
			}
		}
		// 未完成、已下单、已付款、已接单：
		else if (!taking_time.equals("") && distribute_time.equals("")
				&& finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && cancel_time.equals("")) {
			// 已接单
			Map<String, String> map = new HashMap<String, String>();
			// Accepted but not yet out for delivery: the acceptance entry carries the courier name
			// and phone. The earlier entries never do.
			map.put("type", "2");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);
			// 已付款
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("type", "3");
			map1.put("date", paid_time);
			map1.put("staff_name", "");
			map1.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map1.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map1.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map1.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map1.put("state", "24");
			}
			data.add(map1);
			// 已下单
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "4");
			map2.put("date", submit_time);
			map2.put("staff_name", "");
			map2.put("staff_tel", "");
			map2.put("state", "1");
			data.add(map2);
		}
		// 已接单后取消
		else if (!taking_time.equals("") && distribute_time.equals("")
				&& !finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && !cancel_time.equals("")) {
			// 未退款
			if (return_money_time.equals("")) {
				// 已取消
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);
				// 已接单
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("type", "3");
				map1.put("date", taking_time);
				map1.put("staff_name", staff_name);
				map1.put("staff_tel", staff_tel);
				map1.put("state", "3");
				data.add(map1);
				// 已付款
				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("type", "3");
				map3.put("date", paid_time);
				map3.put("staff_name", "");
				map3.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map3.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map3.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map3.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map3.put("state", "24");
				}
				data.add(map3);
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "4");
				map2.put("date", submit_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				map2.put("state", "1");
				data.add(map2);
			} else {
				// 已退款
				Map<String, String> map7 = new HashMap<String, String>();
				map7.put("type", "2");
				map7.put("date", return_money_time);
				map7.put("staff_name", "");
				map7.put("staff_tel", "");
				map7.put("state", "7");
				map7.put("return_money", return_money);
				data.add(map7);
				// 已取消
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);
				// 已接单
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("type", "3");
				map1.put("date", taking_time);
				map1.put("staff_name", staff_name);
				map1.put("staff_tel", staff_tel);
				map1.put("state", "3");
				data.add(map1);
				// 已付款
				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("type", "3");
				map3.put("date", paid_time);
				map3.put("staff_name", "");
				map3.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map3.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map3.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map3.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map3.put("state", "24");
				}
				data.add(map3);
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "4");
				map2.put("date", submit_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				map2.put("state", "1");
				data.add(map2);
			}
		}
		// 未完成、已下单、已付款、已接单、配送中：
		else if (!taking_time.equals("") && !distribute_time.equals("")
				&& finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && cancel_time.equals("")) {
			// 已配送
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("type", "2");
			map3.put("date", distribute_time);
			map3.put("staff_name", staff_name);
			map3.put("staff_tel", staff_tel);
			map3.put("state", "4");
			data.add(map3);
			// 已接单
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);
			// 已付款
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("type", "3");
			map1.put("date", paid_time);
			map1.put("staff_name", "");
			map1.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map1.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map1.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map1.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map1.put("state", "24");
			}
			data.add(map1);
			// 已下单
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "4");
			map2.put("date", submit_time);
			map2.put("staff_name", "");
			map2.put("staff_tel", "");
			map2.put("state", "1");
			data.add(map2);
		}
		// 配送后取消
		else if (!taking_time.equals("") && !distribute_time.equals("")
				&& !finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && !cancel_time.equals("")) {
			// 未退款
			if (return_money_time.equals("")) {
				// 已取消
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);
				// 已配送
				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("type", "3");
				map3.put("date", distribute_time);
				map3.put("staff_name", staff_name);
				map3.put("staff_tel", staff_tel);
				map3.put("state", "4");
				data.add(map3);
				// 已接单
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("type", "3");
				map1.put("date", taking_time);
				map1.put("staff_name", staff_name);
				map1.put("staff_tel", staff_tel);
				map1.put("state", "3");
				data.add(map1);
				// 已付款
				Map<String, String> map4 = new HashMap<String, String>();
				map4.put("type", "3");
				map4.put("date", paid_time);
				map4.put("staff_name", "");
				map4.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map4.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map4.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map4.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map4.put("state", "24");
				}
				data.add(map4);
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "4");
				map2.put("date", submit_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				map2.put("state", "1");
				data.add(map2);
			} else {
				// 已退款
				Map<String, String> map7 = new HashMap<String, String>();
				map7.put("type", "2");
				map7.put("date", return_money_time);
				map7.put("staff_name", "");
				map7.put("staff_tel", "");
				map7.put("state", "7");
				map7.put("return_money", return_money);
				data.add(map7);
				// 已取消
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", cancel_time);
				map.put("staff_name", "");
				map.put("staff_tel", "");
				map.put("state", "6");
				data.add(map);
				// 已配送
				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("type", "3");
				map3.put("date", distribute_time);
				map3.put("staff_name", staff_name);
				map3.put("staff_tel", staff_tel);
				map3.put("state", "4");
				data.add(map3);
				// 已接单
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("type", "3");
				map1.put("date", taking_time);
				map1.put("staff_name", staff_name);
				map1.put("staff_tel", staff_tel);
				map1.put("state", "3");
				data.add(map1);
				// 已付款
				Map<String, String> map4 = new HashMap<String, String>();
				map4.put("type", "3");
				map4.put("date", paid_time);
				map4.put("staff_name", "");
				map4.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map4.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map4.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map4.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map4.put("state", "24");
				}
				data.add(map4);
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "4");
				map2.put("date", submit_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				map2.put("state", "1");
				data.add(map2);
			}
		}
		// 已完成：
		else if (!taking_time.equals("") && !distribute_time.equals("")
				&& !finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && cancel_time.equals("")) {
			// 已送达
			Map<String, String> map4 = new HashMap<String, String>();
			map4.put("type", "2");
			map4.put("date", finish_time);
			map4.put("staff_name", staff_name);
			map4.put("staff_tel", staff_tel);
			map4.put("state", "5");
			data.add(map4);
			// 已配送
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("type", "3");
			map3.put("date", distribute_time);
			map3.put("staff_name", staff_name);
			map3.put("staff_tel", staff_tel);
			map3.put("state", "4");
			data.add(map3);
			// 已接单
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);
			// 已付款
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("type", "3");
			map1.put("date", paid_time);
			map1.put("staff_name", "");
			map1.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map1.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map1.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map1.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map1.put("state", "24");
			}
			data.add(map1);
			// 已下单
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "4");
			map2.put("date", submit_time);
			map2.put("staff_name", "");
			map2.put("staff_tel", "");
			map2.put("state", "1");
			data.add(map2);
		}
		// Tells the list to redraw from the refilled data.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Uses the same branches and entries as loadProcessData, but reverses the list at the end so
	 * the oldest step comes first. Types stay with their entries, so after the reversal the
	 * submission entry (type "4") leads and the newest entry (type "2") comes last.
	 */
	private void loadProcessData_daoxu(String submit_time, String paid_time,
			String taking_time, String distribute_time, String finish_time,
			String cancel_time, String return_money_time, String staff_name,
			String staff_tel, String tpaytype, String return_money) {
		// Cleared in place, because the adapter created in initPopuWindow1 reads this exact list.
		data.clear();
		System.out.println("tuuyuu state:" + getIntent().getStringExtra("state"));

		// 未完成、已下单、未付款
		if (taking_time.equals("") && distribute_time.equals("")
				&& finish_time.equals("") && !submit_time.equals("")
				&& paid_time.equals("") && cancel_time.equals("")
				&& return_money_time.equals("")) {
			// Unpaid and open: a single submission entry of type "1".
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "1");
			map.put("date", submit_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "1");
			data.add(map);

		}
		// 已下单、已取消:未支付的直接取消
		else if (taking_time.equals("") && distribute_time.equals("")
				&& !finish_time.equals("") && !submit_time.equals("")
				&& paid_time.equals("") && !cancel_time.equals("")
				&& return_money_time.equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("date", cancel_time);
			map.put("staff_name", "");
			map.put("staff_tel", "");
			map.put("state", "6");
			data.add(map);
			// 已下单
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("type", "4");
			map1.put("date", submit_time);
			map1.put("staff_name", "");
			map1.put("staff_tel", "");
			map1.put("state", "1");
			data.add(map1);
		}
		// 已下单、已付款
		else if (taking_time.equals("") && distribute_time.equals("")
				&& finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && cancel_time.equals("")
				&& return_money_time.equals("")) {
			// 已付款
			Map<String, String> map = new HashMap<String, String>();

			// Paid but not accepted: the paid entry is newest, and its state encodes the pay type
			// as "21" to "24".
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
			// 已下单
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("type", "4");
			map1.put("date", submit_time);
			map1.put("staff_name", "");
			map1.put("staff_tel", "");
			map1.put("state", "1");
			data.add(map1);
		}
		// 已下单、已付款、已取消
		else if (taking_time.equals("") && distribute_time.equals("")
				&& !finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && !cancel_time.equals("")) {
			// 未退款
			if (return_money_time.equals("")) {
				// 已取消
				Map<String, String> map6 = new HashMap<String, String>();
				// Cancelled after payment without a refund: three entries, cancelled, paid and
				// submitted. With a refund time, a fourth entry for the refund is added on top.
				map6.put("type", "2");
				map6.put("date", cancel_time);
				map6.put("staff_name", "");
				map6.put("staff_tel", "");
				map6.put("state", "6");
				data.add(map6);
				// 已付款
				Map<String, String> map = new HashMap<String, String>();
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
				// 已下单
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "4");
				map2.put("date", submit_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				map2.put("state", "1");
				data.add(map2);
			} else {
				// 已退款
				Map<String, String> map7 = new HashMap<String, String>();
				map7.put("type", "2");
				map7.put("date", return_money_time);
				map7.put("staff_name", "");
				map7.put("staff_tel", "");
				map7.put("state", "7");
				map7.put("return_money", return_money);
				data.add(map7);
				// 已取消
				Map<String, String> map6 = new HashMap<String, String>();
				map6.put("type", "3");
				map6.put("date", cancel_time);
				map6.put("staff_name", "");
				map6.put("staff_tel", "");
				map6.put("state", "6");
				data.add(map6);
				// 已付款
				Map<String, String> map = new HashMap<String, String>();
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
				// 已下单
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "4");
				map2.put("date", submit_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				map2.put("state", "1");
				data.add(map2);
			}
		}
		// 未完成、已下单、已付款、已接单：
		else if (!taking_time.equals("") && distribute_time.equals("")
				&& finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && cancel_time.equals("")) {
			// 已接单
			Map<String, String> map = new HashMap<String, String>();
			// Accepted and not cancelled: acceptance with courier details, then paid, then
			// submitted.
			map.put("type", "2");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);
			// 已付款
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "3");
			map2.put("date", paid_time);
			map2.put("staff_name", "");
			map2.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map2.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map2.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map2.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map2.put("state", "24");
			}
			data.add(map2);
			// 已下单
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("type", "4");
			map3.put("date", submit_time);
			map3.put("staff_name", "");
			map3.put("staff_tel", "");
			map3.put("state", "1");
			data.add(map3);
		}
		// 已接单后取消
		else if (!taking_time.equals("") && distribute_time.equals("")
				&& !finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && !cancel_time.equals("")) {
			// 未退款
			if (return_money_time.equals("")) {
				// 已取消
				Map<String, String> map6 = new HashMap<String, String>();
				// Cancelled after acceptance: the acceptance entry keeps the courier details below
				// the cancel entry. A refund time adds a state "7" entry above them.
				map6.put("type", "2");
				map6.put("date", cancel_time);
				map6.put("staff_name", "");
				map6.put("staff_tel", "");
				map6.put("state", "6");
				data.add(map6);
				// 已接单
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);
				// 已付款
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "3");
				map2.put("date", paid_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map2.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map2.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map2.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map2.put("state", "24");
				}
				data.add(map2);
				// 已下单
				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("type", "4");
				map3.put("date", submit_time);
				map3.put("staff_name", "");
				map3.put("staff_tel", "");
				map3.put("state", "1");
				data.add(map3);
			} else {
				// 已退款
				Map<String, String> map7 = new HashMap<String, String>();
				map7.put("type", "2");
				map7.put("date", return_money_time);
				map7.put("staff_name", "");
				map7.put("staff_tel", "");
				map7.put("state", "7");
				map7.put("return_money", return_money);
				data.add(map7);
				// 已取消
				Map<String, String> map6 = new HashMap<String, String>();
				map6.put("type", "3");
				map6.put("date", cancel_time);
				map6.put("staff_name", "");
				map6.put("staff_tel", "");
				map6.put("state", "6");
				data.add(map6);
				// 已接单
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);
				// 已付款
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "3");
				map2.put("date", paid_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map2.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map2.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map2.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map2.put("state", "24");
				}
				data.add(map2);
				// 已下单
				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("type", "4");
				map3.put("date", submit_time);
				map3.put("staff_name", "");
				map3.put("staff_tel", "");
				map3.put("state", "1");
				data.add(map3);
			}
		}
		// 未完成、已下单、已付款、已接单、配送中：
		else if (!taking_time.equals("") && !distribute_time.equals("")
				&& finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && cancel_time.equals("")) {
			// 已配送
			Map<String, String> map4 = new HashMap<String, String>();
			// Out for delivery: four entries, the delivery entry newest; both the delivery and
			// acceptance entries carry the courier details.
			map4.put("type", "2");
			map4.put("date", distribute_time);
			map4.put("staff_name", staff_name);
			map4.put("staff_tel", staff_tel);
			map4.put("state", "4");
			data.add(map4);
			// 已接单
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);
			// 已付款
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "3");
			map2.put("date", paid_time);
			map2.put("staff_name", "");
			map2.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map2.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map2.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map2.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map2.put("state", "24");
			}
			data.add(map2);
			// 已下单
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("type", "4");
			map3.put("date", submit_time);
			map3.put("staff_name", "");
			map3.put("staff_tel", "");
			map3.put("state", "1");
			data.add(map3);
		}
		// 配送后取消
		else if (!taking_time.equals("") && !distribute_time.equals("")
				&& !finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && !cancel_time.equals("")) {
			// 未退款
			if (return_money_time.equals("")) {
				// 已取消
				Map<String, String> map6 = new HashMap<String, String>();
				// Cancelled during delivery: five entries without a refund, or six with one.
				map6.put("type", "2");
				map6.put("date", cancel_time);
				map6.put("staff_name", "");
				map6.put("staff_tel", "");
				map6.put("state", "6");
				data.add(map6);
				// 已配送
				Map<String, String> map4 = new HashMap<String, String>();
				map4.put("type", "3");
				map4.put("date", distribute_time);
				map4.put("staff_name", staff_name);
				map4.put("staff_tel", staff_tel);
				map4.put("state", "4");
				data.add(map4);
				// 已接单
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);
				// 已付款
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "3");
				map2.put("date", paid_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map2.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map2.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map2.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map2.put("state", "24");
				}
				data.add(map2);
				// 已下单
				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("type", "4");
				map3.put("date", submit_time);
				map3.put("staff_name", "");
				map3.put("staff_tel", "");
				map3.put("state", "1");
				data.add(map3);
			} else {
				// 已退款
				Map<String, String> map7 = new HashMap<String, String>();
				map7.put("type", "2");
				map7.put("date", return_money_time);
				map7.put("staff_name", "");
				map7.put("staff_tel", "");
				map7.put("state", "7");
				map7.put("return_money", return_money);
				data.add(map7);
				// 已取消
				Map<String, String> map6 = new HashMap<String, String>();
				map6.put("type", "3");
				map6.put("date", cancel_time);
				map6.put("staff_name", "");
				map6.put("staff_tel", "");
				map6.put("state", "6");
				data.add(map6);
				// 已配送
				Map<String, String> map4 = new HashMap<String, String>();
				map4.put("type", "3");
				map4.put("date", distribute_time);
				map4.put("staff_name", staff_name);
				map4.put("staff_tel", staff_tel);
				map4.put("state", "4");
				data.add(map4);
				// 已接单
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("date", taking_time);
				map.put("staff_name", staff_name);
				map.put("staff_tel", staff_tel);
				map.put("state", "3");
				data.add(map);
				// 已付款
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "3");
				map2.put("date", paid_time);
				map2.put("staff_name", "");
				map2.put("staff_tel", "");
				if (tpaytype.equals("1")) {
					map2.put("state", "21");
				}
				if (tpaytype.equals("2")) {
					map2.put("state", "22");
				}
				if (tpaytype.equals("3")) {
					map2.put("state", "23");
				}
				if (tpaytype.equals("4")) {
					map2.put("state", "24");
				}
				data.add(map2);
				// 已下单
				Map<String, String> map3 = new HashMap<String, String>();
				map3.put("type", "4");
				map3.put("date", submit_time);
				map3.put("staff_name", "");
				map3.put("staff_tel", "");
				map3.put("state", "1");
				data.add(map3);
			}
		}
		// 已完成：
		else if (!taking_time.equals("") && !distribute_time.equals("")
				&& !finish_time.equals("") && !submit_time.equals("")
				&& !paid_time.equals("") && cancel_time.equals("")) {
			// 已送达
			Map<String, String> map5 = new HashMap<String, String>();
			// Completed: five entries, from the finish time back to the submit time. All four time
			// checks and an empty cancel time must hold.
			map5.put("type", "2");
			map5.put("date", finish_time);
			map5.put("staff_name", staff_name);
			map5.put("staff_tel", staff_tel);
			map5.put("state", "5");
			data.add(map5);
			// 已配送
			Map<String, String> map4 = new HashMap<String, String>();
			map4.put("type", "3");
			map4.put("date", distribute_time);
			map4.put("staff_name", staff_name);
			map4.put("staff_tel", staff_tel);
			map4.put("state", "4");
			data.add(map4);
			// 已接单
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "3");
			map.put("date", taking_time);
			map.put("staff_name", staff_name);
			map.put("staff_tel", staff_tel);
			map.put("state", "3");
			data.add(map);
			// 已付款
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "3");
			map2.put("date", paid_time);
			map2.put("staff_name", "");
			map2.put("staff_tel", "");
			if (tpaytype.equals("1")) {
				map2.put("state", "21");
			}
			if (tpaytype.equals("2")) {
				map2.put("state", "22");
			}
			if (tpaytype.equals("3")) {
				map2.put("state", "23");
			}
			if (tpaytype.equals("4")) {
				map2.put("state", "24");
			}
			data.add(map2);
			// 已下单
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("type", "4");
			map3.put("date", submit_time);
			map3.put("staff_name", "");
			map3.put("staff_tel", "");
			map3.put("state", "1");
			data.add(map3);
		}
		// 倒序排列
		ArrayList<Map<String, String>> data_temp = new ArrayList<Map<String, String>>();
		// Reverses through a copy: all entries are copied to data_temp, data is cleared, then
		// entries are added back from the end. For example, [finished, delivering, accepted, paid,
		// submitted] becomes [submitted, paid, accepted, delivering, finished]. data must be
		// changed in place because adapter holds it.
		for (int k = 0; k < data.size(); k++) {
			data_temp.add(data.get(k));
		}

		data.clear();

		for (int k = 0; k < data_temp.size(); k++) {
			data.add(data_temp
					.get(data_temp.size() - 1 - k));
		}

		System.out.println("tuuyuu wuliu dta:" + data);

		// The adapter is notified only after the reversal, so the popup never draws the
		// newest-first order.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Public method that switches the screen to paid-and-waiting without any request. It sets
	 * currentOrderState to "2", so onClick offers the cancel dialog, and headlines the order as
	 * awaiting a courier. tv_sureget and tv_comment are left as they were.
	 */
	public void paysuccess_update() {
		currentOrderState = "2";
		tv_pay.setVisibility(View.GONE);
		tv_cancelorder.setVisibility(View.GONE);
		tv_fastorder.setVisibility(View.GONE);
		tv_backgood.setVisibility(View.GONE);
		tv_againorder.setVisibility(View.GONE);
		orderstatedetail.setText("等待骑手接单");
		// After the hide pass, only cancel and urge are shown. Urging still depends on the
		// count_down from the last detail response.
		tv_cancelorder.setVisibility(View.VISIBLE);
		tv_fastorder.setVisibility(View.VISIBLE);
	}
}

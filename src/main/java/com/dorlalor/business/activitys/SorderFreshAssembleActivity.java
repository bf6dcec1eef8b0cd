/*
 * Shows one order's product list. On every resume it posts the order id from the launching
 * intent's "forderID" extra to the forderdetail endpoint. On a "0" status it inflates one row per
 * product into the commodity layout, and whether the request succeeds or fails it replaces the
 * loading animation with the scroll view. A handler counts ticks in lx_second and re-requests the
 * details silently at widening intervals; the ticks come from a Runnable that posts one message
 * per second. Clicks on tv_pay and tv_backgood pass the same order id to the payment and return
 * screens, and any activity result closes this screen.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.wxapi.WXPayEntryActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SorderFreshAssembleActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	/**
	 * Static handle to the running instance: it is set in onCreate and reset to null in onDestroy,
	 * so it is null whenever no instance exists.
	 */
	public static SorderFreshAssembleActivity instance = null;
	private ImageView backBtn;
	private LinearLayout commoditylayout;
	private TextView hopetime;
	private ImageView loadimg;
	private TextView loadtext;
	private ScrollView scroll_orderdetail;
	
	private AlertDialog confirmDeleteDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sorder_fresh_assemble);	
		instance=this;

		init();	
		// These views must be found before onResume, because the first ty_orderdetail callback
		// writes to them.
		commoditylayout = (LinearLayout) findViewById(R.id.commoditylayout);
		// 加载图
		loadimg = (ImageView) findViewById(R.id.loadimg);
		loadtext = (TextView) findViewById(R.id.loadtext);
		// The looping loading animation stays visible until the first detail response or error
		// hides it.
		load_animation();
		
		scroll_orderdetail = (ScrollView) findViewById(R.id.scroll_orderdetail);
		
	}
	
	/**
	 * Builds a frame animation from drawables named dh1 to dh5, resolved by name at runtime and
	 * shown for 200 ms each. setOneShot(false) makes it loop, so one full cycle takes 1000 ms.
	 */
	private void load_animation() {
		AnimationDrawable anim = new AnimationDrawable();
		for (int i = 1; i <= 5; i++) {
			// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) throws,
			// so all five frames must exist in the package.
			int id = getResources().getIdentifier("dh" + i, "drawable",
					getPackageName());
			Drawable drawable = getResources().getDrawable(id);
			anim.addFrame(drawable, 200);
		}
		anim.setOneShot(false);
		loadimg.setImageDrawable(anim);
		anim.start();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Uses type "0" each time the screen comes to the front, so the list is reloaded on every
		// return to it and a failure here shows a toast.
		ty_orderdetail("0");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from a started activity closes this screen, whatever its request or result
		// code.
		finish();
	}
	
	
	private void init() {	
		backBtn = (ImageView)findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	
	@SuppressLint("InflateParams")
	private void showCommodityLayout(JSONArray mwarelist) {
		commoditylayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this); // 创建视图容器并设置上下文
		for (int j = 0; j < mwarelist.length(); j++) {
			View view = inflater.inflate(R.layout.activity_order_ware_item, // 自定义的布局文件
					null);
			TextView goodsname = (TextView) view.findViewById(R.id.goodsname);
			TextView view1 = (TextView) view.findViewById(R.id.capacity_description);
			TextView goodsvalue = (TextView) view.findViewById(R.id.goodsvalue);
			TextView view2 = (TextView) view.findViewById(R.id.goodsvalue_old);
			TextView goodscount = (TextView) view.findViewById(R.id.goodscount);
			ImageView img_good = (ImageView) view.findViewById(R.id.cartitemimg);
			

			try {
				JSONObject jo_ware = mwarelist.getJSONObject(j);
				goodsname.setText(jo_ware.optString("product_name"));
				// The price is shown with the U+00A5 currency sign in front of the value
				// NumberUtils.format returns.
				goodsvalue.setText("\u00A5"+ NumberUtils.format(jo_ware.optString("sales_price"), 2));
				goodscount.setText("X "+ jo_ware.optString("count"));
				DemoApplication.getInstance().loadBitmaps(img_good, jo_ware.optString("product_url"), ByklVolley.getInstance(getApplicationContext())
						.getRequestQueue());
			} catch (JSONException e) {
				// A row whose entry is not a JSON object is still added, with its layout's default
				// texts, because addView runs after the catch.
				e.printStackTrace();
			}	
			commoditylayout.addView(view);
		}	
	}
	
	/**
	 * Appends the current epoch milliseconds to type, or returns only the milliseconds when type
	 * is null; for example, type "pay" at 1000 ms gives "pay1000".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	private String getOpenId() {
		EditText openIdEt = (EditText) findViewById(R.id.openid_et);
		return openIdEt.getText().toString();
	}

	/**
	 * Treats the input as whole seconds and splits it into the quotient and remainder by 60, each
	 * padded to two digits: "125" gives 2 and 5, so "02:05". A quotient of 100 or more stays
	 * unpadded, so "6000" gives "100:00". A non-numeric string throws NumberFormatException.
	 */
	private String secondToHHMM(String count_down){
		int second = Integer.valueOf(count_down);
		String hh,mm;
		if ((second/60)<10){
			hh = "0"+(second/60);
		}else {
			hh = ""+(second/60);
		}
		if ((second%60)<10){
			mm = "0"+(second%60);
		}else {
			mm = ""+(second%60);
		}
		return hh+":"+mm;
	}
	
	/**
	 * Parses time as yyyy/MM/dd HH:mm:ss and adds 30 minutes. It keeps the formatted result from
	 * index 10 up to its last three characters, which is a leading space followed by HH:mm; for
	 * example, 23:45:00 gives " 00:15". If parsing fails, the empty string is returned.
	 */
	private String add30h(String time){
		String backtiem = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date;
		try {
			date = sdf.parse(time);
			Date afterDate = new Date(date.getTime()+30*60*1000);//30分钟后的时间
			backtiem = sdf.format(afterDate).substring(10,sdf.format(afterDate).length()-3);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return backtiem;
	}

	@Override
	protected void findViewById() {
		
	}

	/**
	 * Loops forever, posting a what=1 message to handler every second. The catch ignores every
	 * exception, including an interrupted sleep, so nothing inside the loop ends it.
	 */
	public class MyThread implements Runnable {
		@Override
		public void run() {
			while (true) {

				try {
					Thread.sleep(1000);// 线程暂停1秒，单位毫秒
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);// 发送消息
				} catch (Exception e) {
				}
			}
		}
	}

	Runnable MyThread;
	Thread th;
	Boolean isLX = true;
	/**
	 * Counts the ticks handled while isLX is true; this count drives the refresh schedule in
	 * handler.
	 */
	private int lx_second = 0;

	// 按已轮询的秒数逐步拉长刷新订单详情的间隔
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isLX) {
					// Schedule by tick: 11 to 119 refreshes at multiples of 15 (15 to 105); 120 to
					// 299 every 30 (120 to 270); 301 to 599 every 60 (360 to 540); 601 to 1799
					// every 120 (720 to 1680). Ticks 300 and 600, and every tick from 1800 on,
					// trigger nothing. All refreshes use type "1", so their failures show no
					// toast.
					lx_second++;
					if (lx_second> 10 && lx_second < 120) {
						if (lx_second % 15 == 0) {
							ty_orderdetail("1");
						}

					} else if (lx_second>= 120 && lx_second < 300) {
						if (lx_second % 30 == 0) {
							ty_orderdetail("1");
							
						}

					} else if (lx_second > 300 && lx_second < 600) {
						if (lx_second % 60 == 0) {
							ty_orderdetail("1");
						}
					} else if (lx_second> 600 && lx_second < 1800) {
						if (lx_second % 120 == 0) {
							ty_orderdetail("1");	
						}
					}

				}

				break;
			}
			super.handleMessage(msg);
		}
	};
	
    private void ty_orderdetail(final String type){
    	
    	JSONObject jsonObject = new JSONObject();		
		try {
			// The order id is read from the launching intent on each call. If the extra is absent,
			// put with a null value leaves order_id out of the body.
			jsonObject.put("order_id", getIntent().getStringExtra("forderID"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("tuuyuu 订单id:"+getIntent().getStringExtra("forderID"));
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base)+"/forderdetail", 
    		       jsonObject,new Response.Listener<JSONObject>() {
			   
			   @Override
			   public void onResponse(JSONObject response) {

				   System.out.println("tuuyuu订单详情:" + response.toString());
				   System.out.println("tuuyuu订单详情状态:" + response.optString("state"));

				   // Only a status of "0" redraws the product rows; any other status keeps the old
				   // rows but still leaves the loading state below.
				   if (response.optString("status").equals("0")) {
					   try {
						   JSONArray warelist = response.getJSONArray("product");
						   
						   showCommodityLayout(warelist);
					   } catch (JSONException e) {
						   e.printStackTrace();
					   }

				   }		
				   // The loading views are hidden and the scroll view is shown on every response,
				   // so later polls change only the rows.
				   loadimg.setVisibility(View.GONE);
				   loadtext.setVisibility(View.GONE);
				   scroll_orderdetail.setVisibility(View.VISIBLE);
				   System.out.println("tuuyuu orderdetail success:" + response.toString());

			   }

		   }, new Response.ErrorListener() {
			   @Override
			   public void onErrorResponse(VolleyError error) {
				   // Only the onResume load (type "0") reports a failure with a toast; polls with
				   // "1" fail silently, yet the screen still leaves the loading state.
				   if (type.equals("0")) {
					   Toast.makeText(
							   getApplicationContext(),
							   getResources().getString(
									   R.string.text_error_exception), 1000)
							   .show();
				   }
				   scroll_orderdetail.setVisibility(View.VISIBLE);
				   loadimg.setVisibility(View.GONE);
				   loadtext.setVisibility(View.GONE);
				   System.out.println("tuuyuu fail:" + error.toString());
			   }
		   }){
            @Override
            public Map<String, String> getHeaders() {
               // The header map is built each time Volley asks for it, so SessionID carries the
               // application's session id at that moment.
               Map<String, String> headers = new HashMap<String, String>();
               headers.put("Accept", "application/json");
               headers.put("Content-Type", "application/json; charset=UTF-8");
               headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
               return headers;
            }
       };
       ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Passes the amount from the "payMoney" extra and the order id to the payment screen,
		// tagged fromactivity "sorderactivity".
		case R.id.tv_pay:
			Intent intent_pay = new Intent();
			intent_pay.setClass(SorderFreshAssembleActivity.this, WXPayEntryActivity.class);
           intent_pay.putExtra("money",getIntent().getStringExtra("payMoney"));
           intent_pay.putExtra("order_id",getIntent().getStringExtra("forderID"));
           intent_pay.putExtra("fromactivity", "sorderactivity");
           // 进入支付页面
           startActivity(intent_pay);
			break;
			
		// Opens the return screen for the same order id.
		case R.id.tv_backgood:
			Intent intent_return = new Intent();
			intent_return.setClass(getApplicationContext(), ReturnWebviewActivity.class);
			intent_return.putExtra("order_id", getIntent().getStringExtra("forderID"));
			startActivity(intent_return);
			break;


		default:
			break;
		}
	}

}

/*
 * Runs the payment screen for one order, paying through either WeChat Pay or Alipay. On creation
 * it posts the order id to /orderpay, or to /forderpay when an "order_type" extra is present, then
 * shows the store name and order id and starts a background ticker that drives a minutes:seconds
 * countdown through handler. The pay button posts to /prepay and turns the reply into a WeChat
 * PayReq, or posts to /alitrade and runs Alipay's PayTask on a worker thread whose result comes
 * back through mHandler. The two result paths, onResp for WeChat and mHandler for Alipay, share
 * the same success steps: clear the cart list, reset CartHelper.isCurrent, call /prepaynotify and
 * open an order screen. The launching intent supplies morder_id, fromactivity and
 * current_order_type, which every request and result branch reads.
 */
package com.dorlalor.business.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.OrderActivity;
import com.dorlalor.business.activitys.PayResult;
import com.dorlalor.business.activitys.SorderActivity;
import com.dorlalor.business.activitys.SorderFreshStartActivity;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IWXAPIEventHandler lets the WeChat SDK deliver pay results into onResp when
 * handleIntent is called from onCreate or onNewIntent.
 */
public class WXPayEntryActivity extends BaseFragmentActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    
    private IWXAPI api;
    private ImageView back;
    private TextView address,pay,money;
    /**
     * Read from the "order_id" extra, sent in every request body and passed on as "forderID" to
     * the order screen opened after a successful payment.
     */
    private String morder_id;
    /**
     * Overwritten in onCreate by the "fromactivity" extra; the result handlers compare it with
     * "orderactivity", "sorderactivity" and "forderactivity" to decide which screens to close.
     */
    private String fromactivity = "";
    private TextView second_1,second_2,second_3,second_4;
    /**
     * Remaining countdown in seconds, set from the server's "count_down" field; each tick lowers
     * it by one until it reaches 0, then it stays at 0.
     */
    private int seckilltime = 0;
    private Boolean isBeginseckill = true;
    /**
     * Volatile because MyThread reads it in its loop on a background thread while onDestroy clears
     * it on the main thread, so the worker is sure to see the change.
     */
    private volatile boolean countdownRunning = true;
    private ImageView wx_select,zfb_select;
    /**
     * Either "WX" or "ZFB"; the default matches the icons set in onCreate, where WeChat is shown
     * selected.
     */
    private String paytype = "WX";
    /**
     * Non-null means the launching intent carried "order_type"; this selects /forderpay at start
     * and SorderFreshStartActivity after a successful payment.
     */
    private String current_order_type    = null;
    
  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
		// Passing the launching intent to the SDK makes it call onReq or onResp if that intent
		// carries a WeChat message.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        current_order_type  = getIntent().getStringExtra("order_type");
        
        morder_id = getIntent().getStringExtra("order_id");
        
        // Only the presence of the extra matters here, not its value.
        if(getIntent().getStringExtra("order_type")!=null){
        	ty_freshorderpay(morder_id);
        } else {
        	ty_orderpay(morder_id);
        }
        
        pay = (TextView)findViewById(R.id.pay);
		pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(paytype.equals("WX")){
					ty_prepay(morder_id);
				} else if(paytype.equals("ZFB")){
					ty_alitrade(morder_id);
				}
			}
		});
        
        money = (TextView)findViewById(R.id.money);
        // Shows the amount passed in by the caller; for fresh orders ty_freshorderpay later
        // replaces it with the server's "money" value.
        money.setText("¥"+getIntent().getStringExtra("money"));
        
        back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
        		finish();
			}
		});
		
		fromactivity = getIntent().getStringExtra("fromactivity");
        
        second_1 = (TextView) findViewById(R.id.second_1);
        second_2 = (TextView) findViewById(R.id.second_2);
        second_3 = (TextView) findViewById(R.id.second_3);
        second_4 = (TextView) findViewById(R.id.second_4);
        
        wx_select = (ImageView) findViewById(R.id.pay_wx_select);
        // Starts with WeChat selected to match the default paytype.
        wx_select.setImageResource(R.drawable.icon_pay_select_yes);
        zfb_select = (ImageView) findViewById(R.id.pay_zfb_select);
        zfb_select.setImageResource(R.drawable.icon_pay_select_no);
        
        wx_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching only happens when the other option is active, so tapping the option
				// that is already selected leaves the icons and paytype unchanged.
				if(paytype.equals("ZFB")){
			        wx_select.setImageResource(R.drawable.icon_pay_select_yes);
			        zfb_select.setImageResource(R.drawable.icon_pay_select_no);
					paytype = "WX";
				}
			}
		});
		
        zfb_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(paytype.equals("WX")){
			        wx_select.setImageResource(R.drawable.icon_pay_select_no);
			        zfb_select.setImageResource(R.drawable.icon_pay_select_yes);
					paytype = "ZFB";
				}
			}
		});
		
		address = (TextView)findViewById(R.id.address);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent() calls, such as the "order_type"
		// checks in the request builders, see the newest intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends MyThread's loop after its current sleep, and removing queued
		// what=1 messages stops pending ticks from touching this activity's views after
		// destruction.
		countdownRunning = false;
		handler.removeMessages(1);
	}

	/**
	 * Posts a what=1 message to handler about once per second until countdownRunning is false; any
	 * exception in the loop, interruption included, is swallowed and the loop carries on.
	 */
	public class MyThread implements Runnable{

		@Override
		public void run() {
			while(countdownRunning){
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
 	
	@Override
	protected void findViewById() {
	}	
	
	/**
	 * Created as a field initializer, so it is bound to the main thread's looper and its tick
	 * handling can safely update the digit views.
	 */
	final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
          switch (msg.what) {
          case 1:
        	  // countdown tick
        	  if(isBeginseckill){
	        	  // A tick at 0 does nothing, so the display stays at the last value shown.
	        	  if(seckilltime>0){
	        		  seckilltime -= 1;
	        		  freshsecond(seckilltime);
	        	  }
        	  }
        	  break;
        	}
          super.handleMessage(msg);
        }
    };		
	
	/**
	 * Splits a count of seconds into minutes and seconds and writes each as two digits; for
	 * example 754 gives f_time 12, shown as "1" "2", and m_time 34, shown as "3" "4", which reads
	 * 12:34.
	 */
	private void freshsecond(int sectime){
		int f_time = sectime/60;
		if(f_time>9){
			second_1.setText(""+f_time/10);
			second_2.setText(""+(f_time%10));
		} else {
			second_1.setText("0");
			second_2.setText(""+f_time);
		}
		int m_time = sectime%60;
		if(m_time > 9){
			second_3.setText(""+(m_time/10));
			second_4.setText(""+(m_time%10));
		} else {
			second_3.setText("0");
			second_4.setText(""+m_time);
		}
	}
	
	
	/**
	 * Posts order_id and order_type to /orderpay; because onCreate calls this only when there is
	 * no "order_type" extra, order_type is "1" here. On status "0" it starts the countdown, and
	 * the progress dialog is hidden on both success and error.
	 */
	private void ty_orderpay(final String order_id) {
		showCustomProgrssDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", order_id);
			if (getIntent().getStringExtra("order_type") != null) {
				jsonObject.put("order_type", "2");
			} else {
				jsonObject.put("order_type", "1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST, getResources().getString(R.string.address_base) + "/orderpay", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu orderpay success:"+ response.toString());
						if (response.optString("status").equals("0")) {
							System.out.println("tuuyuu oederpay:" + response.toString());
							
							// For example "300" gives 300 seconds; the first tick lowers it to 299
							// before freshsecond runs, so the display first shows 04:59.
							seckilltime = Integer.valueOf(response.optString("count_down"));
							address.setText(DemoApplication.getInstance().getTuuyuu_cvs_name()+"-"+order_id);
							// A new ticker thread starts for each successful reply; all of them
							// stop through countdownRunning.
							Thread thread = new Thread(new MyThread());
			                thread.start();
						}
						hideCustomProgressDialog();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception), 0).show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type",
						"application/json; charset=UTF-8");
				headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}
	
	/**
	 * Same flow as ty_orderpay but against /forderpay; it is called only when "order_type" exists,
	 * so order_type is "2", and it also replaces the displayed amount with the server's "money".
	 */
	private void ty_freshorderpay(final String order_id) {
		showCustomProgrssDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", order_id);
			if (getIntent().getStringExtra("order_type") != null) {
				jsonObject.put("order_type", "2");
			} else {
				jsonObject.put("order_type", "1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST, getResources().getString(R.string.address_base) + "/forderpay", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu orderpay success:"+ response.toString());
						if (response.optString("status").equals("0")) {
							System.out.println("tuuyuu oederpay:" + response.toString());
							seckilltime = Integer.valueOf(response.optString("count_down"));
							address.setText(DemoApplication.getInstance().getTuuyuu_cvs_name()+"-"+order_id);
							money.setText("¥"+response.optString("money"));
							Thread thread = new Thread(new MyThread());
			                thread.start();
						}
						hideCustomProgressDialog();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception), 0).show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type",
						"application/json; charset=UTF-8");
				headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}
	
	/**
	 * Posts to /alitrade; on status "0" the returned trade_msg string goes unchanged to
	 * yangtaozfbtest. The dialog is hidden as soon as this reply arrives, before the Alipay flow
	 * finishes.
	 */
	private void ty_alitrade(final String order_id) {
		System.out.println("tuuyuu alitrade:" + order_id);
		showCustomProgrssDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", order_id);
			if (getIntent().getStringExtra("order_type") != null) {
				jsonObject.put("order_type", "2");
			} else {
				jsonObject.put("order_type", "1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST, getResources().getString(R.string.address_base) + "/alitrade", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu alitrade success:"+ response.toString());
						if (response.optString("status").equals("0")) {
							yangtaozfbtest(response.optString("trade_msg"));
						}
						hideCustomProgressDialog();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception), 0).show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type",
						"application/json; charset=UTF-8");
				headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}
	
	/**
	 * Posts to /prepay; on status "0" the whole reply goes to yangtaowxtest, which reads the
	 * WeChat signing fields from it.
	 */
	private void ty_prepay(final String order_id) {
		System.out.println("tuuyuu orderdetail:" + order_id);
		showCustomProgrssDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", order_id);
			if (getIntent().getStringExtra("order_type") != null) {
				jsonObject.put("order_type", "2");
			} else {
				jsonObject.put("order_type", "1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST, getResources().getString(R.string.address_base) + "/prepay", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu prepay success:"+ response.toString());
						if (response.optString("status").equals("0")) {
							yangtaowxtest(response);
						}
						hideCustomProgressDialog();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception), 0).show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type",
						"application/json; charset=UTF-8");
				headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}
	
	
	
	/**
	 * Message code for mHandler; it shares the value 1 with the countdown tick, but the two go to
	 * different Handler objects and cannot be confused.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * payV2 returns the result map only when the Alipay flow ends, so it runs on a new thread and
	 * sends the map to mHandler to be handled on the main thread.
	 */
	private void yangtaozfbtest(final String trade_msg){
		Runnable payRunnable = new Runnable() {
    	    @Override
    	    public void run() {
    	        // 构造PayTask 对象
    	        PayTask alipay = new PayTask(WXPayEntryActivity.this);
    	        // 调用支付接口，获取支付结果
    	        Map<String, String> result = alipay.payV2(trade_msg, true);
    	        
    	        Log.i("msp", result.toString());
    	        
    	        Message msg = new Message();
    	        msg.what = SDK_PAY_FLAG;
    	        msg.obj = result;
    	        mHandler.sendMessage(msg);
    	    }
    	};
    	// 必须异步调用
    	Thread payThread = new Thread(payRunnable);
    	payThread.start();
	}
	
	
	/**
	 * Wraps the Alipay result map in PayResult; resultStatus "9000" follows the same success path
	 * as onResp with errCode 0, and any other status takes the cancel path.
	 */
	private Handler mHandler = new Handler() {
	    @SuppressWarnings("unused")
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case SDK_PAY_FLAG: {
	                @SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
	                /**
	                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
	                 */
	                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
	                String resultStatus = payResult.getResultStatus();
	                // 判断resultStatus 为9000则代表支付成功
	                if (TextUtils.equals(resultStatus, "9000")) {
	                	// Success empties the shared cart list and resets CartHelper.isCurrent
	                	// before any screen changes.
	                	DemoApplication.getInstance().getCartWareList().clear();
						CartHelper.isCurrent = "0";
						// The three checks are separate ifs, but the values differ, so at most one
						// matches; each notifies the server, and the sorder and forder cases also
						// finish this screen at once.
						if(fromactivity.equals("orderactivity")){
							ty_prepaynotify(morder_id);
						}
						if(fromactivity.equals("sorderactivity")){
							ty_prepaynotify(morder_id);
							if (SorderActivity.instance != null) SorderActivity.instance.paysuccess_update();
							finish();
						}
						if(fromactivity.equals("forderactivity")){
							ty_prepaynotify(morder_id);
							finish();
						}
						// After the notify call, an order screen opens whatever fromactivity is:
						// the fresh-order screen when current_order_type is set, otherwise
						// SorderActivity.
						if(current_order_type!=null){
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), SorderFreshStartActivity.class);
							intent.putExtra("forderID", morder_id);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), SorderActivity.class);
							intent.putExtra("forderID", morder_id);
							startActivity(intent);
						}
	                } else {
	                    // Any non-9000 status resets the cart flag and, when launched from
	                    // OrderActivity, closes that screen if its static instance is still alive.
	                    CartHelper.isCurrent = "0";
	                    if(fromactivity.equals("orderactivity")){
	                    	if(OrderActivity.instance!=null){
	                    		OrderActivity.instance.finish();
	                    	}
	            		}
	                }
	                break;
	            }
	            
	            default:
	                break;
	        }
	    };
	};
	
	
	/**
	 * Copies the /prepay reply fields into a PayReq under the key names the server returns, then
	 * sendReq hands it to the WeChat app. The result comes back as an intent that onNewIntent
	 * passes to handleIntent, which ends in onResp.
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
	
	/**
	 * Left empty because this screen only consumes pay responses, not incoming requests.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Handles only COMMAND_PAY_BY_WX responses. errCode 0 is success, while -2 and 1 both take the
	 * cancel path. Any other code is only logged.
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if(resp.errCode == -2){
				CartHelper.isCurrent = "0";
				if(fromactivity.equals("orderactivity")){
					if(OrderActivity.instance!=null){
						OrderActivity.instance.finish();
					}
				}
			}
			
			
			// Same success steps as the Alipay "9000" branch in mHandler: clear the cart, notify
			// the server, then open the order screen chosen by current_order_type.
			if(resp.errCode == 0){
				DemoApplication.getInstance().getCartWareList().clear();
				CartHelper.isCurrent = "0";
				if(fromactivity.equals("orderactivity")){
					ty_prepaynotify(morder_id);
				}
				if(fromactivity.equals("sorderactivity")){
					ty_prepaynotify(morder_id);
					if (SorderActivity.instance != null) SorderActivity.instance.paysuccess_update();
					finish();
				}
				if(fromactivity.equals("forderactivity")){
					ty_prepaynotify(morder_id);
					finish();
				}
				if(current_order_type!=null){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SorderFreshStartActivity.class);
					intent.putExtra("forderID", morder_id);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SorderActivity.class);
					intent.putExtra("forderID", morder_id);
					startActivity(intent);
				}
			}
			
			if(resp.errCode == 1){
				CartHelper.isCurrent = "0";
				if(fromactivity.equals("orderactivity")){
					if(OrderActivity.instance!=null){
						OrderActivity.instance.finish();
					}
				}
			}
			
			
		}
	}
	
	/**
	 * Posts only order_id to /prepaynotify, with no order_type. On status "0" it closes
	 * OrderActivity if that instance is alive and then finishes this screen, so in the
	 * orderactivity case the screen closes only once the server confirms.
	 */
	private void ty_prepaynotify(final String order_id){
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST, getResources().getString(R.string.address_base) + "/prepaynotify", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {	
						if (response.optString("status").equals("0")) {
							if(OrderActivity.instance!=null){
								OrderActivity.instance.finish();
							}
							finish();
						}
						hideCustomProgressDialog();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception), 0).show();
						hideCustomProgressDialog();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type",
						"application/json; charset=UTF-8");
				headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}
	
}

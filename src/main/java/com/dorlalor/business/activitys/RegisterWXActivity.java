/*
 * Registers a phone number with the server in two steps: the user first requests an SMS
 * verification code, then submits the number, an optional referrer phone, the code and the device
 * ID. The send-code button is disabled by removing its click listener while a request is in flight
 * and during a 60-second countdown. It is re-enabled when the request fails or when the countdown
 * finishes. On successful registration the returned session id replaces the application-wide one,
 * and both entry activities are finished along with this one. A scan result delivered to
 * onActivityResult can supply a parent id for the request and is drawn as a QR bitmap.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dorlalor.business.R;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.utils.ViewUtil;
import com.dorlalor.business.wxapi.WXEntryActivity;
import com.dorlalor.business.wxapi.WXEntryWXOneActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWXActivity extends Activity {
	/**
	 * Request code that onActivityResult checks to recognise a returned scan result.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private ImageView back ;
	private TextView tv_register_js ;
	private ImageView login_register_bg;
	private Bitmap bitmap_login_register_bg;
	
	private EditText et_tel_no;
	private EditText et_tel_no_pre;
	private EditText et_verfication_code;

	private TextView tv_sumbit;
	private TextView tv_ercode;
	

	/**
	 * Parent id cut from a scan result; while it stays empty, no parent_id field is added to the
	 * registration body.
	 */
	private String str_ercode = "";
	private ImageView img_ercode;
	private CountDown countDown;
	private TextView sendCode;	
	/**
	 * Device id read in onCreate and sent as both open_id and device_id at registration.
	 */
	private String imei;
	/**
	 * Shared by the submit and send-code buttons; the request callbacks and CountDown.onFinish
	 * reattach this same instance to re-enable send-code after it was set to null.
	 */
	private View.OnClickListener clickEvent = new View.OnClickListener() {  
        public void onClick(View v) {  
            switch (v.getId()) {  
                case R.id.sendCode:    
                	ty_verficationcode();
                    break;  
                  
                case R.id.submitBtn:    
                    ty_register();          
                    break;  
                default:  
                    break;  
            }  
        }  
    };
    /**
     * Pixel size of the bitmap built by createQRImage; QR_WIDTH is also the row stride of its
     * pixel array.
     */
    private int QR_WIDTH = 150, QR_HEIGHT = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_wx);
		init();
		
		TelephonyManager tm = (TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei =  tm.getDeviceId();
        this.imei=imei;
	}
	 @Override
		public void onPause() {
			super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void init(){
		back = (ImageView) this.findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				RegisterWXActivity.this.finish();
			}
		});
		tv_register_js = (TextView) this.findViewById(R.id.tv_register_js);
		tv_register_js.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),  RegisterWebviewActivity.class);
					RegisterWXActivity.this.startActivity(intent);
			}
		});
		
		login_register_bg = (ImageView) this.findViewById(R.id.login_register_bg);
		// Decoded into a field rather than set as a resource so onDestroy can recycle the bitmap.
		bitmap_login_register_bg = ViewUtil.readBitMap(this.getApplicationContext(), R.drawable.login_register_bg);
		login_register_bg.setImageBitmap(bitmap_login_register_bg);
		
		et_tel_no =(EditText) this.findViewById(R.id.phone);
		et_tel_no_pre =(EditText) this.findViewById(R.id.phonePre);
		et_verfication_code =(EditText) this.findViewById(R.id.verification_Code);
		
		tv_sumbit = (TextView)findViewById(R.id.submitBtn);
		tv_sumbit.setOnClickListener(clickEvent);	
		sendCode = (TextView)this.findViewById(R.id.sendCode);
		sendCode.setOnClickListener(clickEvent);
		// Sixty seconds ticking once per second; it is created here but started only after the
		// server confirms a code was sent.
		countDown = new CountDown(60 * 1000, 1000);
	}
	
	/**
	 * Checks in order a non-empty phone, the NumberUtils mobile-number format, then a non-empty
	 * code; the first failure shows a toast and nothing is sent. The referrer phone field is sent
	 * as typed, even when empty.
	 */
	private void ty_register(){
		if (et_tel_no.getText() == null || et_tel_no.getText().toString().equals("")) {
			Toast.makeText(this.getApplicationContext(), getString(R.string.error_phone_null_tag), Toast.LENGTH_SHORT).show();
		}else if(!NumberUtils.isMobileNO(et_tel_no.getText().toString())){
			Toast.makeText(this.getApplicationContext(), "电话号码格式不正确", Toast.LENGTH_SHORT).show();	
		}else if(et_verfication_code.getText() == null || et_verfication_code.getText().toString().equals("")){
			Toast.makeText(this.getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();	
		}else{

		JSONObject jsonObject = new JSONObject();
		 try {
			 if(!str_ercode.equals("")){
				 jsonObject.put("parent_id", str_ercode);
			 }
			 jsonObject.put("open_id", imei);
			 jsonObject.put("tel_no", et_tel_no.getText().toString());
			 jsonObject.put("parent_tel", et_tel_no_pre.getText().toString());
			 jsonObject.put("verfication_code", et_verfication_code.getText().toString());
			 // device_type is always the constant "2" for this request.
			 jsonObject.put("device_type", "2");
			 jsonObject.put("device_id", imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			System.out.println("tuuyuu register 参数:" + jsonObject.toString());
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
					getResources().getString(R.string.address_base)	+ "/register2", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							System.out.println("tuuyuu register:" + response.toString());
						
							// Status "0" means success; any other status shows the server's msg
							// text and keeps the screen open.
							if (response.optString("status").equals("0")) {
								System.out.println("tuuyuu ccc:" + DemoApplication.getInstance().getTuuuu_session_id());
								// Later requests read this value for their SessionID header, so it
								// must be stored before the screens close.
								DemoApplication.getInstance().setTuuuu_session_id(response.optString("session_id"));
								// Closes both entry activities through their static instance
								// fields, then this one.
								WXEntryActivity.instance.finish();
								WXEntryWXOneActivity.instance.finish();
						        RegisterWXActivity.this.finish();
							} else {
								Toast.makeText(getApplicationContext(), response .optString("msg"), 1000).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
						}
					}) {
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					// Registration sends a fixed SessionID of "0", while the code request sends
					// the current application session id.
					headers.put("SessionID", "0");
					return headers;
				}

			};
			ByklVolley.getInstance(this.getApplicationContext()).getRequestQueue().add(jsonRequest);
		}
	}
	/**
	 * Only checks that the phone field is non-empty, with no format check. The listener is removed
	 * before sending so repeated taps cannot queue duplicate requests.
	 */
	private void ty_verficationcode(){
		if (et_tel_no.getText() == null || et_tel_no.getText().toString().equals("")) {
			Toast.makeText(this.getApplicationContext(), getString(R.string.error_phone_null_tag), Toast.LENGTH_SHORT).show();
		}else{
			System.out.println("tuuyuu verficationcode 发送验证码:" );
			sendCode.setOnClickListener(null);
		JSONObject jsonObject = new JSONObject();
		 try {
			 jsonObject.put("tel_no", et_tel_no.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base) + "/verficationcode",
				 jsonObject, new Response.Listener<JSONObject>() {
			@Override
                public void onResponse(JSONObject response) {		
				System.out.println("tuuyuu verficationcode:" + response.toString());
				if (response.optString("status").equals("0")) {
						long currentTimeMillis = System.currentTimeMillis();
						// The time of the successful send is saved under "currentTimeMillis" in
						// the "data_file" preferences.
						SharedPreferences preferences3 = getSharedPreferences("data_file", Context.MODE_APPEND);
						SharedPreferences.Editor editor = preferences3.edit();
						editor.putLong("currentTimeMillis", currentTimeMillis);
						editor.commit();
						
						// The countdown starts only on success; a failed request makes the
						// button clickable again.
						countDown.start();
					
				}
				else{
					// Server rejected the request, so the button is made clickable again without a
					// countdown.
					sendCode.setOnClickListener(clickEvent);
					Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or parse error re-enables the button the same way as a rejected
				// request.
				sendCode.setOnClickListener(clickEvent);
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
			}
		}){
			   @Override
              public Map<String, String> getHeaders() {
                   HashMap<String, String> headers = new HashMap<String, String>();
                   headers.put("Accept", "application/json");
                   headers.put("Content-Type", "application/json; charset=UTF-8");
                   headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
                   return headers;
              }
              
          };      
          ByklVolley.getInstance(this.getApplicationContext()).getRequestQueue().add(jsonRequest);
		}
	}
	@Override
    protected void onDestroy() {  
         super.onDestroy();  
         // Cancelling stops onTick and onFinish from touching the views after the activity is
         // gone.
         if(countDown != null){
        	 countDown.cancel();
         }
         // The isRecycled check avoids recycling twice; nulling the field drops the reference.
         if(bitmap_login_register_bg != null && !bitmap_login_register_bg.isRecycled()){
        	 bitmap_login_register_bg.recycle();
        	 bitmap_login_register_bg=null;
         }
    }
	 /**
	  * For a RESULT_OK scan, the text after the first "=" in the "result" extra becomes the parent
	  * id, e.g. "a=123" gives "123"; with no "=", indexOf returns -1 and the whole string is kept.
	  * The full result string is what gets encoded into the QR image.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case SCANNIN_GREQUEST_CODE:
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                tv_ercode.setText(bundle.getString("result").substring( bundle.getString("result").indexOf("=")+1));
                tv_ercode.setText("重新获取");
                str_ercode = bundle.getString("result").substring( bundle.getString("result").indexOf("=")+1);
                img_ercode.setImageBitmap( createQRImage(bundle.getString("result")));
                img_ercode.setVisibility(View.VISIBLE);					
            } 
            break;	
        }	 
	 }
	  /**
	   * Encodes the text as a 150x150 QR matrix and copies it into ARGB pixels, opaque black for
	   * set modules and opaque white otherwise. Pixels are stored row by row, so (x=2, y=1) lands
	   * at index 1*150+2 = 152. Returns null when encoding throws.
	   */
	  private  Bitmap createQRImage(String url){  
	        try  {  
	            //图像数据转换，使用了矩阵转换  
	            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);  
	            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
	            for (int y = 0; y < QR_HEIGHT; y++){  
	                for (int x = 0; x < QR_WIDTH; x++) {  
	                    if(bitMatrix.get(x, y)){  
	                        pixels[y * QR_WIDTH + x] = 0xff000000;  
	                    }else{  
	                        pixels[y * QR_WIDTH + x] = 0xffffffff;  
	                    }  
	                }  
	            }  
	            //生成二维码图片  
	            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);  
	            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
	            return bitmap;  
	        } catch (Exception e){  
	            e.printStackTrace();  
	        }  
	        return null;  
	    }  
	 /**
	  * Drives the send-code button label during the wait between code requests.
	  */
	 class CountDown extends CountDownTimer {    
		 
	        public CountDown(long millisInFuture, long countDownInterval) {  
	            super(millisInFuture, countDownInterval);  
	        }   
	        @Override    
	        public void onFinish() {  
	        	// Restores the original label and the click listener once the full minute has
	        	// passed.
	        	RegisterWXActivity.this.sendCode.setText(getString(R.string.text_findpwd_verfiyCode_btn));
	        	RegisterWXActivity.this.sendCode.setOnClickListener(clickEvent);
	        }    
	        @Override    
	        public void onTick(long millisUntilFinished) {  
	        	// Integer division floors the seconds, e.g. 59400 ms shows 59; clearing the
	        	// listener on each tick keeps the button disabled for the whole countdown.
	        	RegisterWXActivity.this.sendCode.setText("重新发送" + millisUntilFinished/1000 +"(s)");
	        	RegisterWXActivity.this.sendCode.setOnClickListener(null);
	        }  
	    }  
}

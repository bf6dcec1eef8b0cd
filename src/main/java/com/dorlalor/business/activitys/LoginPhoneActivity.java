/*
 * Runs a phone-and-password login screen that can also start a WeChat authorization. onCreate
 * inflates the layout and binds the views in init, then fills the phone field from the "data_file"
 * preferences; init must run first because it assigns the fields and the editor that later steps
 * use. The login button, or a successful return from the register screen, calls ty_login, which
 * builds a salted JSON body and posts it through the shared Volley queue. A reply with status "0"
 * stores the session id in the DemoApplication singleton, saves the phone number and a password
 * hash, and closes the screen.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.MD5Tools;
import com.dorlalor.business.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginPhoneActivity extends BaseFragmentActivity implements IWXAPIEventHandler {
	private ImageView backBtn;
	private ImageView icon_login_newbg;
	private Bitmap bitmap_icon_login_newbg;
	
	private EditText userName;
	private EditText passWord;
	private ImageView weixin;
	private ImageView passwordtype;
	private TextView loginBtn;
	private TextView registerBtn;
	private TextView forgetBtn;
	SharedPreferences.Editor editor;
	// 是否明文显示密码：true：明文显示，false：密文显示
	private Boolean isPassWordShow = false;
	SharedPreferences sharedPreferences;

	/**
	 * Static, so each wxlogin call replaces the one instance shared by all instances of this
	 * activity; it stays null until the WeChat button is first pressed.
	 */
	public static IWXAPI mWxApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		// Read here only for the saved phone number; writes go through editor, which init opens on
		// the same file name.
		sharedPreferences = getSharedPreferences("data_file",
				Context.MODE_APPEND);
		init();

		// 获取手机实体机唯一标识
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		tm.getDeviceId();
		// Empty on first launch, since getString falls back to "" until a successful login has
		// written phoneNo.
		userName.setText(sharedPreferences.getString("phoneNo", ""));
		
		// The WeChat button starts an authorization request through wxlogin instead of posting to
		// the login endpoint.
		weixin = (ImageView) findViewById(R.id.weixin);
		weixin.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				wxlogin();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap from init once and clears the field, so a null or already recycled
		// bitmap skips the call.
		if(bitmap_icon_login_newbg != null && !bitmap_icon_login_newbg.isRecycled()){
			bitmap_icon_login_newbg.recycle();
			bitmap_icon_login_newbg = null;
		}
	}

	private void init() {
		icon_login_newbg = (ImageView) findViewById(R.id.icon_login_newbg);
		// Kept in a field so onDestroy can recycle it when the screen goes away.
		bitmap_icon_login_newbg = ViewUtil.readBitMap(this, R.drawable.login_bg_new);
		icon_login_newbg.setImageBitmap(bitmap_icon_login_newbg);
		// Tapping the background hides the soft keyboard; the null check covers a missing input
		// method service.
		icon_login_newbg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) LoginPhoneActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(LoginPhoneActivity.this.getWindow().getDecorView()
							.getWindowToken(), 0);
				}
			}
		});
		
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		userName = (EditText) findViewById(R.id.userName);
		passWord = (EditText) findViewById(R.id.passWord);
		loginBtn = (TextView) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(clickEvent);
		
		passwordtype = (ImageView) findViewById(R.id.passwordtype);//明暗文显示密码
		passwordtype.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				// Each tap flips the mode: starting from false, one tap shows the text and sets
				// icon_eye_h, and a second tap restores the dots and icon_eye_n.
				if (!isPassWordShow) { 
					//为false时，密码明文显示
					passWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isPassWordShow = true; 
					passwordtype.setImageResource(R.drawable.icon_eye_h); 
				} else { 
					//为true时，密码暗文显示
					passWord.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
					isPassWordShow = false; 
					passwordtype.setImageResource(R.drawable.icon_eye_n); 
				} 
			} 
		});
		
		
		registerBtn = (TextView) findViewById(R.id.tv_register);
		registerBtn.setOnClickListener(clickEvent);
		registerBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		forgetBtn = (TextView) findViewById(R.id.forgetpd);
		forgetBtn.setOnClickListener(clickEvent);
		// Opened once here and reused by the login callback, so init must run before any ty_login
		// call.
		editor = getSharedPreferences("data_file", Context.MODE_APPEND)
				.edit();
	}

	/**
	 * Shared by the login, forgot-password and register views, dispatching on view id; register
	 * uses request code 101 so onActivityResult can recognise its reply.
	 */
	private View.OnClickListener clickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn:
				ty_login();
				break;
			case R.id.forgetpd:
				startActivity(new Intent(LoginPhoneActivity.this,FindpwdActivity.class));
				break;
			case R.id.tv_register:
				Intent intent_bz = new Intent(LoginPhoneActivity.this,RegisterActivity.class);
				startActivityForResult(intent_bz, 101);
				break;
			}

		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 	
		// Only RESULT_OK is handled; the returned extras must hold a "success" key, and only the
		// value "success" with request code 101 fills both fields and logs in at once.
		switch (resultCode) {		
			case Activity.RESULT_OK:
				String success =data.getExtras().getString("success");
				if (requestCode == 101) {
					//注册成功后自动登录
					if(success.equals("success")){
						userName.setText(data.getExtras().getString("userName"));//注册自动登陆账号
						passWord.setText(data.getExtras().getString("passWord"));//注册自动登陆密码
						ty_login();
						
					}
			
				}
				break; 
		}
		
	}


	/**
	 * Reads both fields at call time, which is why the register auto-login fills them before
	 * calling here.
	 */
	private void ty_login(){

		String userName_login = userName.getText().toString();
		String passWord_login = passWord.getText().toString();
		String registrationID = JPushInterface.getRegistrationID(getApplicationContext());

		System.out.println("jpush registrationID:" + registrationID);

		JSONObject obj = new JSONObject();
		try {
			System.out.println("tuuyuu" + userName_login);
			// With password p and code r from getSixCode, user_password is MD5(MD5(p)+MD5(r)) and
			// stamp is MD5(r), so the plain password never enters the body.
			String ran = DemoApplication.getInstance().getSixCode();
			obj.put("tel_no", userName_login);
			obj.put("user_password", MD5Tools.MD5(MD5Tools.MD5(passWord_login)+MD5Tools.MD5(ran)));
			obj.put("stamp", MD5Tools.MD5(ran));
			obj.put("push_channel_id", registrationID);
			// push_user_id is always empty and device_type is fixed at "2"; only the JPush
			// registration id varies per device.
			obj.put("push_user_id", "");
			obj.put("device_type", "2");
			
			System.out.println("tuuyuu login 参数:" + obj.toString());
		} catch (JSONException e) {
			// A JSON failure is only printed; the request still goes out with whatever keys were
			// put before it.
			e.printStackTrace();
		}
		
		CharsetJsonRequest jsonObjectRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base)+"/login", obj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu login success:" + response.toString());
						// optString yields "" for a missing status, so only an explicit "0" counts
						// as success; any other value toasts the server's msg text.
						if(response.optString("status").equals("0")){
							System.out.println("tuuyuu ccc:" + DemoApplication.getInstance().getTuuuu_session_id());
							DemoApplication.getInstance().setTuuuu_session_id(response.optString("session_id"));
							editor.putString("phoneNo", userName.getText().toString());
							// Preferences keep the phone number and a single MD5 of the current
							// password field, not the salted value that was sent.
							editor.putString("passWord", MD5Tools.MD5(passWord.getText().toString()));
							editor.commit();//存储用户名和密码
							// Closing the screen is the only success signal; no result is set for
							// the caller.
							finish();
						}else{
							Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures show a generic resource string rather than a
						// server message.
						Toast.makeText(getApplicationContext(), LoginPhoneActivity.this.getString(R.string.text_error_exception), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}){
				    @Override
				    public Map<String, String> getHeaders() {
				        HashMap<String, String> headerMap = new HashMap<String, String>();
				        headerMap.put("Accept", "application/json");
				        headerMap.put("Content-Type", "application/json; charset=UTF-8");
				        // SessionID is always "0" on this request; a session id from a successful
				        // reply is stored only afterwards, in the DemoApplication singleton.
				        headerMap.put("SessionID", "0");
				        return headerMap;
				    }		    
				};
				
		// The queue comes from the application-wide ByklVolley singleton, so the request runs
		// asynchronously and the callbacks arrive after ty_login returns.
		ByklVolley.getInstance(this.getApplication()).getRequestQueue().add(jsonObjectRequest);

	}

	@Override
	protected void findViewById() {

	}

	
	
	//微信登录
	private void wxlogin(){
		// Builds a SendAuth request with a fixed scope and state; onResp handles a response only
		// when one is delivered to this handler.
		mWxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WX_APP_ID");
		mWxApi.registerApp("YOUR_WX_APP_ID");
		
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "tuuyuu_wx_login";
		mWxApi.sendReq(req);
	}
	
	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// ERR_OK toasts the returned authorization code and leaves the screen open; user cancel,
		// denial and every other code toast a label and finish the activity.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this.getApplicationContext(), ((SendAuth.Resp) resp).code, 1000).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this.getApplicationContext(), "ERR_USER_CANCEL", 1000).show();
			this.finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this.getApplicationContext(), "ERR_AUTH_DENIED", 1000).show();
			this.finish();
			break;
		default:
			Toast.makeText(this.getApplicationContext(), "default", 1000).show();
			this.finish();
			break;
		}
	}
}

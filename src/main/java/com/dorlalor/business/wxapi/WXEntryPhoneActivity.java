/*
 * Phone-number login screen that can also start WeChat authorization. onCreate inflates the
 * layout, wires the controls through init(), reads the device ID, prefills the phone number from
 * the "data_file" preferences, then creates the WeChat API object and hands it the launching
 * intent so that onReq/onResp on this class can be called. ty_login hashes the password together
 * with a code from DemoApplication, posts it through the shared Volley queue, and on status "0"
 * stores the session ID and credentials before closing both this screen and WXEntryActivity. The
 * WeChat branches share the static instance and mWxApi fields and the imei field, and they post to
 * the login2 and register2 endpoints.
 */
package com.dorlalor.business.wxapi;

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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.FindpwdActivity;
import com.dorlalor.business.activitys.RegisterActivity;
import com.dorlalor.business.activitys.RegisterWXActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.MD5Tools;
import com.dorlalor.business.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryPhoneActivity extends Activity implements IWXAPIEventHandler {
	//输入框相关
	private EditText userName;
	private EditText passWord;

	/**
	 * True while the password is shown as plain text. It starts false to match the input's default
	 * hidden state, and only the passwordtype icon flips it.
	 */
	private Boolean isPassWordShow = false;


	private ImageView icon_login_newbg;
	/**
	 * Kept in a field so onDestroy can recycle the bitmap that init() decodes for the background
	 * image.
	 */
	private Bitmap bitmap_icon_login_newbg;


	private ImageView passwordtype;
	private ImageView weixin;

	private TextView loginBtn;
	private TextView registerBtn;
	private TextView forgetBtn;

	private ImageView backBtn;


	/**
	 * One listener shared by the register, login and forgot-password controls, dispatching on view
	 * ID. Register is started for a result with request code 101, which onActivityResult checks
	 * before it logs in automatically.
	 */
	private View.OnClickListener clickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_register:
				Intent intent_bz = new Intent(WXEntryPhoneActivity.this,
						RegisterActivity.class);
				startActivityForResult(intent_bz, 101);
				break;
			case R.id.login_btn:
				ty_login();
				break;
			case R.id.forgetpd:
				startActivity(new Intent(WXEntryPhoneActivity.this, FindpwdActivity.class));
				break;

			}
		}
	};

	/**
	 * Both point at the same "data_file" preferences. The editor is created in init() and
	 * committed inside the login response callbacks.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	/**
	 * Device ID read in onCreate. The open-id login and register requests use it as their field
	 * values.
	 */
	String imei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new_phone);
		sharedPreferences = getSharedPreferences("data_file", Context.MODE_APPEND);
		// Must run before the setText on userName below, because init() is what assigns the
		// EditText fields.
		init();

		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(getApplicationContext().TELEPHONY_SERVICE);
		// Reading the device ID through TelephonyManager depends on the phone-state permission
		// being granted.
		imei = tm.getDeviceId();

		// Publishes this activity through the static field. onDestroy clears it only while it
		// still refers to this object, so a newer instance is not wiped out.
		instance=this;

		userName.setText(sharedPreferences.getString("phoneNo", ""));


		weixin = (ImageView)findViewById(R.id.weixin);
		weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				wxlogin();
			}
		});

		mWxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "WX_APP_ID_PLACEHOLDER");
		// Passes the launching intent to the WeChat SDK, which calls onReq or onResp on this
		// handler if the intent carries a WeChat message.
		mWxApi.handleIntent(getIntent(), this);
		mWxApi.registerApp("WX_APP_ID_PLACEHOLDER");

	}

	public void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check keeps a later instance, already stored in the field, from being
		// cleared when an older one is destroyed.
		if (instance == this) {
			instance = null;
		}
		// The null and isRecycled checks keep the bitmap from being recycled twice. Setting the
		// field to null releases the reference.
		if (bitmap_icon_login_newbg != null && !bitmap_icon_login_newbg.isRecycled()) {
			bitmap_icon_login_newbg.recycle();
			bitmap_icon_login_newbg = null;
		}
	}

	private void init() {

		icon_login_newbg=(ImageView) findViewById(R.id.icon_login_newbg);
		bitmap_icon_login_newbg = ViewUtil.readBitMap(this, R.drawable.login_bg_new);
		icon_login_newbg.setImageBitmap(bitmap_icon_login_newbg);
		// Tapping the background image hides the soft keyboard using the decor view's window
		// token.
		icon_login_newbg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
			}
		});

		backBtn = (ImageView) findViewById(R.id.iv_back);
		// The back button is hidden, so its finish() listener only has an effect if something
		// makes it visible again.
		backBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});


		userName = (EditText) findViewById(R.id.userName);
		passWord = (EditText) findViewById(R.id.passWord);

		loginBtn = (TextView) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(clickEvent);

		passwordtype = (ImageView) findViewById(R.id.passwordtype);
		passwordtype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches between the plain-text and masked transformation methods and swaps the
				// eye icon to match the new state.
				if (!isPassWordShow) {
					passWord.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					isPassWordShow = true;
					passwordtype.setImageResource(R.drawable.icon_eye_h);
				} else {
					passWord.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					isPassWordShow = false;
					passwordtype.setImageResource(R.drawable.icon_eye_n);
				}
			}
		});

		registerBtn = (TextView) findViewById(R.id.tv_register);
		registerBtn.setOnClickListener(clickEvent);
		// Draws the register link underlined through its Paint flags.
		registerBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//加下划线效果

		forgetBtn = (TextView) findViewById(R.id.forgetpd);
		forgetBtn.setOnClickListener(clickEvent);

		editor =  getSharedPreferences("data_file", Context.MODE_APPEND).edit();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			String isSuccess = data.getExtras().getString("success");
			// A registration result only triggers auto-login for request 101 with a "success"
			// extra equal to "success". The returned user name and password are copied into the
			// fields, and ty_login then reads them from there.
			if (requestCode == 101 && isSuccess.equals("success")) {
				userName.setText(data.getExtras().getString("userName"));
				passWord.setText(data.getExtras().getString("passWord"));
				ty_login();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the login JSON from the two input fields and queues a POST to address_base +
	 * "/login". The result comes back asynchronously in the listeners below.
	 */
	private void ty_login() {
		final String userNameText = userName.getText().toString();
		final String passWordText = passWord.getText().toString();

		String rid = JPushInterface.getRegistrationID(getApplicationContext());
		System.out.println("jpush registrationID:" + rid);

		JSONObject jsonObject = new JSONObject();

		try {
			System.out.println("tuuyuu" + userNameText);

			String ran = DemoApplication.getInstance().getSixCode();

			jsonObject.put("tel_no", userNameText);
			// Password hash is MD5(MD5(password) + MD5(ran)). For example, with hash values A for
			// the password and B for ran, the hash is MD5 of the string A followed by B. The stamp
			// field carries that same B.
			jsonObject.put("user_password", MD5Tools.MD5(MD5Tools.MD5(passWordText) + MD5Tools.MD5(ran)));
			jsonObject.put("stamp", MD5Tools.MD5(ran));

			jsonObject.put("push_channel_id", rid);
			jsonObject.put("push_user_id", "");

			jsonObject.put("device_type", "2");
			System.out.println("tuuyuu login 参数:" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString( R.string.address_base) + "/login", jsonObject, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu login success:" + response.toString());
				// Status "0" is the only success case. Any other status shows the server's "msg"
				// field in a toast.
				if (response.optString("status").equals("0")) {
					System.out.println("tuuyuu ccc:" + DemoApplication.getInstance().getTuuuu_session_id());
					// Stores the session ID from the response in the application object, then
					// saves the phone number and the single-MD5 of the password to preferences.
					DemoApplication.getInstance().setTuuuu_session_id(response.optString("session_id"));
					editor.putString("phoneNo", userName.getText().toString());
					editor.putString("passWord", MD5Tools.MD5(passWord.getText().toString()));
					editor.commit();
					// Closes WXEntryActivity through its static instance, then this screen.
					WXEntryActivity.instance.finish();
					finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
				System.out.println("tuuyuu fail:" + error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "0");

				return headers;
			}
		};
		// Queues the request on the ByklVolley singleton's queue. Volley delivers the listener
		// callbacks on the main thread, so the toasts and finish() calls run on the UI thread.
		ByklVolley.getInstance(getApplication()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Static handle to the live screen. It is set in onCreate and cleared in onDestroy.
	 */
	public static WXEntryPhoneActivity instance = null;

	// IWXAPI 是第三方app和微信通信的openapi接口
	public static IWXAPI mWxApi;

	/**
	 * Sends a SendAuth request with scope snsapi_userinfo and a fixed state string through mWxApi.
	 * It then finishes this screen right away instead of waiting here for the result.
	 */
	private void wxlogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "tuuyuu_wx_login";
		mWxApi.sendReq(req);

		finish();
	}

	/**
	 * Posts the device ID as open_id to address_base + "/login2". Status "114" opens
	 * RegisterWXActivity, "0" stores the session ID and finishes, and anything else shows the
	 * server's "msg".
	 */
	private void loginvxuseOpenid(String openid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("open_id", imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString( R.string.address_base) + "/login2", jsonObject, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu openid login:" + response.toString());
				if(response.optString("status").equals("114")) {
					Intent intent = new Intent(WXEntryPhoneActivity.this, RegisterWXActivity.class);
					startActivity(intent);
				}
				else if(response.optString("status").equals("0")) {
					System.out.println("tuuyuu ccc:" + DemoApplication.getInstance().getTuuuu_session_id());
					DemoApplication.getInstance().setTuuuu_session_id(response.optString("session_id"));
					editor.commit();
					finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
				System.out.println("tuuyuu fail:" + error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "0");

				return headers;
			}
		};
		ByklVolley.getInstance(getApplication()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Posts to address_base + "/register2" with the device ID in every field. A successful
	 * response is only printed.
	 */
	private void registervxuseOpenid() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("open_id", imei);
			jsonObject.put("tel_no", imei);
			jsonObject.put("parent_tel", imei);
			jsonObject.put("verfication_code", imei);
			jsonObject.put("device_type", imei);
			jsonObject.put("device_id", imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString( R.string.address_base) + "/register2", jsonObject, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu openid login:" + response.toString());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
				System.out.println("tuuyuu fail:" + error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "0");

				return headers;
			}
		};
		ByklVolley.getInstance(getApplication()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Exchanges a WeChat authorization code through weixin_api_base's oauth2 access_token
	 * endpoint. On success it shows the raw response in a toast and then calls loginvxuseOpenid.
	 */
	private void getOpenId(String code) {
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.GET, getResources().getString(R.string.weixin_api_base) + "/sns/oauth2/access_token?appid=WX_APP_ID_PLACEHOLDER&secret=WX_APP_SECRET_PLACEHOLDER&code=" + code + "&grant_type=authorization_code", null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Toast.makeText(getApplicationContext(), response.toString(), 1000).show();
				loginvxuseOpenid("");
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
				System.out.println("tuuyuu fail:" + error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "0");

				return headers;
			}
		};
		ByklVolley.getInstance(getApplication()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Requests sent from WeChat to this app are ignored.
	 */
	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Denied, cancelled and unknown error codes each show a toast and close the screen. ERR_OK
		// continues with loginvxuseOpenid and leaves the screen open until that response arrives.
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(getApplicationContext(), "ERR_AUTH_DENIED", 1000).show();
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(getApplicationContext(), "ERR_USER_CANCEL", 1000).show();
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK:
				loginvxuseOpenid("");
				break;
			default:
				Toast.makeText(getApplicationContext(), "default", 1000).show();
				finish();
				break;
		}
	}
}

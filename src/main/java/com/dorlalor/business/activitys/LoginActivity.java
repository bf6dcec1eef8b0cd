/*
 * Login screen that posts a phone number and a hashed password to the server's /login endpoint. On
 * success, it stores the returned session id in the application singleton, saves the phone number
 * and a password hash to the "data_file" preferences, and closes itself. The phone field is
 * prefilled from those preferences when the screen opens. Registration is started for a result
 * under request code 101, and a successful result fills both fields and logs in at once. The
 * screen also toggles password visibility, hides the keyboard when the background image is tapped,
 * and frees the background bitmap on destroy.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
 * 用户登录 Activiy页面
 * 
 */
public class LoginActivity extends BaseFragmentActivity {
	private EditText userName, passWord;
	private TextView loginBtn;
	private TextView registerBtn, forgetBtn;
	private ImageView backBtn;
	private ImageView icon_login_newbg,passwordtype;
	/**
	 * Tracks whether the password is shown as plain text; each tap on the eye icon flips it and
	 * swaps the icon.
	 */
	private Boolean isPassWordShow = false;
	/**
	 * Kept as a field so that onDestroy can recycle the bitmap it loaded.
	 */
	private Bitmap bitmap_icon_login_newbg;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Read before init only for the saved phone number; the editor used to write it back is
		// created in init from the same file.
		sharedPreferences = this.getSharedPreferences("data_file", Context.MODE_APPEND);
		init();
		userName.setText(sharedPreferences.getString("phoneNo", ""));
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
		// Nulling the field after recycle keeps a second call from recycling the same bitmap
		// again.
		if (bitmap_icon_login_newbg != null
				&& !bitmap_icon_login_newbg.isRecycled()) {
			bitmap_icon_login_newbg.recycle();
			bitmap_icon_login_newbg = null;
		}
	}

	@Override
	protected void findViewById() {

	}

	private void init() {
		icon_login_newbg = (ImageView) findViewById(R.id.icon_login_newbg);
		bitmap_icon_login_newbg = ViewUtil.readBitMap(this,
				R.drawable.login_bg_new);
		icon_login_newbg.setImageBitmap(bitmap_icon_login_newbg);
		icon_login_newbg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the background dismisses the soft keyboard for the whole window.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
				}
			}
		});
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		userName = (EditText) findViewById(R.id.userName);
		passWord = (EditText) findViewById(R.id.passWord);
		loginBtn = (TextView) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(clickEvent);
		passwordtype = (ImageView) findViewById(R.id.passwordtype);
		passwordtype.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 if(!isPassWordShow){
					 passWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					 isPassWordShow = true;
					 passwordtype.setImageResource(R.drawable.icon_eye_h);
				 }else{
					 passWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
					 isPassWordShow = false;
					 passwordtype.setImageResource(R.drawable.icon_eye_n);
				 }
			}
		});
		registerBtn = (TextView) findViewById(R.id.tv_register);
		registerBtn.setOnClickListener(clickEvent);
		// Underlines the register link by setting the paint flag directly.
		registerBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetBtn = (TextView) findViewById(R.id.forgetpd);
		forgetBtn.setOnClickListener(clickEvent);
		
		// The response callback in ty_login writes through this editor, so init must run before
		// any login request.
		editor = this.getSharedPreferences("data_file",Context.MODE_APPEND).edit();
	}

	private View.OnClickListener clickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// One listener serves all three text buttons, which are told apart by view id.
			switch (v.getId()) {
			case R.id.tv_register:
				Intent intent_bz = new Intent(LoginActivity.this,
						RegisterActivity.class);
				// Request code 101 is what onActivityResult checks before logging in
				// automatically.
				startActivityForResult(intent_bz, 101);
				break;
			case R.id.login_btn:
				ty_login();
				break;
			case R.id.forgetpd:
				startActivity(new Intent(LoginActivity.this, FindpwdActivity.class));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; in that case the extras must hold a "success" string, which
		// is read before the request code is checked.
		switch (resultCode) {
		case Activity.RESULT_OK:
			String result = data.getExtras().getString("success");
			if (requestCode == 101) {
				if (result.equals("success")) {
					userName.setText(data.getExtras().getString("userName"));
					passWord.setText(data.getExtras().getString("passWord"));
					ty_login();
				}
			}
			break;
		}
	}
	private void ty_login(){
		String userNameText = userName.getText().toString();
		String passWordText = passWord.getText().toString();
		
		// The push registration id is sent with the login so the server gets this device's push
		// channel.
		String rid = JPushInterface.getRegistrationID(
				getApplicationContext());
		System.out.println("jpush registrationID:"+rid);
		
		JSONObject jsonObject = new JSONObject();
		try {
			System.out.println("tuuyuu"+userNameText);
			String ran = DemoApplication.getInstance().getSixCode();
			jsonObject.put("tel_no", userNameText);
			// With r = getSixCode(), the password sent is MD5(MD5(password) + MD5(r)), and stamp
			// carries MD5(r) alone, so the plain password is not in the body.
			jsonObject.put("user_password",MD5Tools.MD5(MD5Tools.MD5(passWordText)+MD5Tools.MD5(ran)));
			jsonObject.put("stamp",MD5Tools.MD5(ran));
			jsonObject.put("push_channel_id",rid);
			jsonObject.put("push_user_id", "");
			// Sends "2" as the device type.
			jsonObject.put("device_type", "2");
			System.out.println("tuuyuu login 参数:"+jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST, getResources().getString(
						R.string.address_base)
						+ "/login", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu login success:"+ response.toString());	
						// Only status "0" counts as success; any other status shows the server's
						// msg text and leaves the screen open.
						if (response.optString("status").equals("0")) {
							System.out.println("tuuyuu ccc:"+DemoApplication.getInstance().getTuuuu_session_id());
							// Later requests read this session id from the singleton for their
							// SessionID header.
							DemoApplication.getInstance().setTuuuu_session_id(response.optString("session_id"));
							editor.putString("phoneNo",userName.getText().toString());
							// Stores the MD5 of the password as typed, not the salted value sent
							// in the request.
							editor.putString("passWord",MD5Tools.MD5(passWord.getText().toString()));
							editor.commit();
							// Finishing returns the user to the screen that opened the login.
							finish();
						}else{
							Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
						System.out.println("tuuyuu fail:"+ error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				// A fixed SessionID of "0" is sent, because the singleton holds no session until
				// this request succeeds.
				headers.put("SessionID","0");
				return headers;
			}
		};

		// Queued on the shared Volley queue, so the callbacks run later on the main thread.
		ByklVolley.getInstance(getApplication()).getRequestQueue().add(jsonRequest);
	}
}

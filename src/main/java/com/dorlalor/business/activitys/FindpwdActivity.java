/*
 * Implements password recovery by phone number. A tap on the code button calls ty_verficationcode,
 * which posts the phone number to /verficationcode; on status "0" it stores a timestamp in the
 * "data_file" preferences and starts a 120-second CountDown. A tap on the confirm button calls
 * findUser, which validates the inputs and then calls ty_forgetpassword to post the phone number,
 * the MD5 of the new password and the code to /forgetpassword, closing the screen on status "0".
 * The code button's click listener is removed while a request or countdown is active, and restored
 * on failure or when the countdown ends.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.MD5Tools;
import com.dorlalor.business.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindpwdActivity extends Activity {
	private ImageView backBtn;
	private EditText phoneNumber, verifyCode, pwdFirst, pwdSecond;
	private TextView verifyCodeBtn, findBtn;
	/**
	 * Created once in init and cancelled in onDestroy.
	 */
	private CountDown countDown;
	private String mPageName = "event_activity_find_password";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		this.init();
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
		// Cancelling stops further onTick and onFinish calls after the views are destroyed.
		countDown.cancel();
		super.onDestroy();
	}

	/**
	 * 初始化页面
	 */
	private void init() {
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FindpwdActivity.this.finish();
			}
		});
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		verifyCode = (EditText) findViewById(R.id.verifyCode);
		verifyCodeBtn = (TextView) findViewById(R.id.verifyCode_btn);
		verifyCodeBtn.setOnClickListener(clickEvent);
		pwdFirst = (EditText) findViewById(R.id.pwd_first);
		pwdSecond = (EditText) findViewById(R.id.pwd_second);
		findBtn = (TextView) findViewById(R.id.ok_find_btn);
		findBtn.setOnClickListener(clickEvent);
		// 一共是多少值和多久返回一次
		countDown = new CountDown(120000, 1000);
	}

	/**
	 * Relies on findUser having checked every field before it is called.
	 */
	private void ty_forgetpassword() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tel_no", phoneNumber.getText().toString());
			// Only the MD5 hash of the first password field is sent; the second field is compared
			// locally and never sent.
			jsonObject.put("new_password", MD5Tools.MD5(pwdFirst.getText()
					.toString()));
			jsonObject.put("verfication_code", verifyCode.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				com.android.volley.Request.Method.POST,
				getResources().getString(R.string.address_base)
						+ "/forgetpassword", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("shopapp findpassword："
								+ response.toString());
						if (response.optString("status").equals("0")) {
							// Status "0" means the reset succeeded, so the screen closes; any
							// other status shows the server's msg.
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									response.optString("msg"),
									1000).show();
						}
						System.out.println("shopapp forgetpassword success:"
								+ response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception),
								1000).show();
						System.out.println("shopapp fail:" + error.toString());
					}
				}) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				// This request sends a fixed SessionID of "0", while the code request sends the
				// stored session id.
				headers.put("SessionID", "0");
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	/**
	 * 校验输入并提交找回密码
	 */
	private void findUser() {

		// 检测手机号码是否可用
		if (phoneNumber.getText() == null
				|| phoneNumber.getText().toString().equals("")) {
			// Six checks run in order: phone empty, phone format, code empty, password empty,
			// confirmation empty, mismatch; the first that fails shows its toast and returns, so
			// ty_forgetpassword runs only when all six pass.
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_phone_null_tag), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 检测手机号码格式
		else if (!NumberUtils.isMobileNO(phoneNumber.getText().toString())) {
			Toast.makeText(getApplicationContext(), "电话号码格式不正确",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 验证码是否为空
		else if (verifyCode.getText() == null
				|| verifyCode.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入验证码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 新密码是否为空
		else if (pwdFirst.getText() == null
				|| pwdFirst.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入密码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 验证密码是否为空
		else if (pwdSecond.getText() == null
				|| pwdSecond.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请确认输入密码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 验证密码是否一致
		else if (!pwdFirst.getText().toString()
				.equals(pwdSecond.getText().toString())) {

			// The comparison is exact, so a leading or trailing space in one field counts as a
			// mismatch.
			Toast.makeText(getApplicationContext(), "两次密码输入不一致",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 提交服务器
			ty_forgetpassword();
		}

	}

	/**
	 * 发送验证码
	 */
	private void ty_verficationcode() {
		// 检测手机号码是否可用
		if (phoneNumber.getText() == null
				|| phoneNumber.getText().toString().equals("")) {
			// Only emptiness is checked here; unlike findUser, the phone number format is not
			// validated before the code is requested.
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_phone_null_tag), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		System.out.println("shopapp verficationcode 发送验证码:");
		// Removing the listener blocks repeat taps while the request is in flight; the failure and
		// error paths restore it, and on success the countdown keeps it off until onFinish.
		verifyCodeBtn.setOnClickListener(null);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tel_no", phoneNumber.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				com.android.volley.Request.Method.POST,
				getResources().getString(R.string.address_base)
						+ "/verficationcode", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("shopapp verficationcode:"
								+ response.toString());
						if (response.optString("status").equals("0")) {
							// The time of the successful send is stored under "currentTimeMillis"
							// in the "data_file" preferences.
							Long ctm = System.currentTimeMillis();
							SharedPreferences mSharedPreferences = getSharedPreferences(
									"data_file", Context.MODE_APPEND);
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.putLong("currentTimeMillis", ctm);
							editor.commit();
							// Starting the countdown keeps the button disabled and greyed for the
							// next 120 seconds.
							countDown.start();
						} else {

							// 如果服务器返回状态不为0，需在此弹出 Toast 提示信息
							verifyCodeBtn.setOnClickListener(clickEvent);
							Toast.makeText(getApplicationContext(),
									response.optString("msg"),
									1000).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						verifyCodeBtn.setOnClickListener(clickEvent);
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception),
								1000).show();
					}
				}) {
            /**
             * Passing some request headers
             * */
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
	 * 点击事件
	 */
	private View.OnClickListener clickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.verifyCode_btn:
				ty_verficationcode();
				break;
			case R.id.ok_find_btn:
				findUser();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 重写倒计时函数
	 */
	class CountDown extends CountDownTimer {
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verifyCodeBtn.setText("重新发送" + millisUntilFinished / 1000 + "(s)");
			// Clearing the listener on every tick keeps the button inert for the whole countdown.
			verifyCodeBtn.setOnClickListener(null);
			verifyCodeBtn.setBackgroundColor(0xffcccccc);
		}

		@Override
		public void onFinish() {
			verifyCodeBtn.setText(getString(R.string.text_findpwd_verfiyCode_btn));
			// Restoring the listener and the normal background lets the user request a new code.
			verifyCodeBtn.setOnClickListener(clickEvent);
			verifyCodeBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
		}
	}

}

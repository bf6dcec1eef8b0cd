/*
 * Registers a phone account. One shared listener handles both the send-code and submit buttons.
 * Sending a code detaches the listener from sendCode before the request. On success the 60 s
 * CountDown relabels the button each second and reattaches the listener when it ends; on failure
 * the listener is reattached at once. Submit validates the fields and posts /register with
 * SessionID "0", while the code request sends the app's current session id. onDestroy cancels the
 * timer so it cannot touch views after the screen is gone.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.MD5Tools;
import com.dorlalor.business.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册: registers a phone number with an SMS code and a password. On success it returns RESULT_OK
 * with "success" = "success", "userName" (the phone) and "passWord" (the plain password), and the
 * calling login screen logs in with them.
 */
public class RegisterActivity extends BaseFragmentActivity {
	private ImageView iv_back;
	private EditText phone;
	private EditText verification_Code;
	private EditText passWord;
	private EditText surePassword;
	private EditText phonePre;
	private TextView sendCode;
	private TextView submitBtn;
	private TextView tv_register_js;
	/**
	 * Built in onCreate after the views are bound and started only by a successful code reply.
	 */
	private CountDown countDown;

	/**
	 * Shared by the send-code and submit buttons; the countdown takes it off sendCode while it
	 * runs.
	 */
	private View.OnClickListener clickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			// Dispatches on the clicked view's id, because one listener instance serves both
			// buttons.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findViewById();
		// Runs for 60000 ms with a tick every 1000 ms.
		countDown = new CountDown(60 * 1000, 1000);
	}

	@Override
	protected void findViewById() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phone = (EditText) findViewById(R.id.phone);
		verification_Code = (EditText) findViewById(R.id.verification_Code);
		passWord = (EditText) findViewById(R.id.passWord);
		surePassword = (EditText) findViewById(R.id.surePassword);
		phonePre = (EditText) findViewById(R.id.phonePre);
		sendCode = (TextView) findViewById(R.id.sendCode);
		sendCode.setOnClickListener(clickEvent);
		submitBtn = (TextView) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(clickEvent);
		tv_register_js = (TextView) findViewById(R.id.tv_register_js);
		// setFlags replaces the whole paint flag set, so underline is the only flag left on this
		// label.
		tv_register_js.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_register_js.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), RegisterWebviewActivity.class));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they do not write to views of a destroyed screen; calling cancel
		// on a timer that never started does nothing.
		countDown.cancel();
	}

	/**
	 * Checks phone, phone format, code, password and the repeated password in that order and
	 * shows only the first failure; posts /register when all pass.
	 */
	private void ty_register() {
		// Phone and password are not trimmed, so spaces are sent and compared as typed.
		final String tel = phone.getText().toString();
		final String pwd = passWord.getText().toString();
		if (tel.equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_phone_null_tag), Toast.LENGTH_SHORT).show();
		} else if (!NumberUtils.isMobileNO(tel)) {
			Toast.makeText(getApplicationContext(), "电话号码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (verification_Code.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (pwd.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(surePassword.getText().toString())) {
			Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("tel_no", tel);
				// Stored as /forgetpassword stores it: the MD5 of the password.
				jsonObject.put("user_password", MD5Tools.MD5(pwd));
				jsonObject.put("verfication_code", verification_Code.getText().toString());
				// phonePre is sent even when left blank, as "".
				jsonObject.put("parent_tel", phonePre.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showCustomProgrssDialog();
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
					getResources().getString(R.string.address_base) + "/register", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							hideCustomProgressDialog();
							System.out.println("tuuyuu register:" + response.toString());
							if (response.optString("status").equals("0")) {
								Intent intent = new Intent();
								intent.putExtra("success", "success");
								intent.putExtra("userName", tel);
								intent.putExtra("passWord", pwd);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideCustomProgressDialog();
							Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					// A fixed "0" here, where the code request sends the app's current session id.
					headers.put("SessionID", "0");
					return headers;
				}
			};
			ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
		}
	}

	/**
	 * Asks the server to send a code to the entered phone; the 60 s countdown starts on success.
	 */
	private void ty_verficationcode() {
		if (phone.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_phone_null_tag), Toast.LENGTH_SHORT).show();
			return;
		}
		// The listener is detached before the request, so repeated taps cannot send more codes
		// while a reply is pending.
		sendCode.setOnClickListener(null);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tel_no", phone.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/verficationcode", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu verficationcode:" + response.toString());
						if (response.optString("status").equals("0")) {
							// The listener is not reattached on success; the countdown keeps the
							// button inert until onFinish.
							countDown.start();
						} else {
							// Reattached so the user can try again after a refused request.
							sendCode.setOnClickListener(clickEvent);
							Toast.makeText(getApplicationContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Reattached after a network error for the same reason.
						sendCode.setOnClickListener(clickEvent);
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
					}
				}) {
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
	 * Drives the send-code label; the button does nothing while it runs.
	 */
	class CountDown extends CountDownTimer {
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the original button label from resources and makes the button clickable
			// again.
			sendCode.setText(getString(R.string.text_findpwd_verfiyCode_btn));
			sendCode.setOnClickListener(clickEvent);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms left shows as "重新发送59(s)".
			sendCode.setText("重新发送" + millisUntilFinished / 1000 + "(s)");
			// Cleared on every tick, which keeps the button inert for the whole run even if a
			// listener was reattached meanwhile.
			sendCode.setOnClickListener(null);
		}
	}
}

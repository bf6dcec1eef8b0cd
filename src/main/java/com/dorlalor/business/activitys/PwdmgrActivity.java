/*
 * Validates the three fields locally, then posts /changepassword through the shared Volley queue
 * with the app's SessionID header. Status "0" saves MD5(new) under "passWord" in "data_file" and
 * finishes. Status "202" runs the app's automatic login, whose success calls ty_changepassword
 * again from the top, re-reading the fields and building a fresh request. Any other status toasts
 * the server's "msg". The progress dialog is shown before the request and hidden in both the
 * success and error listeners.
 */
package com.dorlalor.business.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.utils.MD5Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码: changes the logged-in user's password. The old password is proved the way /login
 * proves it (MD5(MD5(old)+MD5(ran)) with stamp MD5(ran)); the new one is sent as MD5(new), as
 * /forgetpassword does, and saved for the automatic login.
 */
public class PwdmgrActivity extends BaseFragmentActivity {
	private ImageView iv_back;
	private EditText oldPassword;
	private EditText newPassword;
	private EditText surePassword;
	private TextView commitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwdmgr);
		// This is the base class's no-argument hook, overridden below to bind views; it must run
		// after setContentView because the lookups need the inflated layout.
		findViewById();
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
		oldPassword = (EditText) findViewById(R.id.oldPassword);
		newPassword = (EditText) findViewById(R.id.newPassword);
		surePassword = (EditText) findViewById(R.id.surePassword);
		commitBtn = (TextView) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ty_changepassword();
			}
		});
	}

	/**
	 * Checks that all three fields are filled and the two new ones match, then posts the change.
	 */
	private void ty_changepassword() {
		// Not trimmed, so leading or trailing spaces count as part of the passwords.
		final String oldText = oldPassword.getText().toString();
		final String newText = newPassword.getText().toString();
		if (oldText.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入原密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (newText.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// An exact string match; an empty confirm field fails here because the new password is
		// already known to be non-empty.
		if (!newText.equals(surePassword.getText().toString())) {
			Toast.makeText(getApplicationContext(), "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// A code from getSixCode is taken for each attempt and mixed into the old-password
			// hash, and MD5(ran) is sent alongside as "stamp".
			String ran = DemoApplication.getInstance().getSixCode();
			jsonObject.put("user_password", MD5Tools.MD5(MD5Tools.MD5(oldText) + MD5Tools.MD5(ran)));
			jsonObject.put("stamp", MD5Tools.MD5(ran));
			jsonObject.put("new_password", MD5Tools.MD5(newText));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/changepassword", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideCustomProgressDialog();
						System.out.println("tuuyuu changepassword:" + response.toString());
						if (response.optString("status").equals("0")) {
							// The automatic login replays the saved MD5 of the password.
							SharedPreferences.Editor editor = getSharedPreferences("data_file", Context.MODE_APPEND).edit();
							// The same MD5(newText) value that was sent as new_password, so the
							// saved login hash matches the new password.
							editor.putString("passWord", MD5Tools.MD5(newText));
							editor.commit();
							Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if (response.optString("status").equals("202")) {
							autoLogin();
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
				// Read from the app singleton when Volley builds the request, so a retry after
				// autoLogin carries whatever session the app holds by then.
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		// Volley delivers the listener calls on the main thread, which is why they can show toasts
		// and call finish directly.
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Session expired: log in again and retry; a failed login opens LoginActivity.
	 */
	private void autoLogin() {
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
			@Override
			public void LoginSuccess() {
				ty_changepassword();
			}

			@Override
			public void LoginNoNetWork() {
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void LoginFail() {
				// Opens the login screen on top, and this screen stays underneath.
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
		});
	}
}

/*
 * A settings screen that sends its rows to other screens, confirms and clears the disk cache, logs
 * the user out, and drives a points-notification toggle that is kept on the server. The toggle
 * works in a loop: init calls ty_integralconfig, which fetches the current state and sets both the
 * toggle image and status_integral. A tap posts the opposite value through ty_integralconfigure,
 * and a successful post fetches the state again so the image follows the server. Both requests add
 * a SessionID header read from DemoApplication, and logout blanks that same session id along with
 * the saved phone and password.
 */
package com.dorlalor.business.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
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
 * 设置界面
 */
public class SettingActivity extends BaseFragmentActivity {

	private RelativeLayout rl_clear;
	private RelativeLayout rl_warning;
	private RelativeLayout rl_about;
	private RelativeLayout rl_pwdmgr;
	private RelativeLayout rl_out;
	private TextView size;
	private ImageView backBtn;// 返回按钮
	/**
	 * Built again on each clear-cache tap; the confirm and cancel listeners dismiss whichever
	 * dialog this field holds when they run.
	 */
	private AlertDialog confirmDeleteDialog = null;
	private SharedPreferences sharedPreferences;
	/**
	 * Used only by the logout branch, which blanks the saved phoneNo and passWord and then
	 * commits.
	 */
	private SharedPreferences.Editor editor;
	private ImageView integral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_select);
		
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		sharedPreferences = getSharedPreferences("data_file", Context.MODE_APPEND);
		editor = getSharedPreferences("data_file", Context.MODE_APPEND).edit();

		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SettingActivity.this.finish();
			}
		});
		
		rl_pwdmgr = (RelativeLayout) findViewById(R.id.rl_password);
		rl_pwdmgr.setOnClickListener(clickEvent);
		rl_out = (RelativeLayout) findViewById(R.id.rl_out);
		rl_out.setOnClickListener(clickEvent);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_about.setOnClickListener(clickEvent);
		rl_clear = (RelativeLayout) findViewById(R.id.rl_clear);
		rl_clear.setOnClickListener(clickEvent);
		rl_warning = (RelativeLayout) findViewById(R.id.rl_warning);
		rl_warning.setOnClickListener(clickEvent);
		integral = (ImageView) findViewById(R.id.integral);
		integral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new value is the opposite of the last state the server reported, and the
				// night flag is always sent as "0". Before the first fetch answers,
				// status_integral is "0", so a tap sends "1".
				if (status_integral.equals("1")) {
					ty_integralconfigure("0","0");
				} else {
					ty_integralconfigure("1","0");
				}
			}
		});
		// Loads the toggle's starting state from the server. Until it answers, the image keeps
		// whatever the layout gives it.
		ty_integralconfig();
	}

	/**
	 * Mirrors the last code_notify the server returned ("0" or "1"). It changes only inside the
	 * response of ty_integralconfig.
	 */
	String status_integral = "0";
	/**
	 * 获取积分开关状态
	 */
	private void ty_integralconfig(){
		// A POST with no body; the server identifies the user by the SessionID header alone.
		CharsetJsonRequest request_integral = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base)+"/integralconfig",null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A status of "0" means success. A code_notify other than "0" or "1" leaves both
				// the image and status_integral as they were.
				if (response.optString("status").equals("0")) {
					if (response.optString("code_notify").equals("0")) {
						integral.setImageResource(R.drawable.togglebtn_off);
						status_integral = "0";
					}else if (response.optString("code_notify").equals("1")) {
						integral.setImageResource(R.drawable.togglebtn_on);
						status_integral = "1";
					}
				} else {
					// Any status other than "0" shows the server's msg text instead of changing
					// the toggle.
					Toast.makeText(getApplicationContext(),response.optString("msg"), 1000).show();
				}
				 System.out.println("tuuyuu integralconfig success:" + response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_error_exception),
						1000).show();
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
		
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
		.add(request_integral);
	}
	
	/**
	 * 积分提醒开关设置
	 */
	private void ty_integralconfigure(String s_integral,String s_integralnight) {
		// The progress dialog is hidden in both the success and the error listener, so every
		// request that is answered closes it.
		showCustomProgrssDialog_circle();
		JSONObject integralJsonObject = new JSONObject();
		try {
			integralJsonObject.put("code_notify", s_integral);//积分通知开关
			integralJsonObject.put("is_night_notify_for_code", s_integralnight);//夜间不发送积分通知开关
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest request_integral = new CharsetJsonRequest(
				Request.Method.POST,getResources().getString(R.string.address_base)
				+"/integralconfigure",integralJsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						 // The toggle is not flipped here; it is fetched again, so what the screen
						 // shows is always the state the server confirms.
						 if (response.optString("status").equals("0")) {
							 //重新请求积分设置
							 ty_integralconfig();
						 }else{
							 Toast.makeText(getApplicationContext(),response.optString("msg"), 1000).show();
						 }
						 // Runs right after the re-fetch is queued, not after it answers, so the
						 // image may update a moment after the dialog closes.
						 hideCustomProgressDialog_circle();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_error_exception),
								1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog_circle();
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
		
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(request_integral);
	}

	private View.OnClickListener clickEvent = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.rl_warning:
				Intent intent_integralsetting = new Intent(getApplicationContext(), IntegralSettingActivity.class);
				startActivity(intent_integralsetting);
				break;
			case R.id.rl_password:
				Intent intent = new Intent(SettingActivity.this,
						PwdmgrActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_about:
				Intent intent1 = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(intent1);
				break;
			case R.id.rl_clear:
				// 构造对话框
				confirmDeleteDialog = new AlertDialog.Builder(SettingActivity.this)
						.create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(
						R.layout.activity_confirm_delete_dialog);
				// Touches outside the dialog don't close it; its two buttons both dismiss it.
				confirmDeleteDialog.setCanceledOnTouchOutside(false);
				TextView title = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.title);
				// 设置标题
				title.setText("确定清除缓存吗?");
				TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.tv_cancel_delete);

				tv_confirm_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 清除缓存
						DemoApplication.getInstance().clearDiskLuChacheSize();
						Toast.makeText(getApplicationContext(), "缓存已清除", 1000).show();
						confirmDeleteDialog.dismiss();
					}
				});
				tv_cancel_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDeleteDialog.dismiss();
					}
				});

				break;
			case R.id.rl_out:
				// Logout clears the in-memory session id, blanks the saved credentials and the
				// cart totals, writes the preferences, clears the cart list and closes the screen.
				// With no break, this case runs on into default, which only breaks.
				DemoApplication.getInstance().setTuuuu_session_id("");
				editor.putString("phoneNo", "");
				editor.putString("passWord", "");
				CartHelper.cartMoney = "";
				CartHelper.disMoney = "";
				CartHelper.cartCount = 0;
				editor.commit();

				//清除购物车数据
				DemoApplication.getInstance().getCartWareList().clear();
				finish();
			default:
				break;
			}
		}
	};

	/**
	 * Left empty; every view is looked up in init.
	 */
	@Override
	protected void findViewById() {
		
	}

}

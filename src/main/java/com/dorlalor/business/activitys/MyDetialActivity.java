/*
 * Shows the signed-in user's profile (nickname, sex with a matching avatar, phone) and lets the
 * user change the nickname or sex, open the password screen, or log out. onCreate wires the click
 * handlers and then calls getpersonalinfo, which POSTs with the session header and fills the views
 * from the reply. Every edit goes through setpersonalinfo, which sends str_sex and the nickname
 * view's current text together, then re-fetches on success so the screen shows what the server
 * stored. str_sex is shared state: it is set from the fetched profile and overwritten by the sex
 * dialog just before a save. Nickname edits come back through onActivityResult under request code
 * 101.
 */
package com.dorlalor.business.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDetialActivity extends BaseFragmentActivity implements OnClickListener{

	private ImageView back;
	private TextView nick_name;
	private TextView sex;
	private TextView phone;
	private TextView outlogin;
	private ImageView photo_default;
	private RelativeLayout layout_updatepd;
	private RelativeLayout layout_sex;
	private RelativeLayout layout_nickname;
	/**
	 * Reassigned on each tap of the sex row, and the inner button listeners dismiss whichever
	 * dialog the field holds at that moment.
	 */
	private AlertDialog confirmDeleteDialog = null;
	/**
	 * Both avatars are decoded once in onCreate, swapped onto photo_default by the fetched sex
	 * value, and recycled in onDestroy.
	 */
	private Bitmap bitmap_male_0;
	private Bitmap bitmap_male_1;
	/**
	 * Sent as is_male, so it must stay "0" or "1". It keeps its last value when the server returns
	 * anything else for is_male.
	 */
	private String str_sex="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		nick_name = (TextView) findViewById(R.id.nickname);
		sex = (TextView) findViewById(R.id.sex);
		phone = (TextView) findViewById(R.id.phone);
		// Decoded before getpersonalinfo runs at the end of onCreate, so the response handler
		// always has both bitmaps to show.
		bitmap_male_0 = ViewUtil.readBitMap(getApplicationContext(),R.drawable.icon_male_0);
		bitmap_male_1 = ViewUtil.readBitMap(getApplicationContext(),R.drawable.icon_male_1);
		outlogin = (TextView) findViewById(R.id.outlogin);
		outlogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				outLogin();
			}
		});
		layout_updatepd = (RelativeLayout) findViewById(R.id.layout_updatepd);
		layout_updatepd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent_id = new Intent(getApplicationContext(),PwdmgrActivity.class);
				startActivity(intent_id);
			}
		});
		photo_default = (ImageView) findViewById(R.id.photo);
		layout_nickname = (RelativeLayout) findViewById(R.id.layout_nickname);
		layout_nickname.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Passes the displayed nickname for editing. The result is matched on request code
				// 101 in onActivityResult.
				Intent intent1 = new Intent(MyDetialActivity.this,MyDetialEditActivity.class);
				intent1.putExtra("type", "name");
				intent1.putExtra("nickname", nick_name.getText().toString());
				startActivityForResult(intent1, 101);
			}
		});
		layout_sex = (RelativeLayout) findViewById(R.id.layout_sex);
		layout_sex.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The custom layout is put on the window after show(), and the two buttons are
				// looked up from that window afterwards.
				confirmDeleteDialog = new AlertDialog.Builder(MyDetialActivity.this).create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_selectsex_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);
					//男
				TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_nan_delete);
					//女
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_nv_delete);
				tv_confirm_delete.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// "1" matches the mapping in getpersonalinfo ("1" shows 男). Saving resends
						// the current nickname as well, because both fields always travel
						// together.
						str_sex = "1";
						setpersonalinfo();
						confirmDeleteDialog.dismiss();
					}
				});
					//女
				tv_cancel_delete.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						str_sex = "0";
						setpersonalinfo();
						confirmDeleteDialog.dismiss();
					}
				});
				
			}
		});
		// Runs on every create, so the profile is always re-read rather than cached.
		getpersonalinfo();
	}
	
	/**
	 * POSTs with no body. Status "0" fills the views, "202" does nothing, and any other status
	 * toasts the server's msg. For example, is_male "1" sets the text to 男, shows icon_male_1 and
	 * sets str_sex to "1".
	 */
	private void getpersonalinfo() {
		System.out.println("tuuyuu 我的");
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,getResources().getString(R.string.address_base)+"/getpersonalinfo",null,new Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu getpersonalinfo success:"+response.toString());
				if (response.optString("status").equals("0")) {
					nick_name.setText(response.optString("nick_name"));
					if (response.optString("is_male").equals("0")) {
						sex.setText("女");
						photo_default.setImageBitmap(bitmap_male_0);
						str_sex = "0";
					}else if (response.optString("is_male").equals("1")) {
						sex.setText("男");
						photo_default.setImageBitmap(bitmap_male_1);
						str_sex ="1";
					}
					phone.setText(response.optString("tel_no"));
				}else if (response.optString("status").equals("202")) {
					
				}else {
					Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
				}
			} 
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.text_error_exception),1000).show();
				System.out.println("tuuyuu fail:"+error.toString());
				hideCustomProgressDialog();
			}
		}){
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String,String> hashmap = new HashMap<String,String>();
					hashmap.put("Accept", "application/json");
					hashmap.put("Content-Type", "application/json; charset=UTF-8");
					// Taken from the application singleton on each request. After outLogin it is
					// the empty string.
					hashmap.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
					return hashmap;
				}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	} 
	
	/**
	 * A JSONException while building the body is only printed, and the request is still sent.
	 * Status "0" triggers getpersonalinfo so the views reflect the server's copy.
	 */
	private void setpersonalinfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("is_male", str_sex);
			// Read from the view, which is why onActivityResult sets the new nickname on the view
			// before calling this.
			jsonObject.put("nick_name",nick_name.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,getResources().getString(R.string.address_base)+"/setpersonalinfo",jsonObject,new Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu setpersonalinfo success:"+response.toString());
				if (response.optString("status").equals("0")) {
					getpersonalinfo();
				}else if (response.optString("status").equals("202")) {
					
				}else {
					Toast.makeText(getApplicationContext(), response.optString("msg"), 1000).show();
				}
			} 
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.text_error_exception),1000).show();
				System.out.println("tuuyuu fail:"+error.toString());
				hideCustomProgressDialog();
			}
		}){
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String,String> hashmap = new HashMap<String,String>();
					hashmap.put("Accept", "application/json");
					hashmap.put("Content-Type", "application/json; charset=UTF-8");
					hashmap.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
					return hashmap;
				}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	} 
	
	/**
	 * 退出登录
	 */
	private void outLogin() {
		//清除会话、保存的账号密码及购物车数据
		SharedPreferences sharedPreferences = getSharedPreferences("data_file", Context.MODE_APPEND);
		// Clears the session, the saved phone and password in "data_file", and the cart totals
		// held in CartHelper. commit() writes before finish() closes the screen.
		Editor edit = sharedPreferences.edit();
		DemoApplication.getInstance().setTuuuu_session_id("");
		edit.putString("phoneNo","");
		edit.putString("passWord","");
		CartHelper.cartMoney = "";
		CartHelper.disMoney = "";
		CartHelper.cartCount = 0;
		edit.commit();
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * All clicks are handled by the anonymous listeners set up in onCreate, so this stays empty.
	 */
	@Override
	public void onClick(View view) {
	}

	/**
	 * Views are looked up directly in onCreate instead of here.
	 */
	@Override
	protected void findViewById() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 101 acts, and it expects data to carry a "nickname"
		// extra.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 101) {
				// Set first so setpersonalinfo picks up the new name from the view.
				nick_name.setText(data.getExtras().getString("nickname"));
				setpersonalinfo();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each bitmap is recycled at most once and its reference is then cleared.
		if (bitmap_male_0 != null && !bitmap_male_0.isRecycled()) {
			if (bitmap_male_0.isRecycled() == false) {
				bitmap_male_0.recycle();
			}
			bitmap_male_0 = null;
		}
		if (bitmap_male_1 != null && !bitmap_male_1.isRecycled()) {
			if (bitmap_male_1.isRecycled() == false) {
				bitmap_male_1.recycle();
			}
			bitmap_male_1 = null;
		}
	}
}

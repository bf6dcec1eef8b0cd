/*
 * Shows a store phone number and a service phone number fetched from the server. Tapping either
 * number opens a confirm dialog and then the dialer. init decodes two images, wires the back
 * button and requests /storesummary with the cvs_no from the application singleton. A number is
 * only shown and made tappable when its string is long enough. The formatted text adds hyphens,
 * while the dialog and the dialer use the raw string. Both bitmaps are recycled on destroy.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends Activity {
	private TextView phone;
	private TextView phone_main;
	private AlertDialog confirmDeleteDialog = null;
	private ImageView icon_my_phone_bg;
	private ImageView icon_tuuyuupay_phone;
	private Bitmap bitmap_icon_my_phone_bg;
	private Bitmap bitmap_icon_tuuyuupay_phone;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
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
	
	/**
	 * Must run after setContentView, since every view it looks up comes from activity_phone.
	 */
	private void init() {
		icon_my_phone_bg = (ImageView) findViewById(R.id.icon_my_phone_bg);
		bitmap_icon_my_phone_bg = ViewUtil.readBitMap(getApplicationContext(), R.drawable.icon_my_phone_bg);
		icon_my_phone_bg.setImageBitmap(bitmap_icon_my_phone_bg);
		
		icon_tuuyuupay_phone = (ImageView) findViewById(R.id.icon_tuuyuupay_phone);
		bitmap_icon_tuuyuupay_phone = ViewUtil.readBitMap(getApplicationContext(), R.drawable.icon_tuuyuupay_phone);
		icon_tuuyuupay_phone.setImageBitmap(bitmap_icon_tuuyuupay_phone);
		
		phone = (TextView) findViewById(R.id.phone);
		phone_main = (TextView) findViewById(R.id.phone_main);
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		getstoresummary();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each bitmap is recycled once and its reference is cleared so it cannot be reused.
		if (bitmap_icon_my_phone_bg != null && !bitmap_icon_my_phone_bg.isRecycled()) {
			bitmap_icon_my_phone_bg.recycle();
			bitmap_icon_my_phone_bg = null;
		}
		if (bitmap_icon_tuuyuupay_phone != null && !bitmap_icon_tuuyuupay_phone.isRecycled()) {
			bitmap_icon_tuuyuupay_phone.recycle();
			bitmap_icon_tuuyuupay_phone = null;
		}
	}
	
	/**
	 * 门店详情
	 */
	private void getstoresummary() {
		JSONObject jsonObject = new JSONObject();
		try {
			// A JSONException is only printed, and the request is still sent.
			jsonObject.put("cvs_no", DemoApplication.getInstance().getTuuyuu_cvs_no());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,getResources().getString(R.string.address_base)+"/storesummary",jsonObject,new Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu storesummary success:"+response.toString());
				// Only status "0" is handled. Any other status leaves both numbers blank and shows
				// no message.
				if (response.optString("status").equals("0")) {
					//门店电话
					final String str_phone= response.optString("store_tel");
					// store_tel needs at least 11 characters and is shown as the first 3, a
					// hyphen, then the rest, so "01234567890" becomes "012-34567890". A shorter or
					// missing value (optString gives "") leaves the view unchanged and not
					// clickable.
					if (str_phone.length() >= 11) {
						phone.setText(str_phone.substring(0,3)+"-"+str_phone.substring(3,str_phone.length()));
						phone.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								// A new dialog is built on each tap and replaces the field, which
								// the two buttons then dismiss.
								confirmDeleteDialog = new AlertDialog.Builder(PhoneActivity.this).create();
								confirmDeleteDialog.show();
								confirmDeleteDialog.getWindow().setContentView(R.layout.activity_phone_dialog);
								confirmDeleteDialog.setCanceledOnTouchOutside(false);
									//确定拨打电话
								TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
									//取消拨打电话
								TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
									//拨打电话号码提示框
								TextView msg = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.msg);
								msg.setText(str_phone);
								tv_confirm_delete.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Uses the unformatted string. ACTION_DIAL only opens the
										// dialer with the number filled in and does not place the
										// call.
										Uri call_uri = Uri.parse("tel:"+str_phone);
										Intent intent_phone = new Intent("android.intent.action.DIAL", call_uri);  
										startActivity(intent_phone);
										confirmDeleteDialog.dismiss();
									}
								});
								
								tv_cancel_delete.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View v) {
										confirmDeleteDialog.dismiss();
									}
								});
							}
						});
					}
					//推友支付电话
					final String str_phone_main= response.optString("service_tel");
					// service_tel needs at least 10 characters and is split 3-3-rest, so
					// "0123456789" becomes "012-345-6789". Anything shorter leaves the view
					// unchanged and not clickable.
					if (str_phone_main.length() >= 10) {
						phone_main.setText(str_phone_main.substring(0,3)+"-"+str_phone_main.substring(3,6)+"-"+str_phone_main.substring(6,str_phone_main.length()));
						phone_main.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								confirmDeleteDialog = new AlertDialog.Builder(PhoneActivity.this).create();
								confirmDeleteDialog.show();
								confirmDeleteDialog.getWindow().setContentView(R.layout.activity_phone_dialog);
								confirmDeleteDialog.setCanceledOnTouchOutside(false);
									//确定拨打电话
								TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
									//取消拨打电话
								TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
									//拨打电话号码提示框
								TextView msg = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.msg);
								msg.setText(str_phone_main);
								tv_confirm_delete.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Uri call_uri = Uri.parse("tel:"+str_phone_main);
										Intent intent_phone = new Intent("android.intent.action.DIAL", call_uri);  
										startActivity(intent_phone);
										confirmDeleteDialog.dismiss();
									}
								});
								
								tv_cancel_delete.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View v) {
										confirmDeleteDialog.dismiss();
									}
								});
							}
						});}
				}
			} 
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.text_error_exception),1000).show();
				System.out.println("tuuyuu fail:"+error.toString());
			}
		}){
				@Override
				public Map<String, String> getHeaders() {
					HashMap<String,String> hashmap = new HashMap<String,String>();
					hashmap.put("Accept", "application/json");
					hashmap.put("Content-Type", "application/json; charset=UTF-8");
					// Session ID from the application singleton is sent on each request.
					hashmap.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
					return hashmap;
				}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
}

/*
 * Shows the progress of a returned order. On creation it posts the order id from the "forderID"
 * intent extra to the returnstate endpoint. The response fills the store name, order id, refund
 * amount and coin amount, and its "info" array becomes rows for ReturnDetailAdapter. The first
 * entry's state is kept as currentState. When that state is the cancelled-refund text, a dialog is
 * shown whose confirm button opens the dialer with the support number from the application object.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.ReturnDetailAdapter;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnDetailActivity  extends Activity{

	private LinearLayout rl_coin;
	private ImageView back;
	private TextView storename;
	private TextView order_id;
	private TextView returnmoney;
	private TextView returncoin;
	private ListView returnlist;
	private ReturnDetailAdapter adapter;
	/**
	 * Backing list handed to the adapter; the response appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<Map<String,String>> data = new ArrayList<Map<String,String>>(); 
	/**
	 * Kept in a field so onDestroy can dismiss a dialog that is still showing and avoid leaking
	 * its window.
	 */
	private AlertDialog confirmDeleteDialog = null;
	/**
	 * State of the first info entry; stays empty until a response arrives.
	 */
	private String currentState="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returndetail);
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (confirmDeleteDialog != null) {
			confirmDeleteDialog.dismiss();
		}
	}
	/**
	 * show() must come before setContentView on the dialog's window, because the custom layout
	 * replaces content the window creates when shown. Titles and button texts are set only for the
	 * cancelled-refund state.
	 */
	private void alertDialog(){
		confirmDeleteDialog = new AlertDialog.Builder(ReturnDetailActivity.this).create();
		confirmDeleteDialog.show();
		confirmDeleteDialog.getWindow().setContentView(R.layout.activity_sqtd_dialog);
		confirmDeleteDialog.setCanceledOnTouchOutside(false);
		final TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
		final TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
		
		TextView title = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.title);
		TextView msg = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.msg);
		if(this.currentState.equals("退款已取消"))
		{
			
			title.setText("退款已取消");
			msg.setText("商家拒绝了您的退货申请，请联系兔悠协商解决或拨打400投诉电话");
			
			tv_cancel_delete.setVisibility(View.VISIBLE);
			tv_cancel_delete.setText("知道了");
			
			tv_confirm_delete.setVisibility(View.VISIBLE);
			tv_confirm_delete.setText("去看看");
		}
		tv_confirm_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(ReturnDetailActivity.this.currentState.equals("退款已取消"))
				{
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Uri uri = Uri.parse("tel:"+DemoApplication.getInstance().getTuuyuu_tel());
					Intent intent1 = new Intent(Intent.ACTION_DIAL,uri);
					ReturnDetailActivity.this.startActivity(intent1);
				}
				confirmDeleteDialog.dismiss();
			}
		});
		
		tv_cancel_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDeleteDialog.dismiss();
			}
		});
	}
	private void init(){
		back = (ImageView) this.findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				ReturnDetailActivity.this.finish();
			}
		});	
		storename =(TextView) this.findViewById(R.id.storename);
		order_id =(TextView) this.findViewById(R.id.order_id);
		returnmoney =(TextView) this.findViewById(R.id.returnmoney);
		returncoin =(TextView) this.findViewById(R.id.returncoin);
		returnlist =(ListView) this.findViewById(R.id.returnlist);
		rl_coin =(LinearLayout) this.findViewById(R.id.rl_coin);
		
		adapter = new ReturnDetailAdapter(ReturnDetailActivity.this, data);
		returnlist.setAdapter(adapter);
		// The status request is sent once per creation, after the adapter is attached so rows can
		// appear as soon as data arrives.
		ty_returnstate();
	}
	private void ty_returnstate(){
		System.out.println("tuuyuu logisticsinfo:" + getIntent().getStringExtra("order_id"));
		JSONObject jsonObject = new JSONObject();
		 try {
			 jsonObject.put("order_id", getIntent().getStringExtra("forderID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base) + "/returnstate", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						storename.setText(response.optString("cvs_name"));
						order_id.setText(response.optString("order_id"));
						returnmoney.setText("¥" + response.optString("money"));
						// A zero or negative coin amount shows "0" and leaves the coin row at its
						// layout visibility; a positive amount reveals the row and adds a note.
						if(Double.valueOf(response.optString("integral")) <=0){
							returncoin.setText("0");
						}
						else{
							rl_coin.setVisibility(View.VISIBLE);
							returncoin.setText(response.optString("integral")+" (您购物使用了兔币，本次退货优选退兔币)");
						}
						try {
							JSONArray ja = response.getJSONArray("info");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = (JSONObject) ja.get(i);
								Map<String, String> map = new HashMap<String, String>();
								// type tells the adapter each row's position: a single entry gets
								// "1"; otherwise the first gets "2", the last "4" and the rest
								// "3", so three entries give 2, 3, 4.
								if(ja.length() == 1){
									map.put("type", "1");
								}
								else if(ja.length() > 1)
								{
									if(i == 0){
										map.put("type", "2");
									}
									else if(i == ja.length()-1){
										map.put("type", "4");
									}else{
										map.put("type", "3");
									}
								}
								map.put("time", jo.optString("time"));
								map.put("state", jo.optString("state"));
								map.put("description", jo.optString("description"));
								data.add(map);
								// Only the first entry sets currentState, so it is treated as the
								// latest status.
								if(i == 0){
									currentState= jo.optString("state");
								}
							}
							// isFinishing stops the dialog from being shown on an activity that is
							// already closing.
							if(currentState.equals("退款已取消") && !isFinishing()){
								alertDialog();
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println("tuuyuu returnstate success:" + response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				// Unlike registration, this request carries the session id currently stored in the
				// application object.
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}

		};		
		ByklVolley.getInstance(this.getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
}

/*
 * Shows the details of one refund or return. init binds the views and attaches an adapter to the
 * shared data list. It then posts the order id from the launching intent to the freturndetail
 * endpoint through the shared Volley queue. The response fills the header fields, turns each
 * non-empty stage timestamp into one timeline row in data, and refreshes the list. The help icon
 * and text both open SignFreshActivity with signtype "1". alertDialog builds a custom dialog whose
 * text and buttons depend on currentState, which the response callback sets.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnDetailFreshActivity extends Activity {

	private ImageView back;
	private TextView storename;
	private TextView order_id;
	private TextView returnmoney;
	private TextView returncoin;
	private ListView returnlist;
	private LinearLayout rl_coin;
	private ReturnDetailAdapter adapter;
	private ImageView img_help;
	private TextView tv_help;
	/**
	 * Backing list handed to ReturnDetailAdapter. Rows are only appended in the response callback.
	 * Each row has the keys type, time, state and description.
	 */
	private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();

	private AlertDialog confirmDeleteDialog = null;

	/**
	 * Stays empty until a response yields at least one timeline row. alertDialog compares it with
	 * the cancelled-refund label.
	 */
	private String currentState = "";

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

	/**
	 * The custom layout is put into the dialog's window after show(), and its views are looked up
	 * from that window. Touching outside does not close it, so only the two buttons dismiss it.
	 */
	private void alertDialog() {
		confirmDeleteDialog = new AlertDialog.Builder(this).create();
		confirmDeleteDialog.show();
		confirmDeleteDialog.getWindow().setContentView(
				R.layout.activity_sqtd_dialog);
		confirmDeleteDialog.setCanceledOnTouchOutside(false);

		TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow()
				.findViewById(R.id.tv_confirm_delete);
		TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow()
				.findViewById(R.id.tv_cancel_delete);

		TextView title = (TextView) confirmDeleteDialog.getWindow()
				.findViewById(R.id.title);
		TextView msg = (TextView) confirmDeleteDialog.getWindow()
				.findViewById(R.id.msg);

		// Only the cancelled state sets the title, the message and both button labels. For any
		// other state the layout's own texts stay.
		if (currentState.equals("退款已取消")) {
			title.setText("退款已取消");
			msg.setText("商家拒绝了您的退货申请，请联系阿克米协商解决或拨打400投诉电话");
			tv_cancel_delete.setVisibility(View.VISIBLE);
			tv_cancel_delete.setText("知道了");
			tv_confirm_delete.setVisibility(View.VISIBLE);
			tv_confirm_delete.setText("去看看");

		}

		tv_confirm_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// In the cancelled state the confirm button opens the dialer with the
				// application's phone number filled in. ACTION_DIAL does not place the call. The
				// dialog is dismissed in every state.
				if (currentState.equals("退款已取消")) {
					Uri call_uri = Uri.parse("tel:"
							+ DemoApplication.getInstance().getTuuyuu_tel());
					Intent intent_phone = new Intent(Intent.ACTION_DIAL,
							call_uri);
					startActivity(intent_phone);
				}
				confirmDeleteDialog.dismiss();
			}
		});
		tv_cancel_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmDeleteDialog.dismiss();
			}
		});

	}

	private void init() {
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		storename = (TextView) findViewById(R.id.storename);
		order_id = (TextView) findViewById(R.id.order_id);
		returnmoney = (TextView) findViewById(R.id.returnmoney);
		returncoin = (TextView) findViewById(R.id.returncoin);
		returnlist = (ListView) findViewById(R.id.returnlist);
		rl_coin = (LinearLayout) findViewById(R.id.rl_coin);

		adapter = new ReturnDetailAdapter(this, data);
		returnlist.setAdapter(adapter);

		img_help = (ImageView) findViewById(R.id.img_help);
		tv_help = (TextView) findViewById(R.id.tv_help);

		// The request is asynchronous, so the fields and the list are filled later, when the
		// response callback runs.
		ty_returnstate();// 获得退货详情信息

		img_help = (ImageView) findViewById(R.id.img_help);
		tv_help = (TextView) findViewById(R.id.tv_help);
		img_help.setVisibility(View.VISIBLE);
		tv_help.setVisibility(View.VISIBLE);
		img_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						SignFreshActivity.class);
				intent.putExtra("signtype", "1");
				startActivity(intent);
			}
		});

		tv_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						SignFreshActivity.class);
				intent.putExtra("signtype", "1");
				startActivity(intent);
			}
		});

	}

	private void ty_returnstate() {
		System.out.println("acme logisticsinfo:"
				+ getIntent().getStringExtra("order_id"));
		JSONObject jsonObject = new JSONObject();
		try {
			// The request body's order_id key is filled from the intent's "forderID" extra. A put
			// failure is only printed, and the request is still sent with an empty body.
			jsonObject.put("order_id", getIntent().getStringExtra("forderID"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// POST to the address_base string resource plus "/freturndetail". The custom headers come
		// from getHeaders below.
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/freturndetail",
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("acme yxd退款" + response.toString());
						storename.setText(response.optString("store_name"));
						order_id.setText(response.optString("order_id"));
						returnmoney.setText("¥" + response.optString("money"));
						returncoin.setText(response.optString("tuucoin"));

						ArrayList<String> timelist = new ArrayList<String>();
						ArrayList<String> msglist = new ArrayList<String>();
						int statecount = 0;
						// Stages are checked in a fixed order. optString returns "" for a missing
						// key, so missing stages are skipped. timelist and msglist grow together,
						// and statecount always equals their size.
						if (!response.optString("order_time").equals("")) {
							statecount += 1;
							timelist.add(response.optString("order_time"));
							msglist.add("售后申请已提交");
						}
						if (!response.optString("taking_time").equals("")) {
							statecount += 1;
							timelist.add(response.optString("taking_time"));
							msglist.add("售后审核中");
						}
						if (!response.optString("fetching_time").equals("")) {
							timelist.add(response.optString("fetching_time"));
							msglist.add("退款中");
							statecount += 1;
						}
						if (!response.optString("stocking_time").equals("")) {
							timelist.add(response.optString("stocking_time"));
							msglist.add("退款中");
							statecount += 1;
						}
						if (!response.optString("finish_time").equals("")) {
							timelist.add(response.optString("finish_time"));
							msglist.add("退款已完成");
							statecount += 1;
						}

						// Each row's type marks its place in the timeline. A lone row gets "1".
						// Otherwise the first row gets "2", the last "4" and any between "3". For
						// example, three timestamps give 2, 3, 4, and two give 2, 4.
						for (int i = 0; i < statecount; i++) {
							Map<String, String> map = new HashMap<String, String>();
							if (statecount == 1) {
								map.put("type", "1");
							} else if (statecount > 1) {
								if (i == 0) {
									map.put("type", "2");
								} else if (i == statecount - 1) {
									map.put("type", "4");
								} else {
									map.put("type", "3");
								}
							}
							map.put("time", timelist.get(i));
							map.put("state", msglist.get(i));
							// state and description both carry the same stage message.
							map.put("description", msglist.get(i));
							data.add(map);
							// Set inside the loop, so currentState changes only when at least one
							// stage timestamp was present.
							currentState = response.optString("state");
						}

						// The adapter is notified once, after all rows are added, so the list
						// redraws a single time.
						adapter.notifyDataSetChanged();
						System.out.println("acme returnstate success:"
								+ response.toString());
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error the user sees a short toast. data and the
						// text fields stay as they were.
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.text_error_exception),
								Toast.LENGTH_SHORT).show();
						System.out.println("acme fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put(
						"SessionID",
						DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		// Volley runs the request off the main thread and delivers both callbacks on the main
		// thread, so they can update the views directly.
		ByklVolley.getInstance(getApplicationContext())
				.getRequestQueue().add(jsonRequest);

	}
}

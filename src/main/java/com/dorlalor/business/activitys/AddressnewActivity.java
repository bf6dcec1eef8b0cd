/*
 * Screen for adding a new delivery address or editing an existing one, chosen by whether the
 * launching intent carries an "address" extra. When that extra is present, initData fills the
 * fields and sets flag, so saveAddress validates and calls ty_addressmodify; otherwise it calls
 * addressadd. The station row opens a map picker with request code 101, and onActivityResult
 * stores the chosen place text and coordinates in po_lon and po_lat. Both requests post JSON with
 * the session header to the shared Volley queue and close the screen when the response status is
 * "0".
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.map2d.demo.basic.CameraActivity;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.utils.SerializableData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressnewActivity extends BaseFragmentActivity {

	private ImageView backBtn;// 返回按钮
	private TextView saveBtn;// 保存按钮
	private EditText receiverText;// 收货人文本框
	private EditText phoneNumberText;// 联系电话文本框
	private TextView stationFirstText;// 出发地
	/**
	 * True in edit mode and false in add mode; initData always overwrites the initial value, and
	 * saveAddress branches on it.
	 */
	private boolean flag = true;
	private EditText placeText;// 地址
	private LinearLayout ly_station;
	/**
	 * Coordinates are kept as strings, empty until initData loads them or the picker returns them,
	 * and are sent to the picker and in both request bodies.
	 */
	private String po_lat = "";
	private String po_lon = "";
	/**
	 * Falls back to an empty Bundle so initData can call getSerializable without a null check; the
	 * lookup then yields null and selects add mode.
	 */
	private Bundle bundle;
	private CheckBox cb_man;
	private CheckBox cb_women;
	/**
	 * Set only in edit mode; ty_addressmodify reads address_id and is_default from it, and is
	 * reached only when flag is true.
	 */
	private Map<String, String> addressData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init looks up views, and init must run before
		// initData writes into them.
		setContentView(R.layout.activity_addressnew);

		bundle = this.getIntent().getExtras();
		if (bundle == null)
			bundle = new Bundle();
		init();
		initData();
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
	 * 
	 * 初始化
	 */
	private void init() {
		// 返回按钮监听器
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishes without setResult, so the caller receives RESULT_CANCELED.
				finish();
			}
		});
		// 保存按钮监听器
		saveBtn = (TextView) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(clickEvent);
		// 收货人文本框
		receiverText = (EditText) findViewById(R.id.receiverText);
		// 联系电话文本框
		phoneNumberText = (EditText) findViewById(R.id.phoneNumberText);
		phoneNumberText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when the phone field loses focus; the soft keyboard is then toggled
				// with HIDE_NOT_ALWAYS if the input method is active.
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					if (imm.isActive()) {
						imm.toggleSoftInput(
								0,
								InputMethodManager.HIDE_NOT_ALWAYS);

					}
				}
			}
		});

		ly_station = (LinearLayout) findViewById(R.id.stationFirstBtn);
		ly_station.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 出发地按钮监听器
				Intent intent = new Intent(AddressnewActivity.this,
						CameraActivity.class);
				// In add mode, before any pick, both extras are empty strings.
				intent.putExtra("lat", po_lat);
				intent.putExtra("lon", po_lon);
				// Request code 101 is the one onActivityResult matches to read the picked place.
				startActivityForResult(intent, 101);
			}
		});

		// 出发地按文本框
		stationFirstText = (TextView) findViewById(R.id.stationFirstText);
		placeText = (EditText) findViewById(R.id.addressNumberText);
		cb_man = (CheckBox) findViewById(R.id.cb_man);
		cb_women = (CheckBox) findViewById(R.id.cb_women);

		cb_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking cb_man clears cb_women; unchecking it while cb_women is also unchecked
				// checks it again, so a tap cannot leave both boxes empty. Trace: tapping a
				// checked cb_man unchecks it, this branch re-checks it, and the re-entered call
				// finds it checked and clears cb_women again, which is already false, so the
				// recursion stops.
				if (cb_man.isChecked()) {
					cb_women.setChecked(false);
				} else {
					if (!cb_women.isChecked()) {
						cb_man.setChecked(true);

					}
				}
			}
		});

		cb_women.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Mirrors the cb_man listener: checking one box clears the other, and the last
				// checked box cannot be unchecked by tapping it.
				if (cb_women.isChecked()) {
					cb_man.setChecked(false);
				} else {
					if (!cb_man.isChecked()) {
						cb_women.setChecked(true);

					}
				}

			}
		});

	}

	/**
	 * 
	 * 初始化
	 */
	private void initData() {

		// Null when the launching intent had no "address" extra, which selects add mode.
		SerializableData serData = (SerializableData) bundle.getSerializable("address");
		if (serData != null) {
			addressData = serData.getMap();
			stationFirstText.setText(addressData.get("address"));
			receiverText.setText(addressData.get("name"));
			phoneNumberText.setText(addressData.get("tel_no"));
			placeText.setText(addressData.get("building"));
			// "1" checks cb_man and "0" checks cb_women; any other value leaves both boxes as the
			// layout set them.
			if (addressData.get("flag").equals("1")) {
				cb_man.setChecked(true);
				cb_women.setChecked(false);
			}
			if (addressData.get("flag").equals("0")) {
				cb_man.setChecked(false);
				cb_women.setChecked(true);

			}
			
			po_lat = addressData.get("latitude");
			po_lon = addressData.get("longitude");
			flag = true;
		} else
			flag = false;

	}

	/**
	 * 
	 * 保存按钮事件
	 */
	private void saveAddress() {
		String url = this.getString(R.string.address_base);
		// Checks run in this order, and the first failure shows a toast: receiver, phone present,
		// mobile format, station picked, length 11, detail of 30 characters or fewer, name of 7
		// characters or fewer. Adding makes the same checks, the station last.
		if (flag) {
			// 获取收货人
			if (receiverText.getText() != null
					&& !receiverText.getText().toString().equals("")) {// 获取联系电话
				if (phoneNumberText.getText() != null
						&& !phoneNumberText.getText().toString().equals("")) {
					if (!NumberUtils.isMobileNO(phoneNumberText.getText()
							.toString())) {
						Toast.makeText(getApplicationContext(), "请填写正确的手机号码",
								Toast.LENGTH_SHORT).show();

					} else {
						/** 获取出发地 */
						if (stationFirstText.getText() != null
								&& !stationFirstText.getText().toString()
										.equals("")) {
							// Runs after isMobileNO has passed and rejects any number that is not
							// exactly 11 characters.
							if (phoneNumberText.getText() != null
									&& phoneNumberText.getText().toString()
											.length() == 11) {

								// Counts the characters of the detail text: 30 passes and 31 shows
								// the toast.
								if (placeText.getText().length() > 30) {
									Toast.makeText(getApplicationContext(),
											"详细地址不得超过30字",
											Toast.LENGTH_SHORT).show();

								}

								else if (receiverText.getText().toString()
										.length() > 7) {
									Toast.makeText(getApplicationContext(),
											"联系人姓名过长", Toast.LENGTH_SHORT)
											.show();

								} else {
									ty_addressmodify();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"请填写正确的手机号码", Toast.LENGTH_SHORT)
										.show();
							}

						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.text_error_no_station),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.text_error_no_phone),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.text_error_no_receiver),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// 获取收货人
			if (receiverText.getText() != null
					&& !receiverText.getText().toString().equals("")) {// 获取联系电话
				if (phoneNumberText.getText() != null
						&& !phoneNumberText.getText().toString().equals("")) {
					if (!NumberUtils.isMobileNO(phoneNumberText.getText()
							.toString())) {
						Toast.makeText(getApplicationContext(), "请填写正确的手机号码",
								Toast.LENGTH_SHORT).show();

					} else {

						if (phoneNumberText.getText() != null
								&& phoneNumberText.getText().toString()
										.length() == 11) {

							if (placeText.getText().length() > 30) {
								Toast.makeText(getApplicationContext(),
										"详细地址最多可输入30个字", Toast.LENGTH_SHORT)
										.show();

							} else if (receiverText.getText().toString()
									.length() > 7) {
								Toast.makeText(getApplicationContext(),
										"联系人姓名过长", Toast.LENGTH_SHORT)
										.show();

							} else if (stationFirstText.getText() == null
									|| stationFirstText.getText().toString().equals("")) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.text_error_no_station),
										Toast.LENGTH_SHORT).show();

							} else {
								addressadd();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"请填写正确的手机号码", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.text_error_no_phone),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.text_error_no_receiver),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 保存按钮点击事件
	 */
	private View.OnClickListener clickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared listener that is attached only to the save button; any other id is ignored.
			switch (v.getId()) {
			case R.id.save_btn:
				saveAddress();
				break;
			}
		}
	};

	private void ty_addressmodify() {
		JSONObject param = new JSONObject();
		try {

			// address_id and is_default are copied from the loaded record, so the update keeps the
			// record's identity and default status.
			param.put("address_id", addressData.get("address_id"));
			param.put("name", receiverText.getText().toString());
			param.put("tel_no", phoneNumberText.getText().toString());
			param.put("address", stationFirstText.getText().toString());

			// flag is taken from the checkbox; since checking one box clears the other, at most
			// one of these puts applies, and if neither box is checked the key is left out.
			if (cb_man.isChecked()) {
				param.put("flag", "1");
			}
			if (cb_women.isChecked()) {
				param.put("flag", "0");
			}

			// An empty detail field is sent as a single space rather than an empty string.
			if (placeText.getText() != null
					&& !placeText.getText().toString().equals("")) {
				param.put("building", placeText.getText().toString());
			} else {
				param.put("building", " ");
			}
			param.put("is_default", addressData.get("is_default"));
			param.put("longitude", po_lon);
			param.put("latitude", po_lat);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST,
				getResources().getString(R.string.address_base) + "/addressmodify",
				param, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Only status "0" counts as success; this screen then finishes without
						// setting a result, and any other status shows the server's msg text.
						if (response.optString("status").equals("0")) {

							System.out
									.println("tuuyuu addressadd success:"
											+ response.toString());

							AddressnewActivity.this.finish();

						} else {
							Toast.makeText(getApplicationContext(),
									response.optString("msg"), 1000).show();

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception), 0).show();

						System.out.println("tuuyuu fail:" + arg0.toString());
					}

				}) {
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
		// 把消息放置到消息队列里
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	private void addressadd() {
		JSONObject param = new JSONObject();
		try {

			param.put("name", receiverText.getText().toString());
			param.put("tel_no", phoneNumberText.getText().toString());
			param.put("address", stationFirstText.getText().toString());
			if (placeText.getText() != null
					&& !placeText.getText().toString().equals("")) {
				param.put("building", placeText.getText().toString());
			} else {
				param.put("building", " ");
			}
			if (cb_man.isChecked()) {
				param.put("flag", "1");
			}
			if (cb_women.isChecked()) {
				param.put("flag", "0");
			}
			// is_default becomes "1" only when the launcher passed "fromorder" equal to "1";
			// writing the constant first also handles a missing extra, which is null.
			if ("1".equals(this.getIntent().getStringExtra("fromorder"))) {
				param.put("is_default", "1");
			} else {
				param.put("is_default", "0");
			}

			param.put("longitude", po_lon);
			param.put("latitude", po_lat);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST,
				getResources().getString(R.string.address_base) + "/addressadd",
				param, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("status").equals("0")) {

							System.out
									.println("tuuyuu addressadd success:"
											+ response.toString());

							// 完成输入后使用意图保存数据作为返回值返回给主活动
							Intent intent = new Intent();
							intent.putExtra("name", receiverText.getText()
									.toString());
							intent.putExtra("tel_no", phoneNumberText.getText()
									.toString());
							intent.putExtra("address", stationFirstText
									.getText().toString());
							intent.putExtra("building", placeText.getText()
									.toString());
							// -1 is RESULT_OK; the caller gets back the four text fields, but not
							// the coordinates or the flag.
							AddressnewActivity.this.setResult(-1, intent);
							AddressnewActivity.this.finish();

						} else {
							Toast.makeText(getApplicationContext(),
									response.optString("msg"), 1000).show();

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception), 0).show();

						System.out.println("tuuyuu fail:" + arg0.toString());
					}

				}) {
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
		// 把消息放置到消息队列里
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	/* 计算两点间直线距离（米） */
	private float backMarkerDistance(LatLng mlatlngA, LatLng mlatlngB) {
		// 调用计算函数,传入两点的经纬度
		float distance = AMapUtils.calculateLineDistance(mlatlngA, mlatlngB);
		return distance;

	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK is handled; a cancelled pick leaves the station text and coordinates
		// unchanged.
		switch (resultCode) {
		// 返回码是Activity.RESULT_OK时进行相应的操作
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 101:// 区分出发地所在的布局（出发地建立的请求码为101）

				stationFirstText.setText(data.getExtras()
						.getString("backaddress"));
				System.out.println("tuuyuu选取的位置:"
						+ data.getExtras().getString("location"));
				// The location arrives as "lon,lat" and is split at the first comma; for example,
				// "116.397,39.908" gives po_lon "116.397" and po_lat "39.908".
				String location = data.getExtras().getString("location");
				po_lon = location.substring(0, location.indexOf(","));
				po_lat = location.substring(location.indexOf(",") + 1,
						location.length());

				System.out.println("tuuyuu选取的位置po_lat:" + po_lat);
				System.out.println("tuuyuu选取的位置po_lon:" + po_lon);
				break;

			}
			break;

		}
	}
}

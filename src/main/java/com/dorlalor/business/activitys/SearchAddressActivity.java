/*
 * Lets the user pick a store and returns it to the calling activity as a RESULT_OK intent with
 * backaddress, location, cvs_no, store_tel and service_distance extras. On creation it wires the
 * views and starts AMap location. The first fix that has a POI name feeds the store-list request,
 * and every location callback also reloads the user's saved addresses. A store is picked from the
 * near-store list, through a confirm dialog on the recommended list, or by sending a point
 * (current fix, saved address or search hit) to the store-nearby endpoint, which answers with one
 * store. Each list is held as maps of string fields parsed from JSON and rebuilt into views on
 * each response, and a 202 status triggers an automatic login.
 */
package com.dorlalor.business.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.location.demo.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.SearchAddressAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.restclient.RestClient;
import com.dorlalor.business.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddressActivity extends BaseFragmentActivity {

	/**
	 * Built anew on each alertNoArea call; the field lets that dialog's button handlers dismiss
	 * it.
	 */
	private AlertDialog confirmDeleteDialog = null;
	private RelativeLayout clickLayout, id_title;
	private LinearLayout ly_nearbyaddress, layout_intruststore,
			ly_intruststorelist, ly_nearbystore, ly_nearstorelist,
			ly_myaddress, layout_myaddress;
	private ListView addressList2;
	private TextView locationAddress, clickedit, tv_myaddress,
			add_address;
	private EditText search_edit;
	private TextView reload;
	private ImageView backBtn, click_back;
	private SearchAddressAdapter adapter2;// 自定义适配器
	private AMapLocationClient locationClient = null;// 声明mlocationClient对象
	private AMapLocationClientOption locationOption = new AMapLocationClientOption();// 声明mLocationOption对象

	private Bundle bundle;

	/**
	 * Nearby POIs from loadNearbyAddress, at most 10, one map of string fields per POI, rendered
	 * by initNearByAddressLayout.
	 */
	private ArrayList<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
	/**
	 * Keyword search results; passed to adapter2 at construction and only ever cleared and
	 * refilled in place, each change followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> addressData2 = new ArrayList<Map<String, String>>();
	/**
	 * The user's saved addresses from the /address endpoint; rows read address, building, name,
	 * tel_no, latitude and longitude from each map.
	 */
	private ArrayList<Map<String, String>> addressData_my = new ArrayList<Map<String, String>>();
	/**
	 * Shared by both store lists: loadNearStore and loadinstrustStore each clear and refill it.
	 * Row click handlers index into it by view id, so it must still hold the rows that were built
	 * when a tap arrives.
	 */
	private ArrayList<Map<String, String>> addressData_store = new ArrayList<Map<String, String>>();
	
	/**
	 * Set once the first usable fix has been handled, so later location callbacks skip the store
	 * load and only reload saved addresses.
	 */
	private Boolean isLocation=false;

	/**
	 * Filled by getArrayShopLocation with points generated around the current fix; it is never
	 * cleared, so each call appends ten more.
	 */
	private ArrayList<alocation> array_shopLocation = new ArrayList<alocation>();

	/**
	 * Plain latitude/longitude pair, held as float.
	 */
	private class alocation {

		float mlatitude;
		float mlongitude;
	}

	/**
	 * Coordinates of the handled fix, narrowed from double to float, which keeps about seven
	 * significant digits (123.4567891 becomes about 123.45679). They are turned into strings with
	 * + "" before being sent.
	 */
	float current_getLatitude, current_Longitude;
	/**
	 * POI name of the handled fix, written back into locationAddress when it is tapped.
	 */
	private String currentLocationStr="";

	// 声明定位回调监听器
	AMapLocationListener locationListener = new AMapLocationListener() {
		// Receives AMap fixes. A fix with error code 0 and a non-empty POI name is handled once:
		// its coordinates are saved, the store list is requested, location is stopped and
		// locationAddress starts looking up the nearest store for the saved point. A null fix or a
		// non-zero error code requests the store list with empty coordinates instead. Saved
		// addresses are reloaded at the end of every callback, whichever branch ran.
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				Utils.getLocationStr(amapLocation);
				if (amapLocation.getErrorCode() == 0) {
					// A successful fix without a POI name is skipped, so no store request is made
					// for it, but saved addresses still reload below.
					if(!isLocation&&!amapLocation.getPoiName().equals("")){
					current_getLatitude = (float) amapLocation.getLatitude();
					current_Longitude = (float) amapLocation.getLongitude();
					System.out.println("当前定位坐标:" + current_Longitude + "/"
							+ current_getLatitude+"/"+amapLocation.getPoiName());
					// Longitude goes first, matching loadNearStore's (lo, la) order.
					loadNearStore(current_Longitude + "",
							current_getLatitude + "");					
					getArrayShopLocation();
					currentLocationStr=amapLocation.getPoiName();
					isLocation=true;
					// Stops the client after the first handled fix; the isLocation guard above
					// blocks any fix that still arrives.
					stopLocation();
					
					// The listener is attached only here, so tapping locationAddress does nothing
					// until a fix has been handled.
					locationAddress.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The saved POI name replaces whatever the field showed before the
							// lookup.
							locationAddress.setText(currentLocationStr);
							final String location_lat = current_getLatitude + "";
							final String location_lon = current_Longitude + "";
							loadstorenearby(location_lon, location_lat);
						}
					});
					}
				} else {
					// Empty strings are sent as both coordinates; what the server returns for them
					// decides which store section, if any, appears.
					loadNearStore("", "");
				}
			} else {
				loadNearStore("", "");
			}
			loadAddress();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_address);
		// Falls back to an empty Bundle so the field is never null after onCreate.
		bundle = this.getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		// init must come first because the location callback writes to views it looks up, such as
		// locationAddress and the store layouts.
		init();
		initLocation();
	}

	/**
	 * Left empty; views are looked up in init() instead.
	 */
	@Override
	protected void findViewById() {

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
		// Releases the location client before the base class tears down the activity;
		// destroyLocation is null-guarded, so a client that is already gone is fine.
		destroyLocation();
		super.onDestroy();
	}

	/**
	 * Asks the application to log in again after a 202 status. On success only the saved-address
	 * list is reloaded, not the request that got 202; on failure or with no network the
	 * saved-address section stays hidden.
	 */
	private void autologin() {
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {

			@Override
			public void LoginSuccess() {
				loadAddress();
			}

			@Override
			public void LoginFail() {
				tv_myaddress.setVisibility(View.GONE);
				layout_myaddress.setVisibility(View.GONE);
			}

			@Override
			public void LoginNoNetWork() {
				tv_myaddress.setVisibility(View.GONE);
				layout_myaddress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Looks up views and attaches handlers. The screen has two states: clickLayout shown with the
	 * search list and title hidden, or the reverse while searching; clickedit enters search mode
	 * and click_back leaves it. Both saved-address views start hidden until loadAddress finds
	 * entries.
	 */
	private void init() {
		id_title = (RelativeLayout) findViewById(R.id.id_title);
		add_address = (TextView) findViewById(R.id.add_address);
		add_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Adding an address needs a session; without one the user is sent to the login
				// screen instead.
				if (DemoApplication.getInstance().isLogined()) {
					Intent intent = new Intent(SearchAddressActivity.this,
							AddressnewActivity.class);
					intent.putExtra("fromorder", "0");
					startActivity(intent);
				} else {
					Intent intent = new Intent(SearchAddressActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		click_back = (ImageView) findViewById(R.id.click_back);
		click_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickLayout.setVisibility(View.VISIBLE);
				addressList2.setVisibility(View.GONE);
				id_title.setVisibility(View.GONE);
			}
		});
		clickLayout = (RelativeLayout) findViewById(R.id.clicklayout);
		clickedit = (TextView) findViewById(R.id.clickedit);
		clickedit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickLayout.setVisibility(View.GONE);
				id_title.setVisibility(View.VISIBLE);
				addressList2.setVisibility(View.VISIBLE);
				// Focus is enabled and requested before the keyboard is toggled so that typing
				// goes into the search box.
				search_edit.setFocusable(true);
				search_edit.setFocusableInTouchMode(true);
				search_edit.requestFocus();
				InputMethodManager imm = (InputMethodManager) search_edit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard rather than forcing it open, so an
				// already-open keyboard is closed by this.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		locationAddress = (TextView) findViewById(R.id.locationAddress);
		layout_myaddress = (LinearLayout) findViewById(R.id.layout_myaddress);
		// Hidden until loadAddress receives a non-empty list.
		layout_myaddress.setVisibility(View.GONE);
		tv_myaddress = (TextView) findViewById(R.id.myAddress);
		tv_myaddress.setVisibility(View.GONE);
		ly_myaddress = (LinearLayout) findViewById(R.id.addressList_my);
		ly_nearbyaddress = (LinearLayout) findViewById(R.id.addressList);
		ly_nearbystore = (LinearLayout) findViewById(R.id.ly_nearstore);
		ly_nearstorelist = (LinearLayout) findViewById(R.id.storeList);
		layout_intruststore = (LinearLayout) findViewById(R.id.ly_intruststore);
		ly_intruststorelist = (LinearLayout) findViewById(R.id.intruststoreList);
		addressList2 = (ListView) findViewById(R.id.addressList2);
		adapter2 = new SearchAddressAdapter(SearchAddressActivity.this,
				addressData2);
		addressList2.setAdapter(adapter2);
		search_edit = (EditText) findViewById(R.id.search_edit);
		// Every edit, deletions included, starts a new keyword search through loadMoreAddress.
		search_edit.addTextChangedListener(editTextWatcher);
		addressList2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// location holds two numbers split at the first comma: the text before it becomes
				// loadstorenearby's first (lo) argument and the text after it la, whatever the
				// local names say. For "123.45,41.8" lo is "123.45" and la is "41.8". A value with
				// no comma makes indexOf return -1 and substring throw.
				final String location_lat = (String) addressData2.get(position)
						.get("location")
						.substring(
								0,
								addressData2.get(position).get(
										"location").indexOf(","));
				final String location_lon = (String) addressData2
						.get(position)
						.get("location")
						.substring(
								addressData2.get(position).get("location")
										.indexOf(",") + 1,
								addressData2.get(position).get("location")
										.length());
				loadstorenearby(location_lat, location_lon);
			}
		});
	}

	/**
	 * Only afterTextChanged acts; the other two callbacks are empty.
	 */
	private TextWatcher editTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(final Editable s) {
			loadMoreAddress();
		}
	};

	/**
	 * Searches AMap's place text API for the text shown in locationAddress, limited to one city
	 * and the first page, keeps at most the first 10 POIs and renders them through
	 * initNearByAddressLayout. addressData is cleared before the request is sent, so it stays
	 * empty if the call fails. Every JSON or HTTP failure shows the same generic error toast,
	 * raised 150 px above the bottom.
	 */
	private void loadNearbyAddress() {
		addressData.clear();
		String url = getString(R.string.amap_rest_base) + "/v3/place/text?key=YOUR_AMAP_KEY&keywords="
				+ locationAddress.getText().toString() + "&city=沈阳&page=1";
		RestClient.asyGet(this, url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject j) {
				try {
					System.out.println("tuuyuu 附近地址:" + j.toString());
					JSONArray data = j.getJSONArray("pois");
					int len = data.length();
					// For example, 25 POIs keeps the first 10, and 4 keeps all 4.
					if (data.length() > 10) {
						len = 10;
					}
					for (int i = 0; i < len; i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject item = data.getJSONObject(i);
						// Every field of the POI is copied as a string, and nested values become
						// their JSON text. optString turns a JSON null into the text "null", which
						// is mapped back to an empty string.
						Iterator<?> iterator = item.keys();
						while (iterator.hasNext()) {
							String key = String.valueOf(iterator.next());
							String value = item.optString(key);
							if (value.equals("null"))
								value = "";
							map.put(key, value);
						}
						addressData.add(map);
					}
					// 初始化list
					initNearByAddressLayout();
				} catch (JSONException e) {
					Toast toast = Toast.makeText(SearchAddressActivity.this,
							getString(R.string.text_error_exception),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 150);
					toast.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast toast = Toast.makeText(SearchAddressActivity.this,
						getString(R.string.text_error_exception),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 150);
				toast.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast toast = Toast.makeText(SearchAddressActivity.this,
						getString(R.string.text_error_exception),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 150);
				toast.show();
			}
		});
	}

	/**
	 * Runs a keyword search on each text change. The list is emptied on screen at once, the
	 * trimmed text is URL-encoded into an AMap place text query, and the reply refills
	 * addressData2. Replies can arrive out of order, so each one is checked against the box's
	 * current text and ignored when they differ: typing "ab" quickly sends searches for "a" and
	 * "ab", and a late reply for "a" is dropped.
	 */
	private void loadMoreAddress() {
		addressData2.clear();
		adapter2.notifyDataSetChanged();
		final String keyword = search_edit.getText().toString().trim();
		String url = getString(R.string.amap_rest_base) + "/v3/place/text?key=YOUR_AMAP_KEY&keywords="
				+ Uri.encode(keyword) + "&city=沈阳&page=1";
		RestClient.asyGet(this, url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject j) {
				try {
					JSONArray data = j.getJSONArray("pois");
					if (!keyword.equals(search_edit.getText().toString().trim())) {
						return;
					}
					// Cleared again because an earlier reply for the same keyword may already have
					// filled the list.
					addressData2.clear();
					int len = data.length();
					View mview = (View) SearchAddressActivity.this
							.findViewById(R.id.addressList2);
					// Results draw the list background fully opaque; no results draw it at 127 of
					// 255, about half alpha. mview is the same view as addressList2, found again
					// by id.
					if (len > 0) {
						addressList2.getBackground().setAlpha(255);
					} else {
						mview.getBackground().setAlpha(127);
					}
					for (int i = 0; i < len; i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject item = data.getJSONObject(i);
						Iterator<?> iterator = item.keys();
						while (iterator.hasNext()) {
							String key = String.valueOf(iterator.next());
							String value = item.optString(key);
							if (value.equals("null"))
								value = "";
							map.put(key, value);
						}
						addressData2.add(map);
					}
					adapter2.notifyDataSetChanged();
				} catch (JSONException e) {
					// The adapter is refreshed even on a parse error, so the list shows whatever
					// was cleared or partly added.
					adapter2.notifyDataSetChanged();
					Toast toast = Toast.makeText(SearchAddressActivity.this,
							getString(R.string.text_error_exception),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 150);
					toast.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast toast = Toast.makeText(SearchAddressActivity.this,
						getString(R.string.text_error_exception),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 150);
				toast.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast toast = Toast.makeText(SearchAddressActivity.this,
						getString(R.string.text_error_exception),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 150);
				toast.show();
			}
		});
	}

	/**
	 * Fetches the user's saved addresses with a POST to /address that carries the session id
	 * header and no body. The section is hidden and the list cleared before the request, and shown
	 * again only when status "0" comes back with at least one entry. Status "202" triggers
	 * autologin, which calls this method again on success; any other status leaves the section
	 * hidden without a message.
	 */
	private void loadAddress() {
		tv_myaddress.setVisibility(View.GONE);
		layout_myaddress.setVisibility(View.GONE);
		addressData_my.clear();
		CharsetJsonRequest myreq = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/address",
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu address list:"
								+ response.toString());
						if (response.optString("status").equals("0")) {
							try {
								JSONArray data = response
										.getJSONArray("address");
								if (data.length() == 0) {
									tv_myaddress.setVisibility(View.GONE);
									layout_myaddress.setVisibility(View.GONE);
								} else {
									tv_myaddress.setVisibility(View.VISIBLE);
									layout_myaddress.setVisibility(View.VISIBLE);
								}
								for (int i = 0; i < data.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject item = data.getJSONObject(i);
									Iterator<?> iterator = item.keys();
									while (iterator.hasNext()) {
										String key = String.valueOf(iterator
												.next());
										String value = item.optString(key);
										if (value.equals("null"))
											value = "";
										map.put(key, value);
									}
									// The layout is rebuilt after each appended entry, so with
									// three addresses it runs three times and the last pass shows
									// all three.
									addressData_my.add(map);
									// 初始化list
									initMyAddressLayout();
								}
							} catch (JSONException e) {
								Toast toast = Toast.makeText(
										SearchAddressActivity.this,
										getString(R.string.text_error_exception),
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.BOTTOM, 0, 150);
								toast.show();
							}
						} else if (response.optString("status").equals("202")) {
							autologin();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors only show a toast; the section stays hidden.
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception),
								Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			// SessionID comes from the application's stored session; the store requests below send
			// it empty.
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
				.add(myreq);
	}

	/**
	 * Rebuilds the near-store rows from addressData_store. A tap returns that store to the caller
	 * at once, with location built as longitude, a comma, then latitude. Float.valueOf needs a
	 * numeric distance string: an empty one throws NumberFormatException and a missing one
	 * NullPointerException.
	 */
	private void initNearStoreLayout() {
		ly_nearstorelist.removeAllViews();
		for (int i = 0; i < addressData_store.size(); i++) {
			View row = LayoutInflater.from(this).inflate(
					R.layout.layout_location_near_store_list_item, null);
			TextView addressText = (TextView) row
					.findViewById(R.id.addressText);
			TextView distance = (TextView) row.findViewById(R.id.distance);
			addressText.setText(addressData_store.get(i).get("cvs_name"));
			distance.setText("距您"
					+ NumberUtils.format(Float.valueOf(addressData_store.get(i)
							.get("distance"))) + "公里");
			// The id doubles as the list index read back in the click handler.
			row.setId(i);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("backaddress",
							addressData_store.get(arg0.getId()).get("cvs_name"));
					intent.putExtra("cvs_no",
							addressData_store.get(arg0.getId()).get("cvs_no"));
					intent.putExtra("store_tel",
							addressData_store.get(arg0.getId()).get(
									"store_tel"));
					intent.putExtra("service_distance",
							addressData_store.get(arg0.getId()).get(
									"service_distance"));
					intent.putExtra(
							"location",
							addressData_store.get(arg0.getId()).get(
									"longitude")
									+ ","
									+ addressData_store.get(arg0.getId()).get(
											"latitude"));
					// setResult then finish hand the chosen store to whichever activity started
					// this one for a result.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			ly_nearstorelist.addView(row);
		}
	}

	/**
	 * Asks /storenearby for the store serving one point. On status "0" the activity ends with that
	 * store as its RESULT_OK result, read from the response's top-level fields. Status "119" shows
	 * a toast saying there is no store near the address, "202" triggers autologin, and any other
	 * status does nothing. The first argument is sent as longitude and the second as latitude.
	 */
	private void loadstorenearby(String lo, String la) {
		System.out.println("tuuyuu 最近店铺 参数:" + la + "/" + lo);
		JSONObject params = new JSONObject();
		// With non-null names and string values, put does not throw here.
		try {
			params.put("longitude", lo);
			params.put("latitude", la);
			params.put("map_type", "2");
			params.put("page", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest myreq = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/storenearby",
				params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu nearstore list:"
								+ response.toString());
						if (response.optString("status").equals("0")) {
							// The result is built from this response alone; nothing in
							// addressData_store is read.
							Intent intent = new Intent();
							intent.putExtra("backaddress",
									response.optString("cvs_name"));
							intent.putExtra(
									"location",
									response.optString("longitude")
											+ ","
											+ response.optString("latitude"));
							intent.putExtra("cvs_no",
									response.optString("cvs_no"));
							intent.putExtra("store_tel",
									response.optString("store_tel"));
							intent.putExtra("service_distance",
									response.optString("service_distance"));
							setResult(RESULT_OK, intent);
							finish();
						} else if (response.optString("status").equals("119")) {
							Toast.makeText(getApplicationContext(),
									"该地址附近没有店铺", 1000).show();
						} else if (response.optString("status").equals("202")) {
							autologin();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception),
								Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			// These store requests send an empty SessionID, unlike loadAddress.
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "");
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(myreq);
	}

	/**
	 * Fallback called by loadNearStore when its store list is empty: posts the same point to
	 * /storeaddress2 and fills the recommended list from rec_list. The shared addressData_store is
	 * cleared before sending, so the data it held is gone even if this call fails. The recommended
	 * section is shown only for a non-empty list, and status "202" triggers autologin.
	 */
	private void loadinstrustStore(String lo, String la) {
		System.out.println("tuuyuu 推荐店铺传入的当前坐标:" + lo + "/" + la);
		ly_nearbystore.setVisibility(View.GONE);
		JSONObject params = new JSONObject();
		try {
			params.put("longitude", lo);
			params.put("latitude", la);
			params.put("map_type", "2");
			params.put("page", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addressData_store.clear();
		CharsetJsonRequest myreq = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base)
						+ "/storeaddress2", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu storeaddress2 list:"
								+ response.toString());
						if (response.optString("status").equals("0")) {
							try {
								JSONArray data = response
										.getJSONArray("rec_list");
								if (data.length() == 0) {
									layout_intruststore.setVisibility(View.GONE);
								} else {
									layout_intruststore
											.setVisibility(View.VISIBLE);
								}
								for (int i = 0; i < data.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject item = data.getJSONObject(i);
									Iterator<?> iterator = item.keys();
									while (iterator.hasNext()) {
										String key = String.valueOf(iterator
												.next());
										String value = item.optString(key);
										if (value.equals("null"))
											value = "";
										map.put(key, value);
									}
									addressData_store.add(map);
									// 初始化list
									initintrustStoreLayout();
								}
							} catch (JSONException e) {
								Toast toast = Toast.makeText(
										SearchAddressActivity.this,
										getString(R.string.text_error_exception),
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.BOTTOM, 0, 150);
								toast.show();
							}
						} else if (response.optString("status").equals("202")) {
							autologin();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception),
								Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "");
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(myreq);
	}

	/**
	 * Rebuilds the recommended-store rows. is_recommend "1" appends a recommended marker to the
	 * name, "0" shows the name alone, and any other value leaves the row's text as inflated.
	 * Unlike near-store rows, a tap does not return at once but opens the confirm dialog in
	 * alertNoArea with the row's index.
	 */
	private void initintrustStoreLayout() {
		ly_intruststorelist.removeAllViews();
		for (int i = 0; i < addressData_store.size(); i++) {
			View row = LayoutInflater.from(this).inflate(
					R.layout.layout_location_near_store_list_item, null);
			TextView addressText = (TextView) row
					.findViewById(R.id.addressText);
			TextView distance = (TextView) row.findViewById(R.id.distance);
			if (addressData_store.get(i).get("is_recommend").equals("0")) {
				addressText.setText(addressData_store.get(i).get("cvs_name"));
			} else if (addressData_store.get(i).get("is_recommend")
					.equals("1")) {
				addressText.setText(addressData_store.get(i).get("cvs_name")
						+ "(推荐)");
			}
			distance.setText("距您"
					+ NumberUtils.format(Float.valueOf(addressData_store.get(i)
							.get("distance"))) + "km");
			row.setId(i);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					alertNoArea(arg0.getId());
				}
			});
			ly_intruststorelist.addView(row);
		}
	}

	/**
	 * Shows a modal dialog asking whether to switch to a store that is outside the delivery range;
	 * neither touching outside nor pressing back dismisses it. Confirming returns entry vid of
	 * addressData_store with the same extras as a near-store row, and declining only closes the
	 * dialog.
	 */
	private void alertNoArea(final int vid) {
		confirmDeleteDialog = new AlertDialog.Builder(
				SearchAddressActivity.this).create();
		// show() must come before setContentView on the window, because AlertDialog installs its
		// own content when first shown and would replace a layout set earlier.
		confirmDeleteDialog.show();
		confirmDeleteDialog.getWindow().setContentView(
				R.layout.activity_confirm_delete_dialog);
		confirmDeleteDialog.setCanceledOnTouchOutside(false);
		confirmDeleteDialog.setCancelable(false);
		TextView title = (TextView) confirmDeleteDialog.getWindow()
				.findViewById(R.id.title);
		title.setText("您选择的店铺不在配送范围内，是否切换店铺?");
		TextView tv_confirm_delete = (TextView) confirmDeleteDialog
				.getWindow().findViewById(R.id.tv_confirm_delete);
		tv_confirm_delete.setText("是");
		TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow()
				.findViewById(R.id.tv_cancel_delete);
		tv_cancel_delete.setText("否");
		tv_confirm_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmDeleteDialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("backaddress",
						addressData_store.get(vid).get("cvs_name"));
				intent.putExtra("location",
						addressData_store.get(vid).get("longitude") + ","
								+ addressData_store.get(vid).get("latitude"));
				intent.putExtra("cvs_no", addressData_store.get(vid).get("cvs_no"));
				intent.putExtra("store_tel", addressData_store.get(vid).get("store_tel"));
				intent.putExtra("service_distance", addressData_store.get(vid).get("service_distance"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		tv_cancel_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmDeleteDialog.dismiss();
			}
		});
	}

	/**
	 * Rebuilds the saved-address rows: address and building are joined with no separator, with
	 * name and phone shown separately. Tapping a row sends its stored longitude and latitude to
	 * loadstorenearby, which returns the serving store if one exists.
	 */
	private void initMyAddressLayout() {
		ly_myaddress.removeAllViews();
		for (int i = 0; i < addressData_my.size(); i++) {
			View row = LayoutInflater.from(this).inflate(
					R.layout.layout_location_address_list_item, null);

			TextView addressText = (TextView) row
					.findViewById(R.id.addressText);
			TextView personName = (TextView) row.findViewById(R.id.personName);
			TextView phoneNumber = (TextView) row
					.findViewById(R.id.phoneNumber);

			addressText.setText(addressData_my.get(i).get("address")
					+ addressData_my.get(i).get("building"));
			personName.setText(addressData_my.get(i).get("name"));
			phoneNumber.setText(addressData_my.get(i).get("tel_no"));
			row.setId(i);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final String location_lat = addressData_my.get(arg0.getId())
							.get("latitude");
					final String location_lon = addressData_my.get(arg0.getId())
							.get("longitude");
					loadstorenearby(location_lon, location_lat);
				}
			});
			ly_myaddress.addView(row);
		}
	}

	/**
	 * Posts the point to /storelist and fills the near-store list, clearing addressData_store
	 * before the request. With status "0", an empty storelist hides the section and falls back to
	 * loadinstrustStore, and a non-empty one shows it. Status "202" triggers autologin and network
	 * errors only show a toast. The location listener calls it with the fix's coordinates, or with
	 * empty strings when location failed.
	 */
	private void loadNearStore(String lo, String la) {
		ly_nearbystore.setVisibility(View.GONE);
		JSONObject params = new JSONObject();
		try {
			params.put("longitude", lo);
			params.put("latitude", la);
			params.put("map_type", "2");
			params.put("page", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addressData_store.clear();
		CharsetJsonRequest myreq = new CharsetJsonRequest(Request.Method.POST,
				getResources().getString(R.string.address_base) + "/storelist",
				params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu nearstore list:"
								+ response.toString());
						if (response.optString("status").equals("0")) {
							try {
								JSONArray data = response
										.getJSONArray("storelist");
								if (data.length() == 0) {
									ly_nearbystore.setVisibility(View.GONE);
									// lo and la are captured from the enclosing call, so the
									// fallback asks about the same point.
									loadinstrustStore(lo, la);
								} else {
									ly_nearbystore.setVisibility(View.VISIBLE);
								}
								for (int i = 0; i < data.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject item = data.getJSONObject(i);
									Iterator<?> iterator = item.keys();
									while (iterator.hasNext()) {
										String key = String.valueOf(iterator
												.next());
										String value = item.optString(key);
										if (value.equals("null"))
											value = "";
										map.put(key, value);
									}
									addressData_store.add(map);
									// 初始化list
									initNearStoreLayout();
								}
							} catch (JSONException e) {
								Toast toast = Toast.makeText(
										SearchAddressActivity.this,
										getString(R.string.text_error_exception),
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.BOTTOM, 0, 150);
								toast.show();
							}
						} else if (response.optString("status").equals("202")) {
							autologin();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.text_error_exception),
								Toast.LENGTH_SHORT).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "");
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(myreq);
	}

	/**
	 * Rebuilds the nearby-POI rows with the name on top and the cityname, adname and address
	 * fields joined below without separators.
	 */
	private void initNearByAddressLayout() {
		ly_nearbyaddress.removeAllViews();
		for (int i = 0; i < addressData.size(); i++) {
			View row = LayoutInflater.from(this).inflate(
					R.layout.layout_searchaddress_list_item, null);
			TextView addressName = (TextView) row
					.findViewById(R.id.addressName);
			TextView addressDetail = (TextView) row
					.findViewById(R.id.addressDetail);
			addressName.setText(addressData.get(i).get("name"));
			addressDetail.setText(addressData.get(i).get("cityname")
					+ addressData.get(i).get("adname")
					+ addressData.get(i).get("address"));
			row.setId(i);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same split as the search list: the text before the first comma goes to
					// loadstorenearby's lo argument, the rest to la.
					final String location_lat = addressData.get(arg0.getId())
							.get("location").substring(
									0,
									addressData.get(arg0.getId())
											.get("location").indexOf(","));
					final String location_lon = addressData
							.get(arg0.getId())
							.get("location")
							.substring(
									addressData.get(arg0.getId()).get(
											"location").indexOf(",") + 1,
									addressData.get(arg0.getId())
											.get("location").length());
					loadstorenearby(location_lat, location_lon);
				}
			});
			ly_nearbyaddress.addView(row);
		}
	}

	/**
	 * 两点距离 可以通过AMapUtils.calculateLineDistance方法
	 */
	private float backMarkerDistance(LatLng mlatlngA, LatLng mlatlngB) {
		// Straight-line distance in metres between the two points, also shown as a toast such as
		// "1520.5m".
		float mMaxDistance = AMapUtils.calculateLineDistance(mlatlngA, mlatlngB);
		Toast.makeText(getApplicationContext(), mMaxDistance + "m",
				1000).show();
		return mMaxDistance;
	}

	/**
	 * Creates the AMap client on the application context, attaches the default options and the
	 * listener, then starts locating. Must run after init, since the listener writes to views.
	 */
	private void initLocation() {
		// 初始化定位
		locationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位参数和回调监听
		locationClient.setLocationOption(getDefaultOption());
		// Set before locating starts, so the first result has a listener to reach.
		locationClient.setLocationListener(locationListener);
		startLocation();
	}

	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		// The listener only handles fixes that carry a POI name, which relies on the address info
		// requested here.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
		mOption.setGpsFirst(false);// 不使用gps优先
		mOption.setHttpTimeOut(30000);// 设置网络请求超时时间为30秒
		mOption.setInterval(3000L);// 设置定位间隔为3秒
		mOption.setNeedAddress(true);// 返回逆地理地址信息
		mOption.setOnceLocation(true);// 单次定位
		mOption.setOnceLocationLatest(true);// 等待wifi刷新
		// setLocationProtocol is static, so it applies to every AMapLocationClientOption in the
		// process, not just mOption.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 设置网络请求的协议为HTTP
		mOption.setSensorEnable(false);// 不使用传感器
		return mOption;
	}

	/**
	 * 生成店铺的位置数组
	 */
	private ArrayList<alocation> getArrayShopLocation() {
		// Builds ten points, i from 0 to 9, each stepping 0.05 degrees in both latitude and
		// longitude from the current fix: i = 0 is the fix itself and i = 3 is offset by 0.15 on
		// each axis. Points are appended to array_shopLocation, logged, and the same list is
		// returned.
		for (int i = 0; i < 10; i++) {
			alocation amp = new alocation();
			amp.mlatitude = (float) (current_getLatitude + i * 0.05);
			amp.mlongitude = (float) (current_Longitude + i * 0.05);
			array_shopLocation.add(amp);
		}
		for (int j = 0; j < array_shopLocation.size(); j++) {
			System.out.println("店铺坐标数组:" + array_shopLocation.get(j).mlatitude
					+ "/" + array_shopLocation.get(j).mlongitude);
		}
		return array_shopLocation;
	}

	/**
	 * 销毁定位
	 */
	private void destroyLocation() {
		// Guarded so a second call, or a call before initLocation, does nothing. The client and
		// option fields are nulled after onDestroy, so startLocation and stopLocation must not run
		// after this.
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// 停止定位
		locationClient.stopLocation();
	}
}

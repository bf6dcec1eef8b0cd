/*
 * Shows a map centred on a stored position and fills a list with place-search results near it. The
 * user picks one, and the chosen name and location go back to the caller. onCreate moves the
 * camera to the coordinates saved in shared preferences and starts a one-shot location request.
 * The first fix with a non-empty POI name recentres the map, using intent-supplied coordinates
 * when they are given, and searches places by that POI name. Each finished camera move
 * reverse-geocodes the new centre, and the formatted address drives another place search that
 * refills addressData. Tapping a row, or getting RESULT_OK back from CameraMoreActivity for
 * request 102, finishes with "backaddress" and "location" extras.
 */
package com.amap.map2d.demo.basic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.location.demo.Utils;
import com.amap.map2d.demo.util.Constants;
import com.amap.map2d.demo.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.SearchAddressAdapter;
import com.dorlalor.business.restclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity implements View.OnClickListener,
		AMap.OnMapClickListener, AMap.OnMapLongClickListener, AMap.OnCameraChangeListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private MapView mapView;
	private AMap aMap;
	private ImageView ic_back;
	private AMapLocationClient locationClient = null;
	// 初始化定位参数
	private AMapLocationClientOption locationOption = new AMapLocationClientOption();
	private ListView addressList;
	private SearchAddressAdapter adapter;
	/**
	 * Backing list shared by reference with the adapter. loadNearbyAddress clears and refills it,
	 * and the row click reads it by position.
	 */
	private ArrayList<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
	SharedPreferences sharedPreferences;
	/**
	 * Last accepted device fix, narrowed from double to float.
	 */
	float current_getLatitude, current_Longitude;
	private GeocodeSearch geocoderSearch;
	/**
	 * Gate so only the first usable location fix recentres the map and starts a search. Later
	 * callbacks are ignored.
	 */
	private Boolean isLocation = false;
	private RelativeLayout clicklayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		// Supplies the "latitude" and "longitude" strings read in init.
		sharedPreferences = getSharedPreferences("data_file", MODE_APPEND);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 必须要写
		init();
	}

	// 初始化信息
	private void init() {
		// 初始化主页面布局
		ic_back = (ImageView) findViewById(R.id.iv_back);
		ic_back.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Every finished camera move then reaches onCameraChangeFinish, which starts the
		// reverse-geocode and place-search chain.
		aMap.setOnCameraChangeListener(this);
		// Float.valueOf throws on an empty or non-numeric string, so both preferences must already
		// hold numbers when this screen opens.
		FirstLocation(Float.valueOf(sharedPreferences.getString("latitude", "")),
				Float.valueOf(sharedPreferences.getString("longitude", "")));

		addressList = (ListView) findViewById(R.id.addressList);
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// "name" and "location" are raw POI JSON fields copied in loadNearbyAddress; a POI
				// without that field yields null here.
				intent.putExtra("backaddress", addressData.get(position).get("name"));
				intent.putExtra("location", addressData.get(position).get("location"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// The adapter holds addressData itself, so calling notifyDataSetChanged after changing the
		// list is enough to redraw.
		adapter = new SearchAddressAdapter(this, addressData);
		addressList.setAdapter(adapter);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// 点击事件
		clicklayout = (RelativeLayout) findViewById(R.id.clicklayout);
		clicklayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraActivity.this, CameraMoreActivity.class);
				// Request code 102 is what onActivityResult checks before forwarding the picked
				// address.
				startActivityForResult(intent, 102);
			}
		});

		// Started after the adapter exists, because the location callback ends in
		// loadNearbyAddress, which notifies the adapter.
		initLocation();

	}

	/**
	 * 首次进入页面，主动请求位置
	 */
	private void FirstLocation(Float latitude, Float longitude) {
		System.out.println("tuuyuu=======" + latitude);
		System.out.println("tuuyuu======" + longitude);
		// Zoom 18, tilt 30, bearing 0. Only the camera uses the arguments; the marker below is
		// always placed at Constants.shop5.
		changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 18f,
				30f, 0f)));
		
		// Clearing first means repeated calls leave a single marker instead of stacking them.
		aMap.clear();

		// 添加界面中心标签
		aMap.addMarker(new MarkerOptions().position(Constants.shop5).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.tuuyuulogo100)));
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops updates before releasing the client, and nulls it so no later code reuses a
		// destroyed client.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	// 改变中心位置
	private void changeCamera(CameraUpdate update) {
		// Moves instantly, without animation.
		aMap.moveCamera(update);
	}

	@Override
	public void onClick(View v) {
		v.getId();

	}

	/**
	 * 请求地址
	 */
	private void loadNearbyAddress(String key) {
		// Keyword text search restricted to one fixed city, first page only. The keyword is
		// URL-encoded so a non-ASCII or spaced address survives.
		String url = getString(R.string.amap_rest_base) + "/v3/place/text?key=YOUR_AMAP_KEY&keywords=" + Uri.encode(key)
				+ "&city=沈阳&page=1";
		RestClient.asyGet(CameraActivity.this, url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Cleared first so results replace the old list rather than append. If parsing
				// fails midway, the list keeps the rows parsed so far.
				addressData.clear();
				try {
					JSONArray addressArray = response.getJSONArray("pois");
					for (int i = 0; i < addressArray.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject addressInfo = addressArray.getJSONObject(i);
						@SuppressWarnings("unchecked")
						Iterator<String> iterator = addressInfo.keys();
						while (iterator.hasNext()) {
							String _key = String.valueOf(iterator.next());
							// Every field is stored as a string; a JSON null comes back as the
							// text "null" and becomes "". Nested objects are kept as their JSON
							// text.
							String _value = addressInfo.optString(_key);
							if (_value.equals("null"))
								_value = "";
							map.put(_key, _value);
						}
						addressData.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// Notifies even on a parse error so the view matches the cleared or partly
					// filled list.
					adapter.notifyDataSetChanged();
					Toast toast = Toast.makeText(CameraActivity.this, getString(R.string.text_error_exception),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 150);
					toast.show();
				}
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both failure overloads, for text and for JSON error bodies, show the same bottom
				// toast lifted 150 pixels.
				Toast toast = Toast
						.makeText(CameraActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 150);
				toast.show();
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast toast = Toast
						.makeText(CameraActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 150);
				toast.show();
			};
		});
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition c) {
		System.out.println("当前carmera中心:" + c.toString());
		// The camera target is the map centre, which is what gets reverse-geocoded.
		LatLng target = c.target;
		LatLonPoint latLonPoint_n = new LatLonPoint(target.latitude, target.longitude);
		getAddress(latLonPoint_n);
	}

	@Override
	public void onMapLongClick(LatLng latlng) {

	}

	@Override
	public void onMapClick(LatLng location) {
	}

	// 定位自启动服务
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				Utils.getLocationStr(location);
				// A fix is used only if it is non-null, has error code 0, is the first accepted
				// one, and carries a non-empty POI name. Skipped fixes leave isLocation false.
				if (location.getErrorCode() == 0) {
					if (isLocation == false) {
						if (!location.getPoiName().equals("")) {
							current_getLatitude = (float) location.getLatitude();
							current_Longitude = (float) location.getLongitude();
							System.out.println("tuuyuu=当前定位坐标:" + current_Longitude + "/" + current_getLatitude + "/"
									+ location.getPoiName());
							System.out.println("tuuyuu传过来定位坐标:" + getIntent().getStringExtra("lat") + "/"
									+ getIntent().getStringExtra("lon"));
							// Both extras empty means centring on the device fix. Otherwise both
							// are parsed as floats, so the caller must pass "lat" and "lon" as
							// either both empty or both numeric.
							if (getIntent().getStringExtra("lat").equals("")
									&& getIntent().getStringExtra("lon").equals("")) {
								FirstLocation(current_getLatitude, current_Longitude);
							} else {
								FirstLocation(
										Float.valueOf(getIntent().getStringExtra("lat")),
										Float.valueOf(getIntent().getStringExtra("lon")));
							}
							// The search uses the device's POI name even when the camera was
							// centred on intent coordinates.
							loadNearbyAddress(location.getPoiName());
							isLocation = true;
						}
					}
				}
			}
		}
	};

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// 初始化client
		locationClient = new AMapLocationClient(this.getApplicationContext());
		// 设置定位参数
		locationOption = getDefaultOption();
		locationClient.setLocationOption(locationOption);
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
		startLocation();
	}

	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度
		mOption.setGpsFirst(false);// 设置是否gps优先
		mOption.setHttpTimeOut(30000);// 设置网络请求超时时间
		mOption.setInterval(2000);// 设置定位间隔
		mOption.setNeedAddress(true);// 设置是否返回逆地理地址信息
		mOption.setOnceLocation(true);// 设置是否单次定位
		mOption.setOnceLocationLatest(false);// 设置是否等待wifi刷新
		// Static setter, so the protocol applies to every location client, not just mOption.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 设置网络请求的协议
		mOption.setSensorEnable(false);// 设置是否使用传感器
		return mOption;
	}

	// 启动定位
	private void startLocation() {
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	/*
	 * 地址转换方法，在需要解析的地方直接调用getAddress(LatLonPoint) latlonPoint - 地理坐标点
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Searches within 200 of the point in the AMAP coordinate system. The answer arrives
		// asynchronously in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 is treated as success; any other code is shown through ToastUtil.showerror.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// The formatted address becomes the search keyword, so each camera stop refills
				// the list.
				loadNearbyAddress(result.getRegeocodeAddress().getFormatAddress());
				System.out.println("当前兴趣点:" + result.getRegeocodeAddress().getFormatAddress());
			} else {
				ToastUtil.show(this, "对不起，没有搜索到相关数据！");
			}
		} else {
			ToastUtil.showerror(this, rCode);
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards only RESULT_OK for request 102, copying both extras straight through; data and
		// its extras are assumed present.
		switch (resultCode) {

		case RESULT_OK:
			if (requestCode == 102) {
				Intent intent = new Intent();
				intent.putExtra("backaddress", data.getExtras().getString("backaddress"));
				intent.putExtra("location", data.getExtras().getString("location"));
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	};
}

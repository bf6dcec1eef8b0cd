/*
 * Shows a map starting at fixed coordinates and recentres it once on the device's first usable
 * location fix. Each finished camera move reverse-geocodes the centre, and a found address is only
 * logged, not shown or returned. Location is one-shot, gated by isLocation, and its callback needs
 * aMap, which init sets up first. If it receives RESULT_OK for request 102, it forwards the
 * "backaddress" and "location" extras to its own caller and finishes.
 */
package com.amap.map2d.demo.basic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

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
import com.dorlalor.business.R;

public class CameraActivity2 extends Activity implements View.OnClickListener,
		AMap.OnMapClickListener, AMap.OnMapLongClickListener, AMap.OnCameraChangeListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private MapView mapView;
	private AMap aMap;
	private AMapLocationClient locationClient = null;
	// 初始化定位参数
	private AMapLocationClientOption locationOption = new AMapLocationClientOption();
	SharedPreferences sharedPreferences;
	/**
	 * Last accepted device fix, narrowed to float.
	 */
	float current_getLatitude, current_Longitude;
	private GeocodeSearch geocoderSearch;
	/**
	 * Gate so only the first usable fix recentres the map.
	 */
	private Boolean isLocation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		sharedPreferences = getSharedPreferences("data_file", MODE_APPEND);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 必须要写
		init();
	}

	// 初始化信息
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Registered before any camera move so every finished move triggers getAddress.
		aMap.setOnCameraChangeListener(this);
		// Fixed starting point given as latitude then longitude strings, parsed to floats.
		FirstLocation(Float.valueOf("41.79423"), Float.valueOf("123.39664"));
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		initLocation();

	}

	/**
	 * 首次进入页面，主动请求位置
	 */
	private void FirstLocation(Float latitude, Float longitude) {
		System.out.println("tuuyuu=======" + latitude);
		System.out.println("tuuyuu======" + longitude);
		// Zoom 18, tilt 30, bearing 0. The arguments set only the camera; the marker always sits
		// at Constants.shop5.
		changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 18f,
				30f, 0f)));
		
		// Clearing first keeps exactly one marker on repeated calls.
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
		// Releases the client and nulls it so it is not touched after destruction.
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	// 改变中心位置
	private void changeCamera(CameraUpdate update) {
		// Instant move without animation.
		aMap.moveCamera(update);
	}

	@Override
	public void onClick(View v) {
		v.getId();

	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition c) {
		System.out.println("当前carmera中心:" + c.toString());
		LatLng target = c.target;
		// The camera target is the map centre being reverse-geocoded.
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
				// Accepts a fix only with error code 0, on the first pass, and with a non-empty
				// POI name. Otherwise isLocation stays false and a later fix may still be used.
				if (location.getErrorCode() == 0) {
					if (isLocation == false) {
						if (!location.getPoiName().equals("")) {
							current_getLatitude = (float) location.getLatitude();
							current_Longitude = (float) location.getLongitude();
							System.out.println("tuuyuu=当前定位坐标:" + current_Longitude + "/" + current_getLatitude + "/"
									+ location.getPoiName());
							// The "lat" and "lon" extras are only printed here; recentring always
							// uses the device fix.
							System.out.println("tuuyuu传过来定位坐标:" + getIntent().getStringExtra("lat") + "/"
									+ getIntent().getStringExtra("lon"));
							FirstLocation(current_getLatitude, current_Longitude);
							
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
		// Static setter, so it changes the protocol for every location client, not only mOption.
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
		// Reverse-geocodes within 200 of the point in the AMAP coordinate system. The reply comes
		// back asynchronously in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 counts as success. A found address is only printed; a missing one shows a "no data"
		// toast, and other codes go to ToastUtil.showerror.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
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
		// Only RESULT_OK with request code 102 is forwarded; data and its extras must be present.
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

/*
 * Shown when the home screen could not settle on a store, it shows one of three panels (relocate,
 * no store, network retry) and tries again to get a location. A location comes either from the
 * AMap location client or from an address picked in SearchAddressActivity under request code 104.
 * Either way the coordinates and name are kept in fields and posted to /storelist through
 * ty_storelist. A non-empty store list saves the first store's cvs_no in DemoApplication and
 * finishes with RESULT_OK plus the location extras. An empty list shows the no-store panel, while
 * a failed request or a non-"0" status shows the network panel. The location client is created
 * lazily by initLocation, must exist before startLocation or stopLocation, and is released in
 * onDestroy.
 */
package com.dorlalor.business.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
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
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.widgets.P2pDialogUpdate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexLocationFailActivity extends BaseFragmentActivity {

	/**
	 * Built only when relocation is tapped while both location providers are off; its confirm
	 * button opens the address search instead.
	 */
	private  AlertDialog confirmDeleteDialog = null;
	private TextView currentshop;
	private RelativeLayout layout_index_location;
	private RelativeLayout layout_index_location_msg;
	private TextView tv_locationAddress;
	
	private ProgressDialog mProgressDialog;
	private Boolean isFirstLocation;
	/**
	 * Last known location, filled by the location listener or by the address search result and
	 * sent back to the caller on success; empty until one of those runs.
	 */
	private String location_name = "";
	private String location_lon = "";
	private String location_lat = "";
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = new AMapLocationClientOption();
	private P2pDialogUpdate p2pdialogupdate = null;
	private LinearLayout layout_relocation;
	private LinearLayout layout_renetwork;
	private TextView renetworkbtn;
	private LinearLayout layout_nostore;
	private TextView relocationbtn;
	private TextView restorelocationbtn;

	/**
	 * The listener accepts a fix only while this is false; a relocation tap resets it before
	 * restarting the client.
	 */
	private Boolean isLocation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indexlocationfail);

		tv_locationAddress = (TextView) findViewById(R.id.locationAddress);
		
		layout_index_location = (RelativeLayout) findViewById(R.id.layout_index_location);
		// Tapping the address bar opens the address search, whose result returns in
		// onActivityResult under request code 104.
		layout_index_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexLocationFailActivity.this,
						SearchAddressActivity.class);
				startActivityForResult(intent, 104);
			}
		});
		
		
		layout_relocation = (LinearLayout) findViewById(R.id.layout_relocation);
		relocationbtn = (TextView) findViewById(R.id.relocationbtn);
		relocationbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Providers are checked first, so with both off no client is started and the user
				// is steered to manual address search.
				if(isOPen(IndexLocationFailActivity.this)){
					isLocation = false;
					// The client is built once; later taps just restart the existing one.
					if (null == locationClient) {
						initLocation();
					} else {
						startLocation();
					}
				}else{
					confirmDeleteDialog = new AlertDialog.Builder(IndexLocationFailActivity.this).create();
					confirmDeleteDialog.show();
					confirmDeleteDialog.getWindow().setContentView(R.layout.activity_myselflocation_dialog);
					// Touching outside does not close the dialog.
					confirmDeleteDialog.setCanceledOnTouchOutside(false);
					TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
					tv_confirm_delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							confirmDeleteDialog.dismiss();
							Intent intent = new Intent(IndexLocationFailActivity.this,
									SearchAddressActivity.class);
							startActivityForResult(intent, 104);
						}
					});
				}
			}
		});
		
		layout_renetwork = (LinearLayout) findViewById(R.id.layout_nonework);
		renetworkbtn = (TextView) findViewById(R.id.renetworkbtn);
		renetworkbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The retry resends the last stored coordinates rather than locating again.
				ty_storelist(location_lat, location_lon,"");
			}
		});
		
		
		layout_nostore = (LinearLayout) findViewById(R.id.layout_nostore);
		restorelocationbtn = (TextView) findViewById(R.id.relocationstore);
		restorelocationbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexLocationFailActivity.this,
						SearchAddressActivity.class);
				startActivityForResult(intent, 104);
			}
		});
		
		// "locationfail" shows the relocate panel, "nonestore" the no-store panel and
		// "networkfail" the retry panel; any other value leaves the layout defaults.
		String failtype = getIntent().getStringExtra("failtype");
		System.out.println("tuuyuu 失败类型:"+failtype);
		if(failtype.equals("locationfail")){
			layout_relocation.setVisibility(View.VISIBLE);
			layout_renetwork.setVisibility(View.GONE);
			layout_nostore.setVisibility(View.GONE);
		}else if(failtype.equals("nonestore")){
			layout_relocation.setVisibility(View.GONE);
			layout_renetwork.setVisibility(View.GONE);
			layout_nostore.setVisibility(View.VISIBLE);
		}else if(failtype.equals("networkfail")){
			layout_relocation.setVisibility(View.GONE);
			layout_renetwork.setVisibility(View.VISIBLE);
			layout_nostore.setVisibility(View.GONE);
		}
		// An empty "indextofailaddress" starts a fresh location at once; otherwise the passed
		// address is only displayed and nothing is requested until the user acts.
		if(getIntent().getStringExtra("indextofailaddress").equals("")){
			initLocation();
		}else{
			tv_locationAddress.setText(getIntent().getStringExtra("indextofailaddress"));
		}
	}

	/**
	 * True when either the GPS or the network provider is enabled, e.g. GPS off but network on
	 * still gives true.
	 */
	public static final boolean isOPen(final Context context) {
		  LocationManager locationManager = (LocationManager) context
		    .getSystemService(Context.LOCATION_SERVICE);
		  // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）  
		  boolean gps = locationManager
		    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		  // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）  
		  boolean network = locationManager
		    .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		  if (gps || network) {
		   return true;
		  }

		  return false;
		 }
	
	@Override
	protected void findViewById() {
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();

	}

	public void onDestroy() {
		super.onDestroy();
		// Releases the client so it stops delivering updates once the activity is gone.
		destroyLocation();
	}
	
	/**
	 * Calculate distance
	 * 
	 * @param mlatlngA
	 * @param mlatlngB
	 * @return
	 */
	private float backMarkerDistance(LatLng mlatlngA, LatLng mlatlngB) {
		float distance = AMapUtils.calculateLineDistance(mlatlngA, mlatlngB);
		Toast.makeText(getApplicationContext(), distance + "m", 1000).show();
		return distance;
	}
	
	//*************************************locationAmap******************************************//
	/**
	 * 初始化定位
	 */
	private void initLocation(){
		// The application context keeps the client from holding this activity; the listener is
		// attached before startLocation so the first fix reaches locationListener.
		locationClient = new AMapLocationClient(this.getApplicationContext());
		//设置定位参数
		locationClient.setLocationOption(getDefaultOption());
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
		startLocation();
	}
	
	/**
	 * 默认的定位参数
	 *
	 */
	private AMapLocationClientOption getDefaultOption(){
		// Continuous mode with a 2000 ms interval: the client keeps reporting every 2 s until the
		// listener calls stopLocation after the first usable fix.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
		mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
		mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
		mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
		mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
		mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
		mOption.setOnceLocationLatest(false); //可选，设置是否等待设备wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
		// A static call, so the protocol is set on the option class rather than on mOption alone.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
		mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
		return mOption;
	}
	/**
	 * 销毁定位
	 */
	private void destroyLocation(){
		// The client exists only if initLocation ran, so it is null when an address was passed in
		// and relocation was never tapped.
		if (null != locationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	// 启动定位
	private void startLocation() {
		// Requires locationClient to be non-null; it is reached only from initLocation or after
		// the null check in the relocation handler.
		locationClient.startLocation();
	}
	
    /**
     * Same precondition as startLocation: the client must already exist.
     */
    private void stopLocation(){
        // 停止定位
        locationClient.stopLocation();
    }

	AMapLocationListener locationListener = new AMapLocationListener() {
		
		@Override
		public void onLocationChanged(AMapLocation loc) {
			// A null fix or a non-zero error code both show the failure text and the relocate
			// panel, so the user can retry.
			if (null != loc) {
				String result = Utils.getLocationStr(loc);
				System.out.println(result);

				if (loc.getErrorCode() == 0) {
					// A fix with an empty POI name is ignored while the client keeps running, so
					// the next update 2 s later is tried instead.
					if (!isLocation && !loc.getPoiName().equals("")) {
						tv_locationAddress.setText(loc.getPoiName());
						layout_relocation.setVisibility(View.GONE);
						layout_nostore.setVisibility(View.GONE);
						layout_renetwork.setVisibility(View.GONE);
						// Stopped before the store request so later updates do not fire repeated
						// requests.
						stopLocation();
						System.out.println("tuuyuu location:"+loc.getLatitude()+"/"+loc.getLongitude()+"/"+loc.getPoiName());
						location_lon = String.valueOf(loc.getLongitude());
						location_lat = String.valueOf(loc.getLatitude());
						location_name = loc.getPoiName();
						tv_locationAddress.setText(location_name);
						ty_storelist(String.valueOf(location_lat),String.valueOf(location_lon),loc.getPoiName());
					}
				} else {
					tv_locationAddress.setText("定位失败");
					
					layout_relocation.setVisibility(View.VISIBLE);
					layout_nostore.setVisibility(View.GONE);
					layout_renetwork.setVisibility(View.GONE);
				}
			} else {
				tv_locationAddress.setText("定位失败");
				layout_relocation.setVisibility(View.VISIBLE);
				layout_nostore.setVisibility(View.GONE);
				layout_renetwork.setVisibility(View.GONE);
			}
		}
	};
	
	private void ty_storelist(String latitude,String longitude,final String locName) {
		// The progress dialog is hidden on every path: empty list, success, parse error, bad
		// status and request error.
		showCustomProgrssDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("longitude", longitude);
			jsonObject.put("latitude", latitude);
			jsonObject.put("page", "0");
			//判断查询门店来源  1：定位 2：显示地图 3：测试
			jsonObject.put("map_type", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST, this.getResources().getString(
						R.string.address_base)
						+ "/storelist", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu indexlocationfail 重新获取门店列表:"+response.toString());
						// Status "0" means success; any other status is handled like a network
						// failure and shows the retry panel.
						if (response.optString("status").equals("0")) {
							try {
								JSONArray array = response
										.getJSONArray("storelist");
								if (array.length() == 0) {
									// 没有门店
									layout_renetwork.setVisibility(View.GONE);
									layout_nostore.setVisibility(View.VISIBLE);
									layout_relocation.setVisibility(View.GONE);
									hideCustomProgressDialog();
									return;
								}
								// Only index 0 is used: with three stores returned, the first
								// one's cvs_no becomes the current store and the activity returns
								// RESULT_OK with the stored location.
								for (int i = 0; i < array.length(); i++) {
									JSONObject ob_store = array
											.getJSONObject(i);
									if (i == 0) {
										 	DemoApplication.getInstance().setTuuyuu_cvs_no(ob_store.optString("cvs_no"));
				                            Intent intent = new Intent();
				                            intent.putExtra("location_lat", location_lat);
				                            intent.putExtra("location_lon", location_lon);
				                            intent.putExtra("location_name", location_name);
				                            IndexLocationFailActivity.this.setResult(RESULT_OK, intent);
				                    		finish();
									}
								}
							} catch (JSONException e) {
								// A malformed store list shows a toast 150 px above the bottom and
								// leaves the panels as they were.
								Toast toast = Toast
										.makeText(
												IndexLocationFailActivity.this,
												getString(R.string.text_error_exception),
												Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.BOTTOM, 0, 150);
								toast.show();
							}
						} else {
							layout_relocation.setVisibility(View.GONE);
							layout_nostore.setVisibility(View.GONE);
							layout_renetwork.setVisibility(View.VISIBLE);
						}
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideCustomProgressDialog();
						layout_relocation.setVisibility(View.GONE);
						layout_nostore.setVisibility(View.GONE);
						layout_renetwork.setVisibility(View.VISIBLE);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				// Headers mark the body as UTF-8 JSON; the SessionID sent here is the constant
				// "1".
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type",
						"application/json; charset=UTF-8");
				headers.put("SessionID", "1");
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}
	//*************************************locationAmap******************************************//
	
	// 对应startActivityForResult方法
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from request 104 is handled, so a cancelled search changes nothing.
		switch (resultCode) {
		case RESULT_OK:
			// 选择地址页面返回
			if (requestCode == 104) {
				// "location" is split at its first comma as "lon,lat", e.g. "121.47,31.23" gives
				// lon "121.47" and lat "31.23".
				String location = data.getExtras().getString("location");// 得到输入的值
				location_lon = location.substring(0, location.indexOf(","));
				location_lat = location.substring(location.indexOf(",")+1, location.length());
				location_name = data.getExtras().getString("backaddress");
				System.out.println("tuuyuu 空门店选择新地址回调地址"+location_lat+"/"+location_lon);
				tv_locationAddress.setText(data.getExtras().getString("backaddress"));
				// A chosen address goes straight to the store request, bypassing the location
				// client.
				ty_storelist(location_lat,location_lon,data.getExtras().getString("backaddress"));
				
			}
			break;
		default:
			break;
		}
	}
	
	private long exitTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The first back press only shows a toast and records the time; a second one within 2000
		// ms finishes this screen and HomeActivity.instance and ends the process. Presses at 0 s
		// and 1.5 s exit, while presses at 0 s and 2.5 s just show the toast again. Returning true
		// consumes the key so default back handling never runs.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.press_again_to_exit),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				HomeActivity.instance.finish();
				System.exit(0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
}

/*
 * Lets the user pick an address and hands it back to the calling activity through setResult with a
 * "backaddress" extra. On create it binds the views and starts a single AMap location fix. The
 * first fix that has a non-empty POI name becomes the location label and the keyword for a place
 * search, whose first ten POIs fill the nearby list. Each resume reloads the user's saved
 * addresses from the app backend. Each edit of the search box fires a keyword place search that
 * refills the list view. The three lists of string maps hold the parsed JSON rows, keyed by the
 * JSON field names.
 */
package com.dorlalor.business.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.location.demo.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.SearchAddressAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.restclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddressFromLocationFailActivity extends BaseFragmentActivity{
	/**
	 * clickLayout is an overlay: tapping it hides itself and shows the title bar and the
	 * search-result list.
	 */
	private RelativeLayout id_title,clickLayout;
	private LinearLayout ly_nearbyaddress,ly_myaddress;
	private ListView addressList2;
	private EditText search_edit;
	private SearchAddressAdapter adapter2;
	private Bundle bundle;
	private TextView locationAddress,tv_myaddress;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = new AMapLocationClientOption();
	private ImageView backBtn;
	private TextView reload;
	/**
	 * Rows from the nearby POI search, at most ten, drawn by initNearByAddressLayout.
	 */
	private ArrayList<Map<String, String>> addressData = new ArrayList<Map<String, String>>();
	/**
	 * Backing list of adapter2, cleared and refilled by loadMoreAddress on every text change.
	 */
	private ArrayList<Map<String, String>> addressData2 = new ArrayList<Map<String, String>>();
	/**
	 * Saved addresses from the backend, cleared and rebuilt on every resume.
	 */
	private ArrayList<Map<String, String>> addressData_my = new ArrayList<Map<String, String>>();
	/**
	 * Set once the first usable fix has been handled, so later callbacks neither rerun the nearby
	 * search nor add more shop points.
	 */
	private Boolean isLocation = false;
	private ArrayList<alocation> array_shopLocation = new ArrayList<alocation>();
	/**
	 * Coordinates of the accepted fix, narrowed from double to float.
	 */
	float current_getLatitude,current_Longitude;
		
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_search_address);
	    // Extras are null when the activity is started without any, so an empty Bundle keeps the
	    // field non-null.
	    bundle = getIntent().getExtras();
	    if (bundle == null) {
			bundle = new Bundle();
		}
	    // init runs first so the views that the location callback and the loaders write to are
	    // already bound.
	    init();
	    initLocation();
	
	  }
	  @Override public void onPause() { super.onPause();
	  }

	  @Override
	  protected void onDestroy() {
		// The location client is released before the activity tears down, and its fields are
		// nulled.
		destroyLocation();
		super.onDestroy();
	  }
	 
	  @Override
	  protected void onResume(){
		super.onResume();
		// Loading here rather than in onCreate refreshes the saved-address list each time the user
		// returns to this screen.
		loadAddress();
	  }
	  
	  /**
	   * The base-class hook is left empty; views are looked up in init instead.
	   */
	  @Override
	  protected void findViewById() {
		  
	  }
	  
	  private void init(){

			id_title = (RelativeLayout) findViewById(R.id.id_title);
			clickLayout = (RelativeLayout) findViewById(R.id.clicklayout);
			clickLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickLayout.setVisibility(View.GONE);
					id_title.setVisibility(View.VISIBLE);
					addressList2.setVisibility(View.VISIBLE);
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
			tv_myaddress = (TextView) findViewById(R.id.myAddress);
			tv_myaddress.setVisibility(View.GONE);
			ly_myaddress = (LinearLayout)findViewById(R.id.addressList_my);
			ly_nearbyaddress = (LinearLayout)findViewById(R.id.addressList);
			addressList2 = (ListView) findViewById(R.id.addressList2);
			// The adapter keeps this list object, so addressData2 must be changed in place (clear,
			// add) and followed by notifyDataSetChanged, never reassigned.
			adapter2 = new SearchAddressAdapter(this, addressData2);
			addressList2.setAdapter(adapter2);
			search_edit = (EditText) findViewById(R.id.search_edit);
			search_edit.addTextChangedListener(editTextWatcher);
			// The row position indexes addressData2 directly because the adapter was built on that
			// list; "name" and "location" are fields copied from the POI JSON.
			addressList2.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent();
					intent.putExtra("backaddress",addressData2.get(arg2).get("name"));
					intent.putExtra("location",addressData2.get(arg2).get("location"));
					setResult(RESULT_OK, intent);
					finish();
				}
           });
	  } 
	  
	  private void panyong(){
		  String s = "http://api.map.baidu.com/place/v2/search?query=北行&region=沈阳&city_limit=true&output=json&ak=YOUR_BAIDU_AK";
	      RestClient.asyGet(SearchAddressFromLocationFailActivity.this, s, null, new JsonHttpResponseHandler() {
		      @Override
		      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	  Toast.makeText(getApplicationContext(), "pangyong:"+response.toString(), 1000).show();
		      }
		
		      @Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast toast = Toast.makeText(SearchAddressFromLocationFailActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 150);
				toast.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast toast = Toast.makeText(SearchAddressFromLocationFailActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 150);
				toast.show();
			}
	    });
	  
	  }
	  

	  /**
	   * Runs an AMap place text search with the current location label as keyword, limited to a
	   * fixed city, first page. Because addressData is cleared up front, a failed or unparsable
	   * response leaves the nearby list empty and shows the generic error toast.
	   */
	  private void loadNearbyAddress(){
		  addressData.clear();
		  // Uri.encode escapes the label so spaces or non-ASCII characters in the POI name keep
		  // the query string intact.
		  String url = getString(R.string.amap_rest_base) + "/v3/place/text?key=YOUR_AMAP_KEY&keywords="+Uri.encode(locationAddress.getText().toString())+"&city=沈阳&page=1";
		  RestClient.asyGet(SearchAddressFromLocationFailActivity.this, url, null, new JsonHttpResponseHandler() {
			      @Override
			      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			        try {
						JSONArray array = response.getJSONArray("pois");
						int len = array.length();
						// show at most 10 nearby places
						if (array.length()>10){
							len = 10;
						}
						for (int i = 0; i <len; i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject address = array.getJSONObject(i);
							// Every key of the POI object is copied; optString returns nested
							// objects or arrays as their JSON text and JSON null as the text
							// "null", which is replaced by an empty string.
							Iterator<?> it = address.keys();
							while (it.hasNext()) {
								String key = String.valueOf(it.next());
								String value = address.optString(key);
								value = (value.equals("null")) ? "" : value;
								map.put(key, value);
							}
							addressData.add(map);
						}
						// The layout is redrawn only after all rows are parsed, so an exception
						// partway through skips the redraw.
						initNearByAddressLayout();
					} catch (JSONException e) {
						Toast toast = Toast.makeText(SearchAddressFromLocationFailActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 150);
						toast.show();
					}
			      }
			
			      @Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			    	  Toast toast = Toast.makeText(SearchAddressFromLocationFailActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 150);
						toast.show();
				}
			
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Toast toast = Toast.makeText(SearchAddressFromLocationFailActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 150);
					toast.show();
				}
			    });
	
	    }
		/**
		 * Old results are cleared and the adapter notified at once, so stale rows vanish while the
		 * new request is in flight; the keyword is captured as final for the staleness check
		 * below.
		 */
		private void loadMoreAddress(){
			addressData2.clear();
			adapter2.notifyDataSetChanged();
			final String keyword = search_edit.getText().toString().trim();
			String url = getString(R.string.amap_rest_base) + "/v3/place/text?key=YOUR_AMAP_KEY&keywords="+Uri.encode(keyword)+"&city=沈阳&page=1";
		
			RestClient.asyGet(SearchAddressFromLocationFailActivity.this, url, null, new JsonHttpResponseHandler() {
				      @Override
				      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				        try {
				        	// Responses can return out of order while the user types: after typing
				        	// "a" then "ab", a late response for "a" no longer matches the box and
				        	// is dropped.
				        	if (!keyword.equals(search_edit.getText().toString().trim())) {
				        		return;
				        	}
				        	// Cleared again because an earlier response for the same keyword may
				        	// already have filled the list.
				        	addressData2.clear();
				        	JSONArray array = response.getJSONArray("pois");
							int len = array.length();
							View view_addressList2 = findViewById(R.id.addressList2);
							// opaque background with results, half transparent without
							if (len>0){
								addressList2.getBackground().setAlpha(255);
							}else {
								view_addressList2.getBackground().setAlpha(127);
							}
							for (int i = 0; i <len; i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject address = array.getJSONObject(i);
								Iterator<?> it = address.keys();
								while (it.hasNext()) {
									String key = String.valueOf(it.next());
									String value = address.optString(key);
									value = (value.equals("null")) ? "" : value;
									map.put(key, value);
								}
								addressData2.add(map);
							}
							// One notification after the loop redraws the whole list.
							adapter2.notifyDataSetChanged();
						} catch (JSONException e) {
							// Notifying here shows any rows added before the element that failed
							// to parse.
							adapter2.notifyDataSetChanged();
							Toast toast = Toast.makeText(SearchAddressFromLocationFailActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.BOTTOM, 0, 150);
							toast.show();
						}
				      }
				
				      @Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				    	  Toast toast = Toast.makeText(SearchAddressFromLocationFailActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.BOTTOM, 0, 150);
							toast.show();
					}
				
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Toast toast = Toast.makeText(SearchAddressFromLocationFailActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 150);
						toast.show();
					}
				    });

	    }

		/**
		 * Fetches the user's saved addresses from the URL built from two string resources and
		 * reads them from the "data" array. The header is only made visible here, never hidden;
		 * init starts it hidden.
		 */
		private void loadAddress() {
		addressData_my.clear();
		String url = new StringBuilder(getString(R.string.address_base))
				.append(getString(R.string.address_addressList)).toString();
		RestClient.asyGet(SearchAddressFromLocationFailActivity.this, url, null, new JsonHttpResponseHandler() {
			      @Override
			      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			        try {
						JSONArray array = response.getJSONArray("data");
						if(array.length() > 0){
							tv_myaddress.setVisibility(View.VISIBLE);
						}
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject address = array.getJSONObject(i);
							Iterator<?> it = address.keys();
							while (it.hasNext()) {
								String key = String.valueOf(it.next());
								String value = address.optString(key);
								value = (value.equals("null")) ? "" : value;
								map.put(key, value);
							}
							addressData_my.add(map);
						}
						initMyAddressLayout();
					} catch (JSONException e) {
						Toast toast = Toast.makeText(SearchAddressFromLocationFailActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 150);
						toast.show();
						
					}
			      }
			
			      @Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			    	  Toast toast = Toast.makeText(SearchAddressFromLocationFailActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 150);
						toast.show();
				}
			
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Toast toast = Toast.makeText(SearchAddressFromLocationFailActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 150);
					toast.show();
				}
			    });

	}

 /**
  * Rebuilds the saved-address rows from scratch on each call, so repeated resumes do not duplicate
  * them.
  */
 private void initMyAddressLayout(){
	ly_myaddress.removeAllViews();
	for(int i = 0; i<addressData_my.size();i++){
		View view = LayoutInflater.from(this).inflate(R.layout.layout_location_address_list_item, null);
		TextView addressText = (TextView) view.findViewById(R.id.addressText);
		TextView personName = (TextView) view.findViewById(R.id.personName);
		TextView phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
		// The shown address joins city, county and street fields with no separator.
		addressText.setText(new StringBuilder(String.valueOf(addressData_my.get(i).get("cityName"))).append(addressData_my.get(i).get("countyName")).append(addressData_my.get(i).get("receiptAddr")).toString());
		personName.setText(addressData_my.get(i).get("receiptPerson"));
		phoneNumber.setText(addressData_my.get(i).get("receiptTel"));
		// the view id holds the list index for the click handler
		view.setId(i);
		view.setOnClickListener(new OnClickListener(){
		    @Override
            public void onClick(View v) {
            Intent intent = new Intent();
		    // The returned text is city plus county only, not the street line shown in the row,
		    // and no "location" extra is set.
		    intent.putExtra("backaddress", new StringBuilder(String.valueOf(addressData_my.get(v.getId()).get("cityName"))).append(addressData_my.get(v.getId()).get("countyName")).toString());
		    setResult(RESULT_OK, intent);
		    finish();
				
			}
		});
		ly_myaddress.addView(view);
	}
 }
 
 /**
  * Rebuilds the nearby rows from addressData; each row shows the POI name over city, district and
  * street joined without separators.
  */
 private void initNearByAddressLayout(){
	ly_nearbyaddress.removeAllViews();
	for(int i = 0; i<addressData.size();i++){
		View view = LayoutInflater.from(this).inflate(R.layout.layout_searchaddress_list_item, null);
		TextView addressName = (TextView) view.findViewById(R.id.addressName);
		TextView addressDetail = (TextView) view.findViewById(R.id.addressDetail);
		addressName.setText(addressData.get(i).get("name"));
		addressDetail.setText(new StringBuilder(String.valueOf(addressData.get(i).get("cityname"))).append(addressData.get(i).get("adname")).append(addressData.get(i).get("address")).toString());
		view.setId(i);
		view.setOnClickListener(new OnClickListener(){
		    @Override
            public void onClick(View v) {
            Intent intent = new Intent();
		    // Only the POI name is returned here, without the "location" extra that the
		    // search-list click adds.
		    intent.putExtra("backaddress", addressData.get(v.getId()).get("name"));
		    setResult(RESULT_OK, intent);
		    finish();
				
			}
		});
		ly_nearbyaddress.addView(view);
	}
 }
 private float backMarkerDistance(LatLng mlatlngA,LatLng mlatlngB){
		
		float distance = AMapUtils.calculateLineDistance(mlatlngA, mlatlngB);
		 Toast.makeText(getApplicationContext(), new StringBuilder(String.valueOf(distance)).append("m").toString(), 1000).show();
	   return distance;
	}
	/**
	 * Only afterTextChanged acts, so every edit, deletions included, issues a new search request.
	 */
	private TextWatcher editTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start,int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable inputContent) {
			loadMoreAddress();
		}
	};
	 //初始化定位
	private void initLocation(){
		//初始化client
		locationClient = new AMapLocationClient(getApplicationContext());
		// The field's initial option is replaced by getDefaultOption before it is applied;
		// startLocation applies the same option again.
		locationOption = getDefaultOption();
		locationClient.setLocationOption(locationOption);
		//设置定位监听
		locationClient.setLocationListener(locationListener);
		// The listener is registered before starting, so the first callback is not missed.
		startLocation();
		
	}

	/**
	 * Handles each location callback. A null result and a nonzero error code each put a status
	 * text in the location label; code 0 is an AMap success.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		
		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (null != loc) {
				//解析定位结果
				Utils.getLocationStr(loc);
				if (loc.getErrorCode()==0) {
					if (!isLocation){
						// A fix is accepted only when it names a POI; with an empty name
						// isLocation stays false, so a later callback can still be accepted.
						if (!loc.getPoiName().equals("")){
                            current_getLatitude = (float) loc.getLatitude();
                            current_Longitude = (float) loc.getLongitude();
                            System.out.println("当前定位坐标:"+current_Longitude+"/"+current_getLatitude+"/"+loc.getPoiName());
                    		// Shop points are generated after the coordinates are stored, since
                    		// they are offset from them.
                    		getArrayShopLocation();
                            locationAddress.setText(loc.getPoiName());
           
                            // loadNearbyAddress reads the label's text as its keyword, so setText
                            // must come first.
                            loadNearbyAddress();
                            isLocation = true;
						}
					}
				} else {
					locationAddress.setText("定位中...");
				} 
			} else {
				locationAddress.setText("定位失败");
			}
			
		}
	};
	/**
	 * Builds the client settings; with once-location on, the 100000 ms interval does not drive
	 * repeated fixes. The 30000 ms HTTP timeout is 30 s. setLocationProtocol is static, so it
	 * applies to every AMap client in the process.
	 */
	private AMapLocationClientOption getDefaultOption(){
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
		mOption.setGpsFirst(false);//设置是否gps优先
		mOption.setHttpTimeOut(30000);//设置网络请求超时时间
		mOption.setInterval(100000);//设置定位间隔
		mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
		mOption.setOnceLocation(true);//设置是否单次定位
		mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
		AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);//设置网络请求的协议
		mOption.setSensorEnable(false);//设置是否使用传感器
		return mOption;
	}
	
	/**
	 * Appends ten points to the field without clearing it, each shifted by i*0.05 degrees in both
	 * latitude and longitude, so they lie on a diagonal from the current fix. For example,
	 * latitude 40.00 and i=3 give 40.15; i=0 gives the fix itself.
	 */
	private  ArrayList<alocation> getArrayShopLocation(){
		for(int i = 0;i<10;i++){
		    alocation amp = new alocation();
		    amp.mlatitude =(float) (current_getLatitude+i*0.05);
		    amp.mlongitude=(float) (current_Longitude+i*0.05);
		    array_shopLocation.add(amp);
		}
		for(int j =0;j<array_shopLocation.size();j++){
			System.out.println("店铺坐标数组:"+array_shopLocation.get(j).mlatitude+"/"+array_shopLocation.get(j).mlongitude);
		}
		return array_shopLocation;
	}	
	
	/**
	 * The null check makes a second call do nothing, since the first call nulls the client.
	 */
	private void destroyLocation(){
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}
		
	/**
	 * The option is set again before each start, so any change made to locationOption takes
	 * effect.
	 */
	private void startLocation(){
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();	
	}
	
	/**
	 * Plain holder for one generated coordinate pair.
	 */
	private class alocation{
  	  float mlongitude;
  	  float mlatitude;
   }
}

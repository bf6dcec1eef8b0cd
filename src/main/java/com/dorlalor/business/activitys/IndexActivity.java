/*
 * Runs a store-ordering home screen: it locates the customer, picks the nearest store, loads that
 * store's home page and offers browsing, daily sign-in, sharing, coupons and add-to-cart. A
 * one-shot AMap fix, saved preferences or an address picked elsewhere feed coordinates to
 * ty_storelist. That method posts to /storenearby, saves the store in DemoApplication and the
 * "data_file" preferences, then calls ty_index. ty_index posts the store number to /index and
 * fills the banner, tiles, icons, freight settings, product grid and the seckill or sp_offer
 * strip, whose countdown a one-second tick thread drives through handler. The cart is
 * DemoApplication's list: add-to-cart buttons merge into it and freshCartCount totals it.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CartHelper;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.jpushdemo.LocalBroadcastManager;
import com.dorlalor.business.request.CartPrompItem;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.restclient.RestClient;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.widgets.MyPullToRefreshScrollView;
import com.dorlalor.business.widgets.SlideShowView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:首页
 */
public class IndexActivity extends BaseFragmentActivity implements
		OnClickListener, OnTabActivityResultListener {
	
	/**
	 * Both open the "data_file" preferences. The keys latitude, longitude, cvs_no, store_tel and
	 * cvs_name are written after a successful store lookup or a picked address. They are read back
	 * when a location fix fails or a lookup returns status "119", so the last chosen store
	 * survives restarts.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Display width in pixels, read in findViewById just before createView. The banner, category
	 * tiles and strip are all sized from it, so it must be set before those views are built.
	 */
	int screen_width;
	private RelativeLayout indexlayout;
	private TextView tv_locationAddress;
	private ImageView index_icon_1;
	private ImageView index_icon_2;
	private ImageView index_icon_3;
	private ImageView index_icon_4;
	private ImageView index_icon_joinmoney;
	private ImageView index_icon_score;
	private ImageView index_icon_sendself;
	private SlideShowView slideView;
	private ImageView index_icon_sign;
	private AlertDialog confirmDeleteDialog = null;
	private AlertDialog confirmDeleteDialog_update = null;
	private TextView currentshop;
	private RelativeLayout layout_index;
	private ImageView img_tjzq;
	private ImageView img_dejbj;
	private ImageView img_mzq;
	private ImageView img_xpyj;
	private ImageView img_zjms;
	private ImageView img_sskc;
	private ImageView img_hpmb;
	private ImageView img_xzgz;
	private ImageView img_sg;
	private ImageView img_mzbj;
	private MessageReceiver mMessageReceiver;
	/**
	 * Broadcast action that MessageReceiver accepts. KEY_MESSAGE and KEY_EXTRAS name the intent
	 * extras it reads, and KEY_TITLE is declared alongside them.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Set in onCreate to the most recently created instance, so other classes can reach this
	 * screen statically.
	 */
	public static IndexActivity instance = null;
	private RelativeLayout index_gray_location_bg;
	private ImageView noticemsg;
	private ImageView search_layout;
	private TextView tv_cartcount;
	private ImageView index_cart;
	private RelativeLayout layout_index_location;
	private ProgressDialog mProgressDialog;
	/**
	 * Coordinates kept as strings. They stay empty until a fix, the saved preferences or a picked
	 * address fills them. The retry button reruns the store lookup with whatever they hold,
	 * including empty strings.
	 */
	private String location_lon = "";
	private String location_lat = "";
	private AMapLocationClient locationClient = null;
	/**
	 * Replaced by getDefaultOption in initLocation, and set to null by destroyLocation together
	 * with the client.
	 */
	private AMapLocationClientOption locationOption = new AMapLocationClientOption();
	private RelativeLayout layout_index_location_msg;
	private MyPullToRefreshScrollView mPullMyScrollView = null;
	/**
	 * True while no sign-in request is in flight. signin clears it, and every response or error
	 * sets it back, so taps on the sign-in icon during a request are ignored.
	 */
	private Boolean flag_sign = true;
	/**
	 * Filled from the special_goods, seckill and sp_offer arrays of each successful /index
	 * response. All three are cleared before refilling, so repeated loads do not append
	 * duplicates.
	 */
	ArrayList<JSONObject> hotsell_warelist = new ArrayList<JSONObject>();
	ArrayList<JSONObject> hotsell_purchaselist = new ArrayList<JSONObject>();
	ArrayList<JSONObject> hotsell_jb = new ArrayList<JSONObject>();
	private RelativeLayout historyLayout = null;
	private LinearLayout specialLayout = null;
	/**
	 * Becomes true once the customer picks an address (request 103). After that, a successful
	 * location fix no longer replaces the chosen store.
	 */
	private Boolean isLocation = false;
	/**
	 * Remaining seckill seconds from the /index response. The handler decrements it once per tick
	 * while isBeginseckill is true.
	 */
	private int seckilltime;
	private Boolean isBeginseckill = false;
	/**
	 * The banner is built only on the first successful /index response; later reloads leave the
	 * slideshow as it is.
	 */
	private Boolean isFreshOnce = true;
	private int curentpage = 0;
	private TextView loadtext;
	private ImageView loadimg;
	private LinearLayout layout_renetwork;
	private TextView renetworkbtn;
	private LinearLayout secondlayout;
	private TextView tv_second1;
	private TextView tv_second2;
	private TextView tv_second3;
	/**
	 * Declared volatile because MyThread reads it on a background thread while onDestroy writes it
	 * on the main thread. Without volatile, the loop might never see the change.
	 */
	private volatile boolean countdownRunning = true;
	/**
	 * Created on the main thread as an activity field, so handleMessage runs there and can update
	 * the countdown TextViews, which MyThread cannot touch. For example, one tick turns
	 * seckilltime 3661 into 3660 and freshsecond shows 01 01 00.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Ticks arrive every second whether or not a countdown is shown. The guard stops
				// the value at zero, so it never goes negative.
				if (isBeginseckill && seckilltime > 0) {
					seckilltime--;
					freshsecond(seckilltime);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * onResume reloads the home page only after ty_index has run once. This keeps the first resume
	 * from posting /index before the store lookup has chosen a store.
	 */
	private Boolean isFirstCreate = true;
	private PopupWindow popuWindow1;
	/**
	 * Set only when loadCoupon finds at least one coupon. Until then, every successful /index
	 * response asks for coupons again; afterwards this instance does not show the coupon screen
	 * again.
	 */
	private Boolean isAlertCouponlist = false;

	/**
	 * Receives the single AMap result. A usable fix looks up the nearest store at that point. On
	 * an error code or a null result, the saved store coordinates are reused if both are present;
	 * otherwise the failure dialog asks the customer to pick a place. These failure paths also
	 * stop the client.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation loc) {
			System.out.println("shopapp index location:"
					+ Utils.getLocationStr(loc));
			if (null != loc) {
				Utils.getLocationStr(loc);
				System.out.println("shopapp index location======:"
						+ Utils.getLocationStr(loc));
				// Only error code 0 counts as a fix. Even then, the fix is used only while the
				// user has not picked an address. Any other success
				// result is dropped without calling stopLocation() here.
				if (loc.getErrorCode() == 0) {
					// 解析定位结果，
					if (!isLocation) {
						System.out.println("shopapp当前定位坐标:"
								+ loc.getLatitude() + "/" + loc.getLongitude());
						// Stopped before the lookup. The fix is copied into location_lat and
						// location_lon, so the retry button can repeat this same lookup.
						stopLocation();
						location_lat = loc.getLatitude() + "";
						location_lon = loc.getLongitude() + "";

						ty_storelist(loc.getLatitude() + "",
								loc.getLongitude() + "");

					}
				} else {
					// Both saved values empty means no store was ever chosen. There is nothing to
					// fall back on, so the customer gets the failure dialog.
					if (sharedPreferences.getString("latitude", "").equals("")
							&& sharedPreferences.getString("longitude", "")
									.equals("")) {
						tv_locationAddress.setText("定位中...");
						stopLocation();
						loadfailDialog();
					} else {
						// A store was chosen before: show its name, put up the loading view and
						// rerun the lookup at its saved coordinates.
						location_lat = sharedPreferences.getString("latitude",
								"");
						location_lon = sharedPreferences.getString("longitude",
								"");
						tv_locationAddress.setText(sharedPreferences.getString(
								"cvs_name", ""));
						loadimg.setVisibility(View.VISIBLE);
						loadtext.setVisibility(View.VISIBLE);
						mPullMyScrollView.setVisibility(View.INVISIBLE);
						layout_renetwork.setVisibility(View.GONE);
						ty_storelist(
								sharedPreferences.getString("latitude", ""),
								sharedPreferences.getString("longitude", ""));
						stopLocation();
					}
				}
			} else {
				// Same fallback as the error branch above; only the label shown when nothing is
				// saved differs.
				if (sharedPreferences.getString("latitude", "").equals("")
						&& sharedPreferences.getString("longitude", "").equals(
								"")) {
					tv_locationAddress.setText("定位失败");
					loadfailDialog();
					stopLocation();
				} else {
					location_lat = sharedPreferences.getString("latitude", "");
					location_lon = sharedPreferences.getString("longitude", "");
					tv_locationAddress.setText(sharedPreferences.getString(
							"cvs_name", ""));
					loadimg.setVisibility(View.VISIBLE);
					loadtext.setVisibility(View.VISIBLE);
					mPullMyScrollView.setVisibility(View.INVISIBLE);
					layout_renetwork.setVisibility(View.GONE);
					ty_storelist(sharedPreferences.getString("latitude", ""),
							sharedPreferences.getString("longitude", ""));
					stopLocation();
				}
			}
		}
	};
	private LinearLayout contain_layout1;
	private LinearLayout contain_layout2;
	private LinearLayout contain_layout3;
	private LinearLayout contain_layout4;
	private Boolean isupdate = true;
	private TextView label_second;
	private LinearLayout layout_title_dpjx;
	private ImageView index_icon_wdjf;
	private ImageView index_icon_ljzx;
	private RelativeLayout indexlayout_bg;
	private LinearLayout layout_purchase;
	private int statusHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		instance = this;
		registerMessageReceiver(); // used for receive msg
		// Records the creation time in milliseconds, as a string, in the application object.
		DemoApplication.getInstance().setCurrentTimeMills(
				System.currentTimeMillis() + "");
		// Views and preferences must be ready before initLocation. The location listener writes to
		// tv_locationAddress, loadimg and mPullMyScrollView and reads sharedPreferences.
		findViewById();
		showUpDate();
		// The tick thread runs until onDestroy clears countdownRunning, and it posts ticks even
		// when no countdown is showing.
		new Thread(new MyThread()).start();// 倒计时线程
		initLocation();

	}

	/**
	 * Registers MessageReceiver with the app's LocalBroadcastManager for MESSAGE_RECEIVED_ACTION
	 * at priority 1000. onDestroy unregisters the same receiver object, so mMessageReceiver must
	 * not be replaced in between.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, filter);
	}

	/**
	 * Reads the message extra, formats it as "message : " plus the text and a trailing newline,
	 * and hands it to setCostomMsg. Any exception thrown while doing so is swallowed.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					String messge = intent.getStringExtra(KEY_MESSAGE);
					intent.getStringExtra(KEY_EXTRAS);
					StringBuilder showMsg = new StringBuilder();
					showMsg.append("message : " + messge + "\n");
					setCostomMsg(showMsg.toString());
				}
			} catch (Exception e) {
			}
		}
	}

	private void setCostomMsg(String msg) {

	}

	@Override
	protected void findViewById() {
		// The reads and the editor use the same file name and mode, so values committed through
		// editor are seen by later getString calls.
		sharedPreferences = this.getSharedPreferences("data_file",
				Context.MODE_APPEND);
		editor = this.getSharedPreferences("data_file",
				Context.MODE_APPEND).edit();
		loadtext = (TextView) findViewById(R.id.loadtext);
		loadimg = (ImageView) findViewById(R.id.loadimg);
		// Needs loadimg assigned first, because the frame animation is set on it.
		load_animation();
		index_gray_location_bg = (RelativeLayout) findViewById(R.id.index_gray_location_bg);
		// Drawable alpha uses the 0 to 255 scale, so 100 gives these backgrounds roughly 39
		// percent opacity while the views themselves stay opaque.
		index_gray_location_bg.getBackground().setAlpha(100);
		noticemsg = (ImageView) findViewById(R.id.noticemsg);
		noticemsg.getBackground().setAlpha(100);
		noticemsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						IndexNoticeActivity.class);
				startActivity(intent);
			}
		});
		layout_title_dpjx = (LinearLayout) findViewById(R.id.layout_title_dpjx);

		indexlayout_bg = (RelativeLayout) findViewById(R.id.layout_index_bg);
		indexlayout_bg.setBackgroundColor(getResources().getColor(
				R.color.color_base));
		// View alpha uses the 0 to 1 scale. The title-bar background starts fully transparent;
		// indexlayoutchangeColor raises it while scrolling, and the failure paths set it to 1.0.
		indexlayout_bg.setAlpha(0);
		tv_locationAddress = (TextView) findViewById(R.id.locationAddress);

		layout_index = (RelativeLayout) findViewById(R.id.layout_index);
		layout_index_location = (RelativeLayout) findViewById(R.id.layout_index_location);
		layout_index_location.setAlpha(50);
		layout_index_location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this,
						SearchAddressActivity.class);
				// Launched through HomeActivity.instance with request code 103. The result is
				// handled in onTabActivityResult, which saves the picked store and reloads the
				// page.
				HomeActivity.instance.startActivityForResult(intent, 103);
			}
		});

		search_layout = (ImageView) findViewById(R.id.searchlayout);
		search_layout.getBackground().setAlpha(100);
		search_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
		tv_cartcount = (TextView) findViewById(R.id.number_textview_classification);
		index_cart = (ImageView) findViewById(R.id.classification_cart);
		index_cart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cart screen opens only when the shared cart list holds at least one entry;
				// with an empty cart the tap does nothing.
				if (DemoApplication.getInstance().getCartWareList().size() > 0) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							ClassificationActivity.class);
					intent.putExtra("from", "index");
					startActivity(intent);
					HomeActivity.instance.homeoverridePendingTransition();
				}

			}
		});

		layout_renetwork = (LinearLayout) findViewById(R.id.layout_nonework);
		renetworkbtn = (TextView) findViewById(R.id.renetworkbtn);
		renetworkbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reruns the store lookup with the last coordinates. Before any fix these are
				// empty strings.
				ty_storelist(location_lat, location_lon);
			}
		});
		mPullMyScrollView = (MyPullToRefreshScrollView) findViewById(R.id.pull_to_refresh_scrollview);
		// Pull-to-refresh is disabled. The refresh listener below stays registered, but a pull
		// does not trigger it while this mode holds.
		mPullMyScrollView.setMode(PullToRefreshBase.Mode.DISABLED);

		mPullMyScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// onRefreshComplete runs right after the call, so the header closes
						// without waiting for any response, and the last-updated label is stamped
						// with the current time.
						getHomePageWithOutDialog();
						mPullMyScrollView.onRefreshComplete();
						setLastUpdateTime();

					}

				});
		mPullMyScrollView.getRefreshableView().setFadingEdgeLength(0);
		mPullMyScrollView.getRefreshableView().setVerticalScrollBarEnabled(
				false);
		WindowManager wm = this.getWindowManager();
		// Read here because createView, called next, sizes the banner and tiles from it.
		screen_width = wm.getDefaultDisplay().getWidth();
		createView();
		setLastUpdateTime();
		// The content stays hidden behind the loading animation until ty_index succeeds.
		mPullMyScrollView.setVisibility(View.INVISIBLE);
		tv_second1 = (TextView) findViewById(R.id.second_1);
		tv_second2 = (TextView) findViewById(R.id.second_2);
		tv_second3 = (TextView) findViewById(R.id.second_3);
		secondlayout = (LinearLayout) findViewById(R.id.secondlayout);
		label_second = (TextView) findViewById(R.id.label_jbandsecond);
	}

	@Override
	protected void onStop() {

		// Pauses the banner slideshow while the screen is not visible, and onRestart resumes it.
		// The first start does not pass through onRestart, so the slideshow's own initial state
		// applies then.
		super.onStop();
		System.out.println("shopapp onstop");
		slideView.stopPlay();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		System.out.println("shopapp onrestart");
		slideView.startPlay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume because other screens can change the shared cart list while
		// this one is hidden.
		freshCartCount();
		// 如果是第一次创建，不刷新数据
		if (!isFirstCreate) {
			// 刷新数据
			ty_index();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the location client, unregisters the receiver, ends the tick loop and drops any
		// queued tick, so the handler no longer touches views after destruction.
		destroyLocation();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		countdownRunning = false;
		handler.removeMessages(1);
	}

	/**
	 * 测算两坐标距离
	 * 
	 * @return 返回米
	 */
	@SuppressWarnings("unused")
	private float backMarkerDistance() {
		// Computes the straight-line distance in metres between two fixed points with
		// AMapUtils.calculateLineDistance, shows it in a toast and returns it.
		LatLng latlngA = new LatLng(41.790432, 123.459733);
		LatLng latlngB = new LatLng(41.784344, 123.453397);

		float distance = AMapUtils.calculateLineDistance(latlngA, latlngB);
		Toast.makeText(getApplicationContext(),
				distance + "m", 1000).show();
		return distance;
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// 初始化client
		locationClient = new AMapLocationClient(getApplicationContext());
		// The client is built on the application context and must receive its option and listener
		// before startLocation. startLocation sets the option again before starting.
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
		// Builds a high-accuracy, single-shot request that waits for the latest result, asks for a
		// reverse-geocoded address and allows 30000 ms for network calls. setLocationProtocol is
		// static, so the HTTP choice applies to the whole class, not only to mOption.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);// 可选，设置定位模式为高精度
		mOption.setGpsFirst(false);// 可选，设置是否gps优先，只在高精度模式下有效
		mOption.setHttpTimeOut(30000);// 可选，设置网络请求超时时间
		mOption.setInterval(3000);// 可选，设置定位间隔
		mOption.setNeedAddress(true);// 可选，设置是否返回逆地理地址信息
		mOption.setOnceLocation(true);// 可选，设置是否单次定位
		mOption.setOnceLocationLatest(true);// 可选，设置是否等待wifi刷新
		AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP); // 可选，设置网络请求的协议
		mOption.setSensorEnable(false);// 可选，设置是否使用传感器
		return mOption;
	}

	/**
	 * 判断gps或网络定位是否打开
	 * */
	public static final boolean isOPen(final Context context) {
		// Returns true when either the GPS or the network provider is enabled, and false when both
		// are off. It is static and needs only a context.
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 通过WLAN或移动网络定位
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (gps || network) {
			return true;
		}
		return false;
	}

	private void nearnostoreDialog() {
		// Shown when the store lookup returns "119" with nothing to fall back on. Back presses and
		// outside taps cannot close it. Its button opens the address search with request 103, and
		// onTabActivityResult dismisses it once a pick arrives. show() comes before setContentView
		// because the dialog installs its own layout when first shown.
		confirmDeleteDialog = new AlertDialog.Builder(this).create(); // 先得到构造器
		confirmDeleteDialog.show();
		confirmDeleteDialog.getWindow().setContentView(
				R.layout.activity_confirm_index_toselectlocation_dialog); // 设置弹出框加载的布局
		confirmDeleteDialog.setCanceledOnTouchOutside(false);
		confirmDeleteDialog.setCancelable(false);
		TextView view = (TextView) confirmDeleteDialog.getWindow()
				.findViewById(R.id.title);
		view.setText("当前位置2公里范围没有配送店铺，请选择浏览店铺 ");
		TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow()
				.findViewById(R.id.tv_confirm_delete);
		tv_confirm_delete.setText("确定");
		tv_confirm_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this,
						SearchAddressActivity.class);
				HomeActivity.instance.startActivityForResult(intent, 103);

			}
		});
	}

	private void loadfailDialog() {
		// Shown when no fix is available and nothing is saved. The switch-location button opens
		// the address search (request 103). The continue button runs the store lookup at a fixed
		// default coordinate pair and closes the dialog. confirmDeleteDialog is shared with
		// nearnostoreDialog, so the field refers to whichever dialog was built last.
		confirmDeleteDialog = new AlertDialog.Builder(this).create(); // 先得到构造器
		confirmDeleteDialog.show();
		confirmDeleteDialog.getWindow().setContentView(
				R.layout.activity_confirm_delete_dialog); // 设置弹出框加载的布局
		confirmDeleteDialog.setCanceledOnTouchOutside(false);
		confirmDeleteDialog.setCancelable(false);
		TextView view = (TextView) confirmDeleteDialog.getWindow()
				.findViewById(R.id.title);
		view.setText("定位失败,请检查网络环境是否良好");
		TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow()
				.findViewById(R.id.tv_confirm_delete);
		tv_confirm_delete.setText("切换位置");
		TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow()
				.findViewById(R.id.tv_cancel_delete);
		tv_cancel_delete.setText("继续逛逛");
		tv_confirm_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this,
						SearchAddressActivity.class);
				HomeActivity.instance.startActivityForResult(intent, 103);

			}
		});
		tv_cancel_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ty_storelist("41.794230", "123.396634");
				confirmDeleteDialog.dismiss();
			}
		});

	}

	/**
	 * 销毁定位
	 */
	private void destroyLocation() {
		// The null check makes a second call do nothing, because both references are cleared here.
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

	/**
	 * Assumes initLocation has run and destroyLocation has not, since locationClient is
	 * dereferenced directly; stopLocation below has the same requirement.
	 */
	private void startLocation() {
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	private void stopLocation() {
		// 停止定位
		locationClient.stopLocation();
	}

	/**
	 * Updates only the pull-down header labels (start true, end false) with the current time, in
	 * the default locale's date-time format.
	 */
	private void setLastUpdateTime() {
		ILoadingLayout startLabels = mPullMyScrollView.getLoadingLayoutProxy(
				true, false);
		DateFormat df = DateFormat.getDateTimeInstance();
		String text = df.format(System.currentTimeMillis());
		startLabels.setLastUpdatedLabel(text);
	}

	private void createView() {
		// Inflates the home content into the pull-to-refresh scroll view. Because the inflated
		// layout is attached there, the later activity-level findViewById calls can find
		// layout_purchase, contain_history, contain_special and the tile rows. For a 1080-pixel
		// width: banner height 1080*600/1242 = 521, strip height 1080*69/1242 = 60, strip top 521
		// - 60 = 461, so the strip sits on the banner's bottom edge.
		LayoutInflater inflater = LayoutInflater.from(this);
		ScrollView linearLayout = (ScrollView) inflater.inflate(
				R.layout.activity_index_item,
				mPullMyScrollView.getRefreshableView());
		slideView = (SlideShowView) linearLayout
				.findViewById(R.id.slideshowView);
		ImageView home_ban_bg = (ImageView) linearLayout
				.findViewById(R.id.home_ban_bg);
		slideView.setLayoutParams(new RelativeLayout.LayoutParams(screen_width,
				screen_width * 600 / 1242));
		home_ban_bg.setLayoutParams(new RelativeLayout.LayoutParams(
				screen_width, screen_width * 69 / 1242));
		home_ban_bg.setY(screen_width * 600 / 1242 - screen_width * 69 / 1242);
		currentshop = (TextView) linearLayout.findViewById(R.id.currentshop);
		index_icon_1 = (ImageView) linearLayout.findViewById(R.id.index_icon_1);
		index_icon_2 = (ImageView) linearLayout.findViewById(R.id.index_icon_2);
		index_icon_3 = (ImageView) linearLayout.findViewById(R.id.index_icon_3);
		index_icon_4 = (ImageView) linearLayout.findViewById(R.id.index_icon_4);
		index_icon_sign = (ImageView) linearLayout
				.findViewById(R.id.index_icon_sign);
		index_icon_joinmoney = (ImageView) linearLayout
				.findViewById(R.id.index_icon_joinmoney);
		index_icon_score = (ImageView) linearLayout
				.findViewById(R.id.index_icon_score);
		index_icon_sendself = (ImageView) linearLayout
				.findViewById(R.id.index_icon_sendself);
		index_icon_wdjf = (ImageView) linearLayout
				.findViewById(R.id.index_icon_wdjf);
		index_icon_ljzx = (ImageView) linearLayout
				.findViewById(R.id.index_icon_ljzx);
		// All ten icons share this activity's onClick, which dispatches on the view id.
		index_icon_1.setOnClickListener(this);
		index_icon_2.setOnClickListener(this);
		index_icon_3.setOnClickListener(this);
		index_icon_4.setOnClickListener(this);
		index_icon_sendself.setOnClickListener(this);
		index_icon_sign.setOnClickListener(this);
		index_icon_joinmoney.setOnClickListener(this);
		index_icon_score.setOnClickListener(this);
		index_icon_wdjf.setOnClickListener(this);
		index_icon_ljzx.setOnClickListener(this);
		// 用来校验显示与隐藏
		layout_purchase = (LinearLayout) findViewById(R.id.layout_purchase);
		// 秒杀/惊爆价
		historyLayout = (RelativeLayout) findViewById(R.id.contain_history);
		// 特色新鲜
		specialLayout = (LinearLayout) findViewById(R.id.contain_special);
		// 分类图片,共四行
		contain_layout1 = (LinearLayout) findViewById(R.id.contain_layout1);
		contain_layout2 = (LinearLayout) findViewById(R.id.contain_layout2);
		contain_layout3 = (LinearLayout) findViewById(R.id.contain_layout3);
		contain_layout4 = (LinearLayout) findViewById(R.id.contain_layout4);

		// The tiles are created only after contain_layout1 to contain_layout4 are found. Their
		// images are loaded later by ty_index.
		initcontainlayout();
	}

	/**
	 * 格式化倒计时时间
	 * 
	 * @param sectime
	 */
	private void freshsecond(int sectime) {
		// 显示小时
		int s_time = sectime / 3600;
		// Splits the seconds into zero-padded hours, minutes and seconds; for example, 3725 gives
		// 01, 02 and 05. Hours are not wrapped, so 360000 seconds shows 100.
		String str_s_time = s_time > 9 ? s_time + "" : "0" + s_time;
		tv_second1.setText(str_s_time);
		// 显示分钟
		int f_time = (sectime % 3600) / 60;
		String str_f_time = f_time > 9 ? f_time + "" : "0" + f_time;
		tv_second2.setText(str_f_time);
		// 显示秒钟
		int m_time = sectime % 60;
		String str_m_time = m_time > 9 ? m_time + "" : "0" + m_time;
		tv_second3.setText(str_m_time);
	}

	private void getHomePageWithOutDialog() {

	}

	// 创建分类图片入口
	private void initcontainlayout() {
		// Builds four rows of category tiles separated by 1-pixel dividers. Rows one and two hold
		// two half-width tiles; rows three and four hold one half tile and two quarter tiles. For
		// a 1080-pixel width, a half tile is (1080-1)/2 = 539 wide, a quarter is (1080-2)/4 = 269,
		// and every tile is 539*415/619 = 361 high. Row three therefore spans 539+1+269+1+269 =
		// 1079 pixels.
		img_tjzq = new ImageView(getApplicationContext());
		img_tjzq.setLayoutParams(new LayoutParams((screen_width - 1) / 2,
				(screen_width - 1) / 2 * 415 / 619));
		// Each tile opens EightCategoryActivity with its own type code and isagainorder "0".
		img_tjzq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EightCategoryActivity.class);
				intent.putExtra("isagainorder", "0");
				intent.putExtra("type", "2");
				startActivity(intent);
			}
		});
		// Divider 1 pixel wide and as tall as the tiles; the 1 subtracted from the width above
		// makes room for it.
		View viewline = new View(getApplicationContext());
		viewline.setBackgroundColor(Color.rgb(248, 244, 248));
		viewline.setLayoutParams(new LayoutParams(1, (screen_width - 1) / 2
				* 415 / 619));
		img_dejbj = new ImageView(getApplicationContext());
		img_dejbj.setLayoutParams(new LayoutParams((screen_width - 1) / 2,
				(screen_width - 1) / 2 * 415 / 619));
		img_dejbj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EightCategoryActivity.class);
				intent.putExtra("isagainorder", "0");
				intent.putExtra("type", "4");
				startActivity(intent);
			}
		});
		contain_layout1.addView(img_tjzq);
		contain_layout1.addView(viewline);
		contain_layout1.addView(img_dejbj);
		img_mzq = new ImageView(getApplicationContext());
		img_mzq.setLayoutParams(new LayoutParams((screen_width - 1) / 2,
				(screen_width - 1) / 2 * 415 / 619));
		img_mzq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EightCategoryActivity.class);
				intent.putExtra("type", "3");
				intent.putExtra("isagainorder", "0");
				startActivity(intent);
			}
		});
		View viewline2 = new View(getApplicationContext());
		viewline2.setBackgroundColor(Color.rgb(248, 244, 248));
		viewline2.setLayoutParams(new LayoutParams(1, (screen_width - 1) / 2
				* 415 / 619));
		img_xpyj = new ImageView(getApplicationContext());
		img_xpyj.setLayoutParams(new LayoutParams((screen_width - 1) / 2,
				(screen_width - 1) / 2 * 415 / 619));
		img_xpyj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EightCategoryActivity.class);
				intent.putExtra("isagainorder", "0");
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
		contain_layout2.addView(img_mzq);
		contain_layout2.addView(viewline2);
		contain_layout2.addView(img_xpyj);

		img_zjms = new ImageView(getApplicationContext());
		img_zjms.setLayoutParams(new LayoutParams((screen_width - 1) / 2,
				(screen_width - 1) / 2 * 415 / 619));
		img_zjms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EightCategoryActivity.class);
				intent.putExtra("isagainorder", "0");
				intent.putExtra("type", "11");
				startActivity(intent);
			}
		});
		View viewline3 = new View(getApplicationContext());
		viewline3.setBackgroundColor(Color.rgb(248, 244, 248));
		viewline3.setLayoutParams(new LayoutParams(1, (screen_width - 1) / 2
				* 415 / 619));
		img_sskc = new ImageView(getApplicationContext());
		img_sskc.setLayoutParams(new LayoutParams((screen_width - 2) / 4,
				(screen_width - 1) / 2 * 415 / 619));
		img_sskc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EightCategoryActivity.class);
				intent.putExtra("isagainorder", "0");
				intent.putExtra("type", "12");
				startActivity(intent);
			}
		});
		View viewline31 = new View(getApplicationContext());
		viewline31.setBackgroundColor(Color.rgb(248, 244, 248));
		viewline31.setLayoutParams(new LayoutParams(1, (screen_width - 1) / 2
				* 415 / 619));
		img_hpmb = new ImageView(getApplicationContext());
		img_hpmb.setLayoutParams(new LayoutParams((screen_width - 2) / 4,
				(screen_width - 1) / 2 * 415 / 619));
		img_hpmb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EightCategoryActivity.class);
				intent.putExtra("isagainorder", "0");
				intent.putExtra("type", "13");
				startActivity(intent);
			}
		});
		contain_layout3.addView(img_zjms);
		contain_layout3.addView(viewline3);
		contain_layout3.addView(img_sskc);
		contain_layout3.addView(viewline31);
		contain_layout3.addView(img_hpmb);
		img_xzgz = new ImageView(getApplicationContext());
		img_xzgz.setLayoutParams(new LayoutParams((screen_width - 1) / 2,
				(screen_width - 1) / 2 * 415 / 619));
		img_xzgz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EightCategoryActivity.class);
				intent.putExtra("isagainorder", "0");
				intent.putExtra("type", "14");
				startActivity(intent);
			}
		});
		View viewline4 = new View(getApplicationContext());
		viewline4.setBackgroundColor(Color.rgb(248, 244, 248));
		viewline4.setLayoutParams(new LayoutParams(1, (screen_width - 1) / 2
				* 415 / 619));
		img_sg = new ImageView(getApplicationContext());
		img_sg.setLayoutParams(new LayoutParams((screen_width - 2) / 4,
				(screen_width - 1) / 2 * 415 / 619));
		img_sg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EightCategoryActivity.class);
				intent.putExtra("isagainorder", "0");
				intent.putExtra("type", "15");
				startActivity(intent);
			}
		});
		View viewline41 = new View(getApplicationContext());
		viewline41.setBackgroundColor(Color.rgb(248, 244, 248));
		viewline41.setLayoutParams(new LayoutParams(1, (screen_width - 1) / 2
				* 415 / 619));
		img_mzbj = new ImageView(getApplicationContext());
		img_mzbj.setLayoutParams(new LayoutParams((screen_width - 2) / 4,
				(screen_width - 1) / 2 * 415 / 619));
		img_mzbj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EightCategoryActivity.class);
				intent.putExtra("isagainorder", "0");
				intent.putExtra("type", "10");
				startActivity(intent);
			}
		});

		contain_layout4.addView(img_xzgz);
		contain_layout4.addView(viewline4);
		contain_layout4.addView(img_sg);
		contain_layout4.addView(viewline41);
		contain_layout4.addView(img_mzbj);
	}

	/**
	 * 动态生成秒杀或惊爆价商品的横向列表
	 */
	private void initHistoryLayout(ArrayList<JSONObject> hotsell_warelist) {
		// Lays out one card per product at absolute x positions in the RelativeLayout, each card
		// two-sevenths of layout_index's width. With a width of 1080, 1080/7*2 = 308, so cards
		// start at 0, 308 and 616. The container is then widened to screen_width/7*2 per card with
		// a fixed height of 1000. An empty list hides the section and adds nothing.
		historyLayout.removeAllViews();
		if (hotsell_warelist.size() == 0) {
			layout_purchase.setVisibility(View.GONE);
		} else {
			layout_purchase.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < hotsell_warelist.size(); i++) {
			View view = LayoutInflater.from(IndexActivity.this).inflate(
					R.layout.activity_index_item_history, null);
			view.setX(layout_index.getWidth() / 7 * 2 * i);
			view.setY(0);
			RelativeLayout.LayoutParams lp_view = new RelativeLayout.LayoutParams(
					layout_index.getWidth() / 7 * 2, historyLayout.getHeight());
			view.setLayoutParams(lp_view);

			view.setId(i);
			// The product number in the tag is what the click handler passes as wareID to
			// WareinfoActivity.
			view.setTag(hotsell_warelist.get(i).optString("product_no"));
			ImageView img = (ImageView) view.findViewById(R.id.img);

			DemoApplication.getInstance().loadBitmaps(
					img,
					hotsell_warelist.get(i).optString("product_url"),
					ByklVolley.getInstance(getApplicationContext())
							.getRequestQueue());

			System.out.println("shopapp惊爆价:"
					+ hotsell_warelist.get(i).optString("product_url"));
			TextView wareNmae = (TextView) view.findViewById(R.id.wareName);
			wareNmae.setText(hotsell_warelist.get(i).optString("description"));
			TextView warePrice = (TextView) view.findViewById(R.id.warePrice);
			warePrice.setText(NumberUtils.format(hotsell_warelist.get(i)
					.optString("dis_price")));
			TextView oldwarePrice = (TextView) view
					.findViewById(R.id.oldwarePrice);
			oldwarePrice.setText("¥"
					+ NumberUtils.format(hotsell_warelist.get(i).optString(
							"sa_price")));
			// ORs in the strike-through flag, so the original price appears crossed out while the
			// other paint flags stay.
			oldwarePrice.getPaint().setFlags(oldwarePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			view.setId(i);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this,
							WareinfoActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("wareID", v.getTag().toString());
					intent.putExtras(bundle1);
					startActivity(intent);
				}
			});
			historyLayout.addView(view);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screen_width
				/ 7 * 2 * hotsell_warelist.size(), 1000);
		historyLayout.setLayoutParams(lp);
	}

	// 生成单品精选,每行两个商品
	private void freshHotSellUI(final ArrayList<JSONObject> warelist) {
		// Renders products in rows of two: item 2i on the left and 2i+1 on the right. The row
		// count is half the list size rounded down, so with five products only the first four
		// appear. Each image's id is its list index, and the add-to-cart handlers use that id to
		// find the product.
		specialLayout.removeAllViews();
		for (int i = 0; i < hotsell_warelist.size() / 2; i++) {
			View view2 = LayoutInflater.from(this).inflate(
					R.layout.activity_indexdpjx_ware_item, null);
			specialLayout.addView(view2);
			ImageView img = (ImageView) view2.findViewById(R.id.cartitemimg);

			DemoApplication.getInstance().loadBitmaps(
					img,
					warelist.get(i * 2).optString("product_url"),
					ByklVolley.getInstance(getApplicationContext())
							.getRequestQueue());
			System.out.println("shopapp单品精选:"
					+ warelist.get(i * 2).optString("product_url"));

			img.setTag(warelist.get(i * 2).optString("product_no"));
			img.setId(i * 2);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this,
							WareinfoActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("wareID", v.getTag().toString());
					intent.putExtras(bundle1);
					startActivity(intent);
				}
			});
			ImageView img_addcart = (ImageView) view2
					.findViewById(R.id.addcart);
			img_addcart.setId(i * 2);
			img_addcart.setTag(warelist.get(i * 2 + 1).optString("product_no"));
			img_addcart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Adding is refused when the store is closed (isOpen "0"), when on_sale is not
					// "1", or when stock_qty is "0"; each case shows a toast and skips the cart
					// refresh. Otherwise the product is merged by product_no: every matching cart
					// entry's count goes up by one, for example "2" to "3", and a product not yet
					// in the cart is appended with count "1". JSONObject.get throws JSONException
					// for a missing key; the exception is printed and the refresh still runs.
					try {
						if (DemoApplication.getInstance().getIsOpen()
								.equals("0")) {
							Toast.makeText(getApplicationContext(),
									"外卖打烊了", 1000).show();
							return;
						} else {
							if (!warelist.get(v.getId()).get("on_sale")
									.equals("1")) {
								Toast.makeText(getApplicationContext(),
										"该商品售卖时间有限，暂时无法购买", 1000).show();
								return;
							} else if (warelist.get(v.getId())
									.get("stock_qty").equals("0")) {
								Toast.makeText(getApplicationContext(),
										"该商品已售罄", 1000).show();
								return;
							} else {
								CartWareItem cartWareItem = new CartWareItem();
								cartWareItem.setWareID(warelist.get(v.getId())
										.get("product_no").toString());
								cartWareItem.setWareID_second(warelist.get(
										v.getId()).get("product_no").toString());
								cartWareItem
										.setWareName(warelist.get(v.getId())
												.get("description").toString());
								cartWareItem.setMobileSellPrice(warelist.get(
										v.getId()).get("dis_price").toString());
								cartWareItem.setWarePrice(warelist.get(
										v.getId()).get("sa_price").toString());
								cartWareItem.setCapacity_description(warelist
										.get(v.getId())
										.get("capacity_description").toString());
								cartWareItem.setWareID_fa("");
								ArrayList<CartWareItem> clist = DemoApplication
										.getInstance().getCartWareList();
								Boolean iscontain = false;
								for (int i = 0; i < clist.size(); i++) {
									if (clist
											.get(i)
											.getWareID()
											.equals(warelist.get(v.getId()).get(
													"product_no"))) {
										iscontain = true;
										clist.get(i)
												.setWareCount(
														Integer.valueOf(clist.get(i)
																.getWareCount())
																+ 1 + "");
									}
								}
								if (!iscontain) {
									cartWareItem.setWareCount("1");
									clist.add(cartWareItem);
								}
								// Writes the same list back, so the application object holds the
								// updated cart.
								DemoApplication.getInstance().setCartWareList(
										clist);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached after a successful add or a JSON error. The early returns above skip
					// both the badge refresh and the animation.
					freshCartCount();
					animation_cartscale();

				}
			});
			TextView wareNmae = (TextView) view2.findViewById(R.id.goodsname);
			wareNmae.setText(warelist.get(i * 2).optString("description"));
			TextView warePrice = (TextView) view2.findViewById(R.id.goodsvalue);
			warePrice.setText(NumberUtils.format(warelist.get(i * 2).optString(
					"dis_price")));

			ImageView img2 = (ImageView) view2.findViewById(R.id.cartitemimg2);
			DemoApplication.getInstance().loadBitmaps(
					img2,
					warelist.get(i * 2 + 1).optString("product_url"),
					ByklVolley.getInstance(getApplicationContext())
							.getRequestQueue());

			System.out.println("shopapp单品精选:"
					+ warelist.get(i * 2).optString("product_url"));

			img2.setTag(warelist.get(i * 2 + 1).optString("product_no"));
			img2.setId(i * 2 + 1);
			img2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this,
							WareinfoActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("wareID", v.getTag().toString());
					intent.putExtras(bundle1);
					startActivity(intent);
				}
			});

			ImageView img_addcart2 = (ImageView) view2
					.findViewById(R.id.addcart2);
			img_addcart2.setId(i * 2 + 1);
			img_addcart2.setTag(warelist.get(i * 2 + 1).optString("product_no"));
			img_addcart2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Same checks and merge as the left button, keyed by this button's id 2i+1 to
					// the right-hand product.
					try {
						if (DemoApplication.getInstance().getIsOpen()
								.equals("0")) {
							Toast.makeText(getApplicationContext(),
									"外卖打烊了", 1000).show();
							return;
						} else {
							if (!warelist.get(v.getId()).get("on_sale")
									.equals("1")) {
								Toast.makeText(getApplicationContext(),
										"该商品售卖时间有限，暂时无法购买", 1000).show();
								return;
							} else if (warelist.get(v.getId())
									.get("stock_qty").equals("0")) {
								Toast.makeText(getApplicationContext(),
										"该商品已售罄", 1000).show();
								return;
							} else {
								CartWareItem cartWareItem = new CartWareItem();
								cartWareItem.setWareID(warelist.get(v.getId())
										.get("product_no").toString());
								cartWareItem.setWareID_second(warelist.get(
										v.getId()).get("product_no").toString());
								cartWareItem
										.setWareName(warelist.get(v.getId())
												.get("description").toString());
								cartWareItem.setMobileSellPrice(warelist.get(
										v.getId()).get("dis_price").toString());
								cartWareItem.setWarePrice(warelist.get(
										v.getId()).get("sa_price").toString());
								cartWareItem.setCapacity_description(warelist
										.get(v.getId())
										.get("capacity_description").toString());

								cartWareItem.setWareID_fa("");

								// 首先判断是否存在
								ArrayList<CartWareItem> clist = DemoApplication
										.getInstance().getCartWareList();
								Boolean iscontain = false;
								for (int i = 0; i < clist.size(); i++) {

									if (clist
											.get(i)
											.getWareID()
											.equals(warelist.get(v.getId()).get(
													"product_no"))) {
										iscontain = true;
										clist.get(i)
												.setWareCount(
														Integer.valueOf(clist.get(i)
																.getWareCount())
																+ 1 + "");
									}
								}
								if (!iscontain) {
									cartWareItem.setWareCount("1");
									clist.add(cartWareItem);
								}
								DemoApplication.getInstance().setCartWareList(
										clist);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					freshCartCount();
					animation_cartscale();

				}
			});
			TextView wareNmae2 = (TextView) view2.findViewById(R.id.goodsname2);
			wareNmae2.setText(warelist.get(i * 2 + 1).optString("description"));
			TextView warePrice2 = (TextView) view2
					.findViewById(R.id.goodsvalue2);
			warePrice2.setText(NumberUtils.format(warelist.get(i * 2 + 1)
					.optString("dis_price")));
		}
	}

	/**
	 * Posts the coordinates to /storenearby with page "0" and map_type "2". The loading view
	 * replaces the content before the request goes out. Status "0" saves the returned store and
	 * loads its page. A network error shows the retry panel and makes the title bar opaque.
	 */
	private void ty_storelist(final String la, final String lo) {
		System.out.println("shopapp该坐标附件最近门店传入坐标" + la + "/" + lo);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("longitude", lo);
			jsonObject.put("latitude", la);
			jsonObject.put("page", "0");
			jsonObject.put("map_type", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		layout_renetwork.setVisibility(View.GONE);
		loadimg.setVisibility(View.VISIBLE);
		loadtext.setVisibility(View.VISIBLE);
		mPullMyScrollView.setVisibility(View.INVISIBLE);

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST, getResources()
						.getString(R.string.address_base) + "/storenearby",
				jsonObject, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("shopapp 首页门店列表:"
								+ response.toString());
						if (response.optString("status").equals("0")) {

							// The store goes into the application object, where ty_index reads
							// cvs_no, and into the preferences, so a later failed fix can fall
							// back to it. commit writes synchronously before ty_index runs.
							DemoApplication.getInstance().setTuuyuu_cvs_no(
									response.optString("cvs_no"));
							DemoApplication.getInstance().setTuuyuu_tel(
									response.optString("store_tel"));
							DemoApplication.getInstance()
									.setTuuyuu_cvs_no_lat(
											response.optString("latitude"));
							DemoApplication.getInstance()
									.setTuuyuu_cvs_no_lon(
											response.optString("longitude"));
							DemoApplication.getInstance().setTuuyuu_cvs_name(
									response.optString("cvs_name"));

							editor.putString("latitude",
									response.optString("latitude"));
							editor.putString("longitude",
									response.optString("longitude"));
							editor.putString("cvs_no",
									response.optString("cvs_no"));
							editor.putString("store_tel",
									response.optString("store_tel"));
							editor.putString("cvs_name",
									response.optString("cvs_name"));
							editor.commit();
							// The store name appears both on the page and in the location label.
							currentshop.setText(response.optString("cvs_name"));

							tv_locationAddress.setText(response
									.optString("cvs_name"));
							layout_renetwork.setVisibility(View.GONE);
							loadimg.setVisibility(View.VISIBLE);
							loadtext.setVisibility(View.VISIBLE);
							mPullMyScrollView.setVisibility(View.INVISIBLE);
							layout_renetwork.setVisibility(View.GONE);
							ty_index();
						} else if (response.optString("status").equals("119")) {
							// Status "119": with no saved store, or when the saved coordinates
							// were the ones just looked up, the user must pick a location.
							// With a saved store elsewhere, the lookup is repeated at the saved
							// coordinates. Any other status leaves the loading view showing.
							if ((sharedPreferences.getString("latitude", "")
									.equals("")
									&& sharedPreferences.getString("longitude",
											"").equals(""))
									|| (sharedPreferences.getString("latitude",
											"").equals(la)
									&& sharedPreferences.getString(
											"longitude", "").equals(lo))) {
								layout_renetwork.setVisibility(View.GONE);
								mPullMyScrollView.setVisibility(View.INVISIBLE);
								nearnostoreDialog();
							} else {
								location_lat = sharedPreferences.getString(
										"latitude", "");
								location_lon = sharedPreferences.getString(
										"longitude", "");
								tv_locationAddress.setText(sharedPreferences
										.getString("cvs_name", ""));
								loadimg.setVisibility(View.VISIBLE);
								loadtext.setVisibility(View.VISIBLE);
								mPullMyScrollView.setVisibility(View.INVISIBLE);
								layout_renetwork.setVisibility(View.GONE);
								// Calls this method again with the saved coordinates. If they also
								// return "119", the user is asked to pick a location.
								ty_storelist(sharedPreferences.getString(
										"latitude", ""),
										sharedPreferences.getString(
												"longitude", ""));

							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						layout_renetwork.setVisibility(View.VISIBLE);
						mPullMyScrollView.setVisibility(View.INVISIBLE);
						loadimg.setVisibility(View.GONE);
						loadtext.setVisibility(View.GONE);
						indexlayout_bg.setAlpha(1.0f);
					}
				}) {
			// These headers send JSON and a fixed SessionID of "1"; the other requests in this
			// class send the stored session id instead.
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "1");
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	public void autologin_init() {
		// Starts the application's automatic login and ignores every outcome.
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
			@Override
			public void LoginSuccess() {
			}

			@Override
			public void LoginFail() {

			}

			@Override
			public void LoginNoNetWork() {

			}
		});
	}

	private void signin() {
		// Posts an empty body to /signin with the current session id. Status "0" opens the sign
		// result as "1". Status "202" logs in again, retrying on success or opening the login
		// screen on failure. Any other status opens the result as "0". flag_sign is restored on
		// every response and error.
		flag_sign = false;
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST, getResources()
						.getString(R.string.address_base) + "/signin", null,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("shopapp sign success:"
								+ response.toString());
						if (response.optString("status").equals("0")) {
							initPopuWindow1("1");
						} else if (response.optString("status").equals("202")) {
							DemoApplication.getInstance().ty_zd_login(
									new OutoLoginInterface() {
										@Override
										public void LoginSuccess() {
											signin();
										}

										@Override
										public void LoginFail() {
											Intent intent = new Intent(
													getApplicationContext(),
													LoginActivity.class);
											startActivity(intent);

										}

										@Override
										public void LoginNoNetWork() {

										}
									});

						} else {
							initPopuWindow1("0");
						}
						flag_sign = true;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("shopapp fail:" + error.toString());
						flag_sign = true;
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	@Override
	public void onClick(View v) {
		// Handles clicks for the icons registered in createView. Sharing, coin pay, the coupon
		// list and sign-in need a logged-in user and otherwise open LoginActivity; sign-in is also
		// skipped while a request is in flight. Category shortcuts open EightCategoryActivity with
		// the same type codes as some tiles: icon 4 uses "11" and icon 1 uses "12".
		switch (v.getId()) {
		case R.id.searchlayout:// 搜索
			Intent intent = new Intent(IndexActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.index_icon_2:
			Intent intent2 = new Intent(IndexActivity.this,
					ClassificationActivity.class);
			intent2.putExtra("from", "index_class");
			startActivity(intent2);
			break;
		case R.id.index_icon_3:
			Intent intent_fresh = new Intent(IndexActivity.this,
					TYFreshActivity.class);
			startActivity(intent_fresh);
			break;
		case R.id.index_icon_4:
			Intent intent_newwares = new Intent(IndexActivity.this,
					EightCategoryActivity.class);
			intent_newwares.putExtra("type", "11");
			intent_newwares.putExtra("isagainorder", "0");
			startActivity(intent_newwares);
			break;
		case R.id.index_icon_1:
			Intent intent_special = new Intent(IndexActivity.this,
					EightCategoryActivity.class);
			intent_special.putExtra("isagainorder", "0");
			intent_special.putExtra("type", "12");
			startActivity(intent_special);
			break;
		case R.id.index_icon_sendself:
			Intent intent_selftake = new Intent(IndexActivity.this,
					EightCategoryActivity.class);
			intent_selftake.putExtra("isagainorder", "0");
			intent_selftake.putExtra("type", "13");
			startActivity(intent_selftake);
			break;
		case R.id.index_icon_joinmoney:
			if (DemoApplication.getInstance().isLogined()) {
				shareFriend();
			} else {
				Intent intent_login = new Intent(IndexActivity.this,
						LoginActivity.class);
				startActivity(intent_login);
			}

			break;
		case R.id.index_icon_score:


			if (DemoApplication.getInstance().isLogined()) {
				Intent tuuyuspopay = new Intent(IndexActivity.this, TuuyuuCoinPayActivity.class);
				startActivity(tuuyuspopay);
			} else {
				Intent intent_login1 = new Intent(IndexActivity.this,
					LoginActivity.class);
				startActivity(intent_login1);
			}
			break;
		case R.id.index_icon_ljzx:
			if (DemoApplication.getInstance().isLogined()) {
				Intent couponIntent = new Intent(this, CouponlistActivity.class);
				startActivity(couponIntent);
			} else {
				Intent intent_ljzx = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent_ljzx);
			}
			break;
		case R.id.index_icon_sign:
			if (DemoApplication.getInstance().isLogined()) {
				if (flag_sign) {
					signin();
				}
			} else {
				Intent intentLogin = new Intent(IndexActivity.this,
						LoginActivity.class);
				startActivity(intentLogin);
			}
			break;
		case R.id.index_icon_wdjf:

			Intent intent1 = new Intent(IndexActivity.this,
					ScanBuyActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}

	}

	// 103 定位 107 切换门店 117 选择位置
	@Override
	public void onTabActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		// Only RESULT_OK results are handled, so a cancelled pick leaves the page as it is.
		// Request 103 carries a chosen store, 107 only a new shop name, and 117 raw coordinates
		// that still need a store lookup.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 103:// 定位
				isLocation = true;
				// location holds the longitude before the comma and the latitude after it:
				// "10.5,20.25" gives location_lon "10.5" and location_lat "20.25". Without a
				// comma, indexOf returns -1 and substring throws.
				String location = data.getExtras().getString("location");
				location_lon = location.substring(0, location.indexOf(","));
				location_lat = location.substring(location.indexOf(",") + 1,
						location.length());
				tv_locationAddress.setText(data.getExtras().getString(
						"backaddress"));
				System.out.println("shopapp 103 地址回调:" + location_lat + "/"
						+ location_lon + "/");
				// The pick already names a store, so its data is saved directly and the page
				// reloads through ty_index without a store lookup.
				DemoApplication.getInstance().setTuuyuu_cvs_no(
						data.getExtras().getString("cvs_no"));
				DemoApplication.getInstance().setTuuyuu_tel(
						data.getExtras().getString("store_tel"));
				DemoApplication.getInstance().setTuuyuu_cvs_no_lat(location_lat);
				DemoApplication.getInstance().setTuuyuu_cvs_no_lon(location_lon);
				DemoApplication.getInstance().setTuuyuu_cvs_name(
						data.getExtras().getString("backaddress"));
				DemoApplication.getInstance().setTuuyuu_service_distance(
						data.getExtras().getString("service_distance"));

				// The preferences get the same values, so a later failed location fix can fall
				// back to this pick.
				editor.putString("latitude", location_lat);
				editor.putString("longitude", location_lon);
				editor.putString("cvs_name",
						data.getExtras().getString("backaddress"));
				editor.putString("cvs_no", data.getExtras().getString("cvs_no"));
				editor.putString("store_tel",
						data.getExtras().getString("store_tel"));
				editor.commit();

				loadimg.setVisibility(View.VISIBLE);
				loadtext.setVisibility(View.VISIBLE);
				mPullMyScrollView.setVisibility(View.INVISIBLE);
				layout_renetwork.setVisibility(View.GONE);
				ty_index();
				// Closes whichever dialog confirmDeleteDialog last referred to, such as the
				// no-store or location-failure prompt that opened the address search.
				if (confirmDeleteDialog != null) {
					confirmDeleteDialog.dismiss();
				}
				break;
			case 107:// 门店切换

				System.out.println("shopapp选择门店更新:"
						+ data.getExtras().getString("selectshop"));
				// Request 107 only relabels the current shop and reloads. The store number used by
				// ty_index is whatever the application object already holds.
				currentshop.setText(data.getExtras().getString("selectshop"));
				ty_index();
				break;

			case 117:
				tv_locationAddress.setText(data.getExtras().getString(
						"location_name"));
				location_lat = data.getExtras().getString("location_lat");
				location_lon = data.getExtras().getString("location_lon");

				// Coordinates from request 117 go through the store lookup, which picks the store
				// before the page loads.
				ty_storelist(data.getExtras().getString("location_lat"), data
						.getExtras().getString("location_lon"));
				break;
			default:
				break;
			}

		}

	}

	private void ty_index() {
		// Cleared at the start, so from now on each onResume reloads the page, even if this
		// request fails.
		isFirstCreate = false;
		System.out.println("shopapp当前门店cvs:"
				+ DemoApplication.getInstance().getTuuyuu_cvs_no());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cvs_no", DemoApplication.getInstance()
					.getTuuyuu_cvs_no());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posts the current store number to /index with the session id, and parses a status "0"
		// response in stages. Other statuses and network errors show the retry panel and make the
		// title bar opaque.
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST, getResources()
						.getString(R.string.address_base) + "/index",
				jsonObject, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("shopapp ty_index:"
								+ response.toString());
						if (response.optString("status").equals("0")) {
							// Coupons are requested on each successful load until loadCoupon has
							// shown a non-empty list once.
							if (!isAlertCouponlist) {
								loadCoupon();
							}

							// 解析购物车促销信息
							try {
								// Cart promotions are parsed in their own try, so a missing
								// promo_cart_list skips only this part. The second print also
								// needs promo_list, and its absence likewise ends this block
								// before the list is stored. Each entry's amount, tag, info and
								// ptag become a CartPrompItem, and the new list replaces the one
								// in the application object.
								JSONArray arry_promp = response
										.getJSONArray("promo_cart_list");
								System.out
										.println("shopapp promo_cart_list:"
												+ arry_promp.toString());
								System.out
										.println("shopapp promo_cart_list:"
												+ response
														.getJSONArray(
																"promo_list")
														.toString());
								ArrayList<CartPrompItem> cart_promp_list = new ArrayList<CartPrompItem>();
								for (int i = 0; i < arry_promp.length(); i++) {

									JSONObject jo_promp = arry_promp
											.getJSONObject(i);
									CartPrompItem cpi = new CartPrompItem();
									cpi.setAmount(jo_promp.optString("amount"));
									cpi.setTag(jo_promp.optString("tag"));
									cpi.setInfo(jo_promp.optString("info"));
									cpi.setPtag(jo_promp.optString("ptag"));
									cart_promp_list.add(cpi);

								}

								DemoApplication.getInstance().setCartPrompList(
										cart_promp_list);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							// 获取状态栏高度
							Rect rectangle = new Rect();
							// The top of the window's visible frame gives the status bar height,
							// which is also stored in CartHelper's static field.
							Window window = getWindow();
							window.getDecorView().getWindowVisibleDisplayFrame(
									rectangle);
							statusHeight = rectangle.top;
							CartHelper.statusHeight = statusHeight;

							layout_renetwork.setVisibility(View.GONE);
							mPullMyScrollView.setVisibility(View.VISIBLE);
							// 轮播图
							try {
								// The banner is built once per instance. Each entry's img_url goes
								// into the image list. Its transf_param, name and type go into a
								// map under trans_param, name and type, at the same index as the
								// image.
								if (isFreshOnce) {
									JSONArray ja = response
											.getJSONArray("home_show");
									List<String> imageUrls = new ArrayList<String>();
									List<Map<String, String>> webUrls = new ArrayList<Map<String, String>>();
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = ja.getJSONObject(i);
										System.out.println("shopapp轮播url:"
												+ jo.toString());
										String img_url = jo
												.optString("img_url");
										imageUrls.add(img_url);
										String web_url = jo
												.optString("transf_param");
										String web_name = jo.optString("name");
										String web_type = jo.optString("type");
										Map<String, String> map = new HashMap<String, String>();
										map.put("trans_param", web_url);
										map.put("name", web_name);
										map.put("type", web_type);
										webUrls.add(map);
									}
									slideView.initImg(imageUrls);
									slideView.initWebUrls(webUrls);
									isFreshOnce = false;
								}
								// Cleared before refilling, so this load's arrays replace the
								// previous ones.
								hotsell_warelist.clear();
								hotsell_purchaselist.clear();
								hotsell_jb.clear();
								// 判断外卖是否打烊
								System.out.println("shopapp index打样时间:"
										+ response.optString("is_opening"));
								// Stored before the tiles load. The add-to-cart checks, the cart
								// badge and the cart button below all read it.
								DemoApplication.getInstance().setIsOpen(
										response.optString("is_opening"));

								// Each category tile gets its image URL from its own response key;
								// optString turns a missing key into an empty string.
								DemoApplication
										.getInstance()
										.loadBitmaps(
												img_tjzq,
												response.optString("specialarea"),
												ByklVolley
														.getInstance(
																getApplicationContext())
														.getRequestQueue());
								DemoApplication
										.getInstance()
										.loadBitmaps(
												img_dejbj,
												response.optString("second"),
												ByklVolley
														.getInstance(
																getApplicationContext())
														.getRequestQueue());
								DemoApplication
										.getInstance()
										.loadBitmaps(
												img_mzq,
												response.optString("give"),
												ByklVolley
														.getInstance(
																getApplicationContext())
														.getRequestQueue());
								DemoApplication
										.getInstance()
										.loadBitmaps(
												img_xpyj,
												response.optString("new"),
												ByklVolley
														.getInstance(
																getApplicationContext())
														.getRequestQueue());
								DemoApplication
										.getInstance()
										.loadBitmaps(
												img_zjms,
												response.optString("newchecken2"),
												ByklVolley
														.getInstance(
																getApplicationContext())
														.getRequestQueue());
								DemoApplication
										.getInstance()
										.loadBitmaps(
												img_sskc,
												response.optString("newfastfood"),
												ByklVolley
														.getInstance(
																getApplicationContext())
														.getRequestQueue());
								DemoApplication
										.getInstance()
										.loadBitmaps(
												img_hpmb,
												response.optString("newbood"),
												ByklVolley
														.getInstance(
																getApplicationContext())
														.getRequestQueue());
								DemoApplication
										.getInstance()
										.loadBitmaps(
												img_xzgz,
												response.optString("mousse"),
												ByklVolley
														.getInstance(
																getApplicationContext())
														.getRequestQueue());
								DemoApplication
										.getInstance()
										.loadBitmaps(
												img_sg,
												response.optString("oden"),
												ByklVolley
														.getInstance(
																getApplicationContext())
														.getRequestQueue());
								DemoApplication
										.getInstance()
										.loadBitmaps(
												img_mzbj,
												response.optString("buity"),
												ByklVolley
														.getInstance(
																getApplicationContext())
														.getRequestQueue());

								System.out.println("menubotton12:"
										+ response.optString("menubutton14"));
								System.out.println("menubotton2:"
										+ response.optString("buity"));
								// 功能图标
								if (!response.optString("menubutton11").equals(
										"")) {
									DemoApplication
											.getInstance()
											.loadBitmaps(
													index_icon_1,
													response.optString("menubutton14"),
													ByklVolley
															.getInstance(
																	getApplicationContext())
															.getRequestQueue());
									DemoApplication
											.getInstance()
											.loadBitmaps(
													index_icon_2,
													response.optString("menubutton11"),
													ByklVolley
															.getInstance(
																	getApplicationContext())
															.getRequestQueue());
									DemoApplication
											.getInstance()
											.loadBitmaps(
													index_icon_3,
													response.optString("menubutton12"),
													ByklVolley
															.getInstance(
																	getApplicationContext())
															.getRequestQueue());
									DemoApplication
											.getInstance()
											.loadBitmaps(
													index_icon_4,
													response.optString("menubutton13"),
													ByklVolley
															.getInstance(
																	getApplicationContext())
															.getRequestQueue());
									DemoApplication
											.getInstance()
											.loadBitmaps(
													index_icon_joinmoney,
													response.optString("menubutton16"),
													ByklVolley
															.getInstance(
																	getApplicationContext())
															.getRequestQueue());
									DemoApplication
											.getInstance()
											.loadBitmaps(
													index_icon_score,
													response.optString("menubutton17"),
													ByklVolley
															.getInstance(
																	getApplicationContext())
															.getRequestQueue());
									DemoApplication
											.getInstance()
											.loadBitmaps(
													index_icon_sign,
													response.optString("menubutton19"),
													ByklVolley
															.getInstance(
																	getApplicationContext())
															.getRequestQueue());
									DemoApplication
											.getInstance()
											.loadBitmaps(
													index_icon_sendself,
													response.optString("menubutton15"),
													ByklVolley
															.getInstance(
																	getApplicationContext())
															.getRequestQueue());
									DemoApplication
											.getInstance()
											.loadBitmaps(
													index_icon_ljzx,
													response.optString("menubutton18"),
													ByklVolley
															.getInstance(
																	getApplicationContext())
															.getRequestQueue());
									DemoApplication
											.getInstance()
											.loadBitmaps(
													index_icon_wdjf,
													response.optString("menubutton20"),
													ByklVolley
															.getInstance(
																	getApplicationContext())
															.getRequestQueue());

								}
								// Delivery settings are copied into the application object as
								// strings. There are two tiers, each with a distance, a freight
								// and a free-delivery threshold.
								DemoApplication
										.getInstance()
										.setTuuyuu_service_distance(
												response.optString("service_distance"));
								DemoApplication.getInstance().setInitial_price(
										response.optString("initial_price"));
								DemoApplication.getInstance().setFreight(
										response.optString("freight"));
								// 多门店运费
								System.out.println("SSSSSSSSSSSSSSSSS:"
										+ response.optString("distance1") + "---"
										+ response.optString("distance2"));
								DemoApplication.getInstance().setFreight1(
										response.optString("freight1"));
								DemoApplication.getInstance().setFreight2(
										response.optString("freight2"));
								DemoApplication.getInstance().setFree_freight1(
										response.optString("free_freight1"));
								DemoApplication.getInstance().setFree_freight2(
										response.optString("free_freight2"));
								DemoApplication.getInstance().setDistance1(
										response.optString("distance1"));
								DemoApplication.getInstance().setDistance2(
										response.optString("distance2"));

								// Builds the tier text from six values, each passed through
								// NumberUtils.format with 1 and then getNoZero. The pattern is:
								// freight under distance1 km costs freight1 yuan, free from
								// free_freight1; under distance2 km it costs freight2 yuan, free
								// from free_freight2. setFreightMsg below shows only the range
								// freight1-freight2.
								DemoApplication
										.getInstance()
										.setFreightMsg2(
												"运费<"
														+ DemoApplication
																.getInstance()
																.getNoZero(
																		NumberUtils
																				.format(
																						response.optString("distance1"),
																						1))
														+ "km-"
														+ DemoApplication
																.getInstance()
																.getNoZero(
																		NumberUtils
																				.format(
																						response.optString("freight1"),
																						1))
														+ "元("
														+ DemoApplication
																.getInstance()
																.getNoZero(
																		NumberUtils
																				.format(
																						response.optString("free_freight1"),
																						1))
														+ "元免)"
														+ ",<"
														+ DemoApplication
																.getInstance()
																.getNoZero(
																		NumberUtils
																				.format(
																						response.optString("distance2"),
																						1))
														+ "km-"
														+ DemoApplication
																.getInstance()
																.getNoZero(
																		NumberUtils
																				.format(
																						response.optString("freight2"),
																						1))
														+ "元("
														+ DemoApplication
																.getInstance()
																.getNoZero(
																		NumberUtils
																				.format(
																						response.optString("free_freight2"),
																						1)) + "元免)"

										);
								DemoApplication
										.getInstance()
										.setFreightMsg(
												"另需配送费¥"
														+ DemoApplication
																.getInstance()
																.getNoZero(
																		NumberUtils
																				.format(
																						response.optString("freight1"),
																						1))
														+ "-"
														+ DemoApplication
																.getInstance()
																.getNoZero(
																		NumberUtils
																				.format(
																						response.optString("freight2"),
																						1)) + "元");
								System.out.println("shopapp 多运费:"
										+ DemoApplication.getInstance()
												.getFreightMsg());
								// 解析出特色新鲜
								JSONArray data_special = response
										.getJSONArray("special_goods");

								// special_goods, seckill and sp_offer are read with getJSONArray,
								// which throws when a key is missing. Parsing then stops, and the
								// catch below only hides the loading animation.
								for (int i = 0; i < data_special.length(); i++) {
									hotsell_warelist.add(data_special
											.getJSONObject(i));
								}
								freshHotSellUI(hotsell_warelist);

								// 解析出秒杀
								JSONArray data_seckill = response
										.getJSONArray("seckill");
								for (int i = 0; i < data_seckill.length(); i++) {
									hotsell_purchaselist.add(data_seckill
											.getJSONObject(i));
								}
								System.out.println("shopapp seckill lenth:"
										+ hotsell_purchaselist.size());
								// 解析出惊爆价
								JSONArray data_jb = response
										.getJSONArray("sp_offer");
								for (int i = 0; i < data_jb.length(); i++) {
									hotsell_jb.add(data_jb.getJSONObject(i));
								}

								// Seckill items take the strip whenever there are any. sp_offer
								// items are used only when seckill is empty, and with neither the
								// section stays hidden.
								layout_purchase.setVisibility(View.GONE);

								if (hotsell_purchaselist.size() > 0) {
									initHistoryLayout(hotsell_purchaselist);
								} else if (hotsell_jb.size() > 0) {
									initHistoryLayout(hotsell_jb);
								} else {
									layout_purchase.setVisibility(View.GONE);
								}

								System.out.println("shopapp秒杀数量:"
										+ data_seckill.length());
								System.out.println("shopapp惊爆数量:"
										+ data_jb.length());
								System.out.println("shopapp============:"
										+ response.optString("seckill_time"));
								// 解析秒杀和惊爆时间
								if (data_seckill.length() == 0 && data_jb.length() > 0) {
									// sp_offer items hide the countdown and label the section
									// as sp_offer only when no seckill items were placed in
									// the list.
									secondlayout.setVisibility(View.GONE);
									label_second.setText("惊爆价");
								} else {
									// seckill_time must be an integer string, as Integer.valueOf
									// requires. Once isBeginseckill is true, the handler counts
									// seckilltime down each second.
									if (data_seckill.length() > 0) {
										// 秒杀的话,有剩余时间,立即显示
										seckilltime = Integer
												.valueOf(response
														.optString("seckill_time"));
										isBeginseckill = true;
										secondlayout
												.setVisibility(View.VISIBLE);
										label_second.setText("优选秒杀");
									} else {
										secondlayout.setVisibility(View.GONE);

									}
								}
								// On success, the loading animation is hidden, the content is
								// shown and the title bar is reset to transparent. The cart button
								// shows for isOpen "1", hides for "0", and is left unchanged for
								// any other value.
								loadimg.setVisibility(View.GONE);
								loadtext.setVisibility(View.GONE);
								mPullMyScrollView.setVisibility(View.VISIBLE);
								indexlayout_bg.setAlpha(0);
								if (DemoApplication.getInstance().getIsOpen()
										.equals("1")) {
									index_cart.setVisibility(View.VISIBLE);
								} else if (DemoApplication.getInstance()
										.getIsOpen().equals("0")) {
									// 外卖打烊了,隐藏购物车按钮
									index_cart.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loadimg.setVisibility(View.GONE);
								System.out.println("shopapp index解析");
							}

						} else {
							layout_renetwork.setVisibility(View.VISIBLE);
							loadimg.setVisibility(View.GONE);
							loadtext.setVisibility(View.GONE);
							mPullMyScrollView.setVisibility(View.INVISIBLE);
							indexlayout_bg.setAlpha(1.0f);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("ty index:" + error.toString());
						layout_renetwork.setVisibility(View.VISIBLE);
						mPullMyScrollView.setVisibility(View.INVISIBLE);
						loadimg.setVisibility(View.GONE);
						loadtext.setVisibility(View.GONE);
						indexlayout_bg.setAlpha(1.0f);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}

	// 倒计时线程
	public class MyThread implements Runnable {
		@Override
		public void run() {
			// Loops until the activity is destroyed, posting a tick about every second. The handler
			// drops ticks while no countdown is running.
			while (countdownRunning) {
				// Any exception, including an interrupt, is swallowed, and the loop continues
				// while countdownRunning is true.
				try {
					Thread.sleep(1000); // 线程暂停1秒，单位毫秒
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);// 发送消息
				} catch (Exception e) {
				}
			}
		}
	}

	// 签到
	private void initPopuWindow1(String isSign) {
		// 签到结果页
		Intent intent = new Intent();
		// Opens SignActivity with signtype "1" after a successful sign-in and "0" otherwise.
		intent.setClass(getApplicationContext(), SignActivity.class);
		intent.putExtra("signtype", isSign);
		startActivity(intent);
	}

	// 检查版本更新
	private void showUpDate() {
		getSeven();
	};

	private void getSeven() {
		// Fetches the published version text from update_base plus /app/androidversionnew.txt,
		// decoding the bytes with the platform default charset. Any difference from the
		// androidversion string resource, including extra whitespace, shows a non-cancellable
		// update dialog. Failures are ignored.
		String url = getString(R.string.update_base) + "/app/androidversionnew.txt";
		RestClient.asyPost(this, url, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers,
							final byte[] bytes) {
						System.out.println("从七牛获取3:" + new String(bytes));

						if (!new String(bytes).equals(getResources().getString(
								R.string.androidversion))) {
							confirmDeleteDialog_update = new AlertDialog.Builder(
									IndexActivity.this).create(); // 先得到构造器
							confirmDeleteDialog_update.show();
							confirmDeleteDialog_update.getWindow()
									.setContentView(
											R.layout.activity_indexupdate_dialog); // 设置弹出框加载的布局
							confirmDeleteDialog_update
									.setCanceledOnTouchOutside(false);
							confirmDeleteDialog_update.setCancelable(false);
							TextView tv_confirm_delete = (TextView) confirmDeleteDialog_update
									.getWindow().findViewById(
											R.id.tv_confirm_delete);
							TextView tv_confirm_cancel = (TextView) confirmDeleteDialog_update
									.getWindow().findViewById(
											R.id.tv_cancel_delete);
							TextView view = (TextView) confirmDeleteDialog_update
									.getWindow().findViewById(R.id.title);
							final TextView msg = (TextView) confirmDeleteDialog_update
									.getWindow().findViewById(R.id.msg);

							tv_confirm_cancel
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											confirmDeleteDialog_update.dismiss();
										}
									});

							tv_confirm_delete
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// getFileFromSeven sets isupdate back to true at its
											// start, so later taps on the button open the download
											// again.
											if (isupdate) {
												isupdate = false;
												getFileFromSeven(msg,
														new String(bytes));
											}
										}
									});
						}

					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
					}
				});
	}

	/**
	 * Builds the download URL from update_base, /app/SHOPAPPv, the fetched version text and .apk,
	 * and offers it to a browser through a chooser. When no activity can view the URL, a toast
	 * asks for a browser instead.
	 */
	private void getFileFromSeven(TextView msg, String newversion) {
		isupdate = true;
		Intent intent1 = new Intent();
		intent1.setAction(Intent.ACTION_VIEW);
		intent1.setData(Uri.parse(getString(R.string.update_base) + "/app/SHOPAPPv"
				+ newversion + ".apk"));
		// 跳转到浏览器下载
		if (intent1.resolveActivity(getPackageManager()) != null) {
			startActivity(Intent.createChooser(intent1, "请选择浏览器"));
		} else {
			Toast.makeText(this, "没有匹配的程序，请安装浏览器", Toast.LENGTH_LONG).show();
		}
	}

	private void load_animation() {

		// Builds a looping frame animation from drawables dh1 to dh5 at 200 ms each, so one cycle
		// lasts 1000 ms. Frames are looked up by name: getIdentifier returns 0 for a missing name
		// and getDrawable then throws, so all five must exist.
		AnimationDrawable anim = new AnimationDrawable();
		for (int i = 1; i <= 5; i++) {
			String uri = "dh" + i;
			// 取得id
			int id = getResources().getIdentifier(uri, "drawable",
					getPackageName());
			// 取得drawable
			Drawable drawable = getResources().getDrawable(id);
			// 添加frame
			anim.addFrame(drawable, 200);
		}
		anim.setOneShot(false);
		loadimg.setImageDrawable(anim);
		anim.start();
	}

	// 根据滚动距离改变标题栏透明度
	public void indexlayoutchangeColor(int y1, int y2) {
		// Sets the title-bar background alpha to y1/y2 after clamping y1 at zero; scrolling 150 of
		// 300 pixels gives 0.5. Float division means a y2 of 0 yields Infinity, or NaN when y1 is
		// also 0, rather than an exception.
		if (y1 < 0) {
			y1 = 0;
		}
		if (y1 < y2) {

			indexlayout_bg.setAlpha(Float.valueOf(y1 + "")
					/ Float.valueOf(y2 + ""));
		} else {
			indexlayout_bg.setAlpha(Float.valueOf(y1 + "")
					/ Float.valueOf(y2 + ""));
		}
	}

	public void indexlayoutchangeColorback() {
		indexlayout.setBackgroundColor(getResources().getColor(R.color.color_null));
	}

	// 分享给好友
	private void shareFriend() {
		// Asks /sharelink for a link when logged in. Status "0" opens ShareSelectActivity with
		// url, title and subhead. Status "202" logs in again, retrying on success or opening the
		// login screen on failure. Other statuses and network errors show the generic error toast.
		// Without a login, the login screen opens directly.
		if (DemoApplication.getInstance().isLogined()) {
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
					Request.Method.POST, getResources().getString(
							R.string.address_base)
							+ "/sharelink", null,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							System.out.println("shopapp sharelink success:"
									+ response.toString());
							if (response.optString("status").equals("0")) {
								Intent intent_share = new Intent(
										getApplicationContext(),
										ShareSelectActivity.class);
								intent_share.putExtra("url",
										response.optString("url"));
								intent_share.putExtra("title",
										response.optString("title"));
								intent_share.putExtra("subhead",
										response.optString("subhead"));
								startActivity(intent_share);
							} else if (response.optString("status").equals(
									"202")) {
								DemoApplication.getInstance().ty_zd_login(
										new OutoLoginInterface() {
											@Override
											public void LoginSuccess() {
												shareFriend();
											}

											@Override
											public void LoginFail() {
												Intent intent = new Intent(
														getApplicationContext(),
														LoginActivity.class);
												startActivity(intent);

											}

											@Override
											public void LoginNoNetWork() {

											}
										});
							} else {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.text_error_exception),
										1000).show();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.text_error_exception),
									1000).show();
							System.out.println("shopapp fail:" + error.toString());
						}
					}) {
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type",
							"application/json; charset=UTF-8");
					headers.put("SessionID", DemoApplication.getInstance()
							.getTuuuu_session_id());
					return headers;
				}
			};
			ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
					.add(jsonRequest);

		} else {
			Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
			startActivity(intent);

		}
	}

	/**
	 * 刷新购物车数字
	 */
	public void freshCartCount() {
		// 购物车商品金额
		float tempcartmoney = 0;
		// Recounts the badge from the shared cart list on each call instead of keeping a running
		// total. Counts and prices are parsed with Integer.valueOf and Float.valueOf, so they must
		// be numeric strings. Example: counts "2" and "1" at prices "3.5" and "10" give a badge of
		// 3 and a money total of 17.0.
		float tempwareprice;
		// 购物车商品个数
		int tempcartcount = 0;
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList()
				.size(); i++) {
			tempcartcount += Integer.valueOf(DemoApplication.getInstance()
					.getCartWareList().get(i).getWareCount());
			tempwareprice = Float.valueOf(DemoApplication.getInstance()
					.getCartWareList().get(i).getMobileSellPrice());
			tempcartmoney += Float.valueOf(DemoApplication.getInstance()
					.getCartWareList().get(i).getWareCount())
					* tempwareprice;
		}
		tv_cartcount.setText(tempcartcount + "");

		// An empty cart switches to the empty-cart icon and hides the badge. A closed store
		// (isOpen "0") hides the badge even when the cart has items.
		if (tempcartcount == 0) {
			index_cart.setImageResource(R.drawable.icon_classification_cart_no);
			tv_cartcount.setVisibility(View.INVISIBLE);
		} else {
			index_cart.setImageResource(R.drawable.icon_classification_cart);
			tv_cartcount.setVisibility(View.VISIBLE);
		}
		if (DemoApplication.getInstance().getIsOpen().equals("0")) {
			tv_cartcount.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 购物车加数字变大动画
	 */
	private void animation_cartscale() {
		// Grows the cart icon to 1.3 times its size about its centre over 200 ms; the end listener
		// then shrinks it back over another 200 ms. clearAnimation first cancels any running
		// pulse, so quick repeated adds restart it.
		Animation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);
		final Animation animation2 = new ScaleAnimation(1.3f, 1f, 1.3f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation2.setDuration(200);
		index_cart.clearAnimation();
		index_cart.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				index_cart.startAnimation(animation2);
			}
		});
	}


	/**
	 * 首页优惠券领取
	 */
	public void loadCoupon() {
		// Posts the store number with type "1" to /challengecoupon2. A non-empty coupon array
		// opens IndexCouponActivity once. count holds the number of coupons, and each coupon's
		// title, valid_time, full, off and description go under keys suffixed with its index; two
		// coupons give count "2", title0 and title1. An empty array shows nothing and leaves
		// isAlertCouponlist false. A missing array is printed, and a network error shows the
		// generic error toast.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cvs_no", DemoApplication.getInstance()
					.getTuuyuu_cvs_no());
			jsonObject.put("type", "1");// 1显示我的领取信息

		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Request.Method.POST, getResources()
						.getString(R.string.address_base)
						+ "/challengecoupon2", jsonObject,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("shopapp 首页领卷中心:"
								+ response.toString());
						try {

							JSONArray ja = response.getJSONArray("coupon");
							if (ja.length() > 0) {
								isAlertCouponlist = true;
								Intent intent = new Intent(IndexActivity.this,
										IndexCouponActivity.class);
								intent.putExtra("count",
										ja.length() + "");

								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									intent.putExtra(
											"title" + i,
											jo.optString("title") + "");
									intent.putExtra("valid_time" + i, jo.optString("valid_time") + "");
									intent.putExtra("full" + i, jo.optString("full") + "");
									intent.putExtra("off" + i, jo.optString("off") + "");
									intent.putExtra("description" + i, jo.optString("description") + "");
								}
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.text_error_exception),
								1000).show();
						System.out.println("shopapp fail:" + error.toString());

					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue()
				.add(jsonRequest);
	}
}

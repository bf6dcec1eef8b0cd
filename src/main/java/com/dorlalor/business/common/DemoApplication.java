package com.dorlalor.business.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.LruCache;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dorlalor.business.R;
import com.dorlalor.business.request.CartPrompItem;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.MD5Tools;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 应用全局状态：会话、本地购物车、当前门店、运费与起送价、图片加载。
 */
public class DemoApplication extends BaseApplication {

	private static DemoApplication instance;

	/** Date-time text used by the server and the order screens. */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// ---------------- 会话 ----------------
	private String tuuuu_session_id = "";

	// ---------------- 本地购物车 ----------------
	private ArrayList<CartWareItem> cartWareList = new ArrayList<CartWareItem>();
	private ArrayList<CartPrompItem> cartPrompList = new ArrayList<CartPrompItem>();

	// ---------------- 当前门店 ----------------
	private String tuuyuu_cvs_no = "";
	private String tuuyuu_cvs_name = "";
	private String tuuyuu_tel = "";
	private String tuuyuu_cvs_no_lat = "";
	private String tuuyuu_cvs_no_lon = "";
	private String tuuyuu_service_distance = "";
	private String isOpen = "";
	private String currentTimeMills = "";

	// ---------------- 运费与起送价（来自 /index） ----------------
	private String initial_price = "";
	private String freight = "0";
	private String freight1 = "0";
	private String freight2 = "0";
	private String free_freight1 = "0";
	private String free_freight2 = "0";
	private String distance1 = "0";
	private String distance2 = "0";
	private String freightMsg = "";
	private String freightMsg2 = "";

	// ---------------- 图片缓存 ----------------
	private LruCache<String, Bitmap> memoryCache;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	// ======================== 会话与登录 ========================

	public String getTuuuu_session_id() {
		return tuuuu_session_id;
	}

	public void setTuuuu_session_id(String tuuuu_session_id) {
		this.tuuuu_session_id = tuuuu_session_id;
	}

	/**
	 * Logged in means a phone number and password are saved in "data_file" (written by the login
	 * screens, cleared to "" on logout). The session itself may still be empty or expired.
	 */
	public boolean isLogined() {
		SharedPreferences sp = getSharedPreferences("data_file", Context.MODE_PRIVATE);
		return !sp.getString("phoneNo", "").equals("")
				&& !sp.getString("passWord", "").equals("");
	}

	/**
	 * 自动登录：replays /login with the saved phone number and password (saved as MD5(password)),
	 * built as LoginActivity builds it, stores the new session id and reports through the callback.
	 * Without saved credentials it fails at once.
	 */
	public void ty_zd_login(final OutoLoginInterface outoLoginInterface) {
		SharedPreferences sp = getSharedPreferences("data_file", Context.MODE_PRIVATE);
		String phoneNo = sp.getString("phoneNo", "");
		String passWord = sp.getString("passWord", "");
		if (phoneNo.equals("") || passWord.equals("")) {
			outoLoginInterface.LoginFail();
			return;
		}
		String rid = JPushInterface.getRegistrationID(getApplicationContext());
		JSONObject jsonObject = new JSONObject();
		try {
			String ran = getSixCode();
			jsonObject.put("tel_no", phoneNo);
			jsonObject.put("user_password", MD5Tools.MD5(passWord + MD5Tools.MD5(ran)));
			jsonObject.put("stamp", MD5Tools.MD5(ran));
			jsonObject.put("push_channel_id", rid);
			jsonObject.put("push_user_id", "");
			jsonObject.put("device_type", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getString(R.string.address_base) + "/login", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu 自动登录:" + response.toString());
						if (response.optString("status").equals("0")) {
							setTuuuu_session_id(response.optString("session_id"));
							outoLoginInterface.LoginSuccess();
						} else {
							outoLoginInterface.LoginFail();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("tuuyuu 自动登录 fail:" + error.toString());
						outoLoginInterface.LoginNoNetWork();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				return jsonHeaders("0");
			}
		};
		ByklVolley.getInstance(this).getRequestQueue().add(jsonRequest);
	}

	/** The headers of the app's JSON requests, with the given session id. */
	private static Map<String, String> jsonHeaders(String sessionId) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		headers.put("Content-Type", "application/json; charset=UTF-8");
		headers.put("SessionID", sessionId);
		return headers;
	}

	/**
	 * 六位随机数字，登录时用作 stamp 的原文。
	 */
	public String getSixCode() {
		Random random = new Random();
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			code.append(random.nextInt(10));
		}
		return code.toString();
	}

	// ======================== 本地购物车 ========================

	public ArrayList<CartWareItem> getCartWareList() {
		return cartWareList;
	}

	/**
	 * Keeps the given list itself; callers go on editing it through getCartWareList().
	 */
	public void setCartWareList(ArrayList<CartWareItem> cartWareList) {
		this.cartWareList = cartWareList;
	}

	public ArrayList<CartPrompItem> getCartPrompList() {
		return cartPrompList;
	}

	public void setCartPrompList(ArrayList<CartPrompItem> cartPrompList) {
		this.cartPrompList = cartPrompList;
	}

	/**
	 * The cart line whose WareID_second is the key: product_no for a main line, product_no+"_" for
	 * a second-item add-on line. Null when the key is not in the cart.
	 */
	private CartWareItem findCartLine(String key) {
		for (int i = 0; i < cartWareList.size(); i++) {
			if (key.equals(cartWareList.get(i).getWareID_second())) {
				return cartWareList.get(i);
			}
		}
		return null;
	}

	private int lineCount(String key) {
		CartWareItem line = findCartLine(key);
		return line == null ? 0 : Integer.valueOf(line.getWareCount());
	}

	/**
	 * 加入购物车一件：an existing line with this key goes up by one, otherwise the item (count
	 * "1") is added as a new line.
	 */
	public void addCartCount(CartWareItem cartWareItem, String wareID) {
		CartWareItem line = findCartLine(wareID);
		if (line != null) {
			line.setWareCount((Integer.valueOf(line.getWareCount()) + 1) + "");
		} else {
			cartWareList.add(cartWareItem);
		}
	}

	/**
	 * 减少购物车一件：the line with this key goes down by one and is removed at zero.
	 */
	public void disCartCount(String wareID) {
		CartWareItem line = findCartLine(wareID);
		if (line == null) {
			return;
		}
		int count = Integer.valueOf(line.getWareCount()) - 1;
		if (count <= 0) {
			cartWareList.remove(line);
		} else {
			line.setWareCount(count + "");
		}
	}

	/**
	 * Shows the cart count of one key in a list cell: with a count the number and the "-" button
	 * are shown; without, the text is "0" (callers parse it) and both are hidden. The "+" button is
	 * left as the cell set it.
	 */
	public void setWareCell(TextView cartcount, ImageView addcartimg, ImageView discartimg,
			String wareID) {
		int count = lineCount(wareID);
		cartcount.setText(count + "");
		if (count > 0) {
			cartcount.setVisibility(View.VISIBLE);
			discartimg.setVisibility(View.VISIBLE);
		} else {
			cartcount.setVisibility(View.GONE);
			discartimg.setVisibility(View.GONE);
		}
	}

	/**
	 * 副商品（第二件折扣）的购物车 key：WareID_second of the add-on line whose parent is the given
	 * main key, or "" when there is none.
	 */
	public String getsonWareIDFromFarWare(String farWareID) {
		for (int i = 0; i < cartWareList.size(); i++) {
			if (farWareID.equals(cartWareList.get(i).getWareID_fa())) {
				return cartWareList.get(i).getWareID_second();
			}
		}
		return "";
	}

	/**
	 * After the main line changed: every add-on line under it is cut down to the main count, and
	 * removed when the main line is gone.
	 */
	public void updateSonWareFromFarWare(String farWareID) {
		int farCount = lineCount(farWareID);
		for (int i = cartWareList.size() - 1; i >= 0; i--) {
			CartWareItem son = cartWareList.get(i);
			if (farWareID.equals(son.getWareID_fa())) {
				if (farCount <= 0) {
					cartWareList.remove(i);
				} else if (Integer.valueOf(son.getWareCount()) > farCount) {
					son.setWareCount(farCount + "");
				}
			}
		}
	}

	/**
	 * Whether the line with this key may go up by one: always for a main line; for an add-on line
	 * only while its main line has more.
	 */
	public boolean isWarefarEachWareson(String wareID) {
		CartWareItem line = findCartLine(wareID);
		if (line == null || line.getWareID_fa() == null || line.getWareID_fa().equals("")) {
			return true;
		}
		return lineCount(line.getWareID_fa()) > Integer.valueOf(line.getWareCount());
	}

	/**
	 * 换购商品刷新：redraws the add-on cells of the visible row whose "id" is wareID, in the order
	 * of that row's "promo_product" array, as the list adapters built them.
	 */
	public void updateView_huangou(ArrayList<Map<String, Object>> data,
			PullToRefreshGridView gridView, String wareID) {
		GridView grid = gridView.getRefreshableView();
		int first = grid.getFirstVisiblePosition();
		for (int i = 0; i < grid.getChildCount(); i++) {
			int position = first + i;
			if (position >= data.size() || data.get(position).get("id") == null
					|| !data.get(position).get("id").toString().equals(wareID)) {
				continue;
			}
			Object promo = data.get(position).get("promo_product");
			LinearLayout layout_gift = (LinearLayout) grid.getChildAt(i).findViewById(R.id.layout_gift);
			if (!(promo instanceof JSONArray) || layout_gift == null) {
				continue;
			}
			JSONArray promo_product = (JSONArray) promo;
			for (int p = 0; p < promo_product.length() && p < layout_gift.getChildCount(); p++) {
				View giftView = layout_gift.getChildAt(p);
				String key = promo_product.optJSONObject(p).optString("product_no") + "_";
				setWareCell((TextView) giftView.findViewById(R.id.huangou_cart_count),
						(ImageView) giftView.findViewById(R.id.addcartimg),
						(ImageView) giftView.findViewById(R.id.discartimg), key);
			}
		}
	}

	/**
	 * 结算前校验库存：POST /cartcheck with every cart line {product_no, count} and the store. On
	 * status "0" getSuccess, then HaveStockQty when every product's stock covers the count of all
	 * its lines together (main and add-on lines of one product share its stock), else NoStockQty.
	 * Another status gives getFail, a network error getNoNetWork.
	 */
	public void ty_cartcheck(final CartCheckInterface cartCheckInterface) {
		JSONObject jsonObject = new JSONObject();
		JSONArray cartCheckArray = new JSONArray();
		try {
			for (int i = 0; i < cartWareList.size(); i++) {
				JSONObject itemJson = new JSONObject();
				itemJson.put("product_no", cartWareList.get(i).getWareID());
				itemJson.put("count", cartWareList.get(i).getWareCount());
				cartCheckArray.put(itemJson);
			}
			jsonObject.put("cartcheck", cartCheckArray);
			jsonObject.put("cvs_no", getTuuyuu_cvs_no());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getString(R.string.address_base) + "/cartcheck", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu ty_cartcheck:" + response.toString());
						if (!response.optString("status").equals("0")) {
							cartCheckInterface.getFail();
							return;
						}
						cartCheckInterface.getSuccess();
						Map<String, Integer> need = new HashMap<String, Integer>();
						for (int i = 0; i < cartWareList.size(); i++) {
							String id = cartWareList.get(i).getWareID();
							int count = Integer.valueOf(cartWareList.get(i).getWareCount());
							need.put(id, need.containsKey(id) ? need.get(id) + count : count);
						}
						boolean haveStock = true;
						JSONArray ja_cartcheck = response.optJSONArray("cartcheck");
						for (int i = 0; ja_cartcheck != null && i < ja_cartcheck.length(); i++) {
							JSONObject jo = ja_cartcheck.optJSONObject(i);
							String id = jo.optString("product_no");
							if (need.containsKey(id)
									&& Integer.valueOf(jo.optString("stock_qty")) < need.get(id)) {
								haveStock = false;
							}
						}
						if (haveStock) {
							cartCheckInterface.HaveStockQty();
						} else {
							cartCheckInterface.NoStockQty();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("tuuyuu ty_cartcheck fail:" + error.toString());
						cartCheckInterface.getNoNetWork();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				return jsonHeaders(getTuuuu_session_id());
			}
		};
		ByklVolley.getInstance(this).getRequestQueue().add(jsonRequest);
	}

	/**
	 * 服务端购物车数量：POST /cartcount (no body) into CartHelper.cartCount, then getSuccess; a
	 * cart_cnt that is not a number gives getFail, a network error getNoNetWork.
	 */
	public void ty_getCartCount(final CartCartInterface cartCartInterface) {
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,
				getString(R.string.address_base) + "/cartcount", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu ty_getCartCount:" + response.toString());
						try {
							CartHelper.cartCount = Integer.valueOf(response.optString("cart_cnt"));
						} catch (NumberFormatException e) {
							cartCartInterface.getFail();
							return;
						}
						cartCartInterface.getSuccess();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("tuuyuu ty_getCartCount fail:" + error.toString());
						cartCartInterface.getNoNetWork();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				return jsonHeaders(getTuuuu_session_id());
			}
		};
		ByklVolley.getInstance(this).getRequestQueue().add(jsonRequest);
	}

	// ======================== 当前门店 ========================

	public String getTuuyuu_cvs_no() {
		return tuuyuu_cvs_no;
	}

	public void setTuuyuu_cvs_no(String tuuyuu_cvs_no) {
		this.tuuyuu_cvs_no = tuuyuu_cvs_no;
	}

	public String getTuuyuu_cvs_name() {
		return tuuyuu_cvs_name;
	}

	public void setTuuyuu_cvs_name(String tuuyuu_cvs_name) {
		this.tuuyuu_cvs_name = tuuyuu_cvs_name;
	}

	public String getTuuyuu_tel() {
		return tuuyuu_tel;
	}

	public void setTuuyuu_tel(String tuuyuu_tel) {
		this.tuuyuu_tel = tuuyuu_tel;
	}

	public String getTuuyuu_cvs_no_lat() {
		return tuuyuu_cvs_no_lat;
	}

	public void setTuuyuu_cvs_no_lat(String tuuyuu_cvs_no_lat) {
		this.tuuyuu_cvs_no_lat = tuuyuu_cvs_no_lat;
	}

	public String getTuuyuu_cvs_no_lon() {
		return tuuyuu_cvs_no_lon;
	}

	public void setTuuyuu_cvs_no_lon(String tuuyuu_cvs_no_lon) {
		this.tuuyuu_cvs_no_lon = tuuyuu_cvs_no_lon;
	}

	/** 配送范围（公里） */
	public String getTuuyuu_service_distance() {
		return tuuyuu_service_distance;
	}

	public void setTuuyuu_service_distance(String tuuyuu_service_distance) {
		this.tuuyuu_service_distance = tuuyuu_service_distance;
	}

	/** 外卖是否营业："1" open, "0" closed (from /index is_opening), "" before the first load. */
	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	/** Start time of the home screen in milliseconds; part of the image disk-cache keys. */
	public String getCurrentTimeMills() {
		return currentTimeMills;
	}

	public void setCurrentTimeMills(String currentTimeMills) {
		this.currentTimeMills = currentTimeMills;
	}

	// ======================== 运费与起送价 ========================

	/** 起送价 */
	public String getInitial_price() {
		return initial_price;
	}

	public void setInitial_price(String initial_price) {
		this.initial_price = initial_price;
	}

	/**
	 * 起送价 for the minimum-order check: "" while the store has none, so callers skip the check
	 * (and parse getInitial_price() only when this is not empty).
	 */
	public String backQiSong() {
		return initial_price == null ? "" : initial_price;
	}

	/** 基础运费 */
	public String gettFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	/** 第一档（distance1 公里内）运费 */
	public String gettFreight1() {
		return freight1;
	}

	public void setFreight1(String freight1) {
		this.freight1 = freight1;
	}

	/** 第二档（distance2 公里内）运费 */
	public String gettFreight2() {
		return freight2;
	}

	public void setFreight2(String freight2) {
		this.freight2 = freight2;
	}

	/** 第一档免运费金额 */
	public void setFree_freight1(String free_freight1) {
		this.free_freight1 = free_freight1;
	}

	/** 第二档免运费金额 */
	public void setFree_freight2(String free_freight2) {
		this.free_freight2 = free_freight2;
	}

	public void setDistance1(String distance1) {
		this.distance1 = distance1;
	}

	public void setDistance2(String distance2) {
		this.distance2 = distance2;
	}

	/** 购物栏运费提示，如 "另需配送费¥3-5元" */
	public String getFreightMsg() {
		return freightMsg;
	}

	public void setFreightMsg(String freightMsg) {
		this.freightMsg = freightMsg;
	}

	/** 结算页两档运费说明，如 "运费<3km-3元(30元免),<5km-5元(50元免)" */
	public String getFreightMsg2() {
		return freightMsg2;
	}

	public void setFreightMsg2(String freightMsg2) {
		this.freightMsg2 = freightMsg2;
	}

	/**
	 * 去掉小数末尾的 0: "3.0" gives "3", "7.50" gives "7.5", "20" stays "20".
	 */
	public String getNoZero(String number) {
		if (number == null || number.indexOf(".") < 0) {
			return number;
		}
		number = number.replaceAll("0+$", "");
		if (number.endsWith(".")) {
			number = number.substring(0, number.length() - 1);
		}
		return number;
	}

	// ======================== 时间 ========================

	/**
	 * Now plus the given minutes, as "yyyy-MM-dd HH:mm:ss".
	 */
	public String getAfterDate(int minutes) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, minutes);
		return new SimpleDateFormat(DATE_FORMAT).format(calendar.getTime());
	}

	/**
	 * The given "yyyy-MM-dd HH:mm:ss" time plus the given minutes, in the same form.
	 */
	public String getAfterDate_HHMMSS(String date, int minutes) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(format.parse(date));
		calendar.add(Calendar.MINUTE, minutes);
		return format.format(calendar.getTime());
	}

	/**
	 * Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05".
	 */
	public String secondToHHMMSS(int second) {
		int hour = second / 3600;
		int minute = second % 3600 / 60;
		int sec = second % 60;
		return String.format("%02d:%02d:%02d", hour, minute, sec);
	}

	/**
	 * Whole minutes between two times given as millisecond strings.
	 */
	public long getTwoTimeDistance(String startMillis, String endMillis) {
		return Math.abs(Long.valueOf(endMillis) - Long.valueOf(startMillis)) / (60 * 1000);
	}

	// ======================== 图片 ========================

	/**
	 * Loads the image at the URL into the view: from memory, else from the disk cache, else through
	 * Volley, keeping the downloaded bytes on disk under hashKeyForDisk(url+"?"+getCurrentTimeMills())
	 * so share screens can read them back with getXCXBitmap. An empty URL leaves the view as it is.
	 */
	public void loadBitmaps(final ImageView imageView, String imageUrl, RequestQueue queue) {
		if (imageView == null || imageUrl == null || imageUrl.equals("")) {
			return;
		}
		final String key = hashKeyForDisk(imageUrl + "?" + getCurrentTimeMills());
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			bitmap = getXCXBitmap(key);
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
			}
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		ImageRequest imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				memoryCache.put(key, response);
				imageView.setImageBitmap(response);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("tuuyuu 图片加载失败:" + error.toString());
					}
				}) {
			@Override
			protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
				saveToDisk(key, response.data);
				return super.parseNetworkResponse(response);
			}
		};
		queue.add(imageRequest);
	}

	/**
	 * Same as loadBitmaps, with the arguments in the order the cart screens pass them.
	 */
	public void getgdjImage(RequestQueue queue, String imageUrl, ImageView imageView) {
		loadBitmaps(imageView, imageUrl, queue);
	}

	/**
	 * MD5 of the text in hex, used as the disk-cache file name.
	 */
	public String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(0xFF & bytes[i]);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}

	/**
	 * The bitmap kept on disk under the key, or null when there is none.
	 */
	public Bitmap getXCXBitmap(String key) {
		File file = new File(getDiskCacheDir(), key);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 清除图片缓存（磁盘与内存）。
	 */
	public void clearDiskLuChacheSize() {
		File[] files = getDiskCacheDir().listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
		memoryCache.evictAll();
	}

	private File getDiskCacheDir() {
		File dir = new File(getCacheDir(), "bitmap");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Runs on Volley's network thread. */
	private void saveToDisk(String key, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(getDiskCacheDir(), key));
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// ======================== 网络 ========================

	/**
	 * Whether a network connection is up.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

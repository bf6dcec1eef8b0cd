/*
 * Shows one fresh-produce product and lets the user buy it alone, by the box, by starting a group
 * or by joining one. onCreate takes the product id from the launch extras, finds the views in init
 * and posts it to fproductinfo. That response fills the page, is kept in c_response and wires the
 * purchase buttons, each of which opens the shared quantity popup that starts
 * OrderFreshStartActivity. onResume loads the group list from fgrouplist: up to two groups are
 * shown inline, and a pageable popup holds the rest. A background thread posts a message every
 * second, and handler uses it on the main thread to count down the group timers, the product timer
 * and the popup list entries.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.TyFreshgrouplistAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.common.OutoLoginInterface;
import com.dorlalor.business.lnn_widgets.ScrollViewForPull;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up in init() rather than through the base class's findViewById() hook, which is
 * overridden further down with an empty body.
 */
public class WareinfoFreshActivity extends BaseFragmentActivity {

	private ImageView ic_back;
	private TextView wareName;
	private TextView warePrice;
	private TextView oldwarePrice;
	private TextView tv_chengxianggou;
	private TextView tv_dandugoumai;
	private TextView tv_faqipindan;
	private TextView tv_hotsale;
	private TextView waresize;
	private ImageView slideView;
	private ImageView freshnogood;

	private TextView chandi;
	private TextView pinming;
	private TextView daxiao;
	PullToRefreshGridView mPullToRefreshGridView_grouplist;

	private TextView staff_name;
	private TextView staff_age;
	private TextView staff_desc;
	private LinearLayout pindanList;
	private LinearLayout commentList;
	private RelativeLayout rl_faqipindan;
	private RelativeLayout rl_chengxianggoumai;
	private RelativeLayout rl_dandugoumai;
	private RelativeLayout rl_hotsale;
	private RelativeLayout rl_anilayout;
	private TextView pindan_count;
	private TextView goodmsg;
	private TextView goodsname_right;
	private TextView count_down;
	private TextView product_sumary;
	private TextView product_peisong;
	private TextView sales_qty;
	private TextView paotui_chengxiang;
	private TextView paotui_pindan;
	private TextView paotui_dandu;
	private TextView cartcount, cartmoney;

	private TextView commentCount;
	private LinearLayout ly_comment;

	private TextView gosettlement;
	private TextView gosettlementno;
	
	private LinearLayout rl_grouplist;
	private RelativeLayout togrouplist;

	private ImageView img_share;
	private LinearLayout cart_promo_list;
	private ImageView cart_discount_btn;
	private ImageView cart_addcount_btn;

	private TextView commentsum;
	private ImageView video;

	private WebView webview;
	private PopupWindow popuWindow1;
	private PopupWindow popuWindow_selectcount;
	private PopupWindow popuWindow_grouplist;
	private PopupWindow popuWindow_addgroup;
	/**
	 * Set in init() from the display height in pixels and used there only as the target of the
	 * start-up scroll.
	 */
	private int screenHeight = 0;// 屏幕高度
	private int statusHeight;
	protected float webviewY = 0;
	protected String strPopImg;
	private ImageView index_cart;
	private TextView tv_cartcount;
	private ScrollView sp;
	private RelativeLayout rl_nostock;

	// 微信分享
	private IWXAPI wxApi;
	/**
	 * Private codes for shareToWeChat, which maps each one to the SDK's scene constant. They only
	 * need to differ from each other (3, 1, 2).
	 */
	private final int WX_SCENE_SESSION = 3;
	private final int WX_SCENE_TIMELINE = 1;
	private final int WX_SCENE_FAVORITE = 2;
	// qq
	private final int QQ_SHARE_TO_FRIEND = 1;
	private final int QQ_SHARE_TO_QZON = 2;

	/**
	 * Filled from sumary_url when the detail response arrives. SharetToQQ sends it as both the
	 * link and the thumbnail URL.
	 */
	private String shareURL = "";
	private String shareTitle = "";
	private String shareDesc = "";

	/**
	 * Built in the detail response from the name parts, unit_price, unit suffix and market_price.
	 * The share icon uses it as both title and description, so it stays empty if the icon is
	 * tapped before the response arrives.
	 */
	private String xcx_msg = "";

	/**
	 * Static handle to the live screen. onCreate sets it and onDestroy clears it, so code that
	 * reads it must allow for null.
	 */
	public static WareinfoFreshActivity instance = null;
	private Bundle bundle;

	/**
	 * The whole fproductinfo response. It is null until that request succeeds. The quantity popup
	 * reads hot-sale fields from it, and the join-group confirm button returns early while it is
	 * null.
	 */
	private JSONObject c_response;

	/**
	 * Seconds left on the product timer. It is seeded from count_down in the detail response and
	 * lowered by one on each handler tick until it reaches 0.
	 */
	private int sum_count_down = 0;
	
	/**
	 * Master switch for the per-second work in handler. onDestroy sets it false so ticks still
	 * queued after destruction change no views.
	 */
	Boolean isLX = true;
	/**
	 * Enables the per-second updates of the popup group list. It becomes true only inside
	 * initPopuWindow_grouplist, which creates adapter in the same main-thread call, so handler
	 * never reaches adapter before it exists.
	 */
	Boolean isLXList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinfo_fresh);

		instance = this;

		// A launch without extras gets an empty Bundle, so the later bundle.getString("wareID")
		// calls return null instead of throwing. The detail request is then skipped because there
		// is no product id to ask for.
		bundle = getIntent().getExtras();
		if (null == bundle) {
			bundle = new Bundle();
			this.init();
		} else {
			this.init();
			getWareinfo();
		}
		
		// The ticker starts after init(), so the timer views already exist when the first message
		// arrives. The thread only posts messages; handler was created on the main thread, so all
		// view updates run there.
		MyThread = new MyThread();
		th = new Thread(MyThread);
		th.start(); 

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The group list is fetched on every resume, not only on creation, so the inline groups
		// and the counts shown reflect any changes made while another screen was on top.
		getFreshOrderList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing both flags makes any message still in the queue a no-op. interrupt() makes the
		// thread's sleep throw, and the catch in MyThread.run returns, which ends the loop.
		instance = null;
		isLXList = false;
		isLX = false;
		th.interrupt();
		th = null;
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// Only listeners that don't need server data are set here. The purchase buttons are wired
		// later, inside the detail response, because their handlers read that response.
		ic_back = (ImageView) findViewById(R.id.ic_back);
		ic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WareinfoFreshActivity.this.finish();
			}
		});

		video = (ImageView) findViewById(R.id.video);
		count_down = (TextView) findViewById(R.id.count_down);
		product_sumary = (TextView) findViewById(R.id.product_sumary);
		product_peisong = (TextView) findViewById(R.id.product_peisong);

		sp = (ScrollView) this.findViewById(R.id.sp);
		ly_comment = (LinearLayout) this.findViewById(R.id.ly_comment);
		commentsum = (TextView) this.findViewById(R.id.commentsum);

		rl_hotsale = (RelativeLayout) this.findViewById(R.id.rl_hotsale);
		tv_hotsale = (TextView) this.findViewById(R.id.tv_hotsale);

		img_share = (ImageView) this.findViewById(R.id.share);
		img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The share icon sends a mini-program card, unlike the image share in
				// shareToWeChat. The page path ends with the product id so the card opens the same
				// item.
				wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
				wxApi.registerApp("YOUR_WX_APP_ID");
				
				WXMiniProgramObject miniProgram = new WXMiniProgramObject();
				miniProgram.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
				miniProgram.userName = "YOUR_MINI_PROGRAM_ID";// 小程序原始id
				miniProgram.path = "pages/youxianding/detail/detail?id=" + bundle.getString("wareID");// 小程序页面路径；
				WXMediaMessage msg = new WXMediaMessage(miniProgram);
				msg.title = xcx_msg;
				msg.description = xcx_msg;
				// The cover is a snapshot of the main image view's drawing cache, shrunk by
				// Bitmap2Bytes. If the image hasn't loaded yet, the snapshot is whatever the view
				// currently shows.
				Bitmap bmp = loadBitmapFromViewBySystem(slideView);
				byte[] dst = Bitmap2Bytes(bmp);
				msg.thumbData = dst;// 小程序消息封面图片
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				req.scene = 1;
				wxApi.sendReq(req);

			}
		});

		cartcount = (TextView) this.findViewById(R.id.number);
		slideView = (ImageView) this.findViewById(R.id.slideshowView);
		// The main image is made square: its height is set to the screen width in pixels, e.g.
		// 1080 px on a 1080-wide display.
		ViewGroup.LayoutParams lp_slideView = slideView.getLayoutParams();
		screenHeight = measureHeight();
		lp_slideView.height = measureWidth();
		slideView.setLayoutParams(lp_slideView);

		rl_grouplist = (LinearLayout) this.findViewById(R.id.rl_grouplist);
		
		wareName = (TextView) this.findViewById(R.id.goodsname);
		goodsname_right = (TextView) this.findViewById(R.id.goodsname_right);
		warePrice = (TextView) this.findViewById(R.id.goodsvalue);
		oldwarePrice = (TextView) this.findViewById(R.id.oldprice);
		// The OR keeps the paint's existing flags and only adds strike-through, marking this as
		// the old price.
		oldwarePrice.getPaint().setFlags(oldwarePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		waresize = (TextView) this.findViewById(R.id.size);
		sales_qty = (TextView) this.findViewById(R.id.sales_qty);
		togrouplist = (RelativeLayout) this.findViewById(R.id.togrouplist);

		chandi = (TextView) this.findViewById(R.id.chandi);
		pinming = (TextView) this.findViewById(R.id.pinming);
		daxiao = (TextView) this.findViewById(R.id.daxiao);
		pindan_count = (TextView) this.findViewById(R.id.pindan_count);

		staff_name = (TextView) this.findViewById(R.id.staff_name);
		staff_age = (TextView) this.findViewById(R.id.staff_age);
		staff_desc = (TextView) this.findViewById(R.id.staff_desc);

		pindanList = (LinearLayout) this.findViewById(R.id.pindanList);
		commentList = (LinearLayout) this.findViewById(R.id.commentList);

		// Asks the scroll view to scroll by one screen height at start-up. ScrollView clamps the
		// target to its content height, so short content just scrolls to the end.
		sp.smoothScrollTo(0, screenHeight);

		// 购物车
		rl_anilayout = (RelativeLayout) findViewById(R.id.rl_anilayout);
		gosettlement = (TextView) findViewById(R.id.gosettlement);
		tv_cartcount = (TextView) findViewById(R.id.number_textview_classification);
		index_cart = (ImageView) findViewById(R.id.classification_cart);
		gosettlementno = (TextView) findViewById(R.id.gosettlement_no);

		webview = (WebView) this.findViewById(R.id.webview);
		
		// Opens the cart with from=wareinfo and a fade animation instead of the default
		// transition.
		index_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WareinfoFreshActivity.this.getApplicationContext(), CartNewActivity.class);
				intent.putExtra("from", "wareinfo");
				startActivity(intent);
				WareinfoFreshActivity.this.overridePendingTransition(R.anim.cart_anim_fadein, R.anim.cart_anim_fadeout);
			}
		});

		paotui_chengxiang = (TextView) this.findViewById(R.id.chengxiangpaotui);
		paotui_pindan = (TextView) this.findViewById(R.id.pindanpaotui);
		paotui_dandu = (TextView) this.findViewById(R.id.dandupaotui);

		tv_chengxianggou = (TextView) this.findViewById(R.id.tv_chengxianggou);
		tv_faqipindan = (TextView) this.findViewById(R.id.tv_faqipindan);
		tv_dandugoumai = (TextView) this.findViewById(R.id.tv_dandugoumai);

		cart_promo_list = (LinearLayout) this.findViewById(R.id.cart_promo_list);
		cart_addcount_btn = (ImageView) findViewById(R.id.addcartimg);
		cart_discount_btn = (ImageView) findViewById(R.id.discartimg);
		cartcount = (TextView) findViewById(R.id.classification_cart_count);
		cartmoney = (TextView) findViewById(R.id.cartmoney);
	}

	/**
	 * Resizes so the longer side is 500 px and the aspect ratio is kept, using integer division.
	 * For example, 1080x720 becomes 500x333 (500*720/1080 = 333.3, truncated) and 720x1080 becomes
	 * 333x500. A square image takes the width branch and becomes 500x500.
	 */
	private Bitmap scaledForShare(Bitmap bm) {
		Bitmap scaled = bm;
		int pressSize = 500;
		int bm_w = bm.getWidth();
		int bm_h = bm.getHeight();
		int bm_w_press = 0;
		int bm_h_press = 0;
		if (bm_w >= bm_h) {
			bm_w_press = pressSize;
			bm_h_press = bm_w_press * bm_h / bm_w;
		} else {
			bm_h_press = pressSize;
			bm_w_press = bm_h_press * bm_w / bm_h;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(1.0f, 1.0f);
		scaled = Bitmap.createScaledBitmap(bm, bm_w_press, bm_h_press, true);
		return scaled;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 70. While the result is 32 KB or more, it clears the
	 * stream and tries again at 65, 60, 55 and then 50. Each retry rescales the original bitmap.
	 * Whatever quality 50 produces is returned, even if it is still over the limit.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		scaledForShare(bm).compress(Bitmap.CompressFormat.JPEG, 70, baos);
		int bytecount = baos.toByteArray().length;
		// The limit is 32 * 1024 = 32768 bytes. For example, 40 KB at quality 70 triggers the 65
		// pass; if that gives 30 KB, every later check is false and those 30 KB are returned.
		if (baos.toByteArray().length >= (32 * 1024)) {
			baos.reset();
			scaledForShare(bm).compress(Bitmap.CompressFormat.JPEG, 65, baos);
			bytecount = baos.toByteArray().length;
		}
		if (baos.toByteArray().length >= (32 * 1024)) {
			baos.reset();
			scaledForShare(bm).compress(Bitmap.CompressFormat.JPEG, 60, baos);
			bytecount = baos.toByteArray().length;
		}
		if (baos.toByteArray().length >= (32 * 1024)) {
			baos.reset();
			scaledForShare(bm).compress(Bitmap.CompressFormat.JPEG, 55, baos);
			bytecount = baos.toByteArray().length;
		}
		if (baos.toByteArray().length >= (32 * 1024)) {
			baos.reset();
			scaledForShare(bm).compress(Bitmap.CompressFormat.JPEG, 50, baos);
			bytecount = baos.toByteArray().length;
		}
		return baos.toByteArray();
	}

	/**
	 * 初始化拼单控件
	 */
	private void initPindanLayout(JSONArray ja) {
		// Both timer lists are cleared together with the rows, so index i in grouptwo and in
		// grouptwocount still refers to the same group when handler walks them.
		pindanList.removeAllViews();
		grouptwo.clear();
		grouptwocount.clear();
		int jasize = ja.length();
		// At most two groups appear inline. The full list is in the popup opened from togrouplist.
		if (jasize >= 2) jasize = 2;
		for (int i = 0; i < jasize; i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View vItem = inflater.inflate(R.layout.activity_fresh_pindanlist_item, null);
			View itemxml = vItem.findViewById(R.id.itemxml2);
			try {
				final JSONObject jo = ja.getJSONObject(i);
				TextView nick_name = (TextView) itemxml.findViewById(R.id.nick_name);
				TextView time = (TextView) itemxml.findViewById(R.id.time);
				TextView size = (TextView) itemxml.findViewById(R.id.size);
				TextView alertpindanlist = (TextView) itemxml.findViewById(R.id.alertpindanlist);
				nick_name.setText(jo.optString("nick_name"));
				// The remaining amount is followed by the unit, e.g. remain_count 5 and sku 斤 give
				// 还差5斤拼成.
				size.setText("还差" + jo.optString("remain_count") + jo.optString("sku") + "拼成");
				// count_down must be a whole number of seconds. An empty or non-numeric value
				// throws NumberFormatException, which the JSONException catch below does not
				// handle.
				grouptwocount.add(Integer.valueOf(jo.optString("count_down")));
				// The time view is added at the same index as its seconds, so on each tick handler
				// redraws this view from that count.
				grouptwo.add(time);
				
				alertpindanlist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The values come from this row's own JSON object, so each row's button
						// opens the join popup for its own group, with that group's remaining time
						// in seconds.
						initPopuWindow_addgroup(jo.optString("nick_name"), jo.optString("remain_count"), jo.optString("ready_count"), jo.optString("count_down"), jo.optString("group_id"));
					}
				});
				pindanList.addView(itemxml);
			} catch (JSONException e1) {
				System.out.println("shoplog e:" + e1);
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 初始化评论控件
	 */
	private void initCommentLayout(JSONArray ja, String numrate) {
		// With no comments the section is hidden; otherwise the header shows numrate as the count.
		// The click listener is set either way.
		commentList.removeAllViews();
		if (ja.length() == 0)
			ly_comment.setVisibility(View.GONE);
		else
			commentsum.setText("商品评价（" + numrate + "）");
		ly_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WareinfoFreshActivity.this, FreshCommentListActivity.class);
				intent.putExtra("product_no", bundle.getString("wareID"));
				startActivity(intent);
			}
		});
		// This local int hides the commentsum TextView field until the end of the method.
		int commentsum = ja.length();
		// At most two comments are shown here. The click listener above opens
		// FreshCommentListActivity with the product number for the rest.
		if (commentsum > 2) commentsum = 2;
		for (int i = 0; i < commentsum; i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View vItem = inflater.inflate(R.layout.activity_fresh_commentlist_item, null);
			try {
				JSONObject jo = ja.getJSONObject(i);
				TextView name = (TextView) vItem.findViewById(R.id.name);
				name.setText(jo.optString("nick_name"));
				TextView msg = (TextView) vItem.findViewById(R.id.msg);
				msg.setText(jo.optString("rate_msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			commentList.addView(vItem);
		}
	}

	/**
	 * Posts the product number to address_base + /fproductinfo. On success the response fills the
	 * page and wires the purchase buttons; on error a toast is shown. The progress dialog shown
	 * before sending is hidden on both paths.
	 */
	private void getWareinfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_no", bundle.getString("wareID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("shoplog fproductinfo 参数:" + jsonObject.toString());

		showCustomProgrssDialog();

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base) + "/fproductinfo", jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				
				// Stored before anything else so that every popup opened later reads the same
				// response.
				c_response = response;
	
				System.out.println("shoplog fproductinfo success:" + response.toString());
				// An empty video_url makes the icon INVISIBLE, so it still takes up its space in
				// the layout.
				if (response.optString("video_url").equals("")){
					video.setVisibility(View.INVISIBLE);
				}
				video.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WareinfoFreshActivity.this, FreshVideoActivity.class);
						intent.putExtra("path", response.optString("video_url"));
						startActivity(intent);
					}
				});
				// The name is built as grade-area-name(size), and each optional part is dropped
				// when empty. Grade A, area X, name Y and size L give A-X-Y(L); a name alone gives
				// just Y.
				String str_grade = "";
				if (!response.optString("grade").equals("")){
					str_grade = response.optString("grade") + "-";
				}
				String str_producing_area = "";
				if (!response.optString("producing_area").equals("")){
					str_producing_area= response.optString("producing_area") + "-";
				}
				String str_prod_size = "";
				if (!response.optString("prod_size").equals("")){
					str_prod_size = "(" + response.optString("prod_size") + ")";
				}
				wareName.setText(str_grade + str_producing_area + response.optString("product_name") + str_prod_size);
				
				
				TextView redbg_count = (TextView) findViewById(R.id.redbg_count);
				TextView redbg_price = (TextView) findViewById(R.id.redbg_price);
				TextView red_qiang = (TextView) findViewById(R.id.red_qiang);
				TextView red_xianliang = (TextView) findViewById(R.id.red_xianliang);
				TextView red_guige = (TextView) findViewById(R.id.red_guige);
				ImageView yellow_bg = (ImageView) findViewById(R.id.yellow_bg);
				TextView yellow_xstj = (TextView) findViewById(R.id.yellow_xstj);
				TextView yellow_time = (TextView) findViewById(R.id.yellow_time);
				// Only the exact string "0.00" means there is no hot sale; in that case the red
				// and yellow banner views are all hidden. Any other string, even "0", takes the
				// hot-sale branch, which needs numeric begin and end times.
				if (!response.optString("hot_sale_price").equals("0.00")){
					redbg_count.setText("¥"
							+ response.optString("profit_hot_sale_price").toString() + "/" + response.optString("sku").toString());
					redbg_price.setText(response.optString("market_price").toString());
					redbg_price.getPaint().setFlags(redbg_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					
					String beg_time2 = "";
					// Times arrive as seconds and are shown as hours:minutes. For example, 30600
					// gives "8:30", 28800 gives "8:00", and 29100 gives "8:05".
					if (Integer.valueOf(response.optString("hot_sale_beg_time").toString()) % 3600 == 0) {
						beg_time2 = Integer.valueOf(response.optString("hot_sale_beg_time").toString()) / 3600 + ":00";
					}else{
						beg_time2 = Integer.valueOf(response.optString("hot_sale_beg_time").toString()) / 3600 + ":" + String.format("%02d", Integer.valueOf(response.optString("hot_sale_beg_time").toString()) % 3600/60);
					}
					
					// The end time uses the same seconds-to-H:MM rule as the begin time. Hours are
					// not wrapped, so 90000 gives 25:00.
					String end_time2 = "";
					if (Integer.valueOf(response.optString("hot_sale_end_time").toString()) % 3600 == 0) {
						end_time2 = Integer.valueOf(response.optString("hot_sale_end_time").toString()) / 3600 + ":00";
					}else{
						end_time2 = Integer.valueOf(response.optString("hot_sale_end_time").toString()) / 3600 + ":" + String.format("%02d", Integer.valueOf(response.optString("hot_sale_end_time").toString()) % 3600/60);
					}
					
					yellow_time.setText(beg_time2 + "-" + end_time2);
					
					red_xianliang.setText("每人限量" + response.optString("hot_sale_qty").toString() + response.optString("sku").toString());
					red_guige.setText(response.optString("sku_desc").toString());
					
				}else{
					redbg_count.setVisibility(View.GONE);
					red_qiang.setVisibility(View.GONE);
					red_qiang.setVisibility(View.GONE);
					red_xianliang.setVisibility(View.GONE);
					red_guige.setVisibility(View.GONE);
					yellow_bg.setVisibility(View.GONE);
					yellow_xstj.setVisibility(View.GONE);
					yellow_time.setVisibility(View.GONE);
					redbg_price.setVisibility(View.GONE);
				}
				
				// The packing line shows net weight and unit per box, the optional box
				// description, the group size and the minimum. For example, 10, 斤, 箱, 30 and 5
				// give 10斤/箱30斤成团(5斤起拼).
				if (!response.optString("box_sku_desc").equals("")){
					goodsname_right.setText(response.optString("net_weight") + response.optString("sku") + "/" + response.optString("box_sku")
							+ "(" + response.optString("box_sku_desc") + ")" + response.optString("g_sku_cnt") + response.optString("sku") + "成团(" + response.optString("sku_sales_count") + response.optString("sku") + "起拼)");	
				}else{
					goodsname_right.setText(response.optString("net_weight") + response.optString("sku") + "/" + response.optString("box_sku")
							+ response.optString("g_sku_cnt") + response.optString("sku") + "成团(" + response.optString("sku_sales_count") + response.optString("sku") + "起拼)");
				}
				
				// The hot-sale price replaces unit_price only when a hot sale exists and
				// hot_sale_count_down is exactly "0". The same test decides rl_hotsale below and
				// the pricing in the quantity popup.
				if (!response.optString("hot_sale_price").equals("0.00") && response.optString("hot_sale_count_down").equals("0")){
					warePrice.setText(response.optString("hot_sale_price"));
				}else{
					warePrice.setText(response.optString("unit_price"));
				}

				// An empty count_down leaves sum_count_down unchanged (0 on the first load), so
				// handler draws no product timer.
				if (!response.optString("count_down").equals("")) {
					sum_count_down = Integer.valueOf(response.optString("count_down"));
				}

				// The unit suffix after the price, e.g. /斤(500g) or /斤. It is kept in str_waresize
				// so xcx_msg can reuse it.
				String str_waresize = "";
				if (!response.optString("sku_desc").equals("")) {
					waresize.setText("/" + response.optString("sku") + "(" + response.optString("sku_desc") + ")");
					str_waresize = "/" + response.optString("sku") + "(" + response.optString("sku_desc") + ")";
				} else {
					waresize.setText("/" + response.optString("sku"));
					str_waresize = "/" + response.optString("sku");
				}

				oldwarePrice.setText(response.optString("market_price"));

				String sq = response.optString("sales_qty");
				// Html.fromHtml colours only the sold quantity red, e.g. 已拼 120 (red) 斤/限量500斤.
				String sq2 = "已拼<font color='#ff0031'>" + sq + "</font>"+ response.optString("sku") +  "/" + "限量" + response.optString("stock_qty") +  response.optString("sku");
				sales_qty.setText(Html.fromHtml(sq2));

				chandi.setText(response.optString("producing_area"));
				pinming.setText(response.optString("product_name"));
				daxiao.setText(response.optString("prod_size"));

				staff_name.setText(response.optString("staff_name"));
				staff_age.setText(response.optString("staff_age"));
				staff_desc.setText(response.optString("staff_desc"));

				System.out.println("shoplog yxd 配送到店:" + response.optString("product_sumary"));
				// The delivery note is a fixed string. product_sumary from the response goes to
				// the summary view on the next line.
				product_peisong.setText("晚12点前下单，次日下午配送到店");
				product_sumary.setText(response.optString("product_sumary"));
				
				// The share text always quotes unit_price, even while the page shows a hot-sale
				// price.
				xcx_msg = str_grade + str_producing_area + response.optString("product_name") + str_prod_size + "现价:" + response.optString("unit_price") + str_waresize+ " 原价:" + response.optString("market_price");

				// 发起拼单
				rl_faqipindan = (RelativeLayout) findViewById(R.id.rl_faqipindan);
				// A group can be started only when group_enable is "1"; otherwise a toast is
				// shown. The popup opens with fresh_type "3" and group_id "0", which shows the
				// minimum-group note.
				rl_faqipindan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!response.optString("group_enable").equals("1")){
							Toast.makeText(WareinfoFreshActivity.this, "该商品不能发起拼单", 1000).show();
						}else{
							// The 13th argument is the fee text shown in the popup, and the 15th
							// is the raw per-unit fee added to the price in the total.
							initPopuWindow_selectcount(response.optString("sumary_url"), response.optString("group_price"), response.optString("sku"),
									response.optString("sku_desc"), response.optString("sku_sales_count"), "3", "0", response.optString("g_sku_cnt"), response.optString("g_box_cnt"),response.optString("remain_count"), response.optString("ready_count"), 
									response.optString("box_sku"), response.optString("group_p_price") + response.optString("sku") + "(" + response.optString("group_profit") + "%)", response.optString("market_price"), response.optString("group_p_price"), "");
						}
						
					}
				});

				// 单独购买
				rl_dandugoumai = (RelativeLayout) findViewById(R.id.rl_dandugoumai);
				// Buying alone uses the unit prices and fresh_type "1", which hides the note in
				// the popup. The step is sku_sales_count.
				rl_dandugoumai.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						initPopuWindow_selectcount(response.optString("sumary_url"), response.optString("unit_price"), response.optString("sku"), response.optString("sku_desc"),
								response.optString("sku_sales_count"), "1", "0", response.optString("g_sku_cnt"), response.optString("g_box_cnt"), response.optString("remain_count"), response.optString("ready_count"), 
								response.optString("box_sku"), response.optString("unit_p_price") + response.optString("sku") + "(" + response.optString("unit_profit") + "%)", response.optString("market_price"),response.optString("unit_p_price"), "");
					}
				});

				// 我要成箱
				rl_chengxianggoumai = (RelativeLayout) findViewById(R.id.rl_chengxianggou);
				// Box buying needs box_enable "1". It prices per box_sku, uses a step of "1" and
				// fresh_type "2", and passes box_p_price as the fee.
				rl_chengxianggoumai.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!response.optString("box_enable").equals("1")){
							Toast.makeText(WareinfoFreshActivity.this, "该商品不能成箱购买", 1000).show();
						}else{
							initPopuWindow_selectcount(response.optString("sumary_url"), response.optString("box_price"), response.optString("box_sku"), response.optString("box_sku_desc"), 
									"1", "2", "0",response.optString("g_sku_cnt"), response.optString("g_box_cnt"), response.optString("remain_count"), response.optString("ready_count"), 
									response.optString("box_sku"), response.optString("box_p_price") + response.optString("box_sku") + "(" + response.optString("box_profit") + "%)", response.optString("market_price"), response.optString("box_p_price"), "");							
						}
					}
				});
				
				paotui_chengxiang.setText("¥" + response.optString("bunit_p_price") + "/" + response.optString("sku") + "(" + response.optString("box_profit") + "%)");
				paotui_pindan.setText("¥" + response.optString("group_p_price") + "/" + response.optString("sku") + "(" + response.optString("group_profit") + "%)");
				paotui_dandu.setText("¥" + response.optString("unit_p_price") + "/" + response.optString("sku") + "(" + response.optString("unit_profit") + "%)");
				
				
				// Each button reads price + fee(profit%). For example, unit_price 12.50,
				// unit_p_price 0.50 and unit_profit 4 give ¥12.50+0.50(4%).
				tv_chengxianggou.setText("¥" + response.optString("box_price") + "+" + response.optString("box_p_price") + "(" + response.optString("box_profit") + "%)");
				tv_faqipindan.setText("¥" + response.optString("group_price") + "+" + response.optString("group_p_price") + "(" + response.optString("group_profit") + "%)");
				tv_dandugoumai.setText("¥" + response.optString("unit_price") + "+" + response.optString("unit_p_price") + "(" + response.optString("unit_profit") + "%)");
				
				rl_chengxianggoumai = (RelativeLayout) findViewById(R.id.rl_chengxianggou);
				
				shareURL = response.optString("sumary_url");
				// The main image loads from sumary_url through the shared request queue. Both
				// share paths snapshot this view, so they show whatever has loaded by the time of
				// the tap.
				DemoApplication.getInstance().loadBitmaps(slideView, response.optString("sumary_url"), ByklVolley.getInstance(WareinfoFreshActivity.this.getApplicationContext()).getRequestQueue());
				
				ImageView newimg = (ImageView) findViewById(R.id.newimg);
				// mark_type "1" shows the new badge, but an active hot sale hides it again a few
				// lines below.
				if(response.optString("mark_type").equals("1")){
					newimg.setVisibility(View.VISIBLE);
				}else{
					newimg.setVisibility(View.GONE);
				}
				
				if (!response.optString("hot_sale_price").equals("0.00") && response.optString("hot_sale_count_down").equals("0")){
					rl_hotsale.setVisibility(View.VISIBLE);
					newimg.setVisibility(View.GONE);
					tv_hotsale.setText("¥" + response.optString("hot_sale_price") + "+0.00(0%)");
				}else{
					rl_hotsale.setVisibility(View.GONE);
				}
				
				// The hot-sale button shows +0.00(0%) because its path passes hot_sale_price as
				// the last argument. The popup then shows that price and totals it without the
				// fee.
				rl_hotsale.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initPopuWindow_selectcount(response.optString("sumary_url"), response.optString("unit_price"), response.optString("sku"), response.optString("sku_desc"),
								response.optString("sku_sales_count"), "1", "0", response.optString("g_sku_cnt"), response.optString("g_box_cnt"), response.optString("remain_count"), response.optString("ready_count"), 
								response.optString("box_sku"), response.optString("unit_p_price") + response.optString("sku") + "(" + response.optString("unit_profit") + "%)", response.optString("market_price"), response.optString("unit_p_price"), response.optString("hot_sale_price"));						
					}
				});
				
				
				// Links inside the detail page are loaded in this same WebView.
				WebViewClient client = new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				};
				webview.setWebViewClient(client);
				WebSettings webSettings = webview.getSettings();

				
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN );
				webSettings.setDisplayZoomControls(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAllowFileAccess(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setSupportZoom(true);
				webSettings.setLoadWithOverviewMode(true);

				// The default zoom follows screen density: 120 dpi is close; 213, 240 and 320 are
				// far; 160 and any other value are medium.
				DisplayMetrics metrics = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(metrics);  
				int mDensity = metrics.densityDpi; 
				 
				if (mDensity == 240) {  
				    webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);  
				} else if (mDensity == 160) {  
				    webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);  
				} else if(mDensity == 120) {  
				    webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);  
				} else if(mDensity == 320){
					webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR); 
				}else if(mDensity == 213){
					webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR); 
				}else {  
				    webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);  
				} 

				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// The product detail page comes from detail_url in the same response.
				webview.loadUrl(response.optString("detail_url"));
				
				try {
					// getJSONArray throws when rateinfo is missing or is not an array. The catch
					// then skips the comment setup and leaves that section as the layout defines
					// it.
					JSONArray ja_comment = response.getJSONArray("rateinfo");
					initCommentLayout(ja_comment, response.optString("num_of_rate"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				rl_nostock = (RelativeLayout) findViewById(R.id.rl_nostock);
				freshnogood = (ImageView) findViewById(R.id.freshnogood);
				// stock_qty must be an integer string. A value of 0 or less shows the out-of-stock
				// overlay and image.
				if (Integer.valueOf(response.optString("stock_qty")) > 0){
					rl_nostock.setVisibility(View.GONE);
					freshnogood.setVisibility(View.GONE);
				}else{
					rl_nostock.setVisibility(View.VISIBLE);
					freshnogood.setVisibility(View.VISIBLE);
				}
			
				hideCustomProgressDialog();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_error_exception), 1000).show();
				System.out.println("shoplog fail:" + error.toString());
				hideCustomProgressDialog();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				// Content-Type:application/json
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};

		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Adds the product to the wishlist. Status "0" is a silent success. Status "202" runs
	 * autologin_favor, which calls favorWare again after a successful login. Any other status
	 * shows the server's msg in a toast.
	 */
	private void favorWare() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_no", bundle.getString("wareID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base) + "/wishlistadd", jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				System.out.println("shoplog 收藏添加" + response.toString());
				if (!response.optString("status").equals("0")) {
					if (response.optString("status").equals("202")) {
						autologin_favor();
					} else
						Toast.makeText(WareinfoFreshActivity.this.getApplicationContext(), response.optString("msg"), 1000).show();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(WareinfoFreshActivity.this.getApplicationContext(), WareinfoFreshActivity.this.getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
				System.out.println("shoplog fail:" + error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				// Content-Type:application/json
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(WareinfoFreshActivity.this.getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	Runnable MyThread;
	Thread th;

	/**
	 * Loops forever: it sleeps one second, then posts what=1 to handler. An interrupt during the
	 * sleep throws, and the catch returns, which ends the thread. Any other exception also ends
	 * it.
	 */
	public class MyThread implements Runnable { 
		@Override 
		public void run() { 
			while (true) { 
			try { 
				Thread.sleep(1000);// 线程暂停1秒，单位毫秒 
				Message message = new Message(); 
				message.what = 1; 
				handler.sendMessage(message);// 发送消息 
				 
			} catch (Exception e) { 
				// 被中断时结束计时线程
				return;
				} 
			}
		} 
	}
	
	TyFreshgrouplistAdapter adapter ;
	private ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Created as a field while the activity is built on the main thread, so its messages run
	 * there. On each what=1 tick, while isLX holds, it updates the inline group timers, the
	 * product timer and, if isLXList holds, the popup list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			switch (msg.what) { 
				case 1: 
					
					if (isLX){
						for (int i = 0; i < grouptwo.size(); i++) {
							// The text is drawn before the count is lowered. A count of 3 shows 3,
							// 2, 1 and 0 on four ticks, then stays at 0.
							grouptwo.get(i).setText("剩余拼单时间" + DemoApplication.getInstance().secondToHHMMSS(grouptwocount.get(i)));
							if (grouptwocount.get(i) > 0){
								grouptwocount.set(i, grouptwocount.get(i) - 1);
							}
						}
						
						// The product timer updates only while the count is above 0. The last text
						// written is for 1 second, and it stays on screen after the count hits 0.
						if (sum_count_down > 0) {
							count_down.setText("剩余" + DemoApplication.getInstance().secondToHHMMSS(sum_count_down));
							sum_count_down = sum_count_down - 1;
						}
						
						if (isLXList){
							for (int i = 0; i < data.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map = (HashMap<String, Object>) data.get(i); 
								// Popup entries hold count_down as strings. Values that are
								// neither empty nor "0" are parsed, lowered by one and stored back
								// as strings, e.g. "60" becomes "59".
								if (!map.get("count_down").equals("") && !map.get("count_down").equals("0")){
									map.put("count_down", (Integer.valueOf(map.get("count_down").toString()) - 1) + "");
								}
								data.set(i, map);
								adapter.notifyDataSetChanged();
							}	
						}
						
					}

					break;
	
				default: 
					break; 
			} 

			super.handleMessage(msg); 
		} 
	};  
	
	/**
	 * grouptwo and grouptwocount are parallel lists for the inline groups: index i pairs a time
	 * view with its seconds left. Both are filled only by initPindanLayout.
	 */
	private ArrayList<TextView> grouptwo = new ArrayList<TextView>();
	private ArrayList<Integer> grouptwocount = new ArrayList<Integer>();
	private ArrayList<TextView> grouplist = new ArrayList<TextView>();
	private ArrayList<Integer> grouplistcount = new ArrayList<Integer>();
	/**
	 * Loads page 0 of the groups. On status "0" it resets data and currentpage, shows the total,
	 * shows or hides the section and rebuilds the inline rows. Other statuses leave the page
	 * unchanged.
	 */
	private void getFreshOrderList() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_no", bundle.getString("wareID"));
			jsonObject.put("page", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("shoplog 获取拼单列表:" + jsonObject.toString());
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base) + "/fgrouplist", jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				System.out.println("shoplog 获取拼单列表:" + response.toString());

				if (response.optString("status").equals("0")){
					data.clear();
					currentpage = 0;
					pindan_count.setText(response.optString("total") + "人正在拼单，可直接参与");
					
					try {
						final JSONArray ja = response.getJSONArray("grouplist");
						if (ja.length() == 0) {
							rl_grouplist.setVisibility(View.GONE);
						} else {
							rl_grouplist.setVisibility(View.VISIBLE);
						}
						
						initPindanLayout(ja);

						// The listener captures this response's array and total, so the popup
						// always starts from the most recent first page.
						togrouplist.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								initPopuWindow_grouplist(ja, response.optString("total"));
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}

					
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(WareinfoFreshActivity.this.getApplicationContext(), WareinfoFreshActivity.this.getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
				System.out.println("shoplog fail:" + error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				// Content-Type:application/json
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(WareinfoFreshActivity.this.getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	private int currentpage = 0;
	/**
	 * Asks for page currentpage and appends its groups to data. This lets the popup list grow each
	 * time the user pulls up at its end.
	 */
	private void getFreshOrderListMore() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_no", bundle.getString("wareID"));
			jsonObject.put("page", currentpage + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("shoplog 获取拼单列表:" + jsonObject.toString());
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base) + "/fgrouplist", jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				System.out.println("shoplog 获取拼单列表more:" + response.toString());

				if (response.optString("status").equals("0")){	
					try {
						final JSONArray ja = response.getJSONArray("grouplist");
						for (int i = 0; i < ja.length(); i++) {

							try {
								JSONObject jo = ja.getJSONObject(i);

								HashMap<String, Object> map = new HashMap<String, Object>(); 
								map.put("nick_name", jo.optString("nick_name")); 
								map.put("group_id", jo.optString("group_id")); 
								map.put("count_down", jo.optString("count_down")); 
								map.put("ready_count", jo.optString("ready_count")); 
								map.put("remain_count", jo.optString("remain_count")); 
								map.put("sku", jo.optString("sku")); 
								data.add(map);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						
						adapter.notifyDataSetChanged();
						mPullToRefreshGridView_grouplist.onRefreshComplete();
						System.out.println(ja.length() + "/" + data.size() + "/" + response.optString("total"));
						// Paging stops when data holds total entries. For example, with total 25
						// and pages of 10, the popup holds 10 and currentpage is 1. A pull brings
						// 20 and sets currentpage to 2. The next pull brings 25, and pulling is
						// disabled.
						if(data.size() == Integer.valueOf(response.optString("total"))){
							mPullToRefreshGridView_grouplist.setMode(PullToRefreshBase.Mode.DISABLED);
						}else{
							currentpage ++;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					
				}else{
					// A non-zero status still ends the refresh animation, so the user can pull
					// again.
					mPullToRefreshGridView_grouplist.onRefreshComplete();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mPullToRefreshGridView_grouplist.onRefreshComplete();
				Toast.makeText(WareinfoFreshActivity.this.getApplicationContext(), WareinfoFreshActivity.this.getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
				System.out.println("shoplog fail:" + error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				// Content-Type:application/json
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(WareinfoFreshActivity.this.getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	
	/**
	 * Posts an order id to forderdetail. Success only logs the response; failure shows the generic
	 * error toast.
	 */
	private void getForderdetail(String morder_id){
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", morder_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("shoplog 获取拼单列表:" + jsonObject.toString());
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base) + "/forderdetail", jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				System.out.println("shoplog 获取拼单列表:" + response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(WareinfoFreshActivity.this.getApplicationContext(), WareinfoFreshActivity.this.getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
				System.out.println("shoplog fail:" + error.toString());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				// Content-Type:application/json
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(WareinfoFreshActivity.this.getApplicationContext()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Scans the whole app cart and returns the count of the last item whose first and second ids
	 * both equal mwareID, or "0" when none match.
	 */
	private String getWareCountFromCart(String mwareID) {
		String tempcount = "0";
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList().size(); i++) {
			if (mwareID.equals(((CartWareItem) DemoApplication.getInstance().getCartWareList().get(i)).getWareID()) && mwareID.equals(((CartWareItem) DemoApplication.getInstance().getCartWareList().get(i)).getWareID_second())) {
				tempcount = ((CartWareItem) DemoApplication.getInstance().getCartWareList().get(i)).getWareCount();
			}

		}
		return tempcount;
	}

	/**
	 * Does the same scan but matches the second id against mwareID plus an underscore, e.g. "123"
	 * matches an item whose second id is "123_".
	 */
	private String getSecondGoodCountFromCart(String mwareID) {
		String tempcount = "0";
		for (int i = 0; i < DemoApplication.getInstance().getCartWareList().size(); i++) {
			if ((mwareID + "_").equals(((CartWareItem) DemoApplication.getInstance().getCartWareList().get(i)).getWareID_second())) {
				tempcount = ((CartWareItem) DemoApplication.getInstance().getCartWareList().get(i)).getWareCount();
			}
		}

		return tempcount;
	}

	/**
	 * Tries ty_zd_login. Only a login failure opens the login screen; success and no network do
	 * nothing here.
	 */
	public void autologin_cart() {
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
			@Override
			public void LoginSuccess() {

			}

			@Override
			public void LoginFail() {
				Intent intent = new Intent();
				intent.setClass(WareinfoFreshActivity.this.getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}

			@Override
			public void LoginNoNetWork() {

			}
		});
	}

	/**
	 * On success it retries favorWare, which finishes the favourite that failed with status 202.
	 */
	public void autologin_favor() {
		DemoApplication.getInstance().ty_zd_login(new OutoLoginInterface() {
			@Override
			public void LoginSuccess() {
				favorWare();
			}

			@Override
			public void LoginFail() {
				Intent intent = new Intent();
				intent.setClass(WareinfoFreshActivity.this.getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}

			@Override
			public void LoginNoNetWork() {

			}
		});
	}

	/**
	 * For favor_btn: if the user is logged in and has a session id, the product is favoured
	 * directly. If logged in without a session id, autologin_favor runs first. If logged out, the
	 * login screen opens.
	 */
	private View.OnClickListener clickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences mSharedPreferences = getSharedPreferences("data_file", Context.MODE_PRIVATE);
			String clientSession = mSharedPreferences.getString("clientSession", "");

			switch (v.getId()) {

			case R.id.favor_btn:
				if (DemoApplication.getInstance().isLogined()) {
					if (!DemoApplication.getInstance().getTuuuu_session_id().equals("")) {
						favorWare();
					} else {
						autologin_favor();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(WareinfoFreshActivity.this.getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
		}

	};

	/**
	 * Reads the scroll values on a move but always returns false, so the touch still reaches the
	 * view's own handling.
	 */
	private View.OnTouchListener touchEvent = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE:
				int scrollY = v.getScrollY();
				int height = v.getHeight();
				int scrollViewMeasuredHeight = sp.getChildAt(0).getMeasuredHeight();

				break;

			}

			return false;
		}

	};

	/**
	 * The height of the default display in pixels.
	 */
	public int measureHeight() {
		WindowManager WManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics DM = new DisplayMetrics();
		WManager.getDefaultDisplay().getMetrics(DM);
		int screenHeight = DM.heightPixels;
		return screenHeight;
	}

	/**
	 * The width of the default display in pixels. init() uses it as the height of the square main
	 * image.
	 */
	public int measureWidth() {
		WindowManager WManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics DM = new DisplayMetrics();
		WManager.getDefaultDisplay().getMetrics(DM);
		int screenwidth = DM.widthPixels;
		return screenwidth;
	}

	/**
	 * Rounds to the nearest pixel. At density 1.5, 10 dp gives (int)(15 + 0.5) = 15, and 10.4 dp
	 * gives (int)(15.6 + 0.5) = 16.
	 */
	public int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	@SuppressWarnings("deprecation")
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private ScrollViewForPull.OnScrollChangedListener scrollChangeEvent = new ScrollViewForPull.OnScrollChangedListener() {
		@Override
		public void onScrollChanged(int x, int y, int oldx, int oldy) {

		}
	};

	@Override
	protected void findViewById() {
	}

	/**
	 * Builds a full-screen share sheet with WeChat friend, WeChat moments and QQ options. Each
	 * option closes the sheet before it shares.
	 */
	private void initPopuWindow1() {
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);

		View contentView1 = LayoutInflater.from(this).inflate(R.layout.layout_pop_share, null);
		popuWindow1 = new PopupWindow(contentView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		popuWindow1.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);

		LinearLayout layout_weixin = (LinearLayout) contentView1.findViewById(R.id.layout_weixin);
		layout_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuWindow1 != null && popuWindow1.isShowing()) {
					popuWindow1.dismiss();
				}
				shareToWeChat(WX_SCENE_SESSION);
			}
		});
		LinearLayout layout_pengyouquan = (LinearLayout) contentView1.findViewById(R.id.layout_pengyouquan);
		layout_pengyouquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuWindow1 != null && popuWindow1.isShowing()) {
					popuWindow1.dismiss();
				}
				shareToWeChat(WX_SCENE_TIMELINE);
			}
		});
		LinearLayout layout_qq = (LinearLayout) contentView1.findViewById(R.id.layout_qq);
		layout_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuWindow1 != null && popuWindow1.isShowing()) {
					popuWindow1.dismiss();
				}
				SharetToQQ();
			}
		});
		TextView tv_ok = (TextView) contentView1.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuWindow1 != null && popuWindow1.isShowing()) {
					popuWindow1.dismiss();
				}
			}
		});

		popuWindow1.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow1.update();

		// The dim is applied 600 ms later, and only if the popup is still showing, so a quick
		// dismiss doesn't leave the window at half alpha. The dismiss listener below restores
		// alpha 1.
		new Handler().postDelayed(new Runnable() {
			public void run() {
if (!popuWindow1.isShowing()) {
	return;
}

				// 设置背景透明度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);

		// 设置pop关闭监听，用于改变背景透明度
		popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	// 分享到微信好友、微信朋友圈、微信收藏
	private void shareToWeChat(int flag) {
		System.out.println("===================分享到微信了");
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		WXImageObject imgObj = new WXImageObject(loadBitmapFromViewBySystem(slideView));
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		switch (flag) {
		case WX_SCENE_TIMELINE:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		case WX_SCENE_FAVORITE:
			req.scene = SendMessageToWX.Req.WXSceneFavorite;
			break;
		case WX_SCENE_SESSION:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		}
		wxApi.sendReq(req);
	}

	// 分享到QQ
	Tencent mTencent = null;

	/**
	 * The Tencent instance is created on first use and reused afterwards. The listener passed with
	 * the share ignores every outcome.
	 */
	private void SharetToQQ() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("summary", shareDesc);
		params.putString("targetUrl", shareURL);
		params.putString("imageUrl", shareURL);// 缩略图
		params.putString("appName", "示例商城");

		mTencent.shareToQQ(this, params, qqShareListener);
	}

	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError e) {

		}
	};

	/**
	 * Builds and returns the view's drawing cache, or null when the view itself is null. Caching
	 * stays enabled on the view afterwards.
	 */
	public static Bitmap loadBitmapFromViewBySystem(View v) {
		if (v == null) { return null; }
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();
		return bitmap;
	}
	
	/**
	 * The quantity popup used by every purchase path. fresh_type picks the note: 1 or 2 hide it, 3
	 * shows the group minimum, and 4 also shows how much the joined group has and still lacks. The
	 * quantity starts at sku_sales_count and moves in steps of that size.
	 */
	@SuppressLint("InflateParams")
	private void initPopuWindow_selectcount(String product_url, String price, String sku, String sku_desc, String sku_sales_count, 
			String fresh_type, String group_id, String g_sku_cnt, String g_box_cnt, String remain_count, String ready_count, String box_sku, 
			String fheight, String marketprice, String fheight_one, String hot_sale_price) {
		
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);

		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View contentView1 = mLayoutInflater.inflate(R.layout.layout_pop_fresh_selectcount, null);
		
		
		popuWindow_selectcount = new PopupWindow(contentView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		
		popuWindow_selectcount.setAnimationStyle(R.style.mypopwindow_anim_style);

		popuWindow_selectcount.setOutsideTouchable(true);
		popuWindow_selectcount.setFocusable(true);

		
		TextView selectalert = (TextView) contentView1.findViewById(R.id.selectalert);
		if (fresh_type.equals("1") || fresh_type.equals("2")){
			selectalert.setVisibility(View.GONE);
		}else if (fresh_type.equals("3")){
			selectalert.setVisibility(View.VISIBLE);
			selectalert.setText("最低按" + g_box_cnt + box_sku + "拼单");
		}else if (fresh_type.equals("4")){
			selectalert.setVisibility(View.VISIBLE);
			selectalert.setText("最低按" + g_box_cnt + box_sku + "拼单，此" + box_sku + "已拼" + ready_count + sku + ",还剩" + remain_count + sku);
		}
		
		
		final TextView pd_fheight = (TextView) contentView1.findViewById(R.id.fheight);
		pd_fheight.setText("跑腿费 ¥" + fheight);
		
		final TextView oldprice = (TextView) contentView1.findViewById(R.id.oldprice);
		oldprice.setText("¥" + marketprice);
		oldprice.getPaint().setFlags(oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		final TextView allprice = (TextView) contentView1.findViewById(R.id.allprice);
		// Total = (price + per-unit fee) × quantity. For example, 12.50, 0.50 and 5 give 65.0,
		// which NumberUtils.format then formats.
		allprice.setText("实付  ¥" + NumberUtils.format((Double.valueOf(price) + Double.valueOf(fheight_one)) * Integer.valueOf(sku_sales_count)));
		
		
		
		final ImageView img = (ImageView) contentView1.findViewById(R.id.img);
		DemoApplication.getInstance().loadBitmaps(img, product_url, ByklVolley.getInstance(getApplicationContext()).getRequestQueue());

		TextView goodvalues = (TextView) contentView1.findViewById(R.id.goodsvalue);
		goodvalues.setText(price);

		TextView size = (TextView) contentView1.findViewById(R.id.size);
		
		if (!sku_desc.equals("")) {
			size.setText("/" + sku + "(" + sku_desc + ")");
		} else {
			size.setText("/" + sku);
		}
		
		TextView alert_xiangou = (TextView) contentView1.findViewById(R.id.alert_xiangou);
		// During an active hot sale, judged from c_response rather than from the arguments, the
		// popup shows hot_sale_price, hides the fee and totals without it, e.g. 9.90 × 5 = 49.5.
		// Every caller runs only once c_response is set.
		if (!c_response.optString("hot_sale_price").equals("0.00") && c_response.optString("hot_sale_count_down").equals("0")){
			alert_xiangou.setText("限购" + c_response.optString("hot_sale_qty") + c_response.optString("sku"));
			goodvalues.setText(hot_sale_price);
			pd_fheight.setVisibility(View.GONE);
			allprice.setText("实付  ¥" + NumberUtils.format(Double.valueOf(hot_sale_price) * Integer.valueOf(sku_sales_count)));
		}
		

		final TextView number = (TextView) contentView1.findViewById(R.id.number);
		number.setText(sku_sales_count);

		ImageView cart_discount_btn = (ImageView) contentView1.findViewById(R.id.cart_discount_btn);				
		cart_discount_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lowering never goes below one step. With step 5, 10 becomes 5, and 5 stays 5.
				int ccount = Integer.valueOf(number.getText().toString());
				int add_sku_sales_count = Integer.valueOf(sku_sales_count);
				if (ccount > add_sku_sales_count) {
					number.setText(ccount - add_sku_sales_count + "");
					if (!c_response.optString("hot_sale_price").equals("0.00") && c_response.optString("hot_sale_count_down").equals("0")){
						allprice.setText("实付  ¥" + NumberUtils.format(Double.valueOf(hot_sale_price) * Integer.valueOf(number.getText().toString())));
					}else{
						allprice.setText("实付  ¥" + NumberUtils.format((Double.valueOf(price) + Double.valueOf(fheight_one)) * Integer.valueOf(number.getText().toString())));
					}
				}
			}
		});
		ImageView cart_addcount_btn = (ImageView) contentView1.findViewById(R.id.cart_addcount_btn);
		cart_addcount_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ccount = Integer.valueOf(number.getText().toString());
				int add_sku_sales_count = Integer.valueOf(sku_sales_count);
				
				// When joining a group (type 4), the new quantity may not exceed remain_count.
				// With remain 12, step 5 and current 10, the result 15 is over 12, so a toast
				// appears and the number stays.
				if (fresh_type.equals("4") && Integer.valueOf(remain_count) < (ccount + add_sku_sales_count)){
					Toast.makeText(WareinfoFreshActivity.this, "已超出成箱拼购规格，请订购" + remain_count + sku + "以内", 1000).show();
				}else{			
					number.setText(ccount + add_sku_sales_count + "");
					
					if (!c_response.optString("hot_sale_price").equals("0.00") && c_response.optString("hot_sale_count_down").equals("0")){
						allprice.setText("实付  ¥" + NumberUtils.format(Double.valueOf(hot_sale_price) * Integer.valueOf(number.getText().toString())));
					}else{
						allprice.setText("实付  ¥" + NumberUtils.format((Double.valueOf(price) + Double.valueOf(fheight_one)) * Integer.valueOf(number.getText().toString())));
					}
				}
			}
		});
		TextView tv_ok = (TextView) contentView1.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				System.out.println("shoplog login:" + !DemoApplication.getInstance().getTuuuu_session_id().equals(""));
				// An empty session id opens login and keeps the popup open. Otherwise the popup
				// closes and the order screen gets fresh_type (also as group_type), the count, the
				// group id and the product id.
				if (DemoApplication.getInstance().getTuuuu_session_id().equals("")) {
					Intent intent = new Intent();
					intent.setClass(WareinfoFreshActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					if (popuWindow_selectcount != null && popuWindow_selectcount.isShowing()) {
						popuWindow_selectcount.dismiss();
					}

					Intent intent = new Intent(WareinfoFreshActivity.this, OrderFreshStartActivity.class);
					
					intent.putExtra("isagainorder", "0");
					intent.putExtra("fresh_type", fresh_type);
					intent.putExtra("count", number.getText().toString());
					intent.putExtra("group_id", group_id);
					intent.putExtra("group_type", fresh_type);
					System.out.println("shoplog fresh_type:" + fresh_type);
					System.out.println("shoplog 商品group_id:" + group_id);
					System.out.println("shoplog 商品id:" + bundle.getString("wareID"));
					intent.putExtra("wareID", bundle.getString("wareID"));
					startActivity(intent);
				}

			}
		});
		
		popuWindow_selectcount.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow_selectcount.update();

		new Handler().postDelayed(new Runnable() {
			public void run() {
if (!popuWindow_selectcount.isShowing()) {
	return;
}

				// 设置背景透明度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);

		// 设置pop关闭监听，用于改变背景透明度
		popuWindow_selectcount.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	/**
	 * Lists every group, starting from the first-page array that was already fetched. Pulling from
	 * the end loads further pages through getFreshOrderListMore.
	 */
	@SuppressLint("InflateParams")
	private void initPopuWindow_grouplist(final JSONArray ja, String total) {

		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);

		View contentView1 = LayoutInflater.from(this).inflate(R.layout.layout_pop_grouplist, null);
		popuWindow_grouplist = new PopupWindow(contentView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		popuWindow_grouplist.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_grouplist.setOutsideTouchable(true);
		popuWindow_grouplist.setFocusable(true);
		
		mPullToRefreshGridView_grouplist = (PullToRefreshGridView)contentView1.findViewById(R.id.grouplist);
		mPullToRefreshGridView_grouplist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		// Paging restarts here so the pages fetched later continue from this first page.
		currentpage = 0;
		data.clear();
		mPullToRefreshGridView_grouplist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override 
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				getFreshOrderListMore();
			}
		});
		
		for (int i = 0; i < ja.length(); i++) {

			try {
				JSONObject jo = ja.getJSONObject(i);

				HashMap<String, Object> map = new HashMap<String, Object>(); 
				map.put("nick_name", jo.optString("nick_name")); 
				map.put("group_id", jo.optString("group_id")); 
				map.put("count_down", jo.optString("count_down")); 
				map.put("ready_count", jo.optString("ready_count")); 
				map.put("remain_count", jo.optString("remain_count")); 
				map.put("sku", jo.optString("sku")); 
				data.add(map);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		System.out.println("shoplog grouplist data:" + data.size() + "/" + total);
		// If the first page already holds total entries, pulling is disabled; otherwise
		// currentpage becomes 1, so the first pull asks for page 1.
		if (data.size() == Integer.valueOf(total)){
			mPullToRefreshGridView_grouplist.setMode(PullToRefreshBase.Mode.DISABLED);
		}else{
			currentpage ++;
		}
		
		// The per-second updates of this list start only when it has entries; after that, handler
		// lowers each entry's count_down in data.
		if (ja.length() > 0){
			isLXList = true;
		}
		
		
		// data is handed to the adapter. The appends in getFreshOrderListMore and the decrements
		// in handler change data and then call notifyDataSetChanged on this adapter.
		adapter = new TyFreshgrouplistAdapter(this, data, R.layout.activity_fresh_pindanlist2_item
		, null, null, ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
		mPullToRefreshGridView_grouplist.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		
		ImageView close = (ImageView) contentView1.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuWindow_grouplist != null && popuWindow_grouplist.isShowing()) {
					popuWindow_grouplist.dismiss();
				}
			}
		});
		
		popuWindow_grouplist.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow_grouplist.update();

		new Handler().postDelayed(new Runnable() {
			public void run() {
if (!popuWindow_grouplist.isShowing()) {
	return;
}

				// 设置背景透明度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);

		// 设置pop关闭监听，用于改变背景透明度
		popuWindow_grouplist.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	/**
	 * Join confirmation for one group. It first closes the group list popup if that is open, so
	 * only one popup sits over the page.
	 */
	@SuppressLint("InflateParams")
	public void initPopuWindow_addgroup(final String nick_name, final String remain, final String ready, final String count, final String mgroup_id) {
		
		if (popuWindow_grouplist != null && popuWindow_grouplist.isShowing()) {
			popuWindow_grouplist.dismiss();
		}
		
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);

		View contentView1 = LayoutInflater.from(this).inflate(R.layout.layout_pop_addgroup, null);
		popuWindow_addgroup = new PopupWindow(contentView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		popuWindow_addgroup.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_addgroup.setOutsideTouchable(true);
		popuWindow_addgroup.setFocusable(true);
		
		TextView title = (TextView) contentView1.findViewById(R.id.title);
		title.setText("参与" + nick_name + "的拼单");
		
		TextView title2 = (TextView) contentView1.findViewById(R.id.title2);
		// count must be an integer number of seconds. The unit in this title is fixed text and
		// does not come from sku.
		title2.setText("还差"+ remain + "斤拼单成功," + DemoApplication.getInstance().secondToHHMMSS(Integer.valueOf(count)) + "后结束");
		
		ImageView close = (ImageView) contentView1.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuWindow_addgroup != null && popuWindow_addgroup.isShowing()) {
					popuWindow_addgroup.dismiss();
				}
			}
		});
		
		TextView sure = (TextView) contentView1.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prices come from the detail response, so a tap before it arrives does nothing.
				if (c_response == null) {
					return;
				}
				if (popuWindow_addgroup != null && popuWindow_addgroup.isShowing()) {
					popuWindow_addgroup.dismiss();
				}
				// Opens the quantity popup with fresh_type "4" and the chosen group's id,
				// remaining and ready amounts, using the group prices from the stored response.
				initPopuWindow_selectcount(c_response.optString("sumary_url"), c_response.optString("group_price"), c_response.optString("sku"), c_response.optString("sku_desc"), 
						c_response.optString("sku_sales_count"), "4", mgroup_id, c_response.optString("g_sku_cnt"), c_response.optString("g_box_cnt"), remain, ready, 
						c_response.optString("box_sku"), c_response.optString("group_p_price") + c_response.optString("sku") + "(" + c_response.optString("group_profit") + "%)", c_response.optString("market_price"), c_response.optString("group_p_price"), "");
			}
		});
		
		popuWindow_addgroup.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		popuWindow_addgroup.update();

		new Handler().postDelayed(new Runnable() {
			public void run() {
if (!popuWindow_addgroup.isShowing()) {
	return;
}

				// 设置背景透明度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);

		// 设置pop关闭监听，用于改变背景透明度
		popuWindow_addgroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
}

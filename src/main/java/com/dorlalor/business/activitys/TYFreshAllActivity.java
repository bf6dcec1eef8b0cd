/*
 * Shows a two-level category browser over a paged grid of products, where each grid row pairs two
 * products, and lets the user open a product's group-order list, join a group and pick a quantity
 * before an order screen is started. onCreate builds the views and calls fclassification with
 * "-1"; its reply builds the first-level tab strip, and the tab whose id equals the "id1" extra
 * calls fclassification again, whose reply builds the second-level strip and dropdown grid and
 * then calls fcateproduct for the first page. Category taps, pull-up paging and the group popups
 * all share id_onelevel, id_twolevel, currentpage, data and curren_click_postion, so data and
 * currentpage must be reset before a new first-page request. A background thread ticks the handler
 * once a second to rotate a banner fed by the grouplist array of the latest product page. Server
 * calls are JSON POSTs on the shared Volley queue, and only replies with status "0" change the
 * lists or strips.
 */
package com.dorlalor.business.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.TyFreshAlllistAdapter;
import com.dorlalor.business.adapter.TyFreshgrouplistAdapter2;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.widgets.MyHorizontalScrollView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The onClick below reacts only to R.id.login; the other views get their own anonymous listeners
 * in initView and in the strip and popup builders.
 */
public class TYFreshAllActivity extends BaseFragmentActivity implements OnClickListener {

	private RelativeLayout layout_fresh_two_classification;
	private ImageView iv_share, iv_back, iv_search;

	private PullToRefreshGridView mPullToRefreshGridView;

	/**
	 * Grid rows: each map holds one product under plain keys and, when present, a second product
	 * under the same keys suffixed with "2". fcateproduct appends to it, category taps clear it,
	 * and the add-group popup reads it by curren_click_postion.
	 */
	protected ArrayList<Map<String, Object>> data;
	private TyFreshAlllistAdapter adapter;

	private ImageView arror, arror_up;
	private RelativeLayout rl_fresh_down;
	private RelativeLayout rl_fresh_classification;

	private RelativeLayout twolevellayout = null;// 一级类别
	/**
	 * Filled and cleared by initView_level2, but freshClassificationDown also appends its titles
	 * here without clearing.
	 */
	private ArrayList<TextView> array_textview = new ArrayList<TextView>();
	private ArrayList<View> array_bottomview = new ArrayList<View>();

	private RelativeLayout twolevellayout2 = null;// 二级类别
	private ArrayList<TextView> array_textview2 = new ArrayList<TextView>();
	private ArrayList<View> array_bottomview2 = new ArrayList<View>();

	/**
	 * Each popup field is reassigned whenever its builder runs; the close, confirm and delayed-dim
	 * callbacks read the field, so they act on the most recently built window.
	 */
	private PopupWindow popuWindow_date, popuWindow_grouplist, popuWindow_selectcount, popuWindow_addgroup;

	/**
	 * "-1" also serves as the id of the "全部" entry that fclassification puts first in every
	 * second-level list, and is the value sent to the server when nothing is picked.
	 */
	private String id_onelevel = "-1";// 选中一级分类ID
	private String id_twolevel = "-1";// 选中二级分类ID
	/**
	 * Zero-based page index sent as "page" by fcateproduct. It is set back to 0 on every category
	 * change and only goes up after a page that does not complete the total.
	 */
	private int currentpage = 0;// 当前页

	private MyHorizontalScrollView hscrollview, hscrollview2;
	/**
	 * Tick thread started at the end of initView and interrupted in onDestroy; MyThread is the
	 * Runnable it runs.
	 */
	Thread th;
	Runnable MyThread;

	RequestQueue mQueue;
	/**
	 * Counts ticks seen while isLX is true; the banner flips on every multiple of 5 above zero.
	 */
	private int time = 0;
	/**
	 * Next grouplist entry to show; taken modulo the current list length, so it can grow without
	 * bound and still index safely.
	 */
	private int time_img = 0;
	private ImageView lb_img;
	private TextView lb_tv;
	private LinearLayout rl_group;
	/**
	 * Gate for tick handling, set false in onDestroy before the thread is interrupted.
	 */
	Boolean isLX = true;
	// 每秒一次；每5秒切换拼单提示条的显示，显示时轮换展示一条拼单
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// isLX is cleared in onDestroy, which also stops the tick thread. Ticks already
				// queued touch neither the counter nor the banner views.
				if (isLX) {
					if ((time % 5 == 0) && time > 0) {
						if (rl_group.getVisibility() == View.VISIBLE) {
							rl_group.setVisibility(View.GONE);
						} else {
							rl_group.setVisibility(View.VISIBLE);
							try {
								// grouplist stays null until the first successful fcateproduct
								// reply; in that case the banner is still made visible but keeps
								// whatever image and text it had.
								if (grouplist != null && grouplist.length() > 0) {
									// With 3 entries and time_img at 7 this reads entry 1; the
									// modulo also covers a list that shrank after a newer page
									// replaced it.
									JSONObject jo = grouplist.getJSONObject(time_img % grouplist.length());
									DemoApplication.getInstance().loadBitmaps(lb_img, jo.optString("product_url"), ByklVolley.getInstance(getApplicationContext()).getRequestQueue());

									lb_tv.setText(jo.optString("store_name") + "的" + jo.optString("nick_name") + "发起了拼单");
								}
								time_img++;
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
					time++;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tyfresh_all);
		initView();
		fclassification("-1");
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
	 * Looks up and wires every view, sets up the product grid for pull-up paging, creates the
	 * adapter over data and finally starts the tick thread.
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rl_group = (LinearLayout) findViewById(R.id.rl_group);
		lb_img = (ImageView) findViewById(R.id.lb_img);
		lb_tv = (TextView) findViewById(R.id.lb_textview);

		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TYFreshAllActivity.this, TYFreshSearchActivity.class);
				startActivity(intent);
			}
		});

		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new API object is created and registered on each tap, and wxApi keeps only the
				// latest one.
				wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
				wxApi.registerApp("YOUR_WECHAT_APP_ID");

				WXMiniProgramObject miniProgram = new WXMiniProgramObject();
				miniProgram.webpageUrl = "pages/demoshop/index/index";
				miniProgram.userName = "YOUR_MINI_PROGRAM_ID";// 小程序原始id
				miniProgram.path = "pages/demoshop/index/index";// 小程序页面路径
				WXMediaMessage msg = new WXMediaMessage(miniProgram);
				msg.title = "示例商城";
				msg.description = "示例商城";
				// The launcher-style drawable is decoded, shrunk by scaledForShare and
				// JPEG-encoded by Bitmap2Bytes to form the share thumbnail.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xcx_logo);
				msg.thumbData = Bitmap2Bytes(bitmap);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				req.scene = 1;
				wxApi.sendReq(req);
			}
		});

		rl_fresh_down = (RelativeLayout) findViewById(R.id.rl_fresh_down);
		// arror shows the dropdown and arror_up hides it with INVISIBLE, so the view keeps its
		// place in the layout; picking an item in freshClassificationDown also hides it.
		arror = (ImageView) findViewById(R.id.arror);
		arror.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_fresh_down.setVisibility(View.VISIBLE);
			}
		});
		rl_fresh_classification = (RelativeLayout) findViewById(R.id.rl_fresh_classification);

		arror_up = (ImageView) findViewById(R.id.arror_up);
		arror_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_fresh_down.setVisibility(View.INVISIBLE);
			}
		});

		twolevellayout = (RelativeLayout) findViewById(R.id.twolevelayout);
		hscrollview = (MyHorizontalScrollView) findViewById(R.id.hscrollview);

		twolevellayout2 = (RelativeLayout) findViewById(R.id.twolevelayout2);
		hscrollview2 = (MyHorizontalScrollView) findViewById(R.id.hscrollview2);

		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.warelist);
		// Only a pull at the bottom triggers onRefresh, which asks for the next page. Category
		// taps set this mode again and fcateproduct switches to DISABLED once every item is
		// loaded.
		mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);

		// 设置上下拉加载模式
		mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {

				// Uses the current selection fields, so paging always continues the category last
				// picked.
				fcateproduct(id_onelevel, id_twolevel, "1");
			}
		});
		// 创建适配器
		data = new ArrayList<Map<String, Object>>();

		adapter = new TyFreshAlllistAdapter(TYFreshAllActivity.this, data, R.layout.layout_favwarelist_item,
				new String[] { "name", "id", "img", "price", "capacity_description" },
				new int[] { R.id.goodsname, R.id.ware_id, R.id.cartitemimg, R.id.goodsvalue, R.id.capacity_description },
				ByklVolley.getInstance(getApplicationContext()).getRequestQueue());

		mPullToRefreshGridView.setAdapter(adapter);

		// The thread lives until onDestroy interrupts it; its ticks reach the handler field
		// declared above.
		MyThread = new MyThread();
		th = new Thread(MyThread);
		th.start();
	}

	/**
	 * Fits the bitmap into a 500-pixel box keeping its aspect ratio: the longer side becomes 500
	 * and the other is scaled with integer division. 1000x600 gives 500x300, 400x800 gives
	 * 250x500, and smaller images are enlarged, so 200x100 gives 500x250.
	 */
	private Bitmap scaledForShare(Bitmap bm) {
		int pressSize = 500;
		int bm_w = bm.getWidth();
		int bm_h = bm.getHeight();
		int bm_w_press;
		int bm_h_press;
		if (bm_w >= bm_h) {
			bm_w_press = pressSize;
			bm_h_press = pressSize * bm_h / bm_w;
		} else {
			bm_w_press = pressSize * bm_w / bm_h;
			bm_h_press = pressSize;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(1.0f, 1.0f);
		Bitmap scaled = Bitmap.createScaledBitmap(bm, bm_w_press, bm_h_press, true);

		return scaled;
	}

	/**
	 * Produces the thumbnail bytes for the share message: the scaled bitmap is compressed as JPEG
	 * at quality 80 into memory.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		scaledForShare(bm).compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared before the interrupt so that any tick message already queued is ignored by the
		// handler; the interrupt wakes MyThread from sleep and ends its loop.
		isLX = false;
		th.interrupt();
		th = null;
	}

	/**
	 * Rebuilds the first-level tab strip from list. Tabs are placed absolutely at x = i * (90 * h
	 * / 50), h being the strip height, so with h = 50 the tabs sit 90 pixels apart and with h = 55
	 * they sit 99 apart after integer division.
	 */
	private void initView_level2(final ArrayList<HashMap<String, String>> list) {
		twolevellayout.removeAllViews();
		array_bottomview.clear();
		array_textview.clear();
		for (int i = 0; i < list.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflating with the strip as root attaches the item and returns the strip;
			// findViewById then finds this new item only because earlier items were renumbered to
			// their index by setId below, which removes the shared itemxml2 id from them.
			final View view = inflater.inflate(R.layout.activity_fresh_item_twolevel, twolevellayout)
					.findViewById(R.id.itemxml2);
			// 设置每个item的位置
			view.setX((float) (90 * (twolevellayout.getHeight()) / 50) * i);
			view.setY((float) 0);
			// The index doubles as the view id, and the click handler reads it back to compute the
			// scroll offset.
			view.setId(i);

			final RelativeLayout classificationitembg = (RelativeLayout) view.findViewById(R.id.classificationitembg);

			final TextView tv = (TextView) view.findViewById(R.id.classification_title);
			tv.setText(list.get(i).get("name"));
			array_textview.add(tv);

			final View bottomview = view.findViewById(R.id.bottomview);
			array_bottomview.add(bottomview);
			// 设置一级分类选中
			if (list.get(i).get("id").equals(getIntent().getStringExtra("id1"))) {
				bottomview.setVisibility(View.VISIBLE);
				tv.setTextColor(Color.rgb(54, 33, 20));
				// id_onelevel is assigned after the request, but Volley delivers the reply later
				// on the main thread, so the reply's fcateproduct call already sees the new value.
				fclassification(list.get(i).get("id"));
				id_onelevel = list.get(i).get("id");
			}
			view.setTag(list.get(i).get("id"));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the grid, resetting the page and re-enabling pull-up must happen
					// before the new request, because fcateproduct appends to data and sends
					// currentpage.
					data.clear();
					adapter.notifyDataSetChanged();
					currentpage = 0;
					mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);

					for (int k = 0; k < array_bottomview.size(); k++) {
						array_bottomview.get(k).setVisibility(View.INVISIBLE);
					}

					bottomview.setVisibility(View.VISIBLE);
					// A new first level drops the second-level choice, so the first page after
					// fclassification's reply asks for second level "-1".
					id_twolevel = "-1";
					fclassification(v.getTag().toString());
					id_onelevel = v.getTag().toString();

					// Scrolls so the tab before the tapped one is at the left edge: with tab width
					// w, tapping tab 3 scrolls to 2w, and tab 0 scrolls to 0.
					if (v.getId() == 0) {
						hscrollview.smoothScrollTo(classificationitembg.getWidth() * v.getId(), 0);
					} else {

						hscrollview.smoothScrollTo(classificationitembg.getWidth() * (v.getId() - 1), 0);
					}

				}
			});

		}
		// Strip width is the tab step times the tab count, for example 90 * 4 = 360 for four tabs
		// at h = 50, so the horizontal scroll view can reach the last tab.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				90 * (twolevellayout.getHeight()) / 50 * list.size(), twolevellayout.getHeight());
		twolevellayout.setLayoutParams(lp);
	}

	/**
	 * Builds the second-level strip the same way as initView_level2, with a step of 80 * h / 40,
	 * which is 2h: a 40-pixel strip places tabs 80 pixels apart.
	 */
	private void initView_level2_two(final ArrayList<HashMap<String, String>> list) {
		twolevellayout2.removeAllViews();
		array_bottomview2.clear();
		array_textview2.clear();
		for (int i = 0; i < list.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.activity_classification_item_twolevel, twolevellayout2)
					.findViewById(R.id.itemxml2);
			// 设置每个item的位置
			view.setX((float) (80 * (twolevellayout2.getHeight()) / 40) * i);
			view.setY((float) 0);
			view.setId(i);

			final RelativeLayout classificationitembg = (RelativeLayout) view.findViewById(R.id.classificationitembg);

			final TextView tv = (TextView) view.findViewById(R.id.classification_title);
			tv.setText(list.get(i).get("name"));
			array_textview2.add(tv);

			final View bottomview = view.findViewById(R.id.bottomview);
			array_bottomview2.add(bottomview);
			// 设置二级分类选中
			if (list.get(i).get("id").equals(getIntent().getStringExtra("id2"))) {
				bottomview.setVisibility(View.VISIBLE);
				tv.setTextColor(getResources().getColor(R.color.color_base));
				id_twolevel = list.get(i).get("id");
				ttemp = i;

				// The scroll waits 300 ms, giving the strip time to be laid out; it uses the
				// scroll view height times 2 as the tab width, so ttemp 3 with height 40 scrolls
				// to 160, two tabs in.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (ttemp == 0) {
							hscrollview2.smoothScrollTo(hscrollview2.getHeight() * 2 * ttemp, 0);
						} else {
							hscrollview2.smoothScrollTo(hscrollview2.getHeight() * 2 * (ttemp - 1), 0);
						}
					}
				}, 300);
			}

			// Runs each time a tab is added and recolours every tab added so far whose id is not
			// "id2"; list index k matches array_textview2 index k because both grow in the same
			// order.
			for (int k = 0; k < array_textview2.size(); k++) {
				if (!list.get(k).get("id").equals(getIntent().getStringExtra("id2"))) {
					array_textview2.get(k).setTextColor(getResources().getColor(R.color.color_text_black1));
				}
			}
			view.setTag(list.get(i).get("id"));
			// v.getId() in the click handler is this index, which picks the tapped entry out of
			// list.
			view.setId(i);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("demoapp click:" + v.getId() + "/" + v.getTag().toString());

					data.clear();
					adapter.notifyDataSetChanged();
					currentpage = 0;
					mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);

					for (int k = 0; k < array_bottomview2.size(); k++) {
						array_bottomview2.get(k).setVisibility(View.INVISIBLE);
					}
					// All titles and underlines are reset first so that exactly the tapped tab
					// ends up highlighted.
					for (int k = 0; k < array_textview2.size(); k++) {
						array_textview2.get(k).setTextColor(getResources().getColor(R.color.color_text_black1));
					}

					tv.setTextColor(getResources().getColor(R.color.color_base));
					bottomview.setVisibility(View.VISIBLE);
					// The chosen id is passed directly, so the request does not depend on
					// id_twolevel being set before it.
					fcateproduct(id_onelevel, list.get(v.getId()).get("id"), "0");
					id_twolevel = list.get(v.getId()).get("id");
					if (v.getId() == 0) {
						hscrollview2.smoothScrollTo(classificationitembg.getWidth() * v.getId(), 0);
					} else {

						hscrollview2.smoothScrollTo(classificationitembg.getWidth() * (v.getId() - 1), 0);
					}

				}
			});

		}
		// Width is 2h per tab, matching the placement step, so four tabs in a 40-pixel strip give
		// a 320-pixel strip.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(2 * (twolevellayout2.getHeight()) * list.size(),
				twolevellayout2.getHeight());
		twolevellayout2.setLayoutParams(lp);
	}

	// 分类属性
	private void fclassification(final String mid) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", mid);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		System.out.println("demoapp fclassifiction canshu:http://www.demoapp.example:6000");

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST, getResources().getString(R.string.address_base) + "/fclassification", jsonObject,
				new Response.Listener<JSONObject>() {
					@SuppressWarnings("static-access")
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("demoapp fclassifiction:" + response.toString());
						if (response.optString("status").equals("0")) {
							JSONArray ja;
							try {
								ja = response.getJSONArray("category");
								ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
								// Second-level lists start with "全部" carrying id "-1", so choosing
								// it sends m_kind_code "-1", the same value as having no
								// second-level choice.
								if (!mid.equals("-1")) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("id", "-1");
									map.put("url", "");
									map.put("name", "全部");
									list.add(map);
								}
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("id", jo.optString("id"));
									map.put("url", jo.optString("url"));
									map.put("name", jo.optString("name"));
									list.add(map);
								}
								if (mid.equals("-1")) {
									initView_level2(list);
								} else {
									initView_level2_two(list);
									freshClassificationDown(list);
									// Uses the fields, not mid: by the time this reply runs the
									// caller has already set id_onelevel, and id_twolevel is
									// either "-1" after a tab tap or the id preselected from "id2"
									// while building the strip just above.
									fcateproduct(id_onelevel, id_twolevel, "0");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}, new Response.ErrorListener() { // 失败回调
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
						System.out.println("demoapp fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "12345");
				return headers;
			}
		};
		ByklVolley.getInstance(getApplication()).getRequestQueue().add(jsonRequest);
	}

	// 获取商品列表
	private void fcateproduct(final String l_kind_code, final String m_kind_code, String type) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "0");
			jsonObject.put("page", currentpage + "");
			jsonObject.put("l_kind_code", l_kind_code);
			jsonObject.put("m_kind_code", m_kind_code);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("demoapp fcateproduct 参数:" + jsonObject.toString());

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST, getResources().getString(R.string.address_base) + "/fcateproduct", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("demoapp fcateproduct:" + response.toString());
						if (response.optString("status").equals("0")) {
							JSONArray ja;
							try {
								ja = response.getJSONArray("result");
								// Replaced on every successful page, so the banner always rotates
								// through the latest reply's entries.
								grouplist = response.getJSONArray("grouplist");
								ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

								// 每行两件商品
								int listsize = 0;
								// Rows hold two products, so the row count is the product count
								// rounded up: 6 products give 3 rows, 5 products also give 3 rows,
								// with only the first half of row 2 filled.
								if (ja.length() % 2 == 0) {
									listsize = ja.length() / 2;
								} else {
									listsize = ja.length() / 2 + 1;
								}
								for (int i = 0; i < listsize; i++) {

									HashMap<String, Object> map = new HashMap<String, Object>();

									JSONObject jo = ja.getJSONObject(i * 2);
									map.put("product_no", jo.optString("product_no"));
									map.put("product_name", jo.optString("product_name"));
									// The server field sumary_url is stored under summary_url, the
									// key the add-group popup reads.
									map.put("summary_url", jo.optString("sumary_url"));
									map.put("product_sumary", jo.optString("product_sumary"));
									map.put("sales_qty", jo.optString("sales_qty"));
									map.put("market_price", jo.optString("market_price"));

									map.put("video_url", jo.optString("video_url"));

									map.put("sku_desc", jo.optString("sku_desc"));

									map.put("sku", jo.optString("sku"));
									map.put("unit_price", jo.optString("unit_price"));
									map.put("stock_qty", jo.optString("stock_qty"));
									map.put("sku_sales_count", jo.optString("sku_sales_count"));
									map.put("grade", jo.optString("grade"));
									map.put("producing_area", jo.optString("producing_area"));
									map.put("prod_size", jo.optString("prod_size"));
									map.put("g_sku_cnt", jo.optString("g_sku_cnt"));
									map.put("g_box_cnt", jo.optString("g_box_cnt"));
									map.put("remain_count", jo.optString("remain_count"));
									map.put("ready_count", jo.optString("ready_count"));
									map.put("box_sku", jo.optString("box_sku"));
									map.put("box_price", jo.optString("box_price"));
									map.put("box_sku_desc", jo.optString("box_sku_desc"));
									map.put("group_p_price", jo.optString("group_p_price"));
									map.put("group_profit", jo.optString("group_profit"));
									map.put("unit_p_price", jo.optString("unit_p_price"));
									map.put("unit_profit", jo.optString("unit_profit"));
									map.put("box_p_price", jo.optString("box_p_price"));
									map.put("box_profit", jo.optString("box_profit"));
									map.put("video_url", jo.optString("video_url"));
									map.put("box_enable", jo.optString("box_enable"));
									map.put("unit_enable", jo.optString("unit_enable"));
									map.put("group_enable", jo.optString("group_enable"));
									map.put("l_kind_code", l_kind_code);
									map.put("net_weight", jo.optString("net_weight"));
									map.put("hot_sale_price", jo.optString("hot_sale_price"));
									map.put("stock_qty", jo.optString("stock_qty"));
									map.put("profit_hot_sale_price", jo.optString("profit_hot_sale_price"));
									map.put("hot_sale_beg_time", jo.optString("hot_sale_beg_time"));
									map.put("hot_sale_end_time", jo.optString("hot_sale_end_time"));
									map.put("hot_sale_qty", jo.optString("hot_sale_qty"));
									map.put("hot_sale_count_down", jo.optString("hot_sale_count_down"));
									map.put("mark_type", jo.optString("mark_type"));
									// Only fills the "2" keys when a partner item exists; for an
									// odd count the last row has no product_no2 and similar keys.
									if (ja.length() > (i * 2 + 1)) {
										JSONObject jo2 = ja.getJSONObject(i * 2 + 1);
										map.put("product_no2", jo2.optString("product_no"));
										map.put("product_name2", jo2.optString("product_name"));
										map.put("summary_url2", jo2.optString("sumary_url"));
										map.put("product_sumary2", jo2.optString("product_sumary"));
										map.put("sales_qty2", jo2.optString("sales_qty"));
										map.put("market_price2", jo2.optString("market_price"));

										map.put("video_url2", jo2.optString("video_url"));

										map.put("sku_desc2", jo2.optString("sku_desc"));

										map.put("sku2", jo2.optString("sku"));
										map.put("unit_price2", jo2.optString("unit_price"));
										map.put("stock_qty2", jo2.optString("stock_qty"));
										map.put("sku_sales_count2", jo2.optString("sku_sales_count"));
										map.put("grade2", jo2.optString("grade"));
										map.put("producing_area2", jo2.optString("producing_area"));
										map.put("prod_size2", jo2.optString("prod_size"));
										map.put("g_sku_cnt2", jo2.optString("g_sku_cnt"));
										map.put("g_box_cnt2", jo2.optString("g_box_cnt"));
										map.put("remain_count2", jo2.optString("remain_count"));
										map.put("ready_count2", jo2.optString("ready_count"));
										map.put("box_sku2", jo2.optString("box_sku"));
										map.put("box_price2", jo2.optString("box_price"));
										map.put("box_sku_desc2", jo2.optString("box_sku_desc"));
										map.put("group_p_price2", jo2.optString("group_p_price"));
										map.put("group_profit2", jo2.optString("group_profit"));
										map.put("unit_p_price2", jo2.optString("unit_p_price"));
										map.put("unit_profit2", jo2.optString("unit_profit"));
										map.put("box_p_price2", jo2.optString("box_p_price"));
										map.put("box_profit2", jo2.optString("box_profit"));
										map.put("video_url2", jo2.optString("video_url"));
										map.put("box_enable2", jo2.optString("box_enable"));
										map.put("unit_enable2", jo2.optString("unit_enable"));
										map.put("group_enable2", jo2.optString("group_enable"));
										map.put("l_kind_code2", l_kind_code);
										map.put("net_weight2", jo2.optString("net_weight"));
										map.put("hot_sale_price2", jo2.optString("hot_sale_price"));
										map.put("stock_qty2", jo2.optString("stock_qty"));
										map.put("profit_hot_sale_price2", jo2.optString("profit_hot_sale_price"));
										map.put("hot_sale_beg_time2", jo2.optString("hot_sale_beg_time"));
										map.put("hot_sale_end_time2", jo2.optString("hot_sale_end_time"));
										map.put("hot_sale_qty2", jo2.optString("hot_sale_qty"));
										map.put("hot_sale_count_down2", jo2.optString("hot_sale_count_down"));
										map.put("mark_type2", jo2.optString("mark_type"));
									}
									data.add(map);
								}

								adapter.notifyDataSetChanged();
								mPullToRefreshGridView.onRefreshComplete();

								// Completion check relies on pages of 20. With total 45: page 0
								// returns 20, 20 is not 45, page becomes 1; page 1 returns 20, 40
								// is not 45, page becomes 2; page 2 returns 5, 5 + 40 = 45, so
								// pull-up is disabled.
								if ((ja.length() + currentpage * 20) == Integer.valueOf(response.optString("total"))) {
									mPullToRefreshGridView.setMode(Mode.DISABLED);
								} else {
									currentpage++;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							mPullToRefreshGridView.onRefreshComplete();
						}

					}
				}, new Response.ErrorListener() { // 失败回调
					@Override
					public void onErrorResponse(VolleyError error) {
						mPullToRefreshGridView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), 1000).show();
						System.out.println("demoapp fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", "12345");
				return headers;
			}
		};
		ByklVolley.getInstance(getApplication()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Set on each share tap.
	 */
	private IWXAPI wxApi;
	/**
	 * Index of the second-level tab preselected from the "id2" extra, read by the delayed scroll
	 * in initView_level2_two.
	 */
	private int ttemp = 0;

	/**
	 * Sends message 1 to handler about once a second. An interrupt (from onDestroy) ends the
	 * loop; other exceptions are caught inside the loop body.
	 */
	public class MyThread implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {

				}
			}

		}
	}

	/**
	 * Shows a full-screen popup anchored below the first-level strip and dims the activity window
	 * 600 ms later; dismissing it restores full opacity.
	 */
	private void initPopuWindow_fenlei() {

		View contentView1 = LayoutInflater.from(TYFreshAllActivity.this).inflate(R.layout.layout_pop_fresh, null);

		popuWindow_date = new PopupWindow(contentView1, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popuWindow_date.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_date.setOutsideTouchable(true);
		popuWindow_date.setFocusable(true);

		final ListView listView1 = (ListView) contentView1.findViewById(R.id.listView1);
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		popuWindow_date.showAsDropDown(hscrollview);
		// 更新popupWindow的状态
		popuWindow_date.update();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the dim if the popup was already dismissed within 600 ms; otherwise
				// onDismiss would have run first and the window would stay at half opacity.
				if (!popuWindow_date.isShowing()) {
					return;
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);

		popuWindow_date.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * Lays out the second-level entries as a three-column grid inside the dropdown. Cell width is
	 * a third of the container width and row height equals the second-level strip height: with
	 * width 900 and height 40, item 4 sits at x 300, y 40.
	 */
	private void freshClassificationDown(final ArrayList<HashMap<String, String>> list) {

		rl_fresh_classification.removeAllViews();

		for (int i = 0; i < list.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.activity_classification_item_twolevel,
					rl_fresh_classification).findViewById(R.id.itemxml2);
			// 设置每个item的位置
			view.setX((float) ((rl_fresh_classification.getWidth() / 3) * (i % 3)));
			view.setY((float) (twolevellayout2.getHeight() * (i / 3)));
			view.setId(i);

			final RelativeLayout classificationitembg = (RelativeLayout) view.findViewById(R.id.classificationitembg);

			final TextView tv = (TextView) view.findViewById(R.id.classification_title);
			tv.setText(list.get(i).get("name"));
			// These titles go into the first-level title list, which initView_level2 clears on its
			// next run.
			array_textview.add(tv);

			// 设置item的大小
			RelativeLayout.LayoutParams ll = new LayoutParams(rl_fresh_classification.getWidth() / 3,
					twolevellayout2.getHeight());

			view.setLayoutParams(ll);
			view.setBackgroundColor(Color.RED);
			// As in the strips, the index id stops the next inflate from finding this item by
			// itemxml2 and lets the click handler index list.
			view.setId(i);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Resets the grid and paging, loads the first page for the picked second
					// level, records it and closes the dropdown; the second-level strip highlight
					// is left as it was.
					data.clear();
					adapter.notifyDataSetChanged();
					currentpage = 0;
					mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);

					fcateproduct(id_onelevel, list.get(v.getId()).get("id"), "0");
					id_twolevel = list.get(v.getId()).get("id");
					rl_fresh_down.setVisibility(View.INVISIBLE);

				}
			});
		}

	}

	/**
	 * Entries for the group-order popup: cleared and filled by initPopuWindow_grouplist, extended
	 * by getFreshOrderList_More.
	 */
	private ArrayList<Map<String, Object>> data_grouplist = new ArrayList<Map<String, Object>>();
	TyFreshgrouplistAdapter2 adapter_grouplist;

	/**
	 * Grid row index of the product whose groups were requested; the confirm button of the
	 * add-group popup reads the product fields from data at this row.
	 */
	private int curren_click_postion = 0;

	/**
	 * Requests page 0 of group orders for product wareid. A non-empty list opens the group popup
	 * with the reply's total; an empty one only shows a toast. The row index and "one"/"two" side
	 * are passed through so later popups know which product in the row was meant.
	 */
	public void getFreshOrderList(String wareid, int postion, String oneortwo) {

		curren_click_postion = postion;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_no", wareid);
			jsonObject.put("page", "0");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		System.out.println("demoapp 获取拼单列表:" + jsonObject.toString());

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST, getResources().getString(R.string.address_base) + "/fgrouplist", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("demoapp 获取拼单列表:" + response.toString());

						if (response.optString("status").equals("0")) {

							try {
								JSONArray ja = response.getJSONArray("grouplist");

								if (ja.length() > 0) {
									initPopuWindow_grouplist(wareid, postion, ja, oneortwo, response.optString("total"));
								} else {
									Toast.makeText(TYFreshAllActivity.this, "暂时没有拼单可供参加", 1000).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}, new Response.ErrorListener() { // 失败回调
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						System.out.println("demoapp fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Next group-list page for pull-up, set to 0 when the popup is built and to 1 if the first
	 * page did not cover the total.
	 */
	private int current_grouplist_page = 0;

	/**
	 * Loads the next group-order page and appends it to data_grouplist; the page counter only goes
	 * up while the loaded count is below the reply's total.
	 */
	public void getFreshOrderList_More(String wareid, int postion, String oneortwo) {

		curren_click_postion = postion;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("product_no", wareid);
			jsonObject.put("page", current_grouplist_page + "");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		System.out.println("demoapp 获取拼单列表:" + jsonObject.toString());

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(
				Method.POST, getResources().getString(R.string.address_base) + "/fgrouplist", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("demoapp 获取拼单列表:" + response.toString());

						if (response.optString("status").equals("0")) {

							try {
								JSONArray ja = response.getJSONArray("grouplist");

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
										map.put("oneortwo", oneortwo);
										data_grouplist.add(map);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								adapter_grouplist.notifyDataSetChanged();

								// Compares the loaded count with total: total "25" and 25 entries
								// loaded disables pull-up; 20 loaded moves to the next page.
								if (data_grouplist.size() == Integer.valueOf(response.optString("total"))) {
									mPullToRefreshGridView_group.setMode(Mode.DISABLED);
								} else {
									current_grouplist_page++;
								}
								mPullToRefreshGridView_group.onRefreshComplete();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							mPullToRefreshGridView_group.onRefreshComplete();
						}

					}
				}, new Response.ErrorListener() { // 失败回调
					@Override
					public void onErrorResponse(VolleyError error) {
						mPullToRefreshGridView_group.onRefreshComplete();
						Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
						System.out.println("demoapp fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}

	PullToRefreshGridView mPullToRefreshGridView_group;

	/**
	 * Builds and shows the group-order popup from the first page ja, tagging each entry with
	 * oneortwo so the list adapter can pass it on. Pull-up in the popup calls
	 * getFreshOrderList_More with the same product, row and side.
	 */
	@SuppressLint("InflateParams")
	private void initPopuWindow_grouplist(final String wareid, final int position, JSONArray ja, final String oneortwo,
			String total) {
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		final View contentView1 = mLayoutInflater.inflate(R.layout.layout_pop_grouplist, null);
		popuWindow_grouplist = new PopupWindow(contentView1, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popuWindow_grouplist.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_grouplist.setOutsideTouchable(true);
		popuWindow_grouplist.setFocusable(true);

		mPullToRefreshGridView_group = (PullToRefreshGridView) contentView1.findViewById(R.id.grouplist);

		mPullToRefreshGridView_group.setMode(Mode.PULL_FROM_END);

		// 设置上下拉加载模式
		mPullToRefreshGridView_group.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				getFreshOrderList_More(wareid, position, oneortwo);
			}
		});

		// The list and page counter are reset here because the same fields outlive earlier popups.
		data_grouplist.clear();
		current_grouplist_page = 0;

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
				map.put("oneortwo", oneortwo);
				data_grouplist.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		adapter_grouplist = new TyFreshgrouplistAdapter2(TYFreshAllActivity.this, data_grouplist,
				R.layout.activity_fresh_pindanlist2_item, null, null,
				ByklVolley.getInstance(getApplicationContext()).getRequestQueue());
		mPullToRefreshGridView_group.setAdapter(adapter_grouplist);
		adapter_grouplist.notifyDataSetChanged();
		// If the first page already covers the total, for example "3" with 3 entries, paging is
		// disabled; otherwise page 1 is next.
		if (data_grouplist.size() == Integer.valueOf(total)) {
			mPullToRefreshGridView_group.setMode(Mode.DISABLED);
		} else {
			current_grouplist_page++;
		}

		ImageView close = (ImageView) contentView1.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popuWindow_grouplist != null && popuWindow_grouplist.isShowing()) {
					popuWindow_grouplist.dismiss();
				}
			}
		});

		// Same delayed dimming as the other popups: 600 ms after showing, half opacity if still
		// open, and full opacity again on dismiss.
		popuWindow_grouplist.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		// 更新popupWindow的状态
		popuWindow_grouplist.update();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!popuWindow_grouplist.isShowing()) {
					return;
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);

		popuWindow_grouplist.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * Closes the group list, then shows a confirm popup for joining group mgroup_id. count is
	 * parsed as an int for secondToHHMMSS, and remain and sku fill the remaining-amount text.
	 */
	@SuppressLint("InflateParams")
	public void initPopuWindow_addgroup(String nick_name, String remain, String ready, String count, final String mgroup_id, final String sku, final String oneortwo) {
		if (popuWindow_grouplist != null && popuWindow_grouplist.isShowing()) {
			popuWindow_grouplist.dismiss();
		}

		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		final View contentView1 = LayoutInflater.from(TYFreshAllActivity.this).inflate(R.layout.layout_pop_addgroup, null);
		popuWindow_addgroup = new PopupWindow(contentView1, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		popuWindow_addgroup.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_addgroup.setOutsideTouchable(true);
		popuWindow_addgroup.setFocusable(true);

		TextView title = (TextView) contentView1.findViewById(R.id.title);
		title.setText("参与" + nick_name + "的拼单");

		TextView title2 = (TextView) contentView1.findViewById(R.id.title2);
		title2.setText("还差" + remain + sku + "拼单成功," + DemoApplication.getInstance().secondToHHMMSS(Integer.valueOf(count)) + "后结束");

		ImageView close = (ImageView) contentView1.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popuWindow_addgroup != null && popuWindow_addgroup.isShowing()) {
					popuWindow_addgroup.dismiss();
				}
			}
		});

		TextView sure = (TextView) contentView1.findViewById(R.id.sure);
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popuWindow_addgroup != null && popuWindow_addgroup.isShowing()) {
					popuWindow_addgroup.dismiss();
				}
				// Opens the quantity popup as type "4" with the product fields of row
				// curren_click_postion: plain keys for "one", keys suffixed "2" for "two"; any
				// other value only closes this popup.
				if (oneortwo.equals("one")) {
					// The fee text and fee amount both come from group_p_price: with group_p_price
					// 1.5, sku "kg" and group_profit 10, fheight reads "跑腿费 ¥1.5/kg(10%)" and
					// fheight_one is "1.5".
					initPopuWindow_selectcount(data.get(curren_click_postion).get("summary_url").toString(),
							data.get(curren_click_postion).get("unit_price").toString(),
							data.get(curren_click_postion).get("sku").toString(),
							data.get(curren_click_postion).get("sku_desc").toString(),
							data.get(curren_click_postion).get("sku_sales_count").toString(), "4", mgroup_id,
							data.get(curren_click_postion).get("product_no").toString(),
							data.get(curren_click_postion).get("g_sku_cnt").toString(),
							data.get(curren_click_postion).get("g_box_cnt").toString(), remain, ready,
							data.get(curren_click_postion).get("box_sku").toString(),
							"跑腿费 ¥" + data.get(curren_click_postion).get("group_p_price").toString() + "/"
									+ data.get(curren_click_postion).get("sku").toString() + "("
									+ data.get(curren_click_postion).get("group_profit").toString() + "%)",
							data.get(curren_click_postion).get("market_price").toString(),
							data.get(curren_click_postion).get("group_p_price").toString(),
							data.get(curren_click_postion).get("net_weight").toString());
				} else if (oneortwo.equals("two")) {
					initPopuWindow_selectcount(data.get(curren_click_postion).get("summary_url2").toString(),
							data.get(curren_click_postion).get("unit_price2").toString(),
							data.get(curren_click_postion).get("sku2").toString(),
							data.get(curren_click_postion).get("sku_desc2").toString(),
							data.get(curren_click_postion).get("sku_sales_count2").toString(), "4", mgroup_id,
							data.get(curren_click_postion).get("product_no2").toString(),
							data.get(curren_click_postion).get("g_sku_cnt2").toString(),
							data.get(curren_click_postion).get("g_box_cnt2").toString(), remain, ready,
							data.get(curren_click_postion).get("box_sku2").toString(),
							"跑腿费 ¥" + data.get(curren_click_postion).get("group_p_price2").toString() + "/"
									+ data.get(curren_click_postion).get("sku2").toString() + "("
									+ data.get(curren_click_postion).get("group_profit2").toString() + "%)",
							data.get(curren_click_postion).get("market_price2").toString(),
							data.get(curren_click_postion).get("group_p_price2").toString(),
							data.get(curren_click_postion).get("net_weight2").toString());

				}

			}
		});

		popuWindow_addgroup.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		// 更新popupWindow的状态
		popuWindow_addgroup.update();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!popuWindow_addgroup.isShowing()) {
					return;
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);

		popuWindow_addgroup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	// 选单件弹窗
	@SuppressLint("InflateParams")
	public void initPopuWindow_selectcount(final String product_url, final String price, final String sku,
			final String sku_desc, final String sku_sales_count, final String fresh_type, final String group_id,
			final String product_no, final String g_sku_cnt, final String g_box_cnt, final String remain_count,
			final String ready_count, final String box_sku, final String fheight, final String marketprice, final String fheight_one,
			final String net_weight) {
		RelativeLayout layout_main = (RelativeLayout) findViewById(R.id.layout_main);
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		final View contentView1 = mLayoutInflater.inflate(R.layout.layout_pop_fresh_selectcount, null);
		popuWindow_selectcount = new PopupWindow(contentView1, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		popuWindow_selectcount.setAnimationStyle(R.style.mypopwindow_anim_style);
		popuWindow_selectcount.setOutsideTouchable(true);
		popuWindow_selectcount.setFocusable(true);

		final ImageView img = (ImageView) contentView1.findViewById(R.id.img);
		DemoApplication.getInstance().loadBitmaps(img, product_url,
				ByklVolley.getInstance(getApplicationContext()).getRequestQueue());

		final TextView goodvalues = (TextView) contentView1.findViewById(R.id.goodsvalue);
		goodvalues.setText(price);

		TextView selectalert = (TextView) contentView1.findViewById(R.id.selectalert);
		if (fresh_type.equals("1")) {
			selectalert.setVisibility(View.GONE);
		} else if (fresh_type.equals("2")) {
			selectalert.setVisibility(View.VISIBLE);
			selectalert.setText("成箱购买，净重" + net_weight + sku + "/" + box_sku + "，" + sku_desc);
		} else if (fresh_type.equals("3")) {
			selectalert.setVisibility(View.VISIBLE);
			selectalert.setText("最低按" + g_sku_cnt + sku + "拼单");
		} else if (fresh_type.equals("4")) {
			selectalert.setVisibility(View.VISIBLE);
			selectalert.setText(g_sku_cnt + sku + "成团，" + "已拼" + ready_count + sku + ",还剩" + remain_count + sku + "可拼成");
		}

		TextView pd_fheight = (TextView) contentView1.findViewById(R.id.fheight);
		pd_fheight.setText(fheight);

		final TextView oldprice = (TextView) contentView1.findViewById(R.id.oldprice);
		oldprice.setText("¥" + marketprice);
		oldprice.getPaint().setFlags(oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		final TextView allprice = (TextView) contentView1.findViewById(R.id.allprice);
		// With price "12.5", fheight_one "1.5" and sku_sales_count "2" the first amount is (12.5 +
		// 1.5) * 2 = 28, formatted by NumberUtils.
		allprice.setText("实付  ¥" + NumberUtils.format((Double.valueOf(price) + (Double.valueOf(fheight_one))) * (Integer.valueOf(sku_sales_count))));

		final TextView size = (TextView) contentView1.findViewById(R.id.size);
		// With sku "kg" and sku_desc "approx. 6 pcs" the label is "/kg(approx. 6 pcs)"; an empty
		// description drops the parentheses.
		if (!sku_desc.equals("")) {
			size.setText("/" + sku + "(" + sku_desc + ")");
		} else {
			size.setText("/" + sku);
		}

		final TextView number = (TextView) contentView1.findViewById(R.id.number);
		number.setText(sku_sales_count);

		final ImageView cart_discount_btn = (ImageView) contentView1.findViewById(R.id.cart_discount_btn);
		cart_discount_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int ccount = Integer.valueOf(number.getText().toString());
				int add_sku_sales_count = Integer.valueOf(sku_sales_count);

				// Decreases only while more than one step remains, so quantity never drops below
				// sku_sales_count: with step 2, 4 becomes 2, and 2 stays 2.
				if (ccount > add_sku_sales_count) {
					number.setText((ccount - add_sku_sales_count) + "");

					allprice.setText("实付  ¥" + NumberUtils.format(
							(Double.valueOf(price) + (Double.valueOf(fheight_one))) * (Integer.valueOf(number.getText().toString()))));
				}

			}
		});

		final ImageView cart_addcount_btn = (ImageView) contentView1.findViewById(R.id.cart_addcount_btn);
		cart_addcount_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int ccount = Integer.valueOf(number.getText().toString());
				int add_sku_sales_count = Integer.valueOf(sku_sales_count);

				// For type "4" the next step must not pass remain_count: with remain 5 and step 2,
				// 2 goes to 4, but 4 to 6 is refused with a toast.
				if (fresh_type.equals("4") && Integer.valueOf(remain_count) < (ccount + add_sku_sales_count)) {
					Toast.makeText(TYFreshAllActivity.this, "已超出成箱拼购规格，请订购" + remain_count + sku + "以内", 1000).show();
				} else {
					number.setText((ccount + add_sku_sales_count) + "");

					allprice.setText("实付  ¥" + NumberUtils.format(
							(Double.valueOf(price) + (Double.valueOf(fheight_one))) * (Integer.valueOf(number.getText().toString()))));
				}

			}
		});

		TextView tv_ok = (TextView) contentView1.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-checks the limit for type "4" before going on. If getTuuuu_session_id returns
				// an empty string, LoginActivity is opened and this popup stays up; otherwise the
				// popup closes and OrderFreshStartActivity gets the count, group id, product
				// number and fresh_type, the last one also sent as group_type.
				if (fresh_type.equals("4") && (Integer.valueOf(remain_count) < (Integer.valueOf(number.getText().toString())))) {
					Toast.makeText(TYFreshAllActivity.this, "已超出成箱拼购规格，请 订购"+remain_count+"斤以内", 1000).show();
				} else {
					if (DemoApplication.getInstance().getTuuuu_session_id().equals("")) {
						Intent intent = new Intent();
						intent.setClass(TYFreshAllActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						if (popuWindow_selectcount != null && popuWindow_selectcount.isShowing()) {
							popuWindow_selectcount.dismiss();

						}
						Intent intent = new Intent(TYFreshAllActivity.this, OrderFreshStartActivity.class);
						intent.putExtra("isagainorder", "0");
						intent.putExtra("fresh_type", fresh_type);
						intent.putExtra("count", number.getText().toString());
						intent.putExtra("group_id", group_id);
						intent.putExtra("group_type", fresh_type);

						System.out.println("demoapp fresh_type:" + fresh_type);
						System.out.println("demoapp 商品group_id:" + group_id);
						intent.putExtra("wareID", product_no);
						startActivity(intent);
					}

				}
			}
		});

		popuWindow_selectcount.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
		// 更新popupWindow的状态
		popuWindow_selectcount.update();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!popuWindow_selectcount.isShowing()) {
					return;
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		}, 600);

		popuWindow_selectcount.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * Group orders from the latest successful fcateproduct reply; null until then, and read by the
	 * banner handler.
	 */
	private JSONArray grouplist;
}

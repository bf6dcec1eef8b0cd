/*
 * Shows a coin ledger or an integral ledger for a date range in a pull-to-refresh grid, plus a
 * summary of the user's member grade. init wires the views and defaults the range to one month ago
 * through today. It then switches to coin mode, which loads page 0, and calls ty_mine. The title
 * text doubles as the mode flag: the search button and the pull-up refresh read it to choose
 * between ty_tuucoindetails and ty_integraldetails. Both loaders share data, adapter and
 * currentpage. A "0" argument resets them before posting, and each successful response appends
 * rows and then either advances the page or disables pulling.
 */
package com.dorlalor.business.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorlalor.business.R;
import com.dorlalor.business.adapter.IntegralMrgAdapter;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.CommonTools;
import com.dorlalor.business.utils.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralMrgActivity extends BaseFragmentActivity {

	/**
	 * Mode switches between PULL_FROM_END while more pages remain and DISABLED once the last page
	 * has arrived.
	 */
	private PullToRefreshGridView mPullToRefreshGridView;
	private IntegralMrgAdapter adapter;
	/**
	 * Page index sent with the next detail request; it is reset to 0 by a "0" load and incremented
	 * only after a page that is not the last.
	 */
	private int currentpage = 0;
	/**
	 * Backing list handed to the adapter. Both loaders append maps with the same keys, with "type"
	 * set to "0" for integral rows and "1" for coin rows, so the adapter can tell them apart.
	 */
	private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();

	/**
	 * Column captions above the grid, relabelled by changetuucoindetails and changeintegraldetail.
	 */
	private TextView tv1, tv2, tv3;
	private ImageView backBtn;
	private TextView title;
	private ImageView icon_login_newbg;
	/**
	 * Held so onDestroy can recycle the decoded background bitmap.
	 */
	private Bitmap bitmap_icon_login_newbg;
	/**
	 * tv_unconverted, tv_converted and tv_addup show useable, used and addup in coin mode, and
	 * unconverted, converted and addup in integral mode.
	 */
	private TextView tv_unconverted, tv_converted, tv_addup, tv_coinrecord,
			tv_mycoin, tv_starttime, tv_endtime;
	private RelativeLayout starttime, endtime, search;;

	private TextView levelname;// 会员等级名称
	private ImageView levelimg;// 会员等级图片
	private TextView radix;// 积分基数

	private ImageView score_01, score_02, score_03, score_04, score_05;
	private TextView tv_yjxf;// 月均消费
	private TextView lb_sjhy;// 下级会员等级描述
	private TextView tv_sjhy;// 下级会员等级消费金额
	private String need_avg, month_avg;

	/**
	 * Grade code from /mine, "0" until that response arrives; it is copied into every row as
	 * "grade", so rows loaded before /mine answers carry "0".
	 */
	private String str_grade = "0";// 0注册会员1铜牌会员2银牌会员3金牌会员4钻石会员

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init looks up any view.
		setContentView(R.layout.activity_integralmrg);
		init();
	}

	/**
	 * Intentionally empty; every view lookup happens in init instead.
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

	/**
	 * Day-precision format for the range fields; the request builders append the time of day
	 * themselves.
	 */
	SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Order matters here: tv_starttime, tv_endtime, tv1 to tv3 and adapter must all exist before
	 * changetuucoindetails runs, because it immediately clears the adapter, reads both date fields
	 * and relabels the captions.
	 */
	private void init() {
		icon_login_newbg = (ImageView) findViewById(R.id.icon_login_newbg);
		bitmap_icon_login_newbg = ViewUtil.readBitMap(
				getApplicationContext(), R.drawable.icon_login_newbg);
		icon_login_newbg.setImageBitmap(bitmap_icon_login_newbg);
		title = (TextView) findViewById(R.id.title);

		levelname = (TextView) findViewById(R.id.levelname);// 会员等级名称
		levelimg = (ImageView) findViewById(R.id.levelimg);// 会员等级图片
		radix = (TextView) findViewById(R.id.radix);// 积分基数

		score_01 = (ImageView) findViewById(R.id.img_score_01);
		score_02 = (ImageView) findViewById(R.id.img_score_02);
		score_03 = (ImageView) findViewById(R.id.img_score_03);
		score_04 = (ImageView) findViewById(R.id.img_score_04);
		score_05 = (ImageView) findViewById(R.id.img_score_05);
		tv_yjxf = (TextView) findViewById(R.id.yjxf);// 月均消费
		lb_sjhy = (TextView) findViewById(R.id.lb_sjhy);// 下级会员等级描述
		tv_sjhy = (TextView) findViewById(R.id.sjhy);// 下级会员等级消费金额
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		search = (RelativeLayout) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Searching restarts from page 0 in whichever mode the title currently names; if
				// the title matches neither string, nothing is sent.
				if (title.getText().toString().equals("我的兔币")) {
					ty_tuucoindetails("0");
				} else if (title.getText().toString().equals("我的积分")) {
					ty_integraldetails("0");
				}
			}
		});
		tv_unconverted = (TextView) findViewById(R.id.unconverted);// 待兑换兔币积分
		tv_converted = (TextView) findViewById(R.id.converted);// 已兑换兔币积分
		tv_addup = (TextView) findViewById(R.id.addup);// 累计

		tv_coinrecord = (TextView) findViewById(R.id.coinrecord);
		tv_mycoin = (TextView) findViewById(R.id.mycoin);

		tv_coinrecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tv_coinrecord switches the screen to the integral ledger and tv_mycoin to the
				// coin ledger.
				changeintegraldetail();
			}
		});

		tv_mycoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changetuucoindetails();
			}
		});

		starttime = (RelativeLayout) findViewById(R.id.starttime);
		endtime = (RelativeLayout) findViewById(R.id.endtime);
		starttime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker only writes into the text view; the new date is used the next time a
				// search or tab switch builds a request.
				CommonTools.showDatePicker(IntegralMrgActivity.this, tv_starttime);
			}
		});
		endtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonTools.showDatePicker(IntegralMrgActivity.this, tv_endtime);
			}
		});

		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);

		// Default start is the same day one month back; Calendar.add clamps the day to the shorter
		// month's last day when needed.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.MONTH, -1);
		Date m = c.getTime();
		String mon = formate.format(m);
		System.out.println("tuuyuu过去一个月：" + mon);
		tv_starttime.setText(mon);
		tv_endtime.setText(formate.format(new Date()));

		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.warelist);
		// Only a pull from the bottom of the grid is enabled, and it serves as the "load next
		// page" gesture.
		mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
		mPullToRefreshGridView
				.setOnRefreshListener(new OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// A header pull only logs. A footer pull requests currentpage, which the
						// previous success has already advanced to the next page.
						if (refreshView.isHeaderShown()) {
							System.out.println("tuuyuu订单向上滑动");
						} else {
							System.out.println("tuuyuu订单向下滑动");
							if (title.getText().toString().equals("我的兔币")) {
								ty_tuucoindetails(currentpage + "");
							} else if (title.getText().toString()
									.equals("我的积分")) {
								ty_integraldetails(currentpage + "");
							}
						}
					}
				});

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		// The adapter wraps the same data list, so the loaders mutate data and then call
		// notifyDataSetChanged rather than replacing the adapter.
		adapter = new IntegralMrgAdapter(IntegralMrgActivity.this, data);
		mPullToRefreshGridView.setAdapter(adapter);
		// Starts in coin mode and triggers the first coin request; ty_mine is sent right after,
		// and the two responses may arrive in either order.
		changetuucoindetails();
		ty_mine();
	}

	/**
	 * Highlights the coin tab by swapping text and background colors with the integral tab, loads
	 * page 0 and relabels the captions. Setting the title last is harmless because the title is
	 * read only later, in click and refresh listeners.
	 */
	private void changetuucoindetails() {
		tv_mycoin.setTextColor(getResources().getColor(R.color.color_base));
		tv_mycoin.setBackgroundColor(Color.WHITE);
		tv_coinrecord.setTextColor(Color.WHITE);
		tv_coinrecord.setBackgroundColor(getResources().getColor(R.color.color_base));
		ty_tuucoindetails("0");
		tv1.setText("可用兔币");
		tv2.setText("已用兔币");
		tv3.setText("累计兔币");
		title.setText("我的兔币");
	}

	private void changeintegraldetail() {
		tv_coinrecord.setTextColor(getResources()
				.getColor(R.color.color_base));
		tv_coinrecord.setBackgroundColor(Color.WHITE);
		tv_mycoin.setTextColor(Color.WHITE);
		tv_mycoin.setBackgroundColor(getResources().getColor(R.color.color_base));
		ty_integraldetails("0");
		tv1.setText("待兑换兔币积分");
		tv2.setText("已兑换兔币积分");
		tv3.setText("累计积分");
		title.setText("我的积分");
	}

	/**
	 * 积分明细
	 */
	private void ty_integraldetails(final String type) {
		// "0" marks a fresh query: it empties the grid, re-enables pulling and resets paging. Any
		// other value leaves the list in place; the page actually sent always comes from
		// currentpage, not from type.
		if (type.equals("0")) {
			data.clear();
			adapter.notifyDataSetChanged();
			mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
			currentpage = 0;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			// The day fields are widened to whole-day bounds, ending at 23:59:00 on the end date.
			jsonObject.put("beg_time",
					tv_starttime.getText().toString() + " 00:00:00");
			jsonObject.put("end_time",
					tv_endtime.getText().toString() + " 23:59:00");
			jsonObject.put("page", currentpage + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Shown here and hidden in both the success and error listeners.
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base)
						+ "/integraldetails", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// Only status "0" updates the summary and rows; any other status still
						// completes the refresh and hides the dialog, leaving the current list
						// unchanged.
						if (response.optString("status").equals("0")) {
							System.out.println("tuuyuu integraldetails jsonobject:"
									+ response.toString());
							tv_addup.setText(response.optString("addup"));
							tv_unconverted.setText(response
									.optString("unconverted"));
							tv_converted
									.setText(response.optString("converted"));
							try {
								// A missing "details" array throws JSONException, which is caught
								// below, so no rows are added and currentpage stays the same.
								JSONArray ja = response.getJSONArray("details");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("nick_name",
											jo.optString("nick_name"));
									map.put("engender_time",
											jo.optString("engender_time"));
									map.put("friend_type",
											jo.optString("friend_type"));
									map.put("friend_member_type",
											jo.optString("friend_member_type"));
									map.put("radix", jo.optString("radix"));
									map.put("engender_type",
											jo.optString("engender_type"));
									map.put("friend_id",
											jo.optString("friend_id"));
									map.put("integral",
											jo.optString("integral"));
									map.put("money", jo.optString("money"));
									map.put("type", "0");
									map.put("grade", str_grade);
									data.add(map);
								}
								adapter.notifyDataSetChanged();

								// optString yields "" when total is absent, and Integer.valueOf
								// then throws NumberFormatException, which the JSONException catch
								// does not handle.
								int total = Integer.valueOf(response
										.optString("total"));
								// Assumes 20 rows per page. Example: on page 2 with 5 rows and
								// total 45, 2*20+5=45, so pulling is disabled. On page 0 with 20
								// rows and total 45, currentpage becomes 1.
								if (currentpage * 20 + ja.length() == total) {
									System.out.println("第最后一页");
									mPullToRefreshGridView
											.setMode(Mode.DISABLED);
								} else {
									currentpage++;
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}

						}
						// Called whatever the status, so the pull indicator is always released
						// after a response.
						mPullToRefreshGridView.onRefreshComplete();
						System.out.println("tuuyuu integralson success:"
								+ response.toString());
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPullToRefreshGridView.onRefreshComplete();
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception), 1000)
								.show();
						hideCustomProgressDialog();
					}
				}) {
			// Headers are rebuilt per request, so the SessionID is read from the application
			// singleton at send time.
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

	/**
	 * 兔币明细
	 */
	private void ty_tuucoindetails(final String type) {
		// Same reset rule as ty_integraldetails: "0" clears rows, re-enables pulling and restarts
		// at page 0.
		if (type.equals("0")) {
			data.clear();
			adapter.notifyDataSetChanged();
			mPullToRefreshGridView.setMode(Mode.PULL_FROM_END);
			currentpage = 0;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("beg_time",
					tv_starttime.getText().toString() + " 00:00:00");
			jsonObject.put("end_time",
					tv_endtime.getText().toString() + " 23:59:00");
			jsonObject.put("page", currentpage + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showCustomProgrssDialog();
		System.out.println("tuuyuu 积分时间查询:" + jsonObject);
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base)
						+ "/tuucoindetails", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						if (response.optString("status").equals("0")) {
							System.out.println("tuuyuu ty_tuucoindetails jsonobject:"
									+ response.toString());
							tv_addup.setText(response.optString("addup"));
							// Coin mode reuses the integral summary views, putting useable and
							// used where the integral mode shows unconverted and converted.
							tv_unconverted
									.setText(response.optString("useable"));
							tv_converted.setText(response.optString("used"));
							try {
								JSONArray ja = response.getJSONArray("details");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("nick_name",
											jo.optString("nick_name"));
									map.put("engender_time",
											jo.optString("engender_time"));
									map.put("friend_type",
											jo.optString("friend_type"));
									map.put("friend_member_type",
											jo.optString("friend_member_type"));
									map.put("radix", jo.optString("radix"));
									map.put("engender_type",
											jo.optString("engender_type"));
									map.put("friend_id",
											jo.optString("friend_id"));
									// The coin amount tuu_coin is stored under the "integral" key
									// so the adapter reads one key for both modes; "type" set to
									// "1" distinguishes the rows.
									map.put("integral",
											jo.optString("tuu_coin"));
									map.put("money", jo.optString("money"));
									map.put("type", "1");
									map.put("grade", str_grade);
									data.add(map);
								}
								adapter.notifyDataSetChanged();

								int total = Integer.valueOf(response
										.optString("total"));
								// Same last-page rule as the integral loader, with an assumed page
								// size of 20.
								if (currentpage * 20 + ja.length() == total) {
									System.out.println("第最后一页");
									mPullToRefreshGridView
											.setMode(Mode.DISABLED);
								} else {
									currentpage++;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						mPullToRefreshGridView.onRefreshComplete();
						System.out.println("tuuyuu integralson success:"
								+ response.toString());
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPullToRefreshGridView.onRefreshComplete();
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception), 1000)
								.show();
						hideCustomProgressDialog();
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
		ByklVolley.getInstance(getApplication()).getRequestQueue()
				.add(jsonRequest);

	}

	/**
	 * 我的接口
	 * 
	 */
	private void ty_mine() {
		System.out.println("tuuyuu 我的");

		// Posts with a null body and shows no progress dialog; only the session header identifies
		// the user.
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				getResources().getString(R.string.address_base) + "/mine",
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						System.out.println("tuuyuu mine success:"
								+ response.toString());
						if (response.optString("status").equals("0")) {

							// Grade codes 0 to 4 each set the level image, the radix text, the
							// level name, padding on one score image, and the label for the next
							// level. An unrecognised code changes none of these, and only tv_yjxf
							// is updated.
							str_grade = response.optString("grade");
							// 0注册会员1铜牌会员2银牌会员3金牌会员4钻石会员
							if (str_grade.equals("0")) {
								levelimg.setImageResource(R.drawable.icon_levelimg_0);
								radix.setText("0.0");
								levelname.setText("注册会员");
								// A 1px padding on the score image matching the current grade
								// marks that level in the row of five.
								score_01.setPadding(1, 1, 1, 1);
								lb_sjhy.setText("升级铜牌会员需消费");
								tv_sjhy.setText(response.optString("need_avg")
										+ "元");

							} else if (str_grade.equals("1")) {
								levelimg.setImageResource(R.drawable.icon_levelimg_3);
								radix.setText("0.4");
								levelname.setText("铜牌会员");
								score_02.setPadding(1, 1, 1, 1);
								lb_sjhy.setText("升级银牌会员需消费");
								tv_sjhy.setText(response.optString("need_avg")
										+ "元");

							} else if (str_grade.equals("2")) {
								radix.setText("0.6");
								levelimg.setImageResource(R.drawable.icon_levelimg_1);
								levelname.setText("银牌会员");
								score_03.setPadding(1, 1, 1, 1);
								lb_sjhy.setText("升级金牌会员需消费");
								tv_sjhy.setText(response.optString("need_avg")
										+ "元");

							} else if (str_grade.equals("3")) {
								radix.setText("0.8");
								levelname.setText("金牌会员");
								levelimg.setImageResource(R.drawable.icon_levelimg_2);
								score_04.setPadding(1, 1, 1, 1);
								lb_sjhy.setText("升级钻石会员需消费");
								tv_sjhy.setText(response.optString("need_avg")
										+ "元");

							} else if (str_grade.equals("4")) {
								levelimg.setImageResource(R.drawable.icon_levelimg_4);
								radix.setText("1.0");
								levelname.setText("钻石会员");
								score_05.setPadding(1, 1, 1, 1);
								lb_sjhy.setText("您已经是最高会员等级了");
							}
							tv_yjxf.setText(response.optString("month_avg")
									+ "元");

						} else if (!response.optString("status").equals("202")) {
							Toast.makeText(getApplicationContext(),
									response.optString("msg"), 1000).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.text_error_exception), 1000)
								.show();
						System.out.println("tuuyuu fail:" + error.toString());
						hideCustomProgressDialog();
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
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check prevents a second recycle, and nulling the field drops the
		// reference.
		if (bitmap_icon_login_newbg != null
				&& !bitmap_icon_login_newbg.isRecycled()) {
			bitmap_icon_login_newbg.recycle();
			bitmap_icon_login_newbg = null;
		}
	}
}

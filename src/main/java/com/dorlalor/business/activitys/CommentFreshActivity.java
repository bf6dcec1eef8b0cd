/*
 * Shows and submits the rating form for one fresh-produce order, whose order_id comes from the
 * launching Intent. onCreate binds the views in init, then getCommentMsg posts the order id with
 * order_type "2" and fills the page from the reply: staff and store names, three rows of
 * toggleable tag chips, and one thumbs-up/thumbs-down row per product. Chip and product-row state
 * lives in view tags rather than in fields. orderratesubmit later reads those tags, the three star
 * bars and the comment text back into one JSON body and posts it. Both requests carry the session
 * id held by the application object.
 */
package com.dorlalor.business.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 生鲜评论页面
 * */
public class CommentFreshActivity extends BaseFragmentActivity {

	private ImageView back;
	/**
	 * Containers for the staff, product and store tag chips, filled by getStaffLayout,
	 * getGoodLayout and getStoreLayout respectively.
	 */
	private FlowLayout rl_staff,rl_good,rl_store;
	private TextView staff_name,store_name;
	private ImageView staff_img,store_img;
	private RatingBar staff_bar,good_bar,store_bar;
	private EditText commentmsg;
	private TextView hint1,hint2,submit;
	private LinearLayout goodslayout;
	/**
	 * One map per product row with product_no and product_name, appended in showGoodsLayout in the
	 * same order as zanlist, so index i in both lists describes the same product when
	 * orderratesubmit builds its array.
	 */
	private ArrayList<Map<String,String>> warelist = new ArrayList<>();
	/**
	 * Thumbs-up image of each product row; its tag string ("0" or "1") is what gets sent as that
	 * product's rate.
	 */
	private ArrayList<ImageView> zanlist = new ArrayList<>();
	/**
	 * Set from the load reply's staff_id and echoed back unchanged in the submit body.
	 */
	private String staff_id;
	private ArrayList<String> select_staff = new ArrayList<>();//被选中的标签
	/**
	 * Every staff chip created, in creation order; a chip's view id is used as its index here by
	 * the click handler.
	 */
	private ArrayList<TextView> list_textview_staff = new ArrayList<>();
	
	private ArrayList<String> select_good = new ArrayList<>();//被选中的标签
	private ArrayList<TextView> list_textview_good = new ArrayList<>();
	
	private ArrayList<String> select_store = new ArrayList<>();//被选中的标签
	private ArrayList<TextView> list_textview_store = new ArrayList<>();
	/**
	 * Store number from the load reply's cvs_no field, sent back as store_no on submit.
	 */
	private String current_cvs_no;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_fresh);
		// init must run first because the load reply writes straight into the views it binds.
		init();
		// Starts the asynchronous load; the form stays empty until the reply arrives.
		getCommentMsg();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_staff = (FlowLayout) findViewById(R.id.rl_staff);
		rl_good = (FlowLayout) findViewById(R.id.rl_good);
		rl_store = (FlowLayout) findViewById(R.id.rl_store);
		staff_img = (ImageView) findViewById(R.id.staffimg);
		store_img = (ImageView) findViewById(R.id.storeimg);
		staff_name = (TextView) findViewById(R.id.staffname);
		store_name = (TextView) findViewById(R.id.storename);
		staff_bar = (RatingBar) findViewById(R.id.staffBar);
		store_bar = (RatingBar) findViewById(R.id.storebar);
		good_bar = (RatingBar) findViewById(R.id.goodBar);
		commentmsg = (EditText) findViewById(R.id.commentedit);
		hint1 = (TextView) findViewById(R.id.hint1);
		hint2 = (TextView) findViewById(R.id.hint2);
		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderratesubmit();
			}
		});
		
		// Only toggles the placeholder hint; the text itself is read at submit time.
		commentmsg.addTextChangedListener(new commenteditwatcher());
		
		goodslayout = (LinearLayout) findViewById(R.id.goodslayout);
	}

	/**
	 * 鲜果评价提交
	 */
	private void orderratesubmit() {
		System.out.println("tuuyuu staff_bar:"+staff_bar.getRating());
		// A rating of 0 means no star was chosen, so all three bars need at least one star before
		// anything is sent; the float is turned into a string and parsed back, e.g. 3.5 becomes
		// "3.5" and then 3.5 again. Otherwise the user is only asked to rate.
		if( Float.valueOf(good_bar.getRating()+"")!=0&&
				Float.valueOf(staff_bar.getRating()+"")!=0&&
				Float.valueOf(store_bar.getRating()+"")!=0){
			JSONObject jsonObject = new JSONObject();
			// If any put throws, the exception is only printed and the request below still goes
			// out with whichever fields were set before it.
			try {
				jsonObject.put("order_id", getIntent().getStringExtra("order_id"));
				jsonObject.put("staff_id",staff_id);
				jsonObject.put("staff_name",staff_name.getText().toString());
				// Ratings are sent as strings, e.g. a 4-star bar gives "4.0".
				jsonObject.put("staff_rate", ""+staff_bar.getRating());
				jsonObject.put("product_rate", ""+good_bar.getRating());
				jsonObject.put("store_rate", ""+store_bar.getRating());
				jsonObject.put("store_no", current_cvs_no);
				jsonObject.put("store_name", ""+store_name.getText().toString());
				jsonObject.put("rate_msg", commentmsg.getText().toString());
//				商品信息 数组
				JSONArray ja = new JSONArray();
				// Walks warelist and zanlist by the same index, relying on showGoodsLayout having
				// appended to both together.
				for (int i = 0; i < warelist.size(); i++) {
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("product_no", warelist.get(i).get("product_no"));
					jsonObject2.put("product_name", warelist.get(i).get("product_name"));
					// product_rate is the zan tag set in showGoodsLayout: "1" for a thumbs-up.
					jsonObject2.put("product_rate", zanlist.get(i).getTag().toString());
					ja.put(jsonObject2);
				}
				jsonObject.put("orderratesubmit", ja);
				//	staff_tag //员工标签
				JSONArray ja_staff = new JSONArray();
				for (int i = 0; i < list_textview_staff.size(); i++) {
					// Only chips whose selected tag is "1" are sent; untouched or deselected chips
					// carry "0" and are skipped.
					if (!"1".equals(list_textview_staff.get(i).getTag(R.string.comment_tag_selected))) continue;
					JSONObject jsonObject2 = new JSONObject();
					// Staff chip ids were stored with opt, so they keep their JSON type, while
					// product and store chip ids were stored as strings.
					jsonObject2.put("id", list_textview_staff.get(i).getTag(R.string.comment_tag_id));
					// The plain view tag holds the chip's label text.
					jsonObject2.put("tag", list_textview_staff.get(i).getTag());
					ja_staff.put(jsonObject2);
				}
				jsonObject.put("staff_tag", ja_staff);
				//	store_tag//门店标签
				JSONArray ja_store = new JSONArray();
				for (int i = 0; i < list_textview_store.size(); i++) {
					if (!"1".equals(list_textview_store.get(i).getTag(R.string.comment_tag_selected))) continue;
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("id", list_textview_store.get(i).getTag(R.string.comment_tag_id));
					jsonObject2.put("tag", list_textview_store.get(i).getTag());
					ja_store.put(jsonObject2);
				}
				jsonObject.put("store_tag", ja_store);
				//	product_tag //商品标签
				JSONArray ja_good = new JSONArray();
				for (int i = 0; i < list_textview_good.size(); i++) {
					if (!"1".equals(list_textview_good.get(i).getTag(R.string.comment_tag_selected))) continue;
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("id", list_textview_good.get(i).getTag(R.string.comment_tag_id));
					jsonObject2.put("tag", list_textview_good.get(i).getTag());
					ja_good.put(jsonObject2);
				}
				jsonObject.put("product_tag", ja_good);
				// Same order_type value as the load request in getCommentMsg.
				jsonObject.put("order_type", "2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("tuuyuu评论提交参数:"+jsonObject.toString());
			// The progress dialog is hidden in both the success and the error callback.
			showCustomProgrssDialog();
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base) + "/forderratesubmit", jsonObject,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							System.out.println("tuuyuu评论提交成功:"+response.toString());
							// Only status "0" counts as success and closes the page; any other
							// status just hides the dialog and leaves the form open for another
							// try.
							if(response.optString("status").equals("0")){
								Toast.makeText(getApplicationContext(), "评价成功", 1000).show();
								finish();
							}
							hideCustomProgressDialog();
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(CommentFreshActivity.this, getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
					System.out.println("tuuyuu fail:"+error.toString());
					hideCustomProgressDialog();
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
		}else{
			Toast.makeText(getApplicationContext(), "请您评星", 1000).show();
		}
		
		
	}

	/**
	 * Loads what the form needs for this order and builds the dynamic parts of the page from the
	 * reply.
	 */
	private void getCommentMsg() {
		//orderrate
		JSONObject jsonObject = new JSONObject();
		try {
			System.out.println("tuuyuu orderrate order_id:"+getIntent().getStringExtra("order_id"));
			jsonObject.put("order_id", getIntent().getStringExtra("order_id"));
			jsonObject.put("order_type", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST, getResources().getString(R.string.address_base) + "/forderrate", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu f订单评价:"+response.toString());
						// All three tag arrays and the product array are read with getJSONArray
						// inside one try, so a missing key stops everything after it; e.g. without
						// "staff_rate" the product chips are built but the staff chips, store
						// chips and product rows are not.
						try {
							staff_name.setText(response.optString("staff_name"));
							// The reply names the store cvs_name and cvs_no; these become
							// store_name and store_no on submit.
							store_name.setText(response.optString("cvs_name"));
							staff_id = response.optString("staff_id");
							current_cvs_no = response.optString("cvs_no");
							JSONArray ja_good = response.getJSONArray("product_rate");
							getGoodLayout(ja_good);
							JSONArray ja_staff = response.getJSONArray("staff_rate");
							ArrayList<String> staff_array= new ArrayList<>();
							getStaffLayout(ja_staff);
							JSONArray ja_store = response.getJSONArray("store_rate");
							ArrayList<String> store_array= new ArrayList<>();
							getStoreLayout(ja_store);
							
							JSONArray ja = response.getJSONArray("orderrate");
							showGoodsLayout(ja);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						hideCustomProgressDialog();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT).show();
				hideCustomProgressDialog();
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
	 * Adds one inflated row per product to goodslayout and records the product and its thumbs-up
	 * view for submission.
	 */
	private void showGoodsLayout(JSONArray ja) {
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jo = (JSONObject)ja.get(i);
				View view2 = LayoutInflater.from(CommentFreshActivity.this).inflate(R.layout.activity_comment_good_item, null);
				TextView description = (TextView) view2.findViewById(R.id.goodsname);
				// Label is grade, area and name joined by dashes with the size in parentheses,
				// e.g. grade "A", area "North", name "Apple", size "5kg" gives
				// "A-North-Apple(5kg)".
				description.setText(jo.optString("grade")+"-"+jo.optString("producing_area")+"-"+jo.optString("product_name")+"("+jo.optString("prod_size")+")");
				goodslayout.addView(view2);
				
				Map<String,String> map = new HashMap<>();
				map.put("product_no", jo.optString("product_no"));
				map.put("product_name", jo.optString("product_name"));
				// Added after the row view is attached and before its thumbs-up is stored, keeping
				// warelist and zanlist the same length.
				warelist.add(map);
				ImageView img_zan = (ImageView) view2.findViewById(R.id.zan);
				ImageView img_cai = (ImageView) view2.findViewById(R.id.cai);
				zanlist.add(img_zan);
				// Both images start at "0", meaning nothing chosen yet.
				img_zan.setTag("0");
				img_cai.setTag("0");
				img_zan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping thumbs-up flips the pair: from "0" it selects up and clears
						// down; from "1" it clears up and selects down. Starting from 0/0, two
						// taps on up give up "0", down "1", so after the first tap exactly one of
						// the two is always selected.
						if(img_zan.getTag().equals("0")){
							img_zan.setImageResource(R.drawable.icon_comment_zan_h);
							img_zan.setTag("1");
							img_cai.setImageResource(R.drawable.icon_comment_cai_n);
							img_cai.setTag("0");
						}else if(img_zan.getTag().equals("1")){
							img_zan.setImageResource(R.drawable.icon_comment_czan_n);
							img_zan.setTag("0");
							img_cai.setImageResource(R.drawable.icon_comment_cai_h);
							img_cai.setTag("1");
						}
					}
				});
				img_cai.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mirror of the thumbs-up handler: from "0" it selects down and clears up,
						// from "1" it selects up again. The submitted rate reads only the
						// thumbs-up tag, so a row left untouched and a thumbs-down row both send
						// "0".
						if(img_cai.getTag().equals("0")){
							img_zan.setImageResource(R.drawable.icon_comment_czan_n);
							img_zan.setTag("0");
							img_cai.setImageResource(R.drawable.icon_comment_cai_h);
							img_cai.setTag("1");
						}else if(img_cai.getTag().equals("1")){
							img_zan.setImageResource(R.drawable.icon_comment_zan_h);
							img_zan.setTag("1");
							img_cai.setImageResource(R.drawable.icon_comment_cai_n);
							img_cai.setTag("0");
						}
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
	}

	/**
	 * Rebuilds the staff chip row from the reply's tag list and hides the row when the list is
	 * empty.
	 */
	private void getStaffLayout(JSONArray tag_list) {
		if(tag_list.length()==0){
			rl_staff.setVisibility(View.GONE);
		}else{
			rl_staff.setVisibility(View.VISIBLE);
		}
		rl_staff.removeAllViews();
		for (int i = 0; i < tag_list.length(); i++) {
			try {
				JSONObject jo = tag_list.getJSONObject(i);
				final TextView tv_hotsearch_item = new TextView(CommentFreshActivity.this);
				tv_hotsearch_item.setText(jo.optString("tag"));
				// Margins, padding, min width and height here are raw pixels; setTextSize(float)
				// below is in scaled pixels.
				android.view.ViewGroup.MarginLayoutParams lp = new android.view.ViewGroup.MarginLayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 15;
				lp.rightMargin = 15;
				lp.topMargin = 15;
				lp.bottomMargin = 15;
				tv_hotsearch_item.setTextColor(getResources().getColor(R.color.color_text_gray));
				tv_hotsearch_item.setGravity(Gravity.CENTER);
				// The loop index becomes the view id so the click handler can find this chip in
				// list_textview_staff by v.getId().
				tv_hotsearch_item.setId(i);
				tv_hotsearch_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_gray_tag_bg));
				tv_hotsearch_item.setTextSize(13.0f);
				tv_hotsearch_item.setMinWidth(100);
				tv_hotsearch_item.setPadding(10, 2, 10, 2);
				tv_hotsearch_item.setHeight(55);
				rl_staff.addView(tv_hotsearch_item,lp);
				// The chip carries three tags: the label as its plain tag, "0"/"1" under
				// comment_tag_selected, and the server id under comment_tag_id; orderratesubmit
				// reads all three.
				tv_hotsearch_item.setTag(jo.optString("tag"));
				list_textview_staff.add(tv_hotsearch_item);
				tv_hotsearch_item.setTag(R.string.comment_tag_selected, "0");
				tv_hotsearch_item.setTag(R.string.comment_tag_id, jo.opt("id"));
				tv_hotsearch_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles selection, switching between the highlighted background with
						// dark text and the gray background with gray text.
						if(v.getTag(R.string.comment_tag_selected).equals("0")){
							v.setTag(R.string.comment_tag_selected,"1");
							list_textview_staff.get(v.getId()).setBackgroundResource(R.drawable.text_fresh_tag_bg);
							list_textview_staff.get(v.getId()).setTextColor(getResources().getColor(R.color.color_text_black1));
						}else if(v.getTag(R.string.comment_tag_selected).equals("1")){
							v.setTag(R.string.comment_tag_selected,"0");
							list_textview_staff.get(v.getId()).setBackgroundResource(R.drawable.text_gray_tag_bg);
							list_textview_staff.get(v.getId()).setTextColor(getResources().getColor(R.color.color_text_gray));
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Same chip building as getStaffLayout, for the product tag row and list_textview_good; the id
	 * is stored with optString.
	 */
	private void getGoodLayout(JSONArray tag_list) {
		if(tag_list.length()==0){
			rl_good.setVisibility(View.GONE);
		}else{
			rl_good.setVisibility(View.VISIBLE);
		}
		rl_good.removeAllViews();
		for (int i = 0; i < tag_list.length(); i++) {
			try {
				JSONObject jo =tag_list.getJSONObject(i);
				final TextView tv_hotsearch_item = new TextView(CommentFreshActivity.this);
				tv_hotsearch_item.setText(jo.optString("tag").toString());
				android.view.ViewGroup.MarginLayoutParams lp = new android.view.ViewGroup.MarginLayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 15;
				lp.rightMargin = 15;
				lp.topMargin = 15;
				lp.bottomMargin = 15;
				tv_hotsearch_item.setTextColor(getResources().getColor(R.color.color_text_gray));
				tv_hotsearch_item.setGravity(Gravity.CENTER);
				tv_hotsearch_item.setId(i);
				tv_hotsearch_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_gray_tag_bg));
				tv_hotsearch_item.setTextSize(13.0f);
				tv_hotsearch_item.setMinWidth(100);
				tv_hotsearch_item.setPadding(10, 2, 10, 2);
				tv_hotsearch_item.setHeight(55);
				rl_good.addView(tv_hotsearch_item,lp);
				// Label stored as the plain tag and sent back as "tag" under product_tag.
				tv_hotsearch_item.setTag(jo.optString("tag"));
				list_textview_good.add(tv_hotsearch_item);
				tv_hotsearch_item.setTag(R.string.comment_tag_selected, "0");
				tv_hotsearch_item.setTag(R.string.comment_tag_id, jo.optString("id"));
				tv_hotsearch_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same toggle as the staff chips, indexing list_textview_good by the view
						// id.
						if(v.getTag(R.string.comment_tag_selected).equals("0")){
							v.setTag(R.string.comment_tag_selected,"1");
							list_textview_good.get(v.getId()).setBackgroundResource(R.drawable.text_fresh_tag_bg);
							list_textview_good.get(v.getId()).setTextColor(getResources().getColor(R.color.color_text_black1));
						}else if(v.getTag(R.string.comment_tag_selected).equals("1")){
							v.setTag(R.string.comment_tag_selected,"0");
							list_textview_good.get(v.getId()).setBackgroundResource(R.drawable.text_gray_tag_bg);
							list_textview_good.get(v.getId()).setTextColor(getResources().getColor(R.color.color_text_gray));
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same chip building as getStaffLayout, for the store tag row and list_textview_store; the id
	 * is stored with optString.
	 */
	private void getStoreLayout(JSONArray tag_list) {
		if(tag_list.length()==0){
			rl_store.setVisibility(View.GONE);
		}else{
			rl_store.setVisibility(View.VISIBLE);
		}
		rl_store.removeAllViews();
		for (int i = 0; i < tag_list.length(); i++) {
			try {
				JSONObject jo =tag_list.getJSONObject(i);
				final TextView tv_hotsearch_item = new TextView(CommentFreshActivity.this);
				tv_hotsearch_item.setText(jo.optString("tag"));
				android.view.ViewGroup.MarginLayoutParams lp = new android.view.ViewGroup.MarginLayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 15;
				lp.rightMargin = 15;
				lp.topMargin = 15;
				lp.bottomMargin = 15;
				tv_hotsearch_item.setTextColor(getResources().getColor(R.color.color_text_gray));
				tv_hotsearch_item.setGravity(Gravity.CENTER);
				tv_hotsearch_item.setId(i);
				tv_hotsearch_item.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_gray_tag_bg));
				tv_hotsearch_item.setTextSize(13.0f);
				tv_hotsearch_item.setMinWidth(100);
				tv_hotsearch_item.setPadding(10, 2, 10, 2);
				tv_hotsearch_item.setHeight(55);
				rl_store.addView(tv_hotsearch_item,lp);
				// Label stored as the plain tag and sent back as "tag" under store_tag.
				tv_hotsearch_item.setTag(jo.optString("tag"));
				list_textview_store.add(tv_hotsearch_item);
				tv_hotsearch_item.setTag(R.string.comment_tag_selected, "0");
				tv_hotsearch_item.setTag(R.string.comment_tag_id, jo.optString("id"));
				tv_hotsearch_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same toggle as the staff chips, indexing list_textview_store by the view
						// id.
						if(v.getTag(R.string.comment_tag_selected).equals("0")){
							v.setTag(R.string.comment_tag_selected,"1");
							list_textview_store.get(v.getId()).setBackgroundResource(R.drawable.text_fresh_tag_bg);
							list_textview_store.get(v.getId()).setTextColor(getResources().getColor(R.color.color_text_black1));
						}else if(v.getTag(R.string.comment_tag_selected).equals("1")){
							v.setTag(R.string.comment_tag_selected,"0");
							list_textview_store.get(v.getId()).setBackgroundResource(R.drawable.text_gray_tag_bg);
							list_textview_store.get(v.getId()).setTextColor(getResources().getColor(R.color.color_text_gray));
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Watches the comment box only to show hint1 while it is empty and hide it once any text is
	 * typed.
	 */
	class commenteditwatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so clearing the box brings the hint back.
			if(s.length()==0){
				hint1.setVisibility(View.VISIBLE);
			}else{
				hint1.setVisibility(View.GONE);
				
				
			}
		}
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
	 * Left empty; views are bound in init instead.
	 */
	@Override
	protected void findViewById() {
		
	}

}

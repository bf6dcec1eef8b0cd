/*
 * Lets the user rate a finished order. On creation it posts the order id from the launching intent
 * to the orderrate endpoint, fills in the staff and store names, and builds one row per product
 * with thumbs-up and thumbs-down icons. The load response also stores the staff id and store
 * number, which the submit request later sends back. Submitting needs both star bars to be above
 * zero; it then posts both ratings, the comment text and each product's choice to orderratesubmit,
 * and closes the screen when the server answers status 0. Both requests use the shared Volley
 * queue with the same JSON and session headers.
 */
package com.dorlalor.business.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.base.BaseFragmentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseFragmentActivity {
	
	private ImageView back;
	private ImageView staff_img;
	private ImageView store_img;
	private TextView staff_name;
	private TextView store_name;
	private RatingBar staff_bar;
	private RatingBar store_bar;
	private EditText commentmsg;
	private TextView hint1;
	private TextView hint2;
	private LinearLayout goodslayout;
	private TextView submit;
	/**
	 * Filled from the orderrate response and sent back unchanged on submit; null until that
	 * response arrives.
	 */
	private String staff_id;
	private String current_cvs_no;
	/**
	 * Parallel to zanlist: entry i of both belongs to the same product row, because
	 * showGoodsLayout appends to both together and the submit loop reads them by the same index.
	 */
	private ArrayList<Map<String, String>> warelist = new ArrayList<Map<String, String>>();
	private ArrayList<ImageView> zanlist = new ArrayList<ImageView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// init must run first, since the load callback writes into the views it looks up and
		// showGoodsLayout adds rows to goodslayout.
		init();
		getCommentMsg();
	}
	
	@Override
	protected void findViewById() {
	}

	private void init() {

		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		staff_img = (ImageView) findViewById(R.id.staffimg);
		store_img = (ImageView) findViewById(R.id.storeimg);
		staff_name = (TextView) findViewById(R.id.staffname);
		store_name = (TextView) findViewById(R.id.storename);
		staff_bar = (RatingBar) findViewById(R.id.staffBar);
		store_bar = (RatingBar) findViewById(R.id.storebar);
		commentmsg = (EditText) findViewById(R.id.commentedit);
		hint1 = (TextView) findViewById(R.id.hint1);
		hint2 = (TextView) findViewById(R.id.hint2);
		submit = (TextView)findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderratesubmit();
			}
		});
		// Hides hint1 while the comment has text and shows it again once the comment is emptied.
		commentmsg.addTextChangedListener(new commenteditwatcher());
		goodslayout = (LinearLayout) findViewById(R.id.goodslayout);
		
	}

	private void orderratesubmit(){
		System.out.println("tuuyuu staff_bar:"+staff_bar.getRating());
		// A rating of 0 on either bar counts as not yet rated, so nothing is sent and a prompt is
		// shown instead.
		if(Float.valueOf(staff_bar.getRating()+"") == 0 || Float.valueOf(store_bar.getRating()+"") == 0){
			Toast.makeText(getApplicationContext(), "请您给骑士和门店评星", 1000).show();
		}else{
			final JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("order_id", getIntent().getStringExtra("order_id"));
				jsonObject.put("staff_id", staff_id);
				// Ratings are sent as the float's string form; for example, 4.5 stars becomes
				// "4.5".
				jsonObject.put("staff_rate", staff_bar.getRating()+"");
				jsonObject.put("cvs_rate", store_bar.getRating()+"");
				jsonObject.put("cvs_no", current_cvs_no);
				jsonObject.put("rate_msg", commentmsg.getText().toString());
				JSONArray ja = new JSONArray();
				for(int i=0;i<warelist.size();i++){
					JSONObject jo = new JSONObject();
					jo.put("product_no", warelist.get(i).get("product_no"));
					// product_rate is the thumbs-up icon's tag: "1" only when thumbs-up is
					// selected, and "0" when thumbs-down is selected or neither icon was touched.
					jo.put("product_rate", zanlist.get(i).getTag().toString());
					ja.put(jo);
				}
				jsonObject.put("orderratesubmit", ja);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Every callback path hides this dialog; on success it is hidden after finish has been
			// requested.
			showCustomProgrssDialog();
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base) + "/orderratesubmit", jsonObject, new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject response) {
					System.out.println("tuuyuu评论提交成功:"+response.toString());
					// Only status "0" counts as success and closes the screen. Any other status
					// just hides the dialog and leaves the form as it was, with no message.
					if(response.optString("status").equals("0")){
						Toast.makeText(getApplicationContext(), "评价成功", 1000).show();
						finish();
					}
					hideCustomProgressDialog();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(CommentActivity.this, getString(R.string.text_error_exception),Toast.LENGTH_SHORT).show();
					System.out.println("tuuyuu fail:"+error.toString());
					hideCustomProgressDialog();
				}
			}){
				// Declares a JSON body and attaches the session id held by the application object;
				// the load request sends the same headers.
				public Map<String, String> getHeaders()  
	            {  
	                Map<String, String> headers = new HashMap<String, String>();  
	                headers.put("Accept", "application/json");  
	                headers.put("Content-Type", "application/json; charset=UTF-8");
	                headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
	                return headers;  
	            }
			};
			ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
		}
	}
	
	private void getCommentMsg(){
		JSONObject jsonObject = new JSONObject();
		try {
			System.out.println("tuuyuu orderrate order_id:"+getIntent().getStringExtra("order_id"));
			jsonObject.put("order_id", getIntent().getStringExtra("order_id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		showCustomProgrssDialog();
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources().getString(R.string.address_base) + "/orderrate", jsonObject, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("tuuyuu 订单评价:"+response.toString());
				try {
					// optString gives an empty string for a missing field, so absent names show as
					// blank instead of failing.
					staff_name.setText(response.optString("staff_name"));
					store_name.setText(response.optString("cvs_name"));
					staff_id = response.optString("staff_id");
					current_cvs_no = response.optString("cvs_no");
					// getJSONArray throws when orderrate is missing or is not an array. The catch
					// then skips the product rows, but the dialog is still hidden below.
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
				// On failure no product rows are built, so a later submit sends an empty product
				// list.
				Toast.makeText(getApplicationContext(), getString(R.string.text_error_exception),Toast.LENGTH_SHORT).show();
				hideCustomProgressDialog();
			}
		}){
			public Map<String, String> getHeaders()  
            {  
                Map<String, String> headers = new HashMap<String, String>();  
                headers.put("Accept", "application/json");  
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
                return headers;  
            }
		};
		ByklVolley.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
	}

	private void showGoodsLayout(JSONArray ja){
		for(int i=0;i<ja.length();i++){
			JSONObject jo;
			try {
				jo = (JSONObject)ja.get(i);
				// Each item gets its own inflated row, appended to goodslayout in response order.
				View view = LayoutInflater.from(this).inflate(R.layout.activity_comment_good_item, null);
				TextView description = (TextView)view.findViewById(R.id.goodsname);
				description.setText(jo.optString("description"));
				goodslayout.addView(view);
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_no", jo.optString("product_no"));
				warelist.add(map);
				final ImageView img_zan = (ImageView)view.findViewById(R.id.zan);
				final ImageView img_cai = (ImageView)view.findViewById(R.id.cai);
				zanlist.add(img_zan);
				// tag "1" marks the selected icon, "0" the unselected one
				img_zan.setTag("0");
				img_cai.setTag("0");
				// The two icons work as a pair. Tapping thumbs-up while it is off selects it and
				// clears thumbs-down; tapping it while it is on moves the choice to thumbs-down
				// instead of clearing both. For example, tags up/down 0/0 become 1/0 after one tap
				// and 0/1 after a second tap.
				img_zan.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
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
				// Mirror of the thumbs-up handler: from 0/0 a tap on thumbs-down gives 0/1, and a
				// second tap swaps back to 1/0.
				img_cai.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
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
	 * Only afterTextChanged does any work; the other two callbacks are required by the interface
	 * and left empty.
	 */
	class commenteditwatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.length()==0){
				hint1.setVisibility(View.VISIBLE);
			}else{
				hint1.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Both lifecycle overrides only call through to the base class.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

/*
 * Builds one list row per rated order, showing the store name, comment text, time, nickname, an
 * optional feedback reply and two five-star rows for store and staff ratings. Each row is read
 * from a map in the shared list, and getView fills the views and wires two buttons. The share
 * button posts to the server's sharelink endpoint and, on a status of "0", opens
 * CommentShareActivity with the returned url. The delete button opens a confirmation dialog whose
 * confirm action hands the row's order_id to the owning activity. setStoreStar and setStaffStar
 * apply the same rating-to-star mapping.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.CommentShareActivity;
import com.dorlalor.business.activitys.MyCommentActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class MyCommentAdapter extends BaseAdapter {
	// Typed as MyCommentActivity rather than a plain Context because the delete confirmation calls
	// its ty_orderratedelete method.
	private MyCommentActivity context;
	// One map per comment row, kept by reference as passed in; getView reads the keys sex,
	// feedback_msg, cvs_name, rate_msg, rate_time, nick_name, cvs_rate, staff_rate and order_id
	// from it.
	private ArrayList<Map<String, String>> address;
	// Holds the latest confirmation dialog; the confirm and cancel listeners dismiss whatever
	// dialog this field holds at the moment they run.
	private AlertDialog confirmDeleteDialog = null;
	public MyCommentAdapter(MyCommentActivity context,ArrayList<Map<String, String>> address){
		this.context = context;
		this.address = address;
	}
	@Override
	public int getCount() {
		return address.size();
	}

	@Override
	public Object getItem(int position) {
		return address.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot in the list rather than the
		// comment itself.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so every row gets
		// its own views and listeners.
		View v =LayoutInflater.from(context).inflate(R.layout.layout_mycomment_item, null);
		TextView nick_name = (TextView) v.findViewById(R.id.nick_name2);
		TextView rate_msg = (TextView) v.findViewById(R.id.msg);
		TextView cvs_name = (TextView) v.findViewById(R.id.cvs_name);
		TextView rate_time = (TextView) v.findViewById(R.id.date);
		ImageView img_user=(ImageView)v.findViewById(R.id.img_user);
		// Only "0" and "1" pick an icon; any other value leaves the layout's default image, and a
		// missing sex key throws a NullPointerException from equals.
		if(address.get(position).get("sex").equals("0")){
			img_user.setImageResource(R.drawable.icon_male_0);
		}else if(address.get(position).get("sex").equals("1")){
			img_user.setImageResource(R.drawable.icon_male_1);
		}
		RelativeLayout layout_feedback = (RelativeLayout) v.findViewById(R.id.layout_feedback);
		TextView tv_feedback = (TextView) v.findViewById(R.id.tv_feedback);
		// A reply that is empty or only whitespace hides the whole feedback block; otherwise the
		// untrimmed text is shown.
		if(address.get(position).get("feedback_msg").trim().equals("")){
			layout_feedback.setVisibility(View.GONE);
		}else{
			layout_feedback.setVisibility(View.VISIBLE);
			tv_feedback.setText(address.get(position).get("feedback_msg"));
		}
		cvs_name.setText(address.get(position).get("cvs_name"));
		rate_msg.setText(address.get(position).get("rate_msg"));
		rate_time.setText(address.get(position).get("rate_time"));
		nick_name.setText(address.get(position).get("nick_name"));
		
		ImageView store_star1 = (ImageView) v.findViewById(R.id.store_star1);
		ImageView store_star2 = (ImageView) v.findViewById(R.id.store_star2);
		ImageView store_star3 = (ImageView) v.findViewById(R.id.store_star3);
		ImageView store_star4 = (ImageView) v.findViewById(R.id.store_star4);
		ImageView store_star5 = (ImageView) v.findViewById(R.id.store_star5);

		ImageView staff_star1 = (ImageView) v.findViewById(R.id.staff_star1);
		ImageView staff_star2 = (ImageView) v.findViewById(R.id.staff_star2);
		ImageView staff_star3 = (ImageView) v.findViewById(R.id.staff_star3);
		ImageView staff_star4 = (ImageView) v.findViewById(R.id.staff_star4);
		ImageView staff_star5 = (ImageView) v.findViewById(R.id.staff_star5);
		
		// Both ratings arrive as strings and are parsed inside the helpers, so a non-numeric or
		// missing value fails while the row is being built.
		setStoreStar(address.get(position).get("cvs_rate"),store_star1, store_star2, store_star3, store_star4, store_star5);
		setStaffStar(address.get(position).get("staff_rate"),staff_star1, staff_star2, staff_star3, staff_star4, staff_star5);
		
		LinearLayout layout_share = (LinearLayout) v.findViewById(R.id.layout_share);
		layout_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// POSTs with a null body to address_base plus "/sharelink"; the session header
				// added below is the only data sent with the request.
				CharsetJsonRequest req =new CharsetJsonRequest(Request.Method.POST,context.getResources().getString(R.string.address_base) + "/sharelink" , 
						null, new Response.Listener<JSONObject>() {
							@Override 
							public void onResponse(JSONObject result) { 
								// 显示请求到的JSON数据，这里不同的请求需要解析不同的属性
								System.out.println( "tuuyuu sharelink success:"+result.toString());
								// Only status "0" opens the share screen; any other status is
								// dropped without a message to the user.
								String status = result.optString("status");
								if (status.equals("0")) {
									// The server's url is passed along together with three fields
									// of the tapped row, read again from the list at response
									// time.
									Intent saintent =new Intent(context,CommentShareActivity.class);
									saintent.putExtra("url", result.optString("url"));
									saintent.putExtra("cvs_name", address.get(position).get("cvs_name"));
									saintent.putExtra("cvs_rate", address.get(position).get("cvs_rate"));
									saintent.putExtra("rate_msg", address.get(position).get("rate_msg"));
									context.startActivity(saintent);
								} 
							} 
						}, new Response.ErrorListener() { 
							@Override public void onErrorResponse(VolleyError error) { 
								Toast.makeText(context, context.getResources().getString(R.string.text_error_exception),1000).show();
								System.out.println( "tuuyuu fail:"+error.toString());
							} 

						}){
					@Override
					public Map<String, String> getHeaders() {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Accept", "application/json");
						headers.put("Content-Type", "application/json; charset=UTF-8");
						// Carries the session id held by DemoApplication so the server can tell
						// which user is asking.
						headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
						return headers;
					}
				};
				// The request runs on the shared ByklVolley queue, and Volley delivers onResponse
				// and onErrorResponse on the main thread, where starting an activity or showing a
				// Toast is allowed.
				ByklVolley.getInstance(context).getRequestQueue().add(req);
			}
		});
		LinearLayout layout_delete = (LinearLayout) v.findViewById(R.id.layout_delete);
		layout_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new dialog and stores it in the shared field.
				confirmDeleteDialog = new AlertDialog.Builder(context).create();
				confirmDeleteDialog.show();
				// The custom layout is set on the window only after show(), once the dialog's
				// window exists, so it replaces the default alert content.
				confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_delete_dialog);
				// Only the two buttons can close it, not a tap outside.
				confirmDeleteDialog.setCanceledOnTouchOutside(false);
				TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
				TextView title = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.title);
				title.setText("确定删除这条评论吗?");
				tv_confirm_delete.setOnClickListener(this);
				tv_cancel_delete.setOnClickListener(this);
				tv_confirm_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The delete itself is done by the activity; this adapter only passes the
						// order_id of the captured row.
						context.ty_orderratedelete(address.get(position).get("order_id"));
						confirmDeleteDialog.dismiss();
					}
				});
				tv_cancel_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDeleteDialog.dismiss();
					}
				});
			}
		});
		return v;
	}
	// Resets all five stars, then marks stars from star5 downward by range: (3,4] marks star5,
	// (2,3] adds star4, (1,2] adds star3, (0,1] adds star2, and exactly 0 marks all five. For
	// "2.5", star5 and star4 are selected; above 4 or below 0 leaves all five unselected.
	private void setStoreStar(String star, ImageView store_star1,
			ImageView store_star2, ImageView store_star3,
			ImageView store_star4, ImageView store_star5) {
		store_star1.setImageResource(R.drawable.unselect);
		store_star2.setImageResource(R.drawable.unselect);
		store_star3.setImageResource(R.drawable.unselect);
		store_star4.setImageResource(R.drawable.unselect);
		store_star5.setImageResource(R.drawable.unselect);
		// Float.valueOf throws NumberFormatException for text that is not a number and
		// NullPointerException for null.
		float starfloat = Float.valueOf(star);
		if(starfloat <= 4 && starfloat> 3){
			store_star5.setImageResource(R.drawable.selected);
		}else if(starfloat <= 3 && starfloat> 2){
			store_star5.setImageResource(R.drawable.selected);
			store_star4.setImageResource(R.drawable.selected);
		}else if(starfloat <= 2 && starfloat> 1){
			store_star5.setImageResource(R.drawable.selected);
			store_star4.setImageResource(R.drawable.selected);
			store_star3.setImageResource(R.drawable.selected);
		}
		else if(starfloat <= 1 && starfloat> 0){
			store_star5.setImageResource(R.drawable.selected);
			store_star4.setImageResource(R.drawable.selected);
			store_star3.setImageResource(R.drawable.selected);
			store_star2.setImageResource(R.drawable.selected);
		}else if(starfloat== 0){
			store_star5.setImageResource(R.drawable.selected);
			store_star4.setImageResource(R.drawable.selected);
			store_star3.setImageResource(R.drawable.selected);
			store_star2.setImageResource(R.drawable.selected);
			store_star1.setImageResource(R.drawable.selected);
		}
	}
	// Same mapping as setStoreStar, applied to the staff rating and the staff star views, e.g. "1"
	// selects star5 through star2.
	private void setStaffStar(String staff, ImageView staff_star1,
			ImageView staff_star2, ImageView staff_star3,
			ImageView staff_star4, ImageView staff_star5) {
		staff_star1.setImageResource(R.drawable.unselect);
		staff_star2.setImageResource(R.drawable.unselect);
		staff_star3.setImageResource(R.drawable.unselect);
		staff_star4.setImageResource(R.drawable.unselect);
		staff_star5.setImageResource(R.drawable.unselect);
		float starfloat = Float.valueOf(staff);
		if(starfloat <= 4 && starfloat> 3){
			staff_star5.setImageResource(R.drawable.selected);
		}else if(starfloat <= 3 && starfloat> 2){
			staff_star5.setImageResource(R.drawable.selected);
			staff_star4.setImageResource(R.drawable.selected);
		}else if(starfloat <= 2 && starfloat> 1){
			staff_star5.setImageResource(R.drawable.selected);
			staff_star4.setImageResource(R.drawable.selected);
			staff_star3.setImageResource(R.drawable.selected);
		}
		else if(starfloat <= 1 && starfloat> 0){
			staff_star5.setImageResource(R.drawable.selected);
			staff_star4.setImageResource(R.drawable.selected);
			staff_star3.setImageResource(R.drawable.selected);
			staff_star2.setImageResource(R.drawable.selected);
		}else if(starfloat == 0){
			staff_star5.setImageResource(R.drawable.selected);
			staff_star4.setImageResource(R.drawable.selected);
			staff_star3.setImageResource(R.drawable.selected);
			staff_star2.setImageResource(R.drawable.selected);
			staff_star1.setImageResource(R.drawable.selected);
		}
	}
}

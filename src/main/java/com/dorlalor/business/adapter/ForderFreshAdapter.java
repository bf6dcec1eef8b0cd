/*
 * Binds a JSON array of orders to list rows, one row per element, showing the store name, item
 * count, total, product lines, a status label and a set of action buttons. Which buttons appear,
 * and with which text and background, depends on the order's "state" (0 to 6) and, within some
 * states, on "user_cancel", "count_down", "has_rate", "has_return", "return_state" and "pay_type".
 * Every clickable view gets a ForderClickEvent holding the order id, position, state, price and
 * has_return captured at bind time. Its onClick dispatches on the clicked view's id to open
 * screens, refill the cart or open confirmation dialogs. The ty_ methods post {"order_id": id} to
 * the base address plus an endpoint with a SessionID header through the shared Volley queue. On
 * status "0" they rebuild forder and call notifyDataSetChanged, so getView redraws the rows from
 * the new data.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.CommentActivity;
import com.dorlalor.business.activitys.ForderFreshActivity;
import com.dorlalor.business.activitys.ReturnDetailActivity;
import com.dorlalor.business.activitys.ReturnWebviewActivity;
import com.dorlalor.business.activitys.SorderActivity;
import com.dorlalor.business.activitys.SorderFreshStartActivity;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.request.CartWareItem;
import com.dorlalor.business.utils.NumberUtils;
import com.dorlalor.business.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the inflate calls in getView, which pass a null parent.
 */
@SuppressLint("InflateParams")
public class ForderFreshAdapter extends BaseAdapter {
	/**
	 * Created and registered in the constructor, before any pay request; yangtaowxtest sends its
	 * PayReq through this handle.
	 */
	private IWXAPI api;
	/**
	 * Caches a row's child views. A recycled row finds them again through its tag and skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		TextView cvsname;
		TextView name;
		TextView price;
		TextView allcount;
		TextView totalPrice;
		TextView status;
		TextView payBtn;
		TextView cancleBtn;
		TextView againorder;
		TextView cancle2Btn;
		TextView reduceBtn;
		TextView getBtn;
		TextView commentBtn;
		TextView urgeBtn;
		LinearLayout imgs;
		LinearLayout content;
		RelativeLayout layout_title;
		RelativeLayout layout_sum;
		RelativeLayout layout_btn;
		
		
		TextView returndetail;
		
		
	}

	/**
	 * Backing data for the list. getView reads each element with getString, so a missing key
	 * throws JSONException. The network callbacks replace this reference with a rebuilt array:
	 * ty_confirmreceipt and ty_ordercancel keep the length, while ty_orderdelete drops the entry
	 * at the given position.
	 */
	private JSONArray forder;
	// 上下文
	private ForderFreshActivity context;
	/**
	 * Holds the dialog most recently opened by any row or by the urge callback. The dialog button
	 * listeners dismiss whatever this field holds at click time.
	 */
	private AlertDialog confirmDeleteDialog = null;
	private AlertDialog confirmDeleteDialog2 = null;
	/**
	 * Keeps the hosting activity and the order array as given, then creates and registers the
	 * IWXAPI handle with the app id string.
	 */
	public ForderFreshAdapter(ForderFreshActivity c, JSONArray mforder) {
		context = c;
		this.forder = mforder;
		api = WXAPIFactory.createWXAPI(c, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");

	}

	/**
	 * 获得列表长度
	 */
	public int getCount() {
		// The row count is read from the current array, so after a callback swaps forder the next
		// layout pass sees the new length.
		return forder.length();
	}

	/**
	 * Item
	 */
	public Object getItem(int position) {
		// Returns null for a position outside the array, because the JSONException is caught and
		// only printed.
		JSONObject jsonObject = null;
		try {
			jsonObject = forder.getJSONObject(position);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * ItemId
	 */
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift when ty_orderdelete removes an entry
		// ahead of a row.
		return position;
	}

	/**
	 * 获得View
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is built on every call. On a recycled row it is replaced by the one stored
		// in the view's tag.
		ViewHolder holder = new ViewHolder();

		// Only a freshly inflated row looks up its children. Storing the holder as the tag lets
		// the else branch reuse those lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_forder_list_item, null);
			holder.content = (LinearLayout) convertView
					.findViewById(R.id.layout_content);
			holder.layout_title = (RelativeLayout) convertView
					.findViewById(R.id.layout_title);
			holder.cvsname = (TextView) convertView.findViewById(R.id.cvsname);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.allcount = (TextView) convertView
					.findViewById(R.id.lb_priceall);
			holder.totalPrice = (TextView) convertView
					.findViewById(R.id.totalPrice);
			holder.payBtn = (TextView) convertView.findViewById(R.id.pay_btn);
			holder.againorder = (TextView) convertView.findViewById(R.id.again_btn);
			holder.cancleBtn = (TextView) convertView
					.findViewById(R.id.cancle_btn);
			holder.cancle2Btn = (TextView) convertView
					.findViewById(R.id.cancle2_btn);
			
			holder.urgeBtn = (TextView) convertView
					.findViewById(R.id.urge_btn);
			holder.getBtn = (TextView) convertView
					.findViewById(R.id.get_btn);
			holder.reduceBtn = (TextView) convertView
					.findViewById(R.id.reduce_btn);
			holder.commentBtn = (TextView) convertView
					.findViewById(R.id.comment_btn);
			holder.imgs = (LinearLayout) convertView.findViewById(R.id.imgs);
			holder.returndetail = (TextView) convertView
					.findViewById(R.id.returndetail_btn);
			// This second lookup replaces the view stored from R.id.layout_content above. The
			// product lines and the content click listener therefore go to R.id.content.
			holder.content = (LinearLayout) convertView
					.findViewById(R.id.content);
			holder.layout_sum = (RelativeLayout) convertView
					.findViewById(R.id.layout_sum);
			holder.layout_btn = (RelativeLayout) convertView
					.findViewById(R.id.layout_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A JSONException from any missing key ends this block at that point and is swallowed.
		// Anything not yet set keeps whatever the recycled row showed before.
		try {

			// Stored in the shared field rather than a local, because the second try block below
			// reads the same object to wire the row areas.
			jo_forder = forder.getJSONObject(position);
			holder.cvsname.setText(jo_forder.getString("cvs_name"));
			
			// For example, a count of "3" produces the label text with 3 inserted between the two
			// literal parts.
			holder.allcount
					.setText("共" + jo_forder.getString("count") + "件商品  总计:");
			// The order total comes from "price" through NumberUtils.format with 2 as its second
			// argument, prefixed by the yuan sign.
			holder.totalPrice.setText("¥"
					+ NumberUtils.format(jo_forder.getString("price"), 2));
			// State is parsed from its string form. Values 0 to 6 select a branch below; any other
			// value changes no button visibility, so the recycled row's buttons stay as they were.
			int sorder_isCurrent = Integer.valueOf(jo_forder.getString("state"));
			String 		soder_user_cancel = jo_forder.getString("user_cancel");
			
			// Resets the eight action buttons other than cancle2Btn to the plain background, so a
			// recycled row does not keep the highlight from its previous order. The branches below
			// then highlight the buttons that matter for this state.
			holder.payBtn.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.cancleBtn
					.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.againorder
			.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.reduceBtn
			.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.getBtn
			.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.returndetail
			.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.urgeBtn
			.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.commentBtn
			.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			
			
			// State 0 shows pay (highlighted) and cancel and hides the rest. Both buttons share
			// the same listener class, and onClick tells them apart by view id.
			if (sorder_isCurrent == 0) {
				holder.payBtn.setVisibility(View.VISIBLE);
				holder.payBtn
				.setBackgroundResource(R.drawable.order_pay_btn_bg);
				// Every ForderClickEvent in this method takes the same five values from the order.
				// A missing "has_return" therefore fails binding even in states that never use it.
				holder.payBtn
						.setOnClickListener(new ForderClickEvent(jo_forder
								.getString("order_id"), position, jo_forder
								.getString("state"), jo_forder
								.getString("price"), jo_forder
								.getString("has_return")));
				holder.cancleBtn.setVisibility(View.VISIBLE);
				holder.cancle2Btn.setVisibility(View.GONE);
				holder.cancleBtn
						.setOnClickListener(new ForderClickEvent(jo_forder
								.getString("order_id"), position, jo_forder
								.getString("state"), jo_forder
								.getString("price"), jo_forder
								.getString("has_return")));
				holder.againorder.setVisibility(View.GONE);
				holder.reduceBtn.setVisibility(View.GONE);
				holder.commentBtn.setVisibility(View.GONE);
				holder.urgeBtn.setVisibility(View.GONE);
				holder.getBtn.setVisibility(View.GONE);
				holder.returndetail.setVisibility(View.GONE);
				holder.status.setText("等待支付");
			} else if (sorder_isCurrent == 1) {
				holder.payBtn.setVisibility(View.GONE);
				holder.cancleBtn.setVisibility(View.GONE);
				holder.againorder.setVisibility(View.VISIBLE);
				holder.reduceBtn.setVisibility(View.GONE);
				holder.urgeBtn.setVisibility(View.GONE);
				holder.commentBtn.setVisibility(View.GONE);
				holder.returndetail.setVisibility(View.GONE);
				holder.cancle2Btn.setVisibility(View.GONE);
				holder.getBtn.setVisibility(View.GONE);
				holder.againorder
						.setOnClickListener(new ForderClickEvent(jo_forder
								.getString("order_id"), position, jo_forder
								.getString("state"), jo_forder
								.getString("price"), jo_forder
								.getString("has_return")));
				holder.status.setText("预付款");
			} else if (sorder_isCurrent == 2) {
				holder.getBtn.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.GONE);
				holder.cancleBtn.setVisibility(View.VISIBLE);
				holder.cancleBtn
						.setBackgroundResource(R.drawable.order_pay_btn_bg);
				holder.cancleBtn
						.setOnClickListener(new ForderClickEvent(jo_forder
								.getString("order_id"), position, jo_forder
								.getString("state"), jo_forder
								.getString("price"), jo_forder
								.getString("has_return")));
				holder.cancle2Btn.setVisibility(View.GONE);
				holder.reduceBtn.setVisibility(View.GONE);
				holder.commentBtn.setVisibility(View.GONE);
				holder.returndetail.setVisibility(View.GONE);
				holder.urgeBtn.setVisibility(View.GONE);
				holder.urgeBtn
				.setOnClickListener(new ForderClickEvent(jo_forder
						.getString("order_id"), position, jo_forder
						.getString("state"), jo_forder
						.getString("price"), jo_forder
						.getString("has_return")));
				holder.againorder.setVisibility(View.GONE);
				// The status label depends on pay_type: "1" selects one text, and any other value
				// selects the other.
				if(jo_forder.getString("pay_type").equals("1"))
				{
					holder.status.setText("订单提交成功");
					
				}else{
					holder.status.setText("线上支付成功");
				}
			} else if (sorder_isCurrent == 3) {
				holder.getBtn.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.GONE);
				
				holder.cancleBtn.setVisibility(View.GONE);
				
				
				
				holder.againorder.setVisibility(View.GONE);
				holder.returndetail.setVisibility(View.GONE);
				
				holder.reduceBtn.setVisibility(View.GONE);
				holder.commentBtn.setVisibility(View.GONE);
				
				if(soder_user_cancel.equals("0"))
				{holder.cancle2Btn.setVisibility(View.VISIBLE);
					
					holder.cancle2Btn
					.setOnClickListener(new ForderClickEvent(jo_forder
							.getString("order_id"), position, jo_forder
							.getString("state"), jo_forder
							.getString("price"), jo_forder
							.getString("has_return")));
						// A count_down other than "0" draws urge in color_text_black2, and "0"
						// draws it in color_text_black1. The button is clickable either way,
						// because ty_orderurge checks count_down again at click time.
						if (!jo_forder.getString("count_down").equals("0")) {
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn
							.setBackgroundResource(R.drawable.order_pay_btn_bg);
							holder.urgeBtn.setTextColor(context.getResources()
									.getColor(R.color.color_text_black2));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(
									jo_forder.getString("order_id"), position,
									jo_forder.getString("state"), jo_forder
											.getString("price"), jo_forder
											.getString("has_return")));
						} else {
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn
							.setBackgroundResource(R.drawable.order_pay_btn_bg);
							holder.urgeBtn.setTextColor(context.getResources()
									.getColor(R.color.color_text_black1));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(
									jo_forder.getString("order_id"), position,
									jo_forder.getString("state"), jo_forder
											.getString("price"), jo_forder
											.getString("has_return")));
						}
					holder.status.setText("骑手已接单");
				}
				else if(soder_user_cancel.equals("1"))
				{
					holder.cancle2Btn.setVisibility(View.GONE);
					
					// urge is hidden here, but both arms of the count_down test below make it
					// visible again.
					holder.urgeBtn.setVisibility(View.GONE);
					holder.status.setText("退单中");
					if (!jo_forder.getString("count_down").equals("0")) {
						holder.urgeBtn.setVisibility(View.VISIBLE);
						holder.urgeBtn
						.setBackgroundResource(R.drawable.order_pay_btn_bg);
						holder.urgeBtn.setTextColor(context.getResources()
								.getColor(R.color.color_text_black2));
						holder.urgeBtn.setOnClickListener(new ForderClickEvent(
								jo_forder.getString("order_id"), position,
								jo_forder.getString("state"), jo_forder
										.getString("price"), jo_forder
										.getString("has_return")));
					} else {
						holder.urgeBtn.setVisibility(View.VISIBLE);
						holder.urgeBtn
						.setBackgroundResource(R.drawable.order_pay_btn_bg);
						holder.urgeBtn.setTextColor(context.getResources()
								.getColor(R.color.color_text_black1));
						holder.urgeBtn.setOnClickListener(new ForderClickEvent(
								jo_forder.getString("order_id"), position,
								jo_forder.getString("state"), jo_forder
										.getString("price"), jo_forder
										.getString("has_return")));
					}
				}
				else if(soder_user_cancel.equals("2"))
				{

					holder.cancle2Btn.setVisibility(View.GONE);
					
					if (!jo_forder.getString("count_down").equals("0")) {
						holder.urgeBtn.setVisibility(View.VISIBLE);
						holder.urgeBtn
						.setBackgroundResource(R.drawable.order_pay_btn_bg);
						holder.urgeBtn.setTextColor(context.getResources()
								.getColor(R.color.color_text_black2));
						
						holder.urgeBtn.setOnClickListener(new ForderClickEvent(
								jo_forder.getString("order_id"), position,
								jo_forder.getString("state"), jo_forder
										.getString("price"), jo_forder
										.getString("has_return")));
					} else {
						holder.urgeBtn.setVisibility(View.VISIBLE);
						holder.urgeBtn
						.setBackgroundResource(R.drawable.order_pay_btn_bg);
						holder.urgeBtn.setTextColor(context.getResources()
								.getColor(R.color.color_text_black1));
						holder.urgeBtn.setOnClickListener(new ForderClickEvent(
								jo_forder.getString("order_id"), position,
								jo_forder.getString("state"), jo_forder
										.getString("price"), jo_forder
										.getString("has_return")));
					}
					
					holder.status.setText("商家正在备货");
				}
				
			} else if (sorder_isCurrent == 4) {
				holder.payBtn.setVisibility(View.GONE);
				holder.cancleBtn.setVisibility(View.GONE);
				
				holder.returndetail.setVisibility(View.GONE);
				holder.cancle2Btn
				.setOnClickListener(new ForderClickEvent(jo_forder
						.getString("order_id"), position, jo_forder
						.getString("state"), jo_forder
						.getString("price"), jo_forder
						.getString("has_return")));

				holder.commentBtn.setVisibility(View.GONE);
				holder.urgeBtn
				.setOnClickListener(new ForderClickEvent(jo_forder
						.getString("order_id"), position, jo_forder
						.getString("state"), jo_forder
						.getString("price"), jo_forder
						.getString("has_return")));

				holder.reduceBtn.setVisibility(View.GONE);
				holder.againorder.setVisibility(View.GONE);
				if(soder_user_cancel.equals("0"))
				{

					holder.getBtn.setVisibility(View.VISIBLE);
					holder.getBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
					holder.getBtn.setOnClickListener(new ForderClickEvent(jo_forder
							.getString("order_id"), position, jo_forder
							.getString("state"), jo_forder
							.getString("price"), jo_forder
							.getString("has_return")));
					holder.status.setText("配送中");
					holder.cancle2Btn.setVisibility(View.VISIBLE);
					
					// Unlike state 3, this branch does not set the highlighted background on urge,
					// so it keeps the plain one set at the top.
					if (!jo_forder.getString("count_down").equals("0")) {
						holder.urgeBtn.setVisibility(View.VISIBLE);
						holder.urgeBtn.setTextColor(context.getResources()
								.getColor(R.color.color_text_black2));
						holder.urgeBtn.setOnClickListener(new ForderClickEvent(
								jo_forder.getString("order_id"), position,
								jo_forder.getString("state"), jo_forder
										.getString("price"), jo_forder
										.getString("has_return")));
					} else {
						holder.urgeBtn.setVisibility(View.VISIBLE);
						holder.urgeBtn.setTextColor(context.getResources()
								.getColor(R.color.color_text_black1));
						holder.urgeBtn.setOnClickListener(new ForderClickEvent(
								jo_forder.getString("order_id"), position,
								jo_forder.getString("state"), jo_forder
										.getString("price"), jo_forder
										.getString("has_return")));
					}
				}
				else if(soder_user_cancel.equals("1"))
				{

					holder.getBtn.setVisibility(View.GONE);
					
					
					holder.urgeBtn.setVisibility(View.GONE);
					holder.status.setText("退单中");
					holder.cancle2Btn.setVisibility(View.GONE);
					if (!jo_forder.getString("count_down").equals("0")) {
						holder.urgeBtn.setVisibility(View.VISIBLE);
						holder.urgeBtn
						.setBackgroundResource(R.drawable.order_pay_btn_bg);
						holder.urgeBtn.setTextColor(context.getResources()
								.getColor(R.color.color_text_black2));
						holder.urgeBtn.setOnClickListener(new ForderClickEvent(
								jo_forder.getString("order_id"), position,
								jo_forder.getString("state"), jo_forder
										.getString("price"), jo_forder
										.getString("has_return")));
					} else {
						holder.urgeBtn.setVisibility(View.VISIBLE);
						holder.urgeBtn
						.setBackgroundResource(R.drawable.order_pay_btn_bg);
						holder.urgeBtn.setTextColor(context.getResources()
								.getColor(R.color.color_text_black1));
						holder.urgeBtn.setOnClickListener(new ForderClickEvent(
								jo_forder.getString("order_id"), position,
								jo_forder.getString("state"), jo_forder
										.getString("price"), jo_forder
										.getString("has_return")));
					}
				}
				else if(soder_user_cancel.equals("2"))
				{

					holder.getBtn.setVisibility(View.VISIBLE);
					holder.getBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
					holder.getBtn.setOnClickListener(new ForderClickEvent(jo_forder
							.getString("order_id"), position, jo_forder
							.getString("state"), jo_forder
							.getString("price"), jo_forder
							.getString("has_return")));
					holder.status.setText("配送中");
					holder.cancle2Btn.setVisibility(View.GONE);
					
					if (!jo_forder.getString("count_down").equals("0")) {
						holder.urgeBtn.setVisibility(View.VISIBLE);
						holder.urgeBtn.setTextColor(context.getResources()
								.getColor(R.color.color_text_black2));
						holder.urgeBtn.setOnClickListener(new ForderClickEvent(
								jo_forder.getString("order_id"), position,
								jo_forder.getString("state"), jo_forder
										.getString("price"), jo_forder
										.getString("has_return")));
					} else {
						holder.urgeBtn.setVisibility(View.VISIBLE);
						holder.urgeBtn.setTextColor(context.getResources()
								.getColor(R.color.color_text_black1));
						holder.urgeBtn.setOnClickListener(new ForderClickEvent(
								jo_forder.getString("order_id"), position,
								jo_forder.getString("state"), jo_forder
										.getString("price"), jo_forder
										.getString("has_return")));
					}
				}
			} else if (sorder_isCurrent == 5) {
				
				
				holder.urgeBtn.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.GONE);
				holder.cancleBtn.setVisibility(View.GONE);
				holder.cancle2Btn.setVisibility(View.GONE);
				holder.getBtn.setVisibility(View.GONE);
				
				holder.againorder.setVisibility(View.VISIBLE);
				holder.urgeBtn.setVisibility(View.GONE);
				
				if(jo_forder.getString("has_rate").equals("0"))
				{
					holder.commentBtn
					.setVisibility(View.VISIBLE);
					holder.commentBtn
					.setBackgroundResource(R.drawable.order_pay_btn_bg);
					
					holder.commentBtn
					.setOnClickListener(new ForderClickEvent(jo_forder
							.getString("order_id"), position, jo_forder
							.getString("state"), jo_forder
							.getString("price"), jo_forder
							.getString("has_return")));
				}else{
					holder.commentBtn
					.setVisibility(View.GONE);
				}
				// has_return "0" offers a return, subject to the elapsed-time check that follows.
				if(jo_forder.getString("has_return").equals("0"))
				{
					holder.reduceBtn.setVisibility(View.VISIBLE);
					// Debug output of the computed distance and the current time in milliseconds.
					System.out.println("tuuyuu 订单时间:"+DemoApplication.getInstance().getTwoTimeDistance(jo_forder.getString("ltime")+"000", System.currentTimeMillis()+"")+"/"+System.currentTimeMillis());

					// Appending "000" multiplies the ltime digits by 1000, which puts the value on
					// the same scale as System.currentTimeMillis(). A distance of 10081 hides the
					// return button again, while 10080 keeps it.
					if(DemoApplication.getInstance().getTwoTimeDistance(jo_forder.getString("ltime")+"000", System.currentTimeMillis()+"")>10080)//7*24*60
					{

						holder.reduceBtn.setVisibility(View.GONE);
					}

					holder.returndetail.setVisibility(View.GONE);
				}else{
					holder.reduceBtn.setVisibility(View.GONE);
					
					holder.returndetail.setVisibility(View.VISIBLE);
					holder.returndetail
					.setBackgroundResource(R.drawable.order_pay_btn_bg);
					holder.returndetail
					.setOnClickListener(new ForderClickEvent(jo_forder
							.getString("order_id"), position, jo_forder
							.getString("state"), jo_forder
							.getString("price"), jo_forder
							.getString("has_return")));
				}
				// The again button is highlighted only when there is no return and the order is
				// already rated; otherwise it keeps the plain background set at the top.
				if(jo_forder.getString("has_return").equals("0")&&jo_forder.getString("has_rate").equals("1"))//没有退货并且评价完成
				{
					holder.againorder
					.setBackgroundResource(R.drawable.order_pay_btn_bg);
				}

				// The return button gets its listener even when it is hidden, so visibility alone
				// decides whether it can be clicked.
				holder.reduceBtn
				.setOnClickListener(new ForderClickEvent(jo_forder
						.getString("order_id"), position, jo_forder
						.getString("state"), jo_forder
						.getString("price"), jo_forder
						.getString("has_return")));
				holder.againorder.setVisibility(View.VISIBLE);
				holder.againorder
						.setOnClickListener(new ForderClickEvent(jo_forder
								.getString("order_id"), position, jo_forder
								.getString("state"), jo_forder
								.getString("price"), jo_forder
								.getString("has_return")));
				// With has_return "1", return_state "0" to "5" selects one of six labels.
				// has_return "0" selects the completed label. has_return "1" with any other
				// return_state leaves the recycled text.
				if(jo_forder.getString("has_return").equals("1")&&jo_forder.getString("return_state").equals("0"))
				{holder.status.setText("等待受理");
				}else
				if(jo_forder.getString("has_return").equals("1")&&jo_forder.getString("return_state").equals("1"))
				{holder.status.setText("商家审核中");
				}else
				if(jo_forder.getString("has_return").equals("1")&&jo_forder.getString("return_state").equals("2"))
				{holder.status.setText("退货待验收中");
				}else
				if(jo_forder.getString("has_return").equals("1")&&jo_forder.getString("return_state").equals("3"))
				{holder.status.setText("骑手已完成取货");
				}else
				if(jo_forder.getString("has_return").equals("1")&&jo_forder.getString("return_state").equals("4"))
				{holder.status.setText("退货成功");
				}else
				if(jo_forder.getString("has_return").equals("1")&&jo_forder.getString("return_state").equals("5"))
				{holder.status.setText("拒绝退货");
				}else
				if(jo_forder.getString("has_return").equals("0"))
				{holder.status.setText("订单已完成");
				}

			}else if (sorder_isCurrent == 6) {
				holder.commentBtn.setVisibility(View.GONE);
				holder.returndetail.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.GONE);
				holder.cancleBtn.setVisibility(View.GONE);
				holder.cancle2Btn.setVisibility(View.GONE);
				holder.status.setText("订单已取消");
				holder.urgeBtn.setVisibility(View.GONE);
				holder.getBtn.setVisibility(View.GONE);
				holder.reduceBtn.setVisibility(View.GONE);
				holder.againorder.setVisibility(View.VISIBLE);
				holder.againorder.setBackgroundResource(R.drawable.order_pay_btn_bg);
				holder.againorder
						.setOnClickListener(new ForderClickEvent(jo_forder
								.getString("order_id"), position, jo_forder
								.getString("state"), jo_forder
								.getString("price"), jo_forder
								.getString("has_return")));
			}

		} catch (JSONException e) {
		}

		// The title, sum, button-bar and content areas all open the order. They read jo_forder as
		// set at the start of the block above.
		try {
			holder.layout_sum
					.setOnClickListener(new ForderClickEvent(jo_forder
							.getString("order_id"), position, jo_forder
							.getString("state"), jo_forder.getString("price"),
							jo_forder.getString("has_return")));
			holder.layout_btn
					.setOnClickListener(new ForderClickEvent(jo_forder
							.getString("order_id"), position, jo_forder
							.getString("state"), jo_forder.getString("price"),
							jo_forder.getString("has_return")));
			holder.layout_title
					.setOnClickListener(new ForderClickEvent(jo_forder
							.getString("order_id"), position, jo_forder
							.getString("state"), jo_forder.getString("price"),
							jo_forder.getString("has_return")));

			holder.content.setOnClickListener(new ForderClickEvent(jo_forder
					.getString("order_id"), position, jo_forder
					.getString("state"), jo_forder.getString("price"),
					jo_forder.getString("has_return")));

	
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		// Product lines are rebuilt on every bind. Without this clear, a recycled row would keep
		// the previous order's lines and append the new ones after them.
		holder.content.removeAllViews();
		try {
			JSONObject jo_warelist = forder.getJSONObject(position);
			JSONArray ja_warelist = jo_warelist.getJSONArray("product");
			// One inflated line per element of the order's "product" array. optString yields an
			// empty string for a missing description or count.
			for (int j = 0; j < ja_warelist.length(); j++) {
				View view2 = LayoutInflater.from(context).inflate(
						R.layout.activity_forder_goods_item, null);
				JSONObject jo_ware = (JSONObject) ja_warelist.get(j);
				TextView goodsname = (TextView) view2
						.findViewById(R.id.goodsname);
				goodsname.setText(jo_ware.optString("description"));
				TextView goodscount = (TextView) view2
						.findViewById(R.id.goodscount);
				goodscount.setText("x" + jo_ware.optString("count"));
				TextView goodsvalue = (TextView) view2
						.findViewById(R.id.goodsvalue);
				// The line value is sa_price times count. For example, "12.5" and "3" give 37.5
				// before NumberUtils.format. An empty or non-numeric value makes valueOf throw
				// NumberFormatException, which this catch does not handle.
				goodsvalue.setText("¥"
						+ NumberUtils.format(Double.valueOf(
								jo_ware.optString("sa_price")).doubleValue()
								* Integer.valueOf(jo_ware.optString("count"))));
				holder.content.addView(view2);
			}

			// Both the normal path and the JSONException path return the same row view.
			return convertView;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Shared by all rows and overwritten on every getView call, so it holds the order of the row
	 * bound last. The click handlers copy what they need at bind time instead of reading it later.
	 */
	JSONObject jo_forder;
	/**
	 * One listener type serves every clickable view. Its fields are captured from the order when
	 * the row is bound, and onClick branches on the clicked view's id. The same instance is also
	 * set on dialog buttons, so their clicks reach this switch too.
	 */
	class ForderClickEvent implements View.OnClickListener {

		private String forderID;
		private String has_return;
		private int position;
		private String state;
		private String payMoney;
		
		
		private String isGatePay;
		private String isYeePay;
		
		/**
		 * Leaves all captured fields null, while the branches that call state.equals or
		 * has_return.equals need them set.
		 */
		public ForderClickEvent() {

		}

		public ForderClickEvent(String forderID, int position, String state,
				String paymoney, String has_reutrn) {
			this.forderID = forderID;
			this.position = position;
			this.state = state;
			this.payMoney = paymoney;
			this.has_return = has_reutrn;

		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.layout_title:
			case R.id.content:
			case R.id.imgs:
			case R.id.layout_sum:
			case R.id.layout_btn:
				System.out.println("tuuyuu order=========forderID" + forderID);
				System.out.println("tuuyuu order=========state" + state);
				// State "5" with has_return "1" opens the return detail screen. Any other
				// combination opens SorderActivity with id, state and pay amount in a bundle.
				if(state.equals("5")&&has_return.equals("1"))
				{Intent intent6 = new Intent(context, ReturnDetailActivity.class);
				intent6.putExtra("forderID", forderID);
				
				context.startActivity(intent6);
				
				}else{
				Intent intent5 = new Intent(context, SorderActivity.class);

				Bundle bundle = new Bundle();

				bundle.putString("forderID", forderID);
				bundle.putString("state", state);
				bundle.putString("payMoney", payMoney);

				intent5.putExtras(bundle);

				context.startActivity(intent5);
				}
				break;

			// Comment, return and return-detail each open their screen with only the order id,
			// under the extra key that screen reads ("order_id" or "forderID").
			case R.id.comment_btn:
				Intent intent7 = new Intent();
				intent7.setClass(context, CommentActivity.class);
				intent7.putExtra("order_id",  forderID);
				
				context.startActivity(intent7);
				break;
			case R.id.reduce_btn:
				Intent intent = new Intent();
				intent.setClass(context, ReturnWebviewActivity.class);
				intent.putExtra("order_id",  forderID);
				
				context.startActivity(intent);
				break;
				
			case R.id.returndetail_btn:
				Intent intent6 = new Intent(context, ReturnDetailActivity.class);
				intent6.putExtra("forderID", forderID);
				
				context.startActivity(intent6);
				break;
			case R.id.again_btn :
				// The cart is cleared and refilled with this order's products.
				DemoApplication.getInstance().getCartWareList().clear();
				try {
					// Reads the products at click time through the captured position, so it uses
					// whatever array forder holds by then. product_no fills both id fields, and
					// sa_price fills both price fields.
					JSONObject jo_warelist = forder.getJSONObject(position);
					JSONArray ja_warelist = jo_warelist.getJSONArray("product");
					for (int j = 0; j < ja_warelist.length(); j++) {
						JSONObject jo_ware = ja_warelist.getJSONObject(j);
						CartWareItem cartWareItem = new CartWareItem();
						cartWareItem.setWareID(jo_ware.optString("product_no"));
						cartWareItem.setWareID_second(jo_ware.optString("product_no"));
						cartWareItem.setWareName(jo_ware
								.optString("description")); // 名称
						cartWareItem.setMobileSellPrice(jo_ware
								.optString("sa_price"));
						
						cartWareItem
								.setWarePrice(jo_ware.optString("sa_price"));
						cartWareItem.setWareCount(jo_ware.optString("count")); // 数量
								
						cartWareItem.setWareID_fa("");
						DemoApplication.getInstance().getCartWareList()
								.add(cartWareItem);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Called only after the cart has been refilled, so the activity works with this
				// order's products.
				context.againorder();
				
				break;
				
			case R.id.cancle2_btn:
				// State "3" opens the confirm dialog and routes both of its buttons back into this
				// switch. State "4" uses a different layout whose buttons get their own listeners.
				// Any other state opens nothing.
				if (state.equals("3")) {
					confirmDeleteDialog = new AlertDialog.Builder(context)
							.create();
					confirmDeleteDialog.show();
					Window w = confirmDeleteDialog.getWindow();
					w.setContentView(R.layout.activity_confirm_delete_dialog);
					confirmDeleteDialog.setCanceledOnTouchOutside(false);

					TextView tv_confirm_delete = (TextView) confirmDeleteDialog
							.getWindow().findViewById(
									 R.id.tv_confirm_delete);

					TextView tv_cancel_delete = (TextView) confirmDeleteDialog
							.getWindow().findViewById(
									 R.id.tv_cancel_delete);
					TextView title = (TextView) confirmDeleteDialog
							.getWindow().findViewById(
									 R.id.title);
					title.setText("确定取消订单吗?");
					tv_confirm_delete.setOnClickListener(this);
					tv_cancel_delete.setOnClickListener(this);

				
				}
				else if (state.equals("4")) {
					confirmDeleteDialog = new AlertDialog.Builder(context)
							.create();
					confirmDeleteDialog.show();
					Window w = confirmDeleteDialog.getWindow();
					w.setContentView(R.layout.activity_sqtd_dialog);
					confirmDeleteDialog.setCanceledOnTouchOutside(false);

					TextView tv_confirm_delete = (TextView) confirmDeleteDialog
							.getWindow().findViewById(
									 R.id.tv_confirm_delete);

					TextView tv_cancel_delete = (TextView) confirmDeleteDialog
							.getWindow().findViewById(
									 R.id.tv_cancel_delete);
					TextView title = (TextView) confirmDeleteDialog
							.getWindow().findViewById(
									 R.id.title);
					
					// In the state "4" dialog, this button closes the dialog and opens the dialer
					// with the phone number kept by DemoApplication.
					tv_confirm_delete.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							
							confirmDeleteDialog.dismiss();

							// ACTION_DIAL with a tel: URI opens the dialer with the number filled
							// in but does not place the call.
							Uri call_uri = Uri
									.parse("tel:"+DemoApplication.getInstance().getTuuyuu_tel());
							Intent intent_phone = new Intent(
									Intent.ACTION_DIAL, call_uri);
							context.startActivity(intent_phone);
							
							
						}
						
					});
					// The other button in this dialog sends the cancellation for this order
					// through ty_ordercancel and then closes the dialog.
					tv_cancel_delete.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							ty_ordercancel(forderID, position);
							confirmDeleteDialog.dismiss();

						}

					});

				}

				break;
				
			// Opens the confirm dialog for an unpaid or paid order. Its two buttons are routed to
			// the tv_cancel_delete and tv_confirm_delete cases below through this same listener.
			case R.id.cancle_btn:

				confirmDeleteDialog = new AlertDialog.Builder(context).create();
				confirmDeleteDialog.show();
				Window w = confirmDeleteDialog.getWindow();
				w.setContentView(R.layout.activity_confirm_delete_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);

				TextView tv_confirm_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(
								 R.id.tv_confirm_delete);

				TextView tv_cancel_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(
								 R.id.tv_cancel_delete);
				TextView title = (TextView) confirmDeleteDialog
						.getWindow().findViewById(
								 R.id.title);
				title.setText("确定取消订单吗?");
				tv_confirm_delete.setOnClickListener(this);
				tv_cancel_delete.setOnClickListener(this);

				break;

			// Reached from the dialog buttons; the dialog dismissed is whichever one the shared
			// field holds at the moment of the click.
			case R.id.tv_cancel_delete:

				confirmDeleteDialog.dismiss();
				break;
			case R.id.tv_confirm_delete:
				
				ty_ordercancel(forderID, position);
				confirmDeleteDialog.dismiss();
				break;

			// Payment is handed to WXPayEntryActivity with the order id, a source tag and the
			// captured price string.
			case R.id.pay_btn:

				Intent intent1 = new Intent();
				
				intent1.setClass(context, WXPayEntryActivity.class);
				intent1.putExtra("order_id", forderID);
				intent1.putExtra("fromactivity",
						"sorderactivity");
				intent1.putExtra("money", payMoney);

				context.startActivity(intent1);
				break;
			// count_down is read again from forder at click time, rather than captured when the
			// row was bound, so the check uses the latest array.
			case R.id.urge_btn:
				 
					try {
						final JSONObject jo_warelist_urge = forder.getJSONObject(position);
						ty_orderurge(forderID, position, jo_warelist_urge.optString("count_down"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				 
				
				break;
			// Receipt confirmation goes through a dialog whose two buttons get their own listeners
			// instead of this switch.
			case R.id.get_btn:
				confirmDeleteDialog = new AlertDialog.Builder(context).create();
				confirmDeleteDialog.show();
				Window w1 = confirmDeleteDialog.getWindow();
				w1.setContentView(R.layout.activity_confirm_delete_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);

				tv_confirm_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(
								 R.id.tv_confirm_delete);

				tv_cancel_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(
								 R.id.tv_cancel_delete);
				title = (TextView) confirmDeleteDialog
						.getWindow().findViewById(
								 R.id.title);
				title.setText("确定确认收货吗?");
				tv_confirm_delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ty_confirmreceipt(forderID, position);
						confirmDeleteDialog.dismiss();
					}
				});
				tv_cancel_delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						confirmDeleteDialog.dismiss();
					}
				});
				break;
			}
		}
	}
	
	/**
	 * Posts the order id to /confirmreceipt. On status "0" it copies forder, sets "state" to "5"
	 * on the entry at position and redraws the list. On any other status it shows the response's
	 * "msg".
	 */
	private void ty_confirmreceipt(final String forderID, final int position) {

		System.out.println("tuuyuu ordercancel ORDERID:" + forderID);
		
		JSONObject jsonObject = new JSONObject();

		try {
			// A put failure is only printed, and the request is still sent with whatever the
			// object holds.
			jsonObject.put("order_id", forderID);
			
		} catch (JSONException e) {

			e.printStackTrace();
		}

		

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				context.getResources().getString(R.string.address_base)
						+ "/confirmreceipt", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu confirmreceipt success:"
								+ response.toString());
						if (response.optString("status").equals("0")) {
							JSONArray newja = new JSONArray();
							// Rebuilds the array element by element. For example, with three
							// orders and position 1, the new array holds orders 0 and 2 unchanged
							// and order 1 with state "5", which getView then draws as completed.
							for (int i = 0; i < forder.length(); i++) {
								try {
									if (i != position) {
										newja.put(forder.getJSONObject(i));
									} else {
										JSONObject temp = forder
												.getJSONObject(i);
										temp.put("state", "5");
										newja.put(temp);
									}

								} catch (JSONException e) {

									e.printStackTrace();
								}
							}

							forder = newja;
							

							notifyDataSetChanged();
						} else {
							System.out
									.println("tuuyuu confirmreceipt success:"
											+ response.toString());
							Toast.makeText(context,
									response.optString("msg"), 1000).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, error.toString(), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			// Each request sends JSON accept and content-type headers plus the SessionID taken
			// from DemoApplication when Volley builds the request.
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}
		};
		// Get a RequestQueue
		ByklVolley.getInstance(context).getRequestQueue().add(jsonRequest);
	}
	
/**
 * A count_down other than "0" only shows a toast and sends nothing. With "0", a progress dialog is
 * shown before the request is queued and hidden in both the success and the error callback, so it
 * closes whichever way the request ends.
 */
private void ty_orderurge(final String forderID, final int position, String count_down) {
		
		System.out.println("tuuyuu ordercancel ORDERID:" + forderID);
		if(!count_down.equals("0"))
			Toast.makeText(context,
					"未到催单时间", 1000).show();
		else{
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("order_id", forderID);
			
		} catch (JSONException e) {

			e.printStackTrace();
		}

		context.showCustomProgrssDialog_circle();

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				context.getResources().getString(R.string.address_base)
						+ "/orderurge", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						
						// On status "0" a dialog with a single close button is shown; any other
						// status is only logged.
						if (response.optString("status").equals("0")) {
							confirmDeleteDialog = new AlertDialog.Builder(context)
									.create();
							confirmDeleteDialog.show();
							Window w = confirmDeleteDialog.getWindow();
							w.setContentView(R.layout.activity_cuidan_dialog);
							confirmDeleteDialog.setCanceledOnTouchOutside(false);

							TextView tv_confirm_delete = (TextView) confirmDeleteDialog
									.getWindow().findViewById(
											 R.id.tv_confirm_delete);

							tv_confirm_delete.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									
									confirmDeleteDialog.dismiss();

								}
								
							});
							
							
						
						} else {
							System.out
									.println("tuuyuu ordercancel success:"
											+ response.toString());
						}
						context.hideCustomProgressDialog_circle();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, error.toString(), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
						context.hideCustomProgressDialog_circle();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}
		};
		// Get a RequestQueue
		ByklVolley.getInstance(context).getRequestQueue().add(jsonRequest);
		}
	}
	
	
	/**
	 * Posts the order id to /orderdelete. On status "0" the entry at position is left out of the
	 * rebuilt array, so the list shrinks by one row and later rows shift up by one.
	 */
	private void ty_orderdelete(final String forderID, final int position) {

		System.out.println("tuuyuu ordercancel ORDERID:" + forderID);
		
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("order_id", forderID);
			
		} catch (JSONException e) {

			e.printStackTrace();
		}

		

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				context.getResources().getString(R.string.address_base)
						+ "/orderdelete", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("status").equals("0")) {
							System.out.println("tuuyuu orderdelete success:"
									+ response.toString());

							JSONArray newja = new JSONArray();
							// For example, with four orders and position 2, the new array holds
							// the old 0, 1 and 3 at positions 0, 1 and 2.
							for (int i = 0; i < forder.length(); i++) {
								try {
									if (i != position) {
										newja.put(forder.getJSONObject(i));
									}

								} catch (JSONException e) {

									e.printStackTrace();
								}
							}

							forder = newja;

							notifyDataSetChanged();
						} else {
							System.out.println("tuuyuu orderdelete success:"
									+ response.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, error.toString(), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}
		};
		// Get a RequestQueue
		ByklVolley.getInstance(context).getRequestQueue().add(jsonRequest);
	}
	/**
	 * Posts the order id to /ordercancel and updates the local entry to match on status "0". Any
	 * other status is only logged, and a network error shows a toast.
	 */
	private void ty_ordercancel(final String forderID, final int position) {

		System.out.println("tuuyuu ordercancel ORDERID:" + forderID);
		
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("order_id", forderID);
			
		} catch (JSONException e) {

			e.printStackTrace();
		}

		

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				context.getResources().getString(R.string.address_base)
						+ "/ordercancel", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("status").equals("0")) {
							JSONArray newja = new JSONArray();
							for (int i = 0; i < forder.length(); i++) {
								try {
									if (i != position) {
										newja.put(forder.getJSONObject(i));
									} else {
										JSONObject temp = forder
												.getJSONObject(i);
										
										// States "0" and "2" become state "6", which getView draws
										// as cancelled. States "3" and "4" keep their state but
										// get user_cancel "1", the refund-in-progress branch. For
										// example, an order in state "3" loses its second cancel
										// button on redraw. Other states are copied unchanged.
										if(temp.optString("state").equals("0")||temp
												.optString("state").equals("2"))
										{temp.put("state", "6");}
										else if(temp
												.optString("state").equals("3")||temp
												.optString("state").equals("4"))
										{temp.put("user_cancel","1");}
										newja.put(temp);
									}

								} catch (JSONException e) {

									e.printStackTrace();
								}
							}

							forder = newja;
							

							notifyDataSetChanged();
						} else {
							System.out
									.println("tuuyuu ordercancel success:"
											+ response.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, error.toString(), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}
		};
		// Get a RequestQueue
		ByklVolley.getInstance(context).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Posts the order id to /prepay. On status "0" the whole response is handed to yangtaowxtest
	 * to start payment; otherwise a toast is shown.
	 */
	private void ty_prepay(String forderID) {

		System.out.println("tuuyuu orderdetail:" + forderID);

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("order_id", forderID);
			
		} catch (JSONException e) {

			e.printStackTrace();
		}

		

		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Method.POST,
				context.getResources().getString(R.string.address_base)
						+ "/prepay", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu prepay success:"
								+ response.toString());
						if (response.optString("status").equals("0")){
							yangtaowxtest(response);	
						}else{
							Toast.makeText(context,
									"不能支付的订单", 1000).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, error.toString(), 1000).show();
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("SessionID", DemoApplication.getInstance()
						.getTuuuu_session_id());
				return headers;
			}
		};
		// Get a RequestQueue
		ByklVolley.getInstance(context).getRequestQueue().add(jsonRequest);
	}
	/**
	 * Copies the prepay response fields into a PayReq and sends it through the registered api
	 * handle. optString leaves an empty string for any missing key, so the request is still sent.
	 */
	private void yangtaowxtest(JSONObject jo) {
		PayReq req = new PayReq();
		req.appId = jo.optString("appid");
		req.partnerId = jo.optString("partnerid");
		req.prepayId = jo.optString("prepayid");
		req.nonceStr = jo.optString("noncestr");
		req.timeStamp = jo.optString("timestamp");
		req.packageValue = jo.optString("package");
		req.sign = jo.optString("sign");
		req.extData = "app data";
		api.sendReq(req);
	}

}

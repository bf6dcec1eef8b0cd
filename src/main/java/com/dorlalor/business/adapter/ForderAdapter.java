/*
 * Renders a list of orders held as a JSONArray, choosing for each row the status text and the
 * visible action buttons from its order_type, state, user_cancel, count_down, has_rate, has_return
 * and return_state fields, and listing its products below. Buttons get a ForderClickEvent that
 * carries the row's id, position, state, price, has_return and order_type; its onClick dispatches
 * on the view id to open other screens, refill the shared cart or raise confirmation dialogs. The
 * cancel, delete and receipt helpers POST the order_id with a SessionID header through a shared
 * Volley queue and, when status is "0", rebuild forder and call notifyDataSetChanged so getView
 * redraws.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.CommentActivity;
import com.dorlalor.business.activitys.CommentFreshActivity;
import com.dorlalor.business.activitys.ForderActivity;
import com.dorlalor.business.activitys.ReturnDetailActivity;
import com.dorlalor.business.activitys.ReturnDetailFreshActivity;
import com.dorlalor.business.activitys.ReturnWebviewActivity;
import com.dorlalor.business.activitys.ReturnWebviewFreshActivity;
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
 * Lint's InflateParams warning is suppressed because getView inflates both the row layout and each
 * product line with a null parent.
 */
@SuppressLint("InflateParams")
public class ForderAdapter extends BaseAdapter {

	/**
	 * Kept as ForderActivity rather than a plain Context because the adapter also calls the
	 * activity's own showCustomProgrssDialog_circle, hideCustomProgressDialog_circle and
	 * againorder methods.
	 */
	private ForderActivity context;
	/**
	 * Orders shown by the list, one JSONObject per row. The cancel, delete and receipt response
	 * handlers point this field at a freshly built array, so after one of them succeeds the array
	 * passed to the constructor no longer tracks removed rows.
	 */
	private JSONArray forder;
	/**
	 * Reassigned to the current row at the top of getView's first try block; the second try block
	 * in getView reads it again to build the whole-row click listeners.
	 */
	JSONObject jo_forder;
	
	/**
	 * Created and registered once in the constructor; yangtaowxtest is the only method that sends
	 * requests through it.
	 */
	private IWXAPI api;
	/**
	 * One field shared by every dialog this adapter opens (cancel, second cancel, confirm receipt
	 * and urge). Each new dialog overwrites it, and the confirm and cancel handlers dismiss
	 * whatever it holds when they are clicked.
	 */
	private AlertDialog confirmDeleteDialog=null;
	private AlertDialog confirmDeleteDialog2=null;

	/**
	 * Stores the activity and the order array by reference, then sets up the WeChat API handle so
	 * that prepay results can later be sent to WeChat.
	 */
	public ForderAdapter(ForderActivity context, JSONArray mforder) {
		this.context = context;
		this.forder = mforder;

		// The handle is created and registered with the same app id string, once per adapter,
		// before any payment request can reach yangtaowxtest.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * One row per order; the value changes after a successful delete, because that handler
	 * replaces forder with a shorter array.
	 */
	@Override
	public int getCount() {
		return forder.length();
	}

	/**
	 * Returns the order's JSONObject, or null when getJSONObject throws, for example because the
	 * position is out of range or the entry is not an object.
	 */
	@Override
	public Object getItem(int position) {

		JSONObject jsonObject = null;
		try {
			jsonObject = forder.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * The position doubles as the id, so after a row is removed every later row's id moves down by
	 * one.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row view, then fills it in three stages: header, status and buttons from
	 * the order fields; whole-row click listeners; and one inflated line per product. Recycled
	 * views keep whatever the previous row left behind, which is why nearly every branch sets each
	 * button's visibility explicitly.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		// A new view is inflated and its children looked up only when the list has no recycled
		// view to offer; otherwise the cached holder is taken from the view's tag.
		if ((convertView == null) ) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_forder_list_item, null);
			
			holder.content = (LinearLayout) convertView.findViewById(R.id.layout_content);
			holder.layout_title = (RelativeLayout) convertView.findViewById(R.id.layout_title);
			holder.cvsname = (TextView) convertView.findViewById(R.id.cvsname);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.allcount = (TextView) convertView.findViewById(R.id.lb_priceall);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
			holder.payBtn = (TextView) convertView.findViewById(R.id.pay_btn);
			holder.againorder=(TextView) convertView.findViewById(R.id.again_btn);
			holder.cancleBtn = (TextView) convertView.findViewById(R.id.cancle_btn);
			holder.cancle2Btn=(TextView)convertView.findViewById(R.id.cancle2_btn);
			holder.urgeBtn=(TextView)convertView.findViewById(R.id.urge_btn);
			holder.getBtn=(TextView)convertView.findViewById(R.id.get_btn);
			holder.reduceBtn = (TextView) convertView.findViewById(R.id.reduce_btn);
			holder.commentBtn = (TextView) convertView.findViewById(R.id.comment_btn);
			holder.imgs = (LinearLayout) convertView.findViewById(R.id.imgs);
			holder.returndetail=(TextView)convertView.findViewById(R.id.returndetail_btn);
			// This second lookup replaces the layout_content view assigned above, so
			// holder.content is the R.id.content view, the one that gets the row click listener
			// and the product lines.
			holder.content=(LinearLayout)convertView.findViewById(R.id.content);
			holder.layout_sum=(RelativeLayout)convertView.findViewById(R.id.layout_sum);
			holder.layout_btn=(RelativeLayout)convertView.findViewById(R.id.layout_btn);
			// The holder is stored on the view so that the next reuse skips every findViewById
			// call.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		

		try {
			// Stored in the field rather than a local variable because the listener block after
			// this try statement reads it again.
			jo_forder = forder.getJSONObject(position);
			holder.cvsname.setText(jo_forder.getString("store_name"));
			// Builds the item-count label from the count field; with count "3" the text reads
			// 共3件商品 followed by the total label.
			holder.allcount.setText("共"+jo_forder.getString("count")+"件商品  总计:");
			// The price string goes through NumberUtils.format with 2 and is prefixed with the
			// currency sign.
			holder.totalPrice.setText("¥"+NumberUtils.format(jo_forder.getString("price"), 2));
			
			// Integer.valueOf throws NumberFormatException on a non-numeric state; that is not a
			// JSONException, so it is not caught below and leaves getView.
			int sorder_isCurrent=Integer.valueOf(jo_forder.getString("state"));
			String soder_user_cancel=jo_forder.getString("user_cancel");
			
			// All eight action backgrounds are reset to the plain drawable first, because a
			// recycled view may still show another order's highlighted button. Each branch below
			// then highlights only its main action.
			holder.payBtn.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.cancleBtn.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.againorder.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.reduceBtn.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.getBtn.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.returndetail.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.urgeBtn.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			holder.commentBtn.setBackgroundResource(R.drawable.order_pay_btn_bg_n);
			
			// Type "1" orders use states 0 to 6 together with user_cancel; type "2" orders use
			// states 0 to 11 together with the return fields. Any other type matches neither
			// branch, so only the texts and backgrounds set above are refreshed.
			if(jo_forder.getString("order_type").equals("1")){
				// The labels are set here for every type "1" row because the type "2" branch
				// writes different labels into the same two buttons of a recycled view.
				holder.reduceBtn.setText("申请退货");
				holder.returndetail.setText("申请售后");
				//等待支付
				if(sorder_isCurrent==0){
					// Unpaid order: pay (highlighted) and the first cancel button are the only
					// actions shown.
					holder.payBtn.setVisibility(View.VISIBLE);
					holder.payBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
					holder.payBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					holder.cancleBtn.setVisibility(View.VISIBLE);
					holder.cancle2Btn.setVisibility(View.GONE);
					holder.cancleBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					holder.againorder.setVisibility(View.GONE);
					holder.reduceBtn.setVisibility(View.GONE);
					holder.commentBtn.setVisibility(View.GONE);
					holder.urgeBtn.setVisibility(View.GONE);
					holder.getBtn.setVisibility(View.GONE);
					holder.returndetail.setVisibility(View.GONE);
					holder.status.setText("等待支付");
					
				}
				//预付款
				else if(sorder_isCurrent==1){
					// State 1 shows only the reorder button, and leaves its background plain.
					holder.payBtn.setVisibility(View.GONE);
					holder.cancleBtn.setVisibility(View.GONE);
					holder.againorder.setVisibility(View.VISIBLE);
					holder.reduceBtn.setVisibility(View.GONE);
					holder.urgeBtn.setVisibility(View.GONE);
					holder.commentBtn.setVisibility(View.GONE);
					holder.returndetail.setVisibility(View.GONE);
					holder.cancle2Btn.setVisibility(View.GONE);
					holder.getBtn.setVisibility(View.GONE);
					holder.againorder.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					holder.status.setText("预付款");
				}
				else if(sorder_isCurrent==2){
					// State 2 shows only the cancel button, highlighted. The urge button gets a
					// listener but stays hidden, and pay_type "1" selects the first status label
					// while any other value selects the second.
					holder.getBtn.setVisibility(View.GONE);
					holder.payBtn.setVisibility(View.GONE);
					holder.cancleBtn.setVisibility(View.VISIBLE);
					holder.cancleBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
					holder.cancleBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					holder.cancle2Btn.setVisibility(View.GONE);
					holder.reduceBtn.setVisibility(View.GONE);
					holder.commentBtn.setVisibility(View.GONE);
					holder.returndetail.setVisibility(View.GONE);
					
					holder.urgeBtn.setVisibility(View.GONE);
					holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					
					holder.againorder.setVisibility(View.GONE);
					if(jo_forder.getString("pay_type").equals("1")){
						holder.status.setText("订单提交成功");
					}else{
						holder.status.setText("线上支付成功");
					}
				}
				//骑手已接单
				else if(sorder_isCurrent==3){
					// State 3 depends on user_cancel: "0" shows the second cancel button and urge,
					// "1" shows only urge with a pending-cancel status, and "2" shows only urge.
					// In every sub-case the urge listener is the same; count_down only picks its
					// text colour.
					holder.getBtn.setVisibility(View.GONE);
					holder.payBtn.setVisibility(View.GONE);
					holder.cancleBtn.setVisibility(View.GONE);
					holder.againorder.setVisibility(View.GONE);
					holder.returndetail.setVisibility(View.GONE);
					holder.reduceBtn.setVisibility(View.GONE);
					holder.commentBtn.setVisibility(View.GONE);
					
					if(soder_user_cancel.equals("0")){
						holder.cancle2Btn.setVisibility(View.VISIBLE);
						holder.cancle2Btn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						// A non-zero count_down draws urge in color_text_black2 and zero draws it
						// in color_text_black1. The click still reaches ty_orderurge, which
						// re-checks count_down and refuses early urges.
						if(!jo_forder.getString("count_down").equals("0")){
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black2));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}else{
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black1));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}
						holder.status.setText("骑手已接单");
					}else if(soder_user_cancel.equals("1")){
						holder.cancle2Btn.setVisibility(View.GONE);
						holder.urgeBtn.setVisibility(View.GONE);
						holder.status.setText("退单中");
						if(!jo_forder.getString("count_down").equals("0")){
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black2));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}else{
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black1));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}
					}else if(soder_user_cancel.equals("2")){
						holder.cancle2Btn.setVisibility(View.GONE);
						if(!jo_forder.getString("count_down").equals("0")){
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black2));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}else{
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black1));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}
						holder.status.setText("商家正在备货");
					}
				}
				else if(sorder_isCurrent==4){
					// State 4: the cancel2 and urge listeners are set before the user_cancel
					// split. "0" shows confirm receipt, second cancel and urge; "1" shows only
					// urge; "2" shows confirm receipt and urge.
					holder.payBtn.setVisibility(View.GONE);
					holder.cancleBtn.setVisibility(View.GONE);
					holder.returndetail.setVisibility(View.GONE);
					holder.cancle2Btn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					holder.commentBtn.setVisibility(View.GONE);
					holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					holder.reduceBtn.setVisibility(View.GONE);
					holder.againorder.setVisibility(View.GONE);
					// The urge background is not set in this sub-case, so it keeps the plain
					// drawable applied at the top of the method.
					if(soder_user_cancel.equals("0")){
						holder.getBtn.setVisibility(View.VISIBLE);
						holder.getBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
						holder.getBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						holder.status.setText("配送中");
						holder.cancle2Btn.setVisibility(View.VISIBLE);
						if(!jo_forder.getString("count_down").equals("0")){
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black2));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}else{
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black1));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}
						
					}else if(soder_user_cancel.equals("1")){
						holder.getBtn.setVisibility(View.GONE);
						holder.urgeBtn.setVisibility(View.GONE);
						holder.status.setText("退单中");
						holder.cancle2Btn.setVisibility(View.GONE);
						// Both arms make urge visible again, overriding the hide two lines above,
						// so count_down again affects only colour and background.
						if(!jo_forder.getString("count_down").equals("0")){
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black2));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}else{
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black1));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}
					}else if(soder_user_cancel.equals("2")){
						holder.getBtn.setVisibility(View.VISIBLE);
						holder.getBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
						holder.getBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						holder.status.setText("配送中");
						holder.cancle2Btn.setVisibility(View.GONE);
						if(!jo_forder.getString("count_down").equals("0")){
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black2));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}else{
							holder.urgeBtn.setVisibility(View.VISIBLE);
							holder.urgeBtn.setTextColor(ForderAdapter.this.context.getResources().getColor(R.color.color_text_black1));
							holder.urgeBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
						}
					}
					
				}
				//已完成
				else if(sorder_isCurrent==5){
					// Completed order: reorder always shows. Comment shows (highlighted) when
					// has_rate is "0", and has_return picks between apply-for-return ("0") and
					// return detail (any other value, highlighted).
					holder.urgeBtn.setVisibility(View.GONE);
					holder.payBtn.setVisibility(View.GONE);
					holder.cancleBtn.setVisibility(View.GONE);
					holder.cancle2Btn.setVisibility(View.GONE);
					holder.getBtn.setVisibility(View.GONE);
					holder.againorder.setVisibility(View.VISIBLE);
					holder.urgeBtn.setVisibility(View.GONE);
					System.out.println("5555555555555==1:"+jo_forder.getString("has_return"));
					if(jo_forder.getString("has_rate").equals("0")){
						holder.commentBtn.setVisibility(View.VISIBLE);
						holder.commentBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
						holder.commentBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					}else{
						holder.commentBtn.setVisibility(View.GONE);
					}
					System.out.println("5555555555555==2:"+jo_forder.getString("has_return"));
					
					if(jo_forder.getString("has_return").equals("0")){
						System.out.println("5555555555555==3:"+jo_forder.getString("has_return"));
						holder.reduceBtn.setVisibility(View.VISIBLE);
						holder.returndetail.setVisibility(View.GONE);
					}else{
						holder.reduceBtn.setVisibility(View.GONE);
						holder.returndetail.setVisibility(View.VISIBLE);
						holder.returndetail.setBackgroundResource(R.drawable.order_pay_btn_bg);
						holder.returndetail.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					}
					
					System.out.println("5555555555555====="+jo_forder.getString("has_return"));
					// Reorder is highlighted only when no other button is: with has_return "0" the
					// return-detail button is hidden, and with has_rate "1" the comment button is
					// hidden.
					if(jo_forder.getString("has_return").equals("0") && jo_forder.getString("has_rate").equals("1")){
						holder.againorder.setBackgroundResource(R.drawable.order_pay_btn_bg);
					}
					System.out.println("5555555555555==="+jo_forder.getString("has_return"));
					// The listener is attached whether or not the button was made visible above.
					holder.reduceBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					holder.againorder.setVisibility(View.VISIBLE);
					holder.againorder.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					System.out.println("5555555555555=="+jo_forder.getString("has_return"));
					// When a return exists, its return_state from 0 to 5 replaces the status text;
					// for example has_return "1" with return_state "4" shows 退货成功. If no arm
					// matches, the status text is not written here.
					if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("0")){
						holder.status.setText("等待受理");
					}else if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("1")){
						holder.status.setText("商家审核中");
					}else if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("2")){
						holder.status.setText("退货待验收中");
					}else if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("3")){
						holder.status.setText("骑手已完成取货");
					}else if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("4")){
						holder.status.setText("退货成功");
					}else if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("5")){
						holder.status.setText("拒绝退货");
					}else if(jo_forder.getString("has_return").equals("0")){
						System.out.println("5555555555555="+jo_forder.getString("has_return"));
						holder.status.setText("订单已完成");
					}
				}
				//已取消
				else if(sorder_isCurrent==6){
					// A cancelled order hides every action except reorder, which is shown
					// highlighted.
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
					holder.againorder.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
					
				}
			}else if(jo_forder.getString("order_type").equals("2")){
				
				// Type "2" starts by hiding every button and wiring comment, apply-for-service and
				// service-detail listeners up front; the state checks below then reveal buttons.
				// The state checks are separate ifs, but at most one can match a given value.
				holder.commentBtn.setVisibility(View.GONE);
				holder.commentBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
				holder.returndetail.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.GONE);
				holder.cancleBtn.setVisibility(View.GONE);
				holder.cancle2Btn.setVisibility(View.GONE);
				holder.urgeBtn.setVisibility(View.GONE);
				holder.getBtn.setVisibility(View.GONE);
				holder.reduceBtn.setVisibility(View.GONE);
				// Type "2" relabels the return buttons as after-sales actions; type "1" rows set
				// their own labels, so recycled views switch back correctly.
				holder.reduceBtn.setText("申请售后");
				holder.returndetail.setText("售后详情");
				holder.againorder.setVisibility(View.GONE);
				holder.reduceBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
				holder.returndetail.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
				// Only a submitted but unpaid order (state 0) gets the pay button, highlighted.
				if(sorder_isCurrent==0){
					holder.status.setText("已提交");
					
					holder.payBtn.setVisibility(View.VISIBLE);
					holder.payBtn.setBackgroundResource(R.drawable.order_pay_btn_bg);
					holder.payBtn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
				}
				if(sorder_isCurrent==1){
					holder.status.setText("已预付");
				}
				if(sorder_isCurrent==2){
					holder.status.setText("已支付");
				}
				if(sorder_isCurrent==3){
					holder.status.setText("已成团");
				}
				// From state 4 (buying) through 9 (completed) the apply-for-service button is
				// shown, with its plain background.
				if(sorder_isCurrent==4){
					holder.status.setText("买手采购中");
					holder.reduceBtn.setVisibility(View.VISIBLE);
				}
				if(sorder_isCurrent==5){
					holder.status.setText("商品分拣中");
					holder.reduceBtn.setVisibility(View.VISIBLE);
				}
				if(sorder_isCurrent==6){
					holder.status.setText("商品运输中");
					holder.reduceBtn.setVisibility(View.VISIBLE);
				}
				if(sorder_isCurrent==7){
					holder.status.setText("商品已到店");
					holder.reduceBtn.setVisibility(View.VISIBLE);
				}
				if(sorder_isCurrent==8){
					holder.status.setText("商品配送中");
					holder.reduceBtn.setVisibility(View.VISIBLE);
				}
				if(sorder_isCurrent==9){
					holder.status.setText("订单已完成");
					holder.reduceBtn.setVisibility(View.VISIBLE);
					// The comment button is shown for unrated completed orders but keeps the plain
					// background set at the top.
					if(jo_forder.getString("has_rate").equals("0")){
						holder.commentBtn.setVisibility(View.VISIBLE);
					}else{
						holder.commentBtn.setVisibility(View.GONE);
					}
				}
				if(sorder_isCurrent==10){
					holder.status.setText("订单已取消");
				}
				if(sorder_isCurrent==11){
					holder.status.setText("拼团未成功");
				}
				// A return overrides whatever the state checks chose. return_state 0 to 3 all show
				// the same in-progress text, 4 shows completed and 5 shows rejected.
				// Apply-for-service is then swapped for service detail; for example state 9 with
				// return_state "2" shows 售后处理中 and only the detail button.
				if(jo_forder.getString("has_return").equals("1")){
					if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("0")){
						holder.status.setText("售后处理中");
					}else if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("1")){
						holder.status.setText("售后处理中");
					}else if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("2")){
						holder.status.setText("售后处理中");
					}else if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("3")){
						holder.status.setText("售后处理中");
					}else if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("4")){
						holder.status.setText("售后已完成");
					}else if(jo_forder.getString("has_return").equals("1") && jo_forder.getString("return_state").equals("5")){
						holder.status.setText("售后未通过");
					}
					holder.reduceBtn.setVisibility(View.GONE);
					holder.returndetail.setVisibility(View.VISIBLE);
				}
			}
			
		} catch (JSONException e1) {
		}
		
		// The title, sum, button strip and product area all get a listener. onClick sends those
		// view ids to the order detail screens, so tapping anywhere outside a button opens the
		// order.
		try {
		holder.layout_sum.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
		holder.layout_btn.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
		holder.layout_title.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
		holder.content.setOnClickListener(new ForderClickEvent(jo_forder.getString("order_id"), position,jo_forder.getString("state"),jo_forder.getString("price"),jo_forder.getString("has_return"),jo_forder.getString("order_type")));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// A recycled row still holds the previous order's product lines; without clearing them
		// first, lines would pile up on every reuse.
		holder.content.removeAllViews();
		
		try {
		// The row is read again from forder by position rather than through jo_forder, so this
		// block does not depend on the earlier try block having set the field.
		JSONObject jo_warelist=forder.getJSONObject(position);
				
		JSONArray ja_warelist=jo_warelist.getJSONArray("product");
				
		// One line is inflated per product, showing name, "x" plus count, and the currency sign
		// plus sales_price. optString returns "" for a missing key, so a product without count
		// shows just "x".
		for(int j=0;j<ja_warelist.length();j++){
			LayoutInflater inflater = LayoutInflater.from(context);
			View view2 = inflater.inflate(R.layout.activity_forder_goods_item, null);
			JSONObject jo_ware=(JSONObject)ja_warelist.get(j);
			TextView goodsname = (TextView) view2.findViewById(R.id.goodsname);
			goodsname.setText(jo_ware.optString("product_name"));
			TextView goodscount = (TextView) view2.findViewById(R.id.goodscount);
			goodscount.setText("x"+jo_ware.optString("count"));
			TextView goodsvalue = (TextView) view2.findViewById(R.id.goodsvalue);
			goodsvalue.setText("¥"+jo_ware.optString("sales_price"));
			holder.content.addView(view2);
		}
		return convertView;
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Confirms receipt on the server. On status "0" it copies forder into a new array in which the
	 * row at position has state "5", so getView redraws that row as a completed order; any other
	 * status shows the server's msg.
	 */
	private void ty_confirmreceipt(String forderID,final int position){
		System.out.println("tuuyuu ordercancel ORDERID:"+forderID);
		
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("order_id", forderID);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		// The endpoint is the address_base string resource followed by the action name, the same
		// pattern every request in this adapter uses.
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,context.getResources().getString(R.string.address_base)+"/confirmreceipt", jsonObject, 
	   			new Response.Listener<JSONObject>() {
	    	         @Override
	    	         public void onResponse(JSONObject response) {
	    	          System.out.println("tuuyuu confirmreceipt success:"+response.toString());
	    	          if(response.optString("status").equals("0")){
	    	        	  JSONArray newja=new JSONArray();
	    	        	  for(int i=0;i<forder.length();i++){
	    	      			 try {
	    						if(i!=position){
	    							newja.put(forder.getJSONObject(i));
	    						}
	    						else{
	    							// temp is the same object held by the old array, so the state
	    							// change is written into that object as well as appearing in
	    							// the new array.
	    							JSONObject temp=forder.getJSONObject(i);
	    							temp.put("state", "5");
	    							newja.put(temp);
	    						}
	    					} catch (JSONException e) {
	    						
	    						e.printStackTrace();
	    					}
	    	      	   }
	    	        	  // The new array must be in place before notifyDataSetChanged, because
	    	        	  // getCount and getView read forder when the list redraws.
	    	        	  forder=newja;
	    	        	  ForderAdapter.this.notifyDataSetChanged();
	    	          }else{
	    	        	  System.out.println("tuuyuu confirmreceipt success:"+response.toString());
	    	        	  Toast.makeText(ForderAdapter.this.context, response.optString("msg"), 1000).show();
	    	        	  return;
	    	          }
	    	         }
	    	        }, new Response.ErrorListener() {
	    	         @Override
	    	         public void onErrorResponse(VolleyError error) {
	    	          Toast.makeText(ForderAdapter.this.context, error.toString(), 1000).show();  
	    	          System.out.println("tuuyuu fail:"+error.toString());
	    	         }
	    	        }) {
	    	  
	    	        // Every request sends JSON headers plus a SessionID taken from DemoApplication
	    	        // at send time, so whichever session is current when the request goes out is
	    	        // the one used.
	    	        @Override
	    	        public Map < String, String > getHeaders() {
	    	         HashMap < String, String > headers = new HashMap < String, String >();
	    	         headers.put("Accept", "application/json");
	    	         headers.put("Content-Type", "application/json; charset=UTF-8");
	    	         headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
	    	         return headers;
	    	        }
	    	      
	    	       };
	    	   // Requests go to the queue shared through ByklVolley; nothing here cancels them if
	    	   // the activity closes.
	    	   ByklVolley.getInstance(context).getRequestQueue().add(jsonRequest);
		
	}
	
	/**
	 * Sends an urge only when count_down is exactly "0"; any other value, such as "5", shows a
	 * toast and sends nothing. The progress dialog is shown before the request and hidden in both
	 * the success and error listeners.
	 */
	private void ty_orderurge(String forderID,final int position,String count_down){
		System.out.println("tuuyuu ordercancel ORDERID:"+forderID);
		
		if(!count_down.equals("0")){
			Toast.makeText(context, "未到催单时间", 1000).show();
		}else{
		
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("order_id", forderID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// This call must stay paired with the hide calls in both listeners; moving either hide
			// would leave the spinner on screen.
			context.showCustomProgrssDialog_circle();
			
			CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,context.getResources().getString(R.string.address_base)+"/orderurge", jsonObject, 
		   			new Response.Listener<JSONObject>() {
		    	         @Override
		    	         public void onResponse(JSONObject response) {
		    	          if(response.optString("status").equals("0")){
		    	        	  
		    	        	        // On success the shared dialog field is replaced with the urge
		    	        	        // notice, whose only button dismisses it.
		    	        	        confirmDeleteDialog = new AlertDialog.Builder(ForderAdapter.this.context).create();
		    	      			confirmDeleteDialog.show();
		    	      			// The layout is placed into the dialog's window after show(), and
		    	      			// the button is then looked up in that window.
		    	      			confirmDeleteDialog.getWindow().setContentView(R.layout.activity_cuidan_dialog);
		    	      			confirmDeleteDialog.setCanceledOnTouchOutside(false);
		    	      			TextView tv_confirm_delete3 =  (TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
		    	      			
		    	      			tv_confirm_delete3.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										confirmDeleteDialog.dismiss();
									}
								});
		    	          }else{
		    	        	  // A non-"0" status is only printed; the user sees nothing except the
		    	        	  // progress dialog closing.
		    	        	  System.out.println("tuuyuu ordercancel success:"+response.toString());
		    	          }
		    	          ForderAdapter.this.context.hideCustomProgressDialog_circle();
		    	         }
		    	        }, new Response.ErrorListener() {
		    	         @Override
		    	         public void onErrorResponse(VolleyError error) {
		    	          Toast.makeText(ForderAdapter.this.context, error.toString(), 1000).show();  
		    	          System.out.println("tuuyuu fail:"+error.toString());
		    	          ForderAdapter.this.context.hideCustomProgressDialog_circle();
		    	         }
		    	        }) {
		    	  
		    	        @Override
		    	        public Map < String, String > getHeaders() {
		    	         HashMap < String, String > headers = new HashMap < String, String >();
		    	         headers.put("Accept", "application/json");
		    	         headers.put("Content-Type", "application/json; charset=UTF-8");
		    	         headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
		    	         return headers;
		    	        }
		    	      
		    	       };
		    	   ByklVolley.getInstance(context).getRequestQueue().add(jsonRequest);
		}
	}
	
	/**
	 * Deletes the order on the server and, on status "0", rebuilds forder without the row at
	 * position. Later rows shift up by one, so their positions change.
	 */
	private void ty_orderdelete(String forderID,final int position){
		System.out.println("tuuyuu ordercancel ORDERID:"+forderID);
		
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("order_id", forderID);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,context.getResources().getString(R.string.address_base)+"/orderdelete", jsonObject, 
	   			new Response.Listener<JSONObject>() {
	    	         @Override
	    	         public void onResponse(JSONObject response) {
	    	          if(response.optString("status").equals("0")){
	    	        	  System.out.println("tuuyuu orderdelete success:"+response.toString());
	    	        	  JSONArray newja=new JSONArray();
	    	        	  for(int i=0;i<forder.length();i++){
	    	      			 try {
	    						if(i!=position){
	    							newja.put(forder.getJSONObject(i));
	    						}
	    					} catch (JSONException e) {
	    						
	    						e.printStackTrace();
	    					}
	    	      	   }
	    	        	  forder=newja;
	    	        	  ForderAdapter.this.notifyDataSetChanged();
	    	          }else{
	    	        	  System.out.println("tuuyuu orderdelete success:"+response.toString());
	    	          }
	    	         }
	    	        }, new Response.ErrorListener() {
	    	         @Override
	    	         public void onErrorResponse(VolleyError error) {
	    	          Toast.makeText(ForderAdapter.this.context, error.toString(), 1000).show();  
	    	          System.out.println("tuuyuu fail:"+error.toString());
	    	         }
	    	        }) {
	    	  
	    	        @Override
	    	        public Map < String, String > getHeaders() {
	    	         HashMap < String, String > headers = new HashMap < String, String >();
	    	         headers.put("Accept", "application/json");
	    	         headers.put("Content-Type", "application/json; charset=UTF-8");
	    	         headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
	    	         return headers;
	    	        }
	    	      
	    	       };
	    	   ByklVolley.getInstance(context).getRequestQueue().add(jsonRequest);
		
	}
	
	/**
	 * Cancels the order on the server. On status "0" the row at position changes by state: "0" or
	 * "2" becomes state "6" (shown as cancelled), "3" or "4" gets user_cancel "1" (shown as
	 * cancellation pending), and any other state is left as it is.
	 */
	private void ty_ordercancel(String forderID,final int position){
		System.out.println("tuuyuu ordercancel ORDERID:"+forderID);
		
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("order_id", forderID);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,context.getResources().getString(R.string.address_base)+"/ordercancel", jsonObject, 
	   			new Response.Listener<JSONObject>() {
	    	         @Override
	    	         public void onResponse(JSONObject response) {
	    	          if(response.optString("status").equals("0")){
	    	        	  JSONArray newja=new JSONArray();
	    	        	  for(int i=0;i<forder.length();i++){
	    	      			 try {
	    						if(i!=position){
	    							newja.put(forder.getJSONObject(i));
	    						}
	    						else{
	    							JSONObject temp=forder.getJSONObject(i);
	    							// For example, a row in state "3" keeps its state but gets
	    							// user_cancel "1", so getView shows the pending-cancel status
	    							// with urge as the only button.
	    							if(temp.optString("state").equals("0") || temp.optString("state").equals("2")){
	    								temp.put("state", "6");
	    							}else if(temp.optString("state").equals("3") || temp.optString("state").equals("4")){
	    								temp.put("user_cancel", "1");
	    							}
	    							newja.put(temp);
	    						}
	    					} catch (JSONException e) {
	    						
	    						e.printStackTrace();
	    					}
	    	      	   }
	    	        	  forder=newja;
	    	        	  ForderAdapter.this.notifyDataSetChanged();
	    	          }else{
	    	        	  System.out.println("tuuyuu ordercancel success:"+response.toString());
	    	          }
	    	         }
	    	        }, new Response.ErrorListener() {
	    	         @Override
	    	         public void onErrorResponse(VolleyError error) {
	    	          Toast.makeText(ForderAdapter.this.context, error.toString(), 1000).show();  
	    	          System.out.println("tuuyuu fail:"+error.toString());
	    	         }
	    	        }) {
	    	  
	    	        @Override
	    	        public Map < String, String > getHeaders() {
	    	         HashMap < String, String > headers = new HashMap < String, String >();
	    	         headers.put("Accept", "application/json");
	    	         headers.put("Content-Type", "application/json; charset=UTF-8");
	    	         headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
	    	         return headers;
	    	        }
	    	      
	    	       };
	    	   ByklVolley.getInstance(context).getRequestQueue().add(jsonRequest);
		
	}
	
	/**
	 * Asks the server for payment parameters for the order; status "0" passes the whole response
	 * to yangtaowxtest, and any other status shows a cannot-pay toast.
	 */
	private void ty_prepay(String forderID){
		System.out.println("tuuyuu orderdetail:"+forderID);
		
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("order_id", forderID);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST,context.getResources().getString(R.string.address_base)+"/prepay", jsonObject, 
	   			new Response.Listener<JSONObject>() {
	    	         @Override
	    	         public void onResponse(JSONObject response) {
	    	          System.out.println("tuuyuu prepay success:"+response.toString());
	    	          if(response.optString("status").equals("0")){
	    	        	  yangtaowxtest(response);
	    	          }else{
	    	        	  Toast.makeText(context, "不能支付的订单", 1000).show();
	    	       
	    	          }
	    	         }
	    	        }, new Response.ErrorListener() {
	    	         @Override
	    	         public void onErrorResponse(VolleyError error) {
	    	          Toast.makeText(context, error.toString(), 1000).show();  
	    	          System.out.println("tuuyuu fail:"+error.toString());
	    	         }
	    	        }) {
	    	  
	    	        @Override
	    	        public Map < String, String > getHeaders() {
	    	         HashMap < String, String > headers = new HashMap < String, String >();
	    	         headers.put("Accept", "application/json");
	    	         headers.put("Content-Type", "application/json; charset=UTF-8");
	    	         headers.put("SessionID",DemoApplication.getInstance().getTuuuu_session_id());
	    	         return headers;
	    	        }
	    	      
	    	       };
	    	   ByklVolley.getInstance(context).getRequestQueue().add(jsonRequest);
		
	}
	
	/**
	 * Copies the server's payment fields into a PayReq unchanged, adds a fixed extData string and
	 * hands the request to the registered WeChat API. Missing keys become "" through optString.
	 */
	private void yangtaowxtest(JSONObject jo){
		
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

	/**
	 * Caches the child views of one row layout so that a recycled view skips findViewById; it is
	 * attached through setTag in getView.
	 */
	class ViewHolder {
		TextView payBtn;
		TextView againorder;
		TextView cvsname;
		TextView name;
		TextView price;
		TextView status;
		TextView allcount;
		TextView totalPrice;
		TextView cancleBtn;
		TextView cancle2Btn;

		TextView reduceBtn;
		TextView urgeBtn;
		TextView getBtn;
		TextView returndetail;
		TextView commentBtn;
		LinearLayout imgs;
		LinearLayout content;
		RelativeLayout layout_title;
		RelativeLayout layout_btn;
		RelativeLayout layout_sum;
	}

	/**
	 * Click handler created per button per bind, holding the values of the row it was bound to.
	 * Because getView builds a new one on each bind, a recycled view's buttons always carry the
	 * current row's data.
	 */
	class ForderClickEvent implements OnClickListener {
		
		private String forderID;
		private int position;
		private String state;
		private String payMoney;
		private String has_return;
		private String order_type;
		private String isGatePay;
		private String isYeePay;

		public ForderClickEvent() {
		}

		/**
		 * has_reutrn is stored as has_return; the state and has_return values are the strings read
		 * at bind time, not live lookups.
		 */
		public ForderClickEvent(String forderID, int position, String state,String paymoney,String has_reutrn,String order_type) {
			this.forderID = forderID;
			this.position = position;
			this.state = state;
			this.payMoney = paymoney;
			this.has_return = has_reutrn;
			this.order_type = order_type;
		}

		/**
		 * Dispatches on the clicked view's id. The same instance also serves the confirm and
		 * cancel views of dialogs it registers itself on, so those clicks still see this row's id
		 * and position.
		 */
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			
			// Tapping the row body opens a detail screen: a type "1" order with state "5" and
			// has_return "1" goes to the return detail, other type "1" orders go to SorderActivity
			// with id, state and money in a Bundle, and type "2" goes to SorderFreshStartActivity.
			case R.id.layout_title:
			case R.id.content:	
			case R.id.imgs:
			case R.id.layout_sum:
			case R.id.layout_btn:
				System.out.println("tuuyuu order=========forderID"+forderID);
				System.out.println("tuuyuu order=========state"+state);
				
				if(order_type.equals("1")){
				
					if(state.equals("5") && has_return.equals("1")){
						Intent intent6 = new Intent(ForderAdapter.this.context,ReturnDetailActivity.class);
						intent6.putExtra("forderID", forderID);
						ForderAdapter.this.context.startActivity(intent6);
					}else{
						Intent intent5 = new Intent(ForderAdapter.this.context,SorderActivity.class);
				
						Bundle bundle = new Bundle();
						bundle.putString("forderID", forderID);
						bundle.putString("state",state);
						bundle.putString("payMoney",payMoney);
						intent5.putExtras(bundle);
						ForderAdapter.this.context.startActivity(intent5);
					}
				}else if(order_type.equals("2")){
					
					Intent intent6 = new Intent(ForderAdapter.this.context,SorderFreshStartActivity.class);
					intent6.putExtra("forderID", forderID);
					ForderAdapter.this.context.startActivity(intent6);
					
				}
				break;
			case R.id.pay_btn:
				
					// Opens the payment screen with the order id, the source marker and the
					// amount; order_type is added only for type "2", so type "1" orders carry no
					// such extra.
					Intent intent = new Intent();
					intent.setClass(ForderAdapter.this.context,
							WXPayEntryActivity.class);
					intent.putExtra("order_id", forderID);
					intent.putExtra("fromactivity", "sorderactivity");
					intent.putExtra("money", payMoney);
					if(order_type.equals("2")){
						intent.putExtra("order_type", "2");
					}
					ForderAdapter.this.context.startActivity(intent);
				
				break;
			// Type "1" opens the return web page. Type "2" reads the first product's product_no
			// and count from the current forder, so the after-sales request covers that one
			// product only.
			case R.id.reduce_btn:
				Intent intent2 = new Intent();
				if(order_type.equals("1")){
					intent2.setClass(ForderAdapter.this.context,ReturnWebviewActivity.class);
				}else if(order_type.equals("2")){
					
					try {
						JSONObject jo_warelist_urge = forder.getJSONObject(position);
						JSONArray japroduct=jo_warelist_urge.getJSONArray("product");
						JSONObject joproduct=null;
						joproduct=japroduct.getJSONObject(0);
						System.out.println("tuuyuu ja jo:"+japroduct.toString()+"/"+joproduct.toString());
						
						intent2.setClass(ForderAdapter.this.context, ReturnWebviewFreshActivity.class);
						intent2.putExtra("forderID", forderID);
						intent2.putExtra("product_no",joproduct.optString("product_no"));
						intent2.putExtra("count",joproduct.optString("count"));
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				// If the type matches neither branch, or reading the product throws before
				// setClass runs (for example an empty product array), no component is set and
				// nothing is launched.
				if(intent2.getComponent()==null){
					break;
				}
				intent2.putExtra("order_id", forderID);
				ForderAdapter.this.context.startActivity(intent2);
				
				
				break;
			// Reorder replaces the app-wide cart with this order's products and lets the activity
			// continue through againorder. The cart is cleared before parsing, so a parse failure
			// part-way leaves only the items added so far.
			case R.id.again_btn:
				
				
				DemoApplication.getInstance().getCartWareList().clear();
				
				try {
					
					JSONObject jo_warelist = forder.getJSONObject(position);
					
					JSONArray ja_warelist=jo_warelist.getJSONArray("product");
					
					 for(int j=0;j<ja_warelist.length();j++){
						JSONObject jo_ware=ja_warelist.getJSONObject(j);
						CartWareItem cartWareItem = new CartWareItem();
						// product_no fills both id fields and sa_price fills both prices; the cart
						// uses description and sa_price, not the product_name and sales_price
						// shown in the list.
						cartWareItem.setWareID(jo_ware.optString("product_no"));
						cartWareItem.setWareID_second(jo_ware.optString("product_no"));
						cartWareItem.setWareName(jo_ware.optString("description"));
						cartWareItem.setMobileSellPrice(jo_ware.optString("sa_price"));
						cartWareItem.setWarePrice(jo_ware.optString("sa_price"));
						cartWareItem.setWareCount(jo_ware.optString("count"));
						cartWareItem.setWareID_fa("");
						DemoApplication.getInstance().getCartWareList().add(cartWareItem);
					 }
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ForderAdapter.this.context.againorder();
				
				
				break;
			// State "3" asks for confirmation, and the dialog's buttons route back into this
			// listener. State "4" uses a different layout where tv_confirm_delete dials the
			// support number and tv_cancel_delete sends the cancellation. Other states do nothing.
			case R.id.cancle2_btn:
				if(state.equals("3")){
		    	        	
		    	        	confirmDeleteDialog = new AlertDialog.Builder(ForderAdapter.this.context).create();
		  	      			confirmDeleteDialog.show();
		  	      			confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_delete_dialog);
		  	      			confirmDeleteDialog.setCanceledOnTouchOutside(false);
		  	      			TextView tv_confirm_delete3 =  (TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
		  	      			TextView tv_cancel_delete3 =  (TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
		  	      			TextView title3=(TextView) confirmDeleteDialog.getWindow().findViewById(R.id.title);
		  	      			title3.setText("确定取消订单吗?");
		  	      			tv_confirm_delete3.setOnClickListener(this);
		  	      			tv_cancel_delete3.setOnClickListener(this);
				}else if(state.equals("4")){
					confirmDeleteDialog = new AlertDialog.Builder(ForderAdapter.this.context).create();
					confirmDeleteDialog.show();
					confirmDeleteDialog.getWindow().setContentView(R.layout.activity_sqtd_dialog);
					confirmDeleteDialog.setCanceledOnTouchOutside(false);
	      			TextView tv_confirm_delete2 =  (TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
	      			TextView tv_cancel_delete2 =  (TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
	      			TextView view1=(TextView) confirmDeleteDialog.getWindow().findViewById(R.id.title);
					tv_confirm_delete2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							confirmDeleteDialog.dismiss();
		    				
		    				// ACTION_DIAL only opens the dialer with the number filled in; it does
		    				// not place the call.
		    				Uri call_uri=Uri.parse("tel:"+DemoApplication.getInstance().getTuuyuu_tel());
		    				Intent intent_phone=new Intent(Intent.ACTION_DIAL, call_uri);
		    				ForderAdapter.this.context.startActivity(intent_phone);
						}
					});
					tv_cancel_delete2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ForderAdapter.this.ty_ordercancel(forderID, position);
							confirmDeleteDialog.dismiss();
						}
					});
				}
				
			
				break;
			// Registers this listener on both dialog buttons, so the confirm and cancel cases
			// below run with this row's id and position.
			case R.id.cancle_btn:
				confirmDeleteDialog = new AlertDialog.Builder(ForderAdapter.this.context).create();
  	      			confirmDeleteDialog.show();
  	      			confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_delete_dialog);
  	      			confirmDeleteDialog.setCanceledOnTouchOutside(false);
  	      			TextView tv_confirm_delete =  (TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
  	      			TextView tv_cancel_delete =  (TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
  	      			TextView title=(TextView) confirmDeleteDialog.getWindow().findViewById(R.id.title);
  	      			title.setText("确定取消订单吗?");
  	      			tv_confirm_delete.setOnClickListener(this);
  	      			tv_cancel_delete.setOnClickListener(this);
				break;
			// Reached only from dialogs whose confirm view was given this listener; it sends the
			// cancellation and then dismisses the dialog held in the shared field.
			case R.id.tv_confirm_delete:
				
				ForderAdapter.this.ty_ordercancel(forderID, position);
				
				confirmDeleteDialog.dismiss();
				break;
			case R.id.tv_cancel_delete:
				
				confirmDeleteDialog.dismiss();
				break;
			// Type "1" and type "2" orders open different comment screens, each given the order
			// id.
			case R.id.comment_btn:
				if(order_type.equals("1")){
					Intent intent7 = new Intent();
					intent7.setClass(ForderAdapter.this.context,
							CommentActivity.class);
					intent7.putExtra("order_id", forderID);
					ForderAdapter.this.context.startActivity(intent7);
				}else if(order_type.equals("2")){
					Intent intent12 = new Intent(ForderAdapter.this.context,
							CommentFreshActivity.class);
					intent12.putExtra("order_id", forderID);
					ForderAdapter.this.context.startActivity(intent12);
				}
				break;
			// count_down is read from the current forder entry at click time rather than captured
			// at bind time, and ty_orderurge decides from it whether a request is sent.
			case R.id.urge_btn:
				try {
					JSONObject jo_warelist_urge = forder.getJSONObject(position);
					ForderAdapter.this.ty_orderurge(forderID, position,jo_warelist_urge.optString("count_down"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			// Confirm receipt uses anonymous listeners, so only the confirm button calls
			// ty_confirmreceipt; both buttons close the dialog.
			case R.id.get_btn:
				
				confirmDeleteDialog = new AlertDialog.Builder(ForderAdapter.this.context).create();
  	      			confirmDeleteDialog.show();
  	      			confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_delete_dialog);
  	      			confirmDeleteDialog.setCanceledOnTouchOutside(false);
  	      			TextView tv_confirm_delete3 =  (TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
  	      			TextView tv_cancel_delete3 =  (TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
  	      			TextView title3=(TextView) confirmDeleteDialog.getWindow().findViewById(R.id.title);
  	      			title3.setText("确定确认收货吗?");
  	      			tv_confirm_delete3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ForderAdapter.this.ty_confirmreceipt(forderID,position);
							confirmDeleteDialog.dismiss();
						}
					});
  	      			tv_cancel_delete3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							confirmDeleteDialog.dismiss();
						}
					});
				
				break;
			// Type "1" and type "2" returns open different detail screens, each given the order id
			// under forderID.
			case R.id.returndetail_btn:
				if(order_type.equals("1")){
					Intent intent6 = new Intent(ForderAdapter.this.context,ReturnDetailActivity.class);
					intent6.putExtra("forderID", forderID);
					ForderAdapter.this.context.startActivity(intent6);
				}else if(order_type.equals("2")){
					Intent intent6 = new Intent(ForderAdapter.this.context,ReturnDetailFreshActivity.class);
					intent6.putExtra("forderID", forderID);
					ForderAdapter.this.context.startActivity(intent6);
				}
				break;
			}

		}
	}

	
}

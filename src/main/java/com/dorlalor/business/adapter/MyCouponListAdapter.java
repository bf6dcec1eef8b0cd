/*
 * Renders a user's coupon list, one row per map in the shared list, with title, description,
 * validity text, minimum spend and discount amount. coupon_state "2" or "3" shows a stamp over a
 * greyed background, and any other state shows the active background with no stamp. coupon_kind
 * chooses the shareable or non-shareable icon, and member_type chooses a tier icon and a
 * restriction text. The inner click handler can open the address editor for a row or show a
 * confirm-to-claim dialog.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.activitys.AddressnewActivity;
import com.dorlalor.business.activitys.MyCouponlistActivity;
import com.dorlalor.business.utils.SerializableData;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class MyCouponListAdapter extends BaseAdapter {
	// Typed as MyCouponlistActivity; it serves as the Context for inflating rows, building dialogs
	// and starting activities.
	private MyCouponlistActivity context;
	// Each map is one coupon, read by the keys title, description, valid_time, full, off,
	// coupon_state, coupon_kind and member_type, and kept by reference as passed in.
	private ArrayList<Map<String, String>> address;
	private AlertDialog confirmDeleteDialog = null;
	public MyCouponListAdapter(MyCouponlistActivity context,ArrayList<Map<String, String>> address){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call; convertView is not reused.
		View v =LayoutInflater.from(context).inflate(R.layout.layout_my_coupon_list_item, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView description1 = (TextView) v.findViewById(R.id.description);
		TextView description2 = (TextView) v.findViewById(R.id.description2);
		TextView valid_time = (TextView) v.findViewById(R.id.date);
		TextView full = (TextView) v.findViewById(R.id.description0);
		TextView full1 = (TextView) v.findViewById(R.id.lb_money);
		TextView off = (TextView) v.findViewById(R.id.money);
		ImageView member_type = (ImageView) v.findViewById(R.id.member_type);
		ImageView coupon_kind = (ImageView) v.findViewById(R.id.status_img);
		ImageView coupon_state = (ImageView) v.findViewById(R.id.coupon_usedandoverdate_img);
		RelativeLayout rl_coupon_bg  = (RelativeLayout) v.findViewById(R.id.rl_coupon_bg);
		Map<String, String> map=address.get(position);
		// StringBuilder.append turns a missing value into the text "null" rather than throwing.
		title.setText(new StringBuilder().append(map.get("title")).toString());
		description1.setText(new StringBuilder().append(map.get("description")).toString());
		// Prefixes the validity text with the Chinese for "valid until", and the next line wraps
		// full as "usable with a spend of at least ...".
		valid_time.setText("有效期" + map.get("valid_time"));
		full.setText("满" + map.get("full") +"可用");
		off.setText(new StringBuilder().append(map.get("off")).toString());
		// coupon_state "2" and "3" share the same grey styling and differ only in the stamp image;
		// a missing coupon_state throws a NullPointerException here.
		if(map.get("coupon_state").equals("2")){
			coupon_state.setImageResource(R.drawable.coupon_ysy);
			coupon_state.setVisibility(View.VISIBLE);
			rl_coupon_bg.setBackgroundResource(R.drawable.coupn_mine_bg_n);
			// coupon_kind "1" and "2" pick the greyed shareable or non-shareable icon; other
			// values keep the layout default.
			if(map.get("coupon_kind").equals("1")){
				coupon_kind.setImageResource(R.drawable.coupon_share_n);
			}else if(map.get("coupon_kind").equals("2")){
				coupon_kind.setImageResource(R.drawable.coupon_noshare_n);
			}
			full.setTextColor(Color.GRAY);
			off.setTextColor(Color.GRAY);
			description2.setTextColor(Color.BLACK);
			full1.setTextColor(Color.GRAY);
		}else if(map.get("coupon_state").equals("3")){
			coupon_state.setImageResource(R.drawable.coupn_ygq);
			coupon_state.setVisibility(View.VISIBLE);
			rl_coupon_bg.setBackgroundResource(R.drawable.coupn_mine_bg_n);
			if(map.get("coupon_kind").equals("1")){
				coupon_kind.setImageResource(R.drawable.coupon_share_n);
			}else if(map.get("coupon_kind").equals("2")){
				coupon_kind.setImageResource(R.drawable.coupon_noshare_n);
			}
			full.setTextColor(Color.GRAY);
			off.setTextColor(Color.GRAY);
			description2.setTextColor(Color.BLACK);
			full1.setTextColor(Color.GRAY);
		}else{
			rl_coupon_bg.setBackgroundResource(R.drawable.coupon_bg2);
			coupon_state.setVisibility(View.GONE);
			if(map.get("coupon_kind").equals("1")){
				coupon_kind.setImageResource(R.drawable.coupon_status_yes);
			}else if(map.get("coupon_kind").equals("2")){
				coupon_kind.setImageResource(R.drawable.coupon_status_no);
			}
			full.setTextColor(Color.WHITE);
			off.setTextColor(Color.WHITE);
			full1.setTextColor(Color.WHITE);
		}
		// member_type 0 to 4 pick a tier icon and a restriction line ending in regular, bronze,
		// silver, gold or diamond member; the icon numbers do not follow the type, e.g. type "1"
		// uses icon_levelimg_3.
		if(map.get("member_type").equals("0")){
			member_type.setImageResource(R.drawable.icon_levelimg_0);
			description2.setText("与其他优惠同享，限定商品可用，仅领取门店可用，普通会员可用");
		}else if(map.get("member_type").equals("1")){
			member_type.setImageResource(R.drawable.icon_levelimg_3);
			description2.setText("与其他优惠同享，限定商品可用，仅领取门店可用，铜牌会员可用");
		}else if(map.get("member_type").equals("2")){
			member_type.setImageResource(R.drawable.icon_levelimg_1);
			description2.setText("与其他优惠同享，限定商品可用，仅领取门店可用，银牌会员可用");
		}else if(map.get("member_type").equals("3")){
			member_type.setImageResource(R.drawable.icon_levelimg_2);
			description2.setText("与其他优惠同享，限定商品可用，仅领取门店可用，金牌会员可用");
		}else if(map.get("member_type").equals("4")){
			member_type.setImageResource(R.drawable.icon_levelimg_4);
			description2.setText("与其他优惠同享，限定商品可用，仅领取门店可用，钻石会员可用");
		}
		
		return v;
	}
	// Inner class so it can reach the list, the context and the dialog field; one instance handles
	// the edit and claim buttons and, once registered, the dialog's own buttons.
	class AddressClickEvent implements View.OnClickListener{
		private int position;
		/**
		 * Leaves position at 0, so an instance made this way acts on the first row.
		 */
		public AddressClickEvent(){}
		public AddressClickEvent(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.edit_btn:
				Bundle mBundle = new Bundle();
				// Wraps the row's map in SerializableData so it can travel in the Bundle under the
				// key "address".
				mBundle.putSerializable("address",new SerializableData(address.get(position)));
				Intent addressintent = new Intent(context,AddressnewActivity.class);
				addressintent.putExtras(mBundle);
				context.startActivity(addressintent);
				break;
			case R.id.getBtn:
				// Opens a confirmation dialog asking whether to claim the coupon, reusing the
				// delete-dialog layout and storing it in the shared field.
				confirmDeleteDialog = new AlertDialog.Builder(context).create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_delete_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);
				TextView title = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.title);
				title.setText("确认领取优惠券吗？");
				TextView tv_confirm_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
				// Registering this handler on both dialog buttons routes their taps back into this
				// switch, to the two cases below.
				tv_confirm_delete.setOnClickListener(this);
				tv_cancel_delete.setOnClickListener(this);
				break;
			// Confirm and cancel both only dismiss the dialog; neither case sends a claim request.
			case R.id.tv_confirm_delete:
				confirmDeleteDialog.dismiss();
				break;
			case R.id.tv_cancel_delete:
				confirmDeleteDialog.dismiss();
				break;
			}
		}
		
	}
	
}

/*
 * Backs a coupon list screen: each row is built from one string map describing a coupon, and
 * buttons in the row let the user claim it, browse goods or use it. getView inflates a fresh row
 * on every call and fills texts and icons from the map. It uses the remaining and coupon_state
 * values to pick which of three buttons shows. Each button gets its own AddressClickEvent that
 * holds the row position. Claiming goes through a confirm dialog kept in an adapter field and ends
 * in the owning CouponlistActivity's challengecoupon call with the row's promotion_no.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.activitys.AddressnewActivity;
import com.dorlalor.business.activitys.ClassificationActivity;
import com.dorlalor.business.activitys.CouponlistActivity;
import com.dorlalor.business.activitys.MyCouponlistActivity;
import com.dorlalor.business.utils.SerializableData;
import com.dorlalor.business.widgets.PercentView;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class CouponListAdapter extends BaseAdapter {
	// Held as the concrete activity type so the click handler can call challengecoupon and finish
	// it.
	private CouponlistActivity context;
	// Rows shown, one map per coupon; held by reference and read on every adapter call.
	private ArrayList<Map<String, String>> address;
	// Shared by all rows: holds the most recently opened confirm dialog, so the confirm and cancel
	// handlers act on it whichever row opened it.
	private AlertDialog confirmDeleteDialog = null;
	
	

	public CouponListAdapter(CouponlistActivity context,
			ArrayList<Map<String, String>> address) {
		this.context = context;
		this.address = address;
	}

	@Override
	public int getCount() {
		// Row count follows the list size directly; an empty list shows no rows.
		return address.size();
	}

	@Override
	public Object getItem(int position) {

		return address.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so a row's id changes when items before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates and binds a new row; with a null parent
		// the root's layout params in the item layout are not applied.
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_coupon_list_item, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView description = (TextView) view.findViewById(R.id.description);
		TextView description2 = (TextView) view.findViewById(R.id.description2);
		TextView date = (TextView) view.findViewById(R.id.date);
		TextView full = (TextView) view.findViewById(R.id.description0);
		TextView off = (TextView) view.findViewById(R.id.money);
		ImageView status_img = (ImageView) view.findViewById(R.id.status_img);
		TextView getBtn = (TextView) view.findViewById(R.id.getBtn);
		// Each of the three buttons gets its own listener carrying this position; onClick tells
		// them apart by view id.
		getBtn.setOnClickListener(new AddressClickEvent(position));
		TextView toGoodsBtn = (TextView) view.findViewById(R.id.toGoodsBtn);
		toGoodsBtn.setOnClickListener(new AddressClickEvent(position));
		TextView toUseBtn = (TextView) view.findViewById(R.id.toUseBtn);
		toUseBtn.setOnClickListener(new AddressClickEvent(position));
		
		ImageView remaining_img = (ImageView) view.findViewById(R.id.remaining_img);
		PercentView remaining_circle = (PercentView) view.findViewById(R.id.remaining_circle);
		TextView lb_remaining = (TextView) view.findViewById(R.id.lb_remaining);
		TextView remaining = (TextView) view.findViewById(R.id.remaining);
		
		ImageView member_type = (ImageView) view.findViewById(R.id.member_type);

		// Keys coupon_kind, member_type, remaining and coupon_state must be present, because
		// equals is called on their values; remaining must also parse as an integer whenever it is
		// not 0.
		Map<String, String> addressData = address.get(position);

		// Concatenating with an empty string turns a missing value into the text null instead of
		// throwing.
		title.setText(addressData.get("title")+"");
		description.setText(addressData.get("description")+"");
		date.setText("有效期" + addressData.get("valid_time") + "");
		full.setText("满" + addressData.get("full") + "可用");
		off.setText(addressData.get("off")+"");
		
		// Kinds 1 and 2 choose the status badge; any other kind leaves the image from the layout.
		if (addressData.get("coupon_kind").equals("1")) {
			status_img.setImageResource(R.drawable.coupon_status_yes);
		}else if (addressData.get("coupon_kind").equals("2")) {
			status_img.setImageResource(R.drawable.coupon_status_no);
		}
		
		// Member types 0 to 4 each set a level icon and a usage note naming the member tier; the
		// icon resources do not follow the type order (type 1 uses level 3, type 2 uses level 1,
		// type 3 uses level 2), and any other value leaves both untouched.
		if (addressData.get("member_type").equals("0")) {
			member_type.setImageResource(R.drawable.icon_levelimg_0);
			description2.setText("与其他优惠同享，限定商品可用，仅领取门店可用，注册会员可用");
		}else if (addressData.get("member_type").equals("1")) {
			member_type.setImageResource(R.drawable.icon_levelimg_3);
			description2.setText("与其他优惠同享，限定商品可用，仅领取门店可用，铜牌会员可用");
		}else if (addressData.get("member_type").equals("2")) {
			member_type.setImageResource(R.drawable.icon_levelimg_1);
			description2.setText("与其他优惠同享，限定商品可用，仅领取门店可用，银牌会员可用");
		}else if (addressData.get("member_type").equals("3")) {
			member_type.setImageResource(R.drawable.icon_levelimg_2);
			description2.setText("与其他优惠同享，限定商品可用，仅领取门店可用，金牌会员可用");
		}else if (addressData.get("member_type").equals("4")) {
			member_type.setImageResource(R.drawable.icon_levelimg_4);
			description2.setText("与其他优惠同享，限定商品可用，仅领取门店可用，钻石会员可用");
		}

		// A remaining of 0 shows a single image in place of the claimed-share counter; otherwise
		// the counter shows the claimed share as 100 minus remaining.
		if (addressData.get("remaining").equals("0")) {
			remaining_img.setImageResource(R.drawable.coupon_jrqg);
			lb_remaining.setVisibility(View.GONE);
			remaining.setVisibility(View.GONE);
			remaining_circle.setVisibility(View.GONE);
			remaining_img.setVisibility(View.VISIBLE);
		}else {
			remaining_img.setImageResource(R.drawable.coupon_hs);
			remaining_img.setVisibility(View.GONE);
			lb_remaining.setText("已抢");
			lb_remaining.setVisibility(View.VISIBLE);
			// For remaining 40 the label reads 60% and the circle gets 60*270/100 = 162; integer
			// division truncates, so 33 claimed gives 89.
			remaining.setText((100-Integer.valueOf(addressData.get("remaining")))+"%");
			remaining_circle.setVisibility(View.VISIBLE);
			// the progress circle spans 270 degrees
			remaining_circle.setPercent((100-Integer.valueOf(addressData.get("remaining")))*270/100);
		}

		// State 0 offers claiming, or a link to goods when remaining is 0; any other state shows
		// only the use button, so exactly one of the three buttons is visible in every row.
		if (addressData.get("coupon_state").equals("0")) {
			if (addressData.get("remaining").equals("0")) {
				toGoodsBtn.setVisibility(View.VISIBLE);
				getBtn.setVisibility(View.GONE);
			}else {
				toGoodsBtn.setVisibility(View.GONE);
				getBtn.setVisibility(View.VISIBLE);
			}
			toUseBtn.setVisibility(View.GONE);
		}else {
			toGoodsBtn.setVisibility(View.GONE);
			getBtn.setVisibility(View.GONE);
			toUseBtn.setVisibility(View.VISIBLE);
		}

		return view;
	}
	
	// Listener bound to one row position; the same instance also handles the dialog's confirm and
	// cancel buttons, so the position chosen in the row carries into challengecoupon.
	class AddressClickEvent implements View.OnClickListener {

		private int position;

		public AddressClickEvent() {

		}

		public AddressClickEvent(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			Bundle bundle = null;
			switch (v.getId()) {

			case R.id.edit_btn:
				bundle = new Bundle();
				bundle.putSerializable("address", new SerializableData(address
						.get(position)));
				intent = new Intent(context, AddressnewActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
			case R.id.getBtn:
				// Each claim tap builds a new dialog and overwrites the shared field; the confirm
				// layout is set on the window after show(), and the title and buttons are looked
				// up in that layout.
				confirmDeleteDialog = new AlertDialog.Builder(context).create();
				confirmDeleteDialog.show();
				confirmDeleteDialog.getWindow().setContentView(
						R.layout.activity_confirm_delete_dialog);
				confirmDeleteDialog.setCanceledOnTouchOutside(false);

				TextView title = (TextView) confirmDeleteDialog.getWindow()
						.findViewById(R.id.title);
				title.setText("确认领取优惠券吗？");
				TextView tv_confirm_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_confirm_delete);
				TextView tv_cancel_delete = (TextView) confirmDeleteDialog
						.getWindow().findViewById(R.id.tv_cancel_delete);
				// Registering this same listener routes the dialog buttons back through this
				// switch with the row's position.
				tv_confirm_delete.setOnClickListener(this);
				tv_cancel_delete.setOnClickListener(this);
				break;
			case R.id.toGoodsBtn:
				// Closes the other coupon list screen if one is alive, then opens the
				// classification screen and finishes this one, so neither coupon list stays open
				// behind it.
				if (MyCouponlistActivity.instance != null) {
					MyCouponlistActivity.instance.finish();
				}
				Intent intent_c = new Intent(context, ClassificationActivity.class);
				context.startActivity(intent_c);
				context.finish();
				break;
			// Same navigation as the goods button.
			case R.id.toUseBtn:
				if (MyCouponlistActivity.instance != null) {
					MyCouponlistActivity.instance.finish();
				}
				Intent intent_u = new Intent(context, ClassificationActivity.class);
				context.startActivity(intent_u);
				context.finish();
				break;
			case R.id.tv_cancel_delete:
				confirmDeleteDialog.dismiss();
				break;
			case R.id.tv_confirm_delete:
				// Claiming is delegated to the activity with the row's promotion_no, and the
				// dialog closes after that.
				context.challengecoupon(address.get(position)
						.get("promotion_no"));
				confirmDeleteDialog.dismiss();
				break;

			default:
				break;
			}
		}
	}
}

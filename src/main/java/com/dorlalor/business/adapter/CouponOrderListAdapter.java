/*
 * Lists coupons from object-valued maps as plain rows showing title, validity, minimum spend and
 * amount, with the status badge, member icon and description hidden. getView inflates a new row on
 * every call and reads only those four keys from the row's map.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.activitys.CouponOrderlistActivity;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class CouponOrderListAdapter extends BaseAdapter {
	private CouponOrderlistActivity context;
	// Rows shown, one map per coupon; held by reference and read on every adapter call.
	private ArrayList<Map<String, Object>> address;
	private AlertDialog confirmDeleteDialog = null;
	
	

	public CouponOrderListAdapter(CouponOrderlistActivity context,
			ArrayList<Map<String, Object>> address) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates and binds a fresh row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_my_coupon_list_item, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView description = (TextView) view.findViewById(R.id.description);
		TextView date = (TextView) view.findViewById(R.id.date);
		TextView full = (TextView) view.findViewById(R.id.description0);
		TextView off = (TextView) view.findViewById(R.id.money);
		ImageView member_type = (ImageView) view.findViewById(R.id.member_type);
		ImageView status_img = (ImageView) view.findViewById(R.id.status_img);
		
		

		Map<String, Object> addressData = address.get(position);

		// Values are Objects: concatenation calls their toString, and a missing key gives the text
		// null rather than throwing.
		title.setText(addressData.get("title")+"");
		date.setText("有效期" + addressData.get("valid_time") + "");
		full.setText("满" + addressData.get("full") + "可用");
		off.setText(addressData.get("off")+"");
		
		// These views from the coupon item layout are hidden outright, since nothing is read from
		// the map for them.
		status_img.setVisibility(View.GONE);
		member_type.setVisibility(View.GONE);
		description.setVisibility(View.GONE);

		return view;
	}
	
	class AddressClickEvent implements View.OnClickListener {

		private int position;

		public AddressClickEvent() {

		}

		public AddressClickEvent(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The claim button opens the confirm dialog; here both confirm and cancel only dismiss
			// it, and this same listener is registered on them.
			switch (v.getId()) {

			case R.id.getBtn:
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
				tv_confirm_delete.setOnClickListener(this);
				tv_cancel_delete.setOnClickListener(this);
				break;
			case R.id.tv_cancel_delete:
				confirmDeleteDialog.dismiss();
				break;
			case R.id.tv_confirm_delete:
				confirmDeleteDialog.dismiss();
				break;

			default:
				break;
			}
		}
	}
}

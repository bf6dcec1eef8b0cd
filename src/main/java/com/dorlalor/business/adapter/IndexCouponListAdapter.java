/*
 * Shows a list of coupons, one map of strings per row, inflating a fresh row for each position and
 * copying the title, description, validity, discount and minimum-spend fields into it. An inner
 * click listener opens a confirmation dialog built from a custom layout when a view with the
 * getBtn id is clicked, and registers itself on that dialog's confirm and cancel views.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.activitys.IndexCouponActivity;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({"InflateParams","ViewHolder"})
public class IndexCouponListAdapter extends BaseAdapter {
	private IndexCouponActivity context;
	//数据源
	private ArrayList<Map<String,String>> address;
	// Holds the most recently opened confirmation dialog; each click on getBtn replaces it with a
	// new one.
	private AlertDialog confirmDeleteDialog = null;

	
	public IndexCouponListAdapter(IndexCouponActivity context, ArrayList<Map<String, String>> address)
	{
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
		// A new row is inflated on every call with no parent, and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_index_coupon_list_item, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView description = (TextView) view.findViewById(R.id.description);
		TextView valid_time = (TextView) view.findViewById(R.id.valid_time);
		TextView full = (TextView) view.findViewById(R.id.full2);
		TextView off = (TextView) view.findViewById(R.id.off);
		
		TextView getBtn = (TextView) view.findViewById(R.id.getBtn);
		
		Map<String,String> addressData = address.get(position);
		// Appending to a StringBuilder turns a missing key into the text "null" rather than
		// passing null to setText.
		title.setText(new StringBuilder().append(addressData.get("title")).toString());
		description.setText(new StringBuilder().append(addressData.get("description")).toString());
		valid_time.setText("有效期"+addressData.get("valid_time"));
		off.setText(new StringBuilder().append(addressData.get("off")).toString());
		// String concatenation also prints a missing value as "null", so a missing "full" key
		// still produces text between the fixed prefix and suffix.
		full.setText("满"+addressData.get("full")+"可用");
		
		return view;
	}
	
	/**领取优惠券按钮监听事件**/
	class AddressClickEvent implements OnClickListener
	{
		private int position;
		
		public AddressClickEvent() {
		}

		public AddressClickEvent(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.getBtn:
					// The dialog is shown before setContentView, so the custom layout replaces the
					// window content after show, and the title and buttons are then found in that
					// window.
					confirmDeleteDialog = new AlertDialog.Builder(context).create();
					confirmDeleteDialog.show();
					confirmDeleteDialog.getWindow().setContentView(R.layout.activity_confirm_delete_dialog);
					confirmDeleteDialog.setCanceledOnTouchOutside(false);
					((TextView)confirmDeleteDialog.getWindow().findViewById(R.id.title)).setText("确认领取优惠券吗？");
					TextView tv_confirm_delete = (TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_confirm_delete);
					TextView tv_cancel_delete = (TextView)confirmDeleteDialog.getWindow().findViewById(R.id.tv_cancel_delete);
					// Clicks on confirm and cancel reach this same onClick, but their ids match no
					// case, so they fall through to default.
					tv_confirm_delete.setOnClickListener(this);
					tv_cancel_delete.setOnClickListener(this);
					break;
				default:
					break;
			}
		}
	}
}

/*
 * Builds the group-buy rows for WareinfoFreshActivity, one per map, each inflated fresh from
 * activity_fresh_pindanlist2_item whatever resource and from/to reach the constructor. A row shows
 * nick_name, a line made from remain_count and sku, and count_down formatted by
 * DemoApplication.secondToHHMMSS. Tapping alertpindanlist passes that row's nick_name,
 * remain_count, ready_count, count_down and group_id strings to the activity's
 * initPopuWindow_addgroup.
 */
package com.dorlalor.business.adapter;

import android.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.WareinfoFreshActivity;
import com.dorlalor.business.common.DemoApplication;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class TyFreshgrouplistAdapter extends SimpleAdapter {

	/**
	 * Typed as the activity so the click handler can call its initPopuWindow_addgroup.
	 */
	WareinfoFreshActivity mContext;
	RequestQueue mQueue;
	ArrayList<Map<String, Object>> mdata;

	private AlertDialog confirmDeleteDialog = null;

	FinalBitmap mFinalBitmap;

	@SuppressWarnings("deprecation")
	public TyFreshgrouplistAdapter(WareinfoFreshActivity context,
			ArrayList<Map<String, Object>> data, int resource, String[] from,
			int[] to, RequestQueue Queue) {
		super(context, data, resource, from, to);
		this.mContext = context;
		this.mQueue = Queue;
		this.mdata = data;

		confirmDeleteDialog = new AlertDialog.Builder(mContext).create();
	}

	/**
	 * Each map must hold nick_name, remain_count, sku and count_down, since every value is read
	 * with toString and a missing key throws NullPointerException.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = (View) LayoutInflater.from(mContext).inflate(
				R.layout.activity_fresh_pindanlist2_item, null);
		TextView nick_name = (TextView) view.findViewById(R.id.nick_name);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView size = (TextView) view.findViewById(R.id.size);
		TextView alertpindanlist = (TextView) view.findViewById(R.id.alertpindanlist);

		nick_name.setText(mdata.get(position).get("nick_name").toString());
		// For remain_count 2 and sku "X" the line reads "还差2X拼成".
		size.setText("还差"+mdata.get(position).get("remain_count").toString()+mdata.get(position).get("sku").toString()+"拼成");
		// count_down is taken as whole seconds; text that is not an integer throws
		// NumberFormatException.
		time.setText("剩余拼单时间"+DemoApplication.getInstance().secondToHHMMSS(Integer.valueOf(mdata.get(position).get("count_down").toString())));
		
		// The click re-reads mdata at the captured position, so it sends whatever that index holds
		// when tapped, and it also needs ready_count and group_id present.
		alertpindanlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//浮层
				mContext.initPopuWindow_addgroup
				(
						mdata.get(position).get("nick_name").toString(),
						mdata.get(position).get("remain_count").toString(),
						mdata.get(position).get("ready_count").toString(),
						mdata.get(position).get("count_down").toString(),
						mdata.get(position).get("group_id").toString()
				);
				
			}
		});

		return view;
	}

	/**
	 * Caches child lookups in a SparseArray kept as the view's tag: the first call per id runs
	 * findViewById and later calls return the stored view. The tag must be empty or already such
	 * an array, or the cast throws ClassCastException.
	 */
	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T getView(View convertView, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) convertView
					.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				convertView.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = convertView.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

}

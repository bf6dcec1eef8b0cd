/*
 * Lists search-result groups for TYFreshSearchActivity, inflating a new
 * activity_fresh_pindanlist2_item row per map rather than using the resource and from/to handed to
 * the constructor. Each row displays nick_name, a remaining-count line from remain_count and sku,
 * and count_down formatted by DemoApplication.secondToHHMMSS. Pressing alertpindanlist gives the
 * activity's initPopuWindow_addgroup the row's nick_name, remain_count, ready_count, count_down,
 * group_id, sku and oneortwo as strings.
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
import com.dorlalor.business.activitys.TYFreshSearchActivity;
import com.dorlalor.business.common.DemoApplication;

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 搜索团列表
 *
 */
public class TyFreshgrouplistAdapter5 extends SimpleAdapter {

	/**
	 * The search activity type is kept so the click handler can call its initPopuWindow_addgroup.
	 */
	TYFreshSearchActivity mContext;
	RequestQueue mQueue;
	ArrayList<Map<String, Object>> mdata;

	private AlertDialog confirmDeleteDialog = null;

	FinalBitmap mFinalBitmap;

	@SuppressWarnings("deprecation")
	public TyFreshgrouplistAdapter5(TYFreshSearchActivity context,
			ArrayList<Map<String, Object>> data, int resource, String[] from,
			int[] to, RequestQueue Queue) {
		super(context, data, resource, from, to);
		this.mContext = context;
		this.mQueue = Queue;
		this.mdata = data;

		confirmDeleteDialog = new AlertDialog.Builder(mContext).create();
	}

	/**
	 * Each call inflates a new row and ignores convertView; a map missing nick_name, remain_count,
	 * sku or count_down throws NullPointerException, since each value is read with toString.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = (View) LayoutInflater.from(mContext).inflate(
				R.layout.activity_fresh_pindanlist2_item, null);
		TextView nick_name = (TextView) view.findViewById(R.id.nick_name);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView size = (TextView) view.findViewById(R.id.size);
		TextView alertpindanlist = (TextView) view.findViewById(R.id.alertpindanlist);

		nick_name.setText(mdata.get(position).get("nick_name").toString());
		// For remain_count 4 and sku "W" the line shows "还差4W拼成".
		size.setText("还差"+mdata.get(position).get("remain_count").toString()+mdata.get(position).get("sku").toString()+"拼成");
		// count_down is read as whole seconds via Integer.valueOf and throws NumberFormatException
		// if it is not an integer.
		time.setText("剩余拼单时间"+DemoApplication.getInstance().secondToHHMMSS(Integer.valueOf(mdata.get(position).get("count_down").toString())));
		
		// At click time the map at the captured position is read again, so it must also carry
		// non-null ready_count, group_id and oneortwo.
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
						mdata.get(position).get("group_id").toString(),
						mdata.get(position).get("sku").toString(),
						mdata.get(position).get("oneortwo").toString()
				);
				
			}
		});

		return view;
	}

	/**
	 * Stores each looked-up child in a SparseArray placed in the view's tag, so only the first
	 * request per id calls findViewById. A tag of another type makes the cast throw
	 * ClassCastException.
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

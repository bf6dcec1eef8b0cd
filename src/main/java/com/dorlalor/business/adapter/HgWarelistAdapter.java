/*
 * Binds rows of exchange-price items from a list of maps onto row views built by SimpleAdapter,
 * loads each row's image through the shared application object with the given Volley queue, and
 * lets the user raise or lower a per-row selected count. Each count change is written to the row's
 * count view and passed to the hosting activity through changeSelectCount with the row position,
 * while each rebind reads the count back from the "selectcount" key. Child views are found through
 * ViewHolder, which caches them in each row's tag.
 */
package com.dorlalor.business.adapter;

import android.graphics.Paint;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.HgWarelistActivity;
import com.dorlalor.business.common.DemoApplication;
import com.dorlalor.business.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Map;

public class HgWarelistAdapter extends SimpleAdapter{
	HgWarelistActivity mContext;
	RequestQueue mQueue;
	/**
	 * The same list handed to the superclass; getView reads each field from it directly by
	 * position.
	 */
	ArrayList<Map<String, Object>> mdata;

	public HgWarelistAdapter(HgWarelistActivity context,
			ArrayList<Map<String, Object>>  data, int resource,
			String[] from, int[] to,RequestQueue queue) {
		super(context, data, resource, from, to);
		mContext = context;
		mQueue=queue;
		mdata = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// super.getView inflates or reuses the row and applies the from/to binding first, and the
		// setText calls below then fill the named views.
		View view = super.getView(position, convertView, parent);
		ImageView img = ViewHolder.getView(view, R.id.cartitemimg);
		DemoApplication.getInstance().getgdjImage(mQueue, mdata.get(position).get("product_url").toString(), img);
		TextView goodsname = ViewHolder.getView(view,R.id.goodsname);
		goodsname.setText(mdata.get(position).get("description").toString());
		TextView capacity_description = ViewHolder.getView(view,R.id.capacity_description);
		capacity_description.setText(mdata.get(position).get("capacity_description").toString());
		TextView sharecount = ViewHolder.getView(view,R.id.sharecount);
		sharecount.setText("享受换购价格的商品数量:"+mdata.get(position).get("maxcount").toString()+" 超出部分原价销售");
		TextView goodsvalue = ViewHolder.getView(view,R.id.goodsvalue);
		goodsvalue.setText(mdata.get(position).get("exchg_price").toString());
		TextView tv = ViewHolder.getView(view,R.id.goodsvalue_old);
		// Strike-through is added to the paint's existing flags, which are kept.
		tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
		// The old price is hidden when exchg_price equals sa_price under Object.equals, so a
		// String and a Number holding the same value count as different; the view is given its
		// text either way.
		if(mdata.get(position).get("exchg_price").equals(mdata.get(position).get("sa_price"))){
			tv.setVisibility(View.GONE);
		}else tv.setVisibility(View.VISIBLE);
		tv.setText("¥"+NumberUtils.format(mdata.get(position).get("sa_price")));
		final TextView cartcount = ViewHolder.getView(view,R.id.classification_cart_count);
		final ImageView addcartimg = ViewHolder.getView(view,R.id.addcartimg);
		final ImageView discartimg = ViewHolder.getView(view,R.id.discartimg);
		// The shown count comes from the data on each bind, and a count of "0" hides both the
		// count and the minus button, leaving only the add button.
		cartcount.setText(mdata.get(position).get("selectcount").toString());
		if(!cartcount.getText().toString().equals("0")){
			cartcount.setVisibility(View.VISIBLE);
			discartimg.setVisibility(View.VISIBLE);
		}else{
			cartcount.setVisibility(View.GONE);
			discartimg.setVisibility(View.GONE);
		}
		// The minus button decrements only while the shown count is above zero, reports the new
		// count to the activity, and then hides the count and itself at "0". For example, "1"
		// becomes "0", changeSelectCount(position, "0") is called, and both views go GONE.
		discartimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is parsed back from the view's text, so that text must always hold a
				// plain integer.
				if(Integer.valueOf(cartcount.getText().toString())>0){
					cartcount.setText(Integer.valueOf(cartcount.getText().toString())-1+"");
					mContext.changeSelectCount(position,cartcount.getText().toString());
				}
				if(!cartcount.getText().toString().equals("0")){
					cartcount.setVisibility(View.VISIBLE);
					discartimg.setVisibility(View.VISIBLE);
				}else{
					cartcount.setVisibility(View.GONE);
					discartimg.setVisibility(View.GONE);
				}
			}
		});
		// The plus button has no upper limit, and a step from "0" to "1" makes both the count and
		// the minus button visible again.
		addcartimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cartcount.setText(Integer.valueOf(cartcount.getText().toString())+1+"");
				mContext.changeSelectCount(position,cartcount.getText().toString());
				if(!cartcount.getText().toString().equals("0")){
					cartcount.setVisibility(View.VISIBLE);
					discartimg.setVisibility(View.VISIBLE);
				}else{
					cartcount.setVisibility(View.GONE);
					discartimg.setVisibility(View.GONE);
				}

			}
		});
		return view;
	}
	
	/**
	 * Caches child views in a SparseArray stored as the row's tag and keyed by view id, so a
	 * reused row calls findViewById only once per child. The row's tag must hold nothing else,
	 * since it is cast to SparseArray.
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
			// A null result from findViewById is stored too, but because it reads back as null it
			// is looked up again on the next call.
			if (childView == null) {
				childView = convertView.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}

	}

}

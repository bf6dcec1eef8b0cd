/*
 * Lets SimpleAdapter bind each row's text through the from/to mapping, then loads the image whose
 * URL is in the tv_img text into wareImg with DemoApplication.getgdjImage and the given request
 * queue. The mapping must therefore put an image URL into tv_img and a ware id into wareId.
 * Tapping pay_btn opens WareinfoActivity with that id under "wareID" and then finishes the hosting
 * activity.
 */
package com.dorlalor.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorlalor.business.R;
import com.dorlalor.business.activitys.WareinfoActivity;
import com.dorlalor.business.common.DemoApplication;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class VisitlistAdapter extends SimpleAdapter {

	/**
	 * Must be an Activity, because the click handler casts it in order to finish it.
	 */
	Context mContext;
	RequestQueue mQueue;

	FinalBitmap mFinalBitmap;

	public VisitlistAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, RequestQueue Queue) {
		super(context, data, resource, from, to);
		this.mContext = context;
		mQueue = Queue;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// super.getView reuses convertView when given, so the ViewHolder cache in the tag survives
		// recycling and the text is already bound when tv_img is read below.
		View view = super.getView(position, convertView, parent);

		ImageView img = ViewHolder.getView(view, R.id.wareImg);

		TextView url = ViewHolder.getView(view, R.id.tv_img);
		DemoApplication.getInstance().getgdjImage(mQueue,
				url.getText().toString(), img);

		TextView pay_btn = ViewHolder.getView(view, R.id.pay_btn);

		pay_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The id is found through pay_btn's parent, which must be a LinearLayout that also
				// contains wareId, or the cast fails.
				LinearLayout view = (LinearLayout) v.getParent();
				TextView wareID = (TextView) view.findViewById(R.id.wareId);

				// 将要跳转的界面
				Bundle bundle = new Bundle();
				bundle.putString("wareID", wareID.getText().toString());
				Intent intent = new Intent(mContext, WareinfoActivity.class);
				// 带入Intent中
				intent.putExtras(bundle);
				// 开始跳转
				mContext.startActivity(intent);
				Activity activity = (Activity) mContext;
				// Finishing right after startActivity removes this screen, so going back from
				// WareinfoActivity skips it.
				activity.finish();
			}
		});

		return view;
	}

	/**
	 * Caches child views by id in a SparseArray kept as the row's tag; only the first lookup per
	 * id runs findViewById.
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

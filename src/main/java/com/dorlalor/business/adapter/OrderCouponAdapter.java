package com.dorlalor.business.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of the order screen's pickers (payment way, delivery time, coupon): each map's values
 * under from go into the views with the ids in to.
 */
public class OrderCouponAdapter extends SimpleAdapter {

	public OrderCouponAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}

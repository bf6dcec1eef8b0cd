package com.dorlalor.business.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.dorlalor.business.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Comments on a fresh product: each map's "nick_name", "store_name" and "rate_msg" go into the
 * row's name, cvs_name and msg.
 */
public class FreshCommentListAdapter extends SimpleAdapter {

	public FreshCommentListAdapter(Context context, ArrayList<Map<String, String>> data) {
		super(context, data, R.layout.activity_fresh_commentlist_item, new String[] { "nick_name", "store_name",
				"rate_msg" }, new int[] { R.id.name, R.id.cvs_name, R.id.msg });
	}
}

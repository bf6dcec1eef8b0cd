package com.dorlalor.business.swipe;

import android.content.Context;

/**
 * The menu that a SwipeMenuCreator fills for a list row. No list in the app uses swipe menus.
 */
public class SwipeMenu {

	private Context mContext;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}

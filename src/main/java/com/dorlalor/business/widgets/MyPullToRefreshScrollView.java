package com.dorlalor.business.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新的ScrollView. The content is inflated into getRefreshableView(), which is a plain
 * ScrollView made from this view's layout attributes.
 */
public class MyPullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public MyPullToRefreshScrollView(Context context) {
		super(context);
	}

	public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}
}

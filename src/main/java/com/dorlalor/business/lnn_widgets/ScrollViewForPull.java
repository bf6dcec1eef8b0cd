/*
 * Extends ScrollView to pass every scroll offset change, with the new and old x and y, on to one
 * listener.
 */
package com.dorlalor.business.lnn_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll position change to one listener.
 */
public class ScrollViewForPull extends ScrollView {

	/**
	 * Receives the new and the previous scroll position.
	 */
	public interface OnScrollChangedListener {
		void onScrollChanged(int x, int y, int oldx, int oldy);
	}

	/**
	 * Only one listener is held: setting a new one replaces the old, and null stops reporting.
	 */
	private OnScrollChangedListener onScrollChangedListener;

	public ScrollViewForPull(Context context) {
		super(context);
	}

	public ScrollViewForPull(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The framework's own scroll handling runs first, before the listener is told.
		super.onScrollChanged(x, y, oldx, oldy);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(x, y, oldx, oldy);
		}
	}
}

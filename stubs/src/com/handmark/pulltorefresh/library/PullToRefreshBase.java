/*
 * Stand-in for the Handmark Android-PullToRefresh library (not served by any registry):
 * PullToRefreshBase, a small working pull-to-refresh. A vertical LinearLayout holds a header
 * label, the refreshable view and a footer label. Pulling down while the refreshable view is
 * at its top (mode PULL_FROM_START or BOTH), or up while it is at its bottom (PULL_FROM_END or
 * BOTH), shows the header or footer label; letting go after a long enough pull shows the
 * refreshing label and calls the listener (isHeaderShown() tells which end was pulled).
 * onRefreshComplete hides the label. The library's ptr* layout attributes are not read; the
 * default mode is PULL_FROM_START, as in the library.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends may be pulled. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		/** Called when either end was pulled to refresh. */
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		/** Called when the start (top) was pulled to refresh. */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** Called when the end (bottom) was pulled to refresh. */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger travel, in dp, past which letting go refreshes. */
	private static final int RELEASE_DISTANCE_DP = 80;

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mTouchSlop;
	private final int mReleaseDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	/** Where the finger went down. */
	private float mDownY;
	/** The label being pulled out, or null when no pull is going on. */
	private LoadingLayout mPulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mReleaseDistance = (int) (RELEASE_DISTANCE_DP * getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooter = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
		mRefreshableView = createRefreshableView(context, attrs);
		// The view may be made from this tag's attributes: it must not take this view's id or visibility.
		mRefreshableView.setId(NO_ID);
		mRefreshableView.setVisibility(VISIBLE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Makes the view that is pulled, e.g. a GridView. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** True while the header label shows, i.e. the start was pulled. */
	public final boolean isHeaderShown() {
		return mHeader.getVisibility() == VISIBLE;
	}

	/** The labels of the header (includeStart) and/or the footer (includeEnd). */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new LoadingLayoutProxy(includeStart ? mHeader : null, includeEnd ? mFooter : null);
	}

	/** Ends the refresh: hides the header or footer label. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == null) {
				startPullIfReady(event.getY());
			}
			break;
		}
		// Once a pull starts, the rest of the gesture comes to onTouchEvent.
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch.
			mDownY = event.getY();
			mPulling = null;
			return mMode != Mode.DISABLED;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == null) {
				startPullIfReady(event.getY());
			} else {
				mPulling.show(farEnough(mPulling, event.getY()) ? mPulling.mReleaseLabel : mPulling.mPullLabel);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LoadingLayout pulled = mPulling;
			mPulling = null;
			if (pulled != null) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP && farEnough(pulled, event.getY())) {
					refresh(pulled);
				} else {
					pulled.setVisibility(GONE);
				}
			}
			return true;
		}
		return false;
	}

	/** Starts a pull if the finger moved past the slop towards an end the mode allows and the view is at that end. */
	private void startPullIfReady(float y) {
		if (mRefreshing) {
			return;
		}
		float dy = y - mDownY;
		if (dy > mTouchSlop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)
				&& !mRefreshableView.canScrollVertically(-1)) {
			mPulling = mHeader;
		} else if (dy < -mTouchSlop && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH)
				&& !mRefreshableView.canScrollVertically(1)) {
			mPulling = mFooter;
		} else {
			return;
		}
		mPulling.show(mPulling.mPullLabel);
	}

	private boolean farEnough(LoadingLayout pulled, float y) {
		float travel = pulled == mHeader ? y - mDownY : mDownY - y;
		return travel >= mReleaseDistance;
	}

	/** Shows the refreshing label of the pulled end and calls the listener. */
	private void refresh(LoadingLayout pulled) {
		mRefreshing = true;
		pulled.show(pulled.mRefreshingLabel);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (pulled == mHeader) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** The header or footer: one label, with the last-updated text under it. Hidden until pulled. */
	private static class LoadingLayout extends TextView implements ILoadingLayout {

		CharSequence mPullLabel;
		CharSequence mReleaseLabel;
		CharSequence mRefreshingLabel;
		CharSequence mLastUpdatedLabel;

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
				CharSequence refreshingLabel) {
			super(context);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			mRefreshingLabel = refreshingLabel;
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			setPadding(0, padding, 0, padding);
			setGravity(Gravity.CENTER);
			setVisibility(GONE);
		}

		void show(CharSequence label) {
			setText(mLastUpdatedLabel == null ? label : label + "\n" + mLastUpdatedLabel);
			setVisibility(VISIBLE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}
	}

	/** Passes each label to the header and/or footer it was made for. */
	private static class LoadingLayoutProxy implements ILoadingLayout {

		private final LoadingLayout mStart;
		private final LoadingLayout mEnd;

		LoadingLayoutProxy(LoadingLayout start, LoadingLayout end) {
			mStart = start;
			mEnd = end;
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			if (mStart != null) mStart.setLastUpdatedLabel(label);
			if (mEnd != null) mEnd.setLastUpdatedLabel(label);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			if (mStart != null) mStart.setPullLabel(pullLabel);
			if (mEnd != null) mEnd.setPullLabel(pullLabel);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			if (mStart != null) mStart.setRefreshingLabel(refreshingLabel);
			if (mEnd != null) mEnd.setRefreshingLabel(refreshingLabel);
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			if (mStart != null) mStart.setReleaseLabel(releaseLabel);
			if (mEnd != null) mEnd.setReleaseLabel(releaseLabel);
		}
	}
}

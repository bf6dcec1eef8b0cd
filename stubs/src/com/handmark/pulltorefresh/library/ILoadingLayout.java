/*
 * Stand-in for the Handmark Android-PullToRefresh library (not served by any registry):
 * ILoadingLayout, the labels of the header (pull from start) and footer (pull from end).
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Second line shown under the label, e.g. the time of the last refresh. */
	void setLastUpdatedLabel(CharSequence label);

	/** Shown while pulling, before the pull is far enough. */
	void setPullLabel(CharSequence pullLabel);

	/** Shown while refreshing. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Shown once the pull is far enough that letting go refreshes. */
	void setReleaseLabel(CharSequence releaseLabel);
}

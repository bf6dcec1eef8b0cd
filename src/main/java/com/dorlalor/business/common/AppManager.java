/*
 * Keeps a static stack of activities. Each add first drops the entries that are already finishing,
 * then pushes the new one.
 */
package com.dorlalor.business.common;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 页面栈管理。
 */
public class AppManager {

	private static AppManager instance;
	private static Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加页面到栈
	 */
	public void addActivity(Activity activity) {
		// Removing through the iterator avoids the ConcurrentModificationException that removing
		// inside a for-each would raise.
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityStack.add(activity);
	}
}

package com.dorlalor.business.widgets.datePicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    
	/**
	 * 时间选择器的Item的数据总数
	 * @return Item的数据总数
	 */
    int getItemsCount();
    
    /**
     * 获取每个Item的ContentView
     * @param index 数字值
     * @param cachedView 缓存的View
     * @param parent 数据选择器的父布局
     * @return 每个Item的ContentView
     */
    View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * 获取没有数据的Item的ContentView
     * @param cachedView 缓存的View
     * @param parent 数据选择器的父布局
     * @return 没有数据的Item的ContentView
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 注册数据集观察者
     * @param observer observer
     */
    void registerDataSetObserver(DataSetObserver observer);
    
	/**
	 * 注销数据集观察者
	 * @param observer observer
	 */
    void unregisterDataSetObserver(DataSetObserver observer);
}

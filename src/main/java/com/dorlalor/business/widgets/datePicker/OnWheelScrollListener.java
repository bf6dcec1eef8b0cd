package com.dorlalor.business.widgets.datePicker;

public interface OnWheelScrollListener {
    /**
     * 数据选择器 滚动开始触发
     * @param wheel 数据选择器
     */
    void onScrollingStarted(DatePickerWheelView wheel);
    /**
     * 数据选择器 滚动结束触发
     * @param wheel 数据选择器
     */
    void onScrollingFinished(DatePickerWheelView wheel);
}

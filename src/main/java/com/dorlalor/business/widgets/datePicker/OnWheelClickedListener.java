package com.dorlalor.business.widgets.datePicker;

public interface OnWheelClickedListener {
    /**
     * 数据选择器 点击事件
     * @param wheel 数据选择器
     * @param itemIndex 被点击的Item的下标
     */
    void onItemClicked(DatePickerWheelView wheel, int itemIndex);
}

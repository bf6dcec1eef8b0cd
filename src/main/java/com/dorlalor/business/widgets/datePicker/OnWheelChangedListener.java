package com.dorlalor.business.widgets.datePicker;

public interface OnWheelChangedListener {
    /**
     * 选择器数据变动触发事件
     * @param wheel 数据选择器 
     * @param oldValue 修改前的值
     * @param newValue  更改后的值
     */
    void onChanged(DatePickerWheelView wheel, int oldValue, int newValue);
}

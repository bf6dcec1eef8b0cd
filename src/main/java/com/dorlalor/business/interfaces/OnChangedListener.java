/*
 * Callback that reports a switch's new checked state.
 */
package com.dorlalor.business.interfaces;

/**
 * 用来判断一个按钮是否被打开
 */
public interface OnChangedListener {

    public abstract void OnChanged(boolean checkState);
}

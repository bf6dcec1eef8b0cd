package com.dorlalor.business.widgets;

/**
 * Notified when a WheelView begins and ends scrolling.
 */
public interface OnWheelScrollListener {
    /**
     * Scrolling starts
     * 
     * @param wheel   滚动的wheel
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Scrolling ends
     * 
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}

/*
 * Callback that receives the wheel together with its old and new values.
 */
package com.dorlalor.business.widgets;

public interface OnWheelChangedListener {
    
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

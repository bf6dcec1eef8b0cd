package com.dorlalor.business.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel view named by OnWheelChangedListener and OnWheelScrollListener. No screen shows one;
 * the date dialog uses widgets.datePicker.DatePickerWheelView instead.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.dorlalor.business.widgets.datePicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据选择器: a vertical wheel showing the current item in the middle row with its neighbours
 * above and below. Dragging by one row height moves the selection by one item; a tap on a row
 * selects that row. The item views come from a WheelViewAdapter.
 */
public class DatePickerWheelView extends LinearLayout {

	/** Rows shown at once; odd, so the current item sits in the middle. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	// Touch state: the y where the last row step was taken, and whether a drag is running.
	private float lastY;
	private boolean scrolling;

	private Paint linePaint = new Paint();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public DatePickerWheelView(Context context) {
		super(context);
		init();
	}

	public DatePickerWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	/**
	 * Sets the item source and shows its items from the current index.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
			currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
		}
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects the item at index, kept within the adapter's range, and tells the changing
	 * listeners when the selection moved.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** Lays out the visible rows again around the current item. */
	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		if (currentItem >= viewAdapter.getItemsCount()) {
			currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
		}
		int half = VISIBLE_ITEMS / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View item;
			if (i >= 0 && i < viewAdapter.getItemsCount()) {
				item = viewAdapter.getItem(i, null, this);
			} else {
				item = viewAdapter.getEmptyItem(null, this);
			}
			// Rows away from the middle are shown faded.
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float itemHeight = (float) getHeight() / VISIBLE_ITEMS;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrolling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (itemHeight <= 0) {
				break;
			}
			// Dragging down by a row shows the previous item, dragging up the next one.
			int steps = (int) ((event.getY() - lastY) / itemHeight);
			if (steps != 0) {
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				lastY += steps * itemHeight;
				setCurrentItem(currentItem - steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && itemHeight > 0) {
				// A tap picks the row under the finger.
				int index = currentItem + (int) (event.getY() / itemHeight) - VISIBLE_ITEMS / 2;
				if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
					setCurrentItem(index);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Draws the rows, then two lines framing the middle (selected) row.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int middle = VISIBLE_ITEMS / 2;
		if (getChildCount() > middle) {
			View selected = getChildAt(middle);
			canvas.drawLine(0, selected.getTop(), getWidth(), selected.getTop(), linePaint);
			canvas.drawLine(0, selected.getBottom(), getWidth(), selected.getBottom(), linePaint);
		}
	}
}

/*
 * Measures and places its children in wrapping rows, like words in a paragraph. onMeasure and
 * onLayout make the same wrap decision for each visible child, so the rows that are laid out match
 * the size that was measured. GONE children are skipped in both passes. Each child's width and
 * height include its margins. The casts to MarginLayoutParams rely on the layout-params overrides
 * at the end of the class.
 */
package com.dorlalor.business.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child would not fit,
 * like words in a paragraph (search tags, comment tags). Children take MarginLayoutParams.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width gives no row limit, so every child goes into one row. Otherwise the
		// limit is the given width minus the horizontal padding.
		int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int rowWidth = 0;
		int rowHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The rowWidth > 0 check puts a child that is wider than the limit alone on its own
			// row, and never leaves an empty row. Example: with a limit of 300 and children 120,
			// 120 and 100 wide, the row reaches 240, and 240 + 100 > 300, so the third child
			// wraps. That gives rows 240 and 100 wide, and usedWidth is 240.
			if (rowWidth > 0 && rowWidth + w > maxRowWidth) {
				usedWidth = Math.max(usedWidth, rowWidth);
				usedHeight += rowHeight;
				rowWidth = 0;
				rowHeight = 0;
			}
			rowWidth += w;
			rowHeight = Math.max(rowHeight, h);
		}
		// The loop only closes a row when a child wraps, so the last row is added here. With no
		// visible children, both totals stay 0.
		usedWidth = Math.max(usedWidth, rowWidth);
		usedHeight += rowHeight;

		// EXACTLY keeps the given width. In the other modes, resolveSize uses the widest row plus
		// padding, capped by an AT_MOST limit.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// maxRight is the inner right edge in this view's own coordinates.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// This is the same test as in onMeasure, with x offset by the left padding, so rows
			// break at the same children. x > getPaddingLeft() means the row already holds a
			// child.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			// The child sits inside its margins, while x and rowHeight advance by the size
			// including margins.
			child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
					y + lp.topMargin + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false makes ViewGroup convert the params through
		// generateLayoutParams(LayoutParams), which keeps the casts in onMeasure and onLayout
		// valid.
		return p instanceof MarginLayoutParams;
	}
}

package com.dorlalor.business.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorlalor.business.R;

/**
 * The "已抢" ring of a coupon: a grey 270° track open at the bottom, with the claimed part drawn
 * over it in the app colour. setPercent takes the claimed sweep in degrees (0 to 270), as
 * CouponListAdapter passes it.
 */
public class PercentView extends View {

	/** The track starts at lower left and runs clockwise over the top to lower right. */
	private static final float START_ANGLE = 135;
	private static final float TRACK_SWEEP = 270;

	private int percent = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public PercentView(Context context) {
		super(context);
		init();
	}

	public PercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Sets the claimed sweep in degrees and redraws.
	 */
	public void setPercent(int percent) {
		this.percent = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setColor(Color.rgb(0xe5, 0xe5, 0xe5));
		canvas.drawArc(oval, START_ANGLE, TRACK_SWEEP, false, paint);
		paint.setColor(getResources().getColor(R.color.color_base));
		canvas.drawArc(oval, START_ANGLE, percent, false, paint);
	}
}

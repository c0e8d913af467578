/*
 * Keeps both thumbs as fractions 0..1 of the range and converts to absolute values only at the
 * edges. normalize clamps values set in code. denormalize rebuilds an Integer, rounded, when the
 * minimum is an Integer, and a Double otherwise. Drawing and touch map fractions to x positions
 * inset by the thumb radius, so whole thumbs fit in the width. A press picks a thumb, every later
 * event moves it, and it never passes the other thumb.
 */
package com.dratatec.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs selecting a range between an absolute minimum and maximum. Dragging a
 * thumb tells the listener; setting a value in code does not.
 */
public class RangeSeekBar<T extends Number> extends View {

	private final T absoluteMinValue, absoluteMaxValue;
	private double normalizedMinValue = 0d, normalizedMaxValue = 1d;
	// 0 none, 1 the minimum thumb, 2 the maximum thumb.
	private int pressedThumb = 0;
	private final float thumbRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		// 12 density-independent pixels, so the thumb size follows screen density.
		thumbRadius = 12 * getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(thumbRadius / 3);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public void setSelectedMinValue(T value) {
		normalizedMinValue = normalize(value);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMaxValue = normalize(value);
		invalidate();
	}

	private double normalize(T value) {
		double min = absoluteMinValue.doubleValue();
		// With min 0 and max 200, a value of 50 gives 0.25. A value of 250 clamps to 1.
		double n = (value.doubleValue() - min) / (absoluteMaxValue.doubleValue() - min);
		return Math.max(0d, Math.min(1d, n));
	}

	@SuppressWarnings("unchecked")
	private T denormalize(double normalized) {
		double min = absoluteMinValue.doubleValue();
		double v = min + normalized * (absoluteMaxValue.doubleValue() - min);
		if (absoluteMinValue instanceof Integer) {
			// With a range of 0..200, the fraction 0.333 gives 66.6, which is reported as 67.
			return (T) Integer.valueOf((int) Math.round(v));
		}
		return (T) Double.valueOf(v);
	}

	private float toScreen(double normalized) {
		// With width 300 and radius 24, fraction 0 maps to x 24 and fraction 1 maps to x 276.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the thumb diameter plus vertical padding. With an unspecified width spec,
		// the width falls back to 200 px.
		setMeasuredDimension(getDefaultSize(200, widthMeasureSpec), (int) (2 * thumbRadius)
				+ getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getPaddingTop() + thumbRadius;
		float x1 = toScreen(normalizedMinValue), x2 = toScreen(normalizedMaxValue);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(Color.parseColor("#55c892"));
		canvas.drawLine(x1, y, x2, y, paint);
		canvas.drawCircle(x1, y, thumbRadius, paint);
		canvas.drawCircle(x2, y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The inverse of toScreen, clamped so that touches beyond either track end give 0 or 1.
		double n = (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius);
		n = Math.max(0d, Math.min(1d, n));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken; on a tie the one on the side of the touch.
			pressedThumb = (Math.abs(n - normalizedMinValue) < Math.abs(n - normalizedMaxValue)
					|| n < normalizedMinValue) ? 1 : 2;
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = 0;
			// Up and cancel return before the value update, so releasing neither moves a thumb nor
			// notifies the listener.
			return true;
		}
		// This runs on ACTION_DOWN too, so the chosen thumb jumps to the touch point and the
		// listener hears of it at once.
		if (pressedThumb == 1) {
			normalizedMinValue = Math.min(n, normalizedMaxValue);
		} else if (pressedThumb == 2) {
			normalizedMaxValue = Math.max(n, normalizedMinValue);
		}
		invalidate();
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, denormalize(normalizedMinValue),
					denormalize(normalizedMaxValue));
		}
		return true;
	}

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}

/*
 * setParam sets the pixel sizes and initViewParam sets the value, range and step. Nothing is drawn
 * until setParam gives a positive spacing. onTouchEvent turns horizontal drags into whole steps
 * and reports each change, and onDraw lays out the ticks around the centre line from the current
 * value.
 */
package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler with one tick per step, a longer labelled tick every ten steps and a middle one
 * every five. The value under the centre line moves as the ruler is dragged.
 */
public class DecimalScaleRulerView extends View {

	private int itemSpacing, maxLineHeight, middleLineHeight, minLineHeight, textMarginTop, textSize;
	private float value, minValue, maxValue, step = 1;
	private float lastX;
	private OnValueChangeListener listener;
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DecimalScaleRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStrokeWidth(2);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Sizes in pixels: tick spacing, long, middle and short tick heights, the label's distance
	 * below the long tick and the label's text size.
	 */
	public void setParam(int itemSpacing, int maxLineHeight, int middleLineHeight, int minLineHeight,
			int textMarginTop, int textSize) {
		this.itemSpacing = itemSpacing;
		this.maxLineHeight = maxLineHeight;
		this.middleLineHeight = middleLineHeight;
		this.minLineHeight = minLineHeight;
		this.textMarginTop = textMarginTop;
		this.textSize = textSize;
		textPaint.setTextSize(textSize);
		invalidate();
	}

	public void initViewParam(float value, float minValue, float maxValue, float step) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = step;
		// The starting value is clamped into the range, but it is not rounded to a step.
		this.value = Math.max(minValue, Math.min(maxValue, value));
		invalidate();
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Dragging to the left brings larger values under the centre line. The value moves in whole
	 * steps and stays within the range.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			// Stops a scrolling parent from taking over the gesture once the drag has started.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Only whole spacings count, and the remainder stays in lastX for the next event. With
			// a spacing of 20 px, a 50 px drag to the left gives 2 steps and moves lastX by 40,
			// leaving 10 px pending.
			int steps = (int) ((lastX - event.getX()) / itemSpacing);
			if (steps != 0) {
				lastX -= steps * itemSpacing;
				float newValue = Math.max(minValue, Math.min(maxValue, value + steps * step));
				// At either end of the range the value stays the same, so no redraw or callback
				// happens.
				if (newValue != value) {
					value = newValue;
					invalidate();
					if (listener != null) {
						listener.onValueChange(value);
					}
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (itemSpacing <= 0 || step <= 0) {
			return;
		}
		float center = getWidth() / 2f;
		// first and last are the step offsets from the value to the range ends, and half is the
		// number of spacings across half the width plus one; only offsets within both are drawn.
		// With value 50, range 0 to 100, step 1, width 200 and spacing 20, half is 6 and ticks 44
		// to 56 are drawn.
		int first = (int) Math.ceil((minValue - value) / step);
		int last = (int) Math.floor((maxValue - value) / step);
		int half = (int) (center / itemSpacing) + 1;
		linePaint.setColor(Color.GRAY);
		for (int i = Math.max(first, -half); i <= Math.min(last, half); i++) {
			float tick = value + i * step;
			int index = Math.round(tick / step);
			float x = center + i * itemSpacing;
			// index counts whole steps from zero, so long ticks fall on multiples of ten steps
			// whatever the current value. With step 0.1, the tick 1.0 has index 10 and gets the
			// label 1.
			int height = index % 10 == 0 ? maxLineHeight : index % 5 == 0 ? middleLineHeight : minLineHeight;
			canvas.drawLine(x, 0, x, height, linePaint);
			if (index % 10 == 0) {
				canvas.drawText(String.valueOf(Math.round(tick)), x, maxLineHeight + textMarginTop + textSize, textPaint);
			}
		}
		linePaint.setColor(Color.parseColor("#fa5528"));
		canvas.drawLine(center, 0, center, maxLineHeight, linePaint);
	}

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}
}

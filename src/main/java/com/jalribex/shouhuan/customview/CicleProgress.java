/*
 * startAnim animates the progress field from its current value to the target over one second,
 * redrawing on each frame. onDraw paints a grey full ring with the progress arc over it, in a
 * colour that changeCicleColor can change.
 */
package com.jalribex.shouhuan.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring filled clockwise from the top to a fraction between 0 and 1, animated on each change.
 */
public class CicleProgress extends View {

	private float progress;
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private ValueAnimator animator;

	public CicleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 8 * getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(Color.parseColor("#dddddd"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.WHITE);
	}

	public void startAnim(float fraction) {
		if (animator != null) {
			// Cancelling the running animation first makes a new target start from wherever the
			// old animation had reached, not from its end.
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(progress, fraction);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void changeCicleColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = progressPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		rect.set(inset, inset, size - inset, size - inset);
		// This centres a square in a non-square view, inset by half the stroke so that the ring is
		// not clipped. A 200x100 view with an 8 px stroke gives (4, 4, 96, 96), which is shifted
		// to (54, 4, 146, 96).
		rect.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
		canvas.drawArc(rect, 0, 360, false, ringPaint);
		canvas.drawArc(rect, -90, 360 * progress, false, progressPaint);
	}
}

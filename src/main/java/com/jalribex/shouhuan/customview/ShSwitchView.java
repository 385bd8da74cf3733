package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A tap flips it and tells the listener; setOn only changes what is shown.
 */
public class ShSwitchView extends View {

	private boolean isOn;
	private OnSwitchStateChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOn(boolean on) {
		isOn = on;
		invalidate();
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		setOn(!isOn);
		if (listener != null) {
			listener.onSwitchStateChange(isOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float radius = h / 2;
		rect.set(0, 0, getWidth(), h);
		paint.setColor(isOn ? Color.parseColor("#fa5528") : Color.parseColor("#cccccc"));
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(isOn ? getWidth() - radius : radius, radius, radius - 3, paint);
	}

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}
}

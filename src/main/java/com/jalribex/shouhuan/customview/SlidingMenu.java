package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Holds one horizontal layout of the menu and then the content. The content is as wide as the
 * screen; the menu keeps its own width and shows when the view is scrolled to the left edge.
 * It starts closed.
 */
public class SlidingMenu extends HorizontalScrollView {

	public boolean isOpen;
	private int menuWidth;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		wrapper.getChildAt(1).getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		menuWidth = wrapper.getChildAt(0).getMeasuredWidth();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
	}

	/**
	 * A drag that ends settles open or closed, whichever is nearer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			isOpen = getScrollX() < menuWidth / 2;
			smoothScrollTo(isOpen ? 0 : menuWidth, 0);
		}
		return handled;
	}

	public void toggle() {
		isOpen = !isOpen;
		smoothScrollTo(isOpen ? 0 : menuWidth, 0);
	}
}

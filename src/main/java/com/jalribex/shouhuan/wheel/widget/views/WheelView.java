/*
 * A picker drawn as a vertical LinearLayout, whose child rows are rebuilt from the adapter around
 * currentItem whenever the item, the adapter or the visible count changes. onTouchEvent turns each
 * full row height of drag into a step of currentItem through setCurrentItem, which tells the
 * changing listeners. Scroll listeners hear only the start and the end of a drag. No rows are
 * shown until a WheelAdapter is set.
 */
package com.jalribex.shouhuan.wheel.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalribex.shouhuan.adapter.WheelAdapter;

import java.util.ArrayList;

/**
 * Vertical picker showing its adapter's items in rows of equal height, the current item in the
 * middle. Dragging by one row height moves the current item by one.
 */
public class WheelView extends LinearLayout {

	private WheelAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	/**
	 * 40 dp in pixels, set once in the constructor. Every row gets this height, and each step of a
	 * drag needs one full row height.
	 */
	private int itemHeight;
	/**
	 * The Y position up to which the drag has already been turned into rows. Any movement shorter
	 * than one row stays pending here.
	 */
	private float lastY;
	private boolean isScrolling;
	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps the old index within the new item count; an empty adapter gives 0. Changing
		// listeners are not told about this clamp.
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		buildRows();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildRows();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		buildRows();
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

	private void buildRows() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		// visibleItems / 2 rows go on each side of the current item. A count of 5 shows indices
		// current-2 to current+2, and a count of 4 also shows five rows.
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			// Positions before the first item or after the last one get empty Views, so the
			// current item stays in the middle row.
			View row = i >= 0 && i < adapter.getItemsCount() ? adapter.getItem(i) : new View(getContext());
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking over the drag. Returning true asks for the rest
			// of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isScrolling) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// The cast truncates toward zero. With 40 px rows, dragging up 95 px gives 2 and moves
			// the current item two places down the list, while the remaining 15 px stays pending
			// in lastY.
			int rows = (int) ((lastY - event.getY()) / itemHeight);
			if (rows != 0 && adapter != null) {
				// lastY moves even when clamping at an end leaves the item unchanged, so reversing
				// direction takes effect at once.
				lastY -= rows * itemHeight;
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + rows)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap with no movement never sent a start, so it sends no finish either.
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}

/*
 * Builds each item's TextView lazily on the first getItem and caches it by index, so the style
 * picked from currentItem at construction stays for the view's life. Every view made is also
 * appended to testViews, which getTestViews hands out as the live list.
 */
package com.jalribex.shouhuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Text items for a WheelView. Each item's TextView is made once, the current item at the larger
 * size in #fa5528 and the others at the smaller size in black.
 */
public class WheelAdapter {

	private Context context;
	private ArrayList<String> list;
	private int currentItem;
	private int maxsize;
	private int minsize;
	private View[] views;
	private ArrayList<View> testViews = new ArrayList<View>();

	public WheelAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
		this.context = context;
		this.list = list;
		this.currentItem = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
		views = new View[list.size()];
	}

	public int getItemsCount() {
		return list.size();
	}

	public View getItem(int index) {
		if (views[index] == null) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setText(list.get(index));
			// setTextSize takes maxsize and minsize in scaled pixels, since no unit is given.
			textView.setTextSize(index == currentItem ? maxsize : minsize);
			textView.setTextColor(index == currentItem ? Color.parseColor("#fa5528") : Color.BLACK);
			views[index] = textView;
			// A view is appended only when it is first made, so the list holds each view once, in
			// creation order.
			testViews.add(textView);
		}
		return views[index];
	}

	public CharSequence getItemText(int index) {
		return list.get(index);
	}

	/**
	 * The item views made so far.
	 */
	public ArrayList<View> getTestViews() {
		return testViews;
	}
}

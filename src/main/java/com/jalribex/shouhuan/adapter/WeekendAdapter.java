/*
 * Keeps one checked flag per weekday in a seven-slot array and seeds it from the given day
 * indexes. Each row's check box writes its own slot, and getCheckItem rebuilds the list of checked
 * indexes on demand.
 */
package com.jalribex.shouhuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jstyle.nologin.smarttop.R;

import java.util.ArrayList;

/**
 * The seven weekdays of R.array.weekarray2 (day indexes 0 to 6), each a row with a check box,
 * checked at first for the given days.
 */
public class WeekendAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] weeks;
	private boolean[] checked = new boolean[7];

	public WeekendAdapter(Context context, ArrayList<Integer> checkedDays) {
		inflater = LayoutInflater.from(context);
		weeks = context.getResources().getStringArray(R.array.weekarray2);
		for (int day : checkedDays) {
			// Each entry must be 0 to 6, or the array store throws; a repeated day just sets the
			// same slot again.
			checked[day] = true;
		}
	}

	/**
	 * The checked day indexes in ascending order.
	 */
	public ArrayList<Integer> getCheckItem() {
		ArrayList<Integer> days = new ArrayList<Integer>();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				days.add(i);
			}
		}
		return days;
	}

	@Override
	public int getCount() {
		return checked.length;
	}

	@Override
	public String getItem(int position) {
		return weeks[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_weekend, parent, false);
		}
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_weekend);
		// The listener is removed before setChecked, because a recycled row's old listener would
		// otherwise write this position's state into the slot of the position the row showed
		// before.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setText(weeks[position]);
		checkBox.setChecked(checked[position]);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checked[position] = isChecked;
			}
		});
		return convertView;
	}
}

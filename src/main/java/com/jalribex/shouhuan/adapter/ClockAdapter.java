/*
 * Lists clocks in a ListView and lets each row's switch turn one clock on or off, both on the band
 * and in the database. getView binds the time, the weekday text and a type-specific icon, and
 * records each drawn row's on/off state in a position map that getSelected returns. Toggling a
 * switch sends the clock to a connected device on a new thread, then stores the new flag through
 * WeekDao. update and updateClock let callers change the list after edits.
 */
package com.jalribex.shouhuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.customview.ShSwitchView;
import com.jalribex.shouhuan.db.WeekDao;
import com.jalribex.shouhuan.entity.Clock;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class ClockAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Clock> clocks;
	private String[] weeks;
	private HashMap<Integer, Boolean> hashMap;
	private WeekDao weekDao;

	public ClockAdapter(Context context, ArrayList<Clock> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.clocks = list;
		// Day names used by Tools.getWeekText to render each clock's day field.
		weeks = context.getResources().getStringArray(R.array.weekarray2);
		hashMap = new HashMap<Integer, Boolean>();
		weekDao = new WeekDao(context);
	}

	@Override
	public int getCount() {
		return clocks.size();
	}

	/**
	 * The clock's id is used as its list index, so ids must equal positions. Only day, flag and
	 * time are copied into the existing entry; type is left unchanged.
	 */
	public void update(Clock clock) {
		int id = clock.getId();
		Clock oldClock = clocks.get(id);
		oldClock.setDay(clock.getDay());
		oldClock.setFlag(clock.getFlag());
		oldClock.setTime(clock.getTime());

		notifyDataSetChanged();

	}

	@Override
	public Clock getItem(int position) {

		return clocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public HashMap<Integer, Boolean> getSelected() {

		return hashMap;
	}

	public void updateClock(ArrayList<Clock> list) {
		clocks = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_clock, null);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.textView_clockitem_time);
			holder.tv_week = (TextView) convertView
					.findViewById(R.id.textView_clockitem_week);
			holder.switchView = (ShSwitchView) convertView
					.findViewById(R.id.shSwitchView_clock_item);
			holder.iv_alarm = (ImageView) convertView.findViewById(R.id.iv_alarm);
			// The inflated layout's params are kept so that a row reused after a type-3 clock can
			// be restored for types 1 and 2.
			holder.alarmParams = holder.iv_alarm.getLayoutParams();

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Clock clock = clocks.get(position);
		holder.tv_time.setText(clock.getTime());
		int type = clock.getType();
		if (type == 1) {
			holder.iv_alarm.setLayoutParams(holder.alarmParams);
			holder.iv_alarm.setImageResource(R.drawable.alarm_clock_pressed);
		} else if (type == 2) {
			holder.iv_alarm.setLayoutParams(holder.alarmParams);
			holder.iv_alarm.setImageResource(R.drawable.alarm_med_pressed);
		} else if (type == 3) {
			// Type 3 gets new horizontally centred params with a 6dp top margin instead of the
			// stored ones.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, ScreenUtils.dip2px(context, 6.0F), 0, 0);
			holder.iv_alarm.setLayoutParams(layoutParams);
			holder.iv_alarm.setImageResource(R.drawable.alarm_water_pressed);
		}
		holder.tv_week.setText(Tools.getWeekText(clock.getDay(), weeks));
		holder.switchView
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(final boolean isOn) {
						if (HomeActivity.mDevice != null&&HomeActivity.mDevice.isConnected()) {
							// The send runs on a new thread rather than the UI thread calling this
							// listener.
							new Thread() {
								public void run() {
									HomeActivity.mDevice.sendData(SendData
											.clockData(clock, isOn));
								};
							}.start();
						}
						if (isOn) {
							clocks.get(position).setFlag(1);
						} else {
							clocks.get(position).setFlag(0);
						}
						// The flag is saved whether or not the send above ran.
						weekDao.updateClock(clocks.get(position));
					}
				});
		// Flag 0 means off; any other value counts as on, both for the switch and for the map from
		// getSelected.
		if (clock.getFlag() == 0) {
			hashMap.put(position, false);
			holder.switchView.setOn(false);

		} else {
			hashMap.put(position, true);
			holder.switchView.setOn(true);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView tv_time, tv_week;
		public ImageView iv_alarm;
		public ViewGroup.LayoutParams alarmParams;
		public ShSwitchView switchView;

	}
}

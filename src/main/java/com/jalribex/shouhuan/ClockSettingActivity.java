/*
 * Edits one clock passed in the intent. It fills the radio group, time picker and weekday list
 * from the clock, and the title's right button saves the chosen type, time and days to WeekDao and
 * returns RESULT_OK to the caller. Day sets are kept as strings of weekday digits, so "135" means
 * indexes 1, 3 and 5.
 */
package com.jalribex.shouhuan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.adapter.WeekendAdapter;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.db.WeekDao;
import com.jalribex.shouhuan.entity.Clock;
import com.jalribex.shouhuan.utils.Tools;

import java.util.ArrayList;

public class ClockSettingActivity extends BaseActivity implements MyTitleView.TitleRightOnclikListener {

	RadioGroup rg_clock_setting;
	private MyTitleView titleView;
	private TimePicker timePicker;
	private ArrayList<Integer> postions;
	private ListView listView;
	private WeekendAdapter weekAdapter;
	private Clock clock;
	private BroadcastReceiver receiver;
	private int clockId;
	private WeekDao dao;
	/**
	 * Zero means no type is chosen; saving is refused until a radio button sets 1, 2 or 3.
	 */
	int clock_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clocksetting);
		dao=new WeekDao(this);
		clock = (Clock) getIntent().getSerializableExtra("clock");
		initView();
	}

	private void initView() {
		rg_clock_setting = (RadioGroup) findViewById(R.id.rg_clock_setting);
		// The listener is attached before check() below, so a stored type of 1, 2 or 3 also sets
		// clock_type.
		rg_clock_setting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.rb_alarm_clock:
						clock_type = 1;
						break;
					case R.id.rb_alarm_med:
						clock_type = 2;
						break;
					case R.id.rb_alarm_water:
						clock_type = 3;
						break;
					default:break;
				}
			}
		});
		String day = clock.getDay();
		String time = clock.getTime();
		int type = clock.getType();
		if (type == 1){
			rg_clock_setting.check(R.id.rb_alarm_clock);
		}else if (type == 2){
			rg_clock_setting.check(R.id.rb_alarm_med);
		}else if (type == 3){
			rg_clock_setting.check(R.id.rb_alarm_water);
		}
		// Time is expected as hour and minute separated by a colon; both parts are parsed as
		// integers for the picker.
		String[] times = time.split(":");
		postions=new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			// Each digit 0 to 6 found in the day string marks that row as checked.
			if(day.contains(String.valueOf(i))){
				postions.add(i);
			}
		}
		titleView=(MyTitleView) findViewById(R.id.myTitleView_clocksetting);
		titleView.setRightListener(this);
		timePicker=(TimePicker) findViewById(R.id.timePicker_clocksetting);
		timePicker.setCurrentHour(Integer.valueOf(times[0]));
		timePicker.setCurrentMinute(Integer.valueOf(times[1]));
		timePicker.setIs24HourView(true);
		weekAdapter=new WeekendAdapter(this,postions);
		listView=(ListView) findViewById(R.id.listView_clocksetting);
		listView.setAdapter(weekAdapter);
	}

	@Override
	public void rightOnclick() {
		//保存设置
		if (clock_type == 0){
			Toast.makeText(this,getString(R.string.set_clock_type),Toast.LENGTH_SHORT).show();
		}else {
			ArrayList<Integer> selectItem=weekAdapter.getCheckItem();
			int hour = timePicker.getCurrentHour(),min = timePicker.getCurrentMinute();
			String time = Tools.getPickerTime(hour,min);
			String day="";
			// Selected indexes are joined without separators, e.g. [1, 3, 5] becomes "135".
			for (int i = 0; i < selectItem.size(); i++) {
				day+=String.valueOf(selectItem.get(i));
			}
			clock.setDay(day);
			clock.setTime(time);
			clock.setType(clock_type);
			dao.updateClock(clock);
			// RESULT_OK makes ClockActivity reload the list and send the clock if its time or days
			// changed.
			setResult(Activity.RESULT_OK);
			ClockSettingActivity.this.finish();
		}
	}
}

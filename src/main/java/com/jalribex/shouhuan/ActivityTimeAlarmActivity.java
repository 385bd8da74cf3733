/*
 * Collects a sedentary-reminder setting from two 24-hour time pickers, an interval picker and a
 * step-goal field. On the title bar's right button it packs them into a seven-int array for
 * SendData.setActivityAlarm. The pickers get their defaults in onCreate, so rightOnclick reads
 * 9:00, 18:00 and 60 unless the user changed them.
 */
package com.jalribex.shouhuan;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.utils.SendData;

/**
 * Sport (sedentary) reminder: between the start and the end time the band reminds the user each
 * interval in which fewer steps than the goal were made. Saving sends it to the band (0x25).
 */
public class ActivityTimeAlarmActivity extends BaseActivity implements MyTitleView.TitleRightOnclikListener {
    private TimePicker startPicker, endPicker;
    private NumberPicker intervalPicker;
    private EditText editText_goal;
    /**
     * levels[4] of the 0x25 frame: the reminder repeats on all seven weekdays.
     */
    private static final int EVERY_DAY = 0x7f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activitytime);
        MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_activitytime);
        titleView.setRightListener(this);
        startPicker = (TimePicker) findViewById(R.id.timePicker_activitytime_start);
        startPicker.setIs24HourView(true);
        startPicker.setCurrentHour(9);
        startPicker.setCurrentMinute(0);
        endPicker = (TimePicker) findViewById(R.id.timePicker_activitytime_end);
        endPicker.setIs24HourView(true);
        endPicker.setCurrentHour(18);
        endPicker.setCurrentMinute(0);
        intervalPicker = (NumberPicker) findViewById(R.id.numberPicker_activitytime_interval);
        intervalPicker.setMinValue(1);
        intervalPicker.setMaxValue(255);
        // The range 1 to 255 keeps the interval within what one unsigned byte can hold; 60 is the
        // first value shown.
        intervalPicker.setValue(60);
        editText_goal = (EditText) findViewById(R.id.editText_activitytime_goal);
    }

    @Override
    public void rightOnclick() {
        String goal = editText_goal.getText().toString();
        // The order is start hour, start minute, end hour, end minute, weekdays, interval, goal,
        // and setActivityAlarm is given it in that order. An empty goal field becomes 0; for
        // example 9:00 to 18:00 every 60 with goal 500 gives {9, 0, 18, 0, EVERY_DAY, 60, 500}.
        int[] levels = {startPicker.getCurrentHour(), startPicker.getCurrentMinute(),
                endPicker.getCurrentHour(), endPicker.getCurrentMinute(), EVERY_DAY,
                intervalPicker.getValue(), TextUtils.isEmpty(goal) ? 0 : Integer.parseInt(goal)};
        // Without a connected device nothing is sent, but the screen still closes, so the chosen
        // values are dropped.
        if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
            HomeActivity.mDevice.sendData(SendData.setActivityAlarm(levels));
        }
        finish();
    }
}

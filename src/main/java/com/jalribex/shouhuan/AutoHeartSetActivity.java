/*
 * Keeps the on/off state in a field that the switch listener updates, and sets the time pickers to
 * 00:00 and 23:59 and the interval to 60. On the title bar's right button it sends those values as
 * a six-int array through SendData.setAutoHeartTime to the device HomeActivity keeps. The screen
 * closes after the button whether or not anything was sent.
 */
package com.jalribex.shouhuan;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.ShSwitchView;
import com.jalribex.shouhuan.utils.SendData;

/**
 * Automatic heart rate: on or off, and between the start and the end time the band measures
 * once each interval. Saving sends it to the band (0x2a).
 */
public class AutoHeartSetActivity extends BaseActivity implements MyTitleView.TitleRightOnclikListener {
    private TimePicker startPicker, endPicker;
    private NumberPicker intervalPicker;
    /**
     * Starts true and is pushed into the switch in onCreate, so the screen opens with automatic
     * measuring on until the user flips it.
     */
    private boolean isOn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoheartset);
        MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_autoheart);
        titleView.setRightListener(this);
        ShSwitchView switchView = (ShSwitchView) findViewById(R.id.shSwitchView_autoheart);
        switchView.setOn(isOn);
        switchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean on) {
                isOn = on;
            }
        });
        startPicker = (TimePicker) findViewById(R.id.timePicker_autoheart_start);
        startPicker.setIs24HourView(true);
        startPicker.setCurrentHour(0);
        startPicker.setCurrentMinute(0);
        endPicker = (TimePicker) findViewById(R.id.timePicker_autoheart_end);
        endPicker.setIs24HourView(true);
        endPicker.setCurrentHour(23);
        endPicker.setCurrentMinute(59);
        intervalPicker = (NumberPicker) findViewById(R.id.numberPicker_autoheart_interval);
        intervalPicker.setMinValue(1);
        intervalPicker.setMaxValue(255);
        intervalPicker.setValue(60);
    }

    @Override
    public void rightOnclick() {
        // The order is the on flag as 1 or 0, start hour and minute, end hour and minute, then the
        // interval; the untouched defaults give {1, 0, 0, 23, 59, 60}.
        int[] frequence = {isOn ? 1 : 0, startPicker.getCurrentHour(), startPicker.getCurrentMinute(),
                endPicker.getCurrentHour(), endPicker.getCurrentMinute(), intervalPicker.getValue()};
        if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
            HomeActivity.mDevice.sendData(SendData.setAutoHeartTime(frequence));
        }
        finish();
    }
}

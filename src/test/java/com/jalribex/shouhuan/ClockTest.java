package com.jalribex.shouhuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.jalribex.shouhuan.entity.Clock;
import com.jstyle.nologin.smarttop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

	private static Clock shownClock(int position) {
		ClockActivity screen = Robolectric.buildActivity(ClockActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView_clock);
		assertEquals(5, list.getAdapter().getCount());
		return (Clock) list.getAdapter().getItem(position);
	}

	@Test
	public void anEditedClockIsKeptAndShownWhenTheScreenOpensAgain() {
		assertEquals("08:00", shownClock(2).getTime());

		ClockActivity clocks = Robolectric.buildActivity(ClockActivity.class).setup().get();
		ListView list = clocks.findViewById(R.id.listView_clock);
		list.performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult edit = shadowOf(clocks).getNextStartedActivityForResult();

		ClockSettingActivity setting = Robolectric
				.buildActivity(ClockSettingActivity.class, edit.intent).setup().get();
		((RadioGroup) setting.findViewById(R.id.rg_clock_setting)).check(R.id.rb_alarm_med);
		TimePicker picker = setting.findViewById(R.id.timePicker_clocksetting);
		picker.setCurrentHour(7);
		picker.setCurrentMinute(5);
		setting.rightOnclick();
		shadowOf(clocks).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
		clocks.finish();

		Clock shown = shownClock(2);
		assertEquals(3, shown.getId());
		assertEquals("07:05", shown.getTime());
		assertEquals(2, shown.getType());
		assertEquals("08:00", shownClock(1).getTime());
	}
}

/*
 * Exercises the app's other screens through MainFragmentActivity and the activities it opens. main
 * stores the band's address before building the screen so that the screen binds to the FakeBand,
 * then connects and clears the written log. menu opens the SlidingMenu before pressing an entry.
 * opened presses a button and returns the class of the activity it started. setTime sets both
 * fields of a TimePicker. Tests that send settings compare the exact frame built with
 * FakeBand.frame, checksum included.
 */
package com.jalribex.shouhuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.fragment.Frangmentj087;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jstyle.nologin.smarttop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** The main screen on its home page; with a band, bound to it and connected. */
	private static MainFragmentActivity main(FakeBand band) {
		// With no band, the address is stored as null, so the screen starts unbound.
		new SharePrefenceUtils(RuntimeEnvironment.getApplication(), "jstyle_userinfo")
				.setSpString("address", band == null ? null : band.address);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		if (band != null) {
			// connect needs the screen's setup to have called connectGatt already; it throws
			// otherwise.
			band.connect();
			// Frames written while connecting, such as the profile, are dropped, so each test sees
			// only the frames its own actions cause.
			band.written().clear();
		}
		return main;
	}

	private static void menu(MainFragmentActivity main, int button) {
		((SlidingMenu) main.findViewById(R.id.slidingmenu)).toggle();
		main.findViewById(button).performClick();
		FakeBand.idle();
	}

	private static String opened(Activity host, int button) {
		host.findViewById(button).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call sees only the
		// activity this click started.
		return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachScreenOpensFromItsButton() {
		MainFragmentActivity main = main(null);
		assertEquals(AutoHeartSetActivity.class.getName(), opened(main, R.id.iv_autoheart_set));
		assertEquals(HeartPlusHistoryActivity.class.getName(), opened(main, R.id.bt_b018_tohearthistory));
		assertEquals(UserIconActivity.class.getName(), opened(main, R.id.ll_title_toheadicon));
		SlidingMenu slidingMenu = main.findViewById(R.id.slidingmenu);
		main.findViewById(R.id.button_menu_plan).performClick(); // the menu is closed: no page changes
		assertTrue(main.getSupportFragmentManager().getFragments().stream()
				.noneMatch(page -> page instanceof SportPlanActivity));
		menu(main, R.id.button_menu_ota);
		assertEquals(HelpActivity.class.getName(), opened(main, R.id.bt_about_problem));
		assertEquals(AdviceActivity.class.getName(), opened(main, R.id.bt_about_advice));
		menu(main, R.id.button_menu_plan);
		// Choosing a page also closes the menu.
		assertFalse(slidingMenu.isOpen);
		assertTrue(main.findViewById(R.id.myTitleView_sportplan).isShown());
		menu(main, R.id.button_menu_track);
		assertTrue(main.findViewById(R.id.listView_history).isShown());
		// The history title's left button opens the menu again. It is toggled shut below because
		// the next menu call toggles it, which would otherwise close it.
		main.findViewById(R.id.myTitleView_history).findViewById(R.id.bt_titleview_left).performClick();
		assertTrue(slidingMenu.isOpen);
		slidingMenu.toggle();
		menu(main, R.id.button_menu_heart);
		assertTrue(main.findViewById(R.id.myTitleView_heart).isShown());

		// Reminder settings open from RemindActivity, which is built on its own.
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
		assertEquals(ActivityTimeAlarmActivity.class.getName(), opened(remind, R.id.button_remind_sport));
	}

	@Test
	public void theHomeOfABandOfAnotherTypeReplacesTheJ087HomeOnReturn() {
		SharePrefenceUtils prefs = new SharePrefenceUtils(RuntimeEnvironment.getApplication(), "jstyle_userinfo");
		prefs.setSpInteger("device_type", 4); // J087
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		assertTrue(main.get().getSupportFragmentManager().getFragments().get(0) instanceof Frangmentj087);

		prefs.setSpInteger("device_type", 5); // bound to a B018 elsewhere
		// Pausing and resuming makes the screen read device_type again; the idle lets the fragment
		// swap run.
		main.pause().resume();
		FakeBand.idle();
		assertTrue(main.get().findViewById(R.id.myTitleView_home).isShown());
	}

	private static void setTime(Activity screen, int picker, int hour, int minute) {
		TimePicker timePicker = screen.findViewById(picker);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	@Test
	public void theSportReminderIsSentWithItsTimesIntervalAndGoal() {
		FakeBand band = FakeBand.install("C0:11:22:33:44:66");
		main(band);
		ActivityTimeAlarmActivity screen = Robolectric.buildActivity(ActivityTimeAlarmActivity.class).setup().get();
		setTime(screen, R.id.timePicker_activitytime_start, 8, 30);
		setTime(screen, R.id.timePicker_activitytime_end, 21, 15);
		((NumberPicker) screen.findViewById(R.id.numberPicker_activitytime_interval)).setValue(45);
		((EditText) screen.findViewById(R.id.editText_activitytime_goal)).setText("300");
		// The title's right button saves the settings and sends them to the band.
		screen.findViewById(R.id.bt_titleview_right).performClick();
		FakeBand.idle();

		assertEquals(1, band.written().size());
		// Times are sent as their decimal digits read as hex: 8:30 becomes 0x08 0x30 and 21:15
		// becomes 0x21 0x15. The interval 45 is sent as is. The goal 300 is 0x012c, sent low byte
		// first as 0x2c 0x01.
		assertArrayEquals(FakeBand.frame(0x25, 0x08, 0x30, 0x21, 0x15, 0x7f, 45, 0x2c, 0x01),
				band.written().get(0));
		// Sending also closes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theAutoHeartSettingIsSentSwitchedOffWithItsTimes() {
		FakeBand band = FakeBand.install("C0:11:22:33:44:66");
		main(band);
		AutoHeartSetActivity screen = Robolectric.buildActivity(AutoHeartSetActivity.class).setup().get();
		// One click turns the switch off, which the frame carries as 0 in byte 1.
		screen.findViewById(R.id.shSwitchView_autoheart).performClick();
		setTime(screen, R.id.timePicker_autoheart_start, 7, 5);
		setTime(screen, R.id.timePicker_autoheart_end, 22, 40);
		((NumberPicker) screen.findViewById(R.id.numberPicker_autoheart_interval)).setValue(30);
		screen.findViewById(R.id.bt_titleview_right).performClick();
		FakeBand.idle();

		assertEquals(1, band.written().size());
		// The same digit encoding applies: 7:05 becomes 0x07 0x05 and 22:40 becomes 0x22 0x40,
		// followed by the interval 30.
		assertArrayEquals(FakeBand.frame(0x2a, 0, 0x07, 0x05, 0x22, 0x40, 30), band.written().get(0));
	}

	@Test
	public void theHeartHistoryAsksForTodayAndListsTheHeartRatesOfItsReplies() {
		FakeBand band = FakeBand.install("C0:11:22:33:44:66");
		main(band);
		HeartPlusHistoryActivity screen = Robolectric.buildActivity(HeartPlusHistoryActivity.class).setup().get();
		// Opening the screen sends one request by itself; idling lets that write happen.
		FakeBand.idle();
		assertEquals(1, band.written().size());
		assertArrayEquals(FakeBand.frame(0x2f, 0), band.written().get(0));

		// Both rows come from the reply starting 0x2f, read from its bytes 1 and 3. The frame
		// starting 0x09 adds none, so the count stays 2.
		band.reply(FakeBand.frame(0x2f, 72, 0, 180));
		band.reply(FakeBand.frame(0x09, 0, 0, 90));
		ListView list = screen.findViewById(R.id.listView_hearthistory);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("72 bpm", list.getAdapter().getItem(0));
		assertEquals("180 bpm", list.getAdapter().getItem(1));
	}

	/**
	 * Builds one day of sport data for the band's address with a fixed time bucket; only the date,
	 * steps, distance and calories vary.
	 */
	private static SportData day(String date, int steps, int distance, float calorie) {
		SportData data = new SportData();
		data.setAddress("C0:11:22:33:44:66");
		data.setDate(date);
		data.setTime_bucket("10:00");
		data.setSteps(steps);
		data.setDistance(distance);
		data.setCalorie(calorie);
		return data;
	}

	@Test
	public void theHistoryListsEachSavedDayNewestFirst() {
		SportData older = day("24-12-31", 1200, 85, 40.5f);
		SportData newer = day("25-01-01", 3400, 250, 98f);
		// The days go into both stores, through DbDao and SportDetailDao, before the screen opens,
		// because the history reads what those stores hold.
		new DbDao(RuntimeEnvironment.getApplication()).insertDatas(new ArrayList<>(Arrays.asList(older, newer)));
		SportDetailDao totals = new SportDetailDao(RuntimeEnvironment.getApplication());
		totals.insertSportData(older);
		totals.insertSportData(newer);
		FakeBand band = FakeBand.install("C0:11:22:33:44:66");
		MainFragmentActivity main = main(band);
		menu(main, R.id.button_menu_track);

		ListView list = main.findViewById(R.id.listView_history);
		assertEquals(2, list.getAdapter().getCount());
		// Distance is shown divided by 100, so 250 becomes 2.5 and 85 becomes 0.85. The later day
		// is listed first.
		assertEquals(main.getString(R.string.history_item, "25-01-01", 3400, 2.5f, 98f),
				list.getAdapter().getItem(0));
		assertEquals(main.getString(R.string.history_item, "24-12-31", 1200, 0.85f, 40.5f),
				list.getAdapter().getItem(1));
	}

	@Test
	public void aTappedQuestionIsHighlightedAndShowsItsAnswer() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ExpandableListView list = help.findViewById(R.id.expandableListView_help);
		// Clicking group 1 expands it; the group's view is rebuilt below to read its text colour.
		list.performItemClick(list.getChildAt(1), 1, 1);
		FakeBand.idle();

		assertTrue(list.isGroupExpanded(1));
		TextView question = list.getExpandableListAdapter().getGroupView(1, true, null, list)
				.findViewById(R.id.tv_item_helpparent);
		// The expanded question's text takes the highlight colour.
		assertEquals(Color.parseColor("#FA5528"), question.getCurrentTextColor());
		// Its only child is the matching entry of the help_answers array.
		assertEquals(help.getResources().getStringArray(R.array.help_answers)[1],
				list.getExpandableListAdapter().getChild(1, 0));
	}

	@Test
	public void theAdviceIsHandedToTheMailApp() {
		AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		((EditText) advice.findViewById(R.id.editText_advice)).setText("More colours please");
		advice.findViewById(R.id.button_advice_send).performClick();

		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(advice).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("More colours please", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aHeadPickedFromTheAlbumIsCroppedAndShown() throws Exception {
		UserIconActivity screen = Robolectric.buildActivity(UserIconActivity.class).setup().get();
		ImageView head = screen.findViewById(R.id.imageView_usericon_head);
		head.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		// 5002 is the album pick; a picked image then leads to the crop request, 5003.
		assertEquals(5002, pick.requestCode);

		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(5003, crop.requestCode);
		assertEquals(picked, crop.intent.getData());
		// The crop writes to ImageUtils.tempUri, which the screen reads back once the crop
		// returns.
		assertEquals(ImageUtils.tempUri, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// The test plays the crop app, writing a 7 by 7 PNG where the screen expects the result.
		File cropped = new File(ImageUtils.tempUri.getPath());
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// A width of 7 shows that the head now displays the file written above.
		assertEquals(7, head.getDrawable().getIntrinsicWidth());
		// The file is removed so it is not left behind for other tests.
		cropped.delete();
	}
}

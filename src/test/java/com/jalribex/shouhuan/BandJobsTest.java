/*
 * Tests the main screen's jobs against a FakeBand. Before each test, connectBoundBand saves the
 * band's address in "jstyle_userinfo", builds MainFragmentActivity and connects the band; after
 * each test, closeMain tears the screen down. band.reply feeds frames built by FakeBand.frame to
 * the app. last() and band.written() return what the app wrote back, so most checks pair one reply
 * with the frame the app answers with. The screens opened here are the sliding menu's pages,
 * ClockActivity, CameraActivity and the DFU service, and they all share HomeActivity.mDevice.
 */
package com.jalribex.shouhuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.dfu.DddService;
import com.jalribex.shouhuan.dfu.OtaActivity;
import com.jalribex.shouhuan.entity.Clock;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.NetUtils;
import com.jalribex.shouhuan.utils.NotificationListener;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jstyle.nologin.smarttop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HexFormat;
import java.util.List;

import stubserver.AccountServer;

/** The jobs that talk to a bound band, played by FakeBand, from the main screen it connects on. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {
	/**
	 * A new band for every test. The main controller is kept so closeMain and the restart test can
	 * drive its lifecycle.
	 */
	private FakeBand band;
	private SharePrefenceUtils prefs;
	private ActivityController<MainFragmentActivity> main;

	@Before
	public void connectBoundBand() {
		band = FakeBand.install("C0:11:22:33:44:55");
		prefs = new SharePrefenceUtils(RuntimeEnvironment.getApplication(), "jstyle_userinfo");
		// Both keys are saved before the screen is built, so it finds a bound band when it starts.
		prefs.setSpString("address", band.address);
		prefs.setSpInteger("device_type", 5);
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		FakeBand.idle();
		band.connect();
		assertEquals(0x01, last()[0]); // the time, sent on connecting
	}

	/** Also dismisses Home's connecting dialog, whose 25 s timer would otherwise drop a later test's band. */
	@After
	public void closeMain() {
		main.pause().stop().destroy();
	}

	/**
	 * The most recent frame the app wrote. It throws when nothing has been written yet.
	 */
	private byte[] last() {
		List<byte[]> written = band.written();
		return written.get(written.size() - 1);
	}

	private <T extends View> T view(int id) {
		return main.get().findViewById(id);
	}

	/**
	 * Opens the sliding menu and clicks a menu button, then idles so the fragment transaction
	 * commits; the newest fragment is the page that was opened.
	 */
	private Fragment openPage(int menuButton) {
		((SlidingMenu) view(R.id.slidingmenu)).toggle();
		this.<Button>view(menuButton).performClick();
		FakeBand.idle();
		List<Fragment> pages = main.get().getSupportFragmentManager().getFragments();
		return pages.get(pages.size() - 1);
	}

	private static int bcd(int value) {
		// Encodes a decimal value as BCD: 24 gives 2 * 16 + 4 = 0x24, matching the date bytes that
		// ResolveData prints as hex.
		return value / 10 * 16 + value % 10;
	}

	@Test
	public void syncStoresTheBandsDaysAndHomeShowsThemAfterARestart() {
		LocalDate today = LocalDate.now();
		int yy = bcd(today.getYear() % 100), mm = bcd(today.getMonthValue()), dd = bcd(today.getDayOfMonth());
		band.reply(FakeBand.frame(0x01));
		// The time acknowledgement makes the app ask for the detailed days with frame(0x43, 29).
		assertArrayEquals(FakeBand.frame(0x43, 29), last());
		// The loop keeps answering 0x43 0xFF until the app's latest frame has 0 at byte 1, so the
		// loop's length follows the app's requests.
		while (last()[1] != 0) {
			band.reply(FakeBand.frame(0x43, 0xFF));
		}
		// Sends one frame of today for each quarter-hour index from 0 to 95. Only index 40 carries
		// steps, 100 in byte 7, which ResolveValue reads as "10:00".
		for (int i = 0; i < 96; i++) {
			band.reply(FakeBand.frame(0x43, 0xF0, yy, mm, dd, i, 0, i == 40 ? 100 : 0));
		}
		// Once the 96th frame arrives, the app moves on to asking for totals.
		assertArrayEquals(FakeBand.frame(0x07, 0), last());
		// Bytes 0x04 0xD2 are the big-endian step count 1234 that Home shows.
		band.reply(FakeBand.frame(0x07, 0, 0, yy, mm, dd, 0, 0x04, 0xD2, 0, 0, 0, 0, 0x27, 0x10));
		band.reply(FakeBand.frame(0x07, 1, 0, yy, mm, dd, 0, 0x03, 0xE8, 0, 30));
		assertEquals("1234", this.<TextView>view(R.id.textView_j055_steps).getText().toString());

		main.pause().stop().destroy();
		// The rebuilt screen gets no band frame, so the 1234 it shows comes from what the sync
		// stored.
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		assertEquals("1234", this.<TextView>view(R.id.textView_j055_steps).getText().toString());
	}

	@Test
	public void homeShowsRealTimeStepsAndHeartRate() {
		// 0x0B 0xB8 is 3000 steps, shown on Home at once.
		band.reply(FakeBand.frame(0x09, 0, 0x0B, 0xB8));
		assertEquals("3000", this.<TextView>view(R.id.textView_j055_steps).getText().toString());

		this.<Button>view(R.id.bt_b018_startheart).performClick();
		assertEquals(0x19, last()[0]);
		// The app answers the band's 0x19 reply with a 0x2C frame, and the 0x2C reply carries the
		// rate of 72.
		band.reply(FakeBand.frame(0x19));
		assertEquals(0x2C, last()[0]);
		band.reply(FakeBand.frame(0x2C, 72));
		TextView bpm = view(R.id.textView_ciclebpm);
		assertEquals("72", bpm.getText().toString());
		// A 0x69 frame updates the same rate view.
		band.reply(FakeBand.frame(0x69, 80));
		assertEquals("80", bpm.getText().toString());
	}

	@Test
	public void theTitleButtonDisconnectsAndReconnectsTheBand() {
		Button title = this.<View>view(R.id.myTitleView_home).findViewById(R.id.bt_titleview_right);
		// The first click disconnects. The second click reconnects only once the band accepts the
		// connection again.
		title.performClick();
		FakeBand.idle();
		assertFalse(HomeActivity.mDevice.isConnected());
		title.performClick();
		band.connect();
		assertTrue(HomeActivity.mDevice.isConnected());
	}

	@Test
	public void theServiceClosesTheLinkToAnAddressAndItsLinkWhenDestroyed() {
		band.service.disconnect(band.address);
		assertTrue(band.closed());
		// connected(address) reopens the link before the band accepts it, and onDestroy then
		// closes it again.
		HomeActivity.mDevice.connected(band.address);
		band.connect();
		assertFalse(band.closed());
		band.service.onDestroy();
		assertTrue(band.closed());
	}

	@Test
	public void callsSmsAndSwitchedOnAppNotificationsReachTheBand() {
		Context app = RuntimeEnvironment.getApplication();
		prefs.setSpBoolean("jstyle_phone", true);
		prefs.setSpBoolean("jstyle_sms", true);
		prefs.setSpBoolean("jstyle_wechart", true);
		// Both the shadow's call state and the broadcast carry the number, and the app forwards
		// the call only when its phone switch is on.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "10086"));
		FakeBand.idle();
		// Byte 2 is 5, the count of number digits that follow as ASCII.
		assertArrayEquals(FakeBand.frame('M', 0, 5, '1', '0', '0', '8', '6'), last());

		// SMS-DELIVER from +16505551111, text "Test"
		byte[] pdu = HexFormat.of().parseHex("0004" + "0B916105551511F1" + "0000" + "21116100000000" + "04D4F29C0E");
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
		FakeBand.idle();
		// Counts the frames written once the SMS has been sent. The app sends at least two frames
		// for it, and the second-to-last has 0x02 at byte 1.
		int sent = band.written().size();
		assertArrayEquals(FakeBand.frame('M', 0x12, 17, ':', 'T', 'e', 's', 't'), last());
		assertEquals(0x02, band.written().get(sent - 2)[1]);

		NotificationListener listener = Robolectric.setupService(NotificationListener.class);
		listener.onNotificationPosted(posted("com.tencent.mobileqq", "Bob", "hi"));
		// "jstyle_qq" was never set, so it reads as false and nothing more is written.
		assertEquals(sent, band.written().size()); // QQ's switch is off
		listener.onNotificationPosted(posted("com.tencent.mm", "Bob", "hi"));
		// The WeChat switch is on, so "Bob" and "hi" arrive as "Bob:hi", with 6 as the byte count
		// before the text.
		assertArrayEquals(FakeBand.frame('M', 1, 6, 'B', 'o', 'b', ':', 'h', 'i'), last());
	}

	private static StatusBarNotification posted(String app, String title, String text) {
		// Any channel id works here, since the listener reads only the package, the title and the
		// text.
		Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
				.setContentTitle(title).setContentText(text).build();
		return new StatusBarNotification(app, app, 1, null, Process.myUid(), 0, notification,
				Process.myUserHandle(), null, 0);
	}

	@Test
	public void userSettingsAreAskedOnShowAndSentOnChange() {
		Fragment page = openPage(R.id.button_menu_usersetting);
		// Frames written after this point are only replies to the four queries answered below.
		int asked = band.written().size();
		for (int query : new int[] { 0x4F, 0x38, 0x92, 0x96 }) {
			band.reply(FakeBand.frame(query, 1));
		}
		// Only the menu's display radio, which has no guard against replies, sends the answer back.
		for (byte[] echoed : band.written().subList(asked, band.written().size())) {
			assertArrayEquals(FakeBand.frame(0x91, 1), echoed);
		}
		// A reply of 1 checks miles, the 24-hour clock and the horizontal display.
		assertTrue(page.getView().<RadioButton>findViewById(R.id.rb_unit_mile).isChecked());
		assertTrue(page.getView().<RadioButton>findViewById(R.id.rb_timeMode_24).isChecked());
		assertTrue(page.getView().<RadioButton>findViewById(R.id.rb_display_horizontal).isChecked());
		View menu = view(R.id.include);
		assertTrue(menu.<RadioButton>findViewById(R.id.rb_display_horizontal).isChecked());
		menu.findViewById(R.id.rb_display_vertical).performClick();
		assertArrayEquals(FakeBand.frame(0x91, 0), last());

		// Each radio or switch change sends exactly one frame with the new value.
		page.getView().findViewById(R.id.rb_unit_km).performClick();
		assertArrayEquals(FakeBand.frame(0x0F, 0), last());
		page.getView().findViewById(R.id.rb_timeMode_12).performClick();
		assertArrayEquals(FakeBand.frame(0x37, 0), last());
		page.getView().findViewById(R.id.rb_display_vertical).performClick();
		assertArrayEquals(FakeBand.frame(0x91, 0), last());
		page.getView().findViewById(R.id.switchView_ble_con_alarm).performClick();
		assertArrayEquals(FakeBand.frame(0x95, 0), last());
	}

	@Test
	public void theBandIsInCameraModeWhileTheCameraIsOpen() {
		Fragment page = openPage(R.id.button_menu_usersetting);
		page.getView().findViewById(R.id.button_to_camera).performClick();
		// Opening the camera sends 0x90 1. Destroying CameraActivity sends 0x90 0, so the band
		// stays in camera mode only while the screen lives.
		assertArrayEquals(FakeBand.frame(0x90, 1), last());
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		Robolectric.buildActivity(CameraActivity.class, open).setup().pause().stop().destroy();
		assertArrayEquals(FakeBand.frame(0x90, 0), last());
	}

	private static AlertDialog confirm() {
		// Confirms the latest dialog through its positive button, then idles so the frame the
		// confirmation writes is queued.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FakeBand.idle();
		return dialog;
	}

	@Test
	public void aboutPageReadsTheBandAndUpdatesItsFirmwareThroughDfu() throws Exception {
		int port = AccountServer.start(0);
		System.setProperty("shouhuan.server", "http://127.0.0.1:" + port + "/");
		// The server holds 1632_10111213: a band already newer is offered nothing.
		assertEquals("0", NetUtils.update("1632", "10111214").getJSONObject("data").getString("update"));
		OtaActivity page = (OtaActivity) openPage(R.id.button_menu_ota);
		assertEquals(0x27, last()[0]);
		band.reply(FakeBand.frame(0x27, 0x10, 0x11, 0x12, 0x12));
		// Each byte is printed as two hex digits after a V, so 0x10 0x11 0x12 0x12 gives
		// V10111212.
		assertEquals("V10111212", page.getView().<TextView>findViewById(R.id.button_version).getText().toString());
		assertEquals(0x3B, last()[0]);
		band.reply(FakeBand.frame(0x3B, 1, 1));
		assertTrue(page.getView().<RadioButton>findViewById(R.id.rb_hand_left).isChecked());
		page.getView().findViewById(R.id.rb_hand_right).performClick();
		// Choosing the right hand sends 0x3A 1 0.
		assertArrayEquals(FakeBand.frame(0x3A, 1, 0), last());

		page.getView().findViewById(R.id.bt_about_restart).performClick();
		confirm();
		assertEquals(0x2E, last()[0]);
		page.getView().findViewById(R.id.bt_about_resetFactory).performClick();
		confirm();
		assertEquals(0x12, last()[0]);

		Button update = page.getView().findViewById(R.id.button_ota);
		String found = page.getString(R.string.New_Version_Found);
		// The button text changes once the server reports the newer 10111213 for this band's
		// version.
		FakeBand.waitFor(() -> found.equals(update.getText().toString()));
		update.performClick();
		confirm();
		// The app writes 0x47 after the download, and the file under UPDATEPATH then has the same
		// length as the file the server holds.
		FakeBand.waitFor(() -> last()[0] == 0x47);
		File held = new File("stubs/server/firmware/1632_10111213.zip");
		assertEquals(held.length(), new File(ImageUtils.UPDATEPATH + held.getName()).length());
		band.disconnect(); // the band restarts as a DFU target
		band.advertise("DfuTarg");
		// Skips other started services until the DFU one turns up.
		Intent dfu;
		do {
			dfu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!dfu.getComponent().getClassName().equals(DddService.class.getName()));
		// Runs the DFU intent service on the test thread. Idling the looper afterwards lets its
		// result toast post.
		Robolectric.buildIntentService(DddService.class, dfu).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(page.getString(R.string.Firmware_update_successfully), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the clock at position from the list and passes its intent through a Parcel to
	 * ClockSettingActivity. It taps the given day rows and, only if any day was tapped, picks the
	 * water type and 06:45. The clock is then saved, and RESULT_OK is handed back to the list.
	 * With no taps the clock is saved unchanged.
	 */
	private void saveClock(ClockActivity clocks, int position, int... tappedDays) {
		clocks.<ListView>findViewById(R.id.listView_clock).performItemClick(null, position, position);
		ShadowActivity.IntentForResult edit = shadowOf(clocks).getNextStartedActivityForResult();
		// Android hands the started screen a parcelled copy of the clock, not the list's own object.
		Parcel parcel = Parcel.obtain();
		edit.intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ClockSettingActivity setting = Robolectric
				.buildActivity(ClockSettingActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		parcel.recycle();
		ListView days = setting.findViewById(R.id.listView_clocksetting);
		for (int day : tappedDays) {
			days.getChildAt(day).performClick();
		}
		if (tappedDays.length > 0) {
			setting.<RadioGroup>findViewById(R.id.rg_clock_setting).check(R.id.rb_alarm_water);
			TimePicker picker = setting.findViewById(R.id.timePicker_clocksetting);
			picker.setCurrentHour(6);
			picker.setCurrentMinute(45);
		}
		setting.rightOnclick();
		shadowOf(clocks).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void clockReadsTheFiveSlotsSendsAnEditedClockOnlyAndKeepsIt() {
		ClockActivity clocks = Robolectric.buildActivity(ClockActivity.class).setup().get();
		for (int slot = 0; slot < 5; slot++) {
			// ClockActivity asks for each of the five slots in turn, one after each reply.
			assertArrayEquals(FakeBand.frame(0x24, slot), last());
			// Every slot answers hour 0x07 with minute bcd(slot), so slot 4 shows "07:04".
			band.reply(FakeBand.frame(0x24, slot, 1, 0x07, bcd(slot), 1, 0, 1));
		}
		ListView list = clocks.findViewById(R.id.listView_clock);
		assertEquals("07:04", ((Clock) list.getAdapter().getItem(4)).getTime());

		saveClock(clocks, 0, 2, 1); // days "02" become "01"
		// The '#' frame with the edited clock is the second-to-last frame written. BCD 0x06 and
		// 0x45 are the picked 06:45.
		byte[] sent = band.written().get(band.written().size() - 2);
		assertArrayEquals(FakeBand.frame('#', 0, 3, 0x06, 0x45, 1, 1, 0), sent);
		int written = band.written().size();
		saveClock(clocks, 0);
		// Saving without a change sends no '#' frame.
		assertTrue(band.written().subList(written, band.written().size()).stream().noneMatch(frame -> frame[0] == '#'));

		clocks.finish();
		list = Robolectric.buildActivity(ClockActivity.class).setup().get().findViewById(R.id.listView_clock);
		// No slot reply has been fed to the new list yet, so item 0 is the stored clock, and the
		// water type reads back as 3.
		Clock kept = (Clock) list.getAdapter().getItem(0);
		assertEquals("06:45 01 3", kept.getTime() + " " + kept.getDay() + " " + kept.getType());
	}
}

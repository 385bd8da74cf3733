/*
 * Drives band binding on ChoseDeviceActivity end to end against FakeBand. The first test stores a
 * profile and picks the band from the scan dialog. It then checks the profile frame written after
 * connecting, and unbinds. The second test starts with a band already bound and connected, answers
 * with a firmware version and follows the update until DddService is started. Both rely on
 * FakeBand.install clearing HomeActivity.mDevice, and on FakeBand.idle after each step that posts
 * work to the main looper.
 */
package com.jalribex.shouhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.dfu.DddService;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jstyle.nologin.smarttop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stubserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class BindBandTest {

	@Test
	public void aBandPickedFromTheScanIsConnectedToldTheProfileAndUnbound() {
		FakeBand band = FakeBand.install("C0:11:22:33:44:55");
		SetUserInfoActivity profileScreen = Robolectric.buildActivity(SetUserInfoActivity.class).setup().get();
		((CheckBox) profileScreen.findViewById(R.id.checkbox_gender)).setChecked(false); // female
		// The test relies on finishing the screen to store the profile, because the profile frame
		// checked later carries its gender and height.
		profileScreen.finish();
		ChoseDeviceActivity screen = Robolectric.buildActivity(ChoseDeviceActivity.class).setup().get();
		Button add = screen.findViewById(R.id.button_add_device);
		// While no band is bound, this button opens the scan dialog.
		add.performClick();
		Dialog scan = ShadowDialog.getLatestDialog();
		ListView list = scan.findViewById(R.id.listView_scandevice);
		band.advertise("B018");
		// A band advertising this name is not offered, so only the second name adds a row.
		assertEquals(0, list.getAdapter().getCount());
		band.advertise("hr1632");
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		// Idling lets the click reach connectGatt; band.connect throws if the app has not made
		// that call yet.
		FakeBand.idle();
		band.connect();
		assertTrue(HomeActivity.mDevice.isConnected());
		// The profile frame is the last one written. Byte 3 is read unsigned because 170 stored in
		// a byte reads as -86.
		byte[] profile = band.written().get(band.written().size() - 1);
		assertEquals(0x02, profile[0]);
		assertEquals(0, profile[1]); // the gender saved by SetUserInfoActivity
		assertEquals(170, profile[3] & 0xff); // its height, cm
		SharePrefenceUtils prefs = new SharePrefenceUtils(screen, "jstyle_userinfo");
		assertEquals(band.address, prefs.getSpString("address"));
		// While a band is bound, the add button shows no text.
		assertEquals("", add.getText().toString());

		// With a band bound, the same button offers to unbind instead of scanning.
		add.performClick();
		AlertDialog unbind = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		unbind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FakeBand.idle();
		assertFalse(HomeActivity.mDevice.isConnected());
		// Unbinding removes the stored address, so the read returns null.
		assertNull(prefs.getSpString("address"));
		assertEquals(screen.getString(R.string.Device_add), add.getText().toString());
	}

	@Test
	public void aBoundBandIsUpdatedFromThisScreenWithoutItsScanDialog() throws Exception {
		// Points the app at the stub account server started for this test, whose version the
		// band's reply is compared with.
		System.setProperty("shouhuan.server", "http://127.0.0.1:" + AccountServer.start(0) + "/");
		FakeBand band = FakeBand.install("C0:11:22:33:44:55");
		Context app = RuntimeEnvironment.getApplication();
		new SharePrefenceUtils(app, "jstyle_userinfo").setSpString("address", band.address);
		// The address is stored and the device is built by hand, so the screen opens with a band
		// already bound and connected rather than going through its scan dialog.
		HomeActivity.mDevice = new BraceletDevice(app, band.address);
		FakeBand.idle();
		band.connect();
		Robolectric.buildActivity(ChoseDeviceActivity.class).setup();

		band.reply(FakeBand.frame(0x27, 0x10, 0x11, 0x12, 0x12)); // older than the server's 10111213
		// The alert appears only after work off the main thread, so the test polls instead of
		// idling once.
		FakeBand.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		List<byte[]> written = band.written();
		// waitFor polls because frames enter the written list only as their writes are
		// acknowledged.
		FakeBand.waitFor(() -> !written.isEmpty() && written.get(written.size() - 1)[0] == 0x47);
		band.disconnect(); // the band restarts as a DFU target
		band.advertise("DfuTarg");
		// The update runs in DddService, which starts once the band comes back advertising under
		// the target name.
		assertTrue(shadowOf((Application) app).getAllStartedServices().stream()
				.anyMatch(started -> DddService.class.getName().equals(started.getComponent().getClassName())));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the scan's time is up
	}
}

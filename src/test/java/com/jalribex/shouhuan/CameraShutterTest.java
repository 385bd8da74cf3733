/*
 * Checks that CameraActivity saves a JPEG into the album directory, both when the band's shutter
 * frame arrives and when the on-screen shutter is pressed. It also checks that a failed save is
 * reported and does not block the next press. setUp creates the album before each test.
 * assertJpegSaved polls because the save happens off the main thread, then counts the files and
 * checks each one's first bytes.
 */
package com.jalribex.shouhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jstyle.nologin.smarttop.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraShutterTest {
	/**
	 * The album directory under external storage; its file count is what every test measures.
	 */
	private File album;

	@Before
	public void setUp() {
		// A phone's camera album, which CameraActivity saves into.
		album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		album.mkdirs();
	}

	@Test
	public void theBandsShutterSavesAJpeg() throws Exception {
		FakeBand band = FakeBand.install("C0:11:22:33:44:55");
		// The device is created and connected before the screen is built, so CameraActivity finds
		// a connected band when it is set up.
		HomeActivity.mDevice = new BraceletDevice(RuntimeEnvironment.getApplication(), band.address);
		FakeBand.idle();
		band.connect();
		Robolectric.buildActivity(CameraActivity.class).setup();

		// A frame starting with 0xaa triggers the shutter; its checksum byte is also 0xaa, since
		// every other byte is zero.
		band.reply(FakeBand.frame(0xaa));
		assertJpegSaved(1);
	}

	@Test
	public void theShutterButtonSavesAJpegEachPress() throws Exception {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		camera.findViewById(R.id.iv_camera_start).performClick();
		assertJpegSaved(1);
		camera.findViewById(R.id.iv_camera_start).performClick();
		// A second press adds a second file rather than replacing the first.
		assertJpegSaved(2);
	}

	@Test
	public void aPhotoThatCannotBeSavedIsReportedAndTheShutterWorksAgain() throws Exception {
		// Removing the directory makes the next save fail.
		album.delete(); // no camera album to save into
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		camera.findViewById(R.id.iv_camera_start).performClick();
		String failed = camera.getString(R.string.camera_save_failed);
		FakeBand.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// A failed save hands no path to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		// Recreating the album shows that the shutter works again after the failure.
		album.mkdirs();
		camera.findViewById(R.id.iv_camera_start).performClick();
		assertJpegSaved(1);
	}

	/** Waits for the save that runs off the main thread, then checks the album holds count JPEGs. */
	private void assertJpegSaved(int count) throws IOException, InterruptedException {
		// Polls at most 100 times, 50 ms apart (about 5 seconds), idling each time so that
		// follow-up work on the main thread runs.
		for (int i = 0; i < 100 && album.list().length < count; i++) {
			FakeBand.idle();
			Thread.sleep(50);
		}
		// The extra wait lets any further save land, so the exact count below also catches one
		// file too many.
		Thread.sleep(100);
		FakeBand.idle();
		File[] saved = album.listFiles();
		assertEquals(count, saved.length);
		for (File jpeg : saved) {
			try (FileInputStream in = new FileInputStream(jpeg)) {
				// Every file must open with the JPEG start-of-image marker, 0xff 0xd8.
				assertEquals(0xff, in.read());
				assertEquals(0xd8, in.read());
			}
		}
	}
}

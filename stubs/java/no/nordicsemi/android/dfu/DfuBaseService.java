/*
 * Stand-in for the base service of Nordic's DFU library, which is served only as AndroidX builds
 * (their broadcasts never reach the app's support-v4 LocalBroadcastManager). No device is flashed:
 * the firmware file named by the app is read in 20-byte packets and the progress a transfer would
 * report is broadcast as it goes.
 */
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DfuBaseService extends IntentService {
	private static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
	private static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
	private static final String EXTRA_PART_CURRENT = "no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT";
	private static final String EXTRA_PARTS_TOTAL = "no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL";
	private static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
	private static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
	private static final int PROGRESS_CONNECTING = -1;
	private static final int PROGRESS_STARTING = -2;
	private static final int PROGRESS_VALIDATING = -4;
	private static final int PROGRESS_DISCONNECTING = -5;
	private static final int PROGRESS_COMPLETED = -6;
	/** Error codes sent in EXTRA_DATA of BROADCAST_ERROR. */
	private static final int ERROR_FILE_NOT_FOUND = 1;
	private static final int ERROR_FILE_EMPTY = 2;
	private static final int ERROR_FILE_READ = 3;
	private static final int PACKET_SIZE = 20;

	public DfuBaseService() {
		super("DfuBaseService");
	}

	/** The activity that the library's update notification opens; this stand-in posts none. */
	protected abstract Class<? extends Activity> getNotificationTarget();

	@Override
	protected void onHandleIntent(Intent intent) {
		// Nordic's service connects to the device named in its start intent and writes the
		// firmware to it; only the file path extra is read here.
		File file = new File(intent.getStringExtra(EXTRA_FILE_PATH));
		if (!file.isFile()) {
			sendError(ERROR_FILE_NOT_FOUND);
			return;
		}
		long size = file.length();
		if (size == 0) {
			sendError(ERROR_FILE_EMPTY);
			return;
		}
		sendProgress(PROGRESS_CONNECTING);
		sendProgress(PROGRESS_STARTING);
		byte[] packet = new byte[PACKET_SIZE];
		long read = 0;
		int percent = -1;
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			int count;
			while ((count = in.read(packet)) > 0) {
				read += count;
				int now = (int) (read * 100 / size);
				if (now != percent) {
					percent = now;
					sendProgress(percent);
				}
			}
		} catch (IOException e) {
			sendError(ERROR_FILE_READ);
			return;
		}
		// These follow straight after the file is read, with none of the library's checks of a
		// device's response before completion is reported.
		sendProgress(PROGRESS_VALIDATING);
		sendProgress(PROGRESS_DISCONNECTING);
		sendProgress(PROGRESS_COMPLETED);
	}

	private void sendProgress(int progress) {
		Intent broadcast = new Intent(BROADCAST_PROGRESS);
		broadcast.putExtra(EXTRA_DATA, progress);
		broadcast.putExtra(EXTRA_PART_CURRENT, 1);
		broadcast.putExtra(EXTRA_PARTS_TOTAL, 1);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	private void sendError(int error) {
		Intent broadcast = new Intent(BROADCAST_ERROR);
		broadcast.putExtra(EXTRA_DATA, error);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}

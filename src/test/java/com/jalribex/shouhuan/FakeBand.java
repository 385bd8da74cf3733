/*
 * Stands in for the wristband's GATT server in Robolectric, so the app's real BleService talks to
 * it. The constructor wires up the adapter, the service binder and a connection interceptor. When
 * the app calls connectGatt, accept stores the gatt, offers service fff0 and wraps the app's
 * callback so that every acknowledged write is logged. Tests must let the app reach connectGatt
 * (by idling) before calling connect. reply, disconnect and closed all use the gatt that accept
 * stored. The static idle and waitFor helpers move the main looper even for tests that hold no
 * FakeBand.
 */
package com.jalribex.shouhuan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jalribex.shouhuan.ble.BleService;
import com.jalribex.shouhuan.utils.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Plays the wristband on Robolectric's Bluetooth for tests.
 * <ul>
 * <li>{@link #install(String)} enables the adapter, hands a live BleService's binder to every
 * bindService, and clears the app's static band state (HomeActivity.mDevice, Tools.isChoice); the
 * band answers GATT connections to the address.</li>
 * <li>{@link #advertise(String)} shows the band to every running LE scan under a name.</li>
 * <li>{@link #connect()} accepts the app's last connectGatt: the link comes up, service fff0
 * (fff6 write, fff7 notify with its 2902 descriptor) is discovered and the descriptor written.</li>
 * <li>{@link #written()} lists, in order, the frames the app wrote to fff6 (live: clear it at will).
 * Every write is acknowledged, so BleService's queues run to their end.</li>
 * <li>{@link #reply(byte[])} sends a notification on fff7 (build it with {@link #frame(int...)});
 * {@link #disconnect()} drops the link; {@link #closed()} tells whether the app closed it.</li>
 * </ul>
 * Each call idles the main looper, so the app's broadcasts have been handled when it returns.
 */
public final class FakeBand {
	/**
	 * These 16-bit UUIDs are expanded over the Bluetooth base UUID; CCC is the Client
	 * Characteristic Configuration descriptor.
	 */
	private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final String address;
	public final BluetoothDevice device;
	public final BleService service;
	/**
	 * Handed out by written() as the live list, so tests clear it to count only the frames they
	 * cause.
	 */
	private final List<byte[]> written = new ArrayList<>();
	/**
	 * Set by accept and null until the app has called connectGatt; notify is set at the same
	 * point.
	 */
	private BluetoothGatt gatt;
	/**
	 * The app's own callback; the wrapper and reply pass events on to it.
	 */
	private BluetoothGattCallback appCallback;
	private BluetoothGattCharacteristic notify;

	private FakeBand(String address) {
		this.address = address;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is enabled before the remote device is looked up, so the app's Bluetooth
		// checks pass.
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		// One real BleService is created, and its binder is returned for every bindService to that
		// class, so all screens in a test share this service.
		service = Robolectric.setupService(BleService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BleService.class),
				service.onBind(new Intent()));
		// Every connectGatt to this device ends in accept instead of opening a real link.
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		// Clearing the static device keeps a band from an earlier test from carrying into this
		// one.
		HomeActivity.mDevice = null;
		// The support LocalBroadcastManager is a static singleton: drop earlier tests' receivers.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// Reset for the same reason as HomeActivity.mDevice.
		Tools.isChoice = false;
	}

	public static FakeBand install(String address) {
		return new FakeBand(address);
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		// The app's callback is read before the wrapper below replaces it, because the wrapper
		// forwards to it.
		appCallback = shadow.getGattCallback();
		BluetoothGattService fff0 = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		fff0.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		fff0.addCharacteristic(notify);
		shadow.addDiscoverableService(fff0);
		// With the service discoverable and notification allowed on fff7, the app's discovery and
		// its descriptor write both succeed.
		shadow.allowCharacteristicNotification(notify);
		// Sees each acknowledged write before the app does.
		shadow.setGattCallback(new BluetoothGattCallback() {
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
				appCallback.onConnectionStateChange(g, status, state);
			}

			public void onServicesDiscovered(BluetoothGatt g, int status) {
				appCallback.onServicesDiscovered(g, status);
			}

			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				appCallback.onDescriptorWrite(g, d, status);
			}

			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				// The value is cloned so the logged frame keeps this write's bytes even if the
				// characteristic's array changes later.
				written.add(c.getValue().clone());
				// Recording before forwarding means a test woken by the app's next step already
				// sees this frame.
				appCallback.onCharacteristicWrite(g, c, status);
			}
		});
	}

	/** Shows the band, named {@code name}, to every LE scan the app has running. */
	public void advertise(String name) {
		shadowOf(device).setName(name);
		byte[] bytes = name.getBytes();
		// Builds one advertising structure: a length byte, a type byte, then the name. For
		// "hr1632" that is 8 bytes, with record[0] = 7.
		byte[] record = new byte[bytes.length + 2];
		record[0] = (byte) (bytes.length + 1);
		record[1] = 0x09; // complete local name
		System.arraycopy(bytes, 0, record, 2, bytes.length);
		// The callbacks are copied first, because an app callback may stop the scan and change the
		// list while it is being walked.
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			// Every advertisement is reported with a signal strength of -50.
			callback.onLeScan(device, -50, record);
		}
		idle();
	}

	/** Accepts the app's last connection attempt; fails if the app has made none. */
	public void connect() {
		if (gatt == null) {
			throw new IllegalStateException("the app never called connectGatt on " + address);
		}
		// Raises the connection to the app; service discovery and the descriptor write then follow
		// through the wrapper while the looper idles.
		shadowOf(gatt).notifyConnection(address);
		idle();
	}

	public List<byte[]> written() {
		return written;
	}

	/**
	 * Notifications bypass the wrapper: the app's callback is called directly on the test thread,
	 * then the looper is idled.
	 */
	public void reply(byte[] frame) {
		notify.setValue(frame);
		appCallback.onCharacteristicChanged(gatt, notify);
		idle();
	}

	public void disconnect() {
		shadowOf(gatt).notifyDisconnection(address);
		idle();
	}

	/** A 16-byte frame that starts with {@code bytes}; byte 15 is the sum of bytes 0 to 14. */
	public static byte[] frame(int... bytes) {
		byte[] frame = new byte[16];
		for (int i = 0; i < bytes.length; i++) {
			frame[i] = (byte) bytes[i];
		}
		// Only bytes 0 to 14 count, and the sum wraps within a byte. For example, frame(0x25,
		// 0x08, 0x30, 0x21, 0x15, 0x7f, 45, 0x2c, 0x01) sums to 364, stored as 0x6c. Bytes not
		// given stay zero.
		for (int i = 0; i < 15; i++) {
			frame[15] += frame[i];
		}
		return frame;
	}

	/** Whether the app has closed its connection to the band. */
	public boolean closed() {
		return shadowOf(gatt).isClosed();
	}

	public static void idle() {
		// Runs the tasks posted to the main looper that are due now, without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the app's work off it is done, for at most 10 seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Tries up to 200 rounds of 50 ms. The final assertion fails the test if the condition
		// still does not hold.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}
}

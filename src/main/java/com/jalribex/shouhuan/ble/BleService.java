/*
 * Keeps one BLE GATT connection (mgatt) to one device address and turns GATT callbacks into
 * app-wide broadcasts. Binding runs initAdapter, so mBluetoothAdapter exists before
 * initBluetoothDevice or ReccnnectBluetoothDevice opens a connection. bleGattCallback then drives
 * the rest. On connect it starts service discovery. After discovery it broadcasts so clients can
 * enable notifications. On disconnect it closes mgatt and, while NeedReconnect is true, reconnects
 * to the stored address. Writes go out singly, as a queue drained one item per acknowledged write,
 * or as two 16-byte packets whose second half waits for the next notification.
 */
package com.jalribex.shouhuan.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.jalribex.shouhuan.utils.MyLog;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public final class BleService extends Service {
	public final static String ACTION_GATT_CONNECTING = "com.smarttop.ble.service.ACTION_GATT_CONNECTING";
	public final static String ACTION_GATT_CONNECTED = "com.smarttop.ble.service.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.smarttop.ble.service.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.smarttop.ble.service.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.smarttop.ble.service.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.smarttop.ble.service.EXTRA_DATA";
	public final static String RFSTAR_CHARACTERISTIC_ID = "com.smarttop.ble.service.characteristic";
	public final static String ACTION_GAT_RSSI = "com.smarttop.ble.service.RSSI";
	public final static String Action_Connected="com.smarttop.ble.service.onDescriptorWrite";
	private static final String TAG = BleService.class.getSimpleName();

	/**
	 * Decides whether a disconnect leads to a new connection. It is cleared by disconnect() and by
	 * any write whose first byte is 0x47, and set back to true when a descriptor write succeeds.
	 */
	private boolean NeedReconnect = true;

	public boolean getNeedReconnect() {
		return NeedReconnect;
	}

	public void setNeedReconnect(boolean NeddReconnect) {
		this.NeedReconnect = NeddReconnect;
	}

	public HashMap<BluetoothDevice, BluetoothGatt> hasp = new HashMap<BluetoothDevice, BluetoothGatt>();
	private final static UUID NOTIY = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private final static UUID SERVICE_DATA = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private final static UUID DATA_Characteristic = UUID
			.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	public static BluetoothGattCharacteristic colorCharacteristic;
	private BluetoothGatt mgatt;
	private final IBinder kBinder = new LocalBinder();
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	private BluetoothManager bluetoothManager;
	private String address;
	private int discoverCount;
	
	@Override
	public IBinder onBind(Intent intent) {
		initAdapter();
		return kBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Needs onBind to have run first, since mBluetoothAdapter is only set in initAdapter. Any
	 * earlier connection is closed first, so a second call replaces the link rather than adding
	 * one.
	 */
	public void initBluetoothDevice(String MAC, Context context) {
		MyLog.i("开始连接");
		address = MAC;
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (mgatt != null) {
			mgatt.close();
		}
		mgatt = device.connectGatt(context, false, bleGattCallback);
		if (mgatt == null) {
			System.out.println(device.getAddress() + "gatt is null");
		}
	}

	private Handler handler = new Handler();
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Accepts only the stored address with a signal stronger than -90 dBm (rssi -70 gives
			// 70 and is accepted; -95 is skipped), and ignores devices advertising the name
			// DfuTarg.
			if (device.getAddress().equals(address) && Math.abs(rssi) < 90) {
				String name = Tools.decodeDeviceName(scanRecord);
				if (!TextUtils.isEmpty(name)) {
					if (name.equals("DfuTarg")) {
						return;
					}
				}
				if(mgatt==null){
				// Skipped while mgatt is set; the connect is posted to handler rather than run
				// inside the scan callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						mgatt = mBluetoothAdapter.getRemoteDevice(
								device.getAddress()).connectGatt(mContext, false,
								bleGattCallback);
						if (mgatt == null) {
							System.out.println("gatt is null ");
						}
					}
				});
				}
			}

		}
	};
	private boolean isScaning;
	private Context mContext;

	/**
	 * Stores the address and context that startScan, and so every later automatic reconnect,
	 * reuses.
	 */
	public void ReccnnectBluetoothDevice(String address, Context context) {
		MyLog.i("开始连接");
		this.address = address;
		mContext = context;
		startScan();
	}

	public String getDeviceAddress() {
		return this.address;
	}

	/**
	 * Connects straight to the stored address without scanning, and only while the adapter is
	 * enabled; otherwise nothing happens and no retry is scheduled.
	 */
	private void startScan() {
		if (mBluetoothAdapter.isEnabled()) {
			BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(address);
			mgatt = device.connectGatt(mContext, false, bleGattCallback);
		}
	}

	private BluetoothAdapter mBluetoothAdapter;

	private void initAdapter() {
		if (bluetoothManager == null) {
			// Kept across binds; if the system service is unavailable, mBluetoothAdapter stays
			// unset.
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return;
			}
		}
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}

	public void disconnect() {
		// Cleared before disconnecting, so the STATE_DISCONNECTED callback that follows closes
		// mgatt without reconnecting.
		NeedReconnect = false;
		if (mgatt != null) {
			mgatt.disconnect();
		}
	}
	
	/**
	 * Works on arrayGatts, not mgatt. Matches are collected and removed after the loop, so the
	 * list is never changed while it is iterated.
	 */
	public void disconnect(String mac) {
		ArrayList<BluetoothGatt> gats = new ArrayList<BluetoothGatt>();
		for (BluetoothGatt gatt : arrayGatts) {
			if (gatt != null)
				if (gatt.getDevice().getAddress().equals(mac)) {
					gats.add(gatt);
					gatt.close();
				}
		}
		arrayGatts.removeAll(gats);
	}
	
	/**
	 * Static, so shared by every instance. A connection is added when it connects with a status
	 * other than 133, and removed on disconnect or by disconnect(mac).
	 */
	private static ArrayList<BluetoothGatt> arrayGatts = new ArrayList<BluetoothGatt>();

	/**
	 * Calls the refresh method of BluetoothGatt by reflection and returns its result, or false if
	 * it can't be found or invoked.
	 */
	public boolean refreshDeviceCache(BluetoothGatt gatt) {
		try {
			Method method = gatt.getClass().getMethod(
					"refresh", new Class[0]);
			if (method != null) {
				return ((Boolean) method.invoke(
						gatt, new Object[0])).booleanValue();
			}
		} catch (Exception e) {
			Log.e("s", "An exception occured while refreshing device");
			return false;
		}
		return false;
	}

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	private BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				System.out.println("连接,开始搜索服务 " + status);
				
				// A connect reported with status 133 is dropped: mgatt is closed and a new
				// connection is opened at once. Any other status records the connection and starts
				// discovery.
				if (status == 133 ) {
					{
						mgatt.close();
						mgatt=null;
						startScan();
					}
				} else {
					arrayGatts.add(gatt);
					try {
						gatt.discoverServices();
						MyLog.i("连接,开始搜索服务");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Every disconnect, including one asked for by disconnect(), closes and forgets
				// mgatt before broadcasting, so later reads and writes see null and return.
				arrayGatts.remove(gatt);
				String action = ACTION_GATT_DISCONNECTED;
				if (mgatt != null) {
					mgatt.close();
					mgatt=null;
					MyLog.i("close");
				}
				broadcastUpdate(action);
				MyLog.i("断开");
				if (NeedReconnect) {
					startScan();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				String adress = gatt.getDevice().getAddress();
				String name = mBluetoothAdapter.getRemoteDevice(adress)
						.getName();
				// A device named DfuTarg gets the plain onDescriptorWrite action instead of
				// ACTION_GATT_SERVICES_DISCOVERED, so Bledevice's receiver doesn't set up
				// notifications on it.
				if (!TextUtils.isEmpty(name)) {
					if (name.equals("DfuTarg")) {
						broadcastUpdate("onDescriptorWrite");
					} else {
						broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
					}
				} else {
					broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
				}
				System.out.println("discover services " + status);
				discoverCount=0;
			} else {
				
				// Failed discovery is retried up to three times: discoverCount passes the test at
				// 0, 1 and 2, and the fourth failure only logs. Success resets the count.
				if(discoverCount++<3){
			          gatt.discoverServices();
				}
				Log.w("servieDiscovered", "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic, gatt
						.getDevice().getAddress());
				MyLog.i("onCharacteristicRead received: " + status
						+ Tools.byte2Hex(characteristic.getValue()));
			} else {
				Log.i("onCharacteristicRead", "onCharacteristicRead false "
						+ status + characteristic.toString());
			}

		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {

			if (status == BluetoothGatt.GATT_SUCCESS) {
				MyLog.i("onDescriptorWrite");
				// The only descriptor write sent is the notification enable, so success here
				// re-arms reconnect and announces the link as ready.
				NeedReconnect = true;
				broadcastUpdate(Action_Connected);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			if (mgatt == null) {

			} else {
				MyLog.i("notify " + gatt.getDevice().getAddress() + "  "
						+ Tools.byte2Hex(characteristic.getValue()));
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic, gatt
						.getDevice().getAddress());
				// A long command was split; send its second half once the first is answered
				if (NeedPacket) {
					writebBluetoothGattCharacteristic.setValue(secondPacket);
					mgatt.writeCharacteristic(writebBluetoothGattCharacteristic);
					NeedPacket = false;
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Each acknowledged write pulls the next queued item, so queued items go out strictly
			// one after another; a failed write ends the chain.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				characteristic.getValue();
				nextQueue();
			} else {
				MyLog.i("status" + status);
			}
		}
	};
	/**
	 * Set by writeValue(characteristic, queue) and never cleared. After it drains, every further
	 * successful write polls it, gets null and writes nothing.
	 */
	Queue<byte[]> queues;
	private byte[] firstPacket;
	private byte[] secondPacket;
	/**
	 * Set by writeByPacket and cleared once onCharacteristicChanged has sent secondPacket through
	 * writebBluetoothGattCharacteristic.
	 */
	private boolean NeedPacket;

	
	public void nextQueue() {
		byte[] data = null;
		if (queues != null)
			data = queues.poll();
		// Null data, from a missing or empty queue, makes writeValue(byte[]) return without
		// writing, which ends the chain.
		writeValue(data);
	}
	
	private long time;
/***********************************************指令方法**************************************************
********************************************************************************************************/
	public void readRssi(BluetoothDevice device) {
		mgatt.readRemoteRssi();
	}

	private void broadcastUpdate(String action) {
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	protected void broadcastUpdate(String action,
			BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(action);
		byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			intent.putExtra(RFSTAR_CHARACTERISTIC_ID, characteristic.getUuid()
					.toString());
		}
		sendBroadcast(intent);
	}

	private void broadcastUpdate(String action,
			BluetoothGattCharacteristic characteristic, String address) {
		Intent intent = new Intent(action);
		byte[] data = characteristic.getValue();
		byte[] payload = new byte[14];
		// Frames starting with 0xA9 carry a 14-byte payload after the header byte
		if (data != null && data.length > 0 && data[0] == (byte) 0xA9) {
			// Copies data[1..14]; a shorter frame leaves the rest of payload zero, e.g. a 6-byte
			// frame fills payload[0..4].
			for (int i = 0; i < 14 && i + 1 < data.length; i++) {
				payload[i] = data[i + 1];
			}
			intent.putExtra(EXTRA_DATA, payload);
		} else {
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
		}
		intent.putExtra(RFSTAR_CHARACTERISTIC_ID, characteristic.getUuid()
				.toString());
		intent.putExtra("BT-MAC", address);
		sendBroadcast(intent);
	}

	public void readValue(BluetoothDevice device,
			BluetoothGattCharacteristic characteristic) {
		if (mgatt == null) {
			MyLog.i("BluetoothGatt 没有初始化，所以不能读取数据");
			return;
		}
		try {
			// The device argument is not used. The read goes to mgatt after a 15 ms pause on the
			// calling thread, and its value returns through onCharacteristicRead as
			// ACTION_DATA_AVAILABLE.
			Thread.sleep(15);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mgatt.readCharacteristic(characteristic);
	}

	public void writeValue(BluetoothDevice device,
			BluetoothGattCharacteristic characteristic) {
		if (mgatt == null) {
			MyLog.e("BluetoothGatt 没有初始化，所以不能写入数据");
			return;
		}
		byte[] data = characteristic.getValue();
		if (data != null && data.length > 0 && data[0] == 0x47) {
			NeedReconnect = false;
		}
		MyLog.i("write" + Tools.byte2Hex(data));
		if (data == null) {
			MyLog.e("特征值为0 不能写入数据");
		} else if (data.length > 16) {
			writeByPacket(characteristic);
		} else {
			mgatt.writeCharacteristic(characteristic);
		}
	}

	public void writeValue(BluetoothGattCharacteristic characteristic,
			Queue<byte[]> queues) {
		if (mgatt == null) {
			MyLog.e("BluetoothGatt 没有初始化，所以不能写入数据");
			return;
		}
		// The characteristic argument is not used: every item is written by writeValue(byte[]) to
		// fff6 in service fff0.
		this.queues = queues;
		nextQueue();
	}

	private BluetoothGattCharacteristic writebBluetoothGattCharacteristic;

	private void writeByPacket(
			BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		// Splits a value longer than 16 bytes into two 16-byte frames. Both keep data[0]; the
		// second adds 0x10 to data[1]. Byte 2 holds data.length-2 capped at 24, bytes 3..14 hold
		// up to 12 body bytes, and byte 15 is SendData.getCrcValue of the frame. A 20-byte value
		// gives first data[2..13], then data[14..19] with zeros after, both with length 18. Bytes
		// beyond the 26th are not sent. Only the first frame is written here.
		writebBluetoothGattCharacteristic = bluetoothGattCharacteristic;
		NeedPacket = true;
		byte[] data = bluetoothGattCharacteristic.getValue();
		firstPacket = new byte[16];
		firstPacket[0] = data[0];
		secondPacket = new byte[16];
		secondPacket[0] = data[0];
		firstPacket[1] = data[1];
		secondPacket[1] = (byte) (data[1] + 0x10);
		firstPacket[2] = (byte) (data.length - 2 > 24 ? 24 : data.length - 2);
		System.arraycopy(data, 2, firstPacket, 3, 12);
		firstPacket[15] = SendData.getCrcValue(firstPacket);
		secondPacket[2] = (byte) (data.length - 2 > 24 ? 24 : data.length - 2);
		System.arraycopy(data, 14, secondPacket, 3,
				data.length > 26 ? 12 : (data.length - 14));
		secondPacket[15] = SendData.getCrcValue(secondPacket);
		bluetoothGattCharacteristic.setValue(firstPacket);
		mgatt.writeCharacteristic(bluetoothGattCharacteristic);
	}

	/**
	 * 本地打开Gatt服务 setCharacteristicNotification()和writeDescripter ()
	 * 具体哪一个特征值，由 BluetoothGattCharacteristic 控制
	 */
	public void setCharacteristicNotification(BluetoothDevice device,
			BluetoothGattCharacteristic bluetoothGattCharacteristic,
			boolean enable) {
		if (mgatt == null) {
			MyLog.e("setCharacteristicNotification  BluetoothGatt=null，所以不能发送使能数据");
			return;
		}
		// Enables local delivery, waits 20 ms, then writes ENABLE_NOTIFICATION_VALUE to the 2902
		// descriptor, whatever enable is. The result arrives in onDescriptorWrite.
		mgatt.setCharacteristicNotification(bluetoothGattCharacteristic, enable);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic
				.getDescriptor(NOTIY);
		if (descriptor == null) {
			MyLog.e("setCharacteristicNotification  descriptor=null，所以不能发送使能数据");
			return;
		}
		descriptor
				.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if (mgatt != null) {
			mgatt.writeDescriptor(descriptor);
		}

	}

	public List<BluetoothGattService> getSupportedGattServices() {
		List<BluetoothGattService> services = null;
		if (mgatt == null) {
			MyLog.e("getServices, gatt is null ");
			return services;
		}
		services = mgatt.getServices();
		return services;
	}

	private BluetoothGatt getBluetoothGatt(BluetoothDevice device) {
		return mgatt;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing NeedReconnect through disconnect() keeps the disconnect callback from
		// reconnecting before mgatt is closed.
		disconnect();
		if (mgatt != null) {
			mgatt.close();
		}
		MyLog.i("servicer destory");
	}

	public void writeValue(byte[] datas) {
		if (mgatt == null || datas == null) {
			return;
		}
		// The characteristic is looked up on each call. Nothing happens when there is no
		// connection, data is null, or fff0/fff6 hasn't been discovered.
		BluetoothGattService gattService = mgatt.getService(SERVICE_DATA);
		if (gattService != null) {
			BluetoothGattCharacteristic characteristic = gattService
					.getCharacteristic(DATA_Characteristic);
			if (characteristic != null) {
				if (datas[0] == 0x47) {
					NeedReconnect = false;
				}
				characteristic.setValue(datas);
				Log.i(TAG, "writeValue: " + Tools.byte2Hex(datas));
				mgatt.writeCharacteristic(characteristic);
			}
		}

	}
}

/*
 * Client-side base for one BLE device: it binds to BleService, listens for its broadcasts and
 * keeps the fff6 and fff7 characteristics found after discovery. With a MAC given, the bind
 * callback starts the connection. The receiver then waits for ACTION_GATT_SERVICES_DISCOVERED for
 * that MAC, picks out the characteristics and enables notifications on fff7, and at that point
 * isConnected becomes true. Reads and writes are forwarded to the bound service; exitAll
 * unregisters, disconnects and unbinds.
 */
package com.jalribex.shouhuan.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalribex.shouhuan.utils.MyLog;

import java.util.List;
import java.util.Queue;

public abstract class Bledevice {
	public String deviceName = null;

	public String deviceMac = null;

	public int bleDeviceType;

	public BluetoothGattCharacteristic shujuCharateristic, shishiCharateristic;

	protected Context context = null;

	protected BleService bleService = null;
	
	public BluetoothDevice device=null;
	
	private boolean isConncted;

	/**
	 * The binder arrives asynchronously, so bleService stays null for calls made right after
	 * construction.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			bleService = ((BleService.LocalBinder) service).getService();
			if (deviceMac != null) {
				bleService.initBluetoothDevice(deviceMac, context);
			}
		}
	};

	/**
	 * 这个用在连接前没有指定连接mac地址用的（就是蓝牙连接没有连上）
	 * 
	 * @param context
	 */
	public Bledevice(Context context) {
		this.context = context;
		MyLog.i("init device");
		registerReceiver();
		// serviceIntent is still null when the constructor runs, so each instance binds exactly
		// once.
		if (serviceIntent == null) {
			serviceIntent = new Intent(this.context, BleService.class);
			this.context.bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}

	}

	public Bledevice(Context context, String deviceMac) {
		this.deviceMac = deviceMac;
		this.context = context;
		registerReceiver();
		if (serviceIntent == null) {
			serviceIntent = new Intent(this.context, BleService.class);
			this.context.bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}

	}

	Intent serviceIntent;

	public void initServiceIntent() {
		if (serviceIntent == null) {
			serviceIntent = new Intent(context, BleService.class);
			context.bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * True once fff7 is found and its notification enable is requested, not on the bare GATT
	 * connect. It is cleared by the disconnect broadcast or by disconnectedDevice.
	 */
	public boolean isConnected() {
		return isConncted;
	}
	/**
	 * 重连
	 */
	public void reConnected() {
		if (bleService != null)
			bleService.ReccnnectBluetoothDevice(deviceMac, context);
	}

	public void readValue(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			MyLog.e("readValue characteristic is null");
			return;
		}
		bleService.readValue(device,characteristic);
	}

	public void writeValue(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			MyLog.e("writeValue characteristic is null");
			return;
		}
		if (bleService != null) {
			bleService.writeValue(device,characteristic);
		}
	}

	/**
	 * The service ignores the characteristic here and sends each queued item to fff6, one per
	 * acknowledged write.
	 */
	public void writeValue(BluetoothGattCharacteristic characteristic,
			Queue<byte[]> queue) {
		if (characteristic == null) {
			MyLog.e("writeValue characteristic is null");
			return;
		}
		if (bleService != null) {
			bleService.writeValue(characteristic, queue);
		}
	}

	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enable) {
		if (characteristic == null) {
			MyLog.e("Notification characteristic is null");
			return;
		}
		MyLog.i("set Notification ");
		bleService.setCharacteristicNotification(device,characteristic, enable);
	}

	public void disconnectedDevice() {
		// 断开蓝牙
		if (bleService != null) {
			bleService.disconnect();
			isConncted = false;
		}
	}

	public void exitAll() {
		// 释放资源
		ungisterReceiver();
		// Disconnects only while marked connected. serviceConnection is never reassigned, so
		// unbinding always happens.
		if (bleService != null && isConncted) {
			bleService.disconnect();
		}
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
		}
	}

	public void disconnect() {

	}

	protected IntentFilter bleIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BleService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BleService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BleService.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(BleService.ACTION_GAT_RSSI);
		intentFilter.addAction(BleService.ACTION_GATT_CONNECTING);
		return intentFilter;
	}


	private MyBroadcastReceiver gattUpdateRecevice;

	public void registerReceiver() {
		gattUpdateRecevice = new MyBroadcastReceiver();
		context.registerReceiver(gattUpdateRecevice, bleIntentFilter());
	}

	public void ungisterReceiver() {
		context.unregisterReceiver(gattUpdateRecevice);
	}

	protected void discoverCharacteristicsFromService() {

	};

	private boolean isAuto;

	private class MyBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(intent
					.getAction())) {
				if (bleService == null)
					return;
				String address = bleService.getDeviceAddress();
				// Every registered Bledevice receives each broadcast, so an instance ignores
				// discovery for any address other than its deviceMac.
				if (address == null || !address.equals(deviceMac))
					return;
				List<BluetoothGattService> gattServices;
				gattServices = bleService.getSupportedGattServices();
				if (gattServices != null) {
					for (BluetoothGattService service : gattServices) {
						for (BluetoothGattCharacteristic characteristic : service
								.getCharacteristics()) {
							// Matches on a substring of the UUID text; if several services carry a
							// match, the last one wins.
							if (characteristic.getUuid().toString()
									.contains("fff6")) {
								shujuCharateristic = characteristic;
							} else if (characteristic.getUuid().toString()
									.contains("fff7")) {
								// Notifications on fff7 mark the device as connected
								shishiCharateristic = characteristic;
								setCharacteristicNotification(
										shishiCharateristic, true);
								isConncted = true;
							}
						}
					}
				}
			} else if (BleService.ACTION_GATT_DISCONNECTED.equals(intent
					.getAction())) {
				isConncted = false;
			}
		};
	}
}

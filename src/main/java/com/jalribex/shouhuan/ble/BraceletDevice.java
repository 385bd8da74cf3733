/*
 * A Bledevice for the band that connects through the inherited bleService and writes commands into
 * the inherited shujuCharateristic, either one at a time or as a queue handed to writeValue.
 */
package com.jalribex.shouhuan.ble;

import android.content.Context;

import java.util.Queue;

/**
 * 手环设备：绑定BleService后连接手环，命令写入fff6
 */
public class BraceletDevice extends Bledevice {

	public BraceletDevice(Context context, String deviceMac) {
		super(context, deviceMac);
	}

	/**
	 * 连接指定mac地址的手环
	 */
	public void connected(String mac) {
		// The address is stored even while bleService is null, and in that case no connection is
		// started.
		deviceMac = mac;
		if (bleService != null) {
			bleService.initBluetoothDevice(mac, context);
		}
	}

	/**
	 * 发送一条命令
	 */
	public void sendData(byte[] data) {
		if (shujuCharateristic != null) {
			shujuCharateristic.setValue(data);
		}
		writeValue(shujuCharateristic);
	}

	/**
	 * 发送多条命令，每次写入成功后发送下一条
	 */
	public void writeQueue(Queue<byte[]> queue) {
		writeValue(shujuCharateristic, queue);
	}
}

/*
 * Keeps the device order in the caller's list and the latest name and RSSI per address in two
 * maps. addDevice uses the name map's keys to decide whether a device is new, and getView reads
 * both maps by address for each row. clear empties all three so the next scan starts fresh.
 */
package com.jalribex.shouhuan.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jstyle.nologin.smarttop.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bands found by a scan, one row per address with the advertised name and the signal strength.
 */
public class ScanDeviceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BluetoothDevice> devices;
	private HashMap<String, String> names = new HashMap<String, String>();
	private HashMap<String, Integer> rssis = new HashMap<String, Integer>();

	public ScanDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
		inflater = LayoutInflater.from(context);
		// The list is the caller's own object, not a copy, so clear and addDevice change it for
		// the caller too.
		this.devices = devices;
	}

	public void clear() {
		devices.clear();
		names.clear();
		rssis.clear();
		notifyDataSetChanged();
	}

	/**
	 * A device seen again keeps its row; its name and signal are updated.
	 */
	public void addDevice(BluetoothDevice device, int rssi, String name) {
		String address = device.getAddress();
		// A device goes into the list only the first time its address is seen; two reports from
		// one address give one row, showing the second report's name and RSSI.
		if (!names.containsKey(address)) {
			devices.add(device);
		}
		names.put(address, name);
		rssis.put(address, rssi);
		notifyDataSetChanged();
	}

	public String getName(BluetoothDevice device) {
		return names.get(device.getAddress());
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public BluetoothDevice getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_scandevice, parent, false);
		}
		BluetoothDevice device = devices.get(position);
		((TextView) convertView.findViewById(R.id.textView_scandevice_name)).setText(getName(device));
		((TextView) convertView.findViewById(R.id.textView_scandevice_rssi)).setText(rssis.get(device.getAddress()) + " dBm");
		return convertView;
	}
}

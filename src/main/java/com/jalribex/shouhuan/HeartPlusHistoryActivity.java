/*
 * Registers a receiver for the BLE service's data broadcast before sending the 0x2f request, so
 * the receiver is in place before any reply. Each matching reply appends one list row per nonzero
 * heart rate, so several replies add rows in arrival order. The receiver is unregistered in
 * onDestroy.
 */
package com.jalribex.shouhuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.SendData;

/**
 * Today's heart history: asks the band with 0x2f and lists the heart rates of its replies, bytes
 * 1 to 14 of each, where 0 means no measurement.
 */
public class HeartPlusHistoryActivity extends BaseActivity {
    private ArrayAdapter<String> adapter;
    private MyRecevier receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hearthistory);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.listView_hearthistory)).setAdapter(adapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smarttop.ble.service.ACTION_DATA_AVAILABLE");
        receiver = new MyRecevier();
        registerReceiver(receiver, filter);
        if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
            // Asks with argument 0; without a connected device no request goes out and the list
            // stays empty.
            HomeActivity.mDevice.sendData(SendData.getHeartPlusHistory(0));
        }
    }

    class MyRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] value = intent.getByteArrayExtra("com.smarttop.ble.service.EXTRA_DATA");
            // Replies shorter than 15 bytes or with another first byte are ignored. Bytes 1 to 14
            // each go through ResolveData.getLowValue, and a result of 0 adds no row.
            if (value != null && value.length > 14 && value[0] == 0x2f) {
                for (int i = 1; i < 15; i++) {
                    int heart = ResolveData.getLowValue(value[i]);
                    if (heart != 0) {
                        adapter.add(getString(R.string.hearthistory_item, heart));
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}

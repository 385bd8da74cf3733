/*
 * Lists five stored clocks and refreshes them from the device. getClock asks the device for one
 * clock by index, and the receiver passes each 0x24 reply to resloveValue, which updates the
 * adapter and requests the next index until five have arrived. Tapping a row opens
 * ClockSettingActivity with that clock. On RESULT_OK the list is reloaded from WeekDao and, if the
 * time or days changed, the new clock is sent to a connected device. finish writes the first five
 * adapter items back to the database.
 */
package com.jalribex.shouhuan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.adapter.ClockAdapter;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.db.WeekDao;
import com.jalribex.shouhuan.entity.Clock;
import com.jalribex.shouhuan.fragment.Frangmentb018;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.SendData;

import java.util.ArrayList;

public class ClockActivity extends BaseActivity {

	private MyTitleView titleView;
	private ListView listView;
	private ClockAdapter clockAdapter;
	private WeekDao weekDao;

	private ArrayList<Clock> datas;

	private MyRecevier receiver;
	private Clock sendclock;
	private int sendPostion;
	/**
	 * Index of the clock currently being requested; runs from 0 to 4 and wraps to 0 after the
	 * fifth reply.
	 */
	private int clockId;
	private String[] weeks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock);
		weekDao=new WeekDao(this);
		registerFilter();
		initView();
		initData();
	}

	private void initData() {
		getClock(clockId);
	}


	private void initView() {
		titleView=(MyTitleView) findViewById(R.id.myTitleView_clock);
		listView=(ListView) findViewById(R.id.listView_clock);
		datas=weekDao.findAllClocks();
		clockAdapter=new ClockAdapter(this,datas);
		listView.setAdapter(clockAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				Intent intent=new Intent(ClockActivity.this,ClockSettingActivity.class);
				sendclock=clockAdapter.getItem(position);
				// Remembered so onActivityResult can compare the edited clock with the one that
				// was sent.
				sendPostion = position;
				Bundle bundle=new Bundle();
				bundle.putSerializable("clock", sendclock);
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode== Activity.RESULT_OK){
			//从数据库取得更新
			datas=weekDao.findAllClocks();
			Clock newClock=datas.get(sendPostion);
			clockAdapter.updateClock(datas);
			//是否跟之前的时间一样
			if(newClock.getTime().equals(sendclock.getTime())&&newClock.getDay().equals(sendclock.getDay())){
			}else {
				if (HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()){
					byte[] value=SendData.clockData(newClock,newClock.getFlag()==1);
					HomeActivity.mDevice.sendData(value);
				}

			}
		}
		initData();
	}
	
	private void registerFilter(){
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.smarttop.ble.service.ACTION_DATA_AVAILABLE");
		receiver=new MyRecevier();
		registerReceiver(receiver, filter);
	}
	
	class MyRecevier extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.smarttop.ble.service.ACTION_DATA_AVAILABLE")){
				byte[] value=intent.getByteArrayExtra("com.smarttop.ble.service.EXTRA_DATA");
				// At least 12 bytes are needed because resloveValue reads indexes up to 11.
				if(value!=null&&value.length>=12&&value[0]==0x24){
					resloveValue(value);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	public void resloveValue(byte[] value){
		Clock clock=new Clock();
		clock.setId(clockId);
		int flag=value[2]==0?0:1;
		String h=ResolveData.ByteToHexString(value[3]);
		String m=ResolveData.ByteToHexString(value[4]);
		String time=h+":"+m;
		clock.setFlag(flag);
		clock.setTime(time);
		String day="";
		// Bytes 5 to 11 mark the weekdays, and each set byte appends its index; e.g. 1 at bytes 5
		// and 7 gives day "02".
		for (int i = 0; i < 7; i++) {
			if(value[i+5]==1){
				day+=i;
			}
		}
		clock.setDay(day);
		clockId++;
		clockAdapter.update(clock);
		// After the fifth clock the sequence stops and the index resets; otherwise the next clock
		// is requested.
		if (clockId>=5){
			clockId=0;
		}else {
			getClock(clockId);
		}
	}
	
	public void getClock(int id){
		byte[] value=new byte[16];
		value[0]=0x24;
		value[1]=(byte) id;
		// The last byte is the byte sum of the first two, e.g. id 3 gives 0x24+3 = 0x27; bytes 2
		// to 14 stay zero.
		value[15]=(byte) (value[0]+value[1]);
		// Frangmentb018's device is preferred; HomeActivity's is used only when the first is null.
		if (Frangmentb018.mDevice!=null) {
			Frangmentb018.mDevice.sendData(value);
		}else if (HomeActivity.mDevice!=null){
			HomeActivity.mDevice.sendData(value);
		}

	}

	@Override
	public void finish() {
		super.finish();
		for (int i = 0; i < 5; i++) {
			weekDao.updateClock(clockAdapter.getItem(i));
		}
	}
}

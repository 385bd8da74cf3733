/*
 * Builds the settings screen for the paired band and keeps its controls in step with the device.
 * onCreateView loads preferences, registers a broadcast receiver and wires each control in
 * initView. onResume and onHiddenChanged then ask the device for its current settings through
 * getDistanceUnit. The device's replies arrive in MyRecevier, which checks the matching radio
 * button or switch, while user changes go out one command at a time through setValue. The
 * isRecevier flag, shared by the receiver and setValue, stops the checks made while syncing from
 * being sent back to the device.
 */
package com.jalribex.shouhuan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.customview.MyCicleView;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.ShSwitchView;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.ShareTools;

import java.util.LinkedList;
import java.util.Queue;

public class UserinfoActivity extends Fragment implements View.OnClickListener ,ShareTools.ShareListener, MyTitleView.TitleRightOnclikListener{
	
	private MyTitleView titleView;
	private Button bt_bondDevice,bt_toRemind;
	private RadioGroup radioGroup_Display;
	private AlarmManager alarmManager;
	private ShSwitchView shSwitchView;
	private MyRecevier receiver;
	/**
	 * Set true when the distance reply arrives and false when the connection-alarm reply arrives,
	 * so setValue stays silent while the receiver is rewriting the controls.
	 */
	boolean isRecevier;
	/**
	 * Preference file holding the pairing address, device type and login state read below.
	 */
	private String spName = "jstyle_userinfo";
	private String DEVICE_NAME = "device_name";

	private String qq = "QQ";
	private ShareTools shareTools;
	private String DEVICE_MAC="address";
	private String TOKEN = "token";
	private String OPENID = "openid";
	private String sit = "sit";
	private String loginType = "login_type";
	private String DEVICE_TYPE="device_type";
	private String deviceAddress;
	private SharePrefenceUtils spUtils;
	private int DeviceType;
	private int handType;
	private int DEVICE_B018 = 5;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.activity_userinfo, null);
	spUtils = new SharePrefenceUtils(getActivity(), spName);
	shareTools = new ShareTools(getActivity());
	shareTools.setShareListener(this);
	alarmManager = (AlarmManager) getActivity().getSystemService(
	Context.ALARM_SERVICE);
	// Registered on each view creation and released in onDestroyView.
	registerFilter();
	initView(view);
	return view;
}

@Override
public void onDestroyView() {
	super.onDestroyView();
	getActivity().unregisterReceiver(receiver);
}
@Override
public void onResume() {
	super.onResume();
	deviceAddress = spUtils.getSpString(DEVICE_MAC);
	DeviceType = spUtils.getSpInteger(DEVICE_TYPE);
	// An empty stored address means no band is paired, so the button label is cleared instead of
	// showing Paired.
	if (!TextUtils.isEmpty(deviceAddress)) {
		bt_bondDevice.setText(getString(R.string.Paired));
	} else {

		bt_bondDevice.setText("");
		
	}
	
	bt_toRemind.setVisibility(View.VISIBLE);
	changeTitleViewDisplay();
	// A hidden fragment skips the query; onHiddenChanged issues it once the fragment is shown
	// again.
	if (!isHidden()) {
		getDistanceUnit();
	}
}

@Override
public void onHiddenChanged(boolean hidden) {
	super.onHiddenChanged(hidden);
	if (!hidden) {
		getDistanceUnit();
	}
}

/**
 * 控制是否显示头像和退出按钮
 */
private void changeTitleViewDisplay() {
	// The stored login type decides what the title view shows; rightOnclick resets it to 0 on
	// logout.
	int login = spUtils.getSpInteger(loginType);
	titleView.showLoginStatus(login);

}

private void initView(View view) {
	rg_distance = (RadioGroup) view.findViewById(R.id.rg_distance);
	rg_TimeMode = (RadioGroup) view.findViewById(R.id.rg_timeMode);
	rg_distance
			.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group,
						int checkedId) {
					// Km gives 0 and any other button gives 1, the same encoding MyRecevier reads
					// back from value[1].
					unitMode = (checkedId == R.id.rb_unit_km ? 0 : 1);
					setValue(SendData.setDistanceUnit(unitMode));

				}
			});
	rg_TimeMode
			.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
					// 12-hour gives 0 and 24-hour gives 1, mirroring the check in MyRecevier.
					timeMode = (checkedId == R.id.rb_timeMode_12 ? 0 : 1);
					setValue(SendData.setTimeMode(timeMode));
				}
			});
	radioGroup_Display = (RadioGroup) view.findViewById(R.id.rg_display);
	radioGroup_Display
			.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
					// Here horizontal is 1 and vertical 0, the same mapping changeRgDisplay
					// applies to incoming replies.
					int displayState = (checkedId == R.id.rb_display_horizontal ? 1
							: 0);
					setValue(SendData.setDisplayState(displayState));
				}
			});
	shSwitchView = (ShSwitchView) view
			.findViewById(R.id.switchView_ble_con_alarm);
	shSwitchView
			.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

				@Override
				public void onSwitchStateChange(boolean isOn) {
					setValue(SendData.setBleComAlarmStatus(isOn));
				}
			});
	view.findViewById(R.id.button_usersetting_device_info).setOnClickListener(this);
	view.findViewById(R.id.button_userinfo_set).setOnClickListener(this);
	bt_toRemind = (Button) view.findViewById(R.id.button_userinfo_sport);
	bt_toRemind.setOnClickListener(this);
	titleView = (MyTitleView) view.findViewById(R.id.myTitleView_usersetting);
	titleView.setbackground(R.drawable.userinfo_title);
	// This is the same view registered as a click target above; it is kept as a Button so onResume
	// can relabel it.
	bt_bondDevice = (Button) view
			.findViewById(R.id.button_usersetting_device_info);
	Drawable drawable = getResources().getDrawable(
			R.drawable.title_left);
	titleView.setTitleLeftDrawable(drawable);
	titleView.setRightListener(this);
	titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
		
		@Override
		public void leftOnclick() {
			// The host activity's layout must contain the sliding menu; the left title icon opens
			// or closes it.
			SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
			menu.toggle();
		}
	});
	titleView.setHeadViewVisable();
	// If no saved picture is found, the bundled default head image is used instead.
	Bitmap bm = ImageUtils.findHeadBitmap(getActivity());
	if (bm == null) {
		bm = BitmapFactory
				.decodeResource(getResources(), R.drawable.jstyle_head);
	}
	view.findViewById(R.id.button_to_camera).setOnClickListener(this);
	
	MyCicleView cicleView = new MyCicleView(bm);
	titleView.setHeadView(cicleView);
}

RadioGroup rg_distance,rg_TimeMode;
int unitMode;
int timeMode;

/**
 * A command is sent only when a device exists, is connected and no sync reply sequence is in
 * progress; otherwise the change is dropped and nothing stores it for later.
 */
private void setValue(byte[] data) {
	if (HomeActivity.mDevice != null&&HomeActivity.mDevice.isConnected()) {// 同步数据
		if (!isRecevier)
		HomeActivity.mDevice.sendData(data);
	}
}
/**
 * Queues four read requests in order: distance unit, time mode, display state, then connection
 * alarm. The first and last replies set and clear isRecevier, so this order must stay. Only the
 * device's existence is checked, not its connection.
 */
private void getDistanceUnit(){
	if (HomeActivity.mDevice != null) {// 同步数据
		Queue<byte[]> values = new LinkedList<byte[]>();
		values.offer(SendData.getDistanceUnit());
		values.offer(SendData.getTimeMode());
	values.offer(SendData.getDisplayState());
	values.offer(SendData.getBleConAlarmStatus());
		HomeActivity.mDevice.writeQueue(values);
	}
}
private void getTimeMode(){
	if (HomeActivity.mDevice != null) {// 同步数据
		HomeActivity.mDevice.sendData(SendData.getTimeMode());
	}
}


/**
 * Schedules an hourly RTC_WAKEUP broadcast starting at DateUtil.getAlarmTime, or cancels it.
 * Cancel finds the same alarm because the action, category and request code 0 match the ones used
 * when scheduling.
 */
protected void setAlarm(boolean isOn) {
	Intent intent = new Intent("android.intent.action.ALARM_RECEIVER");
	intent.addCategory("android.intent.category.jstylelife");
	PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0,
			intent, 0);
	if (isOn)
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				DateUtil.getAlarmTime(getActivity()),
				AlarmManager.INTERVAL_HOUR, sender);
	else {
		alarmManager.cancel(sender);
	}
}

/**
 * Public so the head image can be redrawn after the saved picture changes, with the same fallback
 * as initView.
 */
public void changeHeadView(){
	Bitmap bm = ImageUtils.findHeadBitmap(getActivity());
	if (bm == null) {
		bm = BitmapFactory
				.decodeResource(getResources(), R.drawable.jstyle_head);
	}
	MyCicleView cicleView = new MyCicleView(bm);
	titleView.setHeadView(cicleView);
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.button_usersetting_device_info:
		Intent device = new Intent(getActivity(),
				ChoseDeviceActivity.class);
		device.putExtra("isShow", true);
		startActivity(device);

		break;
	case R.id.button_userinfo_set:
		Intent intent = new Intent(getActivity(),
				SetUserInfoActivity.class);
		intent.putExtra("isShow", true);
		startActivity(intent);
		break;
	case R.id.button_userinfo_sport:
		Intent sport = new Intent(getActivity(),RemindActivity.class);
		startActivity(sport);
		break;
	case R.id.button_to_camera:
		Intent camera = new Intent(getActivity(),CameraActivity.class);
		startActivity(camera);
		// The camera screen is started first, then the band is told to enable its camera mode if a
		// device object exists.
		enableDeviceCamera();
		break;

	default:
		break;
	}

}

private void enableDeviceCamera() {
	if (HomeActivity.mDevice != null) {// 同步数据
		HomeActivity.mDevice.sendData(SendData.enableCamera(true));

	}
	
}
@Override
public void ShareSuccess(String userName, String headUrl) {
	
}

@Override
public void ShareFailed() {
	
	
}

@Override
public void rightOnclick() {
	// To log out, the login type is reset, this fragment is removed through the host (which must
	// be a MainFragmentActivity), and the host is replaced by the login screen. This launch goes
	// through the activity directly, so the slide transition below is not applied.
	spUtils.setSpInteger(loginType, 0);
	((MainFragmentActivity) getActivity()).removeFrangment();
	 Intent intent = new Intent(getActivity(),LoginActivity.class);
	 getActivity().startActivity(intent);
	 getActivity().finish();
}
@Override
public void startActivity(Intent intent) {
	super.startActivity(intent);
	getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
}

/**
 * A value of 1 checks horizontal; any other value checks vertical.
 */
private void changeRgDisplay(int displayStatus) {
	radioGroup_Display.check(displayStatus == 1 ? R.id.rb_display_horizontal
			: R.id.rb_display_vertical);

}
private void registerFilter() {
	IntentFilter filter = new IntentFilter();
	// Only this action is filtered, so onReceive sees data broadcasts alone.
	filter.addAction("com.smarttop.ble.service.ACTION_DATA_AVAILABLE");
	receiver = new MyRecevier();
	getActivity().registerReceiver(receiver, filter);

}
class  MyRecevier extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// value[0] selects which setting the reply carries and value[1] holds its value, read with
		// the same encodings the listeners in initView send.
		if (intent.getAction().equals("com.smarttop.ble.service.ACTION_DATA_AVAILABLE")) {
			byte[] value = intent.getByteArrayExtra("com.smarttop.ble.service.EXTRA_DATA");
			if(value[0]==(byte)0x4f){
				isRecevier=true;
				// Checking the group fires its listener, which calls setValue; isRecevier set just
				// above keeps that from sending the value back.
				rg_distance.check(value[1]==0?R.id.rb_unit_km:R.id.rb_unit_mile);
			}else if(value[0]==(byte)0x38){
				rg_TimeMode.check(value[1]==0?R.id.rb_timeMode_12:R.id.rb_timeMode_24);
			}else if(value[0]==(byte)0x92){
				changeRgDisplay(value[1]);
			}else if(value[0]==(byte)0x96){
				shSwitchView.setOn(value[1]==1);
				// This is the last reply of the getDistanceUnit queue, so sending is enabled
				// again.
				isRecevier=false;
			}
		}
	}
	
}
}

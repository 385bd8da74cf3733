/*
 * Drives a settings screen that reads the firmware version and hand/light settings from a
 * connected bracelet and runs firmware updates. On creation it registers two receivers, and
 * checkUpdate asks the bracelet for its version. The reply arrives in mUpdateReceiver, which
 * queries a server on a worker thread and, through the handler, marks the update button. Pressing
 * the button downloads the file; startUpdate then either starts DddService at once, or sends a
 * command, waits for a disconnect, scans for a device advertising "DfuTarg" and starts the service
 * for it. Progress and error broadcasts from the service drive updateProgressBar and a retry
 * dialog, with state shared through fields such as mFilePath, downUrl, new_version and the
 * "updatePath" preference.
 */
package com.jalribex.shouhuan.dfu;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.AdviceActivity;
import com.jalribex.shouhuan.HelpActivity;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.ShSwitchView;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.NetUtils;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * A Fragment despite the name, and the click listener for the update button, the help, advice,
 * phone, restart and factory-reset rows, and the two phone-dialog buttons.
 */
public class  OtaActivity extends Fragment implements View.OnClickListener {

	private static final int SELECT_FILE_REQ = 1;
	private static final String EXTRA_URI = "uri";

	/**
	 * Wait dialog shown by startUpdate; it is cancelled by a 30-second timer, by the connecting
	 * state in updateProgressBar, or on a DFU error.
	 */
	private ProgressDialog dialog;
	private TextView mTextPercentage;
	private ProgressBar mProgressBar;
	private String mFilePath;
	private Uri mFileStreamUri;
	private int mFileType;

	private MyTitleView titleView;

	private RadioGroup radioGroup_hand;
	private RadioButton rbRight;
	private RadioButton rbLeft;
	private ShSwitchView shSwitchView;
	private int handType;
	private TipsDialog phoneDialog;

	private Button bt_ota;
	private TextView bt_version;

	private ProgressDialog downDialog;

	/**
	 * Message codes handled by handler; worker threads send these instead of touching views, so
	 * each value must stay distinct.
	 */
	private int NEEDUPDATE = 15;
	private int UPDATEPRED = 14;
	private int TIMEOUT = 13;
	private int UPDATE_FAILED = 12;

	private URL url;
	private String downUrl;
	private String new_version;
	/**
	 * handleMessage runs on the thread of the looper this Handler was built with, so the download
	 * thread and the server-query thread post here to change the button and dialogs. The
	 * NEEDUPDATE text is later compared in onClick, so it serves as the "update available" flag.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == NEEDUPDATE) {
				bt_ota.setText(getResources().getString(
						R.string.New_Version_Found));
				bt_ota.setTextColor(Color.parseColor("#f53535"));

			} else if (what == UPDATEPRED) {
				// downDialog is only created in downUpdateFile, so UPDATEPRED and TIMEOUT expect a
				// download to have started first.
				downDialog.dismiss();
				startUpdate();
			} else if (what == TIMEOUT) {
				downDialog.dismiss();
				Toast.makeText(getActivity(),
						getResources().getString(R.string.connection_timeout),
						Toast.LENGTH_SHORT).show();
			}else if (what==UPDATE_FAILED){
				showReUpdateDialog();
			}
		};
	};
	private BluetoothAdapter mAdapter;
	static final int REQUEST_ENABLE_BT = 2;

	private BraceletDevice device;
	private SharePrefenceUtils spUtils;
	private String spName = "jstyle_userinfo";
	private int deviceType;
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;
	private int DEVICE_B005 = 2;
	private String DEVICE_TYPE = "device_type";
	protected String version;
	protected String sendType;
	/**
	 * Passed unchanged as the file-type extra in sendHex.
	 */
	private int mFileTypeTmp =4;
	private static final String TAG = "OtaActivity";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ota, null);

		// The adapter is kept for getRemoteDevice in startUpdate and for starting and stopping LE
		// scans.
		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mAdapter = bluetoothManager.getAdapter();

		//做蓝牙升级时需要


		final IntentFilter filter = new IntentFilter();
		// One filter serves both receivers: DFU progress and error go through
		// LocalBroadcastManager to mDfuUpdateReceiver, while BLE data and disconnects go through
		// the activity context to mUpdateReceiver; each ignores actions that are not its own. Both
		// are unregistered in onDestroy.
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		filter.addAction("com.smarttop.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.smarttop.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.smarttop.ble.service.ACTION_GATT_DISCONNECTED");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDfuUpdateReceiver, filter);
		getActivity().registerReceiver(mUpdateReceiver, filter);

		// device stays null when HomeActivity has no bracelet, and startUpdate then does nothing.
		if (HomeActivity.mDevice != null) {
			device = HomeActivity.mDevice;
		}
		spUtils = new SharePrefenceUtils(getActivity(), spName);
		initView(view);
		return view;
	}

	/**
	* 重新升级
	* */
	protected void showReUpdateDialog() {
		// Not cancelable, so the only way out is OK, which restarts DddService for the bracelet
		// MAC under the name "DfuTarg" and reuses the mFilePath set by the previous startUpdate.
		new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.Click_to_upgrade))
				.setTitle(getResources().getString(R.string.Firmware_update_fail))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sendHex("DfuTarg", device.deviceMac);
							}
						}).create().show();

	}


	private void initView(View view) {
		TextView bt_app_version = (TextView) view.findViewById(R.id.button_app_version);

		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		// On NameNotFoundException the app-version label keeps its layout text.
		try {
			packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
			versionName = packageInfo.versionName;
			bt_app_version.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_ota);
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("Please wait.....");
		dialog.setCanceledOnTouchOutside(false);
		mTextPercentage = (TextView) view
				.findViewById(R.id.textviewProgress);
		mProgressBar = (ProgressBar) view
				.findViewById(R.id.progressbar_file);

		bt_ota = (Button) view.findViewById(R.id.button_ota);
		bt_ota.setOnClickListener(this);
		bt_version = (TextView) view.findViewById(R.id.button_version);

		Drawable drawable = getResources().getDrawable(
				R.drawable.menu_left_black);
		titleView.setTitleLeftDrawable(drawable);
		titleView
				.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
					@Override
					public void leftOnclick() {
						SlidingMenu slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
						slidingMenu.toggle();
					}
				});

		radioGroup_hand = (RadioGroup) view.findViewById(R.id.rg_hrMode);
		rbRight = (RadioButton) view.findViewById(R.id.rb_hand_right);
		rbRight
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// isRecevice is true while mUpdateReceiver applies the state the bracelet
						// reported, so these listeners send only user changes back, never echoes
						// of the device's own values.
						if (isChecked && !isRecevice) {
							Log.i(TAG, "onCheckedChanged: right");
							// handType 0 means right and 1 means left, matching how the reply byte
							// is read in mUpdateReceiver; the switch listener reuses the last
							// value.
							handType = 0;
							byte[] setHandStatus = SendData.setHandStatus(true, handType);
							setValue(setHandStatus);
						}

					}
				});
		rbLeft = (RadioButton) view.findViewById(R.id.rb_hand_left);
		rbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked&&!isRecevice) {
					handType = 1;
					Log.i(TAG, "onCheckedChanged: left");
					byte[] setHandStatus = SendData.setHandStatus(true, handType);
					setValue(setHandStatus);
				}

			}
		});
		shSwitchView = (ShSwitchView) view
				.findViewById(R.id.switchView_ble_con_alarm);
		shSwitchView
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
					@Override
					public void onSwitchStateChange(boolean isOn) {
						Log.i(TAG, "onSwitchStateChange: "+isOn);
						if (!isRecevice) {
							// The switch sends the light state together with the current hand, so
							// both are always written in one command.
							byte[] setHandStatus = SendData.setHandStatus(isOn, handType);
							setValue(setHandStatus);
						}
					}
				});
		// Sends the version query as soon as the views exist; the answer comes back through
		// mUpdateReceiver.
		checkUpdate();

		view.findViewById(R.id.bt_about_problem).setOnClickListener(this);
		view.findViewById(R.id.bt_about_advice).setOnClickListener(this);
		view.findViewById(R.id.bt_about_phone).setOnClickListener(this);
		view.findViewById(R.id.bt_about_restart).setOnClickListener(this);
		view.findViewById(R.id.bt_about_resetFactory)
				.setOnClickListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		final LocalBroadcastManager manager = LocalBroadcastManager
				.getInstance(getActivity());
		manager.unregisterReceiver(mDfuUpdateReceiver);

		getActivity().unregisterReceiver(mUpdateReceiver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Queries again each time the fragment is shown, since the receivers ignore data while
			// it is hidden.
			checkUpdate();
		}


	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void checkUpdate() {
		// The query is sent only when HomeActivity.mDevice is connected; otherwise nothing happens
		// and the button keeps its previous text.
		deviceType = spUtils.getSpInteger(DEVICE_TYPE);
		if (HomeActivity.mDevice != null
				&& HomeActivity.mDevice.isConnected()) {
			HomeActivity.mDevice.sendData(SendData.checkNeedUpdate());
		}
	}

	private void startUpdate() {
		if (device != null && device.isConnected()) {
			// The stored "updatePath" holds only the file name written by downUpdateFile; the
			// directory comes from ImageUtils.UPDATEPATH.
			mFilePath = ImageUtils.UPDATEPATH
					+ spUtils.getSpString("updatePath");
			File file = new File(mFilePath);
			if (!file.exists()) {
				Toast.makeText(getActivity(),
						getString(R.string.update_file_not_found),
						Toast.LENGTH_SHORT).show();
				return;
			}
			BluetoothDevice remoteDevice = mAdapter
					.getRemoteDevice(device.deviceMac);
			String name = remoteDevice.getName();
			// A bracelet already advertising "DfuTarg" is updated directly. Otherwise it is first
			// sent the 16-byte command below, and the update resumes from mUpdateReceiver on
			// disconnect, through a scan.
			if (name != null && name.equals("DfuTarg")) {
				// 直接升级
				sendHex(device.deviceName, device.deviceMac);

			} else {
				byte[] dfuCmd = new byte[16];
				dfuCmd[0] = 0x47;
				dfuCmd[1] = 0x55;
				dfuCmd[2] = (byte) 0xaa;
				dfuCmd[3] = 0x5a;
				dfuCmd[4] = (byte) 0xa5;
				// Bytes 5 to 14 stay zero.
				for (int i = 5; i < 15; i++) {
					dfuCmd[i] = 0;
				}
				int tmp=0;
				// Byte 15 is the low eight bits of the sum of bytes 0 to 14. Here the signed bytes
				// 71, 85, -86, 90 and -91 sum to 69; unsigned, 71+85+170+90+165 = 581 and 581 mod
				// 256 = 69, so byte 15 is 0x45 either way.
				for (int i = 0; i < 15; i++) {
					tmp=tmp+dfuCmd[i];//数组求和
				}
				dfuCmd[15] = (byte) tmp;//取低八位
				device.sendData(dfuCmd);


			}
			dialog.show();
			// Closes the wait dialog after 30 s even if no DFU progress arrives; the connecting
			// state in updateProgressBar closes it sooner.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.cancel();
				}
			}, 30000);
			dialog.show();
		}
	}
	/**
	 * Writes to HomeActivity.mDevice, not the cached device field, and drops the bytes silently
	 * when it is not connected.
	 */
	private void setValue(byte[] b) {
		if (HomeActivity.mDevice != null
				&& HomeActivity.mDevice.isConnected()) {
			HomeActivity.mDevice.sendData(b);
		}
	}
	private static String ByteToHexString(byte chars) {
		return ResolveData.ByteToHexString(chars);
	}



	/**
	 * 显示刷新进度
	 *
	 * @param progress
	 *            进度
	 * @param current
	 *            固件当前部分
	 * @param total
	 *            总固件部分数
	 * @param error
	 *            出现的错误
	 */
	private void updateProgressBar(int progress, int current, int total,
								   boolean error) {
		// Negative values select a status text and any other value is a percentage for the bar.
		// The percentage is applied only when error is false, so an error code that matches no
		// case just makes the bar determinate.
		switch (progress) {
			case -7:// 已中止
				mTextPercentage.setText(R.string.dfu_status_aborted);
				// Notification id 283 is cancelled 200 ms after the aborted text is shown, the
				// same as on completion and on error.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(283);
					}
				},200);
				break;
			case -2:// 开始
				mProgressBar.setIndeterminate(true);
				mTextPercentage.setText(R.string.dfu_status_starting);
				break;
			case -1:// 连接中
				// The first state after the service starts: it closes the wait dialog and shows
				// the bar and text that onTransferCompleted hides again.
				dialog.cancel();
				mProgressBar.setVisibility(View.VISIBLE);
				mTextPercentage.setVisibility(View.VISIBLE);
				mProgressBar.setIndeterminate(true);
				mTextPercentage.setText(R.string.dfu_status_connecting);
				break;
			case -4:// 校验中
				mProgressBar.setIndeterminate(true);
				mTextPercentage.setText(R.string.dfu_status_validating);
				break;
			case -5:// 断开连接中
				mProgressBar.setIndeterminate(true);
				mTextPercentage.setText(R.string.dfu_status_disconnecting);
				break;
			case -6:// 完成
				mTextPercentage.setText(R.string.dfu_status_completed);
				// onTransferCompleted and the notification cancel run together, 200 ms after the
				// completed text appears.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onTransferCompleted();
						final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(283);
					}
				},200);
				break;
			default:
				mProgressBar.setIndeterminate(false);
				if (error) {
					break;
				} else {
					mProgressBar.setProgress(progress);
					mTextPercentage.setText(getString(R.string.progress, progress));
				}
		}
	}

	/**
	 * Restores the idle look. It hides the progress views, resets the button text to the
	 * latest-version string so onClick no longer offers an update, and shows new_version from the
	 * server reply.
	 */
	protected void onTransferCompleted() {
		mProgressBar.setVisibility(View.INVISIBLE);
		mTextPercentage.setVisibility(View.INVISIBLE);
		Toast.makeText(
				getActivity(),
				getResources().getString(
						R.string.Firmware_update_successfully),
				Toast.LENGTH_SHORT).show();
		bt_ota.setText(getResources().getString(
				R.string.Latest_Version_Already));
		bt_ota.setTextColor(Color.parseColor("#646464"));
		bt_version
				.setText("V" + new_version);
	}

	/**
	 * Handles bracelet replies, whose first byte selects the kind: 0x27 carries the firmware
	 * version and CMD_GET_HAND_STATUS carries the light switch and hand. A disconnect starts a
	 * scan. Both are ignored while the fragment is hidden.
	 */
	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.smarttop.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
				if (OtaActivity.this.isHidden()) {
					return;
				}
				byte[] data = intent.getByteArrayExtra("com.smarttop.ble.service.EXTRA_DATA");
				if (data!=null&&data[0] == 0x27) {
					// Asks for the hand/light status at once; its reply arrives in the
					// CMD_GET_HAND_STATUS branch below.
					byte[] handLightStatus = SendData.getHandLightStatus();
					setValue(handLightStatus);
					// version is rebuilt from bytes 1 to 4 by joining the ResolveData hex text of
					// each byte, and the same string is sent to the server.
					version = "";
					sendType = "1632";
					// 1-4是版本号
					for (int i = 1; i < 5; i++) {
						version += ByteToHexString(data[i]);
					}
					bt_version.setText("V" + version);
					Log.i(TAG, "onReceive: "+ sendType);
					if (!TextUtils.isEmpty(sendType)) {
						// The network call runs off the main thread, and its results come back
						// only through handler. Any exception, such as a missing "data" key, is
						// swallowed and the button stays unchanged.
						new Thread() {// 开一个线程去拿网络数据
							public void run() {
								JSONObject jsonObject = NetUtils.update(
										sendType, version);
								try {
									JSONObject jsonObject2 = jsonObject
											.getJSONObject("data");
									// An update is offered only when status is "1" and data.update
									// is "1052"; url and version are then kept for downUpdateFile
									// and onTransferCompleted.
									if (jsonObject.getString("status")
											.equals("1")
											&& jsonObject2.getString(
											"update")
											.equals("1052")) {
										downUrl = jsonObject2
												.getString("url");
										new_version = jsonObject2
												.getString("version");
										Message msg = handler
												.obtainMessage();
										msg.what = NEEDUPDATE;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
								}

							}
						}.start();
					}

				} else if (data != null && data[0] == SendData.CMD_GET_HAND_STATUS) {
					// Setting the checked state fires the radio and switch listeners, and this
					// flag makes them skip sending while the block runs.
					isRecevice = true;
					int headlight_switch_status = ResolveData
							.getLowValue(data[1]);
					// The switch is on only when the low value of byte 1 is 1; a hand value of 0
					// checks right and any other value checks left.
					int handchange = ResolveData.getLowValue(data[2]);// 0右别，1左边

					handType = handchange;
					if (handType == 0) {
						rbRight.setChecked(true);
					} else {
						rbLeft.setChecked(true);
					}
					shSwitchView
							.setOn(headlight_switch_status == 1);
					isRecevice = false;
				}
			} else if ("com.smarttop.ble.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				if (OtaActivity.this.isHidden()) {
					return;
				}
				// Any disconnect while the fragment is shown starts a 30-second scan; the callback
				// acts only on a device named "DfuTarg".
				startScan(true);
			}
		}
	};

	/**
	 * Guard read by the hand and switch listeners; it is true only inside the CMD_GET_HAND_STATUS
	 * branch.
	 */
	boolean	isRecevice;
	/**
	 * Set just before sending the restart or factory-reset command.
	 */
	protected boolean isRest;

	/**
	 * 广播接受在dfu固件过程中返回的信息
	 */
	private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
				// Missing extras default to progress 0 and part 1 of 1.
				final int progress = intent.getIntExtra(
						"no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				final int currentPart = intent.getIntExtra(
						"no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
				final int totalParts = intent.getIntExtra(
						"no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
				updateProgressBar(progress, currentPart, totalParts, false);
			} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
				 // The error code uses the same extra key as progress. It goes to
				 // updateProgressBar with error set, and UPDATE_FAILED then queues the retry
				 // dialog.
				 int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				Toast.makeText(
						getActivity(),
						getResources().getString(R.string.Firmware_update_fail),
						Toast.LENGTH_SHORT).show();
				dialog.cancel();
				updateProgressBar(error, 0, 0, true);
				Message msg = handler.obtainMessage();
				msg.what = UPDATE_FAILED;
				handler.sendMessage(msg);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(283);
					}
				},200);
			}
		}
	};

	/**
	 * onLeScan runs on a thread chosen by the BLE stack, so the work moves to the UI thread.
	 */
	private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
							 final byte[] scanRecord) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final String address = device.getAddress();
					String deviceName = Tools.decodeDeviceName(scanRecord);
					if (deviceName!=null&&deviceName.equals("DfuTarg")) {//扫描到dfu设备
						// Scanning stops before the service starts, so later matches from the same
						// scan cannot start it again.
						startScan(false);
						sendHex(deviceName, address);
					}
				}
			});
		}
	};

	/**
	 * 发送hex文件  不传uri
	 * @param name 设备名
	 * @param address 设备地址
     */
	private void sendHex(String name,String address) {
		// An empty name falls back to "DfuTarg".
		if (TextUtils.isEmpty(name)) {
			name = "DfuTarg";
		}
		final Intent service = new Intent(getActivity(), DddService.class);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", name);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", address);

		// Nothing starts when no file name is stored. The MIME type follows the last three
		// characters: "fw.zip" gives application/zip, while "fw.hex" gives
		// application/octet-stream.
		String spString = spUtils.getSpString("updatePath");
		if (!TextUtils.isEmpty(spString)) {
			if (spString.substring(spString.length()-3).equals("zip")) {
				service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
			}else {
				service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
			}
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", mFileTypeTmp);
			// mFilePath is the full path built in startUpdate, not the stored name.
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", mFilePath);
			getActivity().startService(service);
		}
	}

	/**
	 * 开始 或停止扫描蓝牙设备
	 * @param start 开始
	 */
	protected void startScan(boolean start) {
		// Each start also schedules a stop 30 s later through handler, so a scan that finds
		// nothing ends by itself.
		if (start) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAdapter.stopLeScan(callback);
				}
			}, 30000);
			mAdapter.startLeScan(callback);
		} else {
			mAdapter.stopLeScan(callback);
		}
	}

	/**
	 * Downloads to ImageUtils.UPDATEPATH on a worker thread. Success or a matching existing file
	 * sends UPDATEPRED, and any exception sends TIMEOUT.
	 */
	private void downUpdateFile(final String fileUrl) {
		downDialog = new ProgressDialog(getActivity());
		downDialog.setTitle(getResources().getString(R.string.Downloading_the_new_firmware));
		downDialog.show();
		new Thread() {
			public void run() {
				// The local file takes the URL's last segment: a URL ending in "/files/fw.zip" is
				// stored as "fw.zip".
				String[] split = fileUrl.split("/");
				String filePath = split[split.length - 1];

				try {
					URL url = new URL(fileUrl);
					URLConnection connection=url.openConnection();
					// A connect that takes longer than 5000 ms throws, lands in the catch and
					// reports TIMEOUT.
					connection.setConnectTimeout(5000);
					InputStream inputStream = connection.getInputStream();
					int len;
					int filesize=connection.getContentLength();
					byte[] bs = new byte[1024];
					File tmp=new File(ImageUtils.UPDATEPATH);
					if (!tmp.exists()) {
						tmp.mkdirs();
					}
					File file = new File(ImageUtils.UPDATEPATH+ filePath);
					if (file.exists()) {
						// An existing file is reused when its length equals the Content-Length.
						// When the server sends no length, getContentLength returns -1, which no
						// file length matches, so the file is fetched again.
						if (file.length()==filesize) {
							inputStream.close();
							spUtils.setSpString(
									"updatePath", filePath);
							Message msg = handler.obtainMessage();
							msg.what = UPDATEPRED;
							handler
									.sendMessage(msg);
							return;
						}else {
							// A size mismatch discards the old file before writing.
							file.delete();
							file.createNewFile();
						}
					}else {
						file.createNewFile();
					}
					// The output stream closes through try-with-resources and the input stream in
					// finally, even when a read fails.
					try (OutputStream outputStream = new FileOutputStream(
							file.getAbsolutePath())) {
						while ((len = inputStream.read(bs)) != -1) {
							outputStream.write(bs, 0, len);
						}
					} finally {
						inputStream.close();
					}
					// The name is saved only after the whole body is written, so a write that
					// throws never leaves the preference pointing at that file.
					spUtils.setSpString("updatePath", filePath);
					Message msg = handler.obtainMessage();
					msg.what = UPDATEPRED;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = TIMEOUT;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_more_cancel:
				phoneDialog.dismiss();
				break;
			case R.id.button_more_confim:
				phoneDialog.dismiss();
				toPhone();
				break;
			case R.id.button_ota:
				// The button's own text is the update flag: only the New_Version_Found text set by
				// handler leads to the download dialog.
				if (bt_ota
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.New_Version_Found))) {// 找到新版本的时候
					startDfuOrNot();
				} else {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Firmware_version_is_thelastest),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bt_about_problem:
				Intent help=new Intent(getActivity(), HelpActivity.class);
				startActivity(help);
				break;
			case R.id.bt_about_advice:
				Intent advice=new Intent(getActivity(), AdviceActivity.class);
				startActivity(advice);
				break;
			case R.id.bt_about_phone:
				showPhoneDialog();
				break;
			case R.id.bt_about_restart:
				showRestartDialog();
				break;
			case R.id.bt_about_resetFactory:
				showRestDialog();
				break;
			default:
				break;
		}
	}
	/**
	 * Asks for confirmation before sending SendData.reStart() to a connected bracelet; cancel does
	 * nothing.
	 */
	private void showRestartDialog() {// 重置手环
		new AlertDialog.Builder(getActivity())
				.setTitle(getActivity().getString(R.string.Reset_Bracelet_text))
				.setMessage(" ")
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								if (HomeActivity.mDevice != null
										&& HomeActivity.mDevice
										.isConnected()) {
									isRest = true;
									HomeActivity.mDevice
											.sendData(SendData.reStart());
								}
							}
						})
				.setNegativeButton(getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
							}
						}).create().show();

	}
	/**
	 * Same flow as showRestartDialog, but OK sends SendData.resetFactoryMode().
	 */
	private void showRestDialog() {
		new AlertDialog.Builder(getActivity())
				.setMessage(
						getActivity().getString(
								R.string.Restore_factory_tips))
				.setTitle(
						getActivity().getString(
								R.string.Restore_factory))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								if (HomeActivity.mDevice != null
										&& HomeActivity.mDevice
										.isConnected()) {
									isRest = true;
									HomeActivity.mDevice
											.sendData(SendData.resetFactoryMode());
								}
							}
						})
				.setNegativeButton(getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
							}
						}).create().show();

	}
	/**
	 * The dialog's two buttons route back to onClick, which dismisses it and, on confirm, calls
	 * toPhone.
	 */
	private void showPhoneDialog() {
		phoneDialog = TipsDialog.creatTipsDialog(getActivity(),
				R.layout.dialog_phone);
		phoneDialog.findViewById(R.id.button_more_cancel)
				.setOnClickListener(this);
		phoneDialog.findViewById(R.id.button_more_confim)
				.setOnClickListener(this);
		phoneDialog.show();
	}
	private void toPhone() {
		// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
		Uri uri = Uri.parse("tel:000-00000000");
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}
	/**
	 * OK calls downUpdateFile with the downUrl saved from the server reply.
	 */
	private void startDfuOrNot() {
		new AlertDialog.Builder(getActivity())
				.setMessage(
						getResources().getString(
								R.string.Find_New_firmware_version))
				.setTitle(
						getResources().getString(
								R.string.Firmware_Update))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								downUpdateFile(downUrl);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {

							}
						}).create().show();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}


}

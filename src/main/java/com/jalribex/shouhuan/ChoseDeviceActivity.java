/*
 * Lets the user bind a BLE bracelet, copy up to 30 days of its sport history into local databases,
 * and push firmware to it over DFU. Bracelet replies arrive as broadcasts and are routed by their
 * first byte in resolveData. Each reply triggers the next command, so sync and update run as
 * chains of request and answer rather than loops. Server checks and downloads run on plain threads
 * and report back through handler using the message codes kept in fields, while DFU progress
 * arrives on a local broadcast receiver. isNeedDfu and isStart are shared across these callbacks
 * and choose each step's branch, so they must be set before the step that reads them.
 */
package com.jalribex.shouhuan;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.adapter.ScanDeviceAdapter;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.dfu.DddService;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.fragment.Frangmentj087;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.NetUtils;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChoseDeviceActivity extends BaseActivity implements View.OnClickListener,
		MyTitleView.TitleRightOnclikListener {

	private BluetoothAdapter mBluetoothAdapter;
	private int REQUEST_ENABLE_BT;
	private Button bt_device_b018;
	private ListView listView;
	private Button bt_cancle;
	private Dialog dialog;
	private Dialog bondDialog;
	private Dialog deviceDialog;
	private boolean isScanning;
	private ProgressDialog downDialog;
	private MyRecevier receiver;

	private ArrayList<BluetoothDevice> devices;

	private ScanDeviceAdapter deviceAdapter;
	/**
	 * Preference keys in the spName store. DEVICE_MAC holds the bound bracelet address and is
	 * reread on every click and button refresh, so clearing it unbinds.
	 */
	private String DEVICE_MAC = "address";
	private String LASTDAY = "lastDay";
	private String DEVICE_NAME = "device_name";
	private String DEVICE_TYPE = "device_type";
	private String DEVICE_CHANGE = "device_change";

	/**
	 * Starts the DFU service once per attempt: isStart stays true until a DFU error or completion
	 * clears it, so repeated calls from the scan callback or the retry dialog do nothing
	 * meanwhile. The firmware file is the name saved under "updatePath" by downUpdateFile,
	 * resolved inside ImageUtils.UPDATEPATH.
	 */
	protected synchronized void startUpdate(String deviceName, String address) {
		if (!isStart) {
			isStart = true;
			mFilePath = ImageUtils.UPDATEPATH + spUtils.getSpString("updatePath");
			final File file = new File(mFilePath);
			if (!file.exists()) {
				Toast.makeText(this, getResources().getString(R.string.update_file_not_found), Toast.LENGTH_SHORT)
						.show();
			} else {
				final Intent service = new Intent(this, DddService.class);
				service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", deviceName);
				service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", address);
				String name = spUtils.getSpString("updatePath");
				// The MIME type comes from the last three characters of the saved name: "app.zip"
				// ends in "zip" and is sent as application/zip, while anything else, such as
				// "app.bin", goes as application/octet-stream.
				if (name.substring(name.length() - 3).equals("zip")) {
					service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
				} else {
					service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
				}
				service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
				service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", mFilePath);
				// showOtaDialog must follow so its progress bar and text view exist before the
				// first DFU progress broadcast reaches updateProgressBar.
				startService(service);
				showOtaDialog();
			}
		}
	}

	private SportDetailDao detailDao;
	private DbDao dbDao;
	private String bondAddress;
	private ProgressBar mProgressBar;
	private TextView mTextPercentage;
	private boolean isShow;
	/**
	 * Name of the preferences store behind spUtils; the profile keys spAge, spGender, spHeight and
	 * spWeight are read from it in setUserinfo.
	 */
	private String spName = "jstyle_userinfo";
	private int DEVICE_B018 = 5;
	private ProgressDialog mProgressDialog;
	protected String downUrl;
	/**
	 * Message codes for handler: background threads post them, and handleMessage picks the next
	 * step on the main thread.
	 */
	private int NEEDUPDATE = 15;
	private int UPDATEPRED = 14;
	private int TIMEOUT = 13;
	private int UPDATE_FAILED = 12;
	protected int SendDfu = 11;
	private int NOTNEEDUPDATE = 10;
	private TipsDialog otaDialog;
	private String spAge = "userinfo_age";
	private String spGender = "userinfo_bgender";
	private String spHeight = "userinfo_height";
	private String spWeight = "userinfo_weight";
	private int deviceType;
	private TextView tv_rpogress;
	/**
	 * Day offset being requested during sync. It counts down from getSendDate's result, and the
	 * sync ends when it reaches -1.
	 */
	private int sendDay;
	/**
	 * Summary row for the day in progress, created by sendTotalData and filled by two command-7
	 * replies before it is stored.
	 */
	private SportData totalData;
	private ProgressDialog progressDialog;
	/**
	 * Detail packets of one day, collected until the packet with the last index arrives.
	 */
	private ArrayList<byte[]> datas = new ArrayList<byte[]>();
	private SharePrefenceUtils spUtils;
	private TipsDialog sycDialog;
	public String version;
	public String sendType;
	private String type;
	private int updateType = 2;
	private boolean isStart;
	/**
	 * Set when the bound bracelet's version needs an update, or when SendDfu arrives. Then
	 * sendUptate sends command 71 and the disconnect handler rescans for a dfu name, instead of
	 * updating a listed "DfuTarg" device directly.
	 */
	private boolean isNeedDfu;
	private Handler mHandler = new Handler();
	/**
	 * Runs on the main thread. onDestroy sets handler to null, and the worker threads check for
	 * null before posting, so results arriving after destruction are dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			// A newer firmware exists: a bound bracelet (isNeedDfu) first gets the choice to sync
			// its data, while a device picked as "DfuTarg" goes straight to the download.
			if (code == NEEDUPDATE) {
				progressDialog.dismiss();
				if (isNeedDfu) {
					showDfuMode();
				} else {
					downUpdateFile(downUrl);
				}
			} else if (code == UPDATEPRED) {
				downDialog.dismiss();
				if (isNeedDfu) {
					sendUptate();
				} else {
					startUpdate("DfuTarg", bondAddress);
				}
			} else if (code == TIMEOUT) {
				progressDialog.dismiss();
				if (downDialog != null) {
					downDialog.dismiss();
				}
				Toast.makeText(ChoseDeviceActivity.this, getResources().getString(R.string.connection_timeout),
						Toast.LENGTH_SHORT).show();
			} else if (code == UPDATE_FAILED) {
				showReUpdateDialog();
			} else if (code == SendDfu) {
				isNeedDfu = true;
				sendUptate();
			} else if (code == NOTNEEDUPDATE) {
				progressDialog.dismiss();
				showNotNeedUptate();
			}
		};
	};

	private TimerTask task;
	private Timer timer;
	private String mFilePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_device_pro);
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, getResources().getString(R.string.ble_not_supported), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.connectting));
			progressDialog.setCancelable(false);
			registerFilter();
			Tools.isChoice = true;
			detailDao = new SportDetailDao(this);
			dbDao = new DbDao(this);
			initView();
		}

	}

	/**
	 * One filter serves two receivers. The global MyRecevier acts on the BLE service actions and
	 * the local mDfuUpdateReceiver on the DFU ones; each ignores actions it doesn't test for. Both
	 * are unregistered in onDestroy.
	 */
	private void registerFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		intentFilter.addAction("com.smarttop.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.smarttop.ble.service.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.smarttop.ble.service.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.smarttop.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.smarttop.ble.service.onDescriptorWrite");
		receiver = new MyRecevier();
		registerReceiver(receiver, intentFilter);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.registerReceiver(mDfuUpdateReceiver, intentFilter);
	}

	private void initView() {
		spUtils = new SharePrefenceUtils(this, spName);
		isShow = getIntent().getBooleanExtra("isShow", false);
		deviceType = spUtils.getSpInteger(DEVICE_TYPE);
		// A stored type of 20 is rewritten to 1 and persisted, so later code only ever sees 1.
		if (deviceType == 20) {
			deviceType = 1;
			spUtils.setSpInteger(DEVICE_TYPE, 1);
		}
		bondAddress = spUtils.getSpString(DEVICE_MAC);
		devices = new ArrayList<BluetoothDevice>();
		deviceAdapter = new ScanDeviceAdapter(this, devices);
		bt_device_b018 = (Button) findViewById(R.id.button_add_device);
		bt_device_b018.setOnClickListener(this);
		// showBindDevice reads spUtils and bt_device_b018, so it must come after both are set.
		showBindDevice();
		MyTitleView myTitleView = (MyTitleView) findViewById(R.id.myTitleView_device_pro);
		myTitleView.setRightListener(this);
	}

	// 按第一个字节的命令字分发手环返回的数据
	public void resolveData(byte[] values) {
		byte code = values[0];
		switch (code) {
		// Code 1 starts the history sync.
		case 1:
			startSycData();
			break;
		// Code 2 closes the connecting dialog opened by startConntDialog.
		case 2:
			progressDialog.dismiss();
			break;
		case 7:
			saveRealValue(values);
			break;
		// Code 39 carries the firmware version to check with the server, while codes 7 and 67
		// carry sync data.
		case 39:
			resolveUpdate(values);
			break;
		case 67:
			saveDetailValue(values);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles command-7 replies for the day in sendDay; they are ignored until startSycData has
	 * created tv_rpogress. Part 0 carries date, steps and calories, and part 1 carries distance
	 * and time and completes the row.
	 */
	private void saveRealValue(byte[] value) {

		if (tv_rpogress != null) {
			if (value[1] == 0) {
				// 防止传过来的数据有问题
				String days = ResolveData.getDate(value[3], value[4], value[5]);
				if (!TextUtils.isEmpty(days)) {
					tv_rpogress.setText(getResources().getString(R.string.Sync_the_data_on) + days);
				}

				// Steps and calories are each built from two bytes through ResolveData. Calories
				// are stored divided by 100, so a combined value of 2350 becomes 23.5.
				int step = ResolveData.getLowValue(value[8]) + ResolveData.getHighValue(value[7]);
				int low_calor = ResolveData.getLowValue(value[14]);
				int high_calor = ResolveData.getHighValue(value[13]);

				float caloir = low_calor + high_calor;
				totalData.setDate(days);
				totalData.setSteps(step);
				totalData.setCalorie(caloir / 100);

			} else if (value[1] == 1) {
				// 因为高位会超过127，所以是负数
				int low_distance = ResolveData.getLowValue(value[8]);
				int high_distance = ResolveData.getHighValue(value[7]);
				int low_time = ResolveData.getLowValue(value[10]);
				int high_time = ResolveData.getHighValue(value[9]);

				int distance = low_distance + high_distance;
				int time = low_time + high_time;
				totalData.setDistance(distance);
				totalData.setTime(time);

				// Part 1 ends the day: sendDay moves to the previous offset and updateData
				// requests that day's detail, then the finished totalData is stored before
				// sendTotalData later replaces it.
				sendDay--;
				updateData();
				detailDao.insertSportData(totalData);
			}

		}
	}

	// 一天之内的数据都是保存在一个data数组里面
	private void saveDetailValue(byte[] values) {
		// A 0xFF marker skips straight to the previous day, so no totals are requested for that
		// day.
		if (values[1] == (byte) 0xFF) {
			sendDay--;
			updateData();
		} else if (values[1] == (byte) 0xf0) {
			// Byte 5 is the packet index. 0x00 starts a fresh day buffer, and 0x5f is treated as
			// the last packet, after which the whole buffer is parsed, stored, and the day's
			// totals are requested with command 7.
			if (values[5] == (byte) 0x00) {
				datas.clear();
			}
			datas.add(values);
			if (values[5] == (byte) 0x5f) {
				ArrayList<SportData> sportDatas = ResolveData.ResolveValue(datas, bondAddress);
				dbDao.insertDatas(sportDatas);
				sendTotalData();
			}
		}
	}

	/**
	 * Builds command 7 for day sendDay. The last byte is the low byte of the first two added, so
	 * day 3 gives 7 + 3 = 10; bytes 2-14 are already zero in a new array.
	 */
	private void sendTotalData() {
		totalData = new SportData();
		totalData.setAddress(bondAddress);
		byte[] send = new byte[16];
		send[0] = 7;
		send[1] = (byte) sendDay;
		for (int i = 2; i < 15; i++) {
			send[i] = 0x00;
		}
		send[15] = (byte) (send[0] + send[1]);
		sendValue(send);

	}

	class MyRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.smarttop.ble.service.ACTION_DATA_AVAILABLE")) {
				byte[] resposeValue = intent.getByteArrayExtra("com.smarttop.ble.service.EXTRA_DATA");
				if (resposeValue != null) {
					resolveData(resposeValue);
				}
			} else if (action.equals("com.smarttop.ble.service.ACTION_GATT_SERVICES_DISCOVERED")) {
				
			} else if (action.equals("com.smarttop.ble.service.onDescriptorWrite")) {
				// A descriptor write is treated as the connection being ready: the button, dialog
				// message and connect timer are reset, and setUserinfo sends the stored profile.
				showBindDevice();
				progressDialog.setMessage(getResources().getString(R.string.check_firmware_version));
				if(timer!=null){
					timer.cancel();
					timer=null;
				}
				Toast.makeText(ChoseDeviceActivity.this, getResources().getString(R.string.connected_success),
						Toast.LENGTH_SHORT).show();
				setUserinfo();
			} else if (action.equals("com.smarttop.ble.service.ACTION_GATT_DISCONNECTED")) {
				progressDialog.dismiss();
				if(timer!=null){
					timer.cancel();
					timer=null;
				}
				// After sendUptate, a disconnect while isNeedDfu is set restarts scanning, so the
				// scan callback can find the device under a dfu name and start the update.
				if(isNeedDfu){
					startScan(true);
				}
				showUnBindDevice();
				Toast.makeText(ChoseDeviceActivity.this, getResources().getString(R.string.disonnected),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Builds the version from bytes 1-4 as hex pairs and asks the server on a background thread,
	 * posting NEEDUPDATE, NOTNEEDUPDATE or TIMEOUT. isNeedDfu is set here so the handler takes the
	 * bound-bracelet path.
	 */
	private void resolveUpdate(byte[] values) {
		version = "";
		sendType = "1632";
		for (int i = 1; i < 5; i++) {
			version += ResolveData.ByteToHexString(values[i]);
		}
		new Thread() {
			public void run() {
				JSONObject json = NetUtils.update(sendType,version);
				try {
					JSONObject dataobject = json.getJSONObject("data");
					if (json.getString("status").equals("1")) {
						// An update is offered only when the "update" field equals the code
						// compared here; any other value leads to the up-to-date dialog.
						if (dataobject.getString("update").equals("1052")) {
							isNeedDfu = true;
							downUrl = dataobject.getString("url");
							if (handler != null) {
								Message message = handler.obtainMessage();
								message.what = NEEDUPDATE;
								handler.sendMessage(message);
							}
						} else {
							if (handler != null) {
								Message message = handler.obtainMessage();
								message.what = NOTNEEDUPDATE;
								handler.sendMessage(message);
							}
						}
					}
				} catch (Exception e) {
					if (handler != null) {
						Message message = handler.obtainMessage();
						message.what = TIMEOUT;
						handler.sendMessage(message);
					}
				}
			};
		}.start();

	}

	private void showBindDevice() {
		changeDisplayButton();
	}

	/**
	 * Rereads the bound MAC so the button shows the stored state: a null address gets the add
	 * label and icon, anything else an empty label with the other icon. Bounds are set because
	 * setCompoundDrawables draws with the drawable's own bounds.
	 */
	private void changeDisplayButton() {
		bondAddress = spUtils.getSpString(DEVICE_MAC);
		String display = "";
		Drawable drawable = null;
		if (bondAddress == null) {
			display = getString(R.string.Device_add);
			drawable = getResources().getDrawable(R.drawable.choice_device_add);
		} else {
			display = "";
			drawable = getResources().getDrawable(R.drawable.care_add_b018);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		bt_device_b018.setCompoundDrawables(null, drawable, null, null);
		bt_device_b018.setText(display);
	}

	private void showUnBindDevice() {
		changeDisplayButton();
	}

	private void enableBluetooth() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(this, getResources().getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View arg0) {
		// bondAddress is reread on every click because binding and unbinding change the stored MAC
		// outside this method.
		bondAddress = spUtils.getSpString(DEVICE_MAC);
		switch (arg0.getId()) {
		case R.id.button_add_device:
			changBindOrShowDevice(DEVICE_B018);
			break;
		case R.id.button_enable_cancel:
			Toast.makeText(this, getResources().getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			break;
		case R.id.button_enable_confim:
			mBluetoothAdapter.enable();
			dialog.dismiss();
			break;
		case R.id.button_scandevice_cancel:
			// The scan dialog's one button toggles scanning.
			if (isScanning) {
				startScan(false);
			} else {
				startScan(true);
			}
			break;
		default:
			break;
		}

	}

	protected void showNotNeedUptate() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.Firmware_version_is_thelastest))
				.setTitle(getResources().getString(R.string.Firmware_Update)).setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).create().show();
	}

	/**
	 * Reached only on the bound-bracelet path. Syncing first sends the time, and the sync chain
	 * ends in updateData calling downUpdateFile; updating directly skips the sync.
	 */
	protected void showDfuMode() {

		new AlertDialog.Builder(this)
				.setPositiveButton(getResources().getString(R.string.Sync_the_Data),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								sendTime();
							}
						})
				.setTitle(getResources().getString(R.string.Firmware_Update))
				.setMessage(getResources().getString(R.string.Find_New_firmware_version))
				.setNegativeButton(getResources().getString(R.string.Firmware_Update_direct),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								downUpdateFile(downUrl);
							}
						}).setCancelable(false).create().show();
	}

	protected void sendTime() {
		sendValue(SendData.sendTime());
	}

	protected void startSycData() {
		// Skipped while finishing so no dialog is shown on a closing activity. The dialog's text
		// view is also what lets saveRealValue act.
		if (!isFinishing()) {
			int width = ScreenUtils.getScreenWidth(this);
			int margeLeft = ScreenUtils.dip2px(this, 64);
			int screenHeitht = ScreenUtils.getScreenHeight(this);
			int height = screenHeitht / 4;
			sycDialog = TipsDialog.creatfullDialog(this, width - margeLeft, R.layout.syc_dialog, height);
			sycDialog.setCanceledOnTouchOutside(false);
			sycDialog.show();
			tv_rpogress = (TextView) sycDialog.findViewById(R.id.textView_progress);
			sendDay = getSendDate();
			updateData();
		}
	}

	/**
	 * Requests detail (command 67) for day offset sendDay, with the same checksum as
	 * sendTotalData: day 29 gives 67 + 29 = 96. Offset -1 means every day is done, so the dialog
	 * closes and the firmware download begins.
	 */
	private void updateData() {
		if (sendDay == -1) {
			if (sycDialog != null) {
				sycDialog.dismiss();
			}
			downUpdateFile(downUrl);
		} else {
			byte[] send = new byte[16];
			send[0] = 67;
			send[1] = (byte) sendDay;
			for (int i = 2; i < 15; i++) {
				send[i] = 0x00;
			}
			send[15] = (byte) (send[0] + send[1]);
			sendValue(send);
		}
	}

	/**
	 * 获取需要请求的数据日期
	 */

	private int getSendDate() {
		// Returns how many days back the sync starts: 29 with no saved dates, otherwise the whole
		// days since the last returned date, kept within 0-29. A last date three days ago gives 3,
		// and a parse failure gives 0.
		ArrayList<String> dates = dbDao.getSaveDate(bondAddress);
		int result = 0;
		if (dates.size() == 0) {
			result = 29;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
			String date = dates.get(dates.size() - 1);
			try {
				long millions = format.parse(date).getTime();
				long curMillions = System.currentTimeMillis();
				long day = (curMillions - millions) / (24 * 3600 * 1000);
				if (day > 29) {
					result = 29;
				} else if (day < 0) {
					result = 0;
				} else {
					result = (int) day;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	private void showOtaDialog() {
		int witdh = ScreenUtils.getScreenWidth(this);
		int margeLeft = ScreenUtils.dip2px(this, 64);
		int screenHeitht = ScreenUtils.getScreenHeight(this);
		int height = screenHeitht / 4;
		// The dialog is built once and reused, so mProgressBar and mTextPercentage keep pointing
		// at the same views across retries.
		if (otaDialog == null) {
			otaDialog = TipsDialog.creatfullDialog(this, witdh - margeLeft, R.layout.otadialog, height);
			mTextPercentage = (TextView) otaDialog.findViewById(R.id.textviewProgress);
			mProgressBar = (ProgressBar) otaDialog.findViewById(R.id.progressbar_file);
		}
		otaDialog.show();
		otaDialog.setCancelable(false);
	}

	/**
	 * Progress broadcasts go to updateProgressBar. Errors clear isStart so a retry can start, and
	 * post UPDATE_FAILED so the retry dialog appears.
	 */
	private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
				final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
				final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
				updateProgressBar(progress, currentPart, totalParts, false);
			} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
				isStart = false;
				final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				Toast.makeText(ChoseDeviceActivity.this, getResources().getString(R.string.Firmware_update_fail),
						Toast.LENGTH_SHORT).show();
				updateProgressBar(error, 0, 0, true);
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = UPDATE_FAILED;
					handler.sendMessage(message);
					otaDialog.dismiss();
					// Notification 283 is cancelled after a short delay rather than at once.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							manager.cancel(283);
						}
					}, 200);
				}
			}
		}
	};

	/**
	 * Negative progress values are status steps named by the strings they show, and other values
	 * are percentages. An error passes its code with error set, which only ends the indeterminate
	 * state unless the code matches a status case.
	 */
	private void updateProgressBar(final int progress, final int currentPart, final int totalParts,
			final boolean error) {
		switch (progress) {
		case -1:
			mProgressBar.setVisibility(View.VISIBLE);
			mTextPercentage.setVisibility(View.VISIBLE);
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_connecting);
			break;
		case -2:
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_starting);
			break;
		case -4:
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_validating);
			break;
		case -5:
			mProgressBar.setIndeterminate(true);
			mTextPercentage.setText(R.string.dfu_status_disconnecting);
			break;
		case -6:
			// Completion clears isStart before onTransferCompleted, which may start a new scan.
			isStart = false;
			mTextPercentage.setText(R.string.dfu_status_completed);
			onTransferCompleted();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(283);
				}
			}, 50);
			break;
		case -7:
			mTextPercentage.setText(R.string.dfu_status_aborted);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(283);
				}
			}, 200);
			break;
		default:
			mProgressBar.setIndeterminate(false);
			if (!error) {
				mProgressBar.setProgress(progress);
				mTextPercentage.setText(getString(R.string.progress, progress));
			}
		}
	}

	/**
	 * On the bound-bracelet path the flag is cleared before scanning, so the scan callback lists
	 * devices normally instead of hunting for a dfu name again; HomeActivity.mDevice is then asked
	 * to reconnect.
	 */
	protected void onTransferCompleted() {
		Toast.makeText(ChoseDeviceActivity.this, getResources().getString(R.string.Firmware_update_successfully),
				Toast.LENGTH_SHORT).show();
		
		otaDialog.dismiss();
		if(isNeedDfu){
			progressDialog.setMessage(getResources().getString(R.string.Reconnect_the_bracelet));
			progressDialog.show();
			isNeedDfu=false;
			startScan(true);
			HomeActivity.mDevice.reConnected();
		}
	}

	/**
	 * With Bluetooth off, the enable request is shown. With nothing bound, the scan dialog opens
	 * for this type. With a bound device of the same type, the user may replace it; a bound device
	 * of another type gets no response.
	 */
	private void changBindOrShowDevice(int type) {
		if (!mBluetoothAdapter.isEnabled()) {
			enableBluetooth();
		} else {

			if (TextUtils.isEmpty(bondAddress)) {
				deviceType = type;
				showDeviceDialog();
			} else {
				if (deviceType == type) {
					showChangeBondDialog();
				}
			}
		}
	}


	private void showChangeBondDialog() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.Whether_to_replace_the_binding_of_bracelets))
				.setTitle(getResources().getString(R.string.Switch_binding_bracelet))
				.setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					// Confirming removes the bound address's records from both databases, clears
					// address, last day and name from preferences, and disconnects both device
					// holders.
					public void onClick(DialogInterface dialog, int id) {
						showUnBindDevice();
						dbDao.deleteData(bondAddress);
						detailDao.deleteData(bondAddress);
						spUtils.setSpString(DEVICE_MAC, null);
						spUtils.setSpString(LASTDAY, null);
						spUtils.setSpString(DEVICE_NAME, null);
						if (HomeActivity.mDevice != null) {
							HomeActivity.mDevice.disconnectedDevice();
						}
						if(Frangmentj087.mDevice!=null){
							Frangmentj087.mDevice.exitAll();
							Frangmentj087.mDevice=null;
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).create().show();

	}

	/**
	 * Starting clears the list, scans for 20 seconds and then stops on its own; stopping also
	 * closes the device dialog.
	 */
	private void startScan(boolean enable) {
		mHandler.removeCallbacksAndMessages(null); // an earlier scan's stop would end this one early
		if (enable) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					isScanning = false;
					if (bt_cancle != null) {
						bt_cancle.setText(getResources().getString(R.string.start_scan));
					}
				}
			}, 20000);
			deviceAdapter.clear();
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			isScanning = true;
			if (bt_cancle != null) {
				bt_cancle.setText(getResources().getString(R.string.stop_scan));
			}
		} else {
			if (deviceDialog != null) {
				deviceDialog.dismiss();
				bt_cancle.setText(getResources().getString(R.string.start_scan));
			}
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isScanning = false;
		}
	}

	private void showDeviceDialog() {
		// Dialog and list are created once, but the item listener is set on every call. A picked
		// device named "DfuTarg" goes to the server check for an update file; any other device is
		// connected and bound.
		if (deviceDialog == null) {
			deviceDialog = new Dialog(this);
			deviceDialog.setContentView(R.layout.diaolg_scandevice);
			deviceDialog.setCancelable(false);
			deviceDialog.setTitle(getResources().getString(R.string.scan_device));
			bt_cancle = (Button) deviceDialog.findViewById(R.id.button_scandevice_cancel);
			bt_cancle.setOnClickListener(this);
			listView = (ListView) deviceDialog.findViewById(R.id.listView_scandevice);
			listView.setAdapter(deviceAdapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Tools.isChanged = true;
				if (isScanning) {
					startScan(false);
				} else {
					deviceDialog.dismiss();
				}
				BluetoothDevice device = deviceAdapter.getItem(arg2);
				if (deviceAdapter.getName(device).equals("DfuTarg")) {
					bondAddress = device.getAddress();
					readyOTA(device);
				} else {
					startConnect(device);
				}
			}
		});
		deviceDialog.show();
		startScan(true);
	}

	/**
	 * Type 4 devices get their own BraceletDevice in Frangmentj087, and other types reuse
	 * HomeActivity.mDevice when it exists. Address, name and type are stored at once, before the
	 * connection is confirmed, and an empty name is stored as "Unkown Device".
	 */
	protected void startConnect(BluetoothDevice device) {
		startConntDialog();
		if (deviceType == 4) {
			Frangmentj087.mDevice = new BraceletDevice(getApplicationContext(), device.getAddress());
		} else {
			if(HomeActivity.mDevice==null){
				HomeActivity.mDevice= new BraceletDevice(getApplicationContext(), device.getAddress());
			}else{
				HomeActivity.mDevice.connected(device.getAddress());
			}
		}

		bondAddress = device.getAddress();
		spUtils.setSpString(DEVICE_MAC, device.getAddress());
		if (TextUtils.isEmpty(deviceAdapter.getName(device))) {
			spUtils.setSpString(DEVICE_NAME, "Unkown Device");
		} else {
			spUtils.setSpString(DEVICE_NAME, deviceAdapter.getName(device));
		}
		spUtils.setSpInteger(DEVICE_TYPE, deviceType);
		if (isScanning) {
			startScan(false);
		}

	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// Scan results may arrive off the main thread, so they are moved to the UI thread.
			// With isNeedDfu set, the first name containing "dfu" stops the scan and starts the
			// update; otherwise only the two names compared here enter the list.
			ChoseDeviceActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String name = Tools.decodeDeviceName(scanRecord);
					if (!TextUtils.isEmpty(name)) {
						if(isNeedDfu){
							if (name.toLowerCase().contains("dfu")) {
								startScan(false);
								mProgressDialog.dismiss();
								startUpdate(name, device.getAddress());
							}
						}else{
							if (name.toLowerCase().equals("id118hr")||name.toLowerCase().equals("hr1632")) {
								deviceAdapter.addDevice(device, rssi, name);
							}
						}
						
					}

				}
			});
		}
	};

	protected void readyOTA(BluetoothDevice device) {

		progressDialog.setMessage(getResources().getString(R.string.Start_firmware_update));
		progressDialog.show();
		getFilePath();
	}

	/**
	 * Same server request as resolveUpdate, but with version "000" and without setting isNeedDfu,
	 * so the handler takes the download-then-DFU path.
	 */
	private void getFilePath() {
		type = "1632";
		new Thread() {
			public void run() {
				JSONObject json = NetUtils.update(type,"000");
				try {
					JSONObject dataobject = json.getJSONObject("data");
					if (json.getString("status").equals("1")) {
						if (dataobject.getString("update").equals("1052")) {
							downUrl = dataobject.getString("url");
							if (handler != null) {
								Message message = handler.obtainMessage();
								message.what = NEEDUPDATE;
								handler.sendMessage(message);
							}
						} else if (handler != null) {
							Message message = handler.obtainMessage();
							message.what = NOTNEEDUPDATE;
							handler.sendMessage(message);
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						Message message = handler.obtainMessage();
						message.what = TIMEOUT;
						handler.sendMessage(message);
					}
				}
			};
		}.start();
	}

	protected void showJ064Dialog() {
		new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Unless the activity was opened with isShow, the main screen is started before
				// closing.
				if (!isShow) {
					Intent intent = new Intent(ChoseDeviceActivity.this, MainFragmentActivity.class);
					startActivity(intent);
				}
				finish();
			}
		}).setTitle(getResources().getString(R.string.reminder))
				.setMessage(getString(R.string.j064_tixing)).setCancelable(false).create().show();
	}

	@Override
	public void finish() {
		super.finish();
		// finish and onDestroy both clear Tools.isChoice, which onCreate set.
		Tools.isChoice = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		Tools.isChoice = false;
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(mDfuUpdateReceiver);
		// Nulling handler stops later posts from the worker threads that check it.
		handler = null;
	}

	private void startConntDialog() {
		// A new dialog replaces progressDialog, so later dismiss calls act on this one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.connectting));
		progressDialog.show();
	}

	/**
	 * Downloads on a background thread into ImageUtils.UPDATEPATH, naming the file after the URL's
	 * last path segment, so "a/b/app.zip" is saved as "app.zip". The name is stored under
	 * "updatePath" for startUpdate and then UPDATEPRED is posted; any exception posts TIMEOUT.
	 */
	private void downUpdateFile(final String fileUrl) {
		if (!isFinishing()) {
			downDialog = new ProgressDialog(this);
			downDialog.setTitle(getResources().getString(R.string.Downloading_the_new_firmware));
			downDialog.show();
			new Thread() {
				public void run() {
					String[] split = fileUrl.split("/");
					String name = split[split.length - 1];
					try {
						URL url = new URL(fileUrl);
						URLConnection con = url.openConnection();
						con.setConnectTimeout(20000);
						InputStream in = con.getInputStream();
						int fileLength = con.getContentLength();
						byte b[] = new byte[1024];
						File sf = new File(ImageUtils.UPDATEPATH);
						if (!sf.exists()) {
							sf.mkdirs();
						}
						File file = new File(ImageUtils.UPDATEPATH + name);
						// 文件是否存在
						if (file.exists()) {
							// An existing file whose length equals the reported content length is
							// reused without downloading; otherwise it is replaced.
							if (file.length() == fileLength) {
								in.close();
								spUtils.setSpString("updatePath", name);
								Message message = handler.obtainMessage();
								message.what = UPDATEPRED;
								handler.sendMessage(message);
								return;
							} else {
								file.delete();
								file.createNewFile();
							}
						} else {
							file.createNewFile();
						}
						int len;
						try (OutputStream os = new FileOutputStream(file.getAbsolutePath())) {
							while ((len = in.read(b)) != -1) {
								os.write(b, 0, len);
							}
						} finally {
							in.close();
						}
						spUtils.setSpString("updatePath", name);
						if (handler != null) {
							Message message = handler.obtainMessage();
							message.what = UPDATEPRED;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (handler != null) {
							Message message = handler.obtainMessage();
							message.what = TIMEOUT;
							handler.sendMessage(message);
						}
					}
				};
			}.start();

		}
	}

	private void checkUpdate() {
		sendValue(SendData.checkNeedUpdate());
	}

	/**
	 * Drops the last size characters, so "175cm" with size 2 becomes "175"; a string no longer
	 * than size gives null.
	 */
	private String getUserInt(String targString, int size) {
		if (targString != null && targString.length() > size) {
			return targString.substring(0, targString.length() - size);
		} else {
			return null;
		}
	}

	/**
	 * Sends the stored profile. Missing height and weight default to 175cm and 60kg. Age stays 20
	 * unless a stored value of five or more characters supplies the part before its first dash for
	 * DateUtil.getBetweenYear.
	 */
	private void setUserinfo() {
		boolean sexB = spUtils.getSpBoolean(spGender);
		String ageS = spUtils.getSpString(spAge);
		String heightS = spUtils.getSpString(spHeight);
		String weightS = spUtils.getSpString(spWeight);

		if (TextUtils.isEmpty(heightS)) {
			heightS = "175cm";
		}
		if (TextUtils.isEmpty(weightS)) {
			weightS = "60kg";
		}

		int age = 20;
		if (!TextUtils.isEmpty(ageS) && ageS.length() >= 5) {
			age = DateUtil.getBetweenYear(ageS.split("-")[0]);
		}
		int height = Integer.valueOf(getUserInt(heightS, 2));
		int weight = Integer.valueOf(getUserInt(weightS, 2));

		// Grows linearly with height, with a floor of 40: 175 gives about 72.9, while 160 gives
		// about 15.6 and is raised to 40.
		float jbuStep = (height - 155.911f) / 0.262f;
		if (jbuStep < 40) {
			jbuStep = 40;
		}
		byte[] send = SendData.setPersonalInformation(sexB, age, height, weight, jbuStep);
		sendValue(send);
	}

	/**
	 * Shows the dialog that the scan callback dismisses once a dfu-named device is found, then
	 * sends command 71 with fixed bytes 1-4.
	 */
	private void sendUptate() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.Start_firmware_update));
		mProgressDialog.show();
		mProgressDialog.setCancelable(false);
		byte[] send = new byte[16];
		send[0] = 71;
		send[1] = 0x55;
		send[2] = (byte)0xAA;
		send[3] = 0x5A;
		send[4] = (byte)0xA5;
		for (int i = 5; i < 15; i++) {
			send[i] = 0;
		}
		// The last byte is the low byte of the sum of bytes 0-14 taken as signed values: 71 + 85 -
		// 86 + 90 - 91 = 69.
		for (int i = 0, s = 0; i < 15;) {
			s = (s + send[i++]);
			send[15] = (byte) s;
		}
		sendValue(send);
	}

	/**
	 * Commands go out only for types other than 4, and only while HomeActivity.mDevice exists and
	 * is connected; otherwise they are dropped without notice.
	 */
	private void sendValue(byte[] send) {
		if(deviceType!=4){
			if(HomeActivity.mDevice!=null){
				if(HomeActivity.mDevice.isConnected()){
					HomeActivity.mDevice.sendData(send);
				}
			}
			
		}

	}

	protected void showReUpdateDialog() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.Click_to_upgrade))
				.setTitle(getResources().getString(R.string.Firmware_update_fail))
				.setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Retrying uses the name "DfuTarg", the last bound address and the file
						// already saved.
						startUpdate("DfuTarg", bondAddress);
					}
				}).create().show();
	}

	@Override
	public void rightOnclick() {
		// The title's right button behaves like the reminder dialog: it opens the main screen
		// unless isShow was passed, then closes.
		if (!isShow) {
			Intent intent = new Intent(ChoseDeviceActivity.this, MainFragmentActivity.class);
			startActivity(intent);
		}
		finish();
	}

}

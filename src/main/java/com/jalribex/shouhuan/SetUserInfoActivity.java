/*
 * Shows and edits the user profile (gender, birthday, height, weight, name and head image) and
 * pushes it to a paired band and to a server. onCreate registers a receiver for BLE data
 * broadcasts, loads stored values from SharedPreferences in initData, binds them to views in
 * initView, then asks a connected device for its stored personal data. A device reply overwrites
 * gender, height and weight in preferences and rebuilds the screen. The checkbox and the two
 * rulers write straight into the current* fields, which the title's right button sends to the
 * device and server, and which finish writes back to preferences.
 */
package com.jalribex.shouhuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.customview.DecimalScaleRulerView;
import com.jalribex.shouhuan.customview.MyCicleView;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.customview.WheelDialog;
import com.jalribex.shouhuan.entity.Result;
import com.jalribex.shouhuan.entity.UserInfo;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.NetService;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetUserInfoActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener{
  
	private static final String TAG = "SetUserInfoActivity";
	// 设置用户信息
	private Button gender_men, gender_women;
	private EditText et_userinfo_name;
	private UserInfoReceiver userInfoReceiver;
    //身高
	private WheelDialog heightDialog;	
	private DecimalScaleRulerView  heightScaleRulerView;
	
	//体重
	private WheelDialog weightDialog;
	private DecimalScaleRulerView  weightScaleRulerView;
	
	//年龄
	private TextView bt_age;
	private String currentAge; // 生日 (yyyy-MM-dd)
	private WheelDialog ageDialog;
	private TipsDialog dateDialog;
	private DatePicker datePicker;
	private CheckBox checkBoxGender; //false:女  true:男
	// 性别
	private TipsDialog genderDialog;
	private boolean isShow;

	// 头像
	private ImageView iv_head;
	private MyCicleView cicleView;
	private Bitmap bm; // 头像bitmap
	// 头像dialog
	private TipsDialog headDialog;
	private Uri headUri, caremaUri; // 调用相册、相机返回的uri
	// 下一步
	private Button bt_next;
	private String loginType="login_type";
	/**
	 * Read from the "login_type" preference in initData; the value 2 is checked in both initView
	 * and onClick.
	 */
	private int logintype;
	// 选择点击dialog
	private int dialogType;
	/**
	 * Height in cm and weight in kg, parsed from preferences in initData and replaced by ruler
	 * callbacks; setUserInfo and finish read them.
	 */
	private int currentHeight,currentWeight;//身高、体重
	private int currentStep;//步子
	private String DEVICE_TYPE="device_type";
	private int deviceType; //当前device类型


	/**
	 * Preference file and keys; height and weight are stored with a two-character unit suffix that
	 * getUserInt strips again.
	 */
	private String spName = "jstyle_userinfo";
	private String isFirst = "isFirst";
	private String spAge = "userinfo_age";
	private String spGender = "userinfo_bgender";
	private String spHeight = "userinfo_height";
	private String spWeight = "userinfo_weight";
	private String spStep = "userinfo_step";
	private String spUserName = "userinfo_name";
	private String username;
	private SharePrefenceUtils spUtils;
	private boolean currentGender;
	//设备类型
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_B005 = 2;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
	
			setContentView(R.layout.activity_settinguserinfo);

		registerFilter();
		spUtils = new SharePrefenceUtils(this, spName);
		// isShow picks the title text (Save or Next Step) and whether rightOnclick just closes or
		// goes on to device selection.
		isShow = getIntent().getBooleanExtra("isShow", false); // 是否为修改
		// initData must run before initView, which reads currentGender, currentAge, currentHeight,
		// currentWeight and username.
		initData();
		initView();
		// The reply to this request arrives asynchronously through UserInfoReceiver.
		getBaseInfo();
	}
	private int current =0;
	/**
	 * Sends the query only when the shared device exists and is connected; otherwise the screen
	 * keeps the preference values.
	 */
	private void getBaseInfo() {
			//发送读取个人信息的指令
		if (HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()){
			HomeActivity.mDevice.sendData(SendData.getPersonalInformation());
		}



	}

	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smarttop.ble.service.ACTION_DATA_AVAILABLE");
		userInfoReceiver = new UserInfoReceiver();
		registerReceiver(userInfoReceiver, filter);
	}

	/**
	 * Handles device packets that are at least 6 bytes long and start with 0x42; bytes 1 to 5 are
	 * gender, age, height, weight and step.
	 */
	class UserInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.smarttop.ble.service.ACTION_DATA_AVAILABLE")) {
				byte[] value = intent
						.getByteArrayExtra("com.smarttop.ble.service.EXTRA_DATA");
				if (value != null) {
					if (value.length >= 6 && (value[0] & 0xff) == 0x42) {

						// Byte 1 equal to 1 means male, matching the checkbox where true is male.
						boolean isMale = (value[1] & 0xff) == 0x01;
						int age = ResolveData.getLowValue(value[2]);
						int height = ResolveData.getLowValue(value[3]);
						int weight = ResolveData.getLowValue(value[4]);
						int step = ResolveData.getLowValue(value[5]);
						// Of the decoded fields only gender, height and weight are written, with
						// the same unit suffixes finish uses, so initData can parse them and
						// initView can redraw.
						spUtils.setSpBoolean(spGender, isMale);
						spUtils.setSpString(spHeight, height+"cm");
						spUtils.setSpString(spWeight, weight+"kg");
						initData();
						initView();
					}

				}
			}

		}

	}

	/**
	 * Fills the current* fields from preferences, substituting 50 kg, 170 cm and 1991-01-01 when a
	 * value is missing or empty.
	 */
	private void initData() {
		currentGender = spUtils.getSpBoolean(spGender);
		String age = spUtils.getSpString(spAge);
		String height = spUtils.getSpString(spHeight);
		String weight = spUtils.getSpString(spWeight);
		String step = spUtils.getSpString(spStep);
		logintype = spUtils.getSpInteger(loginType);
		username=spUtils.getSpString(spUserName);
		if (TextUtils.isEmpty(weight)){
			weight="50"+"KG";
		}
		if (TextUtils.isEmpty(height)){
			height="170"+"CM";
		}
		if (TextUtils.isEmpty(age)){
			age="1991-01-01";
		}
		if (TextUtils.isEmpty(step)){

		}
		currentAge=age;
		// Example: "172cm" has length 5, so two characters are dropped and "172" parses to 172;
		// the default "170CM" gives 170.
		currentHeight=getUserInt(height,2);
		currentWeight=getUserInt(weight,2);

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in registerFilter so the receiver does not outlive the
		// activity.
		unregisterReceiver(userInfoReceiver);
	}

	/**
	 * Safe to call more than once: each call looks up the views again, resets their values and
	 * replaces their listeners, which is how the receiver refreshes the screen.
	 */
	private void initView() {
		checkBoxGender= (CheckBox) findViewById(R.id.checkbox_gender);
		checkBoxGender.setChecked(currentGender);
		checkBoxGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				currentGender=isChecked;
			}
		});
		weightScaleRulerView =  findViewById(R.id.weight_scale);
		weightScaleRulerView.setParam(ScreenUtils.dip2px(this,10),
				ScreenUtils.dip2px(this,32),
				ScreenUtils.dip2px(this,24),
				ScreenUtils.dip2px(this,14),
				ScreenUtils.dip2px(this,9),
				ScreenUtils.dip2px(this,12));

        weightScaleRulerView.initViewParam(currentWeight,3,220,1);
		weightScaleRulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				// The cast truncates, so a ruler value of 65.9 is stored as 65.
				currentWeight= (int) value;

			}
		});
		heightScaleRulerView =  findViewById(R.id.height_scale);
		heightScaleRulerView.setParam(ScreenUtils.dip2px(this,10),
				ScreenUtils.dip2px(this,32),
				ScreenUtils.dip2px(this,24),
				ScreenUtils.dip2px(this,14),
				ScreenUtils.dip2px(this,9),
				ScreenUtils.dip2px(this,12));

		heightScaleRulerView.initViewParam(currentHeight,30,300,1);
		heightScaleRulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
			@Override
			public void onValueChange(float value) {
				currentHeight= (int) value;

			}
		});

		MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_setuserinfo);
		titleView.setRightListener(this);
		if (isShow) {
			titleView.setRightText(getResources().getString(R.string.Save));
		} else {
			titleView.setRightText(getResources().getString(R.string.Next_Step));
		}
		
		iv_head = (ImageView) findViewById(R.id.imageView_userinfo_head);
		iv_head.setOnClickListener(this);
		bt_age = (TextView) findViewById(R.id.tv_userinfo_birthday);
		bt_age.setText( "" +  currentAge);
		bt_age.setOnClickListener(this);
		et_userinfo_name= (EditText) findViewById(R.id.editText_userinfo_name);
		et_userinfo_name.setText(username);
		// Login type 2 locks the name field and also stops the head tap from opening the head dialog.
		if (logintype==2){
			et_userinfo_name.setFocusable(false);
		}
		setHead();
	}


	/**
	 * Drops the last minlength characters and parses the rest; null or a string no longer than
	 * minlength gives 0, and a non-numeric remainder makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private int getUserInt(String value, int minlength) {
		int userInt=0;
		if (value != null) {
			if (value.length() > minlength) {
				String str = value.substring(0, value.length() - minlength);
				userInt = Integer.valueOf(str);
			}

		}
		return userInt;
	}



	// 设置头像
	private void setHead() {
		// Uses the saved head image when ImageUtils returns one, otherwise the bundled default,
		// then shows it through MyCicleView.
		bm = ImageUtils.findHeadBitmap(this);
		if (bm == null) {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.jstyle_head);
		}
		cicleView = new MyCicleView(bm);
		iv_head.setImageDrawable(cicleView);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the current head image stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ImageUtils.REQUEST_CAMERA:// 相机拍照
				// Crops to twice the view size into ImageUtils.tempUri; the crop result (REQUEST_CROP)
				// then reloads the head through setHead.
				ImageUtils.cropImage(this, iv_head.getWidth() * 2, iv_head
						.getHeight() * 2, caremaUri, ImageUtils.tempUri);
				break;
			case ImageUtils.REQUEST_ALBUM:// 本地相册
				// An album pick is cropped the same way, using the URI returned in the result
				// intent.
				ImageUtils.cropImage(this, iv_head.getWidth() * 2, iv_head
						.getHeight() * 2, data.getData(), ImageUtils.tempUri);
				break;
			case ImageUtils.REQUEST_CROP:// 裁剪
				setHead();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the DATA column of the first row for the URI, or null when the query has no rows.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver()
				.query(contentUri, proj, null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();

		return res;
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		
		// This listener serves the screen views and also the buttons inside both dialogs, so every
		// click is routed here by view id.
		switch (v.getId()) {
		case R.id.tv_userinfo_birthday: // 点击了生日dailog
			showMyDialog();
			break;
		case R.id.imageView_userinfo_head: // 点击了头像
			if (logintype!=2) {
				dialogType=4;
				// The head dialog is built once and reused; its three buttons send their clicks
				// back to this method.
				if (headDialog == null) {
					headDialog = TipsDialog.creatBottomDialog(this, R.layout.dialog_head);
					headDialog.findViewById(R.id.button_dialog_1).setOnClickListener(this);
					headDialog.findViewById(R.id.button_dialog_2).setOnClickListener(this);
					headDialog.findViewById(R.id.button_dialog_3).setOnClickListener(this);
				}
				headDialog.show();
			}
			break;
		case R.id.button_dialog_1: // 本地相册
			ImageUtils.openLocalImage(this);
			headDialog.dismiss();
			break;
		case R.id.button_dialog_2: // 拍照
			// The camera URI is kept in a field because the REQUEST_CAMERA result crops it later.
			caremaUri = ImageUtils.createImagePathUri(this);
			ImageUtils.openCameraImage(this, caremaUri);
			headDialog.dismiss();
			break;
		case R.id.button_dialog_3: // 取消
			headDialog.dismiss();
			break;
		case R.id.button_userinfo_cancel:
			dateDialog.dismiss();
			break;
		case R.id.button_userinfo_confim:

			dateDialog.dismiss();
			displayBirthday();
			break;
		default:
			break;
		}

	}

	/**
	 * DatePicker months are zero-based, hence the +1; a date that DateUtil.isAfterDay rejects
	 * leaves the birthday unchanged.
	 */
	private void displayBirthday(){
		int year = datePicker.getYear();
		int month = datePicker.getMonth() + 1;
		int day = datePicker.getDayOfMonth();
		String birthday=year + "-" + DateUtil.getFormateTime(month) + "-" + DateUtil.getFormateTime(day);
		if (!DateUtil.isAfterDay(birthday)) {
			currentAge=birthday;
			bt_age.setText(currentAge);
		}

	}

	/**
	 * Builds two forms of the same profile: a UserInfo for the server and a byte packet for the
	 * device.
	 */
	private void setUserInfo() {

		deviceType = spUtils.getSpInteger(DEVICE_TYPE);
		UserInfo info = new UserInfo();
		boolean male=currentGender;
		int age=20;
		// Age stays 20 unless the birthday string is longer than 8 characters; otherwise the year
		// part is passed to DateUtil.getBetweenYear.
		if (currentAge.length()>8){
			if (TextUtils.isEmpty(currentAge)){
				age=20;
			}else {
				age = DateUtil.getBetweenYear(currentAge.split("-")[0]);
			}
		}

		int height=currentHeight;
		int weight=currentWeight;

		// The server gets gender as "2" for male and "1" for female, while the device packet takes
		// the boolean.
		info.setGender(currentGender?"2":"1");
		info.setBirthday(currentAge);
		info.setHeight(height+"");
		info.setWeight(weight+"");
		info.setUserId(spUtils.getSpString("user_id"));
		//Y=(X-155.911)/0.262  Y步频，X步幅

		float currentStep =(height-155.911f)/0.262f;
		if (currentStep<40) currentStep=40;

		byte[] userinfo = SendData.setPersonalInformation(male,age,height,weight,currentStep);
		// The device send is skipped when nothing is connected, but the server update below is
		// still attempted.
		if (HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()){
			HomeActivity.mDevice.sendData(userinfo);
		}
		// Asynchronous: success is only logged and failure shows a toast; neither holds back the
		// navigation in rightOnclick.
		NetService.getInstance().updateUserInfo(info, new Callback<Result<String>>() {
			@Override
			public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
				Log.i(TAG, "onResponse: "+response.body());
			}
			@Override
			public void onFailure(Call<Result<String>> call, Throwable t) {
				Toast.makeText(getApplicationContext(), getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
			}
		});
	
	}

	/**
	 * Built lazily once; the picker is preset from currentAge, e.g. "1991-01-01" becomes year
	 * 1991, month index 0, day 1.
	 */
	private void showMyDialog() {
		if (dateDialog == null) {
			dateDialog = TipsDialog.creatDateDialog(this, R.layout.dialog_userinfo_birthday);
			datePicker = (DatePicker) dateDialog.findViewById(R.id.datepicker_userinfo);
			dateDialog.findViewById(R.id.button_userinfo_cancel).setOnClickListener(this);
			dateDialog.findViewById(R.id.button_userinfo_confim).setOnClickListener(this);
		}
		if (currentAge.length()>8){
			String[] dd = currentAge.split("-");
			datePicker.updateDate(Integer.valueOf(dd[0]), Integer.valueOf(dd[1])-1, Integer.valueOf(dd[2]));
		}
		dateDialog.show();
	}



	// 给按钮添加图标
	private void setDrawable(Button button, Drawable drawable) {
		// Bounds must be set before setCompoundDrawables, which draws the icon at its intrinsic
		// minimum size above the text.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		button.setCompoundDrawables(null, drawable, null, null);
	}



	/**
	 * Opens device selection and closes this screen; finish stores the values.
	 */
	private void saveUserInfo() {
		Intent intent = new Intent(this, ChoseDeviceActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Overridden so that every exit through finish writes the edited values to preferences, using
	 * the "cm" and "kg" suffixes that getUserInt strips.
	 */
	@Override
	public void finish() {
		super.finish();
		spUtils.setSpBoolean(spGender, currentGender);
		spUtils.setSpString(spAge, currentAge);
		spUtils.setSpString(spHeight, currentHeight+"cm");
		spUtils.setSpString(spWeight, currentWeight+"kg");
		spUtils.setSpString(spUserName, et_userinfo_name.getText().toString());
	}

	@Override
	public void rightOnclick() {
		// Sends the profile first in both modes, then either closes (edit mode) or continues to
		// device selection (setup mode).
		setUserInfo();
		if (isShow) {
			finish();
		} else {
			saveUserInfo();
		}
	
	}
}

/*
 * Runs the app's main screen: a sliding menu of six buttons over one frame that shows one page
 * fragment at a time. A menu click or the back key sets type, showSelector highlights the matching
 * button, and startTransaction hides every fragment already created and then adds or shows the one
 * for type. The home page is one of two fragments, picked by the device type stored in shared
 * preferences, and onResume swaps it when that type moves away from DEVICE_J087. A receiver
 * registered for the activity's lifetime copies the bracelet's reported display state into a radio
 * group, and changes to that group are sent to the device.
 */
package com.jalribex.shouhuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.MyCicleView;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.dfu.OtaActivity;
import com.jalribex.shouhuan.fragment.Frangmentj087;
import com.jalribex.shouhuan.fragment.HeartFragment;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

public class MainFragmentActivity extends BaseActivity implements View.OnClickListener
{
	private BraceletDevice device;
	private SlidingMenu slidingMenu;
	public static int width;
	private Button bt_home, bt_history, bt_about, bt_plan, bt_setting, bt_heart;
	private TextView tv_name;
	private ImageView iv_head;
	private int type;// 0:home,1:plan,2:track,3:usersetting,4:ota,
							// 5:heart
	private MyCicleView headView;// 头像
	/**
	 * Public and static so other classes can reach it. It is set in initView before the first
	 * transaction, and every method here that begins a transaction relies on that.
	 */
	public static FragmentManager fragmentManager;
	private SportPlanActivity sportPlanActivity;
	private HistoryActivity historyActivity;
	private HomeActivity homeActivity;
	private UserinfoActivity userActivity;
	private OtaActivity ota;
	private HeartFragment heartFragment;
	private Frangmentj087 frangmentj087;
	private ScrollView menu;
	private SharePrefenceUtils spUtil;
	private String isFirst = "isFirstNew";
	private String spName = "jstyle_userinfo";
	private String spUserName = "userinfo_name";
	private String DEVICE_TYPE = "device_type";
	/**
	 * Codes compared with the integer stored under DEVICE_TYPE. Only DEVICE_J087 picks a different
	 * home fragment, and showHeartMenu tests only DEVICE_B018.
	 */
	private int DEVICE_J064 = 0, DEVICE_J055 = 1, DEVICE_B005 = 2, DEVICE_J080 = 3,DEVICE_J087=4,
			DEVICE_B018 = 5;
	/**
	 * Device type the home fragment was last built for, written by showHomeFrangment. Its starting
	 * value 1 equals DEVICE_J055.
	 */
	private int lastFragment = 1;
	boolean isExit = false;
	DisplayReceiver displayReceiver;
	private TextView tv_display;
	RadioGroup rgDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide);
		spUtil = new SharePrefenceUtils(this, spName);
		// The first-launch flag is written true when it is not yet set, and nothing in this class
		// reads it afterwards.
		boolean isFirstNew = spUtil.getSpBoolean(isFirst);
		if (!isFirstNew)
		{
			spUtil.setSpBoolean(isFirst, true);
		}
		displayReceiver=new DisplayReceiver();
		// Unregistered in onDestroy, so the receiver lives exactly as long as the activity.
		registerReceiver(displayReceiver,new IntentFilter("com.smarttop.ble.service.ACTION_DATA_AVAILABLE"));
		initView();
		
	}

	private void initView()
	{
		tv_display = (TextView) findViewById(R.id.tv_display);
		rgDisplay = (RadioGroup) findViewById(R.id.rg_display);
		rgDisplay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
			{
				// Any id other than the two display buttons keeps status 0, the vertical state.
				int status=0;
				if (checkedId == R.id.rb_display_horizontal)
				{
					status=1;
				} else if (checkedId == R.id.rb_display_vertical)
				{
					status=0;
				}
				setDisplayStatus(status);
			}
		});
		// type is still 0 at this point, so the first transaction built here shows the home
		// fragment.
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		startTransaction(transaction);
		bt_home = (Button) findViewById(R.id.button_menu_home);
		bt_home.setOnClickListener(this);
		bt_plan = (Button) findViewById(R.id.button_menu_plan);
		bt_plan.setOnClickListener(this);
		bt_history = (Button) findViewById(R.id.button_menu_track);
		bt_history.setOnClickListener(this);
		bt_setting = (Button) findViewById(R.id.button_menu_usersetting);
		bt_setting.setOnClickListener(this);
		bt_about = (Button) findViewById(R.id.button_menu_ota);
		bt_about.setOnClickListener(this);
		bt_heart = (Button) findViewById(R.id.button_menu_heart);
		bt_heart.setOnClickListener(this);
		bt_plan = (Button) findViewById(R.id.button_menu_plan);
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenu);
		tv_name = (TextView) findViewById(R.id.textView_menu_name);
		String name = spUtil.getSpString(spUserName);
		tv_name.setText(name);
		menu = (ScrollView) findViewById(R.id.include);
		iv_head = (ImageView) findViewById(R.id.imageView_menu_head);
		// From KitKat on, an invisible spacer inside the menu is given the status bar's height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			int height = ScreenUtils.getStatusHeight(this);
			TextView status_view = (TextView) menu
					.findViewById(R.id.status_view_menu);
			status_view.setHeight(height);
			status_view.setVisibility(View.INVISIBLE);
		}

	}
	/**
	 * Sends the state only through the device held statically by HomeActivity. When none is held,
	 * the choice stays local to the radio group and nothing is sent.
	 */
	private void setDisplayStatus(int displayStatus){
		if (HomeActivity.mDevice!=null)
		{
			HomeActivity.mDevice.sendData(SendData.setDisplayState(displayStatus));
		}
	}


	/**
	 * The display controls appear only when the stored device name maps to version "1668-01". They
	 * are otherwise INVISIBLE, so they still take up layout space.
	 */
	private void showDisplayOrNot()
	{
		String name=spUtil.getSpString("device_name");
		String deviceVersion= Tools.getVersionByName(name);
		tv_display.setVisibility("1668-01".equals(deviceVersion)?View.VISIBLE:View.INVISIBLE);
		rgDisplay.setVisibility("1668-01".equals(deviceVersion)?View.VISIBLE:View.INVISIBLE);
	}
	private void changeRgDisplay(int displayStatus)
	{
		// 1 selects horizontal and any other value vertical. When this changes the selection,
		// RadioGroup fires the listener set in initView, which sends the same state back through
		// setDisplayStatus.
		rgDisplay.check(displayStatus==1?R.id.rb_display_horizontal:R.id.rb_display_vertical);
	}

	private void setHeadView()
	{
		// Falls back to the bundled default picture when no saved head image is found. The
		// settings fragment, if it exists, is also told to refresh its own copy.
		Bitmap bm = ImageUtils.findHeadBitmap(this);
		if (bm == null)
		{
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.jstyle_head);
		}
		if (userActivity != null)
		{
			userActivity.changeHeadView();
		}
		headView = new MyCicleView(bm);
		iv_head.setImageDrawable(headView);
		String name = spUtil.getSpString(spUserName);
		if (TextUtils.isEmpty(name))
		{
			// An empty or missing stored name shows the default "Smartop".
			name = "Smartop";
		}
		tv_name.setText(name);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to the screen, so head, name, home fragment and display controls
		// pick up changes made in other screens.
		setHeadView();
		removeLastFrangment();
		showDisplayOrNot();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	private void showHeartMenu()
	{
		int deviceType = spUtil.getSpInteger(DEVICE_TYPE);
		if (deviceType == DEVICE_B018)
		{
			bt_heart.setVisibility(View.VISIBLE);
		} else
		{
			bt_heart.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: after the home fragment is built for type 4, showHomeFrangment sets lastFragment to
	 * 4. If the stored type is later 0, the next onResume sees 0 != 4 and removes Frangmentj087.
	 * If the home page is showing, it adds HomeActivity, and lastFragment becomes 0.
	 */
	private void removeLastFrangment()
	{
		int deviceType = spUtil.getSpInteger(DEVICE_TYPE);
		// Acts only when the home fragment was last built for DEVICE_J087 and the stored device
		// type has since changed. The fragment is removed and its field cleared so the home
		// fragment matching the new type is built.
		if (deviceType!=lastFragment&&lastFragment== DEVICE_J087)
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (lastFragment == DEVICE_J064 || lastFragment == DEVICE_J080
					|| lastFragment == DEVICE_J055)
			{
				if (homeActivity != null)
				{
					transaction.remove(homeActivity);
					homeActivity = null;
				}
			}else if (lastFragment==DEVICE_J087)
			{
				if (frangmentj087!=null)
				{
					transaction.remove(frangmentj087);
					frangmentj087=null;
				}
			}
			// The home page in view gets the home fragment of the new type in its place.
			if (type == 0)
			{
				showHomeFrangment(transaction);
			}
			transaction.commitAllowingStateLoss();
		}

	}

	@Override
	public void onClick(View v)
	{
		// Clicks count only while the menu is open. The menu is closed again after the page
		// switch.
		if (slidingMenu.isOpen)
		{
			switch (v.getId())
			{
			case R.id.button_menu_home:
				type = 0;
				break;
			case R.id.button_menu_plan:
				type = 1;
				break;
			case R.id.button_menu_heart:
				type = 5;
				break;
			case R.id.button_menu_track:
				type = 2;
				break;
			case R.id.button_menu_usersetting:
				type = 3;
				break;
			case R.id.button_menu_ota:
				type = 4;
				break;
			default:
				// An unknown id leaves type unchanged, so the current page is shown again.
				break;
			}
			showSelector();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			startTransaction(transaction);
			slidingMenu.toggle();
		}
	}

	private void showSelector()
	{
		// Every button is cleared first so only the one for type ends up highlighted. A type
		// outside 0 to 5 leaves none highlighted.
		bt_about.setBackgroundColor(Color.TRANSPARENT);
		bt_heart.setBackgroundColor(Color.TRANSPARENT);
		bt_history.setBackgroundColor(Color.TRANSPARENT);
		bt_home.setBackgroundColor(Color.TRANSPARENT);
		bt_plan.setBackgroundColor(Color.TRANSPARENT);
		bt_setting.setBackgroundColor(Color.TRANSPARENT);
		switch (type)
		{
		case 0:
			bt_home.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 1:
			bt_plan.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 2:
			bt_history.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 3:
			bt_setting.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 4:
			bt_about.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 5:
			bt_heart.setBackgroundResource(R.drawable.menu_selector);
			break;
		default:
			break;
		}
	}

	/**
	 * Removes only the device home fragment, in its own transaction committed straight away.
	 */
	public void removeFrangment()
	{
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (homeActivity != null)
		{
			transaction.remove(homeActivity);
		}
		transaction.commit();
	}

	/**
	 * Everything is hidden first so at most one fragment is visible. A type outside 0 to 5 adds
	 * nothing and leaves every fragment hidden.
	 */
	private void startTransaction(FragmentTransaction transaction)
	{
		hideFragment(transaction);
		switch (type)
		{
		case 0:

			showHomeFrangment(transaction);
			break;
		case 1:
			// Each page fragment is created and added to home_framelayout on its first selection.
			// Later selections only show the same instance again instead of building a new one.
			if (sportPlanActivity == null)
			{
				sportPlanActivity = new SportPlanActivity();
				transaction.add(R.id.home_framelayout, sportPlanActivity);
			} else
			{
				transaction.show(sportPlanActivity);
			}
			break;
		case 2:
			if (historyActivity == null)
			{
				historyActivity = new HistoryActivity();
				transaction.add(R.id.home_framelayout, historyActivity);
			} else
			{
				transaction.show(historyActivity);
			}
			break;
		case 3:
			if (userActivity == null)
			{
				userActivity = new UserinfoActivity();
				transaction.add(R.id.home_framelayout, userActivity);
			} else
			{
				transaction.show(userActivity);
			}
			break;
		case 4:
			if (ota == null)
			{
				ota = new OtaActivity();
				transaction.add(R.id.home_framelayout, ota);
			} else
			{
				transaction.show(ota);
			}
			break;
		case 5:
			if (heartFragment == null)
			{
				heartFragment = new HeartFragment();
				transaction.add(R.id.home_framelayout, heartFragment);
			} else
			{
				transaction.show(heartFragment);
			}
			break;

		default:
			break;
		}
		transaction.commit();
	}

	private void showHomeFrangment(FragmentTransaction transaction)
	{
		// Example: a stored type of 4 (DEVICE_J087) uses Frangmentj087, and any other value,
		// including 0, uses HomeActivity. The chosen type is then recorded in lastFragment for
		// removeLastFrangment.
		int deviceType = spUtil.getSpInteger(DEVICE_TYPE);
		if (deviceType == DEVICE_J087)
		{
			if (frangmentj087 == null)
			{
				frangmentj087 = new Frangmentj087();
				transaction.add(R.id.home_framelayout, frangmentj087);
			} else
			{
				transaction.show(frangmentj087);
			}
		} else
		{
			if (homeActivity == null)
			{
				homeActivity = new HomeActivity();
				transaction.add(R.id.home_framelayout, homeActivity);
			} else
			{
				transaction.show(homeActivity);
			}
		}
		lastFragment = deviceType;
	}

	private void hideFragment(FragmentTransaction transaction)
	{
		// Only fragments created so far are hidden. Null fields are skipped because those pages
		// were never added.
		if (homeActivity != null)
		{
			transaction.hide(homeActivity);
		}
		if (sportPlanActivity != null)
		{
			transaction.hide(sportPlanActivity);
		}
		if (historyActivity != null)
		{
			transaction.hide(historyActivity);
		}
		if (userActivity != null)
		{
			transaction.hide(userActivity);
		}
		if (ota != null)
		{
			transaction.hide(ota);
		}
		if (frangmentj087 != null)
		{
			transaction.hide(frangmentj087);
		}
		if (heartFragment != null)
		{
			transaction.hide(heartFragment);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private long downMills;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// Back from any page other than home returns to the home page and consumes the key, so
			// the activity stays open.
			if (type != 0)
			{
				type = 0;
				showSelector();
				startTransaction(transaction);
				return true;
			} else
			{
				isExit = true;
				// only a second back press within 2 seconds is passed on
				if (System.currentTimeMillis() - downMills > 2000)
				{
					downMills = System.currentTimeMillis();
					return true;
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(displayReceiver);
	}

	/**
	 * Reacts to the same data broadcast action that onCreate registers for, and reads its
	 * byte-array extra.
	 */
	class DisplayReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action=intent.getAction();
			if ("com.smarttop.ble.service.ACTION_DATA_AVAILABLE".equals(action))
			{
				byte[] value=intent.getByteArrayExtra("com.smarttop.ble.service.EXTRA_DATA");
				if (value==null)return;
				// A packet whose first byte is 0x92 carries the display state in its second byte.
				// That state is mirrored into the radio group, and packets with any other first
				// byte are ignored.
				if (value[0]==(byte) 0x92)
				{
					changeRgDisplay(value[1]);
				}

			}
		}
	}
}

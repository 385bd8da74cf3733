/*
 * Home screen fragment that connects to a Bluetooth bracelet, pulls per-day activity and sleep
 * records from it into the local database, and draws the stored records for the day being viewed.
 * onCreateView sets up views, DAOs and one broadcast receiver, then starts a connection; from then
 * on the receiver drives everything by reacting to frames the device sends back. A sync walks the
 * sendDay counter down to 0: for each day it requests detail frames, stores them, requests that
 * day's totals, stores those, and moves on. findTodayData reads the rows for dayOfHome and
 * showType and redraws the chart and text. The static mDevice, a 25-second connection timer and
 * the progress dialog are shared by the connect paths, and incoming SMS and call-state broadcasts
 * are forwarded to the device when the matching preference is on.
 */
package com.jalribex.shouhuan;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.CicleProgress;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.ShareDialog;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.NotificationListener;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Acts as the click handler for its own buttons, the title bar's left and right buttons,
 * pull-to-refresh and the share dialog's finish callbacks, so each of those callbacks below shares
 * this fragment's fields.
 */
public class HomeActivity extends Fragment implements View.OnClickListener,
        MyTitleView.TitleLeftOnclikListener, MyTitleView.TitleRightOnclikListener,
        SwipeRefreshLayout.OnRefreshListener, ShareDialog.shareFinishListener {
    private ViewFlipper viewFlipper;
    private MyTitleView titleView;
    private String deviceAddress;
    /**
     * Static, so getSwitch can read preferences without an instance; it is set only in
     * onCreateView, so getSwitch depends on that having run.
     */
    private static SharePrefenceUtils spUtil;
    private String spName = "jstyle_userinfo";
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Handled by the handler below to stop the pull-to-refresh spinner.
     */
    static final int REFRESH_COMPLETE = 0X110;
    /**
     * Day index passed with every detail and total request; sendNextDay counts it down and the
     * sync ends after the request for 0 has been answered.
     */
    private int sendDay = 29;
    private int totalStep;
    /**
     * Filled by two separate total frames before being stored; while it is null, total frames are
     * ignored.
     */
    public SportData totalData;
    /**
     * Static, so the connection outlives a single fragment instance; onDestroy calls exitAll and
     * clears it.
     */
    public static BraceletDevice mDevice;
    private SportDetailDao detailDao;
    private DbDao dbDao;
    /**
     * Collects the raw detail frames of one day until the closing frame arrives, then they are
     * parsed together.
     */
    private ArrayList<byte[]> datas;
    private TextView tv_caloire;
    private TextView tv_goal;
    private TextView tv_cicleBottom, tv_cicleCenter;
    private ImageView iv_cicleTop;
    private TextView tv_Distance;
    private TextView tv_RunnningTime;
    private TextView tv_step, tv_totalSleep, tv_deepSleep, tv_lightSleep, tv_sleepGoal;
    private ImageView bt_share;
    /**
     * Day currently shown; when its first two characters match today's, the header shows only the
     * text from index 3 onward.
     */
    private String dayOfHome;
    private TextView tv_date;
    private Button iv_pro, iv_next, home_sleep, home_sport;
    private CicleProgress cicleProgress;
    private Typeface typeFace;
    private TelephonyManager tm;
    private boolean isPhoneClock;
    private boolean isSmsClock;
    private String SP_PHONE = "jstyle_phone";
    private String SP_SMS = "jstyle_sms";
    private TextView tv_dataTips, tv_sleepDataTips;
    private boolean isQQhealth;
    private String qq = "QQ";
    private String TOKEN = "token";
    private String OPENID = "openid";
    private String openId, token;
    private BroastRecevice receiver;
    /**
     * One of TYPE_ACTIVITY, TYPE_SLEEP or TYPE_HEART, set by the radio group; it starts at 0, so
     * the activity view is shown first.
     */
    private int showType;
    private int lastType = -1;
    public static boolean isQQ;
    private RelativeLayout rl_home_top;
    private RadioButton rb_heart;
    private ViewFlipper viewFlipper_top;
    private static Runnable runnable;
    private int NEEDUPDATE = 15;
    private TextView tv_bpm;
    private boolean isEnableHeart;
    /**
     * True while enable() has been called but the adapter is not yet on; the ACTION_STATE_CHANGED
     * branch of the receiver resumes the connection once it reports STATE_ON.
     */
    private boolean waitingBluetooth;
    private Button bt_startHeart, bt_toHeartHistory;

    private RelativeLayout relativeLayoutSport;
    private int count, j;
    protected Bitmap bmp;
    private Bitmap overlay;
    private BitmapDrawable bgbitMAP;
    /**
     * The task and timer form the connection watchdog started by startConntDialog and cancelled by
     * the connect and disconnect broadcasts.
     */
    private TimerTask task;
    private Timer timer;
    private BluetoothAdapter mBluetoothAdapter;
    private ProgressDialog progressDialog;
    private String DEVICE_MAC = "address";
    private String LASTDAY = "lastDay";
    private String lastSendDay;
    public String version;
    private ColumnChartView columnChartViewSport;
    private String[] sleepStrings;
    private ColumnChartView mColumnView;
    long mTime;
    private static final String TAG = "HomeActivity";
    private ImageView iv_auto_heart_set;
    /**
     * Runs on the main thread, so the timer thread can post message 9 here to touch views and the
     * device safely with respect to the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
            // Message 9 comes from the watchdog task after 25 seconds without a completed
            // connection: the attempt is dropped and the user is told it failed.
            if (msg.what == 9) {
                progressDialog.dismiss();
                if (mDevice != null) {
                    mDevice.disconnectedDevice();
                }
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.disonnected),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
    private AlertDialog dialog;
    /**
     * These values double as the child index in viewFlipper used by showTodayData: 0 activity, 1
     * sleep, 2 heart.
     */
    private static final int TYPE_ACTIVITY = 0;
    private static final int TYPE_SLEEP = 1;
    private static final int TYPE_HEART = 2;
    private String SP_TOSLEEP = "jstyle_toSleep";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters of the root come from its own attributes
        // only.
        View view = inflater.inflate(R.layout.fragment_home, null);
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        // Without Bluetooth the activity is finished and all other setup is skipped, so fields
        // such as spUtil, progressDialog and the DAOs stay null.
        if (bluetoothManager == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.ble_not_supported), Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else {
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.ble_not_supported), Toast.LENGTH_LONG).show();
                getActivity().finish();
            } else {
                // The first three entries become the sleep chart's Y-axis labels.
                sleepStrings = getActivity().getResources().getStringArray(R.array.sleep_array);
                spUtil = new SharePrefenceUtils(getActivity(), spName);
                tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                initView(view);
                detailDao = new SportDetailDao(getActivity());
                dbDao = new DbDao(getActivity());
                // Null when no bracelet has been bound; initDevice and rightOnclick check for that
                // before connecting.
                deviceAddress = spUtil.getSpString(DEVICE_MAC);
                // The receiver is registered before initDevice so the connect, disconnect and data
                // broadcasts of the first attempt are already caught.
                registerFilter();
                // Must exist before initDevice, which shows it as both a progress indicator and a
                // guard against starting a second connect attempt.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getResources().getString(R.string.connectting));
                progressDialog.setCancelable(false);
                initDevice();
                // dayOfHome was set to today in initView, so the first draw is today's data.
                findTodayData();
                toggleNotificationListenerService();
            }
        }

        return view;
    }


    /**
     * Disables and re-enables the notification listener component
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = getActivity().getPackageManager();
        Log.i(TAG, "toggleNotificationListenerService: ");
        pm.setComponentEnabledSetting(new ComponentName(getActivity(),
                        NotificationListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        // Order matters: disabling first and enabling second leaves the listener component enabled
        // while making the system register its state change.
        pm.setComponentEnabledSetting(new ComponentName(getActivity(),
                        NotificationListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * Totals for the text fields come from detailDao and the per-quarter-hour rows for the chart
     * from dbDao, both keyed by deviceAddress and dayOfHome.
     */
    private void findTodayData() {
        SportData data = detailDao.findDetailData(deviceAddress, dayOfHome);
        ArrayList<SportData> sleepData = new ArrayList<>();
        // A night is taken as 12:00 of dayOfHome up to 12:00 of the next day, so evening rows of
        // this day are joined with morning rows of the following day, in that order.
        if (showType == TYPE_SLEEP) {
            // 睡眠跨天问题
            ArrayList<SportData> datas = dbDao.queryData(deviceAddress,
                    dayOfHome);
            ArrayList<SportData> nextDayDatas = dbDao.queryData(deviceAddress,
                    DateUtil.getNextDay(dayOfHome));
            for (SportData data1 : datas) {
                String time = data1.getTime_bucket();
                // Date.compareTo returns -1 only when earlier, so this keeps buckets at or after
                // 12:00; a bucket of exactly 12:00 goes to this day and is excluded from the next
                // day by before().
                if (DateUtil.getTimeDate(time).compareTo(
                        DateUtil.getTimeDate("12:00")) != -1) {
                    sleepData.add(data1);
                }
            }
            for (SportData data1 : nextDayDatas) {
                String time = data1.getTime_bucket();
                if (DateUtil.getTimeDate(time).before(
                        DateUtil.getTimeDate("12:00"))) {
                    sleepData.add(data1);
                }
            }
        } else {
            // Activity and heart views use only the rows of dayOfHome itself.
            sleepData = dbDao.queryData(deviceAddress, dayOfHome);
        }
        showSportView(sleepData);

        if (showType == TYPE_ACTIVITY) {
            // Calories are multiplied by 100 because displayTextData divides by 100: a stored 12.5
            // becomes 1250 and is shown as 12.5 again.
            displayTextData(data.getSteps(), data.getCalorie() * 100.0F,
                    data.getTime(), data.getDistance());
        }
    }


    /**
     * The sleep path sets its chart data and range inside generateSleepChartData; the activity
     * path fixes the range to 0..2000 first, matching the step clamp in generateSportChartData.
     */
    private void showSportView(ArrayList<SportData> sportDatas) {
        if (showType == TYPE_SLEEP) {
            generateSleepChartData(sportDatas);
        } else {
            initColumnChartView(columnChartViewSport, 2000);
            ColumnChartData data = generateSportChartData(sportDatas);
            columnChartViewSport.setColumnChartData(data);
        }
    }

    /**
     * 初始化chart的范围
     */
    private void initColumnChartView(ColumnChartView columnChartView,
                                   float topValue) {
        // Starts from a copy of the current maximum viewport and forces the vertical range to
        // 0..topValue and the horizontal end to 96, one unit per quarter-hour column.
        Viewport viewport = new Viewport(columnChartView.getMaximumViewport());
        viewport.bottom = 0;
        // 坐标轴从零开始，防止以顶部对齐
        viewport.top = topValue;
        viewport.right = 24 * 4;
        // With automatic calculation off, later data does not resize the range, so bars stay on
        // the fixed scale from day to day.
        columnChartView.setViewportCalculationEnabled(false);
        columnChartView.setMaximumViewport(viewport);
        columnChartView.setCurrentViewport(viewport);
    }


    // draws the 96 quarter-hour sleep columns starting at 12:00 and fills the sleep totals
    private void generateSleepChartData(ArrayList<SportData> sportDatas) {
        // Row i of sportDatas is drawn as column i, so the chart relies on the list already being
        // ordered from 12:00 onward in quarter hours.
        int numColumns = 24 * 4;
        int totalDeepSleep = 0, totalLightSleep = 0;
        tv_sleepDataTips.setVisibility(View.VISIBLE);

        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        List<AxisValue> axisValues = new ArrayList<>();
        List<AxisValue> axisValuesY = new ArrayList<>();

        for (int i = 0; i < numColumns; ++i) {

            values = new ArrayList<>();

            if (i % 4 == 0) {
                // A label every fourth column gives the hour, wrapping past midnight: i=0 gives
                // 12, i=44 gives 23, i=48 gives 12+12-24=0 and i=92 gives 23+12-24=11.
                axisValues.add(new AxisValue(i).setLabel((i / 4 + 12 - i / 48 * 24 + "").toCharArray()));
            }

            // Missing rows, including every row when the list is null or empty, become zero-height
            // columns, so short lists still fill the 96 slots.
            if (sportDatas == null || sportDatas.size() == 0 || i >= sportDatas.size()) {

                values.add(new SubcolumnValue(0, getResources().getColor(R.color.Home_sleepcolumn_color)));
                Column column = new Column(values);
                column.setHasLabelsOnlyForSelected(true);
                columns.add(column);
                continue;
            }

            SportData data = sportDatas.get(i);

            // A null row adds no column at all, so every following column moves one slot left.
            if (data == null) {
                continue;
            }

            // Deep and light values are summed as minutes, as the later division by 60 and the
            // multiplication by 60 for sec2Time show.
            totalDeepSleep += data.getDeepSleep();
            totalLightSleep += data.getLightSleep();

            int sleepQulity = data.getSleepQuilty();

            // Bars are capped at 180, just under the chart top of 190 set below, so no column is
            // cut off.
            if (sleepQulity > 180) {
                sleepQulity = 180;
            }
            values.add(new SubcolumnValue(sleepQulity, getResources().getColor(R.color.Home_sleepcolumn_color)));

            Column column = new Column(values);
            column.setHasLabelsOnlyForSelected(true);
            columns.add(column);

        }

        ColumnChartData data = new ColumnChartData(columns);

        Axis axisX = new Axis();
        axisX.setValues(axisValues);
        axisX.setTextColor(getResources().getColor(R.color.Home_charttext_color));

        Axis axisY = new Axis().setHasLines(true);

        // Grid lines and labels at 60, 120 and 180 use sleepStrings[0] to sleepStrings[2], so the
        // array needs at least three entries.
        for (int i = 1; i < 4; ++i) {
            axisValuesY.add(new AxisValue(i * 60).setLabel((sleepStrings[i - 1]).toCharArray()));
        }
        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        String language = locale.getLanguage();
        // Y-axis labels are drawn inside the chart area for every language except Chinese.
        axisY.setInside(!language.equals("zh"));

        axisY.setValues(axisValuesY);
        axisY.setHasSeparationLine(false);
        axisY.setMaxLabelChars(4);
        axisY.setTextColor(getResources().getColor(R.color.Home_charttext_color));

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        mColumnView.setColumnChartData(data);

        // Example: 120 deep and 330 light minutes give totalSleep 450, shown as 7.5 in the circle
        // and as sec2Time(27000) in the total field.
        float totalSleep = totalDeepSleep + totalLightSleep;
        if (totalSleep != 0) {
            tv_sleepDataTips.setVisibility(View.INVISIBLE);
        }

        float sleepTime = totalSleep / 60f;

        tv_cicleCenter.setText(sleepTime + "");

        float progress = 0;
        if (totalSleep != 0) {
            // Share of deep sleep; with 120 of 450 minutes this is about 0.267, which the percent
            // format renders as 27%.
            progress = totalDeepSleep / totalSleep;
        }

        NumberFormat nf = NumberFormat.getPercentInstance();
        String progressStr = nf.format(progress);

        // The range is applied after the data is set, using 190 so the 180 cap leaves headroom.
        initColumnChartView(mColumnView, 190f);
        cicleProgress.startAnim(progress);

        tv_totalSleep.setText(Tools.sec2Time((int) totalSleep * 60));

        String deepSleepTime = Tools.sec2Time(totalDeepSleep * 60);
        String lightSleepTime = Tools.sec2Time(totalLightSleep * 60);

        tv_deepSleep.setText(deepSleepTime);
        tv_lightSleep.setText(lightSleepTime);

        // Only the number before the percent sign is shown, e.g. 27 from 27%.
        tv_sleepGoal.setText(progressStr.split("%")[0]);
    }

    // 画步数的表
    private ColumnChartData generateSportChartData(ArrayList<SportData> sportDatas) {
        // The no-data tip stays visible unless some row with a non-zero step count is found below.
        tv_dataTips.setVisibility(View.VISIBLE);

        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        List<AxisValue> axisValues = new ArrayList<>();


        int numColumns = 24 * 4;

        for (int i = 0; i < numColumns; ++i) {

            values = new ArrayList<>();

            // A label every fourth column gives the hour 0 to 23, since activity columns start at
            // midnight.
            if (i % 4 == 0) {
                axisValues.add(new AxisValue(i)
                        .setLabel((i / 4 + "").toCharArray()));
            }

            // Only a null or empty list produces the full 96 zero-height placeholder columns.
            if (sportDatas == null || sportDatas.size() == 0) {

                values.add(new SubcolumnValue(0,
                        getResources().getColor(R.color.Home_activitychart_color)));

                Column column = new Column(values);
                column.setHasLabelsOnlyForSelected(true);
                columns.add(column);
                continue;
            }


            // With some data, the loop stops at the last row, so a list of 40 rows draws 40
            // columns while the range stays 96 wide.
            if (i >= sportDatas.size()) {
                break;
            }

            SportData data = sportDatas.get(i);

            int step = 0;
            if (data != null && data.getSteps() != 0) {
                step = data.getSteps();
                tv_dataTips.setVisibility(View.INVISIBLE);
            }
            // Steps are capped at 2000, the top of the activity chart range, so a busy quarter
            // hour shows as a full bar.
            if (step > 2000) {
                step = 2000;
            }

            values.add(new SubcolumnValue(step,
                    getResources().getColor(R.color.Home_activitychart_color)));

            Column column = new Column(values);
            column.setHasLabelsOnlyForSelected(true);
            columns.add(column);
        }

        // init Y axis value
        ArrayList<AxisValue> axisValuesY = new ArrayList<>();
        // Five grid lines labelled 400, 800, 1200, 1600 and 2000 cover the fixed range.
        for (int i = 1; i < 6; ++i) {
            axisValuesY.add(new AxisValue(i * 400).setLabel((i * 400 + "").toCharArray()));
        }

        ColumnChartData data = new ColumnChartData(columns);

        Axis axisX = new Axis();
        axisX.setValues(axisValues);
        axisX.setTextColor(getResources().getColor(R.color.Home_charttext_color));

        Axis axisY = new Axis().setHasLines(true).setValues(axisValuesY);
        axisY.setHasSeparationLine(false);
        axisY.setMaxLabelChars(4);
        axisY.setTextColor(getResources().getColor(R.color.Home_charttext_color));

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        return data;
    }


    // 当点击底部切换tab时会被调用
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs when the bottom tabs show this fragment again: reconnects if needed, resets the
        // view to today, updates the header (which also asks for live data when connected) and
        // redraws.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initDevice();
            dayOfHome = DateUtil.getformatDay(new Date());
            changeDate();
            findTodayData();
        }
    }


    /**
     * Preferences are read again on every call, so a bracelet, phone or SMS setting changed
     * elsewhere takes effect the next time the fragment is shown.
     */
    private void initDevice() {
        deviceAddress = spUtil.getSpString(DEVICE_MAC);
        lastSendDay = spUtil.getSpString(LASTDAY);
        isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
        isSmsClock = spUtil.getSpBoolean(SP_SMS);

        // With Bluetooth off only the enable dialog is shown; connecting resumes from that dialog
        // or from the adapter state broadcast.
        if (!mBluetoothAdapter.isEnabled()) {
            enableBluetooth();
            return;
        }

        // No bound address means nothing to connect to, so the method ends silently.
        if (deviceAddress != null) {
            if (mDevice != null) {
                if (!mDevice.isConnected()) {
                    // A showing progress dialog means an attempt is already running, so no second
                    // connect or watchdog is started.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                        mDevice.connected(deviceAddress);
                        startConntDialog();
                    }
                } else {
                    // When Tools.isChanged is set and the device is already connected, the flag is
                    // cleared and the time is sent half a second later.
                    if (Tools.isChanged) {
                        Tools.isChanged = false;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                sendTime();
                            }
                        }, 500);
                    }
                }
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    // Unlike the branch above, the device object is created with the address and
                    // no separate connected() call follows.
                    mDevice = new BraceletDevice(getActivity(), deviceAddress);
                    startConntDialog();
                }
            }
        }

    }

    /**
     * 手动刷新
     */
    public void refreshQQ() {
        // Only acts while connected; it turns the spinner on itself because it is not started by a
        // swipe, then follows the same path as a pull-to-refresh.
        if (mDevice != null && mDevice.isConnected()) {
            mSwipeLayout.setRefreshing(true);
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startConntDialog() {
        // Any earlier watchdog is cancelled first, so only one timeout can fire for the current
        // attempt.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    handler.sendEmptyMessage(9);
                }
            }
        };
        // Fires once after 25 seconds; it only reports failure if the progress dialog is still up,
        // since a successful connection dismisses the dialog and cancels this timer.
        timer.schedule(task, 25000L);
    }

    /**
     * Days between the last stored date and now, used as the first sendDay of a sync, so only days
     * not yet stored are fetched again.
     */
    private int getSendDate() {
        ArrayList<String> saveTime = dbDao.getSaveDate(deviceAddress);
        int days;
        // With nothing stored yet, the full 29 days back are requested.
        if (saveTime.size() == 0) {
            days = 29;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
            // Takes the last entry of the list returned by getSaveDate as the most recent saved
            // date.
            String lastSave = saveTime.get(saveTime.size() - 1);
            try {
                long lastL = format.parse(lastSave).getTime();
                long now = System.currentTimeMillis();
                // Integer division drops partial days, so 2.9 days since the last saved date gives
                // 2; the result is then held within 0..29.
                long day = (now - lastL) / (24 * 60 * 60 * 1000l);
                if (day > 29) {
                    day = 29;
                } else if (day < 0) {
                    day = 0;
                }
                days = (int) day;
            } catch (Exception e) {
                // An unparsable date falls back to 0, which syncs only the current day.
                days = 0;
            }
        }
        return days;
    }

    /**
     * One receiver handles SMS, call state, adapter state and every device broadcast; onDestroy
     * unregisters it.
     */
    private void registerFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter.addAction("com.smarttop.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.smarttop.ble.service.ACTION_GATT_CONNECTED");
        filter.addAction("com.smarttop.ble.service.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.smarttop.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction("com.smarttop.ble.service.onDescriptorWrite");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        receiver = new BroastRecevice();
        getActivity().registerReceiver(receiver, filter);
    }

    private void initView(View view) {
        // The typeface must be loaded before the first setTextTypeface call, which reads this
        // field.
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fangzheng.ttf");
        tv_cicleBottom = (TextView) view.findViewById(R.id.textView_cicleBottom);
        tv_cicleCenter = (TextView) view.findViewById(R.id.textView_cicleCenter);
        iv_cicleTop = (ImageView) view.findViewById(R.id.textView_cicleTop);
        tv_caloire = (TextView) view.findViewById(R.id.textView_j055_calorie);
        tv_Distance = (TextView) view.findViewById(R.id.textView_j055_distance);
        tv_RunnningTime = (TextView) view.findViewById(R.id.textView_j055_time);
        tv_step = (TextView) view.findViewById(R.id.textView_j055_steps);
        tv_goal = (TextView) view.findViewById(R.id.textView_j055_goal);
        tv_sleepGoal = (TextView) view.findViewById(R.id.textView_sleep_goal);
        iv_auto_heart_set = (ImageView) view.findViewById(R.id.iv_autoheart_set);
        iv_auto_heart_set.setOnClickListener(this);
        setTextTypeface(tv_cicleCenter);
        setTextTypeface(tv_step);
        setTextTypeface(tv_goal);
        setTextTypeface(tv_caloire);
        setTextTypeface(tv_Distance);
        setTextTypeface(tv_RunnningTime);
        setTextTypeface(tv_sleepGoal);
        datas = new ArrayList<>();
        tv_dataTips = (TextView) view.findViewById(R.id.tv_nodata_tips);
        tv_sleepDataTips = (TextView) view.findViewById(R.id.tv_nosleepdata_tips);
        titleView = (MyTitleView) view.findViewById(R.id.myTitleView_home);
        titleView.setLeftListener(this);
        titleView.setRightListener(this);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
        viewFlipper
                .setInAnimation(getActivity(), R.anim.push_right_in);
        Drawable drawable = getResources().getDrawable(R.drawable.title_left);
        titleView.setTitleLeftDrawable(drawable);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.myswipe);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(this);
        
        iv_next = (Button) view.findViewById(R.id.imageView_home_right);
        iv_next.setOnClickListener(this);
        iv_pro = (Button) view.findViewById(R.id.imageView_home_left);
        iv_pro.setOnClickListener(this);
        tv_date = (TextView) view.findViewById(R.id.textView_home_date);
        // Set here so the header logic just below and the first findTodayData have a day to show.
        dayOfHome = DateUtil.getformatDay(new Date());

        tv_deepSleep = (TextView) view.findViewById(R.id.textView_deepsleep_time);
        tv_lightSleep = (TextView) view.findViewById(R.id.textView_lightsleep_time);
        tv_totalSleep = (TextView) view.findViewById(R.id.textView_totalsleep_time);
        setTextTypeface(tv_deepSleep);
        setTextTypeface(tv_lightSleep);
        setTextTypeface(tv_totalSleep);
        columnChartViewSport = (ColumnChartView) view.findViewById(R.id.home_data_relativeLayout);
        columnChartViewSport.setZoomEnabled(false);

        mColumnView = (ColumnChartView) view.findViewById(R.id.home_data_sleep);

        String nowDate = DateUtil.getformatDay(new Date());

        // Today disables the next-day button, which keeps navigation from going past today.
        if (nowDate.equals(dayOfHome)) {
            tv_date.setText(getResources().getString(R.string.home_today));
            iv_next.setEnabled(false);
        } else {
            iv_next.setEnabled(true);
            if (dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))) {
                tv_date.setText(dayOfHome.substring(3));
            } else {
                tv_date.setText(dayOfHome);
            }
        }

        cicleProgress = (CicleProgress) view.findViewById(R.id.cicleProgress1);

        bt_share = (ImageView) view.findViewById(R.id.button_home_share);
        bt_share.setOnClickListener(this);

        rl_home_top = (RelativeLayout) view.findViewById(R.id.rl_home_top);

        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_home);
        rb_heart = (RadioButton) view.findViewById(R.id.rb_heart);

        // Every tab change sets showType and then redraws through changeDisplay.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_sport:
                        showType = TYPE_ACTIVITY;
                        break;
                    case R.id.rb_sleep:
                        showType = TYPE_SLEEP;
                        break;
                    case R.id.rb_heart:
                        showType = TYPE_HEART;
                        break;
                }
                changeDisplay();
            }
        });

        viewFlipper_top = (ViewFlipper) view.findViewById(R.id.viewFlipper_home_top);

        tv_bpm = (TextView) view.findViewById(R.id.textView_ciclebpm);
        setTextTypeface(tv_bpm);
        bt_startHeart = (Button) view.findViewById(R.id.bt_b018_startheart);
        bt_startHeart.setOnClickListener(this);

        bt_toHeartHistory = (Button) view.findViewById(R.id.bt_b018_tohearthistory);
        bt_toHeartHistory.setOnClickListener(this);

    }

    private void setTextTypeface(TextView tv) {
        tv.setTypeface(typeFace);
    }

    /**
     * Swaps the visible page and reloads data first, then recolours the circle and its texts for
     * the selected tab.
     */
    protected void changeDisplay() {

        showTodayData();
        int color = 0;
        switch (showType) {
            case TYPE_ACTIVITY:
                viewFlipper_top.setDisplayedChild(0);
                rl_home_top.setBackgroundResource(R.drawable.bg_home_activity);
                iv_cicleTop.setImageResource(R.drawable.home_cicle_activity);
                color = getResources().getColor(R.color.Home_activitychart_color);
                tv_cicleBottom.setText(getString(R.string.history_step));
                break;
            case TYPE_SLEEP:
                viewFlipper_top.setDisplayedChild(0);
                rl_home_top.setBackgroundResource(R.drawable.bg_home_sleep);
                iv_cicleTop.setImageResource(R.drawable.home_cicle_sleep);
                color = getResources().getColor(R.color.Home_sleepchart_color);
                tv_cicleBottom.setText(getString(R.string.history_hour));
                break;
            // The heart tab leaves color at 0, which as an ARGB value is fully transparent, and
            // applies it to the circle text and progress below.
            case TYPE_HEART:
                rl_home_top.setBackgroundResource(R.drawable.bg_home_heart);
                ColorStateList tv_rb_color = getResources().getColorStateList(R.color.tv_home_rb_selector);
                rb_heart.setTextColor(tv_rb_color);

                viewFlipper_top.setDisplayedChild(1);

                rb_heart.setText(getString(R.string.Home_heart_rate));
                tv_bpm.setTextColor(getResources().getColor(R.color.heart_history_hard_color));
                break;

        }

        tv_cicleCenter.setTextColor(color);
        tv_cicleBottom.setTextColor(color);
        cicleProgress.changeCicleColor(color);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed so it is not left attached to a window that is going away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Pairs with registerFilter in onCreateView; receiver stays null when setup stopped early
        // for lack of Bluetooth.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);

        // The static device is shut down and cleared, so the next fragment instance builds a new
        // one.
        if (mDevice != null) {

            handler.removeCallbacks(null);
            mDevice.exitAll();
            mDevice = null;
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Cancel on the enable prompt only tells the user Bluetooth stays off.
            case R.id.button_enable_cancel:
                Toast.makeText(getActivity(),
                        getString(R.string.Bluetooth_is_not_open),
                        Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            case R.id.button_enable_confim:
                dialog.dismiss();

                mBluetoothAdapter.enable();
                // The adapter often turns on asynchronously; when it is not on yet, the adapter
                // state broadcast finishes the connection later.
                waitingBluetooth = !mBluetoothAdapter.isEnabled();
                if (waitingBluetooth) {
                    break;
                }
                if (deviceAddress != null) {
                    if (mDevice != null) {
                        if (!mDevice.isConnected()) {
                            progressDialog.show();
                            mDevice.connected(deviceAddress);
                            startConntDialog();
                        }
                    } else {
                        progressDialog.show();
                        mDevice = new BraceletDevice(getActivity(), deviceAddress);
                        startConntDialog();
                    }
                }
                break;
            case R.id.button_home_share:
                // The share button is hidden before the screenshot so it does not appear in the
                // image; shareSuccess and shareCancel show it again.
                bt_share.setVisibility(View.INVISIBLE);
                ShareDialog dialog = new ShareDialog(getActivity(), R.style.tipsDialog_style, HomeActivity.this);
                dialog.setShotPath(ScreenUtils.snapShotWithoutStatusBar(getActivity()));
                dialog.show();
                break;
            case R.id.bt_b018_startheart:
                startRealHeart();
                break;
            case R.id.bt_b018_tohearthistory:
                Intent intent = new Intent(getActivity(), HeartPlusHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_autoheart_set:
                Intent autoHeartSet = new Intent(getActivity(), AutoHeartSetActivity.class);

                startActivity(autoHeartSet);
                break;
            case R.id.imageView_home_left:
                // Moves one day back; data is reloaded before the header is updated.
                dayOfHome = DateUtil.getYesterday(dayOfHome);
                findTodayData();
                changeDate();
                break;
            case R.id.imageView_home_right:
                // Moves one day forward; the button is disabled on today, so this cannot pass the
                // current day.
                dayOfHome = DateUtil.getNextDay(dayOfHome);
                findTodayData();
                changeDate();
                break;
        }
    }


    private void startRealHeart() {
        // The flag flips even when no device exists, in which case neither the button text nor the
        // device is updated.
        isEnableHeart = !isEnableHeart;
        if (mDevice != null) {
            displayEnableHeart();
            int deviceType = 6;
            // The new on or off state is sent so the bracelet starts or stops live heart readings.
            mDevice.sendData(SendData.enableHeart(isEnableHeart, deviceType));
        }
    }

    public void displayEnableHeart() {
        if (isEnableHeart) {
            bt_startHeart.setText(getString(R.string.stop_real_heart));
        } else {
            bt_startHeart.setText(getString(R.string.start_real_heart));
        }
    }

    /**
     * Expects calories scaled by 100, distance in hundredths and time in minutes; step also drives
     * the goal circle.
     */
    private void displayTextData(int step, float calorie, int time,
                                 float distance) {
        int type = spUtil.getSpInteger("device_type");
        tv_cicleCenter.setText(step + "");
        tv_caloire.setText(type == 2 ? (calorie / 100f + "") : (calorie / 100f + ""));
        // Example: 1234 becomes 12.34 in the distance field.
        tv_Distance.setText(distance / 100 + "");
        // Minutes are turned into seconds for sec2Time, e.g. 45 becomes 2700.
        tv_RunnningTime.setText(Tools.sec2Time(time * 60));
        tv_step.setText(step + "");
        updateCicleProgress(step);
    }



    /**
     * Page index follows the TYPE constants; the data for the new tab is loaded right after the
     * switch.
     */
    private void showTodayData() {

        if (showType == TYPE_SLEEP) {
            viewFlipper.setDisplayedChild(1);
        } else if (showType == TYPE_ACTIVITY) {
            viewFlipper.setDisplayedChild(0);
        } else if (showType == TYPE_HEART) {
            viewFlipper.setDisplayedChild(2);
        }

        lastType = showType;
        findTodayData();
    }

    /**
     * Returns true when a past day is shown, which refreshData uses to skip a sync; for today it
     * also asks the connected device for live values.
     */
    private boolean changeDate() {
        boolean flag = false;
        String nowDate = DateUtil.getformatDay(new Date());
        if (nowDate.equals(dayOfHome)) {
            startRealTimeMeterMode();
            tv_date.setText(getResources().getString(R.string.home_today));
            iv_next.setEnabled(false);
        } else {
            iv_next.setEnabled(true);
            flag = true;
            // Within the same leading two characters only the part from index 3 is shown;
            // otherwise the whole day string.
            if (dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))) {
                tv_date.setText(dayOfHome.substring(3));
            } else {
                tv_date.setText(dayOfHome);
            }
        }
        return flag;
    }

    @Override
    public void leftOnclick() {
        // The sliding menu belongs to the host activity, so it is looked up there rather than in
        // this fragment's view.
        SlidingMenu slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
        slidingMenu.toggle();

    }

    private void getDisplayStatus() {
        if (mDevice != null) {
            mDevice.sendData(SendData.getDisplayState());
        }
    }

    protected void checkNeedUpdate() {
        // A 16-byte frame: first byte 0x27, bytes 1 to 14 zero, and the last byte the byte-wrapped
        // sum of bytes 0 to 14, which here is 0x27.
        byte[] buf = new byte[16];
        buf[0] = 0x27;
        for (int i = 0; i < 15; i++) {
            buf[15] += buf[i];
        }
        if (mDevice != null && mDevice.isConnected()) {
            mDevice.sendData(buf);
        }
    }

    /**
     * 发送时间到手环
     */
    private void sendTime() {
        // Like the other send helpers, nothing is written unless a device exists and is connected.
        if (mDevice != null && mDevice.isConnected()) {
            mDevice.sendData(SendData.sendTime());
        }
    }

    public void updateAdapterData(ArrayList<SportData> sportDatas) {

    }

    private void startRealTimeMeterMode() {
        // Live values are not requested while a pull-to-refresh sync is running.
        if (mDevice != null && mDevice.isConnected() && !mSwipeLayout.isRefreshing()) {
            mDevice.sendData(SendData.startRealTimeMeterMode());
        }


    }

    private void stopRealTimeMeterMode() {
        mDevice.sendData(SendData.stopRealTimeMeterMode());
    }

    private void sendDataToQQ(SportData data) {
        String token = spUtil.getSpString(TOKEN);
        String openId = spUtil.getSpString(OPENID);
        isQQhealth = spUtil.getSpBoolean(qq);

        if (isQQhealth && token != null && openId != null) {
            new Thread() {
                public void run() {
                }
            }.start();

        }

    }

    /**
     * Called after each day's totals are stored: at 0 the sync ends and the view returns to today;
     * otherwise the next, more recent day is requested. Starting from 3, days 3, 2, 1 and 0 are
     * fetched.
     */
    private void sendNextDay() {
        if (sendDay == 0) {
            mSwipeLayout.setRefreshing(false);
            dayOfHome = DateUtil.getformatDay(new Date());
            changeDate();
            findTodayData();
        } else {
            sendDay--;
            updateData();
        }

    }

    /**
     * A fresh totalData is created before the request so the two answering total frames fill a new
     * record for this sendDay.
     */
    private void sendTotalData() {
        if (mDevice != null && mDevice.isConnected()) {
            totalData = new SportData();
            totalData.setAddress(deviceAddress);
            mDevice.sendData(SendData.OneDayTotalData(sendDay));
        }

    }

    /**
     * Goal is 100 steps per percent, capped at 100: 6543 steps gives 65 and 0.65 of the circle,
     * 12000 steps gives 100.
     */
    private void updateCicleProgress(int step) {
        int num = step / 100;
        if (num > 100) {
            num = 100;
        }
        tv_goal.setText(num + "");
        cicleProgress.startAnim(num / 100f);
    }

    /**
     * Asks for the detail frames of the day sendDay days back; the receiver collects them into
     * datas.
     */
    private void updateData() {
        if (mDevice != null && mDevice.isConnected()) {
            mDevice.sendData(SendData.OneDayDetailData(sendDay));
        }

    }

    /**
     * Whole days between now and the start of dayOfHome as returned by DateUtil.getDateLong;
     * refreshData skips syncing beyond 29.
     */
    private int getSendDay() {
        long now = new Date().getTime();
        long show = DateUtil.getDateLong(dayOfHome);
        return (int) ((now - show) / (24 * 60 * 60 * 1000));
    }


    private void enableBluetooth() {
        // The dialog is built once and reused, so later calls only show it again.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.turn_bluetooth_title))
                    .setMessage(getString(R.string.turn_bluetooth_txt))
                    .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            mBluetoothAdapter.enable();
                            // the adapter is often not on yet: the receiver connects once it is
                            waitingBluetooth = !mBluetoothAdapter.isEnabled();
                            if (waitingBluetooth) {
                                return;
                            }
                            if (deviceAddress != null) {
                                if (mDevice != null) {
                                    if (!mDevice.isConnected()) {
                                        progressDialog.show();
                                        mDevice.connected(deviceAddress);
                                        startConntDialog();
                                    }
                                } else {
                                    progressDialog.show();
                                    mDevice = new BraceletDevice(getActivity(), deviceAddress);
                                    startConntDialog();
                                }
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.Bluetooth_is_not_open),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }).create();
            // Not cancelable, so the user must choose one of the two buttons.
            dialog.setCancelable(false);

        }
        dialog.show();
    }

    @Override
    public void rightOnclick() {
        // Turning Bluetooth on comes first; only then is a bound address checked and the
        // connection toggled.
        if (!mBluetoothAdapter.isEnabled()) {
            enableBluetooth();
            return;
        }
        if (deviceAddress == null) {
            Toast.makeText(getActivity(),
                    getString(R.string.No_binding_bracelet), Toast.LENGTH_SHORT)
                    .show();
        } else {
            enableConnect();
        }

    }

    private void enableConnect() {
        if (mDevice != null) {
            // Toggles: a connected device is disconnected, otherwise a connect attempt with
            // progress dialog and watchdog is started.
            if (mDevice.isConnected()) {
                mDevice.disconnectedDevice();
            } else {
                progressDialog.show();
                mDevice.connected(deviceAddress);
                startConntDialog();
            }
        } else {
            progressDialog.show();
            mDevice = new BraceletDevice(getActivity(), deviceAddress);
            startConntDialog();
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * 进行数据同步 开始刷新或者结束刷新
     */
    private void refreshData() {
        // A past day is shown as stored and never synced; changeDate also updates the header and,
        // for today, requests live values.
        if (changeDate()) {
            mSwipeLayout.setRefreshing(false);
        } else {
            if (mDevice != null && mDevice.isConnected()) {
                if (getSendDay() > 29) {
                    mSwipeLayout.setRefreshing(false);
                } else {
                    // The sync starts from the day after the last stored one, or 29 days back when
                    // nothing is stored.
                    sendDay = getSendDate();
                    updateData();
                }

            } else {
                mSwipeLayout.setRefreshing(false);
            }
        }
    }

    // 点击页面跳转动画
    @Override
    public void startActivity(Intent intent) {
        // Every activity started from this fragment slides in from the right.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in,
                R.anim.push_left_out);
    }


    /**
     * All device frames arrive here; the first byte selects the frame kind and the sync steps are
     * chained from these branches.
     */
    class BroastRecevice extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Null for actions that carry no device data, such as SMS or call state.
            byte[] buf = intent
                    .getByteArrayExtra("com.smarttop.ble.service.EXTRA_DATA");
            if (action.equals("com.smarttop.ble.service.ACTION_DATA_AVAILABLE")) {

                // While Tools.isChoice is set, data frames are dropped entirely.
                if (Tools.isChoice) {
                    return;
                }
                // Only frames longer than 14 bytes are handled, so every fixed index up to 14 read
                // below exists.
                if (buf != null && buf.length > 14) {
                    if (buf[0] == 0x43) {
                        if (buf[1] == (byte) 0xFF) {
                            // 继续获取下一天的数据
                            sendNextDay();
                        } else if (buf[1] == (byte) 0xf0) {
                            // A frame with buf[5] equal to 0 starts a new day, discarding any
                            // frames left from an incomplete batch.
                            if (buf[5] == 0) {
                                datas.clear();
                            }
                            datas.add(buf);
                            // The frame with buf[5] equal to 0x5f closes the batch: all frames are
                            // parsed together, stored, and the day's totals are requested.
                            if (buf[5] == 0x5f) {
                                ArrayList<SportData> sportDatas = ResolveData
                                        .ResolveValue(datas, deviceAddress);
                                dbDao.insertDatas(sportDatas);
                                sendTotalData();// 每天总的数据（步数，距离， 卡路里，时间）
                            }
                        }

                    } else if (buf[0] == 0x07) {
                        // Totals only count after sendTotalData has created a record; stray frames
                        // before that are ignored.
                        if (totalData == null) {
                            return;
                        }
                        int type = spUtil.getSpInteger("device_type");
                        String saveDate = ResolveData.getDate(buf[3], buf[4],
                                buf[5]);

                        // Totals arrive in two frames: buf[1] 0 carries steps and calories, buf[1]
                        // 1 carries distance and time and completes the record.
                        if (buf[1] == 0x00) {
                            int low, high, lowCal, highCal;
                            low = ResolveData.getLowValue(buf[8]);
                            high = ResolveData.getHighValue(buf[7]);
                            lowCal = ResolveData.getLowValue(buf[14]);
                            highCal = ResolveData.getHighValue(buf[13]);
                            int steps = low + high;
                            float calories = lowCal + highCal;
                            totalData.setDate(saveDate);
                            totalData.setSteps(steps);
                            // Device type 1 truncates calories to a whole number after dividing by
                            // 100, so 12345 becomes 123; other types keep 123.45.
                            if (type == 1) {
                                int caloireInt = (int) (calories / 100f);
                                totalData.setCalorie(caloireInt);
                            } else {
                                totalData.setCalorie(calories / 100f);
                            }
                        } else if (buf[1] == 0x01) {
                            int low, high, lowTime, highTime;
                            low = ResolveData.getLowValue(buf[8]);
                            high = ResolveData.getHighValue(buf[7]);
                            lowTime = ResolveData.getLowValue(buf[10]);
                            highTime = ResolveData.getHighValue(buf[9]);
                            int distance = low + high;
                            // Device type 0 reports distance ten times smaller, so it is scaled up
                            // to match the other types.
                            if (type == 0) {
                                distance = distance * 10;
                            }
                            int time = lowTime + highTime;
                            // A valid date moves the view to the day just synced; an empty or
                            // all-zero date leaves dayOfHome unchanged.
                            if (!TextUtils.isEmpty(saveDate) && !saveDate.equals("00-00-00")) {
                                dayOfHome = saveDate;
                                changeDate();
                            }
                            totalData.setTime(time);
                            totalData.setDistance(distance);
                            // The next request goes out before this record is stored; on the last
                            // day sendNextDay resets dayOfHome to today before the redraw.
                            sendNextDay();
                            detailDao.insertSportData(totalData);
                            findTodayData();
                        }
                    } else if (buf[0] == 0x01) {
                        // This frame starts a sync exactly as a pull-to-refresh would, spinner
                        // included.
                        mSwipeLayout.setRefreshing(true);
                        refreshData();
                    } else if (buf[0] == (byte) 0x92) {

                    } else if (buf[0] == 0x09) {
                        int type = spUtil.getSpInteger("device_type");
                        String nowDate = DateUtil.getformatDay(new Date());

                        // Live values only update the screen on the activity or heart tab while
                        // today is shown; each value is built from three bytes, time from two.
                        if (showType != TYPE_SLEEP && nowDate.equals(dayOfHome)) {
                            int step = ResolveData.getValue(buf[1])
                                    + ResolveData.getHighValue(buf[2])
                                    + ResolveData.getLowValue(buf[3]);
                            int calorie = ResolveData.getValue(buf[7])
                                    + ResolveData.getHighValue(buf[8])
                                    + ResolveData.getLowValue(buf[9]);
                            int distance = ResolveData.getValue(buf[10])
                                    + ResolveData.getHighValue(buf[11])
                                    + ResolveData.getLowValue(buf[12]);
                            int time = ResolveData.getHighValue(buf[13])
                                    + ResolveData.getLowValue(buf[14]);
                            if (type == 0) {
                                distance = distance * 10;
                            }
                            // A zero step count is skipped so the current display is not blanked.
                            if (step != 0) {
                                displayTextData(step, calorie, time, distance);
                            }
                        }

                    } else if (buf[0] == 0x69) {
                        // Any heart reading means live heart mode is on, so the button switches to
                        // its stop text.
                        isEnableHeart = true;
                        displayEnableHeart();
                        int value = ResolveData.getLowValue(buf[1]);
                        if (value != 0) {
                            tv_bpm.setText(value + "");
                        }
                    } else if (buf[0] == 0x19) {
                        // While live heart mode is on, each such frame triggers the next reading
                        // request.
                        if (isEnableHeart) {
                            mDevice.sendData(SendData.b018PlusRealHeart());
                        }
                    } else if (buf[0] == 0x2c) {
                        // A zero reading is ignored and leaves the heart state and display as they
                        // were.
                        int value = ResolveData.getLowValue(buf[1]);
                        if (value != 0) {
                            isEnableHeart = true;
                            displayEnableHeart();
                            tv_bpm.setText(value + "");
                        }
                    } else if (buf[0] == 0x62) {
                        sendTime();
                    }
                }

            } else if (action.equals("com.smarttop.ble.service.ACTION_GATT_CONNECTED")) {

            } else if (action.equals("com.smarttop.ble.service.ACTION_GATT_DISCONNECTED")) {
                // A pending watchdog means this disconnect ended a connect attempt, so it is
                // reported as a failed connection and the watchdog is cancelled.
                progressDialog.dismiss();
                if (timer != null) {
                    Toast.makeText(getActivity(),
                            getString(R.string.connected_failed),
                            Toast.LENGTH_SHORT).show();
                    timer.cancel();
                    timer = null;
                }
                // Live heart mode cannot continue without a connection, so the state and button
                // text are reset.
                isEnableHeart = false;
                displayEnableHeart();
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            } else if (action.equals("com.smarttop.ble.service.onDescriptorWrite")) {
                // A completed descriptor write is taken as the point the connection is usable:
                // watchdog off, dialog closed, and the clock sent unless Tools.isChoice is set.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                progressDialog.dismiss();
                if (!HomeActivity.this.isHidden()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.connected_success),
                            Toast.LENGTH_SHORT).show();
                }
                if (!Tools.isChoice) {
                    sendTime();
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Only resumes connecting when this fragment asked for Bluetooth to be enabled;
                // other state changes are ignored.
                if (waitingBluetooth && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
                    waitingBluetooth = false;
                    initDevice();
                }
            } else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
                // The preference is read on each message, so turning the SMS switch off takes
                // effect at once.
                isSmsClock = spUtil.getSpBoolean(SP_SMS);
                int priority=7;//优先级
                // A message can arrive as several PDUs; each one is forwarded to the device on its
                // own.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object ob : objs) {
                    SmsMessage sm = SmsMessage.createFromPdu((byte[]) ob);
                    String address = sm
                            .getDisplayOriginatingAddress();
                    String message = sm
                            .getDisplayMessageBody();
                    if (mDevice != null && mDevice.isConnected() && isSmsClock) {
                        mDevice.writeQueue(SendData.smsAlarm(priority,address,message,getActivity()));
                    }
                }
            } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) { // 拨号状态改变
                // The call state comes from TelephonyManager while the number comes from the
                // broadcast extra, which may be absent.
                int state = tm.getCallState();
                String incomingNumber = intent
                        .getStringExtra("incoming_number");
                isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
                int priority = 7;//优先级
                if (mDevice != null && mDevice.isConnected() && isPhoneClock) {
                    mDevice.writeQueue(SendData.phoneAlarm(priority,state,incomingNumber,getActivity()));
                }
            }

        }

    }

    class MyPhoneListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
            if (mDevice != null && mDevice.isConnected() && isPhoneClock) {

            }
        }

    }

    @Override
    public void shareSuccess() {

        // update HomeActivity bt_share show
        bt_share.setVisibility(View.VISIBLE);

    }

    @Override
    public void shareCancel() {
        bt_share.setVisibility(View.VISIBLE);
    }

    /**
     * Reads any boolean preference through the static spUtil set in onCreateView.
     */
    public static boolean getSwitch(String name) {
        return spUtil.getSpBoolean(name);
    }

    /**
     * Uses mDevice directly, so a device must exist before this is called.
     */
    public void enableSleep() {
        mDevice.sendData(SendData.enableSleep(1));
    }

}

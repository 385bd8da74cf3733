/*
 * Shows the reminder settings. Each switch starts from a boolean in the jstyle_userinfo
 * preferences and writes its new state back when toggled. The phone and SMS switches store their
 * value directly. The other five are gated by isEnabled, which checks whether this package is
 * among the system's enabled notification listeners. If it isn't and the user turns one of them
 * on, enableNotifyCation sets the switch back to off and offers a dialog that leads to the
 * listener settings; turning one off is always stored. Two buttons open the activity-time alarm
 * screen and the clock screen.
 */
package com.jalribex.shouhuan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.ShSwitchView;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

public class RemindActivity extends BaseActivity implements View.OnClickListener {
    private Button sport_remind, clock;
    private MyTitleView titleView;// 标题栏
    private int saveHour;
    private int saveMin;
    private ShSwitchView switchView_phone;
    private ShSwitchView switchView_sms;
    private ShSwitchView switchView_qq;
    private ShSwitchView switchView_wechart;
    private SharePrefenceUtils spUtils;

    /**
     * The same preferences file that RegisterActivity writes countryCode to.
     */
    private String spName = "jstyle_userinfo";
    private String SP_PHONE = "jstyle_phone";
    private String SP_SMS = "jstyle_sms";
    private String SP_QQ = "jstyle_qq";
    private String SP_WECHART = "jstyle_wechart";
    private String SP_HOUR = "jstyle_hour";
    private String SP_MIN = "jstyle_min";
    ShSwitchView shSwitchView_whatsapp;
    ShSwitchView shSwitchView_facebook;
    ShSwitchView shSwitchView_twitter;
    /**
     * The same string as the platform's notification-listener settings action;
     * openNotificationAccess starts it.
     */
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * A secure setting that holds the enabled listeners as colon-separated flattened component
     * names; isEnabled parses it.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private Button bt_confim;
    private Button bt_cancle;
    private Dialog timeDialog;
    private TimePicker timePicker;
    private int noteType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        spUtils = new SharePrefenceUtils(this, spName);
        initView();
    }

    private void initView() {
        titleView = (MyTitleView) findViewById(R.id.myTitleView_remind);
        sport_remind = (Button) findViewById(R.id.button_remind_sport);
        sport_remind.setOnClickListener(this);

        // All seven states are read once, from onCreate, so the switches are not refreshed when
        // the user comes back from the settings screen.
        boolean qqState = spUtils.getSpBoolean(SP_QQ);
        boolean wechartState = spUtils.getSpBoolean(SP_WECHART);
        boolean smsState = spUtils.getSpBoolean(SP_SMS);
        boolean phoneState = spUtils.getSpBoolean(SP_PHONE);
        boolean facebookState = spUtils.getSpBoolean("FACEBOOK_ENABLE");
        boolean whatsappState = spUtils.getSpBoolean("WHATSAPP_ENABLE");
        boolean twitterState = spUtils.getSpBoolean("TWITTER_ENABLE");

        switchView_phone = (ShSwitchView) findViewById(R.id.shSwitchView_phone);
        switchView_phone.setOn(phoneState);

        switchView_sms = (ShSwitchView) findViewById(R.id.shSwitchView_sms);
        switchView_sms.setOn(smsState);

        switchView_qq = (ShSwitchView) findViewById(R.id.shSwitchView_remind_qq);
        switchView_qq.setOn(qqState);

        switchView_wechart = (ShSwitchView) findViewById(R.id.shSwitchView_remind_wechart);
        switchView_wechart.setOn(wechartState);

        switchView_phone.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Phone and SMS need no listener access, so the new state is saved as it is.
                spUtils.setSpBoolean(SP_PHONE, isOn);
            }
        });
        switchView_sms.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

            @Override
            public void onSwitchStateChange(boolean isOn) {
                spUtils.setSpBoolean(SP_SMS, isOn);
            }
        });
        switchView_qq.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

            @Override
            public void onSwitchStateChange(boolean isOn) {
                // isEnabled is checked on every toggle, so once access is granted, the next toggle
                // is stored; while access is missing, an "on" state is never saved.
                if (!RemindActivity.this.isEnabled()) {
                    if (isOn) {
                        enableNotifyCation(switchView_qq);
                    } else {
                        spUtils.setSpBoolean(SP_QQ, false);
                    }
                } else {
                    spUtils.setSpBoolean(SP_QQ, isOn);
                }
            }
        });

        switchView_wechart.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (!RemindActivity.this.isEnabled()) {
                    if (isOn) {
                        enableNotifyCation(switchView_wechart);
                    } else {
                        spUtils.setSpBoolean(SP_WECHART, false);
                    }
                } else {
                    spUtils.setSpBoolean(SP_WECHART, isOn);
                }
            }
        });


        // The three switches below use literal *_ENABLE keys but follow the same gate as the SP_QQ
        // switch.
        shSwitchView_twitter = (ShSwitchView) findViewById(R.id.shSwitchView_remind_twitter);
        shSwitchView_twitter.setOn(twitterState);
        shSwitchView_twitter.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (!RemindActivity.this.isEnabled()) {
                    if (isOn) {
                        enableNotifyCation(shSwitchView_twitter);
                    } else {
                        spUtils.setSpBoolean("TWITTER_ENABLE", false);
                    }
                } else {
                    spUtils.setSpBoolean("TWITTER_ENABLE", isOn);
                }
            }
        });
        shSwitchView_whatsapp = (ShSwitchView) findViewById(R.id.shSwitchView_remind_whatsapp);
        shSwitchView_whatsapp.setOn(whatsappState);
        shSwitchView_whatsapp.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (!RemindActivity.this.isEnabled()) {
                    if (isOn) {
                        enableNotifyCation(shSwitchView_whatsapp);
                    } else {
                        spUtils.setSpBoolean("WHATSAPP_ENABLE", false);
                    }
                } else {
                    spUtils.setSpBoolean("WHATSAPP_ENABLE", isOn);
                }
            }
        });
        shSwitchView_facebook = (ShSwitchView) findViewById(R.id.shSwitchView_remind_FACEBOOK);
        shSwitchView_facebook.setOn(facebookState);
        shSwitchView_facebook.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (!RemindActivity.this.isEnabled()) {
                    if (isOn) {
                        enableNotifyCation(shSwitchView_facebook);
                    } else {
                        spUtils.setSpBoolean("FACEBOOK_ENABLE", false);
                    }
                } else {
                    spUtils.setSpBoolean("FACEBOOK_ENABLE", isOn);
                }
            }
        });

        clock = (Button) findViewById(R.id.button_remind_set);
        clock.setOnClickListener(this);
    }

    /**
     * Leaves the stored value untouched and posts setOn(false) 400 ms later on a Handler for the
     * current thread's looper, rather than from inside the change callback itself. The dialog is
     * shown right away, so after access is granted the switch still shows off and must be toggled
     * again.
     */
    void enableNotifyCation(final ShSwitchView shSwitchView) {
        Handler h = new Handler();


        h.postDelayed(new Runnable() {
            public void run() {
                shSwitchView.setOn(false);
            }
        }, 400);

        showConfirmDialog();

    }

    private void openNotificationAccess() {
        startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * The positive button opens the listener settings; the negative button does nothing, and
     * because the dialog is cancelable, back also just closes it.
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.enable_notifcation_tips))
                .setTitle(getString(R.string.enable_notify_title))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openNotificationAccess();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).create().show();

    }

    /**
     * Splits the setting on ':' and returns true at the first entry whose package equals this
     * one's; for "com.example/com.example.Svc:other/other.Svc", the first entry decides when this
     * package is com.example. Entries that don't unflatten give null and are skipped, and a null
     * or empty setting gives false.
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The sport button opens ActivityTimeAlarmActivity and the alarm button opens
        // ClockActivity; neither screen is started for a result.
        switch (v.getId()) {
            case R.id.button_remind_sport:
                Intent plan = new Intent(RemindActivity.this, ActivityTimeAlarmActivity.class);
                startActivity(plan);
                break;
            case R.id.button_remind_set:
                Intent intent = new Intent(this, ClockActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void showAcitvityDialog() {
        TipsDialog dialog = TipsDialog.creatTipsDialog(this, R.layout.activity_activitytime);
        dialog.show();
    }

}

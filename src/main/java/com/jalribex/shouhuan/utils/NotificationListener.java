/*
 * Forwards notifications posted by five chat apps to the connected band, each app behind its own
 * switch. PACKAGES, SWITCHES and TYPES are parallel arrays, so index i pairs a package name with
 * the switch key that must be on and the SendData notify type sent for it. Nothing is sent while
 * HomeActivity.mDevice is absent or disconnected.
 */
package com.jalribex.shouhuan.utils;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.jalribex.shouhuan.HomeActivity;

/**
 * 把QQ、微信、Facebook、WhatsApp、Twitter的通知转发给手环
 */
public class NotificationListener extends NotificationListenerService {
	private static final String[] PACKAGES = { "com.tencent.mobileqq", "com.tencent.mm",
			"com.facebook.katana", "com.whatsapp", "com.twitter.android" };
	// RemindActivity里各开关的键
	private static final String[] SWITCHES = { "jstyle_qq", "jstyle_wechart", "FACEBOOK_ENABLE",
			"WHATSAPP_ENABLE", "TWITTER_ENABLE" };
	private static final int[] TYPES = { SendData.QQ_NOTIFY, SendData.WECHART_NOTIFY,
			SendData.FAC_NOTIFY, SendData.WHATSAPP_NOTIFY, SendData.TEITEER_NOTIFY };

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (HomeActivity.mDevice == null || !HomeActivity.mDevice.isConnected()) {
			return;
		}
		// Only the first matching package is sent, because the return ends the method. A matching
		// package whose switch is off writes nothing.
		for (int i = 0; i < PACKAGES.length; i++) {
			if (PACKAGES[i].equals(sbn.getPackageName()) && HomeActivity.getSwitch(SWITCHES[i])) {
				Bundle extras = sbn.getNotification().extras;
				CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
				CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
				// 与短信提醒一样：标题:内容
				String message = (title == null ? "" : title + ":") + (text == null ? "" : text);
				HomeActivity.mDevice.writeQueue(SendData.NotifyDataQueue(TYPES[i], message));
				return;
			}
		}
	}
}

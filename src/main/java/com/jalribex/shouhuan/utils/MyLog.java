package com.jalribex.shouhuan.utils;

import android.util.Log;

/**
 * 日志
 */
public class MyLog {

	private static final String TAG = "MyLog";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}

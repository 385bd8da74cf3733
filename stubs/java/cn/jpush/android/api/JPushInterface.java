package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for JPush, a push service that is not rebuilt: its calls do nothing. */
public class JPushInterface {
	/**
	 * JPush's init starts its push service for the app, but nothing is started here.
	 */
	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}
}

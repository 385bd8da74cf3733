package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for JPush, a push service that is not rebuilt: its calls only record that they were made. */
public class JPushInterface {
	private static boolean initialised;
	private static boolean debugMode;

	public static void init(Context context) {
		initialised = true;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}
}

package com.jalribex.shouhuan.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Untitled dialog whose layout is set as soon as it is created, so callers can look up its views
 * before show().
 */
public class TipsDialog extends Dialog {

	public TipsDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private static TipsDialog creat(Context context, int layoutRes, int gravity, int width, int height) {
		TipsDialog dialog = new TipsDialog(context);
		dialog.setContentView(layoutRes);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		window.setLayout(width, height);
		return dialog;
	}

	/**
	 * Anchored to the bottom of the screen and as wide as it.
	 */
	public static TipsDialog creatBottomDialog(Context context, int layoutRes) {
		return creat(context, layoutRes, Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public static TipsDialog creatTipsDialog(Context context, int layoutRes) {
		return creat(context, layoutRes, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public static TipsDialog creatDateDialog(Context context, int layoutRes) {
		return creat(context, layoutRes, Gravity.CENTER, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Centred, of the given size in pixels.
	 */
	public static TipsDialog creatfullDialog(Context context, int width, int layoutRes, int height) {
		return creat(context, layoutRes, Gravity.CENTER, width, height);
	}
}

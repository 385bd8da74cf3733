/*
 * Reads display sizes and converts units from a Context's resources, and saves a screenshot of an
 * activity. snapShotWithoutStatusBar uses getStatusHeight to crop the top of the drawn window
 * before it writes the image to disk.
 */
package com.jalribex.shouhuan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 屏幕工具
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system dimension is missing. The height is then taken
		// as 0, and the screenshot keeps its top rows.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
		// + 0.5, which casts to 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 截屏: draws the window below the status bar into ImageUtils.shotFilePath (PNG), which the
	 * shares read, and returns that path; null when it cannot be written.
	 */
	public static String snapShotWithoutStatusBar(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int statusHeight = getStatusHeight(activity);
		Bitmap shot = Bitmap.createBitmap(bitmap, 0, statusHeight, view.getWidth(),
				view.getHeight() - statusHeight);
		File file = new File(ImageUtils.shotFilePath);
		// The folder is created when it is missing, and every call overwrites the same file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}
}

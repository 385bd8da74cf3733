package com.jalribex.shouhuan.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像、截图和固件文件. The paths lie in the app's external files folder, the one that
 * Context.getExternalFilesDir(null) gives on the primary storage; they are built here, when the
 * class loads, because callers read them before handing any Context in.
 */
public class ImageUtils {

	public static final int REQUEST_CAMERA = 5001;
	public static final int REQUEST_ALBUM = 5002;
	public static final int REQUEST_CROP = 5003;

	private static final String FILES = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.jstyle.nologin.smarttop/files";

	/** 头像目录 */
	public static String headPath = FILES + "/head";
	/** The head image saved at a third-party login. */
	public static String socliaFilePath = headPath + "/head.jpg";
	/** The cropped head. */
	public static Uri tempUri = Uri.fromFile(new File(headPath, "head_crop.jpg"));
	/** 截图 */
	public static String shotFilePath = FILES + "/shot.png";
	/** 固件目录, ending with "/" */
	public static String UPDATEPATH = FILES + "/update/";

	/** The cropped head, else the third-party login's, else null. */
	public static Bitmap findHeadBitmap(Context context) {
		File crop = new File(tempUri.getPath());
		if (crop.exists()) {
			return BitmapFactory.decodeFile(crop.getPath());
		}
		if (new File(socliaFilePath).exists()) {
			return BitmapFactory.decodeFile(socliaFilePath);
		}
		return null;
	}

	/** Crops src to outputX x outputY into dst; the result comes back as REQUEST_CROP. */
	public static void cropImage(Activity activity, int outputX, int outputY, Uri src, Uri dst) {
		new File(headPath).mkdirs();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/** A new entry in the phone's pictures for the camera to write into. */
	public static Uri createImagePathUri(Context context) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
	}

	public static void openCameraImage(Activity activity, Uri out) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}
}

package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for CameraKit's CameraView (a camera, a device, is not rebuilt): start, stop and
 * setFacing do nothing, and captureImage renders what the view currently shows to JPEG bytes
 * for the CameraListener, on the main thread.
 */
public class CameraView extends View {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private CameraListener cameraListener;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraListener(CameraListener cameraListener) {
		this.cameraListener = cameraListener;
	}

	public void start() {
	}

	public void stop() {
	}

	public void setFacing(int facing) {
	}

	public void captureImage() {
		Bitmap frame = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		draw(new Canvas(frame));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		frame.recycle();
		final byte[] picture = jpeg.toByteArray();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraListener != null) {
					cameraListener.onPictureTaken(picture);
				}
			}
		});
	}
}

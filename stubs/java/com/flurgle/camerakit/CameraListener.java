package com.flurgle.camerakit;

/** Stand-in for CameraKit's listener (a camera, a device): receives each captured JPEG. */
public abstract class CameraListener {
	public void onPictureTaken(byte[] jpeg) {
	}
}

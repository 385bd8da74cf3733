/*
 * Shows a live camera preview and takes a photo when the user taps the shutter or when a BLE
 * service broadcast delivers a packet starting with 0xaa. The CameraView listener decodes the
 * captured JPEG bytes, shows them in ivPreview and passes the bitmap to savePicture, which writes
 * it on an IO thread and rescans it on the main thread. Both capture paths share the isFinish
 * flag, which is cleared before a capture and set again only after the save succeeds or fails, so
 * one photo is handled at a time. The camera runs from onResume to onStop, and onDestroy
 * unregisters the receiver, tells the device to leave camera mode and cancels a pending save.
 */
package com.jalribex.shouhuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flurgle.camerakit.CameraListener;
import com.flurgle.camerakit.CameraView;
import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.utils.SendData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CameraActivity extends BaseActivity {
    private static final String TAG = "CameraActivity";
    @Bind(R.id.camera)
    CameraView camera;
    @Bind(R.id.bt_change)
    ImageView btChange;
    @Bind(R.id.iv_preview)
    ImageView ivPreview;
    private String device_id;
    /**
     * True when no capture or save is in progress; guards both capture triggers.
     */
    boolean isFinish = true;
    BroastRecevice recevice;
    int type=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ButterKnife.bind(this);
       // Set before onResume starts the camera, so the first captured picture already reaches this
       // listener.
       camera.setCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] picture) {
                super.onPictureTaken(picture);
                Bitmap result = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                ivPreview.setImageBitmap(result);
                savePicture(result);

            }
        });
        recevice=new BroastRecevice();
        // Stays registered until onDestroy, which unregisters this same instance.
        registerReceiver(recevice,new IntentFilter("com.smarttop.ble.service.ACTION_DATA_AVAILABLE"));
    }





    private void resloveData(byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        Log.i(TAG, "resloveData: "+value[0]);
        // Only the first byte is checked; any other packet is logged and ignored.
        if(value[0]==(byte)0xaa&&isFinish){
           camera.captureImage();
            isFinish=false;
        }
    }

    class BroastRecevice extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.smarttop.ble.service.ACTION_DATA_AVAILABLE")){
                byte[] value=intent.getByteArrayExtra("com.smarttop.ble.service.EXTRA_DATA");
                resloveData(value);
            }

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(recevice);
        disEnableDeviceCamera();
        unsubscribe();
    }

    /**
     * Skipped when HomeActivity.mDevice is null, so the device then gets no camera-off command.
     */
    private void disEnableDeviceCamera() {
        if (HomeActivity.mDevice!=null) {
            HomeActivity.mDevice.sendData(SendData.enableCamera(false));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera.start();
    }

    private Subscription subscription;
    private void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        camera.stop();
    }

    private int getZoomScale(String strImgPath)
    {
        // Doubles the scale until both scaled dimensions fall below the ImageView's size; e.g. a
        // 4000x3000 image and a 1000x750 view go 1, 2, 4, then 8, giving 500x375.
        int iZoomScale = 1;

        // 只解码图片的宽高
        BitmapFactory.Options options=new BitmapFactory.Options();
        // Only width and height are read into options; no bitmap is allocated.
        options.inJustDecodeBounds =true;
        BitmapFactory.decodeFile(strImgPath, options);

        // 根据ImageView获适当的压缩的比例
        while ((options.outWidth/iZoomScale) >= ivPreview.getWidth() || (options.outHeight/iZoomScale) >= ivPreview.getHeight())
            iZoomScale *= 2;

        return iZoomScale;
    }
    @OnClick({R.id.bt_change, R.id.iv_camera_start})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_change:
                // Toggles between facing 0 and 1 on each tap.
                type=type==0?1:0;
                camera.setFacing(type);
                break;
            case R.id.iv_camera_start:
                if(isFinish){
                    camera.captureImage();
                    isFinish=false;
                }

                break;
        }
    }
    private void savePicture(final Bitmap result) {
        // Kept so that onDestroy can unsubscribe if the activity closes while the file is still
        // being written.
        subscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call( rx.Subscriber<? super String> subscriber) {
                String path="";

                try {
                    // The file name is the current time in milliseconds, placed under DCIM/Camera
                    // on external storage.
                    String name = new Date().getTime() + ".jpg";
                    path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera"  + File.separator + name;
                    // try-with-resources closes the stream even if compress throws; JPEG quality
                    // is 80.
                    try (FileOutputStream outputStream = new FileOutputStream(path)) {
                        result.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error goes to onError and the method returns early, so onNext is never
                    // sent for a failed write.
                    subscriber.onError(e);
                    return;
                }
                subscriber.onNext(path);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Re-enables capture even on failure so the user can try again.
                        isFinish=true;
                        Toast.makeText(CameraActivity.this, getString(R.string.camera_save_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String path) {
                        isFinish=true;
                        // Tells the media scanner about the new file so gallery apps can list it.
                        MediaScannerConnection.scanFile(CameraActivity.this, new String[]{path}, null, null);
                       Log.i(TAG, "onNext: ");
                    }
                });
    }
}

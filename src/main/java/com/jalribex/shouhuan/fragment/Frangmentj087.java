package com.jalribex.shouhuan.fragment;

import android.support.v4.app.Fragment;

import com.jalribex.shouhuan.ble.BraceletDevice;

/**
 * Home page shown when the stored device_type is 4 (J087). ChoseDeviceActivity keeps the J087
 * band in mDevice.
 */
public class Frangmentj087 extends Fragment {
    public static BraceletDevice mDevice;
}

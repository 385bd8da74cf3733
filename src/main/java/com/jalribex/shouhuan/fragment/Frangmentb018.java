package com.jalribex.shouhuan.fragment;

import android.support.v4.app.Fragment;

import com.jalribex.shouhuan.ble.BraceletDevice;

/**
 * Home page of the B018 band. Only its device holder is used: ClockActivity asks for the alarm
 * slots through it when it is set.
 */
public class Frangmentb018 extends Fragment {
    public static BraceletDevice mDevice;
}

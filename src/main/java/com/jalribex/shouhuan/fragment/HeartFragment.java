package com.jalribex.shouhuan.fragment;

import android.support.v4.app.Fragment;

/**
 * Heart page of the menu (type 5); MainFragmentActivity only declares it.
 */
public class HeartFragment extends Fragment {
}

package com.jalribex.shouhuan;

import android.support.v4.app.FragmentActivity;

/**
 * The base of every screen: a support FragmentActivity, so that the pages can be
 * hosted as support fragments.
 */
public class BaseActivity extends FragmentActivity {
}

package com.jalribex.shouhuan.dfu;

import android.app.Activity;

import com.jalribex.shouhuan.MainFragmentActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * 固件升级服务
 */
public class DddService extends DfuBaseService {

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return MainFragmentActivity.class;
	}
}

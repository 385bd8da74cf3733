package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.smssdk.SMSSDK;

import com.mob.tools.FakeActivity;

import java.util.HashMap;

/**
 * Stand-in for SMSSDK's country page (outside code that can't be had): a dialog listing the
 * countries of SMSSDK's table with their dialling codes, the set country checked. The one chosen
 * is handed to the FakeActivity's onResult as {"id": its id}.
 */
public class CountryPage {
	private String countryId;

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void showForResult(Context context, Intent intent, final FakeActivity result) {
		String[] items = new String[SMSSDK.COUNTRIES.length];
		int checked = -1;
		for (int i = 0; i < items.length; i++) {
			items[i] = SMSSDK.COUNTRIES[i][1] + " +" + SMSSDK.COUNTRIES[i][2];
			if (SMSSDK.COUNTRIES[i][0].equals(countryId)) {
				checked = i;
			}
		}
		new AlertDialog.Builder(context)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("id", SMSSDK.COUNTRIES[which][0]);
						result.onResult(data);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}

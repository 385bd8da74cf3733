/*
 * Wraps one private SharedPreferences file, picked by name in the constructor, with typed getters
 * and setters. Instances built with the same name read and write the same file.
 */
package com.jalribex.shouhuan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类. Missing keys read as null, 0 and false.
 */
public class SharePrefenceUtils {

	private SharedPreferences sp;

	public SharePrefenceUtils(Context context, String spName) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	public String getSpString(String key) {
		return sp.getString(key, null);
	}

	/** A null value removes the key, so it reads as null again. */
	public void setSpString(String key, String value) {
		// apply changes the in-memory values at once and writes them to disk in the background, so
		// a read right after this call already sees the new value.
		sp.edit().putString(key, value).apply();
	}

	public int getSpInteger(String key) {
		return sp.getInt(key, 0);
	}

	public void setSpInteger(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public boolean getSpBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void setSpBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}

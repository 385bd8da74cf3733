package com.jalribex.shouhuan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalribex.shouhuan.entity.SportData;

/**
 * 每天的总数据 (steps, calories, distance, time): one row per device address and day.
 */
public class SportDetailDao {

	private DbHelper helper;

	public SportDetailDao(Context context) {
		helper = new DbHelper(context);
	}

	public void insertSportData(SportData data) {
		ContentValues values = new ContentValues();
		values.put("address", data.getAddress());
		values.put("date", data.getDate());
		values.put("steps", data.getSteps());
		values.put("calorie", data.getCalorie());
		values.put("distance", data.getDistance());
		values.put("time", data.getTime());
		helper.getWritableDatabase().insertWithOnConflict(DbHelper.TABLE_TOTAL, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The day's totals; an empty SportData (all zero) when none are saved. */
	public SportData findDetailData(String address, String day) {
		SportData data = new SportData();
		Cursor cursor = helper.getReadableDatabase().query(DbHelper.TABLE_TOTAL, null,
				"address=? AND date=?", new String[] { String.valueOf(address), day }, null, null,
				null);
		if (cursor.moveToFirst()) {
			data.setAddress(address);
			data.setDate(day);
			data.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
			data.setCalorie(cursor.getFloat(cursor.getColumnIndex("calorie")));
			data.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
			data.setTime(cursor.getInt(cursor.getColumnIndex("time")));
		}
		cursor.close();
		return data;
	}

	public void deleteData(String address) {
		helper.getWritableDatabase().delete(DbHelper.TABLE_TOTAL, "address=?",
				new String[] { String.valueOf(address) });
	}
}

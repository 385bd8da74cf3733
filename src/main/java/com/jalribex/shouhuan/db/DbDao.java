package com.jalribex.shouhuan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalribex.shouhuan.entity.SportData;

import java.util.ArrayList;

/**
 * 每天的详细数据: one row per quarter-hour, per device address and day.
 * A null address (no band bound) is looked up as "null" and so finds nothing.
 */
public class DbDao {

	private DbHelper helper;

	public DbDao(Context context) {
		helper = new DbHelper(context);
	}

	/** Stores a day's rows; a day synced again replaces the rows it had for that address. */
	public void insertDatas(ArrayList<SportData> datas) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (SportData data : datas) {
				db.delete(DbHelper.TABLE_DETAIL, "address=? AND date=?",
						new String[] { String.valueOf(data.getAddress()), data.getDate() });
			}
			for (SportData data : datas) {
				ContentValues values = new ContentValues();
				values.put("address", data.getAddress());
				values.put("date", data.getDate());
				values.put("time_bucket", data.getTime_bucket());
				values.put("steps", data.getSteps());
				values.put("calorie", data.getCalorie());
				values.put("distance", data.getDistance());
				values.put("deep_sleep", data.getDeepSleep());
				values.put("light_sleep", data.getLightSleep());
				values.put("sleep_quilty", data.getSleepQuilty());
				db.insert(DbHelper.TABLE_DETAIL, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The day's rows ordered by time; the index is the chart column. */
	public ArrayList<SportData> queryData(String address, String day) {
		ArrayList<SportData> list = new ArrayList<>();
		Cursor cursor = helper.getReadableDatabase().query(DbHelper.TABLE_DETAIL, null,
				"address=? AND date=?", new String[] { String.valueOf(address), day }, null, null,
				"time_bucket");
		while (cursor.moveToNext()) {
			SportData data = new SportData();
			data.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			data.setDate(cursor.getString(cursor.getColumnIndex("date")));
			data.setTime_bucket(cursor.getString(cursor.getColumnIndex("time_bucket")));
			data.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
			data.setCalorie(cursor.getFloat(cursor.getColumnIndex("calorie")));
			data.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
			data.setDeepSleep(cursor.getInt(cursor.getColumnIndex("deep_sleep")));
			data.setLightSleep(cursor.getInt(cursor.getColumnIndex("light_sleep")));
			data.setSleepQuilty(cursor.getInt(cursor.getColumnIndex("sleep_quilty")));
			list.add(data);
		}
		cursor.close();
		return list;
	}

	/** The saved days of a device, ascending, as "yy-MM-dd". */
	public ArrayList<String> getSaveDate(String address) {
		ArrayList<String> dates = new ArrayList<>();
		Cursor cursor = helper.getReadableDatabase().query(true, DbHelper.TABLE_DETAIL,
				new String[] { "date" }, "address=?", new String[] { String.valueOf(address) },
				null, null, "date", null);
		while (cursor.moveToNext()) {
			dates.add(cursor.getString(0));
		}
		cursor.close();
		return dates;
	}

	public void deleteData(String address) {
		helper.getWritableDatabase().delete(DbHelper.TABLE_DETAIL, "address=?",
				new String[] { String.valueOf(address) });
	}
}

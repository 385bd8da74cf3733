package com.jalribex.shouhuan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalribex.shouhuan.entity.Clock;

import java.util.ArrayList;

/**
 * 闹钟: the five clocks that DbHelper seeds, ids 1..5 in slot order.
 */
public class WeekDao {

	private DbHelper helper;

	public WeekDao(Context context) {
		helper = new DbHelper(context);
	}

	public ArrayList<Clock> findAllClocks() {
		ArrayList<Clock> clocks = new ArrayList<>();
		Cursor cursor = helper.getReadableDatabase().query(DbHelper.TABLE_CLOCK, null, null, null,
				null, null, "id");
		while (cursor.moveToNext()) {
			Clock clock = new Clock();
			clock.setId(cursor.getInt(cursor.getColumnIndex("id")));
			clock.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
			clock.setTime(cursor.getString(cursor.getColumnIndex("time")));
			clock.setDay(cursor.getString(cursor.getColumnIndex("day")));
			clock.setType(cursor.getInt(cursor.getColumnIndex("type")));
			clocks.add(clock);
		}
		cursor.close();
		return clocks;
	}

	public void updateClock(Clock clock) {
		ContentValues values = new ContentValues();
		values.put("flag", clock.getFlag());
		values.put("time", clock.getTime());
		values.put("day", clock.getDay());
		values.put("type", clock.getType());
		helper.getWritableDatabase().update(DbHelper.TABLE_CLOCK, values, "id=?",
				new String[] { String.valueOf(clock.getId()) });
	}
}

package com.jalribex.shouhuan.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具. Days are "yy-MM-dd", times of day "HH:mm".
 */
public class DateUtil {

	private static final String DAY = "yy-MM-dd";

	private static Date parse(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(text, e);
		}
	}

	private static String addDays(String day, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse(DAY, day));
		calendar.add(Calendar.DAY_OF_MONTH, amount);
		return getformatDay(calendar.getTime());
	}

	public static String getformatDay(Date date) {
		return new SimpleDateFormat(DAY, Locale.US).format(date);
	}

	public static String getNextDay(String day) {
		return addDays(day, 1);
	}

	public static String getYesterday(String day) {
		return addDays(day, -1);
	}

	/** Midnight of the day, in epoch ms. */
	public static long getDateLong(String day) {
		return parse(DAY, day).getTime();
	}

	public static Date getTimeDate(String time) {
		return parse("HH:mm", time);
	}

	/** Now as "yy-MM-dd HH:mm:ss", the fields sendTime sends as BCD. */
	public static String getformatTime() {
		return new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String getFormateTime(int value) {
		return String.format(Locale.US, "%02d", value);
	}

	/** Whether a "yyyy-MM-dd" date lies after today. */
	public static boolean isAfterDay(String date) {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		return parse("yyyy-MM-dd", date).after(parse("yyyy-MM-dd", today));
	}

	/** Years from the given year ("yyyy") to this one. */
	public static int getBetweenYear(String year) {
		return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year);
	}

	/** The next full hour, when the hourly alarm first goes off. */
	public static long getAlarmTime(Context context) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		return calendar.getTimeInMillis();
	}
}

/*
 * Static helpers for the band screens: reading the name from a scan record and the version inside
 * that name, formatting weekdays, times and hex, turning text into the bytes sent to the band, and
 * looking up a contact. The two static flags pass state between ChoseDeviceActivity and
 * HomeActivity; the methods keep no other state.
 */
package com.jalribex.shouhuan.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class Tools {

	/** True while ChoseDeviceActivity is open; HomeActivity then leaves the band's data alone. */
	public static boolean isChoice;
	/** Set when another band was bound; HomeActivity then sends it the time. */
	public static boolean isChanged;

	/**
	 * The local name in an advertising record: AD structures of length, type and data, the
	 * complete (0x09) or shortened (0x08) name. Null when there is none.
	 */
	public static String decodeDeviceName(byte[] scanRecord) {
		int i = 0;
		while (scanRecord != null && i + 1 < scanRecord.length) {
			int length = scanRecord[i] & 0xff;
			// A zero length ends the record. When i + length reaches past the last index, the
			// structure runs off the end of the array, so the scan stops there as well.
			if (length == 0 || i + length >= scanRecord.length) {
				break;
			}
			int type = scanRecord[i + 1] & 0xff;
			if (type == 0x09 || type == 0x08) {
				// The data starts after the length and type bytes and spans length - 1 bytes. For
				// example, 05 09 'B' '0' '1' '8' has length 5 and a 4-byte name, "B018".
				return new String(scanRecord, i + 2, length - 1, StandardCharsets.UTF_8);
			}
			// Skips the length byte plus the length bytes that it counts.
			i += length + 1;
		}
		return null;
	}

	/** The "NNNN-NN" version in a device name such as "B018 1668-01", else null. */
	public static String getVersionByName(String deviceName) {
		if (deviceName == null) {
			return null;
		}
		Matcher matcher = Pattern.compile("\\d{4}-\\d{2}").matcher(deviceName);
		// Only the first match is returned.
		return matcher.find() ? matcher.group() : null;
	}

	/** The weekday names of the digits in day ("135"), separated by spaces. */
	public static String getWeekText(String day, String[] weeks) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < day.length(); i++) {
			if (text.length() > 0) {
				text.append(" ");
			}
			// Each character minus '0' is an index into weeks, so weeks must be long enough to
			// reach the largest digit. An empty day gives an empty string.
			text.append(weeks[day.charAt(i) - '0']);
		}
		return text.toString();
	}

	public static String getPickerTime(int hour, int min) {
		return String.format(Locale.US, "%02d:%02d", hour, min);
	}

	/** Seconds as "HH:mm". */
	public static String sec2Time(int seconds) {
		// 3725 seconds gives 3725 / 3600 = 1 and 125 / 60 = 2, so "01:02". The leftover 5 seconds
		// are dropped, and hours past 23 are not wrapped.
		return getPickerTime(seconds / 3600, seconds % 3600 / 60);
	}

	public static String byte2Hex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		if (data != null) {
			for (byte b : data) {
				// Every byte is followed by a space, the last one included. A null array gives an
				// empty string.
				hex.append(String.format(Locale.US, "%02X ", b & 0xff));
			}
		}
		return hex.toString();
	}

	/** Decimal digits read as BCD: "45" gives 0x45. */
	public static int getBcd(String value) {
		return SendData.getBcd(value);
	}

	/** The contact's name for a phone number, or null when it is not in the contacts. */
	public static String getPeople(String number, Context context) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		String name = null;
		// The cursor is closed whether or not a row was found, and only the first row's name is
		// used.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	public static byte[] getNumberValue(String number) {
		// Characters outside ASCII become '?' bytes.
		return number.getBytes(StandardCharsets.US_ASCII);
	}

	public static byte[] getNameValue(String text) {
		// Chinese characters take three bytes each, so the byte count can be larger than the
		// character count.
		return text.getBytes(StandardCharsets.UTF_8);
	}
}

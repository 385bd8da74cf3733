/*
 * Turns the byte frames the band sends into numbers, strings and SportData rows. The small helpers
 * read one byte as unsigned at a given weight and print BCD bytes as hex digits. ResolveValue
 * combines them for each frame, and the two constants decide the sleep kind of each still
 * quarter-hour.
 */
package com.jalribex.shouhuan.utils;

import com.jalribex.shouhuan.entity.SportData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 解析手环返回的数据
 */
public class ResolveData {

	/** Sleep quality from which a still quarter-hour is light sleep, and deep sleep. */
	private static final int LIGHT_SLEEP_QUALITY = 90, DEEP_SLEEP_QUALITY = 150;

	public static int getLowValue(byte b) {
		// Masking removes the sign, so 0xD2 reads as 210 and not -46.
		return b & 0xff;
	}

	public static int getHighValue(byte b) {
		// This is the upper byte of a big-endian pair; adding getLowValue of the next byte turns
		// 0x04 and 0xD2 into 1024 + 210 = 1234.
		return (b & 0xff) << 8;
	}

	/** The top byte of a three-byte big-endian value. */
	public static int getValue(byte b) {
		return (b & 0xff) << 16;
	}

	/** Three BCD bytes (0x24 0x05 0x31) as "yy-MM-dd" ("24-05-31"). */
	public static String getDate(byte year, byte month, byte day) {
		return ByteToHexString(year) + "-" + ByteToHexString(month) + "-" + ByteToHexString(day);
	}

	/** Two hex digits, zero-padded: a BCD byte 0x07 gives "07". */
	public static String ByteToHexString(byte b) {
		return String.format(Locale.US, "%02x", b & 0xff);
	}

	/**
	 * 一天的详细数据: decodes the 96 0x43 frames of one day, one SportData per frame.
	 * <pre>
	 * b0 0x43, b1 0xF0
	 * b2..b4 date, BCD yy MM dd
	 * b5     index 0x00..0x5F, the quarter-hour: time_bucket = index/4 ":" index%4*15 ("HH:mm")
	 * b6..b7 steps, big-endian
	 * b8..b9 calories x100, big-endian (stored /100, like the 0x07 totals)
	 * b10..b11 distance, big-endian
	 * b12    sleep quality 0..255, drawn against the lines 60 awake, 120 light, 180 deep
	 * b13..b14 0, b15 checksum
	 * </pre>
	 * Sleep: a quarter-hour with no steps is 15 minutes of deep sleep when its quality is at
	 * least 150, of light sleep when it is 90..149; with steps or a lower quality, awake.
	 */
	public static ArrayList<SportData> ResolveValue(ArrayList<byte[]> datas, String address) {
		ArrayList<SportData> list = new ArrayList<>();
		// Bytes 0, 1, 13, 14 and 15 are never read, so a frame's command and checksum go unchecked
		// here. Every frame needs at least 13 bytes.
		for (byte[] value : datas) {
			SportData data = new SportData();
			int index = getLowValue(value[5]);
			int steps = getHighValue(value[6]) + getLowValue(value[7]);
			int quality = getLowValue(value[12]);
			data.setAddress(address);
			data.setDate(getDate(value[2], value[3], value[4]));
			// Index 41 gives 41 / 4 = 10 and 41 % 4 * 15 = 15, so "10:15"; index 95 gives "23:45".
			data.setTime_bucket(String.format(Locale.US, "%02d:%02d", index / 4, index % 4 * 15));
			data.setSteps(steps);
			// Bytes 0x01 0x2C give 300, which is stored as 3.0.
			data.setCalorie((getHighValue(value[8]) + getLowValue(value[9])) / 100f);
			data.setDistance(getHighValue(value[10]) + getLowValue(value[11]));
			data.setSleepQuilty(quality);
			// With no steps, quality 120 gives 15 light minutes and quality 200 gives 15 deep
			// minutes. One step, or a quality of 89, leaves both fields unset.
			if (steps == 0 && quality >= LIGHT_SLEEP_QUALITY) {
				if (quality >= DEEP_SLEEP_QUALITY) {
					data.setDeepSleep(15);
				} else {
					data.setLightSleep(15);
				}
			}
			list.add(data);
		}
		return list;
	}
}

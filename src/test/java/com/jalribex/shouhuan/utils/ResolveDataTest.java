/*
 * Checks the frame parsing, date stepping and advertising-name helpers as plain functions, with no
 * Android runtime. frame builds detail frames that differ only in index, steps and quality, so
 * each assertion pins one field.
 */
package com.jalribex.shouhuan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalribex.shouhuan.entity.SportData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ResolveDataTest {

	/** A 0x43 frame of 24-12-31 in ResolveValue's layout. */
	private static byte[] frame(int index, int steps, int quality) {
		byte[] b = new byte[16];
		b[0] = 0x43;
		b[1] = (byte) 0xF0;
		b[2] = 0x24;
		b[3] = 0x12;
		b[4] = 0x31;
		b[5] = (byte) index;
		// Steps go big-endian into bytes 6 and 7; 0x8001 gives 0x80 and 0x01.
		b[6] = (byte) (steps >> 8);
		b[7] = (byte) steps;
		b[8] = 0x01; // 256 = 2.56 kcal
		b[10] = 0x02; // 512
		b[12] = (byte) quality;
		return b;
	}

	@Test
	public void detailFramesGiveTheirQuarterHourStepsAndSleep() {
		// Four frames give four rows, in the order the frames were passed.
		ArrayList<SportData> rows = ResolveData.ResolveValue(new ArrayList<>(Arrays.asList(
				frame(0x5F, 0, 200), frame(5, 0, 100), frame(6, 0, 60), frame(7, 0x8001, 200))),
				"AA:BB");

		SportData deep = rows.get(0);
		assertEquals("AA:BB", deep.getAddress());
		assertEquals("24-12-31", deep.getDate());
		// The index counts quarter hours: 0x5F is 95, and 95 × 15 minutes is 1425, or 23:45; index
		// 5 gives 75 minutes, 01:15.
		assertEquals("23:45", deep.getTime_bucket());
		// With no steps, quality 200 counts all 15 minutes as deep sleep, while 100 counts them as
		// light sleep.
		assertEquals(15, deep.getDeepSleep());
		assertEquals(0, deep.getLightSleep());
		assertEquals(200, deep.getSleepQuilty());
		assertEquals(2.56f, deep.getCalorie(), 0.001f);
		// Unlike calorie, distance is not scaled, so 512 stays 512.
		assertEquals(512, deep.getDistance());

		SportData light = rows.get(1);
		assertEquals("01:15", light.getTime_bucket());
		assertEquals(0, light.getDeepSleep());
		assertEquals(15, light.getLightSleep());

		// too low a quality, or steps (with a high byte over 0x7F), is awake
		assertEquals(0, rows.get(2).getDeepSleep() + rows.get(2).getLightSleep());
		SportData walking = rows.get(3);
		assertEquals(0x8001, walking.getSteps());
		assertEquals(0, walking.getDeepSleep() + walking.getLightSleep());
	}

	@Test
	public void daysStepAcrossMonthAndYearEnds() {
		// The two-digit year rolls over at year end, and 24 is a leap year, so February reaches
		// its 29th.
		assertEquals("25-01-01", DateUtil.getNextDay("24-12-31"));
		assertEquals("24-02-29", DateUtil.getNextDay("24-02-28"));
		assertEquals("25-02-28", DateUtil.getYesterday("25-03-01"));
	}

	@Test
	public void deviceNameIsReadFromTheAdvertisingRecord() {
		// Each advertising record is a length byte covering its type and value, then the type; the
		// 0x09 record holds the six name bytes, and a zero length ends the list.
		byte[] record = { 0x02, 0x01, 0x06, 0x07, 0x09, 'h', 'r', '1', '6', '3', '2', 0, 0 };
		assertEquals("hr1632", Tools.decodeDeviceName(record));
		assertNull(Tools.decodeDeviceName(new byte[] { 0x02, 0x01, 0x06, 0, 0 }));
	}
}

/*
 * Checks how DbDao stores per-time rows and SportDetailDao stores day totals, both keyed by
 * address and day. Reads often go through a new DAO on the same application context, so the tests
 * also show that the data outlives the object that wrote it.
 */
package com.jalribex.shouhuan.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalribex.shouhuan.entity.SportData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbDaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static SportData row(String address, String day, String time, int steps) {
		SportData data = new SportData();
		data.setAddress(address);
		data.setDate(day);
		data.setTime_bucket(time);
		data.setSteps(steps);
		return data;
	}

	@Test
	public void aDaySyncedAgainReplacesItsRowsWhichComeBackInTimeOrder() {
		DbDao dao = new DbDao(context);
		// Inserted out of time order, 10:00 before 00:15, so the ascending result below has to
		// come from the query itself.
		dao.insertDatas(new ArrayList<>(Arrays.asList(row("A", "25-01-01", "10:00", 5),
				row("A", "25-01-01", "00:15", 7))));
		// The same day under two addresses, so replacing A's rows for that day must leave B's
		// untouched.
		dao.insertDatas(new ArrayList<>(Arrays.asList(row("A", "24-12-31", "00:00", 1),
				row("B", "24-12-31", "00:00", 2))));

		ArrayList<SportData> day = new DbDao(context).queryData("A", "25-01-01");
		assertEquals(Arrays.asList("00:15", "10:00"),
				Arrays.asList(day.get(0).getTime_bucket(), day.get(1).getTime_bucket()));
		// Days come back ascending; yy-MM-dd strings sort as text in the same order as the dates
		// they name.
		assertEquals(Arrays.asList("24-12-31", "25-01-01"), dao.getSaveDate("A"));

		// Inserting A's 24-12-31 again replaces that day's rows rather than adding to them: one
		// row of 9 steps remains, and B's row of 2 steps is kept.
		dao.insertDatas(new ArrayList<>(Arrays.asList(row("A", "24-12-31", "00:00", 9))));
		assertEquals(1, dao.queryData("A", "24-12-31").size());
		assertEquals(9, dao.queryData("A", "24-12-31").get(0).getSteps());
		assertEquals(2, dao.queryData("B", "24-12-31").get(0).getSteps());

		dao.deleteData("A");
		assertEquals(0, dao.getSaveDate("A").size());
		// no band bound yet: HomeActivity asks with a null address
		assertEquals(0, dao.queryData(null, "24-12-31").size());
	}

	@Test
	public void dayTotalsAreOneRowPerDayAndNeverNull() {
		SportDetailDao dao = new SportDetailDao(context);
		// With no row the total is a SportData of zero steps, never null, and a null address is
		// accepted.
		assertEquals(0, dao.findDetailData(null, "25-01-01").getSteps());
		SportData total = row("A", "25-01-01", null, 100);
		// The same address and day inserted twice keep one total holding the later values, 300
		// steps and time 42.
		dao.insertSportData(total);
		total.setSteps(300);
		total.setTime(42);
		dao.insertSportData(total);

		SportData found = new SportDetailDao(context).findDetailData("A", "25-01-01");
		assertEquals(300, found.getSteps());
		assertEquals(42, found.getTime());
		dao.deleteData("A");
		assertEquals(0, dao.findDetailData("A", "25-01-01").getSteps());
	}
}

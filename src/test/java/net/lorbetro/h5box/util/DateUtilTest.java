/*
 * Checks DateUtil.formatRelativeTime(then, now) at fixed times: minutes, then hours, then whole
 * calendar days.
 */
package net.lorbetro.h5box.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The relative time shown beside comments and messages. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	private static Date at(int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes milliseconds and every unset field, so two calls with the same arguments
		// give equal dates.
		calendar.clear();
		calendar.set(2026, Calendar.MARCH, day, hour, minute, 0);
		return calendar.getTime();
	}

	@Test
	public void relativeTimeCountsMinutesHoursAndCalendarDays() {
		Date now = at(10, 12, 0);
		assertEquals("刚刚", DateUtil.formatRelativeTime(now, now));
		assertEquals("5分钟前", DateUtil.formatRelativeTime(at(10, 11, 55), now));
		assertEquals("3小时前", DateUtil.formatRelativeTime(at(10, 9, 0), now));
		// 23:50 and 00:10 are only 20 minutes apart, but they fall on different calendar days, so
		// the result counts as one day ago.
		assertEquals("1天前", DateUtil.formatRelativeTime(at(9, 23, 50), at(10, 0, 10)));
		// a later millisecond than now's is still yesterday
		assertEquals("1天前", DateUtil.formatRelativeTime(new Date(at(9, 23, 50).getTime() + 999), at(10, 0, 10)));
	}
}

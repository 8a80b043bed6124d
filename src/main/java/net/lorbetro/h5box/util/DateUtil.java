/*
 * Static helpers that parse and format dates with the default locale and turn elapsed time into
 * short Chinese labels. formatRelativeTime compares calendar days first and uses minute and hour
 * differences only within the same day, while formatElapsedTime works from a raw millisecond span.
 * daysBetween uses the same cut to local midnight.
 */
package net.lorbetro.h5box.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	
	public final static int MILLIS_PER_MINUTE = 60*1000;
	
	public final static int MILLIS_PER_HOUR = 60*60*1000;
	
	public final static int MILLIS_PER_DAY = 24*60*60*1000;
	
	/**
	 * Returns null for an empty string or text that does not fit the pattern; the parse failure is
	 * printed, not thrown.
	 */
	public static Date parseDate(String strDate, String format) {
		Date date = null;
		if (!TextUtils.isEmpty(strDate)) {
			SimpleDateFormat fmtDate = new SimpleDateFormat(format,
					Locale.getDefault());
			try {
				date = fmtDate.parse(strDate);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * Returns null, after printing, if formatting throws, for example on a null date.
	 */
	public static String formatDate(Date date, String format) {
		SimpleDateFormat fmtDate = new SimpleDateFormat(format,
				Locale.getDefault());
		try {
			return fmtDate.format(date);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回相对时间
	 * 
	 * @return 刚刚、x分钟前、x小时前、x天前
	 */
	public static String formatRelativeTime(Date date, Date currentDate) {
		String timeStr = null;
		if (date != null) {
			if(currentDate == null){
				currentDate = new Date();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			long time = calendar.getTimeInMillis();

			// Both dates are cut to local midnight, so days counts calendar-day boundaries, not
			// 24-hour spans: 23:50 yesterday against 00:10 now gives 1 and so "1天前", though only
			// 20 minutes passed.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long startTime = calendar.getTimeInMillis();

			calendar.setTime(currentDate);
			long currentTime = calendar.getTimeInMillis();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long currentStartTime = calendar.getTimeInMillis();

			// 天
			int days = (int) ((currentStartTime - startTime) / MILLIS_PER_DAY);
			// A date later than the current one gives days of 0 or less and a negative difference,
			// so it always shows "刚刚".
			if(days > 0){
				timeStr = new StringBuilder().append(days).append("天前").toString();
			} else {
				long time_diff = currentTime - time;
				if (time_diff < MILLIS_PER_MINUTE) {
					timeStr = "刚刚";
				} else if (time_diff < MILLIS_PER_HOUR) {
					// 分钟
					int minutes = (int) (time_diff / MILLIS_PER_MINUTE);
					timeStr = new StringBuilder().append(minutes).append("分钟前")
							.toString();
				} else {
					// 小时
					int hours = (int) (time_diff / MILLIS_PER_HOUR);
					timeStr = new StringBuilder().append(hours).append("小时前")
							.toString();
				}
			}
		}
		return timeStr;
	}
	/**
	 * 返回相对时间
	 * @return x秒前、x分钟前、x小时前、x天前
	 */
	public static String formatElapsedTime(long elapsed) {
		// Picks the largest whole unit: 5,400,000 ms is 0 days and 1 hour, so "1小时前".
		String timeStr = null;
			int days = (int) (elapsed / MILLIS_PER_DAY);
			if(days > 0){
				timeStr = new StringBuilder().append(days).append("天前").toString();
			}else{
				int hours = (int) (elapsed / MILLIS_PER_HOUR);
				if(hours > 0){
					timeStr = new StringBuilder().append(hours).append("小时前").toString();
				}else{
					int minutes = (int) (elapsed / MILLIS_PER_MINUTE);
					if(minutes > 0){
						timeStr = new StringBuilder().append(minutes).append("分钟前").toString();
					}else{
						long seconds = elapsed / 1000;
						// Anything under 2 seconds, including zero or a negative span, shows as
						// "1秒前".
						timeStr = seconds > 1 ? new StringBuilder().append(seconds).append("秒前").toString() : "1秒前";
					}
				}
			}
		return timeStr;
	}
	
	/**
	 * 返回date1和date2相差的天数
	 */
	public static Long daysBetween(Date date1,Date date2){
		// The result is date2 minus date1 in whole days after both are cut to midnight, negative
		// when date2 is earlier; 23:00 on one day to 01:00 two days later gives 2. Any exception,
		// such as from a null date, gives null.
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long time1 = cal.getTimeInMillis();
			cal.setTime(date2);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long time2 = cal.getTimeInMillis();
			return (time2 - time1) / 1000 / 60 / 60 / 24;
		} catch (Exception e) {
			return null;
		}
	}

}

package com.zalritor.xiaogu.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class TimeUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Turns a server time "yyyy-MM-dd HH:mm:ss" (device time zone) into a relative text:
	 * "刚刚" within a minute, "N分钟前" within an hour, "N小时前" on the same day, "昨天", "N天前" up
	 * to ten days back, else the date "yyyy-MM-dd". Text that does not parse comes back unchanged.
	 */
	public static String friendly_time(String time) {
		if (time == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		format.setLenient(false);
		Date date;
		try {
			date = format.parse(time.trim());
		} catch (ParseException e) {
			return time;
		}
		long now = System.currentTimeMillis();
		long diff = now - date.getTime();
		if (Math.abs(diff) < MINUTE) {
			return "刚刚";
		}
		if (diff > 0 && diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		long days = Math.round((startOfDay(now) - startOfDay(date.getTime())) / (double) DAY);
		if (days == 0 && diff > 0) {
			return diff / HOUR + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days > 1 && days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static long startOfDay(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}

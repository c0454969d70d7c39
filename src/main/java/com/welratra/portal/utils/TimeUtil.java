/*
 * Turns a past time in epoch milliseconds into a relative label, or into a locale date once the
 * time is a week old or older.
 */
package com.welratra.portal.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.welratra.sjmeishi.R;

/**
 * 把时间显示成距现在多久
 */
public class TimeUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * @param millis 时间，单位毫秒
	 * @return 一分钟内为"刚刚"，之后依次为"N分钟前"、"N小时前"、"N天前"，七天以前显示日期
	 */
	public static String getTimeDuration(Context context, long millis) {
		// A time in the future gives a negative duration and lands in the "just now" branch.
		long duration = System.currentTimeMillis() - millis;
		if (duration < MINUTE) {
			return context.getString(R.string.portal_just_now);
		} else if (duration < HOUR) {
			// Integer division truncates: 150000 ms (2.5 minutes) shows as 2 minutes, and 90
			// minutes shows as 1 hour.
			return context.getString(R.string.portal_minutes_ago, duration / MINUTE);
		} else if (duration < DAY) {
			return context.getString(R.string.portal_hours_ago, duration / HOUR);
		} else if (duration < 7 * DAY) {
			return context.getString(R.string.portal_days_ago, duration / DAY);
		}
		return DateFormat.getDateFormat(context).format(millis);
	}
}

package com.ellelia.util;

import java.text.DateFormat;
import java.util.Date;

public class TimeUtil
{
	public static final int FULL = DateFormat.FULL;
	public static final int LONG = DateFormat.LONG;
	public static final int MEDIUM = DateFormat.MEDIUM;
	public static final int SHORT = DateFormat.SHORT;
	public static final int DEFAULT = MEDIUM;

    private static final String NL_AM = " AM";
    private static final String NL_PM = " PM";


	/**
	 * Return a "12-hour" style time string from a 24-hour style time, such as "12:52 PM" from 1252.
	 */
	public static String toString(int time) {
		// Input is hours times 100 plus minutes. For example, 0 gives "12:00 AM", 1200 gives
		// "12:00 PM" and 1305 gives "1:05 PM".
		int hour = time / 100;
		if (hour == 0) {
			hour = 12;
		}
		else
		if (hour > 12) {
			hour -= 12;
		}
		int min = time % 100;
		// The AM flag comes from the original 24-hour value, not from the adjusted hour.
		boolean am = time < 1200;
		StringBuilder b = new StringBuilder(Integer.toString(hour));
		b.append(":");
		// Pads single-digit minutes, so 905 gives "9:05 AM".
		if (min > 9) {
			b.append(min);
		}
		else {
			b.append("0").append(min);
		}
		if (am) {
		    b.append(NL_AM);
		}
		else {
		    b.append(NL_PM);
		}
		return b.toString();
	}

	/**
	 * Format the specified timestamp, using the specified default time if the timestamp is before it.
	 * @param timestamp the time to format
	 * @param defaultTime the default time used if the timestamp is earlier
	 * @param dateStyle one of the above date style constants
	 * @param timeStyle one of the above time style constants
	 */
	public static String formatTimeInMillis(long timestamp, long defaultTime, int dateStyle, int timeStyle) {
		// use the default time if the timestamp is earlier than it
		DateFormat f = DateFormat.getDateTimeInstance(dateStyle, timeStyle);
		Date goodTimestamp = new Date(timestamp);
		Date defaultTimestamp = new Date(defaultTime);
		// Earlier timestamps are raised to defaultTime, so the result is never before it.
		// Formatting uses the default locale.
		if (goodTimestamp.before(defaultTimestamp)) {
			goodTimestamp = defaultTimestamp;
		}
		String s = f.format(goodTimestamp);
		return s;
	}
}

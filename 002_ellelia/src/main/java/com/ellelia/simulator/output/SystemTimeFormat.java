package com.ellelia.simulator.output;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A flyweight format. We use these everywhere, so why keep instantiating them?
 * 
 */

public class SystemTimeFormat
{
	/**
	 * Day without padding, abbreviated month, 24-hour time, milliseconds after a colon, then the
	 * zone name.
	 */
	private static final String NL_DEFAULT_FORMAT = "d MMM yyyy HH:mm:ss:SSS z";

	/**
	 * SimpleDateFormat keeps mutable state, so one instance should not be used by several threads
	 * at once.
	 */
	private SimpleDateFormat format;

	public SystemTimeFormat()
	{
		// Uses the default locale and time zone at the time of construction.
		format = new SimpleDateFormat(NL_DEFAULT_FORMAT);
	}

	/**
	 * Format date as a string.
	 * @param date a <code>Date</code> to format.
	 * @return a date string.
	 */
	public String format(Date date)
	{
		return format.format(date);
	}

}

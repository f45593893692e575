package com.ellelia.net;

import java.util.StringTokenizer;

/**
 * Guesses a date pattern from a sample date string, one whitespace-separated token at a time.
 * Tokens no fragment recognises are dropped.
 */
public class BuildPattern 
{
	/** Day of the week abbreviations. */
	private static final String day[] = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
	/** Month abbreviations. */
	private static final String month[] = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
	/** Timezone abbreviations. */
	private static final String timezones[] = {"pst", "gmt", "est", "hst", "mdt", "ndt", "pdt", "adt", "cdt", "jst", "ak", "ee", "utc", "ce", "ist"};

	/** Constructor */
	public BuildPattern()
	{
		super();
	}

	/**
	 * Generate a date pattern string for the given string.
	 * @param s the string to create the pattern for.
	 * @return the pattern for the given string.
	 */
	public String buildPattern(String s)
	{
		StringBuilder ret = new StringBuilder();
		StringTokenizer st = new StringTokenizer(s);
		while(st.hasMoreTokens())
		{
			String thisToken = st.nextToken();
			String toAppend = getPatternFragment(thisToken);
			if(toAppend != null)
			{
				ret.append(toAppend);
				if(st.hasMoreTokens())
					ret.append(" ");
			}
		}

		return ret.toString();
	}

	/**
	 * Get the day fragment pattern for the given string.
	 * @param s the string to get the day fragment pattern for.
	 * @return the day fragment pattern for the given string.
	 */
	private String getDayFragment(String s)
	{
		String ret = null;

		for(int i=0; i < day.length; i++)
		{
			// Prefix match, so "monday", "mon" and "mon," all match. A comma anywhere in the token
			// is kept in the pattern.
			if(s.startsWith(day[i]))
			{
				//Keep a comma that follows the day of the week in the pattern
				if(s.indexOf(',') > -1)
					ret = "EEEE,";
				else
					ret = "EEEE";
				break;
			}
		}

		return ret;
	}


	/**
	 * Get the date pattern for a date fragment for the given string.
	 * @param s the string to get the date fragment for.
	 * @return the date pattern for a possible date in the given string.
	 */
	private String getMonthFragment(String s)
	{
		String ret = null;

		for(int i=0; i < month.length; i++)
		{
			if(s.startsWith(month[i]))
			{
				ret  =  "MMMM";
				break;
			}
		}
		// A leading '-' skips the separator checks. A token such as "-0800" then falls through to
		// the timezone fragment and becomes "Z".
		if(s.startsWith("-")) return ret;
		if(s.indexOf('/') > -1)
		{
			// A separator at index 4 means a four-digit year comes first. "2020/01/31" gives
			// "yy/MM/dd" and "31/01/20" gives "dd/MM/yy". This overrides a month-name match.
			if(s.indexOf('/') == 4)
				ret  =  "yy/MM/dd";
			else
				ret  =  "dd/MM/yy";
		}
		else if(s.indexOf('-') > -1)
		{
			if(s.indexOf('-') == 4)
				ret  =  "yy-MM-dd";
			else
				ret  =  "dd-MM-yy";
		}
		return ret;
	}


	/**
	 * Get the day of the month pattern for the given string.
	 * @param s the string to get the pattern for.
	 * @return the day of the month pattern for the given string.
	 */
	private String getDayOfMonthFragment(String s)
	{
		String ret = null;

		try
		{
			int day = Integer.parseInt(s);
			// Runs before the year check, so 1 through 31 always become "dd". Only larger numbers
			// such as "2020" reach getYearFragment.
			if(day < 32 && day > 0)
				ret = "dd";
		}
		catch(NumberFormatException e){}

		return ret;
	}

	/**
	 * Get the time pattern for the given string.
	 * @param s the string to get the pattern for.
	 * @return the time pattern for the given string.
	 */
	private String getTimeFragment(String s)
	{
		String ret = null;

		if(s.indexOf(':') > -1)
		{
			int len = s.length();
			// Chosen by length only. "12:30" gives "HH:mm", "12:30:45" gives "HH:mm:ss",
			// "12:30:45:67" gives "HH:mm:ss:SS" and "12:" gives "HH".
			if(len > 8)
				ret = "HH:mm:ss:SS";
			else if(len > 5)
				ret = "HH:mm:ss";
			else if(len > 3)
				ret = "HH:mm";
			else 
				ret = "HH";
		}
		return ret;
	}


	/**
	 * Get the timezone pattern for the given string.
	 * @param s the string to get the pattern for.
	 * @return the timezone pattern for the given string or null if none.
	 */
	private String getTimeZoneFragment(String s)
	{
		String ret = null;
		// A leading sign means a numeric offset ("Z"). A listed zone-name prefix gives "z".
		if(s.startsWith("-") || s.startsWith("+"))
			ret = "Z";
		if(ret == null)
		{
			for(int i=0; i < timezones.length; i++)
			{
				if(s.startsWith(timezones[i]))
				{
					ret = "z";
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Get the year pattern for the given string.
	 * Assumes the string has been transformed to lowercase.
	 * @param s the string to get the year pattern for.
	 * @return the year fragment or null if none.
	 */
	private String getYearFragment(String s)
	{
		String ret = null;
		try
		{
			if(Integer.parseInt(s) > 31)
				ret = "yy";
		}
		catch(NumberFormatException nfe) {}

		return ret;
	}

	/**
	 * Get a snippet of the date pattern for the given string.
	 * The string is transformed to lowercase before matching.
	 * @param s the string to get the pattern snippet for.
	 * @return the snippet of pattern for the given string.
	 */
	private String getPatternFragment(String s)
	{
		String ret = null;
		// Lower-cased once because every table is lower-case. The first non-null fragment wins, so
		// the order of the checks below matters.
		String temp = s.toLowerCase();
		ret = getDayFragment(temp);
		if (ret == null)
			ret = getMonthFragment(temp);
		if (ret == null)
			ret = getDayOfMonthFragment(temp);
		if (ret == null)
			ret = getTimeFragment(temp);
		if (ret == null)
			ret = getTimeZoneFragment(temp);
		if (ret == null)
			ret = getYearFragment(temp);

		return ret;
	}

}

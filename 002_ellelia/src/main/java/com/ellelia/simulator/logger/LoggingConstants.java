/*
 * Maps log level names to integer codes and back. The codes rise with severity, from -10 for DEBUG
 * STDOUT to 30 for ERROR.
 */
package com.ellelia.simulator.logger;

public class LoggingConstants
{
	public static final String DEBUGSTDOUT = "DEBUG STDOUT";
	public static final String DEBUG = "DEBUG";
	public static final String INFO = "INFO";
	public static final String WARN = "WARN";
	public static final String ERROR = "ERROR";

	public static final int DEBUGSTDOUT_INT = -10;
	public static final int DEBUG_INT = 0;
	public static final int INFO_INT = 10;
	public static final int WARN_INT = 20 ;
	public static final int ERROR_INT = 30;

	/**
	 * Only the five codes are accepted; any other value, such as 5 or 15, throws
	 * IllegalArgumentException.
	 */
	static public String toString(int logLevel)
	{
		switch (logLevel)
		{
			case DEBUGSTDOUT_INT:
				return DEBUGSTDOUT;
			case DEBUG_INT:
				return DEBUG;
			case INFO_INT:
				return INFO;
			case WARN_INT:
				return WARN;
			case ERROR_INT:
				return ERROR;
		}
		// invalid logLevel
		throw new IllegalArgumentException("Invalid logLevel " + String.valueOf(logLevel));
	}

	/**
	 * Matching is exact and case-sensitive, so "debug" throws IllegalArgumentException. A null
	 * argument throws NullPointerException at the first equals call.
	 */
	static public int toInt(String logLevel)
	{
		if (logLevel.equals(DEBUGSTDOUT))
		{
			return DEBUGSTDOUT_INT;
		}
		else if (logLevel.equals(DEBUG))
		{
			return DEBUG_INT;
		}
		else if (logLevel.equals(INFO))
		{
			return INFO_INT;
		}
		else if (logLevel.equals(WARN))
		{
			return WARN_INT;
		}
		else if (logLevel.equals(ERROR))
		{
			return ERROR_INT;
		}

		// invalid logLevel
		throw new IllegalArgumentException("Invalid logLevel " + logLevel);
	}
}

package com.ellelia.stub;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;

/**
 * Various logging functions to help facilitate logging.
 */
public class StubLogger 
{
	/**
	 * The stub logger name
	 */
	private static final String NL_COM_PARASOFT_STUB = "com.ellelia.stub"; //$NON-NLS-1$

	/**
	 * Add the app logger to the com.ellelia.stub logger
	 */
	public static void logToAppLogger()
	{
		org.apache.log4j.Logger parasoftStubLogger = org.apache.log4j.Logger.getLogger(NL_COM_PARASOFT_STUB);
		Appender appender = AppLoggerLoggingAppender.getInstance();
		// Removing first keeps repeated calls from attaching the same appender twice and logging
		// every line twice.
		parasoftStubLogger.removeAppender(appender);
		parasoftStubLogger.addAppender(appender);
	}
	
	/**
	 * Set the stub logging level.
	 * @param newLevel the new stub logging level
	 */
	public static void setLoggingLevel( Level newLevel )
	{
		org.apache.log4j.Logger soapLogger = org.apache.log4j.Logger.getLogger( NL_COM_PARASOFT_STUB );
		soapLogger.setLevel( newLevel );
	}
	
	/**
	 * Get the stub logging level.
	 * @return the stub logging level
	 */
	public static Level getLoggingLevel()
	{
		org.apache.log4j.Logger soapLogger = org.apache.log4j.Logger.getLogger( NL_COM_PARASOFT_STUB );
		// log4j returns null here when no level was set on this logger and it inherits one from a
		// parent.
		return soapLogger.getLevel();
	}
}

/*
 * Log4j appender that sends each logging event's message text, followed by any stack trace lines,
 * to both AppLogger.showMessage and System.out. Callers share one lazily created instance through
 * getInstance. append builds the text itself, and getEntireThrowableString supplies the trace
 * part.
 */
package com.ellelia.stub;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * Special appender that will send logging messages to both the <code>AppLogger</code> and the <code>System.out</code>.
 */
public class AppLoggerLoggingAppender extends AppenderSkeleton {
	/**
	 * Holds the single instance returned by getInstance; the private constructor keeps other code
	 * from creating more.
	 */
	private static AppLoggerLoggingAppender APPENDER;

	private AppLoggerLoggingAppender() {
		super();
	}

	public static AppLoggerLoggingAppender getInstance() {
		if (APPENDER == null) {
			APPENDER = new AppLoggerLoggingAppender();
		}
		return APPENDER;
	}

	/**
	 * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
	 */
	protected void append(LoggingEvent event) {
		final String LINE_SEPARATOR = ParasoftLogger.LINE_SEPARATOR;

		if (event == null) {
			return;
		}
		StringBuilder messageBuffer = new StringBuilder();

		String throwableString = getEntireThrowableString(event);

		Object message = event.getMessage();
		if (message != null) {
			messageBuffer.append(message.toString());
		}
		// A null or empty trace adds no separator, so an event without an exception yields only
		// its message; message "x" with trace lines "a","b" gives "x", SEP, "a", SEP, "b", SEP.
		if (StringUtil.hasContent(throwableString)) {
			messageBuffer.append(LINE_SEPARATOR + throwableString);
		}
		String finalMessage = messageBuffer.toString();
		// The same text goes to both outputs unformatted, since no layout is used.
		AppLogger.showMessage(finalMessage);
		System.out.println(finalMessage);
	}

	/**
	 * Builds text from the event's string representation when throwable information is
	 * present. In every other case it returns null.
	 */
	private String getEntireThrowableString(LoggingEvent event) {
		final String LINE_SEPARATOR = ParasoftLogger.LINE_SEPARATOR;

		String ret = null;

		ThrowableInformation info = event.getThrowableInformation();
		if (info != null) {
			Throwable throwable = info.getThrowable();
			if (throwable != null || event.getThrowableStrRep() != null) {
				StringBuilder throwableStringBuilder = new StringBuilder();
				String lines[] = event.getThrowableStrRep();
				if (lines != null) {
					for (String aLine : lines) {
						// Every line, including the last, is followed by a separator, so non-empty
						// results end with one.
						throwableStringBuilder.append(aLine + LINE_SEPARATOR);
					}
				}
				ret = throwableStringBuilder.toString();
			}
		}
		return ret;
	}

	/**
	 * @see org.apache.log4j.Appender#close()
	 */
	public void close() {
		// no-op
	}

	/**
	 * @see org.apache.log4j.Appender#requiresLayout()
	 */
	public boolean requiresLayout() {
		// False tells log4j that no layout needs to be configured, because append formats the text
		// itself.
		return false;
	}

}

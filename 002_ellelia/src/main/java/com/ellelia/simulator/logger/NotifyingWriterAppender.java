/*
 * A log4j WriterAppender that writes each event and then, if the event's level is ERROR or higher,
 * calls errorLogged on every listener registered with the given Log.
 */
package com.ellelia.simulator.logger;

import java.io.Writer;
import java.util.Enumeration;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

class NotifyingWriterAppender extends WriterAppender
{
	protected com.ellelia.simulator.logger.Log log;

	NotifyingWriterAppender(Layout layout, Writer writer, com.ellelia.simulator.logger.Log log)
	{
		super(layout, writer);
		this.log = log;
	}

	public void append(LoggingEvent e)
	{
		super.append(e);
		// The comparison uses integer levels, so FATAL events notify the listeners too.
		if (e.getLevel().toInt() >= Level.ERROR.toInt())
		{
			Enumeration enumr = log.getListeners();
			while (enumr.hasMoreElements())
			{
				LogListener listener = (LogListener) enumr.nextElement();
				listener.errorLogged();
			}
		}
	}
}  // End NotifyingWriterAppender

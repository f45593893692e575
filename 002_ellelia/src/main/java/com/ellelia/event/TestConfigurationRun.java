package com.ellelia.event;

import com.ellelia.api.IEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects together the events that are generated during the execution of a 
 * single test run.
 */
public class TestConfigurationRun
{
	/*
	 * Class Data
	 */
	
	private static final String NL_DATE_FORMAT = "MM/dd/yyyy hh:mm:ss aaa";
	private static final SimpleDateFormat format;
	static
	{
		format = new SimpleDateFormat(NL_DATE_FORMAT);
	}
	
	
	/*
	 * Instance Data
	 */
	
	private List<IEvent> events; // IEvent objects
	private Date timestamp; // when the test run occurred
	
	
	/*
	 * Instance Methods
	 */
	
	public TestConfigurationRun()
	{
		// Single calls on this list are synchronized. Iterating over it still needs a lock on the
		// list.
		this.events = Collections.synchronizedList(new LinkedList<IEvent>());
		this.timestamp = Calendar.getInstance().getTime();
	}

	/**
	 * Collects an event, dropping the oldest one once the maximum
	 * event count of the event filter is reached.
	 * @param event the event to be logged
	 */
	@SuppressWarnings("synthetic-access")
	public void log(IEvent event)
	{
		// Oldest-first eviction. Example: with max 3 and three events held, logging a fourth drops
		// the first one.
		int max = EventLoggerProvider.getEventFilter().getMaxEvents();
		synchronized (events) {
			if ( events.size() >= max ) {
				events.remove(0);
			}
			events.add(event);
		}
	}
	
	public List<IEvent> getEvents()
	{
		// This is the live synchronized list, not a copy. Callers iterating over it must
		// synchronize on it.
		return this.events;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		String timestampStr;
		if (timestamp == null) {
			timestampStr = super.toString();
		} else {
			synchronized(format) {
				timestampStr = format.format(timestamp); // synchronize on the format because
			}                                            // SimpleDateFormat is not thread safe
		}
		sb.append(timestampStr);
		return sb.toString();
	}
	
}

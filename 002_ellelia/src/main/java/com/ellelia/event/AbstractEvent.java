/*
 * Base class for events. It holds the event's payload, the names of the test and the iteration
 * that triggered it, and a millisecond timestamp taken when the event is built, which setTimestamp
 * can later replace. Subclasses supply toXML(), and the boolean overload here ignores its flag and
 * returns toXML().
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;

import java.io.Serializable;

public abstract class AbstractEvent implements IEvent, Serializable {

	private Object _obj;
	private String _triggerTest;
	private String _iteration;
	private long _timestamp;


	/**
	 * The timestamp comes from System.currentTimeMillis() at construction, so it records when the
	 * event object was created.
	 */
	protected AbstractEvent(Object eventObject) {
		setEventObject(eventObject);
		_timestamp = System.currentTimeMillis();

	}

	@Override
	public long getTimestamp() {
		return _timestamp;
	}

	@Override
	public final void setTimestamp(long timestamp) {
		_timestamp = timestamp;
	}


	@Override
	public final Object getEventObject() {
		return _obj;
	}

	protected final void setEventObject(Object eventObject) {
		_obj = eventObject;
	}

	@Override
	public final void setTriggerTest(String testName) {
		_triggerTest = testName;
	}

	@Override
	public final String getTriggerTest() {
		return _triggerTest;
	}

	protected final String getTimestampFormatted() {
		return EventTimestampFormatter.formatTimestamp(getTimestamp());
	}

	@Override
	public final String getIterationName() {
		return _iteration;
	}

	@Override
	public final void setIterationName(String name) {
		_iteration = name;
	}

	/**
	 * The event as XML, with the message content wrapped in CDATA sections (or escaped). Events
	 * whose content needs no choice give {@link #toXML()}.
	 */
	public String toXML(boolean wrapContentWithCDATA) {
		// The flag is ignored at this level, so true and false give the same string unless a
		// subclass overrides this method.
		return toXML();
	}
}

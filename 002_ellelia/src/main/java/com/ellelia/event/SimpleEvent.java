package com.ellelia.event;

/**
 * A 'simple' event object. It is simple because it can be initialized 
 * with any object in the constructor.
 *
 */
public class SimpleEvent extends AbstractEvent {
    /**
     * Any of these may be null; a null label falls back to the timestamp.
     */
    private final String _source, _destination, _label;

    /**
     * As simple as possible. You may pass a null into the constructor.
     */
    public SimpleEvent(Object obj, String label, String source, String destination) {
    	super(obj);
        _label = label;
        _source = source;
        _destination = destination;
    }
    
    /**
     * Gets the description of this event. The description includes the 
     * timestamp, label, source and the event object.
     */
    public String toString() { 
        // The destination is not part of this description.
        EventDetailsList details = new EventDetailsList();
        String standardInformation = getTimestampFormatted();
        if (_label != null) {
            standardInformation += " - " + _label; //NLS not needed - format is defined
        }
        details.addDetail(standardInformation);
        if (_source != null) {
            details.addDetail(EventConstants.get("event.source.title"), _source); //NLS key
        }
        Object obj = getEventObject();
		// A null event object is shown as the localized "undefined event" text.
		return details.toString() + "\n\n" + (obj == null ? EventConstants.get("undefined.event") : obj.toString()); //NLS key
    }
    
    /**
     * Gets short label like a message ID or event number.
     */
    public final String getLabel() { 
        return _label != null ? _label : getTimestampFormatted();
    }

    /**
     * Gets source host an port as a single string.
     */
    public final String getSource() {
		return _source;
	}

    /**
     * Gets destination host an port as a single string.
     */
    public final String getDestination() {
		return _destination;
	}

    public String toXML() {
        // Message content is wrapped in CDATA by default.
        return toXML(true);
    }
    
    public String toXML(boolean wrapMessageContentWithCDATA) {
        return EventUtil.toSimpleXML(this, wrapMessageContentWithCDATA);
    }
}

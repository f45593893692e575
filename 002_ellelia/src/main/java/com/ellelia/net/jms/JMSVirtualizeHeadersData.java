/*
 * Stores the JMS header values of one message in a single map keyed by header name, with typed
 * getters and setters over it. Each setter goes through addJMSProperty, which boxes primitives;
 * each getter fetches by name and casts. The primitive getters also unbox, so such a header must
 * be set before it is read and must hold the matching wrapper type. The map is used directly, not
 * copied, so getJMSProperties exposes the live state.
 */
package com.ellelia.net.jms;

import java.util.HashMap;
import java.util.Map;

/** Represents the JMS headers for both request and response. */
public class JMSVirtualizeHeadersData implements IJMSVirtualizeHeadersData {

    /** @see javax.jms.Message#getJMSCorrelationID() */
    private static final String NL_JMS_CORRELATION_ID = "JMSCorrelationID";

    /** @see javax.jms.Message#getJMSDeliveryMode() **/
    private static final String NL_JMS_DELIVERY_MODE = "JMSDeliveryMode";

    /** @see javax.jms.Message#getJMSDestination() */
    private static final String NL_JMS_DESTINATION = "JMSDestination";

    /** @see javax.jms.Message#getJMSExpiration() */
    private static final String NL_JMS_EXPIRATION = "JMSExpiration";

    /** @see javax.jms.Message#getJMSMessageID() */
    private static final String NL_JMS_MESSAGE_ID = "JMSMessageID";

    /** @see javax.jms.Message#getJMSPriority() */
    private static final String NL_JMS_PRIORITY = "JMSPriority";

    /** @see javax.jms.Message#getJMSRedelivered() */
    private static final String NL_JMS_REDELIVERED = "JMSRedelivered";

    /** @see javax.jms.Message#getJMSReplyTo() */
    private static final String NL_JMS_REPLY_TO = "JMSReplyTo";

    /** @see javax.jms.Message#getJMSTimestamp() */
    private static final String NL_JMS_TIMESTAMP = "JMSTimestamp";

    /** @see javax.jms.Message#getJMSType() */
    private static final String NL_JMS_TYPE = "JMSType";

    /**
     * Contains the JMS header values, keyed by header name.
     */
    private Map<String, Object> JMSProperties;

    /**
     * Starts with an empty HashMap, so no header is set yet.
     */
    public JMSVirtualizeHeadersData() {
        this(new HashMap<String, Object>());
    }

    /**
     * Class constructor.
     * @param JMSProperties
     *            - the map holding the header values.
     */
    public JMSVirtualizeHeadersData(Map<String, Object> JMSProperties) {
        // The given map is kept as is, so entries it already has under the header names are what
        // the getters return.
        this.JMSProperties = JMSProperties;
    }

    @Override
    public String getJMSCorrelationID() {
        return (String) getJMSProperty(NL_JMS_CORRELATION_ID);
    }

    public void setJMSCorrelationID(String JMSCorrelationID) {
        addJMSProperty(NL_JMS_CORRELATION_ID, JMSCorrelationID);
    }

    @Override
    public int getJMSDeliveryMode() {
        // Example: setJMSDeliveryMode(2) stores Integer 2, which this cast reads back; with no
        // entry, unboxing null throws NullPointerException.
        return ((Integer) getJMSProperty(NL_JMS_DELIVERY_MODE)).intValue();
    }

    public void setJMSDeliveryMode(int JMSDeliveryMode) {
        addJMSProperty(NL_JMS_DELIVERY_MODE, JMSDeliveryMode);
    }

    @Override
    public String getJMSDestination() {
        return (String) getJMSProperty(NL_JMS_DESTINATION);
    }

    public void setJMSDestination(String JMSDestination) {
        addJMSProperty(NL_JMS_DESTINATION, JMSDestination);
    }

    @Override
    public long getJMSExpiration() {
        // Needs a Long under JMSExpiration; an Integer put there through addJMSProperty fails this
        // cast.
        return ((Long) getJMSProperty(NL_JMS_EXPIRATION)).longValue();
    }

    public void setJMSExpiration(long JMSExpiration) {
        addJMSProperty(NL_JMS_EXPIRATION, JMSExpiration);
    }

    @Override
    public String getJMSMessageID() {
        return (String) getJMSProperty(NL_JMS_MESSAGE_ID);
    }

    public void setJMSMessageID(String JMSMessageID) {
        addJMSProperty(NL_JMS_MESSAGE_ID, JMSMessageID);
    }

    @Override
    public int getJMSPriority() {
        return ((Integer) getJMSProperty(NL_JMS_PRIORITY)).intValue();
    }

    public void setJMSPriority(int JMSPriority) {
        addJMSProperty(NL_JMS_PRIORITY, JMSPriority);
    }

    @Override
    public boolean getJMSRedelivered() {
        // The same rule applies: the header has to be set before this is read.
        return ((Boolean) getJMSProperty(NL_JMS_REDELIVERED)).booleanValue();
    }

    public void setJMSRedelivered(boolean JMSRedelivered) {
        addJMSProperty(NL_JMS_REDELIVERED, JMSRedelivered);
    }

    @Override
    public String getJMSReplyTo() {
        return (String) getJMSProperty(NL_JMS_REPLY_TO);
    }

    public void setJMSReplyTo(String JMSReplyTo) {
        addJMSProperty(NL_JMS_REPLY_TO, JMSReplyTo);
    }

    @Override
    public long getJMSTimestamp() {
        return ((Long) getJMSProperty(NL_JMS_TIMESTAMP)).longValue();
    }

    public void setJMSTimestamp(long JMSTimestamp) {
        addJMSProperty(NL_JMS_TIMESTAMP, JMSTimestamp);
    }

    @Override
    public String getJMSType() {
        return (String) getJMSProperty(NL_JMS_TYPE);
    }

    public void setJMSType(String JMSType) {
        addJMSProperty(NL_JMS_TYPE, JMSType);
    }

    @Override
    public Map<String, Object> getJMSProperties() {
        // Returns the live map, so changes made through it affect this object.
        return this.JMSProperties;
    }

    public void setJMSProperties(Map<String, Object> JMSProperties) {
        this.JMSProperties = JMSProperties;
    }

    /**
     * Adds a JMS property.
     * @param key - JMS property name.
     * @param value - JMS property value.
     */
    public void addJMSProperty(String key, Object value) {
        // A non-null value already present is removed before the put, so the key maps to the
        // latest value. A null value is stored as an entry, and getJMSProperty cannot tell it
        // apart from an absent key.
        if (getJMSProperty(key) != null) {
            removeJMSProperty(key);
        }
        this.JMSProperties.put(key, value);
    }

    /**
     * Returns JMS property associated with the given name.
     * @param key - JMS property name.
     * @return the JMS property, or null if not found.
     */
    public Object getJMSProperty(String key) {
        return this.JMSProperties.get(key);
    }

    /**
     * Removes JMS property for the given name.
     * @param key - JMS property name.
     */
    public void removeJMSProperty(String key) {
        this.JMSProperties.remove(key);
    }
}

/*
 * Writes one JMS Message as a versioned record of named fields to a SerializationOutput: the
 * header fields, then the string properties, then the message content as text. Each getter call is
 * wrapped so that a JMSException is logged, a fallback value is written instead, and the record
 * goes on. Optional strings are written as a flag field, followed by the value only when it is
 * present, meaning neither null nor the text "null". write puts class markers around the fields
 * from writeExternal, and the message itself is only read.
 */
package com.ellelia.net.jms;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

public class JMSVirtualizeMessageSerializer {
    /**
     * Version byte written first in every record.
     */
    private static final int VERSION = 1;

    /* NL strings */
    public static final String NL_NULL = "null";

    public static final String NL_JMS_CORRELATION_ID_NOT_NULL = "JMSCorrelationIDNotNull";

    public static final String NL_JMS_CORRELATION_ID = "JMSCorrelationID";

    public static final String NL_JMS_DELIVERY_MODE = "JMSDeliveryMode";

    public static final String NL_JMS_DESTINATION = "JMSDestination";

    public static final String NL_JMS_EXPIRATION = "JMSExpiration";

    public static final String NL_JMS_MESSAGE_ID_NOT_NULL = "JMSMessageIDNotNull";

    public static final String NL_JMS_MESSAGE_ID = "JMSMessageID";

    public static final String NL_JMS_PRIORITY = "JMSPriority";

    public static final String NL_JMS_REDELIVERED = "JMSRedelivered";

    public static final String NL_JMS_REPLY_TO_NOT_NULL = "JMSReplyToNotNull";

    public static final String NL_JMS_REPLY_TO = "JMSReplyTo";

    public static final String NL_JMS_TIMESTAMP = "JMSTimestamp";

    public static final String NL_JMS_TYPE_NOT_NULL = "JMSTypeNotNull";

    public static final String NL_JMS_TYPE = "JMSType";

    public static final String NL_JMS_PROPERTY_COUNT = "JMSPropertyCount";

    public static final String NL_JMS_PROPERTY_NAME = "JMSPropertyName";

    public static final String NL_JMS_PROPERTY_VALUE = "JMSPropertyValue";

    public static final String NL_JMS_MESSAGE_NOT_NULL = "JMSMessageNotNull";

    public static final String NL_JMS_MESSAGE = "JMSMessage";

    public JMSVirtualizeMessageSerializer() {
        // do nothing
    }

    /**
     * Write a JMS message to the serializer output. The attributes of the message are only read, not alterned in any way.
     * 
     * @param message
     *            a JMS message to serialize.
     * @param out
     *            serialization stream to write message to.
     * @throws IOException
     *             write error.
     */
    public void write(Message message, SerializationOutput out)
            throws IOException {
        // The class start, class name and class end markers surround the fields that writeExternal
        // writes.
        out.startClass(this);
        out.writeClassName();
        writeExternal(message, out);
        out.endClass();
    }

    /**
     * Write a JMS message to the serializer output. The attributes of the message are only read, not alterned in any way.
     * 
     * @param message
     *            a JMS message to serialize.
     * @param out
     *            serialization stream to write message to.
     * @throws IOException
     *             write error.
     */
    protected void writeExternal(Message message, SerializationOutput out)
            throws IOException {
        // After the version byte the fields follow in a fixed order, each under its own name.
        out.writeByteVersion(VERSION);

        Logger.getLogger().debug("  Serializing JMS fields");

        String correlationID = null;
        try {
            correlationID = message.getJMSCorrelationID();
        } catch (JMSException e1) {
            AppLogger.logException(e1);
        }
        // Example: a correlation ID "abc" writes flag true and then "abc"; null or the text "null"
        // writes only flag false.
        if (isNull(correlationID)) {
            out.writeBoolean(true, NL_JMS_CORRELATION_ID_NOT_NULL);
            out.writeString(correlationID, NL_JMS_CORRELATION_ID);
        } else {
            out.writeBoolean(false, NL_JMS_CORRELATION_ID_NOT_NULL);
        }

        // Fallback value written if the getter throws.
        int deliveryMode = 2;
        try {
            deliveryMode = message.getJMSDeliveryMode();
        } catch (JMSException e1) {
            AppLogger.logException(e1);
        }
        out.writeInt(deliveryMode, NL_JMS_DELIVERY_MODE);

        // The destination is written as its toString text, or as an empty string when it is null
        // or the getter fails; unlike the optional strings it has no flag.
        String destination = "";
        try {
            Destination dest = message.getJMSDestination();
            if (dest != null) {
                destination = dest.toString();
            }
        } catch (JMSException e1) {
            AppLogger.logException(e1);
        }
        out.writeString(destination, NL_JMS_DESTINATION);

        long expiration = 0;
        try {
            expiration = message.getJMSExpiration();
        } catch (JMSException e1) {
            AppLogger.logException(e1);
        }
        out.writeLong(expiration, NL_JMS_EXPIRATION);

        String messageID = null;
        try {
            messageID = message.getJMSMessageID();
        } catch (JMSException e1) {
            AppLogger.logException(e1);
        }
        // The message ID follows the same presence rule as the correlation ID.
        if (isNull(messageID)) {
            out.writeBoolean(true, NL_JMS_MESSAGE_ID_NOT_NULL);
            out.writeString(messageID, NL_JMS_MESSAGE_ID);
        } else {
            out.writeBoolean(false, NL_JMS_MESSAGE_ID_NOT_NULL);
        }

        // Fallback value written if the getter throws.
        int priority = 4;
        try {
            priority = message.getJMSPriority();
        } catch (JMSException e1) {
            AppLogger.logException(e1);
        }
        out.writeInt(priority, NL_JMS_PRIORITY);

        boolean redelivered = false;
        try {
            redelivered = message.getJMSRedelivered();
        } catch (JMSException e) {
            AppLogger.logException(e);
        }
        out.writeBoolean(redelivered, NL_JMS_REDELIVERED, !redelivered);

        String replyTo = null;
        try {
            // The reply-to destination becomes its toString text and then goes through the same
            // presence check as the other optional strings.
            Destination replyToDest = message.getJMSReplyTo();
            if (replyToDest != null) {
                replyTo = message.getJMSReplyTo().toString();
            }
        } catch (JMSException e1) {
            AppLogger.logException(e1);
        }

        if (isNull(replyTo)) {
            out.writeBoolean(true, NL_JMS_REPLY_TO_NOT_NULL);
            out.writeString(replyTo, NL_JMS_REPLY_TO);
        } else {
            out.writeBoolean(false, NL_JMS_REPLY_TO_NOT_NULL);
        }

        long timestamp = 0;
        try {
            timestamp = message.getJMSTimestamp();
        } catch (JMSException e1) {
            AppLogger.logException(e1);
        }
        out.writeLong(timestamp, NL_JMS_TIMESTAMP);

        String type = null;
        try {
            type = message.getJMSType();
        } catch (JMSException e1) {
            AppLogger.logException(e1);
        }
        if (isNull(type)) {
            out.writeBoolean(true, NL_JMS_TYPE_NOT_NULL);
            out.writeString(type, NL_JMS_TYPE);
        } else {
            out.writeBoolean(false, NL_JMS_TYPE_NOT_NULL);
        }

        // If getPropertyNames throws, this stays null, and then neither the count nor any property
        // is written.
        Enumeration<?> enumr = null;
        try {
            enumr = message.getPropertyNames();
        } catch (JMSException e1) {
            AppLogger.logException(e1);
        }
        if (enumr != null) {
            int propCounter = 0;
            List<String> names = new Vector<String>();
            List<String> values = new Vector<String>();
            while (enumr.hasMoreElements()) {
                // Each property is read with getStringProperty; a name whose value is null, or
                // whose read fails, is dropped.
                String name = (String) enumr.nextElement();
                String value = null;
                try {
                    value = message.getStringProperty(name);
                } catch (JMSException e) {
                    AppLogger.logException(e);
                }
                if (name != null && value != null) {
                    names.add(name);
                    values.add(value);
                    propCounter++;
                }
            }
            // The count covers only the kept pairs, which are written with indexed names. Two kept
            // properties give JMSPropertyCount 2, then JMSPropertyName0, JMSPropertyValue0,
            // JMSPropertyName1 and JMSPropertyValue1.
            out.writeInt(propCounter, NL_JMS_PROPERTY_COUNT);
            for (int i = 0; i < propCounter; i++) {
                out.writeString(names.get(i), NL_JMS_PROPERTY_NAME + i);
                out.writeString(values.get(i), NL_JMS_PROPERTY_VALUE + i);
            }
        }

        String msg = null;
        try {
            // The content comes as text from JMSMessageUtil.getContent and is written behind a
            // presence flag like the other optional strings.
            msg = JMSMessageUtil.getContent(message, null).getString();
        } catch (JMSException e) {
            AppLogger.logException(e);
        }
        if (isNull(msg)) {
            out.writeBoolean(true, NL_JMS_MESSAGE_NOT_NULL);
            out.writeString(msg, NL_JMS_MESSAGE);
        } else {
            out.writeBoolean(false, NL_JMS_MESSAGE_NOT_NULL);
        }

        Logger.getLogger().debug("  Finished serializing JMS fields");
    }

    // Returns true when the value is present, i.e. neither null nor the text "null".
    private boolean isNull(String s) {
        // The comparison is case-sensitive, so "NULL" counts as present.
        if (s == null || s.equals(NL_NULL)) {
            return false;
        }
        return true;
    }
}

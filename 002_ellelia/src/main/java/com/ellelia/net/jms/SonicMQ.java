package com.ellelia.net.jms;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reads SonicMQ tracking messages (multipart messages that describe a message flowing
 * through an ESB process). The implementation needs the SonicMQ client classes, so it is
 * loaded through the provider's class loader by <code>SonicMQFactory</code>.
 */
public interface SonicMQ
{
	/**
	 * True when <code>msg</code> is a tracking message.
	 */
	boolean isTrackingMessage(Message msg) throws JMSException;

	/**
	 * The destination of the tracked message.
	 */
	String getJMSDestination(Message msg) throws JMSException;

	/**
	 * The reply-to destination of the tracked message.
	 */
	String getJMSReplyTo(Message msg) throws JMSException;

	/**
	 * The text content of the tracked message.
	 */
	String getTextContent(Message msg) throws JMSException;

	int getPartCount(Message msg) throws JMSException;

	Enumeration<String> getPartHeaderFieldNames(Message msg, int part) throws JMSException;

	String getPartHeaderField(Message msg, int part, String name) throws JMSException;

	byte[] getPartContentBytes(Message msg, int part) throws JMSException;

	/**
	 * The message as XML; the content is wrapped in CDATA when asked.
	 */
	String toXML(Message msg, boolean wrapMessageContentWithCDATA) throws JMSException;

	/**
	 * The name of the process step the tracking message reports.
	 */
	String getStepAttributeValue(Message msg) throws JMSException;
}

/*
 * Declares what a provider delegates to a class loaded at runtime: adjusting a connection factory,
 * reading timestamp, raw content, label, source, target and XML from an untyped monitoring
 * message, and listing queue names through a JNDI context.
 */
package com.ellelia.net.jms;

import com.ellelia.util.DetailedMessageException;

import java.util.List;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.naming.InitialContext;

/**
 * WebSphere specific handler for CEI events and connection factory setup.
 */
public interface WebSphereCEIHandler  {
	
	boolean configureConnectionFactory(ConnectionFactory connectionFactory) throws JMSException;
	
	long getTimestamp(Object monitoringMsg);

	String getEventRawContent(Object monitoringMsg);

	String getLabel(Object monitoringMsg);

	String getSource(Object monitoringMsg);

	String getTarget(Object monitoringMsg);

	String toXML(Object monitoringMsg);
	
	List<String> getQueueNames(final InitialContext context) throws DetailedMessageException;
}

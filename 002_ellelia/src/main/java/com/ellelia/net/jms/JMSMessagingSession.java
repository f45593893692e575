/*
 * Messaging session that takes every JNDI value from the settings and loads classes with the class
 * loader given at construction. getConnectionFactory builds the initial context and stores it in
 * the inherited _ictx. The destination lookups and getQueueNames reuse that context, so they
 * depend on getConnectionFactory having run first.
 */
package com.ellelia.net.jms;

import com.ellelia.util.DetailedMessageException;

import java.util.List;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.NamingException;

public class JMSMessagingSession extends AbstractJMSMessagingSession {
	private ClassLoader _classLoader;

	public JMSMessagingSession(JMSConnectionSettings settings, ClassLoader classLoader) {
		super(settings);
		_classLoader = classLoader;
	}

	protected String getConnectionFactoryName() {
		return _settings.getConnectionFactory();
	}

	/**
	 * _ictx is overwritten on each call; null is returned when no initial context is obtained.
	 */
	protected ConnectionFactory getConnectionFactory() throws DetailedMessageException {
		ConnectionFactory ret = null;
		_ictx = _settings.getInitialContext(_classLoader);
		if(_ictx != null) {
			ret = _settings.getConnectionFactoryFromContext(_ictx, _classLoader);
		}
		return ret;
	}

	/**
	 * Looks up the destination named in the settings, with its P2P flag taken from the settings'
	 * destination type.
	 */
	public Destination getDestination(Session session) throws NamingException, JMSException, DetailedMessageException {
		return _settings.attemptContextThenPhysicalDestinationLookup(_ictx, session, _classLoader);
	}

	/**
	 * @see com.ellelia.net.jms.JMSProviderMessagingSession
	 */
	public Destination getDestination(String destination, boolean isP2P, Session session) throws NamingException,
		JMSException, DetailedMessageException {
		return _settings.attemptContextThenPhysicalDestinationLookup(_ictx, session, destination, isP2P, _classLoader);
	}

	/**
	 * Lists queues from the stored context only, so it returns what that context holds after
	 * getConnectionFactory has run.
	 */
	public List<String> getQueueNames() throws NamingException {
		return JMSMessageUtil.getQueueNames(_ictx, _classLoader);
	}

}

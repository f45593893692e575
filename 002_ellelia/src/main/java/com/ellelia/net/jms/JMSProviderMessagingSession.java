/*
 * Messaging session whose connection details come from a JMSProvider working on the given
 * settings. useJndiOnly chooses the path: a JNDI lookup that stores the initial context in the
 * inherited _ictx, or direct creation of the factory from its class. Destination lookups and queue
 * listing go through the provider with that stored context.
 */
package com.ellelia.net.jms;

import com.ellelia.util.DetailedMessageException;

import java.util.List;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSProviderMessagingSession extends AbstractJMSMessagingSession {

	private JMSProvider _provider;

	public JMSProviderMessagingSession(JMSConnectionSettings settings, JMSProvider provider) {
		super( settings );
		_provider = provider;
	}

	protected String getConnectionFactoryName() {
		// Reports the name that matches the path getConnectionFactory takes: the JNDI factory name
		// or the factory class name.
		return _provider.useJndiOnly() ? _provider.getJndiConnectionFactory(): _provider.getConnectionFactoryClassName();
	}

	/**
	 * Only the JNDI path sets _ictx; the direct path leaves it as it was, so later destination
	 * lookups get that context, which may be null. Null is returned when no context is obtained.
	 */
	public ConnectionFactory getConnectionFactory() throws DetailedMessageException {
		ConnectionFactory ret = null;
		if(_provider.useJndiOnly()) {
			_ictx = _provider.getInitialContext(_settings);
			if(_ictx != null) {
				ret = _provider.getConnectionFactoryFromContext(_ictx, _settings.getConnectionFactory());
			}
		}
		else
			ret = _provider.getConnectionFactory(_settings);

		return ret;
	}

	public Destination getDestination(Session session) throws NamingException, JMSException {
		return _provider.attemptContextThenPhysicalDestinationLookup(_ictx, session, _settings);
	}

	public Destination getDestination(String destination, boolean isP2P, Session session) throws NamingException,
		JMSException {
		return _provider.attemptContextThenPhysicalDestinationLookup(_ictx, session, destination, isP2P, _settings);
	}

	public List<String> getQueueNames() throws NamingException, DetailedMessageException{
		InitialContext context=_ictx;
		// A context created here is used for this call only and is not stored in _ictx.
		if(context==null){
			context=_provider.getInitialContext(_settings);	 
		}
		return _provider.getQueueNames(context, _conn, _settings);
	}

}

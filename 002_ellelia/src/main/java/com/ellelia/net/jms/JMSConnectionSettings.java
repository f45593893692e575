/*
 * Stores the JNDI and destination details for a JMS connection on top of the URL and credential
 * fields of ConnectionSettings. Values can be set one by one, or filled from a JMSProvider's
 * defaults for a destination type. Lookups of the initial context, connection factory and
 * destination are passed to JMSMessageUtil using these values. Serialization is versioned so that
 * data from older versions still loads.
 */
package com.ellelia.net.jms;

import com.ellelia.net.ConnectionSettings;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSConnectionSettings extends ConnectionSettings {
	private static final int VERSION = 4;

	public static final String NL_QUEUE = "Queue";
	public static final String NL_TOPIC = "Topic";

	private String _initialContext;
	private String _connectionFactory;
	private String _destination;
	/**
	 * Stays Topic when init gets a null provider, and when older data has no destination type,
	 * because readUTF is given Topic as the default.
	 */
	private String _destType = NL_TOPIC;
	private String _messageSelector;
	private boolean _queueBrowser = false;

	public JMSConnectionSettings() {}
	
	public JMSConnectionSettings(JMSProvider provider) {
		this(provider, NL_TOPIC);
	}

	public JMSConnectionSettings(JMSProvider provider, String destinationType) {
		init(provider, destinationType);
	}

	/**
	 * With a null provider nothing is set: new JMSConnectionSettings(null, "Queue") still has
	 * destination type Topic and empty JNDI fields.
	 */
	protected void init(JMSProvider provider, String destinationType) {
		if(provider != null) {
			setUrl(provider.getDefaultConnectionURL());
			setUsername(provider.getDefaultUsername());
			setPassword(provider.getDefaultPassword());
			setDestination(provider.getDefaultDestination());
			setInitialContext(provider.getJndiInitialContextFactoryClassName());
			setConnectionFactory(provider.getJndiConnectionFactory(destinationType));
			// The type is set last; for Topic, setDestType also turns queue browsing off.
			setDestType(destinationType);
		}
	}

	public void setInitialContext(String initialContext) {
		_initialContext = initialContext;
	}

	public String getInitialContext() {
		return _initialContext;
	}

	public void setConnectionFactory(String connectionFactory) {
		_connectionFactory = connectionFactory;
	}

	public String getConnectionFactory() {
		return _connectionFactory;
	}

	public String getDestination() {
		return _destination;
	}

	public void setDestination(String destination) {
		_destination = destination;
	}

	public String getDestType() {
		return _destType;
	}

	/**
	 * Switching to Topic clears the queue-browser flag; switching to Queue leaves it off until
	 * setQueueBrowser(true) is called.
	 */
	public void setDestType(String destType) {
		_destType = destType;
		if(NL_TOPIC.equals(_destType))
			setQueueBrowser(false);
	}

	public String getMessageSelector() {
		return _messageSelector;
	}

	/**
	 * Sets the message selector of the consuming session.
	 * @param selector
	 */
	public void setMessageSelector(String selector) {
		_messageSelector = selector;
	}

	/**
	 * Needs the superclass to be ready, plus content in both the destination and the destination
	 * type as judged by StringUtil.hasContent.
	 */
	public boolean isReady() {
		if(super.isReady() && StringUtil.hasContent(_destination) && StringUtil.hasContent(_destType))
			return true;
		else
			return false;
	}

	/**
	 * Looks up the configured destination, first in the context, then as a physical destination.
	 * 
	 * @param session
	 */
	public Destination attemptContextThenPhysicalDestinationLookup(InitialContext context, Session session,
																																 ClassLoader contextClassLoader) throws NamingException, JMSException {
		return attemptContextThenPhysicalDestinationLookup(context, session, getDestination(), isP2P(), contextClassLoader);
	}

	/**
	 * Looks up the given destination, first in the context, then as a physical destination.
	 * 
	 * @param session
	 */
	public Destination attemptContextThenPhysicalDestinationLookup(InitialContext context, Session session,
	                                                               String destination, boolean isP2P,
	                                                               ClassLoader contextClassLoader) throws NamingException, JMSException {
		return (Destination)JMSMessageUtil.attemptContextThenPhysicalDestinationLookup(context, session, destination, isP2P, contextClassLoader);
	}

	public ConnectionFactory getConnectionFactoryFromContext(InitialContext context, ClassLoader classLoader) throws DetailedMessageException {
		return JMSMessageUtil.getConnectionFactoryFromContext(context, getConnectionFactory(), classLoader, null);
	}

	public InitialContext getInitialContext(ClassLoader classLoader) throws DetailedMessageException {
		return JMSMessageUtil.getJndiInitialContext(getUrl(), getInitialContext(), getUsername(), getPassword(), classLoader, null);
	}

	/**
	 * Only the exact string "Queue" is point-to-point; any other value, null included, is passed
	 * to lookups as not P2P.
	 */
	public boolean isP2P() {
		return NL_QUEUE.equals(getDestType());
	}

	/**
	 * The flag counts only for queues: Queue with the flag set gives true, while Topic gives false
	 * even if the flag was set directly.
	 */
	public boolean isQueueBrowser() {
		if(_queueBrowser && isP2P())
			return true;
		else return false;
	}

	public void setQueueBrowser(boolean browser) {
		_queueBrowser = browser;
	}

	public boolean equals( Object obj) {
		// Fields from the superclass must match first; then all six fields here are compared, with
		// StringUtil.equals for the strings.
		if(!super.equals( obj ))
			return false;
		if(obj instanceof JMSConnectionSettings) {
			JMSConnectionSettings other = (JMSConnectionSettings) obj;
			if(StringUtil.equals( _initialContext, other._initialContext ) &&
			   StringUtil.equals( _connectionFactory, other._connectionFactory ) &&
			   StringUtil.equals( _destination, other._destination ) &&
			   StringUtil.equals( _destType, other._destType ) &&
			   StringUtil.equals( _messageSelector, other._messageSelector ) &&
			   _queueBrowser == other._queueBrowser) {
				return true;
			}
			else return false;
		}
		return false;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if( version > VERSION || version < 1 ) {
			throw new UnsupportedVersion( version );
		}
		// Superclass fields come right after the byte version, as in writeExternal, and before any
		// field of this class.
		super.readExternal( in );
		// Each case falls through to the older ones. Version 4 data reads all six fields; version
		// 2 reads the JNDI names, destination and type; version 1 reads only destination and type.
		// Fields missing from older data keep their initial values, such as _queueBrowser false.
		switch(version) {
			case 4:
				_queueBrowser = in.readBoolean( "queueBrowser", false );
			case 3:
				_messageSelector = in.readUTF( "messageSelector" );
			case 2:
				_initialContext = in.readUTF( "initialContext" );
				_connectionFactory = in.readUTF( "connectionFactory" );
			case 1:
				_destination = in.readUTF( "destination" );
				_destType = in.readUTF( "destinationType", NL_TOPIC );
		}
	}

	/**
	 * The newest fields are written first, so the data of an older version is the trailing part of
	 * this layout, which lets readExternal enter the switch at the data's version.
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion( VERSION );
		super.writeExternal( out );
		out.writeBoolean( _queueBrowser, "queueBrowser", false );
		out.writeUTF( _messageSelector, "messageSelector" );
		out.writeUTF( _initialContext, "initialContext" );
		out.writeUTF( _connectionFactory, "connectionFactory" );
		out.writeUTF( _destination, "destination" );
		out.writeUTF( _destType, "destinationType", NL_TOPIC );
	}
}

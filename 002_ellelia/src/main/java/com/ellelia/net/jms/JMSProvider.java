/*
 * Base for the vendor JMS providers: subclasses supply the class names, default connection values
 * and JNDI factory names, and judge and label monitored messages. The shared code turns messages
 * into text or XML and creates connection factories, initial contexts and destinations through
 * JMSMessageUtil. Methods that use JNDI need init(ClassLoader) to have been called first.
 */
package com.ellelia.net.jms;

import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public abstract class JMSProvider {
	/**
	 * A CRLF separates the message class from the header text in getString.
	 */
	private static final String NL_NL = "\r\n";
	public static final String NL_LABEL_MESSAGE = "JMS Message";

	/**
	 * Null until init is called; getConnectionFactoryFromContext and getInitialContext then log a
	 * warning and return null.
	 */
	protected ClassLoader classLoader;

	public abstract String getConnectionFactoryClassName();

	public abstract String getJndiInitialContextFactoryClassName();

	public abstract String getDefaultConnectionURL();

	public abstract String getDefaultUsername();

	public abstract String getDefaultPassword();

	public abstract String getDefaultDestination();

	public abstract String getJndiConnectionFactory();

	/**
	 * Picks the factory name for a destination type; JMSConnectionSettings.init uses it to fill in
	 * the connection factory.
	 */
	public abstract String getJndiConnectionFactory(String destinationType);

	public abstract String getJndiQueueConnectionFactory();

	public abstract String getJndiTopicConnectionFactory();

	public String getDestination(Message msg) throws JMSException {
		Destination destination = msg.getJMSDestination();
		if(destination != null)
			return destination.toString();
		else
			return null;
	}

	public String getReplyTo(Message msg) throws JMSException {
		Destination destination = msg.getJMSReplyTo();
		if(destination != null)
			return destination.toString();
		else
			return null;
	}

	public abstract boolean isMonitoringMessage(Message msg);

	public abstract String getLabel(Message msg);

	/**
	 * Gives the message class, a CRLF, the header text and then the content. If reading the
	 * content fails, the exception message takes its place; null content becomes an empty string.
	 */
	public String getString(Message msg) {
		StringBuilder ret = new StringBuilder();
		ret.append(msg.getClass());
		ret.append(NL_NL);
		String text = null;
		// the conversion gets all the header data
		ret.append(JMSMessageUtil.getStringHeader(msg));
		try {
			text = JMSMessageUtil.getStringContent(msg);
		}
		catch(JMSException e) {
			text = e.getMessage();
			Logger.getLogger().warnTrace(e);
		}
		if(text == null)
			text = "";
		ret.append(text);
		return ret.toString();
	}

	/**
	 * Initializes this provider with the class loader.
	 * 
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 */
	public void init(ClassLoader classLoader) throws ClassNotFoundException, SecurityException, NoSuchMethodException, DetailedMessageException {
		this.classLoader = classLoader;
	}

	/**
	 * Returns null when there is no custom message.
	 * 
	 * @return
	 */
	public String getClassNotFoundExceptionDetails() {
		return null;
	}

	public Message getRealJMSMessage(Message msg) throws JMSException {
		return msg;
	}

	/**
	 * Creates the factory straight from the class name and URL, without JNDI; classLoader is
	 * passed as it stands, even before init.
	 */
	public ConnectionFactory getConnectionFactory(JMSConnectionSettings con) throws DetailedMessageException {
		return JMSMessageUtil.getConnectionFactory(con.getUrl(), getConnectionFactoryClassName(), getClassNotFoundExceptionDetails(),
		                                           classLoader);
	}

	public ConnectionFactory getConnectionFactoryFromContext(InitialContext context, String connectionFactoryName)
	  throws DetailedMessageException {
		if(classLoader == null) {
			Logger.getLogger().warn("use method init(ClassLoader) to initialize classLoader for this provider");
			return null;
		} else {
			// A blank name falls back to this provider's default JNDI factory name.
			if(!StringUtil.hasContent(connectionFactoryName)) {
				connectionFactoryName = getJndiConnectionFactory();
			}
			return JMSMessageUtil.getConnectionFactoryFromContext(context, connectionFactoryName, classLoader, getClassNotFoundExceptionDetails());
		}
	}
	
	public InitialContext getInitialContext(JMSConnectionSettings con) throws DetailedMessageException {
		if(classLoader == null) {
			Logger.getLogger().warn("use method init(ClassLoader) to initialize classLoader for this provider");
			return null;
		} else {
			return JMSMessageUtil.getJndiInitialContext(con.getUrl(), getJndiInitialContextFactoryClassName(), con.getUsername(), con.getPassword(),
			                                            classLoader,
			                                            getClassNotFoundExceptionDetails());
		}
	}

	/**
	 * Returns an empty string when the message cannot be read.
	 */
	public String toXML(Message msg, boolean wrapMessageContentWithCDATA) {
		try {
			return JMSMessageUtil.toXML(msg, wrapMessageContentWithCDATA);
		}
		catch(JMSException e) {
			Logger.getLogger().warnTrace(e);
			return "";
		}
	}

	/**
	 * When false, JMSProviderMessagingSession creates the factory straight from its class instead
	 * of looking it up through JNDI.
	 */
	public boolean useJndiOnly() {
		return false;
	}

	/**
	 * Looks up the configured destination of the settings, first in the context, then as a physical destination.
	 * 
	 * @param session
	 */
	public Destination attemptContextThenPhysicalDestinationLookup(InitialContext context, Session session,
	                                                               JMSConnectionSettings con)
	  throws NamingException, JMSException {
		return con.attemptContextThenPhysicalDestinationLookup(context, session, classLoader);
	}

	/**
	 * Used by JMSProviderMessagingSession when the client provides the queue/topic name.
	 * @param context
	 * @param session
	 * @param destination
	 * @param isP2P
	 * @param con
	 */
	public Destination attemptContextThenPhysicalDestinationLookup(InitialContext context, Session session,
	                                                               String destination, boolean isP2P,
	                                                               JMSConnectionSettings con)
	  throws NamingException, JMSException {
		return con.attemptContextThenPhysicalDestinationLookup(context, session, destination, isP2P, classLoader);
	}


	/**
	 * Gets the queue names available in the context.
	 */
	public List<String> getQueueNames(InitialContext context, Connection connection, JMSConnectionSettings settings)
	  throws NamingException, DetailedMessageException {
		return JMSMessageUtil.getQueueNames(context, classLoader);
	}
}

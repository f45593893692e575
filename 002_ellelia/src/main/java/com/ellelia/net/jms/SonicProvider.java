/*
 * Adapts the generic JMS provider to one broker by returning its fixed factory class names, JNDI
 * names and connection defaults, and by sending message inspection through a helper object. init
 * builds that helper from the inherited classLoader field after super.init; until then sonicMQ is
 * null and the message methods fall back to plain JMS behaviour. Tracking messages that the helper
 * recognises take their destination, reply-to, text, label and XML from it rather than from the
 * standard headers. Most read failures are logged as warnings and replaced by fallback values
 * instead of being thrown.
 */
package com.ellelia.net.jms;

import com.ellelia.net.NetConstants;
import com.ellelia.util.DetailedMessageException;

import java.util.Enumeration;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

public class SonicProvider extends JMSProvider {

	public static final String NL_FACTORY = "progress.message.jclient.ConnectionFactory"; // $NON-NLS-1$

	public static final String NL_JNDI_INITIAL_CONTEXT_FACTORY = "com.sonicsw.jndi.mfcontext.MFContextFactory"; //$NON-NLS-1$

	public static final String NL_DEFAULT_CONNECTION_URL = "tcp://localhost:2506"; // $NON-NLS-1$

	public static final String NL_DEFAULT_MONITOR_TOPIC = "dev.Tracking"; //$NON-NLS-1$

	public static final String NL_DEFAULT_USERNAME = "Administrator"; // $NON-NLS-1$

	public static final String NL_DEFAULT_PASSWORD = "Administrator"; // $NON-NLS-1$

	/**
	 * Looked up once when the class initialises and returned when the provider classes cannot be
	 * loaded.
	 */
	private static final String STR_CLFE_ERR_DETAIL =
			NetConstants
					.get( "could.not.create.sonic.classpath" ); // $NON-NLS-1$

	public static final String NL_JNDI_CONN_FACTORY = "ConnectionFactory"; // $NON-NLS-1$

	public static final String NL_JNDI_QUEUE_CONN_FACTORY = "QueueConnectionFactory"; // $NON-NLS-1$

	public static final String NL_JNDI_TOPIC_CONN_FACTORY = "TopicConnectionFactory"; // $NON-NLS-1$

	private static final String NL_DEFAULT_DESTINATION = "dev.Tracking"; // $NON-NLS-1$


	/**
	 * Null until init succeeds; each use is guarded by a null check or by isMonitoringMessage.
	 */
	private SonicMQ sonicMQ;


	public SonicProvider() {
	}


	@Override
	public String getClassNotFoundExceptionDetails() {
		return STR_CLFE_ERR_DETAIL;
	}


	@Override
	public String getConnectionFactoryClassName() {
		return NL_FACTORY;
	}


	@Override
	public String getDefaultConnectionURL() {
		return NL_DEFAULT_CONNECTION_URL;
	}


	@Override
	public String getJndiConnectionFactory() {
		return NL_JNDI_CONN_FACTORY;
	}


	@Override
	public String getDefaultDestination() {
		return NL_DEFAULT_DESTINATION;
	}


	@Override
	public String getDefaultPassword() {
		return NL_DEFAULT_PASSWORD;
	}


	@Override
	public String getDefaultUsername() {
		return NL_DEFAULT_USERNAME;
	}


	@Override
	public String getDestination( Message msg )
			throws JMSException {
		if( msg == null ) {
			return null;
		}
		Destination destination = msg.getJMSDestination();
		// A missing header destination gives null rather than an exception.
		String dest = (destination != null) ? destination.toString() : null;
		// Here a JMSException from the tracking check propagates to the caller, unlike in
		// isMonitoringMessage.
		return ((sonicMQ != null) && sonicMQ.isTrackingMessage( msg ))
		? sonicMQ.getJMSDestination( msg )
				: dest;
	}


	@Override
	public String getJndiConnectionFactory( String destinationType ) {
		// Matching is case-sensitive, so null or "queue" falls through to the generic factory
		// name.
		if( "Queue".equals( destinationType ) ) { //$NON-NLS-1$
			return NL_JNDI_QUEUE_CONN_FACTORY;
		}
		else if( "Topic".equals( destinationType ) ) { //$NON-NLS-1$
			return NL_JNDI_TOPIC_CONN_FACTORY;
		}
		else {
			return NL_JNDI_CONN_FACTORY;
		}
	}


	@Override
	public String getJndiInitialContextFactoryClassName() {
		// className of the InitialContextFactory class supplied by the
		// provider
		return NL_JNDI_INITIAL_CONTEXT_FACTORY;
	}


	@Override
	public String getJndiQueueConnectionFactory() {
		return NL_JNDI_QUEUE_CONN_FACTORY;
	}


	@Override
	public String getJndiTopicConnectionFactory() {
		return NL_JNDI_TOPIC_CONN_FACTORY;
	}


	@Override
	public Message getRealJMSMessage( Message msg )
			throws JMSException {
		// Returns the argument unchanged, so no unwrapping happens here.
		return msg;
	}


	public String getRealJMSMessageStr( Message msg )
			throws JMSException {
		// If the helper cannot extract text, the warning is logged and the raw message's toString
		// is returned instead.
		if( isMonitoringMessage( msg ) ) {
			try {
				return sonicMQ.getTextContent( msg );
			}
			catch( JMSException e ) {
				Logger.getLogger().warnTrace(e);
			}
		}
		return msg.toString();
	}


	@Override
	public String getReplyTo( Message msg )
			throws JMSException {
		if( msg == null ) {
			return null;
		}
		Destination jmsReplyTo = msg.getJMSReplyTo();
		String replyTo = (jmsReplyTo != null) ? jmsReplyTo.toString() : null;
		// For tracking messages the helper's reply-to wins even when the header has one; the
		// header value is used only otherwise.
		if( isMonitoringMessage( msg ) ) {
			return sonicMQ.getJMSReplyTo( msg );
		}
		return replyTo;
	}


	@Override
	public void init( ClassLoader cl )
			throws ClassNotFoundException, SecurityException, NoSuchMethodException,
					DetailedMessageException {
		super.init( cl );
		// If creation throws, the exception propagates and sonicMQ keeps its previous value.
		sonicMQ = SonicMQFactory.createSonicMQ( classLoader );
	}


	@Override
	public boolean isMonitoringMessage( Message msg ) {
		try {
			// A failed check is logged and treated as a non-tracking message.
			return (sonicMQ != null) && sonicMQ.isTrackingMessage( msg );
		}
		catch( JMSException e ) {
			Logger.getLogger().warnTrace(e);
		}
		return false;
	}


	@Override
	public String getString( Message msg ) {
		if( isMonitoringMessage( msg ) ) {
			StringBuilder sb = new StringBuilder();
			try {
				// Each part becomes its header lines as name=value, then its content bytes decoded
				// with the platform default charset, then a newline; one part with header A=1 and
				// content "hi" gives "A=1\nhi\n".
				int count = sonicMQ.getPartCount( msg );
				for( int i = 0; i < count; i++ ) {
					Enumeration<String> en = sonicMQ.getPartHeaderFieldNames( msg, i );
					while( en.hasMoreElements() ) {
						String headerName = en.nextElement();
						String header = sonicMQ.getPartHeaderField( msg, i, headerName );
						sb.append( headerName );
						sb.append( "=" );
						sb.append( header );
						sb.append( "\n" );
					}
					sb.append(new String( sonicMQ.getPartContentBytes( msg, i )));
					sb.append( "\n" );
				}
			}
			catch( JMSException e ) {
				Logger.getLogger().warnTrace(e);
			}
			return sb.toString();
		}
		else {
			try {
				return JMSMessageUtil.getStringContent( msg );
			}
			catch( JMSException e ) {
				Logger.getLogger().warnTrace(e);
				// A content failure yields an empty string rather than an exception.
				return "";
			}
		}
	}


	@Override
	public String toXML( Message msg, boolean wrapMessageContentWithCDATA ) {
		// Without the helper, the base class XML rendering is used.
		if( sonicMQ == null ) {
			return super.toXML( msg, wrapMessageContentWithCDATA );
		}
		try {
			return sonicMQ.toXML( msg, wrapMessageContentWithCDATA );
		}
		catch( JMSException e ) {
			Logger.getLogger().warnTrace(e);
			return "";
		}
	}


	@Override
	public String getLabel( Message msg ) {
		if( sonicMQ == null ) {
			// The same fixed label is used when no helper exists and when reading the step
			// attribute fails.
			return "JMS Message"; //$NON-NLS-1$
		}
		try {
			return sonicMQ.getStepAttributeValue( msg );
		}
		catch( JMSException e ) {
			Logger.getLogger().warnTrace(e);
			return "JMS Message"; //$NON-NLS-1$
		}
	}

}

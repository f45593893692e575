/*
 * Sends JDBC proxy settings as MapMessages to the destination named in the given connection
 * settings. init creates the messaging session, JMS session, destination and producer, and
 * closeConnection releases them in reverse order. setJdbcProxyType does the sending. A flag
 * throttles failure warnings to one until a send succeeds or init runs again. The map keys match
 * the names that the registration receiver reads back from "acknowledge" messages.
 */
package com.ellelia.stub.report.jdbc;

import com.ellelia.net.jms.IJMSMessagingSession;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSMessagingSession;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.net.jms.JMSProviderMessagingSession;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.jdbc.JdbcLogType;
import com.ellelia.stub.jdbc.JdbcVirtualizeMode;
import com.ellelia.stub.report.ReportingConfiguration;
import com.ellelia.util.DetailedMessageException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class JdbcProxyPublisher {
	private static String NL_GROUP_ID = "groupId";
	private static String NL_VIRTUALIZE_MODE = "virtualizeMode";
	private static String NL_LOG_LEVEL = "logLevel";
	private static String NL_LOG_DESTINATION_TYPE = "logDestinationType";
	private static String NL_LOG_FILE_PATH = "logFilePath";
	
	private  JMSConnectionSettings config;
	private  JMSProvider provider;
	//JMS resources:
	IJMSMessagingSession messagingSession;
	private Destination dest;
	private Session session;
	private MessageProducer producer;
	private ClassLoader classLoader;
	/**
	 * Set after the first warning about a missing session or a failed send; cleared by init and by
	 * a successful send.
	 */
	private boolean reportingFailureLogged = false;

	public JdbcProxyPublisher(ReportingConfiguration reportingConfig) {
		this(reportingConfig.getJdbcConnectionSettings(), reportingConfig.getJdbcClassLoader(), reportingConfig.getJdbcJMSConnectionSelector().getJMSProvider());		
	}

	/**
	 * The settings are used as given, so their own destination is where messages go. A provider
	 * that fails to initialise is dropped, so init falls back to a session built from the class
	 * loader.
	 */
	public JdbcProxyPublisher(JMSConnectionSettings jmsConnectionSettings, ClassLoader classLoader, JMSProvider provider) {

		this.config = jmsConnectionSettings;
		this.classLoader = classLoader;
		this.provider = provider;

		if(provider != null){
			try{
				provider.init(classLoader);
			}catch(Exception e){
				Logger.getLogger().error("Failed to initialize JMSProvider", e);
				this.provider = null;
			}
		}		
	}

	/**
 * Invoked before first method call is invoked.
 */
	public void init() throws DetailedMessageException {
		Logger.getLogger().debug("JDBC Configuration: initializing..."); //$NON-NLS-1$
		// Reset so that the new connection can log its first failure again.
		reportingFailureLogged = false;
		// Releases any earlier connection so that init can be called repeatedly.
		closeConnection();

		messagingSession = (provider != null) ?
			(IJMSMessagingSession) new JMSProviderMessagingSession(config, provider) :
			(IJMSMessagingSession) new JMSMessagingSession(config, classLoader);
		
		try {
			messagingSession.init();
			session = messagingSession.createSession(false, Session.DUPS_OK_ACKNOWLEDGE); //$NON-NLS-1$
			dest = messagingSession.getDestination(session);
			
			// isStarted reports true from this point until closeConnection clears the producer.
			producer = session.createProducer(dest);
		} catch (Throwable t){
			// if any exception is thrown, do a thorough cleanup;
			// checking the producer, session and messagingSession for null is not sufficient
			// to detect possible problems with some of those components, but not all
			Logger.getLogger().error(t);
			// Cleans up partially created resources, since any of them may exist when a later step
			// throws.
			closeConnection();
			throw new DetailedMessageException(t, StubConstants.get("failed.initialize.jms.jdbc"), t.getMessage());
		}
	}	

	public boolean isStarted(){
		if(producer == null){
			return false;
		}else{
			return true;
		}
	}

	/**
 * Invoked after last method call is invoked.
 * Contract: after close() is invoked, isStarted() returns false.
 */
	public void close(){
		Logger.getLogger().debug("closing..."); //$NON-NLS-1$
		closeConnection();
		Logger.getLogger().debug("JMSReporter.close() finished"); //$NON-NLS-1$
	}

	/**
	 * Releases the producer, then the session, then the messaging session; a field keeps its
	 * reference if its close throws.
	 */
	protected void closeConnection(){

		if (producer != null) {
			try{
				Logger.getLogger().debug("closing producer"); //$NON-NLS-1$
				producer.close();
				producer = null;
				Logger.getLogger().debug("producer closed"); //$NON-NLS-1$
			}catch (JMSException e){
				Logger.getLogger().error("Failed to close producer", e); //$NON-NLS-1$
				Logger.getLogger().error(e.getLinkedException());
			}
		}
		if (session != null) {
			try{
				Logger.getLogger().debug("closing session"); //$NON-NLS-1$
				session.close();
				session = null;
				Logger.getLogger().debug("session closed"); //$NON-NLS-1$
			}catch (JMSException e){
				Logger.getLogger().error("Failed to close session", e); //$NON-NLS-1$
				Logger.getLogger().error(e.getLinkedException());
			}
		}
		
		if (messagingSession != null) {
			Logger.getLogger().debug("closing connection"); //$NON-NLS-1$
			messagingSession.close();
			messagingSession = null;
			Logger.getLogger().debug("connection closed"); //$NON-NLS-1$
		}	
	}

    /**
     * Returns silently after at most one warning if init has not succeeded. mode and logType must
     * be non-null, because a NullPointerException from name() is not caught here. Example of the
     * flag: a first failure warns, a second stays silent, a success resets the flag, and the next
     * failure warns again.
     */
    public void setJdbcProxyType(String id, JdbcVirtualizeMode mode, int logLevel, JdbcLogType logType, String logFilePath) {
		// Check for valid connection state
		if (producer == null || session == null){
			// Only print a failure warning once
			if (!reportingFailureLogged){
				Logger.getLogger().warn("The server jdbc config publisher attempted to create a message but no valid JMS session/producer is available to report it. This failure may be recurring multiple times, but only a single warning will be logged until the jdbc configuration service is reinitialized.");
				reportingFailureLogged = true;
			}
			return;
		}

        try {			
	        MapMessage msg = session.createMapMessage();
	        // The group id is also set as a message property, since JMS message selectors can
	        // match properties but not map-body entries.
	        msg.setStringProperty(NL_GROUP_ID, id);
	        msg.setString(NL_GROUP_ID, id);
	        msg.setString(NL_VIRTUALIZE_MODE, mode.name());
	        msg.setInt(NL_LOG_LEVEL, logLevel);
	        msg.setString(NL_LOG_DESTINATION_TYPE, logType.name());
	        msg.setString(NL_LOG_FILE_PATH, logFilePath);
			producer.send(msg);
			reportingFailureLogged = false; // reset failure reporting flag after message successfully sent
			Logger.getLogger().debug("Reported a jdbc message");
		}catch (JMSException e){
			// failed message reporting is non-fatal; print the failure warning once
			if (!reportingFailureLogged){
				Logger.getLogger().warn("Failed an attempt to report a jdbc message", e);
				Logger.getLogger().warn(e.getLinkedException());
				reportingFailureLogged = true;
			}
		}
	}
}

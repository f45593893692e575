/*
 * Listens on a fixed queue for JDBC proxy map messages and answers registration requests through
 * each message's reply destination. The constructor takes a copy of the JMS connection settings,
 * points it at the registration queue, and tries to initialize the optional provider, dropping it
 * on failure. init opens a messaging session through the provider if one is left, or else through
 * the class loader. It then creates a session, a consumer and a listener, and starts delivery. The
 * listener sends "register" messages to register, which consults the registration listener and
 * replies, and it only logs "acknowledge" messages. The JMS resources live in shared fields that
 * closeConnection releases.
 */
package com.ellelia.stub.report.jdbc;

import com.ellelia.net.jms.IJMSMessagingSession;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSMessagingSession;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.net.jms.JMSProviderMessagingSession;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.report.ReportingConfiguration;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.DetailedMessageException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class JdbcProxyMessageReceiver {
	private JMSConnectionSettings config;
	private ClassLoader classLoader;
	private JMSProvider provider;
	
	// JMS resources:
	private IJMSMessagingSession messagingSession;
	private Destination dest;
	private Session session;
	private MessageConsumer consumer;
	private JdbcProxyRegistrationListener registrationListener;

	public JdbcProxyMessageReceiver(ReportingConfiguration reportingConfig, JdbcProxyRegistrationListener registrationListener) {
		this(reportingConfig.getJdbcConnectionSettings(), reportingConfig.getJdbcClassLoader(), reportingConfig.getJdbcJMSConnectionSelector().getJMSProvider(), registrationListener);
	}

	public JdbcProxyMessageReceiver(JMSConnectionSettings jmsConnectionSettings, ClassLoader classLoader, JMSProvider provider, JdbcProxyRegistrationListener registrationListener) {
		try {
			// The destination and type are overridden on the object returned by CopyUtil.copy, not
			// on the argument passed in.
			this.config = CopyUtil.copy(jmsConnectionSettings);
			this.config.setDestination("dynamicQueues/PARASOFT_SERVER_JDBC_REGISTRATION");
			this.config.setDestType("Queue");
			this.classLoader = classLoader;
			this.provider = provider;
			this.registrationListener = registrationListener;

			if(provider != null){
				try{
					provider.init(classLoader);
				} catch(Exception e){
					Logger.getLogger().error("Failed to initialize JMSProvider", e);
					// Clearing the provider makes init fall back to JMSMessagingSession with the
					// class loader.
					this.provider = null;
				}
			}
		} catch (CopyFailedException e) {
			Logger.getLogger().error(e);
		}
	}

	/**
 * Invoked before first method call is invoked.
 */
	public void init() throws DetailedMessageException {
		Logger.getLogger().debug("StatisticsReporter: initializing...");
		// Releasing any earlier resources first lets init be called again without leaving the old
		// consumer and session open.
		closeConnection();

		messagingSession = (provider != null) ?
			(IJMSMessagingSession) new JMSProviderMessagingSession(config, provider) :
			(IJMSMessagingSession) new JMSMessagingSession(config, classLoader);

		try {
			messagingSession.init();
			// The session is non-transacted and uses lazy acknowledgement, so a message may be
			// delivered twice; registering the same group again must be tolerated.
			session = messagingSession.createSession(false, Session.DUPS_OK_ACKNOWLEDGE); //$NON-NLS-1$
			dest = messagingSession.getDestination(session);
			consumer = session.createConsumer(dest);
			consumer.setMessageListener(new MessageListener(){
				public void onMessage(Message message) {
					try {
						// Messages that are not map messages are dropped silently.
						if (!(message instanceof MapMessage)) return;
						MapMessage mapMessage = (MapMessage)message;

						// The "register" key wins. A message that carries both keys is handled
						// only as a registration.
						String groupId = mapMessage.getString("register");
						if (groupId != null) {
							register(groupId, mapMessage.getJMSReplyTo());
							return;
						}

						groupId = mapMessage.getString("acknowledge");
						// An acknowledgement without a group id is ignored. Its other fields may
						// be null, and mode and log type are lowercased only when present, so
						// "ABC" is logged as "abc".
						if (groupId == null) return;
						String mode = mapMessage.getString("virtualizeMode");
						String logLevel = mapMessage.getString("logLevel");
						String logDestinationType = mapMessage.getString("logDestinationType");
						String logFilePath = mapMessage.getString("logFilePath");
						Logger.getLogger().info(StubConstants.get("jdbc.proxy.acknowledge", groupId,
								mode == null ? null : mode.toLowerCase(),
								logLevel,
								logDestinationType == null ? null : logDestinationType.toLowerCase(),
								logFilePath));
					} catch(JMSException e) {
						Logger.getLogger().error(e);
					}
				}
			});
			// Delivery starts only after the listener is attached, so no message arrives before a
			// handler exists.
			messagingSession.start();
		} catch (Throwable t){
			// if any exception is thrown, do a thorough cleanup;
			// checking the producer, session and messagingSession for null is not sufficient
			// to detect possible problems with some of those components, but not all
			Logger.getLogger().error(t);
			// All three resources are released before the failure is rethrown, wrapped with its
			// message.
			closeConnection();
			throw new DetailedMessageException(t, StubConstants.get("failed.initialize.jms.statistics"), t.getMessage());
		}
	}

	private void register(String groupId, Destination replyTo) {
		// Without a listener there is neither a registration nor a reply, so the requester gets no
		// answer.
		if (registrationListener == null) return;
		String registered = registrationListener.registerJdbcProxy(groupId);

		// The registration is still made when the request has no reply destination; only the
		// answer is skipped.
		if (replyTo == null) return;
		MessageProducer replyProducer = null;
		try {
			// A new producer is created on the shared session for each reply and closed in
			// finally.
			replyProducer = session.createProducer(replyTo);
			// A null result from the listener means success and is answered with "SUCCESS". Any
			// other string is sent back as is.
			if (registered == null) {
				replyProducer.send(session.createTextMessage("SUCCESS"));
			} else {
				replyProducer.send(session.createTextMessage(registered));
			}
		} catch (JMSException e) {
			Logger.getLogger().error(e);
		} finally {
			if (replyProducer != null) {
				try {
					replyProducer.close();
				} catch (JMSException e) {
					// Best effort to close producer
				}
			}
		}
	}

	public boolean isStarted(){
		// Started means a consumer exists, and closeConnection clears it.
		if(consumer != null){
			return true;
		}else{
			return false;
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

	protected void closeConnection(){
		// Each field is cleared only after its close succeeds, so a failed close leaves it set and
		// a later call retries it. Resources go consumer first, then session, then messaging
		// session.
		if (consumer != null) {
			try{
				Logger.getLogger().debug("closing producer"); //$NON-NLS-1$
				consumer.close();
				consumer = null;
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
}

/*
 * Connects to a JMS server from the given settings, then polls for request messages and hands each
 * one to the subclass's onMessage until the inherited active flag is cleared. When the type is
 * "Queue", requests are read from the reply-to queue and the producer targets the destination
 * queue. Any other type gives a topic consumer instead. Failures during construction are only
 * logged and leave the affected fields null. doRun checks those fields before it polls, and
 * doShutdown closes whatever was created.
 */
package com.ellelia.stub.jms;

import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.net.jms.JMSVirtualizeConnectionSettings;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.stub.AbstractMessageHandlerWorker;
import com.ellelia.stub.StubConstants;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The JMS message handler class for JMS VIRTUALIZE.
 * 
 */
public abstract class AbstractJMSVirtualizeMessageHandlerWorker extends AbstractMessageHandlerWorker
{
	/**
	 * Prefixes used by logException; together they build text such as "Error code:E1  Cause:null"
	 * followed by a newline and the exception message.
	 */
	private static final String NL_ERROR_CODE = "Error code:"; //$NON-NLS-1$
	private static final String NL_CAUSE = "  Cause:"; //$NON-NLS-1$

	/** the time to wait in milliseconds */
	private static final int WAIT_TIME = 1000;

	/** JMS connection **/
	private final Connection connection;
	
	/** JMS session */
	protected Session session;

	/** the producer */
	protected MessageProducer producer;

	/** the consumer */
	protected MessageConsumer consumer;

	/** the connection information */
	protected JMSVirtualizeConnectionSettings settings;

	/** the queue where the response will be delivered to */
	protected Queue toQueue;

	/** the queue to listen on */
	protected Queue fromQueue;

	/** the next response destination */
	protected Destination nextResponseDestination;

	/** the topic to listen on */
	protected Topic topic;

	/**
	 * Constructs the JMS message handler.
	 * 
	 * @param settings The settings to be used for connecting to a JMS server.
	 * @param nextResponseDestination The response destination in a sequential virtualize test scheme.
	 * @param connection The JMS connection.
	 */
	protected AbstractJMSVirtualizeMessageHandlerWorker(JMSVirtualizeConnectionSettings settings,
			String nextResponseDestination, Connection connection) throws JMSException
	{
		this.settings = settings;
		this.connection = connection;

		// This class loader is passed to the context lookup and to every destination lookup below.
		ClassLoader classLoader = AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader();
		InitialContext context = null;

		try
		{
			context = settings.getInitialContext(classLoader);
		}
		catch (DetailedMessageException e)
		{
			// A failed context leaves context null, so all session and destination setup below is
			// skipped and session, producer and consumer stay null; construction still completes.
			Logger.getLogger().error("context is null", e); //$NON-NLS-1$
			AppLogger.showMessage(e.getMessage());
			AppLogger.logException(e);
		}

		if (context != null && connection != null)
		{
			Logger.getLogger().debug("creating JMS Session"); //$NON-NLS-1$
			// Non-transacted, auto-acknowledge session, so each message returned by receive is
			// acknowledged by the session without an explicit call.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// Only the exact, case-sensitive type "Queue" takes this branch; any other value,
			// including null, is treated as a topic.
			if ("Queue".equals(settings.getType())) //$NON-NLS-1$
			{

				try
				{
					Logger.getLogger().debug("Connecting to the request queue: " + settings.getReplyToQueue()); //$NON-NLS-1$
					// Requests are consumed from the settings' reply-to queue; a lookup failure
					// leaves fromQueue null, and doRun then refuses the queue branch.
					fromQueue = (Queue)JMSMessageUtil.attemptContextThenPhysicalDestinationLookup(context, session, settings.getReplyToQueue(), true, classLoader);
				}
				catch (NamingException e)
				{
					Logger.getLogger().error("Failed to connec to the request Queue", e); //$NON-NLS-1$
					AppLogger.showMessage(e.getMessage(), 0);
					AppLogger.logException(e);
				}

				try
				{
					Logger.getLogger().debug("Connecting to the response queue: " + settings.getDestinationQueue()); //$NON-NLS-1$
					// Responses are produced to the settings' destination queue; a lookup failure
					// leaves toQueue null.
					toQueue = (Queue)JMSMessageUtil.attemptContextThenPhysicalDestinationLookup(context, session, settings.getDestinationQueue(), true, classLoader);
				}
				catch (NamingException e)
				{
					Logger.getLogger().error("Failed to connect to the response queue", e); //$NON-NLS-1$
					AppLogger.showMessage(e.getMessage(), 0);
					AppLogger.logException(e);
				}

				if (nextResponseDestination != null)
				{
					try
					{
						Logger.getLogger().debug("Connecting to the destination for the next response: " + nextResponseDestination); //$NON-NLS-1$
						this.nextResponseDestination = (Destination)JMSMessageUtil.attemptContextThenPhysicalDestinationLookup(
								context, session, nextResponseDestination, true, classLoader);
					}
					catch (NamingException e)
					{
						Logger.getLogger().error("Failed to connec to the destination queue: " + nextResponseDestination, e); //$NON-NLS-1$
						AppLogger.showMessage(e.getMessage(), 0);
						AppLogger.logException(e);
					}
				}
				else
				{
					// An explicit null records that no next-response destination was given for a
					// sequential scheme.
					this.nextResponseDestination = null;
				}
				try
				{
					// Producer and consumer are created in separate try blocks, so a failure
					// creating one still lets the other be created.
					producer = session.createProducer(toQueue);
				}
				catch (JMSException e)
				{
					logException(e);
				}
				try
				{
					consumer = session.createConsumer(fromQueue);
				}
				catch (JMSException e)
				{
					logException(e);
				}
			}
			else
			{
				try
				{
					Logger.getLogger().debug("Connecting to the topic: " + settings.getTopic()); //$NON-NLS-1$
					// A lookup failure leaves topic null, so no consumer is created and doRun logs
					// a start failure.
					topic = (Topic)JMSMessageUtil.attemptContextThenPhysicalDestinationLookup(context, session, settings.getTopic(), false, classLoader);
				}
				catch (NamingException e)
				{
					AppLogger.showMessage(e.getMessage(), 0);
					AppLogger.logException(e);
				}
				try
				{
					if (topic != null)
					{
						// A null selector accepts every message; noLocal true drops messages
						// published over this same connection.
						consumer = session.createConsumer(topic, null, true);
					}
				}
				catch (JMSException e)
				{
					logException(e);
				}
			}
		}
	}

	protected String getStartupInfo()
	{
		String startupInfo = null;
		// Reports the listener name only when a consumer exists; a JMSException while reading the
		// name is logged and null is returned.
		if (consumer != null)
		{
			if ("Queue".equals(settings.getType())) //$NON-NLS-1$
			{
				try
				{
					startupInfo = StubConstants.get("starting.jms.listener", fromQueue.getQueueName()); //$NON-NLS-1$
				}
				catch (JMSException e)
				{
					logException(e);
				}
			}
			else
			{
				try
				{
					startupInfo = StubConstants.get("starting.jms.listener", topic.getTopicName()); //$NON-NLS-1$
				}
				catch (JMSException e)
				{
					logException(e);
				}
			}
		}
		else
		{
			// Without a consumer this text is returned for both queue and topic types.
			startupInfo = StubConstants.get("jms.listener.not.started"); //$NON-NLS-1$
		}
		return startupInfo;
	}

	protected void doRun()
	{
		try
		{
			// Delivery to the consumer begins only after start. If start fails, active is cleared,
			// so the receive loops below do not run.
			connection.start();
		}
		catch (JMSException e)
		{
			AppLogger.showMessage(e.getMessage(), 0);
			AppLogger.logException(e);

			active = false;
		}

		// The queue branch needs fromQueue. Otherwise a looked-up topic selects the topic branch,
		// so a "Queue" type with no fromQueue but a non-null topic would still poll the topic.
		if (settings.getType().equals("Queue") && fromQueue != null) //$NON-NLS-1$
		{
			try
			{
				while (active && consumer != null)
				{
					// Each receive waits at most WAIT_TIME (1000 ms), so a cleared active flag is
					// noticed within about one second; a null result is a timeout and is skipped.
					Message nextMessage = consumer.receive(WAIT_TIME);
					if (nextMessage != null)
					{
						// Messages are handled one at a time on this thread; the next receive
						// starts only after onMessage returns.
						this.onMessage(nextMessage);
					}
				}
			}
			catch (JMSException e)
			{
				logException(e);
			}
			catch (Throwable e)
			{
				// Any other throwable from receive or onMessage also ends polling; it is logged,
				// not rethrown.
				Logger.getLogger().error(e);
			}
		}
		else if (topic != null)
		{
			try
			{
				while (active && consumer != null)
				{
					Message nextMessage = consumer.receive(WAIT_TIME);
					if (nextMessage != null)
					{
						this.onMessage(nextMessage);
					}
				}
			}
			catch (JMSException e)
			{
				logException(e);
			}
			catch (Throwable e)
			{
				Logger.getLogger().error(e);
			}
		}
		else
		{
			Logger.getLogger().error("Failed to start JMS worker: " + settings.getType() + ", " + fromQueue + ", " + topic); //$NON-NLS-1$ //$NON-NLS-2$ 
		}
		// Cleared on every exit path, so the worker reads as inactive once polling stops for any
		// reason.
		active = false;
	}

	/**
	 * Send a response to the consumed request message.
	 * 
	 * @param message The consumed request message.
	 */
	protected abstract void onMessage(Message message);

	/**
	 * Each close sits in its own try block, so one failure does not stop the later closes. Only
	 * session and the destination fields are set to null; producer and consumer keep their
	 * references.
	 */
	protected void doShutdown()
	{
		// close session
		if (session != null)
		{
			Logger.getLogger().debug("closing Session"); //$NON-NLS-1$
			try
			{
				session.close();
			}
			catch (JMSException e)
			{
				logException(e);
			}
		}
		session = null;
		// close connection
		if (connection != null)
		{
			Logger.getLogger().debug("closing Connection"); //$NON-NLS-1$
			try
			{
				connection.close();
			}
			catch (JMSException e)
			{
				logException(e);
			}
		}
		// close producer
		if (producer != null)
		{
			Logger.getLogger().debug("closing Producer"); //$NON-NLS-1$
			try
			{
				producer.close();
			}
			catch (JMSException e)
			{
				logException(e);
			}
		}
		// close consumer
		if (consumer != null)
		{
			Logger.getLogger().debug("closing Consumer"); //$NON-NLS-1$
			try
			{
				consumer.close();
			}
			catch (JMSException e)
			{
				logException(e);
			}
		}
		fromQueue = null;
		toQueue = null;
		topic = null;
	}

	protected String getShutdownInfo()
	{
		String shutdownInfo = null;
		// Built from the configured names rather than the looked-up destinations, so it still
		// works after doShutdown has cleared those fields; null when neither name has content.
		if ("Queue".equals(settings.getType()) && StringUtil.hasContent(settings.getReplyToQueue())) //$NON-NLS-1$
		{
			shutdownInfo = StubConstants.get("removed.jms.listener", settings.getReplyToQueue()); //$NON-NLS-1$
		}
		else if (StringUtil.hasContent(settings.getTopic()))
		{
			shutdownInfo = StubConstants.get("removed.jms.listener", settings.getTopic()); //$NON-NLS-1$
		}
		return shutdownInfo;
	}

	private void logException(JMSException e)
	{
		// A null cause appends as "null", e.g. "Error code:E1  Cause:null" followed by a newline
		// and the message.
		logMessage(new StringBuilder().append(NL_ERROR_CODE).append(e.getErrorCode()).append(NL_CAUSE).append(e.getCause()).append("\n").append( //$NON-NLS-1$
				e.getMessage()).toString());
	}
}

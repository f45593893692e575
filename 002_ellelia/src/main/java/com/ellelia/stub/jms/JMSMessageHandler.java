package com.ellelia.stub.jms;

import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.stub.Constants;
import com.ellelia.stub.IStubHeaderProvider;
import com.ellelia.stub.TransportHandler;
import com.ellelia.stub.deployment.JMSConfiguration;
import com.ellelia.util.DetailedMessageException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The JMSMessageHandler is reponsible for initializing the JMS queue or topic listener of a JMS configuration
 * and for logging the errors that occur.
 * 
 */
public class JMSMessageHandler extends TransportHandler implements Constants
{
	/** the jms queue listener */
	private QueueMessageListener queueMessageListener;

	/** the jms topic listener */
	private TopicMessageListener topicMessageListener;

	/**
	 * Constructs the jms message handler.
	 * 
	 * @param config The jms configuration.
	 */
	public JMSMessageHandler(JMSConfiguration config, boolean quiet) throws NamingException, JMSException, DetailedMessageException
	{
		super(config);
		init(config, quiet);
	}

	protected void init(JMSConfiguration config, boolean quiet) throws NamingException, JMSException, DetailedMessageException
	{
		InitialContext jndi = null;

		// get the real classloader
		ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
		// use this to load JMS spesific settings
		ClassLoader classLoader = AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader();

		Logger.getLogger().debug("Making initial context..."); //$NON-NLS-1$
		try
		{
			// create the context with the JMS classloader
			Thread.currentThread().setContextClassLoader(classLoader);

			jndi = JMSMessageUtil.getJndiInitialContext(config.getProviderURL(), config.getInitialContext(), config.getUsername(), config
					.getPassword(), classLoader, null);

			Logger.getLogger().debug("created JNDI initial context: " + jndi); //$NON-NLS-1$

			if ("Point-to-Point".equals(config.getType())) //$NON-NLS-1$
			{
				Logger.getLogger().debug("using Point-to-Point"); //$NON-NLS-1$
				queueMessageListener = new QueueMessageListener(config, jndi, this, quiet);
			}
			else if ("Publish-and-Subscribe".equals(config.getType())) //$NON-NLS-1$
			{
				Logger.getLogger().debug("using Publish-and-Subscribe"); //$NON-NLS-1$
				topicMessageListener = new TopicMessageListener(config, jndi, this, quiet);
			}
			else
			{
				Logger.getLogger().info("Neither Point-to-Point nor Publish-and-Subscribe"); //$NON-NLS-1$
			}
		}
		finally
		{
			if (jndi != null)
			{
				try
				{
					// close the context
					Logger.getLogger().debug("Closing InitialContext"); //$NON-NLS-1$
					jndi.close();
				}
				catch (NamingException e)
				{
					Logger.getLogger().warnTrace(e);
				}
			}

			// restore the real classloader
			Thread.currentThread().setContextClassLoader(oldClassLoader);
		}
	}

	/*
	 * 
	 * @see com.ellelia.stub.TransportHandler#shutDown()
	 */
	public void shutDown()
	{
		if (queueMessageListener != null)
		{
			Logger.getLogger().debug("shutting down QueueMessageListener"); //$NON-NLS-1$
			queueMessageListener.shutDown();
		}
		if (topicMessageListener != null)
		{
			Logger.getLogger().debug("shutting down TopicMessageListener"); //$NON-NLS-1$
			topicMessageListener.shutDown();
		}
	}

	/**
	 * Writes the additional JMS headers of the session to the response message.
	 * 
	 * @param messageSession The message session.
	 * @param response The response message.
	 */
	protected void handleAddtionalHeaders(JMSMessageSession messageSession, Message response)
	{
		// set the additional headers
		IStubHeaderProvider headerProvider = messageSession.getAdditionalHeaders("JMS"); //$NON-NLS-1$
		if (headerProvider != null)
		{
			StubJMSHeaderWriter writer = new StubJMSHeaderWriter(headerProvider);
			writer.writeTo(response);
		}
	}

	/*
	 * 
	 * @see com.ellelia.stub.TransportHandler#logException(java.lang.Exception)
	 */
	public void logException(Exception e)
	{
		Logger.getLogger().errorTrace(e);
	}

	/*
	 * 
	 * @see com.ellelia.stub.TransportHandler#logMessage(java.lang.String)
	 */
	public void logMessage(String msg)
	{
		Logger.getLogger().info(msg);
	}
}

package com.ellelia.stub.jms;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.stub.MessageHandlerUtil;
import com.ellelia.stub.ParaServlet;
import com.ellelia.stub.StubException;
import com.ellelia.stub.deployment.JMSConfiguration;
import com.ellelia.stub.message.Responder;
import com.ellelia.stub.report.events.ReportingHandler;
import com.ellelia.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * 
 * Handles received JMS request messages and sends the responses.
 * 
 */
public abstract class AbstractMessageListener implements MessageListener
{
	private static final String NL_DEFAULT_MAP_MESSAGE_PROP = "RESPONSE"; //$NON-NLS-1$

	/** the session handler */
	private JMSMessageHandler jmsMessageHandler;

	/** the jms configuration */
	protected JMSConfiguration jmsConfiguration;

	/** flag to indicate if quiet mode is on */
	protected boolean quiet = false;

	/**
	 * Constructs the receiver.
	 * 
	 * @param jmsMessageHandler The message handler.
	 * @param quiet Flag indicating quiet message.
	 */
	public AbstractMessageListener(JMSMessageHandler jmsMessageHandler, boolean quiet)
	{
		this.jmsMessageHandler = jmsMessageHandler;
		this.quiet = quiet;
	}

	/**
	 * Creates the response message for the received message.
	 * 
	 * @param inMessage The received message.
	 * @return The response.
	 * @throws JMSException
	 */
	protected abstract Message getResponseMessage(Message inMessage) throws JMSException;

	/**
	 * Returns the message producer.
	 * 
	 * @return The message producer.
	 */
	protected abstract MessageProducer getMessageProducer() throws JMSException;

	/**
	 * Returns the message producer which handles the specified destination.
	 * 
	 * @param destination The destination.
	 * @return The producer.
	 */
	protected abstract MessageProducer getMessageProducer(Destination destination) throws JMSException;

	/*
	 * 
	 * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
	 */
	public final void onMessage(Message msg)
	{
		Logger.getLogger().debug("JMS message received: " + msg.getClass().getName()); //$NON-NLS-1$

		// this will contain the server side logging, if it is defined.
		Responder responder = null;
		try
		{
			// create a response for this JMS message.
			Message responseMsg = getResponseMessage(msg);

			JMSMessageSession messageSession = new JMSMessageSession(msg, jmsMessageHandler);
			if (!jmsMessageHandler.isGlobal())
			{
				messageSession.setRouterKey(jmsConfiguration.getRouterKey());
			}
			messageSession.setRequestOrigin(jmsConfiguration.getDestination());

			// perform the response operations, headers, rules, etc.
			responder = MessageHandlerUtil.handle(messageSession, ParaServlet.getStubDeploymentManager());

			// write the response to the JMS response message, UTF-8 unless the response names a charset
			ByteStringWrapper responseWrapper = messageSession.getResponse();
			byte[] responseBytes = null;
			String charset = "UTF-8";//$NON-NLS-1$
			if (responseWrapper != null)
			{
				responseBytes = responseWrapper.getBytes();
				charset = responseWrapper.getCharacterEncoding();
			}

			if (responseBytes != null)
			{
				Logger.getLogger().debug("writing response to TextMessage"); //$NON-NLS-1$
				setContent(responseMsg, responseBytes, charset);
			}
			else
			{
				String responseError = messageSession.getResponseError();
				if (responseError != null)
				{
					Logger.getLogger().debug("writing response error to TextMessage"); //$NON-NLS-1$
					setContent(responseMsg, responseError.getBytes(StandardCharsets.UTF_8), "UTF-8");//$NON-NLS-1$
				}
			}
			// Handles the addtional headers.
			jmsMessageHandler.handleAddtionalHeaders(messageSession, responseMsg);

			String messageId = messageSession.getMessageID();

			Logger.getLogger().debug("JMSMessageID: " + messageId); //$NON-NLS-1$

			// set the correlation id, used by JMS spec to know where this JMS
			// message originated
			String correlationID = msg.getJMSCorrelationID() != null ? msg.getJMSCorrelationID() : msg.getJMSMessageID();

			responseMsg.setJMSCorrelationID(correlationID);

			Logger.getLogger().debug("response JMSCorrelationID: " + correlationID); //$NON-NLS-1$

			Logger.getLogger().debug("Sending JMS message response: " + responseMsg.getClass().getName()); //$NON-NLS-1$

			Destination jmsReplyTo = msg.getJMSReplyTo();
			MessageProducer producer;

			if (jmsConfiguration.useReplyTo())
			{
				// if the message doesn't contain the jmsReply to, use the default producer
				if (jmsReplyTo != null)
				{
					producer = getMessageProducer(jmsReplyTo);
				}
				else
				{
					producer = getMessageProducer();
				}
			}
			else
			// no replyTo specified
			{
				producer = getMessageProducer();
			}
			if (producer != null)
			{
				Logger.getLogger().debug("MessageProducer.send(response)"); //$NON-NLS-1$
				producer.send(responseMsg);
				Logger.getLogger().debug("MessageProducer.send(response) executed"); //$NON-NLS-1$
			}

		    if (responder != null && messageSession != null)
		    {
		      // Returns server side response headers as string.
		      String headersStr = JMSMessageUtil.getStringHeader(responseMsg);
		      messageSession.setResponseHeaders(headersStr);
		      responder.doResponseHeaderOutput(messageSession, headersStr);
		    }

			// report the watch
			messageSession.setResponseOrigin(jmsConfiguration.getReplyTo());
			ReportingHandler.report(messageSession);
		}
		catch (JMSException e)
		{
			Logger.getLogger().errorTrace(e);
		}
		catch (StubException e)
		{
			Logger.getLogger().errorTrace(e);
		}
	}

	private void setContent(Message msg, byte[] content, String charset) throws JMSException
	{
		if (!StringUtil.hasContent(charset))
		{
			charset = "UTF-8";//$NON-NLS-1$
		}
		if (msg instanceof BytesMessage)
		{
			((BytesMessage)msg).writeBytes(content);
		}
		else
		{
			String contentStr = null;
			try
			{
				contentStr = new String(content, charset);
			}
			catch (UnsupportedEncodingException e)
			{
				Logger.getLogger().errorTrace(e);
				contentStr = new String(content);
			}
			if (msg instanceof TextMessage)
			{
				((TextMessage)msg).setText(contentStr);
			}
			else if (msg instanceof StreamMessage)
			{
				((StreamMessage)msg).writeString(contentStr);
			}
			else if (msg instanceof ObjectMessage)
			{
				((ObjectMessage)msg).setObject(contentStr);
			}
			else if (msg instanceof MapMessage)
			{
				((MapMessage)msg).setString(NL_DEFAULT_MAP_MESSAGE_PROP, contentStr);
			}
		}
	}
}

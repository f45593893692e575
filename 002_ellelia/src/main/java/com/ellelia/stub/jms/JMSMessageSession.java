/*
 * Presents one received JMS message to the stub engine as a message session. Headers are read from
 * the message once and cached, and the body is read as bytes using a fixed UTF-8 encoding. The
 * stub name and the content type come from string properties of the message. JMS failures while
 * reading the body or the stub name are wrapped in StubException, while getContentType ignores
 * them.
 */
package com.ellelia.stub.jms;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.TransportMessage;
import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.net.jms.JMSMessageWrapper;
import com.ellelia.stub.Constants;
import com.ellelia.stub.MessageErrorHandler;
import com.ellelia.stub.MessageSession;
import com.ellelia.stub.ServerAssetTypeNameProvider;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.StubException;
import com.ellelia.stub.deployment.StubDeploymentManagerUtil;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;

public class JMSMessageSession extends MessageSession implements Constants
{
	/**
	 * Checked in array order; the first name with a non-null value wins.
	 */
	public static String[] CONTENT_TYPE_PROPERTIES = { "contentType", "ContentType" }; //$NON-NLS-1$ //$NON-NLS-2$

	/** the jms message */
	private Message jmsMessage;

	/**
	 * Constructs the jms message session.
	 * 
	 * @param jmsMessage The jms message.
	 * @param errorHandler The message error handler.
	 */
	public JMSMessageSession(Message jmsMessage, MessageErrorHandler errorHandler)
	{
		super(errorHandler);
		this.jmsMessage = jmsMessage;
	}

	public String getCharacterEncoding()
	{
		// Fixed regardless of any message property; getRequest decodes the body with it.
		return "UTF-8"; //$NON-NLS-1$
	}

	/* cache the headers */
	private Map<String, String> headers;

	public Map<String, String> getHeaders()
	{
		// Filled on first use; if the utility returns null, the lookup is repeated on the next
		// call.
		if (headers == null)
		{
			headers = JMSMessageUtil.getHeaders(jmsMessage);
		}
		return headers;
	}

	public String getMessageID()
	{
		String ret = null;
		Map<String, String> headersTable = getHeaders();
		if (headersTable != null)
		{
			// Null when there are no headers or the map has no JMSMessageID entry.
			ret = headersTable.get("JMSMessageID"); //$NON-NLS-1$
		}
		return ret;
	}

	public String getHeadersAsString()
	{
		return JMSMessageUtil.getStringHeader(getHeaders(), jmsMessage);
	}

	public byte[] getRequest() throws StubException
	{
		byte[] request = null;
		try
		{
			ByteStringWrapper content = JMSMessageUtil.getContent(jmsMessage, getCharacterEncoding());
			// A message with no readable content yields null, not an empty array.
			if (content != null)
			{
				request = content.getBytes();
			}
		}
		catch (JMSException e)
		{
			throw new StubException(e);
		}
		return request;
	}

	public String getContentType()
	{
		String ret = null;
		for (String contentType : CONTENT_TYPE_PROPERTIES)
		{
			try
			{
				// A JMSException for one name is ignored and the next name is tried. For example,
				// if only "ContentType" is set, the first read gives null and the second returns
				// its value; null is returned if neither is set.
				ret = jmsMessage.getStringProperty(contentType);
				if (ret != null)
				{
					return ret;
				}
			}
			catch (JMSException e)
			{
			}
		}
		return ret;
	}

	/**
	 * Returns the name of the stub to process this JMS message.
	 */
	public String getStubName() throws StubException
	{
		String ret = null;
		try
		{
			// The "stub" string property selects the stub; null when the property is absent.
			ret = jmsMessage.getStringProperty("stub"); //$NON-NLS-1$
		}
		catch (JMSException e)
		{
			throw new StubException(e);
		}
		return ret;
	}
	
	public String getNullStubMessage()
	{
	  ServerAssetTypeNameProvider nameProvider = StubDeploymentManagerUtil.getServerAssetTypeNameProvider();	
	  // Falls back to an empty type name when no name provider is available.
	  return  StubConstants.get("include.jms.header", nameProvider == null ? "" : nameProvider.getTypeName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the underlying JMS request message object.
	 */
	public Object getRequestMessageObj()
	{
		return jmsMessage;
	}

	/**
	 * Returns the underlying JMS request message as a TransportMessage.
	 */
	public TransportMessage getRequestTransportMessage()
	{
	  // Wraps the message with the inherited request origin as it stands at call time.
	  return new JMSMessageWrapper(jmsMessage, _requestOrigin);
	}
}

package com.ellelia.stub.jms;

import javax.jms.Destination;

/**
 * Where the response to a forwarded JMS request goes back to: the original reply-to
 * destination and the message ID the response must be correlated with.
 */
public class JmsDestination
{
	private final String messageId;
	private final Destination dest;

	public JmsDestination(String messageId, Destination dest)
	{
		this.messageId = messageId;
		this.dest = dest;
	}

	/**
	 * The ID the response's correlation ID is set to.
	 */
	public String getMessageId()
	{
		return messageId;
	}

	/**
	 * The destination the response is sent to.
	 */
	public Destination getDest()
	{
		return dest;
	}

	@Override
	public String toString()
	{
		return messageId + " -> " + dest; //$NON-NLS-1$
	}
}

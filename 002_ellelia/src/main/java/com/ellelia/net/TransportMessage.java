package com.ellelia.net;

import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * A message seen on a transport (HTTP, JMS, MQ ...) while monitoring traffic: its header
 * text, its content and where it came from.
 */
public interface TransportMessage
{
	/**
	 * The transport header of the message as text.
	 */
	public String getHeader();

	/**
	 * The body of the message.
	 */
	public ByteStringWrapper getContent() throws IOException;

	/**
	 * The class of the transport's own message object that this one wraps, or null.
	 */
	public Class getWrappedClass();

	/**
	 * Where the message came from (a host, queue or topic).
	 */
	public String getOrigin();

	/**
	 * Saves the message.
	 */
	public void write(SerializationOutput out) throws IOException;
}

package com.ellelia.net;

import com.ellelia.util.DetailedMessageException;

import java.util.Collection;

/**
 * Watches the traffic of a transport and collects the messages seen, passing the client's
 * and the server's messages on to listeners.
 */
public interface TransportMonitor
{
	public void startListening() throws DetailedMessageException;

	public void stopListening();

	public boolean isMonitoring();

	/**
	 * The listener told of the messages sent by the client.
	 */
	public void setClientListener(TransportMessageListener listener);

	/**
	 * The listener told of the messages sent by the server.
	 */
	public void setServerListener(TransportMessageListener listener);

	/**
	 * The messages seen so far.
	 */
	public Collection<TransportMessage> getMessages();

	public boolean hasMessages();

	/**
	 * The context the monitored messages are handled in.
	 */
	public void setMessageContext(StubMessageContext<?> context);
}

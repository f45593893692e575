package com.ellelia.net;

/**
 * Told of each message a transport monitor sees.
 */
public interface TransportMessageListener
{
	public void onMessage(TransportMessage message);
}

package com.ellelia.net.traffic;

/**
 * Represents the traffic that has been sent from source to destination, represented by request message and response
 * message, but also transport. Additionally, it preserves the WSDL information.
 *
 * <p> Title: Soatest</p>
 */

public interface IInvocation {
	/**
	 * These are the values returned by getTransport. Each transport has its own number, and 0
	 * marks an unknown one.
	 */
	public final static int TRANSPORT_UNKNOWN= 0;

	public final static int TRANSPORT_HTTP= 1;

	public final static int TRANSPORT_JMS= 2;

	public final static int TRANSPORT_MQ= 3;

	/**
	 * @return the transport this invocation is wrapping.
	 */
	public int getTransport();

	/**
	 * Returns a protocol version number.
	 * May return 0 for protocols that do not use version numbers.
	 */
	public float getTransportVersion();

	public ITracedMessage getRequestMessage();

	public void setRequestMessage(ITracedMessage message);

	public ITracedMessage getResponseMessage();

	public void setResponseMessage(ITracedMessage message);

	public long getExecutionTime();

	public String getWsdlUrl();
}

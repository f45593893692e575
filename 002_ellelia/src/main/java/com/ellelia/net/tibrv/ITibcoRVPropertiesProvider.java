package com.ellelia.net.tibrv;

/**
 * Interface which must implement property provider for Tibco RV Invoker.
 *
 */
public interface ITibcoRVPropertiesProvider {

	/**
	 * @return the name of the daemon which will be used for connection.
	 */
	String getDaemon();

	/**
	 * @return name of the network transport which will be used for connection with daemon
	 */
	String getNetwork();

	/**
	 * @return name of the communication service which will be used for connection with the daemon.
	 */
	String getService();

	/**
	 * @return subject of the message that will be sent
	 */
	String getSendSubject();

	/**
	 * @return subject of the response message which will be received.
	 */
	String getReplySubject();

	/**
	 * @return name of the field which contains message sending delivery mode (integers)
	 */
	String getSendField();

	/**
	 * @return name of the field which shows the delivery of the response message
	 */
	String getReplyField();

	/**
	 * If true, then it will be sent synchronously and invoker will not try to read the response message.
	 *
	 * @return true if sending the message should be sent synchronously and there is no response message
	 */
	boolean isOneWay();

	/**
	 * Returns wait limit of the response message.
	 *
	 * @return time limit in seconds.
	 */
	double getTimeLimit();

	/**
	 * If this method returns true, then this property provider will be kept alive after the message has been sent.
	 *
	 * @return true if this property provider should register for the destroy event. Else false
	 */
	boolean isKeepAlive();

	/**
	 * If true, then the message will be only received.
	 *
	 * @return true if only the message should be received. Else false
	 */
	boolean isListenOnly();

	/**
	 * If true, the property provider should use the inbox mechanism.
	 *
	 * @return true if inbox mechanism should be used. Else false
	 */
	boolean usesInbox();

	/**
	 * Returns the delivery mode which the send message will use.
	 *
	 * @return delivery mode which is set to the send message.
	 */
	int getSendDeliveryType();

	/**
	 * Returns the delivery mode which the reply message will use.
	 *
	 * @return delivery mode which is set to the reply message.
	 */
	int getReceiveDeliveryType();
}

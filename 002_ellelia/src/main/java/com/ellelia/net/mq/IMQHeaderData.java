package com.ellelia.net.mq;

/**
 * Simple interface intended to encapsulate MQ header data.
 *
 * NEVER REMOVE ANY METHODS FROM THIS LIST --
 * ONLY ADD NEW ONES IF NECESSARY
 *
 *
 */
public interface IMQHeaderData
{
	public String getApplicationIdData();

	public String getApplicationOriginData();

	/**
	 * The correlation id is raw bytes, unlike the string fields.
	 */
	public byte[] getCorrelationId();

	/**
	 * Expiry and sequence number are ints here, although the properties provider returns them as
	 * strings.
	 */
	public int getExpiry();

	public int getMessageSequenceNumber();

	public int getMessageType();

	public String getPutApplicationName();

	public String getReplyToQueueManagerName();

	public String getReplyToQueueName();

	public String getUserId();

	/** @return the RFH2 headers of the message */
	public RFH2Headers getRFH2Headers();
}

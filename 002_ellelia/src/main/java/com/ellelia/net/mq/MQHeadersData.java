/*
 * Holds the message-descriptor values of one message as plain get/set pairs, with an optional RFH2
 * header object alongside. Nothing is checked or converted, so each value comes back exactly as it
 * was set. Fields that were never set read as 0, false or null, except expiry and priority, which
 * start at -1.
 */
package com.ellelia.net.mq;

import java.util.GregorianCalendar;

/**
 * The message descriptor (MQMD) fields of a WebSphere MQ message, and its RFH2 headers if
 * it has any.
 */
public class MQHeadersData
{
	/**
	 * The byte-array fields (accountingToken, correlationId, groupId, messageId) are kept by
	 * reference. The setter stores the caller's array and the getter returns that same array, so
	 * writing into it after the call changes this object's value too.
	 */
	private byte[] accountingToken;
	private String applicationIdData;
	private String applicationOriginData;
	private int backoutCount;
	private int characterSet;
	private byte[] correlationId;
	private int encoding;
	/**
	 * Starts at -1 rather than 0, unlike the other int fields, so an instance whose expiry was
	 * never set reports -1.
	 */
	private int expiry = -1;
	private int feedback;
	private String format;
	private byte[] groupId;
	private int messageFlags;
	private byte[] messageId;
	private int messageSequenceNumber;
	private int messageType;
	private int offset;
	private int originalLength;
	private int persistence;
	/**
	 * Also starts at -1, so an unset priority can be told apart from an explicit priority of 0.
	 */
	private int priority = -1;
	private String putApplicationName;
	private int putApplicationType;
	/**
	 * Stored by reference like the byte arrays. A GregorianCalendar can be changed in place, so
	 * changing the caller's calendar later also changes the time held here.
	 */
	private GregorianCalendar putDateTime;
	private String replyToQueueManagerName;
	private String replyToQueueName;
	private int report;
	private String userId;
	/**
	 * Null until setRFH2Headers is called. The getter then returns null, so callers must handle a
	 * message that has no RFH2 headers.
	 */
	private RFH2Headers rfh2Headers;

	public byte[] getAccountingToken()
	{
		return accountingToken;
	}

	public void setAccountingToken(byte[] accountingToken)
	{
		this.accountingToken = accountingToken;
	}

	public String getApplicationIdData()
	{
		return applicationIdData;
	}

	public void setApplicationIdData(String applicationIdData)
	{
		this.applicationIdData = applicationIdData;
	}

	public String getApplicationOriginData()
	{
		return applicationOriginData;
	}

	public void setApplicationOriginData(String applicationOriginData)
	{
		this.applicationOriginData = applicationOriginData;
	}

	public int getBackoutCount()
	{
		return backoutCount;
	}

	public void setBackoutCount(int backoutCount)
	{
		this.backoutCount = backoutCount;
	}

	public int getCharacterSet()
	{
		return characterSet;
	}

	public void setCharacterSet(int characterSet)
	{
		this.characterSet = characterSet;
	}

	public byte[] getCorrelationId()
	{
		return correlationId;
	}

	public void setCorrelationId(byte[] correlationId)
	{
		this.correlationId = correlationId;
	}

	public int getEncoding()
	{
		return encoding;
	}

	public void setEncoding(int encoding)
	{
		this.encoding = encoding;
	}

	public int getExpiry()
	{
		return expiry;
	}

	public void setExpiry(int expiry)
	{
		this.expiry = expiry;
	}

	public int getFeedback()
	{
		return feedback;
	}

	public void setFeedback(int feedback)
	{
		this.feedback = feedback;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public byte[] getGroupId()
	{
		return groupId;
	}

	public void setGroupId(byte[] groupId)
	{
		this.groupId = groupId;
	}

	public int getMessageFlags()
	{
		return messageFlags;
	}

	public void setMessageFlags(int messageFlags)
	{
		this.messageFlags = messageFlags;
	}

	public byte[] getMessageId()
	{
		return messageId;
	}

	public void setMessageId(byte[] messageId)
	{
		this.messageId = messageId;
	}

	public int getMessageSequenceNumber()
	{
		return messageSequenceNumber;
	}

	public void setMessageSequenceNumber(int messageSequenceNumber)
	{
		this.messageSequenceNumber = messageSequenceNumber;
	}

	public int getMessageType()
	{
		return messageType;
	}

	public void setMessageType(int messageType)
	{
		this.messageType = messageType;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public int getOriginalLength()
	{
		return originalLength;
	}

	public void setOriginalLength(int originalLength)
	{
		this.originalLength = originalLength;
	}

	public int getPersistence()
	{
		return persistence;
	}

	public void setPersistence(int persistence)
	{
		this.persistence = persistence;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public String getPutApplicationName()
	{
		return putApplicationName;
	}

	public void setPutApplicationName(String putApplicationName)
	{
		this.putApplicationName = putApplicationName;
	}

	public int getPutApplicationType()
	{
		return putApplicationType;
	}

	public void setPutApplicationType(int putApplicationType)
	{
		this.putApplicationType = putApplicationType;
	}

	public GregorianCalendar getPutDateTime()
	{
		return putDateTime;
	}

	public void setPutDateTime(GregorianCalendar putDateTime)
	{
		this.putDateTime = putDateTime;
	}

	public String getReplyToQueueManagerName()
	{
		return replyToQueueManagerName;
	}

	public void setReplyToQueueManagerName(String replyToQueueManagerName)
	{
		this.replyToQueueManagerName = replyToQueueManagerName;
	}

	public String getReplyToQueueName()
	{
		return replyToQueueName;
	}

	public void setReplyToQueueName(String replyToQueueName)
	{
		this.replyToQueueName = replyToQueueName;
	}

	public int getReport()
	{
		return report;
	}

	public void setReport(int report)
	{
		this.report = report;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public RFH2Headers getRFH2Headers()
	{
		return rfh2Headers;
	}

	public void setRFH2Headers(RFH2Headers rfh2Headers)
	{
		this.rfh2Headers = rfh2Headers;
	}
}

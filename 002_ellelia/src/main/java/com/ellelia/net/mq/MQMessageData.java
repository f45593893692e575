package com.ellelia.net.mq;

import com.ellelia.net.MessagePayload;

/**
 * One MQ message: headers, payload and queue name. The no-arg constructor starts with empty
 * headers, and payload and queue name are null.
 */
public class MQMessageData {
	private MQHeadersData headers = new MQHeadersData();
	private MessagePayload payload;
	private String queueName;

	public MQMessageData() {
	}

	/**
	 * Stores the arguments as given. headers may be null here, unlike with the no-arg constructor.
	 */
	public MQMessageData(MQHeadersData headers, MessagePayload payload, String queueName) {
		this.headers = headers;
		this.payload = payload;
		this.queueName = queueName;
	}

	/**
	 * @return the headers
	 */
	public MQHeadersData getHeaders() {
		return headers;
	}

	/**
	 * @param headers
	 *            the headers to set
	 */
	public void setHeaders(MQHeadersData headers) {
		this.headers = headers;
	}

	/**
	 * @return the payload
	 */
	public MessagePayload getPayload() {
		return payload;
	}

	/**
	 * @param payload
	 *            the payload to set
	 */
	public void setPayload(MessagePayload payload) {
		this.payload = payload;
	}

	/**
	 * @return the queueName
	 */
	public String getQueueName() {
		return queueName;
	}

	/**
	 * @param queueName
	 *            the queueName to set
	 */
	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

}

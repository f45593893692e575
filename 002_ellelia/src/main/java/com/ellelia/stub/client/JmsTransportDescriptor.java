package com.ellelia.stub.client;

/**
 * The JMS transport of a deployed stub: the JNDI provider, the messaging model (point-to-point
 * or publish-and-subscribe) with its queues or topics, the message selector and the credentials.
 */
public class JmsTransportDescriptor
{
	private String providerUrl;
	private String initialContext;
	private String messagingModel = POINT_TO_POINT;
	private String messageSelectorExpression;
	private String queueConnectionFactory;
	private String destinationQueue;
	private String replyToQueue;
	private String topicConnectionFactory;
	private String publishTopic;
	private String subscribeTopic;
	private String username;
	private String password;

	/** The messaging model that uses queues. */
	public static final String POINT_TO_POINT = "Point-to-Point"; //$NON-NLS-1$
	/** The messaging model that uses topics. */
	public static final String PUBLISH_AND_SUBSCRIBE = "Publish-and-Subscribe"; //$NON-NLS-1$

	/**
	 * True when the messaging model uses topics.
	 */
	public boolean isPublishAndSubscribe()
	{
		return PUBLISH_AND_SUBSCRIBE.equals(messagingModel);
	}

	public String getProviderUrl()
	{
		return providerUrl;
	}

	public void setProviderUrl(String providerUrl)
	{
		this.providerUrl = providerUrl;
	}

	public String getInitialContext()
	{
		return initialContext;
	}

	public void setInitialContext(String initialContext)
	{
		this.initialContext = initialContext;
	}

	public String getMessagingModel()
	{
		return messagingModel;
	}

	public void setMessagingModel(String messagingModel)
	{
		this.messagingModel = messagingModel;
	}

	public String getMessageSelectorExpression()
	{
		return messageSelectorExpression;
	}

	public void setMessageSelectorExpression(String messageSelectorExpression)
	{
		this.messageSelectorExpression = messageSelectorExpression;
	}

	public String getQueueConnectionFactory()
	{
		return queueConnectionFactory;
	}

	public void setQueueConnectionFactory(String queueConnectionFactory)
	{
		this.queueConnectionFactory = queueConnectionFactory;
	}

	public String getDestinationQueue()
	{
		return destinationQueue;
	}

	public void setDestinationQueue(String destinationQueue)
	{
		this.destinationQueue = destinationQueue;
	}

	public String getReplyToQueue()
	{
		return replyToQueue;
	}

	public void setReplyToQueue(String replyToQueue)
	{
		this.replyToQueue = replyToQueue;
	}

	public String getTopicConnectionFactory()
	{
		return topicConnectionFactory;
	}

	public void setTopicConnectionFactory(String topicConnectionFactory)
	{
		this.topicConnectionFactory = topicConnectionFactory;
	}

	public String getPublishTopic()
	{
		return publishTopic;
	}

	public void setPublishTopic(String publishTopic)
	{
		this.publishTopic = publishTopic;
	}

	public String getSubscribeTopic()
	{
		return subscribeTopic;
	}

	public void setSubscribeTopic(String subscribeTopic)
	{
		this.subscribeTopic = subscribeTopic;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}

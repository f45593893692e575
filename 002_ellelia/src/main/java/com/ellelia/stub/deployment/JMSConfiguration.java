/*
 * Holds JMS connection settings for either queues or topics, with the choice made by the type
 * string. isValidConfiguration checks that the fields needed for that type are present and
 * distinct. equals and hashCode let the configuration serve as a key, so equal settings share
 * handlers in DeploymentManager. The settings render as a jms XML element and as a router key URI.
 * JMS header values come from an optional property map, and numeric and boolean values are parsed
 * with a fallback of 0 or false.
 */
package com.ellelia.stub.deployment;

import com.ellelia.net.jms.IJMSVirtualizeHeadersData;
import com.ellelia.stub.Constants;
import com.ellelia.stub.StubConstants;
import com.ellelia.stub.TransportConfiguration;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * Represents the JMS transport configuration.
 * 
 */
public class JMSConfiguration implements TransportConfiguration, IJMSVirtualizeHeadersData, Constants
{
  private String providerURL = null;
  private String initialContext = null;
  private String queueConnectionFactory = null;
  private String destination = null;
  private String replyTo = null;
  private String topicConnectionFactory = null;
  private String subscribeTopic = null;
  private String publishTopic = null;
  /**
   * "Point-to-Point" selects the queue fields and "Publish-and-Subscribe" selects the topic
   * fields; any other value fails validation.
   */
  private String type = null;
  private String username = null;
  private String password = null;
  private String messageSelector = null;
  private boolean useReplyTo = true;
  /**
   * Optional: when it is null, every header getter returns null, 0 or false.
   */
  private Map<String, Object> jmsProperties;
  private int workerCount = 1;
  
  public JMSConfiguration() {}

  public String getProviderURL()
  {
    return providerURL;
  }

  public void setProviderURL(String providerURL)
  {
    this.providerURL = providerURL;
  }

  public String getInitialContext()
  {
    return initialContext;
  }

  public void setInitialContext(String initialContext)
  {
    this.initialContext = initialContext;
  }

  public String getQueueConnectionFactory()
  {
    return queueConnectionFactory;
  }

  public void setQueueConnectionFactory(String connectionFactory)
  {
    this.queueConnectionFactory = connectionFactory;
  }

  public String getDestination()
  {
    return destination;
  }

  public void setDestination(String destination)
  {
    this.destination = destination;
  }

  public String getReplyTo()
  {
    return replyTo;
  }

  public void setReplyTo(String replyTo)
  {
    this.replyTo = replyTo;
  }

  public String toXML()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<jms ");
    // Every attribute is emitted, with null written as an empty value. destination and replyTo
    // appear under the names destinationQueue and replyToQueue.
    sb.append(getAttribute("providerURL", providerURL));
    sb.append(" ");
    sb.append(getAttribute("initialContext", initialContext));
    sb.append(" ");
    sb.append(getAttribute("useReplyTo", Boolean.toString(useReplyTo)));
    sb.append(" ");
    sb.append(getAttribute("type", type));
    sb.append(" ");
    sb.append(getAttribute("messageSelector", messageSelector));
    sb.append(" ");
    sb.append(getAttribute("queueConnectionFactory", queueConnectionFactory));
    sb.append(" ");
    sb.append(getAttribute("destinationQueue", destination));
    sb.append(" ");
    sb.append(getAttribute("replyToQueue", replyTo));
    sb.append(" ");
    sb.append(getAttribute("topicConnectionFactory", topicConnectionFactory));
    sb.append(" ");
    sb.append(getAttribute("publishTopic", publishTopic));
    sb.append(" ");
    sb.append(getAttribute("subscribeTopic", subscribeTopic));
    sb.append(" ");
    sb.append(getAttribute("username", username));
    sb.append(" ");
    sb.append(getAttribute("password", password));
    sb.append(" ");
    sb.append(getAttribute("workerCount", Integer.toString(workerCount)));
    sb.append("/>");
    
    return sb.toString();
  }
  
  private String getAttribute(String name, String value)
  {
    // Unlike Deployable.getAttribute, a null value becomes an empty attribute value here.
    return new StringBuilder(name).append("=\"").append((value != null) ? XMLUtil.toAttributeXML(value, true) : "").append("\"").toString();
  }
  
  public int hashCode()
  {
    // The hash is a plain sum. Queue fields count only for Point-to-Point and topic fields only
    // for Publish-and-Subscribe, and equal objects still hash alike because equals compares every
    // field. useReplyTo adds 31, and workerCount is added as is.
    int ret = (providerURL != null) ? providerURL.hashCode() : 0;
    ret += (initialContext != null) ? initialContext.hashCode() : 0;
    
    ret += (type != null) ? type.hashCode() : 0;
    if ("Point-to-Point".equals(type))
    {
      ret += (queueConnectionFactory != null) ? queueConnectionFactory.hashCode() : 0;
      ret += (destination != null) ? destination.hashCode() : 0;
      ret += (replyTo != null) ? replyTo.hashCode() : 0;
    }
    else if ("Publish-and-Subscribe".equals(type))
    {
      ret += (topicConnectionFactory != null) ? topicConnectionFactory.hashCode() : 0;
      ret += (subscribeTopic != null) ? subscribeTopic.hashCode() : 0;
      ret += (publishTopic != null) ? publishTopic.hashCode() : 0;
    }
    
    ret += (username != null) ? username.hashCode() : 0;
    ret += (password != null) ? password.hashCode() : 0;
    ret += (messageSelector != null) ? messageSelector.hashCode() : 0;
    ret += useReplyTo ? 31 : 0;
    ret += workerCount;
    
    return ret;
  }
  
  public boolean equals(Object obj)
  {
    boolean ret = false;
    if (obj instanceof JMSConfiguration)
    {
      JMSConfiguration other = (JMSConfiguration)obj;
      // All fields are compared whatever the type, so configurations that differ only in unused
      // topic fields are unequal. A different workerCount also makes configurations unequal and
      // leads to a separate pool. jmsProperties is not compared.
      ret = StringUtil.equals(providerURL, other.providerURL) &&
        StringUtil.equals(initialContext, other.initialContext) &&
        StringUtil.equals(queueConnectionFactory, other.queueConnectionFactory) &&
        StringUtil.equals(destination, other.destination) &&
        StringUtil.equals(replyTo, other.replyTo) &&
        StringUtil.equals(type, other.type) &&
        StringUtil.equals(topicConnectionFactory, other.topicConnectionFactory) &&
        StringUtil.equals(subscribeTopic, other.subscribeTopic) &&
        StringUtil.equals(publishTopic, other.publishTopic) &&
        StringUtil.equals(username, other.username) &&
        StringUtil.equals(password, other.password) &&
        StringUtil.equals(messageSelector, other.messageSelector) &&
        (useReplyTo == other.useReplyTo) &&
        (workerCount == other.workerCount);
    }
    return ret;
  }

  public String getTopicConnectionFactory()
  {
    return topicConnectionFactory;
  }

  public void setTopicConnectionFactory(String topicConnectionFactory)
  {
    this.topicConnectionFactory = topicConnectionFactory;
  }

  public String getSubscribeTopic()
  {
    return subscribeTopic;
  }

  public void setSubscribeTopic(String topic)
  {
    this.subscribeTopic = topic;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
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

  public String getPublishTopic()
  {
    return publishTopic;
  }

  public void setPublishTopic(String publishTopic)
  {
    this.publishTopic = publishTopic;
  }

  public boolean isValidConfiguration()
  {
    // Validation failures are logged by default.
    return isValidConfiguration(true);
  }
  
  public boolean isValidConfiguration(boolean showMessage)
  {
    boolean ret = false;
    // Both initialContext and providerURL are required before the type is looked at, and an
    // unknown type leaves the result false.
    if (StringUtil.hasContent(initialContext) && StringUtil.hasContent(providerURL))
    {
      if ("Point-to-Point".equals(type))
      {
        ret = StringUtil.hasContent(queueConnectionFactory) && StringUtil.hasContent(destination);
        if (ret)
        {
          // For example, destination "Q1" with replyTo "Q1" is invalid and logs the compound-queue
          // message.
          ret = !StringUtil.equals(replyTo, destination); // destination and replyTo cannot be identical
          if (!ret && showMessage)
          {
            String message = StubConstants.get("bad.jms.settings.queue.compound", replyTo);
            Logger.getLogger().error("\t"+ message);
          }
        }
      }
      else if ("Publish-and-Subscribe".equals(type))
      {
        ret = StringUtil.hasContent(topicConnectionFactory) && StringUtil.hasContent(subscribeTopic) && StringUtil.hasContent(publishTopic);
        if (ret)
        {
          // The subscribe and publish topics must differ, or the configuration is invalid.
          ret = !StringUtil.equals(subscribeTopic, publishTopic); // subscribeTopic and publishTopic cannot be identical
          if (!ret && showMessage)
          {
            String message = StubConstants.get("bad.jms.settings.topic.compound", subscribeTopic);
            Logger.getLogger().error("\t"+ message);
          }
        }
      }
    }
      
    return ret;
  }

  public String getMessageSelector()
  {
    return messageSelector;
  }

  public void setMessageSelector(String messageSelector)
  {
    this.messageSelector = messageSelector;
  }
  
  public String getRouterKey()
  {
    String ret = null;
    // Returns null for an invalid configuration; the validity check here also logs the reason. For
    // a valid queue setup the key has the form
    // jms:/destination?java.naming.provider.url=...&java.naming.factory.initial=...&ConnectionFactory=...&messageSelector=...,
    // and a null selector is appended as the text "null".
    if (isValidConfiguration())
    {
      if ("Point-to-Point".equals(type))
      {    
        ret = new StringBuilder("jms:/")
              .append(destination)
              .append("?")
              .append("java.naming.provider.url")
              .append("=")
              .append(providerURL)
              .append("&")
              .append("java.naming.factory.initial")
              .append("=")
              .append(initialContext)
              .append("&")
              .append("ConnectionFactory=")
              .append(queueConnectionFactory)
              .append("&")
              .append("messageSelector=")
              .append(messageSelector)
              .toString();
      }
      else
      {
        // Only reached for Publish-and-Subscribe, since validation rejects other types. The key
        // uses the subscribe topic, not the publish topic.
        ret = new StringBuilder("jms:/")
              .append(subscribeTopic)
              .append("?")
              .append("java.naming.provider.url")
              .append("=")
              .append(providerURL)
              .append("&")
              .append("java.naming.factory.initial")
              .append("=")
              .append(initialContext)
              .append("&")
              .append("ConnectionFactory=")
              .append(topicConnectionFactory)
              .append("&")
              .append("messageSelector=")
              .append(messageSelector)
              .toString();      
      }
    }
    return ret;
  }
  
  private String getMsgProperty(String name)
  {
    if (jmsProperties != null)
    {
      // Scans the entries and compares keys with StringUtil.equals. An entry with a null value is
      // treated as missing, and a found value is converted with String.valueOf.
      for(Iterator<Map.Entry<String, Object>> props = jmsProperties.entrySet().iterator(); props.hasNext();)
      {
        Map.Entry<String, Object> prop = props.next();
        if (StringUtil.equals(name, prop.getKey()))
        {
          if (prop.getValue() != null)
          {
            return String.valueOf(prop.getValue());
          }
        }
      }
    }
    
    return null;
  }

  public String getJMSCorrelationID()
  {
    return getMsgProperty("JMSCorrelationID");
  }

  public Map<String, Object> getJMSProperties()
  {
    return jmsProperties;
  }

  public void setJMSProperties(Map<String, Object> jmsProperties)
  {
    this.jmsProperties = jmsProperties;
  }

  public int getJMSDeliveryMode()
  {
    int ret = 0;
    // A missing or empty value gives 0; a non-numeric value is logged and also gives 0. For
    // example, "2" gives 2.
    String jmsDeliveryMode = getMsgProperty("JMSDeliveryMode");
    if (StringUtil.hasContent(jmsDeliveryMode))
    {
      try
      {
        ret = Integer.parseInt(jmsDeliveryMode);
      }
      catch(NumberFormatException e)
      {
        Logger.getLogger().error(e);
      }
    }
    return ret;
  }

  public String getJMSDestination()
  {
    return getMsgProperty("JMSDestination");
  }

  public long getJMSExpiration()
  {
    long ret = 0;
    // Same parsing as the delivery mode, but with a long.
    String longProp = getMsgProperty("JMSExpiration");
    if (StringUtil.hasContent(longProp))
    {
      try
      {
        ret = Long.parseLong(longProp);
      }
      catch(NumberFormatException e)
      {
        Logger.getLogger().error(e);
      }
    }
    return ret;
  }

  public String getJMSMessageID()
  {
    return getMsgProperty("JMSMessageID");
  }

  public int getJMSPriority()
  {
    int ret = 0;
    String jmsPriority = getMsgProperty("JMSPriority");
    if (StringUtil.hasContent(jmsPriority))
    {
      try
      {
        ret = Integer.parseInt(jmsPriority);
      }
      catch(NumberFormatException e)
      {
        Logger.getLogger().error(e);
      }
    }
    return ret;
  }

  public boolean getJMSRedelivered()
  {
    boolean ret = false;
    String jmsRedelivered = getMsgProperty("JMSRedelivered");
    if (StringUtil.hasContent(jmsRedelivered))
    {
      // Only "true", in any letter case, gives true.
      ret = Boolean.parseBoolean(jmsRedelivered);
    }
    return ret;
  }

  public String getJMSReplyTo()
  {
    return getMsgProperty("JMSReplyTo");
  }

  public long getJMSTimestamp()
  {
    long ret = 0;
    // A missing or unparsable timestamp gives 0.
    String timestamp = getMsgProperty("JMSTimestamp");
    if (StringUtil.hasContent(timestamp))
    {
      try
      {
        ret = Long.parseLong(timestamp);
      }
      catch(NumberFormatException e)
      {
        Logger.getLogger().error(e);
      }
    }
    return ret;
  }

  public String getJMSType()
  {
    return getMsgProperty("JMSType");
  }
  
  public boolean useReplyTo()
  {
    return useReplyTo;
  }
  
  public void setUseReplyTo(boolean useReplyTo)
  {
    this.useReplyTo = useReplyTo;
  }
  
  public void setWorkerCount(int count)
  {
    // There is no range check, and the value takes part in equals and hashCode.
    workerCount = count;
  }
  
  public int getWorkerCount()
  {
    return workerCount;
  }
}

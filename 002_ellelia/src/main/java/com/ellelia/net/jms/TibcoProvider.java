/*
 * Adapts the JMS provider base to a broker whose monitoring messages arrive as MapMessages
 * carrying a serialized inner message under the "message_bytes" key. getRealJMSMessage unpacks
 * those bytes through the ITibcoEMS helper that init builds, and getRealJMSMessageStr, getString
 * and toXML all route through it. getString and toXML fall back to the outer message when
 * unpacking throws. init must run before any unpacking or queue listing; until then tibcoEMS is
 * null, and those paths log a warning and return null or an empty list. The other overrides return
 * fixed names and defaults, and destination getters strip a "Type[Name]" wrapper.
 */
package com.ellelia.net.jms;

import com.ellelia.net.NetConstants;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.xml.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

/**
 * JMS provider for TIBCO EMS
 */
public class TibcoProvider extends JMSProvider {

  private static final String NEW_LINE = "\r\n";

  /**
   * Map key for the serialized inner message; isMonitoringMessage and getRealJMSMessage both test
   * it, so they agree on which messages get unpacked.
   */
  private static final String MESSAGE_BYTES_KEY = "message_bytes";
  public static final String NL_FACTORY = 
      "com.tibco.tibjms.TibjmsConnectionFactory";
  public static final String NL_DEFAULT_MONITOR_TOPIC = 
      "$sys.monitor.Q.r.>";
  public static final String NL_DEFAULT_USERNAME = "admin";
  public static final String NL_DEFAULT_PASSWORD = "";
  private static final String JNDI_QUEUE_CONNECTION_FACTORY = 
      "QueueConnectionFactory";
  private static final String JNDI_TOPIC_CONNECTION_FACTORY = 
      "TopicConnectionFactory";
  private static final String JNDI_INITIAL_CONTEXT_FACTORY = 
      "com.tibco.tibjms.naming.TibjmsInitialContextFactory";
  public static final String NL_DEFAULT_CONNECTION_URL = "tcp://localhost:7222";

  /**
   * Filled by the instance initializer from NetConstants each time a provider is constructed, and
   * handed out unchanged by getClassNotFoundExceptionDetails.
   */
  final String STR_CLFE_ERR_DETAIL;
  {
    STR_CLFE_ERR_DETAIL =
        NetConstants.get("could.not.create.tibjms.classpath");
  }

  /**
   * Assigned only in init, so it is null before init runs or if the factory yields null;
   * createFromBytes and getQueueNames check for that.
   */
  private ITibcoEMS tibcoEMS;

  public TibcoProvider()
  {
    super();
  }

  @Override
  public void init(final ClassLoader cl) throws ClassNotFoundException,
      SecurityException, NoSuchMethodException, DetailedMessageException
  {
    super.init(cl);

    // Passes the inherited classLoader field, not the cl argument, and runs after super.init(cl)
    // has finished.
    tibcoEMS = TibcoEMSFactory.createTibcoEMS(classLoader);
  }

  @Override
  public Message getRealJMSMessage(final Message msg) throws JMSException
  {
    if (msg instanceof MapMessage)
    {
      final MapMessage map = (MapMessage) msg;
      final byte[] bytes = map.getBytes(MESSAGE_BYTES_KEY);
      // A missing or empty payload marks an ordinary map message, which is returned unchanged;
      // otherwise the rebuilt inner message replaces it, and that can be null when tibcoEMS is
      // absent.
      if (bytes == null || bytes.length == 0)
        return msg;
      else
        return createFromBytes(bytes);
    } else
    {
      return msg;
    }
  }

  public String getRealJMSMessageStr(Message msg) throws JMSException
  {
    return JMSMessageUtil.getStringContent(getRealJMSMessage(msg));
  }

  @Override
  public String getConnectionFactoryClassName()
  {
    return NL_FACTORY;
  }

  @Override
  public String getJndiConnectionFactory(String destinationType)
  {
    // Only the exact string "Queue" picks the queue factory; null or any other type, including
    // "queue", gets the topic factory name.
    if ("Queue".equals(destinationType))
    {
      return JNDI_QUEUE_CONNECTION_FACTORY;
    } else
    {
      return JNDI_TOPIC_CONNECTION_FACTORY;
    }
  }

  @Override
  public String getJndiConnectionFactory()
  {
    // No single untyped factory name exists here, so callers must use the queue or topic variant.
    return null;
  }

  @Override
  public String getJndiQueueConnectionFactory()
  {
    return JNDI_QUEUE_CONNECTION_FACTORY;
  }

  @Override
  public String getJndiTopicConnectionFactory()
  {
    return JNDI_TOPIC_CONNECTION_FACTORY;
  }

  @Override
  public String getJndiInitialContextFactoryClassName()
  {
    return JNDI_INITIAL_CONTEXT_FACTORY;
  }

  @Override
  public String getDefaultConnectionURL()
  {
    return NL_DEFAULT_CONNECTION_URL;
  }

  private Message createFromBytes(byte[] bytes) throws JMSException
  {
    if (tibcoEMS != null)
    {
      return tibcoEMS.createFromBytes(bytes);
    } else
    {
      Logger.getLogger().warn("No ITibcoEMS implementation found!");
      return null;
    }
  }

  /**
   * Destination strings often come across in the format "Topic[Foo]", and we
   * just want the Foo part.
   */
  private String stripDestinationName(Destination dest)
  {
    if (dest == null)
    {
      return null;

    } else
    {

      String d = dest.toString();
      // A null destination maps to null, but a destination whose toString is null maps to the
      // empty string.
      if (d == null)
      {
        return "";
      } else
      {
        // strip off the type in the destination name
        int open = d.indexOf('[');
        // For example, "Topic[orders.in]" gives open 5 and close 15, so substring(6, 15) yields
        // "orders.in". A string with no brackets, or with '[' at index 0, comes back unchanged.
        int close = d.lastIndexOf(']');
        if (open > 0 && open + 1 < d.length() && close > 0)
          d = d.substring(open + 1, close);

        return d;
      }
    }
  }

  @Override
  public String getDestination(final Message msg) throws JMSException
  {
    final Destination destination = msg.getJMSDestination();
    return stripDestinationName(destination);
  }

  @Override
  public String getReplyTo(final Message msg) throws JMSException
  {
    final Destination replyTo = msg.getJMSReplyTo();
    return stripDestinationName(replyTo);
  }

  @Override
  public String getDefaultDestination()
  {
    return NL_DEFAULT_MONITOR_TOPIC;
  }

  @Override
  public String getDefaultPassword()
  {
    return NL_DEFAULT_PASSWORD;
  }

  @Override
  public String getDefaultUsername()
  {
    return NL_DEFAULT_USERNAME;
  }

  @Override
  public String getClassNotFoundExceptionDetails()
  {
    return STR_CLFE_ERR_DETAIL;
  }

  @Override
  public boolean isMonitoringMessage(final Message msg)
  {
    // Uses the same test as getRealJMSMessage: a MapMessage with non-empty bytes. A JMSException
    // while reading the key is logged and counted as not monitoring.
    if (msg instanceof MapMessage)
    {
      MapMessage map = (MapMessage) msg;
      byte[] bytes = null;
      try
      {
        bytes = map.getBytes(MESSAGE_BYTES_KEY);
      }
      catch (JMSException ex)
      {
        Logger.getLogger().warnTrace(ex);
      }
      if (bytes != null && bytes.length != 0)
        return true;
      else
        return false;
    } else
    {
      return false;
    }
  }

  @Override
  public String getString(final Message msg)
  {
    String monitoringMsgStr = msg.toString();

    //add new line to monitoring message
    monitoringMsgStr = monitoringMsgStr.replaceAll("\\Q} ", "}" + NEW_LINE + " ");
    monitoringMsgStr = monitoringMsgStr.replaceAll("\\Q{ ", "{" + NEW_LINE + " ");

    // Text messages get only the formatted toString. Other messages get the unpacked content after
    // a bare "\n"; if unpacking throws, the outer message's content is appended instead.
    if (!(msg instanceof TextMessage))
    {
      String realMsg = "";
      try
      {
        realMsg = JMSMessageUtil.getStringContent(getRealJMSMessage(msg));
        if (realMsg != null)
          monitoringMsgStr += "\n" + realMsg;
      }
      catch (JMSException ex)
      {
        try
        {
          monitoringMsgStr += "\n" + JMSMessageUtil.getStringContent(msg);
        }
        catch (JMSException e)
        {
          Logger.getLogger().warnTrace(ex);
        }
      }
    }

    return monitoringMsgStr;
  }

  @Override
  public String toXML(final Message msg, boolean wrapMessageContentWithCDATA)
  {
    final StringBuilder buf = new StringBuilder();
    buf.append(XMLUtil.openElement("JMSMessage"));
    buf.append(NEW_LINE);

    buf.append(XMLUtil.openElement("Headers"));
    buf.append(NEW_LINE);
    buf.append(JMSMessageUtil.getStringHeader(msg, false, true));
    buf.append(XMLUtil.closeElement("Headers"));
    buf.append(NEW_LINE);

    buf.append(XMLUtil.openElement("Content"));
    buf.append(NEW_LINE);
    try
    {
      // The Content element holds the unpacked message. On JMSException the outer message is
      // serialized instead, and if that also fails the element is left empty and only the first
      // exception is logged.
      buf.append(JMSMessageUtil.toXML(getRealJMSMessage(msg), wrapMessageContentWithCDATA));
    }
    catch (JMSException e)
    {
      try
      {
        buf.append(JMSMessageUtil.toXML(msg, wrapMessageContentWithCDATA));
      }
      catch (JMSException e1)
      {
        Logger.getLogger().warnTrace(e);
      }
    }
    buf.append(NEW_LINE);
    buf.append(XMLUtil.closeElement("Content"));
    buf.append(NEW_LINE);
    
    buf.append(XMLUtil.closeElement("JMSMessage"));

    return buf.toString();
  }

  @Override
  public String getLabel(Message msg)
  {
    return "JMS Message";
  }

  @Override
  public List<String> getQueueNames(
      InitialContext context, Connection connection, JMSConnectionSettings settings) throws DetailedMessageException
  {
    if (tibcoEMS != null)
    {
      // Only the URL and credentials from settings are used; the supplied context and connection
      // are ignored.
      return tibcoEMS.getQueueNames(settings.getUrl(), settings.getUsername(), settings.getPassword());
    } else
    {
      Logger.getLogger().warn("No ITibcoEMS implementation found!");
      return new ArrayList<>();
    }
  }
}

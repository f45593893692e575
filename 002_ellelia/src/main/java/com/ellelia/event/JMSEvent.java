/*
 * Wraps one `javax.jms.Message` as an event. When a `JMSProvider` is set, each accessor delegates
 * to it. Otherwise the accessor reads standard JMS headers and body through the message and
 * `JMSMessageUtil`. The source string is fixed at construction, and the public constructor leaves
 * it null.
 */
package com.ellelia.event;

import com.ellelia.net.jms.JMSMessageUtil;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

public class JMSEvent extends AbstractEvent
 {
  protected static final String NL_NL = "\r\n";

  /**
   * When null, every accessor falls back to plain JMS API calls.
   */
  protected JMSProvider _provider = null;

  private final String _source;

  /**
   * Package-private so that only this package can supply a source; `getSource` returns it
   * unchanged.
   */
  JMSEvent(Message msg, JMSProvider provider, String source)
   {
    super(msg);
    _provider = provider;
    _source = source;
   }

  public JMSEvent(Message msg, JMSProvider provider)
   {
     this(msg, provider, null);
   }

  protected Message getMsg()
   {
    return (Message) getEventObject();
   }

  @Override
  public long getTimestamp()
   {
    try
     {
      // For monitoring messages the timestamp comes from the original message the provider
      // extracts. If none is found, the wrapper's own timestamp is used, and a `JMSException` is
      // logged and replaced by the superclass timestamp.
      if ( (_provider != null) && _provider.isMonitoringMessage( getMsg() ) )
       {
        Message realMsg = _provider.getRealJMSMessage( getMsg() );
         // messages arriving to the monitorqueue are created by program,
         // also monitored one are being replaced by some wrapper that contains original
         // and maybe some additional headers (e.g. JMS Queue in WebSphere)
         //
        if ( realMsg != null )
         {
          return realMsg.getJMSTimestamp();
         }
       }

      return getMsg().getJMSTimestamp();
     }
    catch( JMSException e )
     {
      AppLogger.logException(e);
     }
    return super.getTimestamp();
   }

  /**
   * returns complete content
   */
  @Override
  public String toString()
   {
    StringBuilder ret = new StringBuilder();
    // With a provider, its text is the whole result. Otherwise the result is the message class,
    // the headers and the body, and a body read failure puts the exception message in place of the
    // body.
    if ( _provider != null )
     {
      ret.append( _provider.getString( getMsg() ) );
     }
    else
     {
      ret.append( getMsg().getClass() ).append(NL_NL);
      String str = null;
      ret.append( JMSMessageUtil.getStringHeader(getMsg()) );

      try
       {
        str = JMSMessageUtil.getStringContent( getMsg() );
       }
      catch( JMSException e )
       {
        str = e.getMessage();
        AppLogger.logException(e);
       }

      if ( str == null )
       {
        str = "";
       }

      ret.append( str );
     }

    return ret.toString();
   }

  /**
   * returns complete content wrapped with xml tags
   */
  @Override
  public String toXML()
   {
    return toXML(true);
   }

  /**
   * returns complete content wrapped with xml tags
   */
  @Override
  public String toXML(boolean wrapMessageContentWithCDATA)
   {
    final StringBuilder buf = new StringBuilder();
    buf.append(XMLUtil.openElement("event", "timestamp",
            getTimestampFormatted())).append(NL_NL);

    // Without a provider, the output of `JMSMessageUtil.toXML` is returned as is, and a
    // `JMSException` yields an empty string.
    if ( _provider==null ) {
      try
       {
        return JMSMessageUtil.toXML( getMsg(), wrapMessageContentWithCDATA);
       }
      catch( JMSException e )
       {
        AppLogger.logException(e);
       }
      return "";
    }
    // With a provider, its XML is placed inside the event element that carries the formatted
    // timestamp.
    buf.append( _provider.toXML( getMsg(), wrapMessageContentWithCDATA ) ).append(NL_NL);
    buf.append(XMLUtil.closeElement("event"));
    return buf.toString();

   }

  @Override
  public String getLabel()
   {
    String label = null;

    if ( _provider != null )
     {
      label = _provider.getLabel( (Message) getEventObject() );
     }

    // Falls back to "JMS Message" when there is no provider or it returns no content.
    return StringUtil.hasContent(label) ? label : "JMS Message";
   }

  @Override
  public String getDestination()
   {
    // A `JMSException` is swallowed and reported as a null destination.
    try
     {
      if ( _provider != null )
       {
        return  _provider.getDestination( getMsg() );
       }

      Destination destination = getMsg().getJMSDestination();
      if ( destination == null )
       {
        return null;
       }

      return destination.toString();
     }
    catch( JMSException e )
     {
      // ignore
     }
    return null;
   }

  /**
   * Follows the same provider-first pattern as `getDestination`; a missing reply-to or a
   * `JMSException` gives null.
   */
  public String getReply()
   {
    try
     {
      if ( _provider != null )
       {
        return  _provider.getReplyTo( getMsg() );
       }

      Destination replyTo = getMsg().getJMSReplyTo();
      if ( replyTo == null )
       {
        return null;
       }

      return replyTo.toString();
     }
    catch( JMSException e )
     {
      // ignore
     }
    return null;
   }

  public JMSProvider getProvider()
   {
    return _provider;
   }

  @Override
  public String getSource()
   {
    return _source;
   }
 }

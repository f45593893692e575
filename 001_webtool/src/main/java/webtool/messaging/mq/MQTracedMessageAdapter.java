/*
 * Exposes a captured MQMessageData as a read-only traced message: body, headers, destination and
 * operation name are all read from the wrapped message, and the setters do nothing. Most header
 * getters read one field of the message's MQHeadersData and return it as a string, turning
 * byte-array identifiers into hex through MQMessagingUtil. getHeaderField and getHeaderNames give
 * name-based access to the same 24 header fields, and getCharacterEncoding builds on
 * getHeaderField. Formatting of the full header block and of the RFH2 transformed text is left to
 * MQMessagingUtil.
 */
package webtool.messaging.mq;

import com.ellelia.api.ITransformedMessage;
import com.ellelia.net.MessagePayload;
import com.ellelia.net.mq.IMQHeaderData;
import com.ellelia.net.mq.MQHeadersData;
import com.ellelia.net.mq.MQMessageData;
import com.ellelia.net.mq.MQMessagingUtil;
import com.ellelia.net.mq.RFH2Headers;
import com.ellelia.net.traffic.AbstractTracedMessage;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Adapter for the MQMessageData occurrence to be used as an ITracedMessage.
 * This simply acts as a mediator for parsing and serializing MQ transport
 * specific data.
 */
public
class MQTracedMessageAdapter extends AbstractTracedMessage
implements IMQHeaderData, ITransformedMessage {
  /**
   * A null message is replaced by an empty MQMessageData, so later calls never see _message as
   * null.
   */
  public MQTracedMessageAdapter( MQMessageData message ) {
    _message = message != null ? message : new MQMessageData();
  }

  public MQMessageData getMessage() {
    return _message;
  }

  /**
   * The setters ignore their input; content can only come from the MQMessageData given to the
   * constructor.
   */
  public void setBodyString( String content ) {
  }

  public void setBodyBytes( byte[] content ) {
  }

  public void setHeader( String key, Object value ) {
  }

  public void setContentType( String mimeType ) {
  }

  public void setCharacterEncoding( String charset ) {
  }

  /**
   * Returns null when the message has no payload; getBodyBytes follows the same rule.
   */
  public String getBodyString() {
    MessagePayload payload = _message.getPayload();

    if ( payload != null ) {
      return payload.getString();
    }

    return null;
  }

  public byte[] getBodyBytes() {
    MessagePayload payload = _message.getPayload();

    if ( payload != null ) {
      return payload.getBytes();
    }

    return null;
  }

  /* (non-Javadoc)
   * @see com.ellelia.api.ITransformedMessage#getTransformedMessage()
   */
  public String getTransformedMessage() {
    return MQMessagingUtil.getTransformedMQRFH2Message( _message );
  }

  /**
   * Formats the whole MQHeadersData block as one string through MQMessagingUtil rather than field
   * by field.
   */
  public String getHeaders() {
    final MQHeadersData headers = _message.getHeaders();
    return MQMessagingUtil.getHeader( headers );
  }

  /**
   * Each known name maps to its getter, and every result is a String: correlationId is hex-encoded
   * here although getCorrelationId returns raw bytes, and the int fields expiry,
   * messageSequenceNumber and messageType go through String.valueOf. An unknown name, or null,
   * returns the empty string.
   */
  public Object getHeaderField(final String name) {
    String ret = "";
    if ( "accountingToken".equals( name ) ) {
      ret = getAccountingToken();
    } else if ( "applicationIdData".equals( name ) ) {
      ret = getApplicationIdData();
    } else if ( "applicationOriginData".equals( name ) ) {
      ret = getApplicationOriginData();
    } else if ( "backoutCount".equals( name ) ) {
      ret = getBackoutCount();
    } else if ( "characterSet".equals( name ) ) {
      ret = getCharacterSet();
    } else if ( "correlationId".equals( name ) ) {
      ret = MQMessagingUtil.getHexString(getCorrelationId());
    } else if ( "encoding".equals( name ) ) {
      ret = getEncoding();
    } else if ( "expiry".equals( name ) ) {
      ret = String.valueOf(getExpiry());
    } else if ( "feedback".equals( name ) ) {
      ret = getFeedback();
    } else if ( "format".equals( name ) ) {
      ret = getFormat();
    } else if ( "groupId".equals( name ) ) {
      ret = getGroupId();
    } else if ( "messageFlags".equals( name ) ) {
      ret = getMessageFlags();
    } else if ( "messageId".equals( name ) ) {
      ret = getMessageId();
    } else if ( "messageSequenceNumber".equals( name ) ) {
      ret = String.valueOf( getMessageSequenceNumber() );
    } else if ( "messageType".equals( name ) ) {
      ret = String.valueOf( getMessageType() );
    } else if ( "persistence".equals( name ) ) {
      ret = getPersistence();
    } else if ( "priority".equals( name ) ) {
      ret = getPriority();
    } else if ( "putApplicationName".equals( name ) ) {
      ret = getPutApplicationName();
    } else if ( "putApplicationType".equals( name ) ) {
      ret = getPutApplicationType();
    } else if ( "putDateTime".equals( name ) ) {
      ret = getPutDateTime();
    } else if ( "replyToQueueManagerName".equals( name ) ) {
      ret = getReplyToQueueManagerName();
    } else if ( "replyToQueueName".equals( name ) ) {
      ret = getReplyToQueueName();
    } else if ( "report".equals( name ) ) {
      ret = getReport();
    } else if ( "userId".equals( name ) ) {
      ret = getUserId();
    }
    return ret;
  }

  /**
   * A fresh list on each call, holding the same 24 names that getHeaderField handles, so callers
   * can loop over it and look each one up.
   */
  public Collection<String> getHeaderNames() {
    final List<String> ret = new Vector<String>();
    ret.add( "report" );
    ret.add( "putApplicationName" );
    ret.add( "accountingToken" );
    ret.add( "applicationIdData" );
    ret.add( "applicationOriginData" );
    ret.add( "backoutCount" );
    ret.add( "groupId" );
    ret.add( "characterSet" );
    ret.add( "correlationId" );
    ret.add( "encoding" );
    ret.add( "expiry" );
    ret.add( "feedback" );
    ret.add( "format" );
    ret.add( "messageFlags" );
    ret.add( "messageId" );
    ret.add( "messageSequenceNumber" );
    ret.add( "messageType" );
    ret.add( "persistence" );
    ret.add( "priority" );
    ret.add( "putApplicationType" );
    ret.add( "putDateTime" );
    ret.add( "replyToQueueManagerName" );
    ret.add( "replyToQueueName" );
    ret.add( "userId" );
    return ret;
  }

  public String getContentType() {
    return NL_CONTENT_TYPE;
  }

  /**
   * When the forced-encoding flag is set its encoding wins; otherwise the characterSet header is
   * read as text and mapped, so for example an int header of 500 is looked up as "500".
   */
  public String getCharacterEncoding() {
    if ( MQMessagingUtil.FORCE_CUSTOM_ENCODING ) {
      return MQMessagingUtil.CUSTOM_FORCED_ENCODING;
    }
    return MQMessagingUtil.getCharacterEncoding(
        String.valueOf( getHeaderField( "characterSet" ) ) );
  }

  /**
   * The destination is the queue name stored on the message; this adapter has no source or SOAP
   * action, so the next two getters return null.
   */
  public String getDestination() {
    return _message.getQueueName();
  }

  public String getSource() {
    return null;
  }

  public String getSoapAction() {
    return null;
  }

  public String getOperationName() {
    try {
      // The body is parsed as XML and the root element's name is used; any parse failure is logged
      // and the method returns null.
      return XMLUtil.getRootName( XMLUtil.buildDocumentFromString( getBodyString() ) );
    } catch ( SAXException e ) {
      Logger.getLogger().error( e );
    } catch ( IOException e ) {
      Logger.getLogger().error( e );
    } catch ( ParserConfigurationException e ) {
      Logger.getLogger().error( e );
    }
    return null;
  }

  /**
   * Like getGroupId and getMessageId, the raw bytes are turned into a hex string through
   * MQMessagingUtil.
   */
  public String getAccountingToken() {
    MQHeadersData headers = _message.getHeaders();
    return MQMessagingUtil.getHexString( headers.getAccountingToken() );
  }

  public String getApplicationIdData() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getApplicationIdData();
  }

  public String getApplicationOriginData() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getApplicationOriginData();
  }

  public String getBackoutCount() {
    MQHeadersData headers = _message.getHeaders();
    return String.valueOf( headers.getBackoutCount() );
  }

  /**
   * Numeric header fields such as this one are converted with String.valueOf, so a value of 0
   * comes back as "0" and the result is never null.
   */
  public String getCharacterSet() {
    MQHeadersData headers = _message.getHeaders();
    return String.valueOf( headers.getCharacterSet() );
  }

  /**
   * Unlike the hex-string getters, this returns the header's raw bytes; getHeaderField converts
   * them to hex.
   */
  public byte[] getCorrelationId() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getCorrelationId();
  }

  public String getEncoding() {
    MQHeadersData headers = _message.getHeaders();
    return String.valueOf( headers.getEncoding() );
  }

  /**
   * Returned as an int; getHeaderField wraps it with String.valueOf, as it does for
   * messageSequenceNumber and messageType.
   */
  public int getExpiry() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getExpiry();
  }

  public String getFeedback() {
    MQHeadersData headers = _message.getHeaders();
    return String.valueOf( headers.getFeedback() );
  }

  public String getFormat() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getFormat();
  }

  public String getGroupId() {
    MQHeadersData headers = _message.getHeaders();
    return MQMessagingUtil.getHexString( headers.getGroupId() );
  }

  public String getMessageFlags() {
    MQHeadersData headers = _message.getHeaders();
    return String.valueOf( headers.getMessageFlags() );
  }

  public String getMessageId() {
    MQHeadersData headers = _message.getHeaders();
    return MQMessagingUtil.getHexString( headers.getMessageId() );
  }

  public int getMessageSequenceNumber() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getMessageSequenceNumber();
  }

  public int getMessageType() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getMessageType();
  }

  public String getPersistence() {
    MQHeadersData headers = _message.getHeaders();
    return String.valueOf( headers.getPersistence() );
  }

  public String getPriority() {
    MQHeadersData headers = _message.getHeaders();
    return String.valueOf( headers.getPriority() );
  }

  public String getPutApplicationName() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getPutApplicationName();
  }

  public String getPutApplicationType() {
    MQHeadersData headers = _message.getHeaders();
    return String.valueOf( headers.getPutApplicationType() );
  }

  /**
   * A line break is always appended: a missing put date gives just "\r\n", otherwise the date's
   * Date.toString text followed by it.
   */
  public String getPutDateTime() {
    MQHeadersData headers = _message.getHeaders();
    GregorianCalendar putDateTime = headers.getPutDateTime();
    return
        ( putDateTime != null ? putDateTime.getTime().toString() : "" ) +
        "\r\n";
  }

  public String getReplyToQueueManagerName() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getReplyToQueueManagerName();
  }

  public String getReplyToQueueName() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getReplyToQueueName();
  }

  public String getReport() {
    MQHeadersData headers = _message.getHeaders();
    return String.valueOf( headers.getReport() );
  }

  public String getUserId() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getUserId();
  }

  /**
   * Gives callers the parsed RFH2 header object from the message's headers, with no conversion.
   */
  public RFH2Headers getRFH2Headers() {
    MQHeadersData headers = _message.getHeaders();
    return headers.getRFH2Headers();
  }

  /**
   * The constructor never leaves _message null, so this returns true for every instance.
   */
  public boolean hasMessage()
  {
    if ( _message != null)
      return true;
    return false;
  }

//#########################
//  Ivars
//#########################
  private MQMessageData                       _message;
  /**
   * Reported by getContentType for every message, whatever the payload holds.
   */
  private static final String                 NL_CONTENT_TYPE = "text/xml";
}

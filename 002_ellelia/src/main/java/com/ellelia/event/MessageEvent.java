/*
 * Represents a sent request or received response with a label, a destination, one raw header
 * string, a content type and a body. The body is held as the inherited event object inside a
 * ByteStringWrapper. Body setters create a UTF-8 wrapper when none exists. Until then the getters
 * report an empty string, an empty array or a null encoding. setCharacterEncoding rebuilds the
 * wrapper under a new charset, and toString and toXML render the headers and body for display and
 * export.
 */
package com.ellelia.event;

import com.ellelia.api.ICustomMessage;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.util.Collection;

public class MessageEvent
extends AbstractEvent
implements ICustomMessage<String>
{
  public static final String NL_REQUEST_MESSAGE = "Request sent";
  public static final String NL_RESPONSE_MESSAGE = "Response received";
  private static final String STR_REQUEST_SENT = EventConstants.get("request.sent");
  private static final String STR_RESPONSE_RECEIVED = EventConstants.get("response.received");

  private static final String NL_HEADERS = "Headers";
  private static final String NL_BODY = "Body";

  private String _label;
  private String _headers;
  private String _contentType;
  private final String _destination;

  public MessageEvent(String label, String destination) {
    // Passing null leaves the body absent until a body or encoding setter creates the wrapper.
    super(null);

    _label = label;
    _destination = destination;
  }

  @Override
  public String toString() {
    // Headers and body are separated by an empty line, made of two CRLF pairs in a row.
    return new StringBuilder()
      .append(getHeaders())
      .append("\r\n").append("\r\n")
      .append(getBodyString())
      .toString();
  }

  @Override
  public String getLabel() {
    // Only the exact request constant maps to the request text; any other label, null included, is
    // shown as a received response.
    if (NL_REQUEST_MESSAGE.equals(_label)) {
      return STR_REQUEST_SENT;
    }
    else {
      return STR_RESPONSE_RECEIVED;
    }
  }

  @Override
  public String getSource() {
    // The source is the inherited trigger test value.
    return getTriggerTest();
  }

  @Override
  public String toXML()
  {
    // The body is always wrapped in CDATA so that plain text with markup characters stays well formed.
    return toXML(true);
  }

  @Override
  public String toXML(boolean wrapBodyContentWithCDATA) {
    StringBuilder ret = new StringBuilder();

    ret.append(XMLUtil.openElement("event", "timestamp", getTimestampFormatted()));

    // Headers are wrapped in CDATA whatever the flag says; the flag affects only the body.
    ret.append(XMLUtil.createElement(NL_HEADERS, XMLUtil.wrapCDATA(getHeaders())));

    // wrap the body in a CDATA section when requested
    String body = wrapBodyContentWithCDATA ? XMLUtil.wrapCDATA(getBodyString()) : getBodyString();

    ret.append(XMLUtil.createElement(NL_BODY, body));
    ret.append(XMLUtil.closeElement("event"));

    return ret.toString();
  }

  public void setBodyContent(ByteStringWrapper body) {
    setEventObject(body);
  }

  public ByteStringWrapper getBodyContent() {
    return (ByteStringWrapper)getEventObject();
  }

  @Override
  public String getBodyString()
  {
    ByteStringWrapper wrapper = getBodyContent();
    return (wrapper == null ? "" : wrapper.getString());
  }

  @Override
  public void setBodyString(String content)
  {
    // Creates a UTF-8 wrapper and logs a warning the first time a body is set; the content is then
    // set on whichever wrapper is current.
    if (getEventObject() == null) {
      setEventObject(new ByteStringWrapper(content, "UTF-8"));
      Logger.getLogger().warn("Character encoding in a ByteStringWraper defaulted to : UTF-8");
    }
    getBodyContent().setString(content);
  }

  @Override
  public byte[] getBodyBytes()
  {
    if (getBodyContent() == null) {
      return new byte[0];
    } else {
      return getBodyContent().getBytes();
    }
  }

  @Override
  public void setBodyBytes(byte[] content)
  {
    if (getEventObject() == null) {
      setEventObject(new ByteStringWrapper(content, "UTF-8"));
      Logger.getLogger().warn("Character encoding in a ByteStringWraper defaulted to : UTF-8");
    }
    getBodyContent().setBytes(content);
  }

  @Override
  public String getHeaders() {
    return (_headers == null ? "" : _headers);
  }

  public void setHeaders(String headersStr) {
    _headers = headersStr;
  }

  @Override
  public String getHeaderField(String name)
  {
    // Headers are kept only as one raw string, so named lookups return null and setHeader ignores
    // its input.
    return null;
  }

  @Override
  public Collection<String> getHeaderNames()
  {
    return null;
  }

  @Override
  public void setHeader(String key, String value)
  {
    // Not applicable
  }

  @Override
  public String getContentType() {
    return _contentType;
  }

  @Override
  public void setContentType(String mimeType) {
    _contentType = mimeType;
  }

  @Override
  public String getCharacterEncoding()
  {
    if (getBodyContent() == null) {
      return null;
    }
    return getBodyContent().getCharacterEncoding();
  }

  @Override
  public void setCharacterEncoding(String charset)
  {
    // With no body yet, an empty byte wrapper just records the charset for later content.
    if (getEventObject() == null) {
      setEventObject(new ByteStringWrapper(new byte[0], charset));
    }
    else if (!StringUtil.equals(getBodyContent().getCharacterEncoding(), charset)) {
      // A differing charset rebuilds the wrapper from its current object: String content keeps its
      // text, and anything else is cast to byte[] and keeps its bytes.
      Object o = getBodyContent().getCurrentObject();
      if( o instanceof String ){
        setEventObject(new ByteStringWrapper((String)o, charset));
      }
      else{
        setEventObject(new ByteStringWrapper((byte[])o, charset));
      }
    }
  }

  @Override
  public String getDestination() {
    return _destination;
  }
}

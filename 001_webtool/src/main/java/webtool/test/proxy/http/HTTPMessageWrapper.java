/*
 * Adapts an HTTPMessage to TransportMessage and records the name of its origin. Content is the
 * beautified body paired with the response's resolved charset, or with UTF-8 for any other
 * message, while write emits nothing. Other accessors expose the wrapped message, its class and
 * the origin name.
 */
package webtool.test.proxy.http;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.TransportMessage;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.proxy.HTTPMessage;
import webtool.proxy.HTTPResponseMessage;

public class HTTPMessageWrapper implements TransportMessage {

  private final HTTPMessage message;

  private final String originName;

  public HTTPMessageWrapper(HTTPMessage message, String originName)
  {
    this.message = message;
    this.originName = originName;
  }

  @Override
  public String getHeader()
  {
    return new String(message.getHeader().toString());
  }

  @Override
  public ByteStringWrapper getContent() throws IOException
  {
    String encoding = message instanceof HTTPResponseMessage ? HTTPMessageUtil.getEncoding((HTTPResponseMessage)message) : "UTF-8";
    return new ByteStringWrapper(HTTPMessageUtil.beautifyMessage(message), encoding);
  }

  public Class getWrappedClass()
  {
    return message.getClass();
  }

  public String getOrigin()
  {
    return originName;
  }

  @Override
  public void write(SerializationOutput out) throws IOException
  {
    // nothing is written
  }

  /**
   * HTTPMessageUtil reads the charset of the wrapped message through this accessor.
   */
  public HTTPMessage getOriginalMessage() {
    return message;
  }
}

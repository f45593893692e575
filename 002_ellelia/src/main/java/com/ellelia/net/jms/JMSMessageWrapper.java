/*
 * Adapts a JMS Message to TransportMessage: the header and content are taken through
 * JMSMessageUtil, the origin is the name given at construction, and writing goes through a new
 * JMSVirtualizeMessageSerializer.
 */
package com.ellelia.net.jms;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.TransportMessage;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.Message;

public class JMSMessageWrapper implements TransportMessage {
  private final Message message;
  private final String originName;

  public JMSMessageWrapper(Message message, String originName) {
    this.message = message;
    this.originName = originName;
  }

  public String getHeader() {
    return JMSMessageUtil.getStringHeader(message);
  }

  /**
   * Content is decoded as UTF-8; on a JMSException the message, cause and stack trace are logged
   * and null is returned, so callers must handle null.
   */
  public ByteStringWrapper getContent() throws IOException {
    ByteStringWrapper content = null;
    try {
      content = JMSMessageUtil.getContent(message, "UTF-8");
    } catch (JMSException e) {
      Logger.getLogger().error(e.getMessage());
      Logger.getLogger().error(e.getCause());
      Logger.getLogger().error(e.getStackTrace());
    }

    return content;
  }

  public Class getWrappedClass() {
    return message.getClass();
  }

  public String getOrigin() {
    return originName;
  }

  public void write(SerializationOutput out) throws IOException {
		JMSVirtualizeMessageSerializer serializer = new JMSVirtualizeMessageSerializer();
		serializer.write(message, out);
  }
}

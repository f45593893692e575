package com.ellelia.api.message;

/**
 * A native message made of bytes.
 */
public class DefaultNativeMessage implements INativeMessage
{
  private final byte[] bytes;
  private final String encoding;
  private final IMessageType type;

  /**
   * @param bytes the message
   * @param encoding the character encoding of the bytes, or null
   * @param type the type of the message, or null
   */
  public DefaultNativeMessage(byte[] bytes, String encoding, IMessageType type)
  {
    this.bytes = bytes;
    this.encoding = encoding;
    this.type = type;
  }

  public DefaultNativeMessage(byte[] bytes, String encoding)
  {
    this(bytes, encoding, null);
  }

  public byte[] getBytes()
  {
    return bytes;
  }

  public String getCharacterEncoding()
  {
    return encoding;
  }

  public IMessageType getMessageType()
  {
    return type;
  }
}

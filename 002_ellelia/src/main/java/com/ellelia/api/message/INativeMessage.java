package com.ellelia.api.message;

/**
 * A message in its native (non-XML) form.
 */
public interface INativeMessage
{
  /** The message's bytes. */
  byte[] getBytes();

  /** The character encoding of the bytes, where they hold text; may be null. */
  String getCharacterEncoding();

  /** The type of the message, or null when it is not known. */
  IMessageType getMessageType();
}

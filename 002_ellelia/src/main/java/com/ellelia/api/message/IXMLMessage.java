package com.ellelia.api.message;

import org.w3c.dom.Document;

/**
 * A message in its XML form.
 */
public interface IXMLMessage
{
  /** The message as a DOM document. */
  Document getDOM();

  /** The message as XML text. */
  String getString();

  /** The character encoding of the XML text. */
  String getCharacterEncoding();

  /** The type of the message, or null when it is not known. */
  IMessageType getMessageType();
}

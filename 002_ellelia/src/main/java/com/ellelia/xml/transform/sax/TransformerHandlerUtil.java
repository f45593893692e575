package com.ellelia.xml.transform.sax;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;

/**
 * Utility class to help write strings to TransformerHandlers.
 * 
 */
public final class TransformerHandlerUtil
{
  private TransformerHandlerUtil()
  {
  }
  /**
   * Write a string as character data to a transformer handler.
   * @param handler a <code>TransformerHandler</code> value
   * @param value a <code>String</code> value
   * @exception SAXException if an error occurs
   */
  public static void writeString(TransformerHandler handler, String value) throws SAXException
  {
    // The whole string is sent as a single characters event. The value must not be null.
    handler.characters(value.toCharArray(), 0, value.length());
  }
}

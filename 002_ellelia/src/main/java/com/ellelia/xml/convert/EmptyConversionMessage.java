/*
 * Represents a ConversionMessage with no content. The superclass is built with three nulls, and
 * every accessor returns null except getString, which returns an empty string.
 */
package com.ellelia.xml.convert;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.DOMStringWrapper;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class EmptyConversionMessage extends ConversionMessage {
  public EmptyConversionMessage() {
    super(null, null, null);
  }

  public byte[] getBytes() {
    return null;
  }

  /**
   * Callers that read text get an empty string rather than null, while toString below still
   * returns null.
   */
  public String getString() {
    return "";
  }

  public String toString() {
    return null;
  }

  public DOMStringWrapper getDOMStringWrapper() {
    return null;
  }

  public ByteStringWrapper getByteStringWrapper() {
    return null;
  }

  public InputStream getInputStream() {
    return null;
  }

  public Reader getReader() {
    return null;
  }

  public DataModel getDataModel() {
    return null;
  }

  /**
   * Declares the parser exceptions in its signature but never throws them, since it just returns
   * null.
   */
  public Document getDOM() throws SAXException, ParserConfigurationException {
    return null;
  }

  public Source getSource() {
    return null;
  }

  public Document getWrappedDocument() {
    return null;
  }

  public String getCharacterEncoding() {
    return null;
  }
}

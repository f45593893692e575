package com.ellelia.api.internal;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML content held as a DOM document or as text, either made from the other.
 */
public interface IDOMStringWrapper
{
  byte[] getBytes();

  String getString();

  String getCharacterEncoding();

  Document getDom() throws SAXException, ParserConfigurationException;

  InputStream getInputStream();

  Reader getReader();
}

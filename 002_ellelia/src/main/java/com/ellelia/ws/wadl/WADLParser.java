package com.ellelia.ws.wadl;

import com.ellelia.ws.WSConstants;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses a WADL document into a <code>WADLApplication</code>.
 */
public class WADLParser {

  private static final String NL_APPLICATION = "application"; //$NON-NLS-1$

  /**
   * @param in The WADL document; it is closed after reading.
   * @param location The location of the document, against which relative references are
   * resolved.
   * @param handler The handler that problems in the WADL are reported to.
   * @throws WADLException when the document cannot be read, is not XML or is not a WADL.
   */
  public WADLApplication parse(InputStream in, String location, WADLErrorHandler handler)
    throws WADLException {
    if (in == null) {
      throw new WADLException(WSConstants.get("wadl.no.input"), location); //$NON-NLS-1$
    }
    Document doc;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      InputSource source = new InputSource(in);
      source.setSystemId(location);
      doc = builder.parse(source);
    } catch (ParserConfigurationException e) {
      throw new WADLException(e, location);
    } catch (SAXException e) {
      throw new WADLException(e, location);
    } catch (IOException e) {
      throw new WADLException(e, location);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        // already closed
      }
    }
    Element root = doc.getDocumentElement();
    if (root == null || !NL_APPLICATION.equals(root.getLocalName())) {
      throw new WADLException(WSConstants.get("wadl.no.application.element"), location); //$NON-NLS-1$
    }
    return new WADLApplication(root, location, null, handler);
  }
}

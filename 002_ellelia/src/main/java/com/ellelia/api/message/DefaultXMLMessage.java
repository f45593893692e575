/*
 * Holds an XML message as a DOM document, as XML text, or both. Each constructor fills one form
 * and leaves the other null. getDOM and getString build the missing form on first use and cache
 * it. Both getters are synchronized, so two threads asking at once convert only once. If both
 * forms are null, both getters return null.
 */
package com.ellelia.api.message;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * An XML message, made from a DOM document or from XML text; each form is made from the other
 * when it is first asked for.
 */
public class DefaultXMLMessage implements IXMLMessage
{
  /**
   * Only one of dom and text is set by a constructor; the other stays null until a getter builds
   * and caches it.
   */
  private Document dom;
  private String text;
  /**
   * With the one-argument constructors, both encoding and type are null.
   */
  private final String encoding;
  private final IMessageType type;

  public DefaultXMLMessage(Document dom, String encoding, IMessageType type)
  {
    this.dom = dom;
    this.encoding = encoding;
    this.type = type;
  }

  public DefaultXMLMessage(String text, String encoding, IMessageType type)
  {
    this.text = text;
    this.encoding = encoding;
    this.type = type;
  }

  public DefaultXMLMessage(Document dom)
  {
    this(dom, null, null);
  }

  public DefaultXMLMessage(String text)
  {
    this(text, null, null);
  }

  /**
   * @throws IllegalStateException when the text is not well-formed XML
   */
  public synchronized Document getDOM()
  {
    // Parsing uses a StringReader, so the encoding field plays no part here and the text is read
    // as characters.
    if (dom == null && text != null)
    {
      try
      {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The parser is namespace-aware, so prefixed elements keep their namespace URIs in the
        // document.
        factory.setNamespaceAware(true);
        dom = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
      }
      catch (Exception e)
      {
        // A failed parse leaves dom null, so a later call tries to parse again and fails again.
        throw new IllegalStateException(e.getMessage(), e);
      }
    }
    return dom;
  }

  /**
   * @throws IllegalStateException when the document cannot be written
   */
  public synchronized String getString()
  {
    // Once text is cached it is never rebuilt, so later edits to the document returned by getDOM
    // do not show in it.
    if (text == null && dom != null)
    {
      try
      {
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        // Because the output goes to a StringWriter, this property changes only the encoding named
        // in the XML declaration, not how characters are stored.
        if (encoding != null)
          t.setOutputProperty(OutputKeys.ENCODING, encoding);
        t.transform(new DOMSource(dom), new StreamResult(out));
        text = out.toString();
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e.getMessage(), e);
      }
    }
    return text;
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

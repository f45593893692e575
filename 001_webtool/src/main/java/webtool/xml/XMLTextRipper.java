package webtool.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Pulls the text out of an XML document: the text content of the elements listed in an
 * {@link XMLElements}, and the values of the attributes that an {@link XMLLinks} names. Each piece
 * is handed to {@link #action} with the line it starts on.
 */
public abstract class XMLTextRipper
{
  private final XMLLinks attributes;

  private final XMLElements elements;

  public XMLTextRipper(XMLLinks attributes, XMLElements elements)
  {
    this.attributes = attributes;
    this.elements = elements;
  }

  /**
   * Called for each piece of text found.
   * @param text the text
   * @param line the line the text starts on
   */
  public abstract void action(String text, int line) throws InterruptedException;

  /**
   * Parses the document and reports its text.
   * @param systemId the system id used to resolve relative references, may be null
   * @param in the document
   */
  public void process(String systemId, InputStream in) throws IOException, InterruptedException
  {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setValidating(false);
    try {
      SAXParser parser = factory.newSAXParser();
      InputSource source = new InputSource(in);
      if (systemId != null) {
        source.setSystemId(systemId);
      }
      parser.parse(source, new Handler());
    } catch (ParserConfigurationException e) {
      throw new IOException(e.getMessage());
    } catch (SAXException e) {
      if (e.getException() instanceof InterruptedException) {
        throw (InterruptedException)e.getException();
      }
      throw new IOException(e.getMessage());
    }
  }

  private class Handler extends DefaultHandler
  {
    private Locator locator;

    /** Depth inside listed elements; text is collected while it is above 0. */
    private int depth;

    private StringBuilder text = new StringBuilder();

    private int textLine;

    public void setDocumentLocator(Locator locator)
    {
      this.locator = locator;
    }

    private int line()
    {
      return locator != null ? locator.getLineNumber() : 0;
    }

    private void report(String s, int line) throws SAXException
    {
      if (Thread.interrupted()) {
        throw new SAXException(new InterruptedException());
      }
      if (s.trim().length() > 0) {
        try {
          action(s, line);
        } catch (InterruptedException e) {
          throw new SAXException(e);
        }
      }
    }

    public void startElement(String uri, String localName, String qName, Attributes atts)
      throws SAXException
    {
      if (attributes != null) {
        List<String> names = attributes.getAttributes(uri, localName);
        for (String name : names) {
          for (int i = 0; i < atts.getLength(); i++) {
            if (name.equals(atts.getLocalName(i)) || name.equals(atts.getQName(i))) {
              report(atts.getValue(i), line());
            }
          }
        }
      }
      if (depth > 0 || (elements != null && elements.contains(uri, localName))) {
        if (depth == 0) {
          text.setLength(0);
          textLine = line();
        }
        depth++;
      }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
      if (depth > 0) {
        depth--;
        if (depth == 0) {
          report(text.toString(), textLine);
          text.setLength(0);
        }
      }
    }

    public void characters(char[] ch, int start, int length)
    {
      if (depth > 0) {
        text.append(ch, start, length);
      }
    }
  }
}

package webtool.traffic;

import com.ellelia.xml.DTDErrorHandler;
import com.ellelia.xml.DTDException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns an XML message into "path = value" lines, one per element (and attribute) with a value,
 * for the Element view of a message. The leaf content lists only the elements without child
 * elements. Messages with a DTD are refused with a DTDException.
 */
public class ElementValuePairHandler extends DefaultHandler
{
  private static final String NL_LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler"; //$NON-NLS-1$
  private static final String NL_SEPARATOR = " = "; //$NON-NLS-1$
  private static final String NL_NEWLINE = "\n"; //$NON-NLS-1$

  /** One entry per element or attribute: {path, value, leaf flag}. */
  private final List<Object[]> pairs = new ArrayList<Object[]>();

  private final List<String> path = new ArrayList<String>();

  private final List<StringBuilder> texts = new ArrayList<StringBuilder>();

  private final List<boolean[]> hasChildren = new ArrayList<boolean[]>();

  /**
   * Parses the given XML, replacing what an earlier call found.
   * @return false if the text is not well-formed XML
   * @throws DTDException if the XML has a document type declaration
   */
  public boolean processXML(String xml) throws DTDException
  {
    pairs.clear();
    path.clear();
    texts.clear();
    hasChildren.clear();
    if (xml == null || xml.trim().length() == 0) {
      return false;
    }
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      SAXParser parser = factory.newSAXParser();
      parser.setProperty(NL_LEXICAL_HANDLER, new DTDErrorHandler());
      parser.parse(new InputSource(new StringReader(xml)), this);
      return true;
    } catch (DTDException e) {
      throw e;
    } catch (Exception e) {
      pairs.clear();
      return false;
    }
  }

  private String currentPath()
  {
    StringBuilder sb = new StringBuilder();
    for (String step : path) {
      sb.append('/').append(step);
    }
    return sb.toString();
  }

  public void startElement(String uri, String localName, String qName, Attributes atts)
    throws SAXException
  {
    if (!hasChildren.isEmpty()) {
      hasChildren.get(hasChildren.size() - 1)[0] = true;
    }
    path.add(qName);
    texts.add(new StringBuilder());
    hasChildren.add(new boolean[1]);
    String here = currentPath();
    for (int i = 0; i < atts.getLength(); i++) {
      pairs.add(new Object[] { here + "/@" + atts.getQName(i), atts.getValue(i), Boolean.TRUE }); //$NON-NLS-1$
    }
  }

  public void characters(char[] ch, int start, int length)
  {
    if (!texts.isEmpty()) {
      texts.get(texts.size() - 1).append(ch, start, length);
    }
  }

  public void endElement(String uri, String localName, String qName)
  {
    int last = path.size() - 1;
    String text = texts.get(last).toString().trim();
    boolean leaf = !hasChildren.get(last)[0];
    if (leaf || text.length() > 0) {
      pairs.add(new Object[] { currentPath(), text, Boolean.valueOf(leaf) });
    }
    path.remove(last);
    texts.remove(last);
    hasChildren.remove(last);
  }

  /**
   * @return the lines of every element and attribute found by the last processXML
   */
  public String getContent()
  {
    return build(false);
  }

  /**
   * @return the lines of the leaf elements and the attributes found by the last processXML
   */
  public String getLeafNodeContent()
  {
    return build(true);
  }

  private String build(boolean leavesOnly)
  {
    StringBuilder sb = new StringBuilder();
    for (Object[] pair : pairs) {
      if (leavesOnly && !((Boolean)pair[2]).booleanValue()) {
        continue;
      }
      sb.append(pair[0]).append(NL_SEPARATOR).append(pair[1]).append(NL_NEWLINE);
    }
    return sb.toString();
  }
}

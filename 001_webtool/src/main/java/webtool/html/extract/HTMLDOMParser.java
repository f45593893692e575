package webtool.html.extract;

import java.io.IOException;

import melririx.common.html.HTMLDomParserConfigurator;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses HTML, however broken, into an HTML DOM document (with the HTML tag balancing of the
 * NekoHTML parser). The configurator sets the parser up and completes the document afterwards
 * (default values of form fields).
 */
public class HTMLDOMParser extends org.cyberneko.html.parsers.DOMParser
{
  private final HTMLDomParserConfigurator config;

  public HTMLDOMParser(HTMLDomParserConfigurator config)
  {
    super();
    this.config = config;
    config.configureParser(this);
  }

  public void parse(InputSource source) throws SAXException, IOException
  {
    super.parse(source);
    Document doc = super.getDocument();
    if (doc != null) {
      config.modifyDocument(doc);
    }
  }
}

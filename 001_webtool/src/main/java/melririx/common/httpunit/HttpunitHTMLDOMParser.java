package melririx.common.httpunit;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.cyberneko.html.HTMLConfiguration;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import melririx.common.html.HTMLDomParserConfigurator;

/**
 * A DOMParser driven by the NekoHTML configuration, so HTML that is not well-formed XML still
 * yields a DOM.
 */
public class HttpunitHTMLDOMParser extends DOMParser {

    private HTMLDomParserConfigurator configurator;

    /*
     * The parser is built on an HTML configuration and its features and
     * properties are set by the given configurator.
     */
    public HttpunitHTMLDOMParser(HTMLDomParserConfigurator config) {
        super(new HTMLConfiguration());
        this.configurator = config;
        // The configuration is applied here, so features added to the configurator after
        // construction do not affect this parser.
        this.configurator.configureParser(this);
    }

   
    /**
     * Returns the parent DOMParser DOM document, modified by the configurator:
     * default values are added to input and textarea fields, and a checked
     * attribute to checkbox and radio fields that lack one.
     * 
     * This is overriding the getDocument() method on DOMParser.
     */
    public Document getDocument() {
        Document doc = super.getDocument();
        // Runs on every call against the same document. The edits only add missing attributes or
        // recompute textarea values, so repeating them changes nothing.
        this.configurator.modifyDocument(doc);
        return doc;
    }

    /**
     * This overrides DOMParser.parse(String): the argument is parsed as HTML content, not as a
     * system id.
     */
    public void parse(String htmlSource) throws IOException,SAXException {
      parse(new InputSource(new StringReader(htmlSource)));
    }
}

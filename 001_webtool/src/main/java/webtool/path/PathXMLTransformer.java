/*
 * Reads an XML item's text, scans it with a SAX reader for an xml-stylesheet processing
 * instruction, and resolves that instruction's href against the item's URL. The stylesheet output
 * comes from the registered hook when it has handlers, and otherwise from a JAXP transform. Any
 * output is then passed to the walker, which scans it for links. Both parsing paths use readers
 * that have external entities switched off and an entity resolver that returns empty input.
 * Checked failures are mostly logged to the walker rather than thrown.
 */
package webtool.path;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.file.FileUtil;
import com.ellelia.net.URLUtil;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import webtool.app.WebtoolConstants;
import webtool.link.LinkConsumer;
import webtool.link.LinkReader;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.DataProvider;

/**
 * This class converts XML to something that HTML tags can be extracted from.
 */
public class PathXMLTransformer implements LinkReader {

  /**
   * Target name of the processing instruction whose pseudo-attributes are searched for an href.
   */
  private static final String XML_STYLESHEET = "xml-stylesheet";

  /**
   * The prefix already includes the opening double quote, so the closing quote is removed by
   * dropping the token's last character.
   */
  private static final String HREF_PREFIX = "href=\"";

  private static final String XML_HOOK_NAME = "pathXmlTransformerHook";

  /** Hook */
  public static DefaultHook xmlHook = new DefaultHook(XML_HOOK_NAME);

  /**
   * Receives failure logs and the transformed output, and is also passed to getXSLOutput as the
   * scripting context.
   */
  private PathWalker walker;

  /**
   * Constructor
   * 
   * @param walker
   */
  public PathXMLTransformer(PathWalker walker) {
    this.walker = walker;
  }

  /**
   * @see webtool.link.LinkReader#appliesTo(webtool.mime.MIMEType)
   */
  public boolean appliesTo(MIMEType type) {
    // Only these two MIME types are accepted; every other type returns false.
    if (!type.equals(MIMEType.TEXT_XML) && !type.equals(MIMEType.APPLICATION_XML)) {
      return false;
    }
    return true;
  }

  /**
   * @param item
   */
  public boolean appliesTo(WebItem item) {
    return appliesTo(item.getMIMEType());
  }

  /*------------------------------------------------------------------[ Processing code ]----*/

  /**
   * @see webtool.link.LinkReader#process(webtool.link.LinkConsumer, webtool.tool.DataProvider)
   */
  public void process(LinkConsumer consumer, DataProvider provider) {
    try {
      // A failure to open the stream is logged to the walker.
      process(consumer, provider, provider.getIdentifier(), provider
        .getInputStream(null), null);
    } catch (IOException e) {
      walker.logFailure(e);
    }
  }

  /**
   * Extract XML URL information from the InputStream and scan the result of the referenced
   * xsl:stylesheet. If xsl:stylesheets are resolved and properly apply to the given XML data, it is
   * assumed that it is in valid XHTML.
   * 
   * @param consumer
   * @param in
   */
  public void process(LinkConsumer consumer, Object source, String name, InputStream in,
                      String encoding) {
    // Only a WebItem supplies the URL needed to resolve a relative stylesheet href, so any other
    // source is reported and dropped.
    if (!(source instanceof WebItem)) {
      AppLogger.firewall("Unexpected: " + Util.debugString(source));
      return;
    }
    WebItem item = (WebItem) source;
    try {
      // The whole document is held as a String because it is parsed twice: once here to find the
      // stylesheet, and again as the transform input.
      String contents = FileUtil.getContents(URLUtil.createInputStreamReader(in, encoding));
      // A one-element array lets the anonymous handler hand the href back; it stays null when no
      // matching instruction is found.
      final String[] href = new String[1];
      XMLReader xmlReader = createXMLReader();
      xmlReader.setContentHandler(new DefaultHandler() {

        @Override
        public void processingInstruction(String target, String data) {
          // The data is split on whitespace, so type="text/xsl" href="s.xsl" yields the token
          // href="s.xsl", and the substring from index 6 up to the last character gives s.xsl.
          if (StringUtil.equals(target, XML_STYLESHEET)) {
            StringTokenizer tok = new StringTokenizer(data);
            while (tok.hasMoreTokens()) {
              String token = tok.nextToken();
              if (StringUtil.startsWithIgnoreCase(token, HREF_PREFIX)
                  && token.length() > HREF_PREFIX.length()) {
                href[0] = token.substring(HREF_PREFIX.length(), token.length() - 1); // assume
                                                                                     // double
                                                                                     // quotes
                href[0] = href[0].trim();
                // This return only stops scanning the current instruction; a later xml-stylesheet
                // instruction would overwrite href[0], so the last one in the document wins.
                return;
              }
            }
          }
        }
      });
      xmlReader.parse(new InputSource(new StringReader(contents)));

      Reader xslOutput = null;
      if (href[0] != null) {
        String itemURL = item.getURL();
        URL url = new URL(new URL(itemURL), href[0]);
        xslOutput = getXSLOutput(
                                 contents,
                                 itemURL,
                                 encoding,
                                 URLUtil.createReader(url),
                                 url.toString(),
                                 walker);
      }
      // This is null when there was no stylesheet, or when the hook returned something other than
      // a String or failed.
      if (xslOutput != null) {
        walker.scanXslOutput(item, encoding, xslOutput);
      }
    } catch (IOException e) {
      walker.logFailure(e);
    } catch (SAXException e) {
      walker.logFailure(e);
    } catch (TransformerConfigurationException e) {
      walker.logFailure(e);
    } catch (TransformerException e) {
      walker.logFailure(e);
    } catch (InterruptedException e) {
      // ignore
    }
  }

  /**
   * @param xml
   *          the xml
   * @param xmlURL
   *          the page url
   * @param encoding
   *          the encoding
   * @param xslReader
   *          the xsl
   * @param xslURL
   *          url for the xsl
   * @param context
   *          the scripting context
   * @return the transormed xml
   * @throws IOException
   * @throws TransformerConfigurationException
   * @throws TransformerException
   */
  public static Reader getXSLOutput(String xml, String xmlURL, String encoding,
                                    Reader xslReader, String xslURL, ScriptingContext context)
                                                                                             throws IOException,
                                                                                             TransformerConfigurationException,
                                                                                             TransformerException {

    Reader xslOutput = null;
    // A registered hook replaces the built-in transform entirely; it receives the XML text, the
    // encoding and the stylesheet reader, and only a String in the first result slot is used.
    if (!xmlHook.isEmpty()) {
      Object[] args = new Object[] { xml, encoding, xslReader };
      try {
        Object[] ret = xmlHook.collect(args, context);
        if (ret[0] instanceof String) {
          xslOutput = new StringReader((String) ret[0]);
        }
      } catch (UserMethodException e) {
        // An interrupted hook is treated as cancellation, with no message and no log entry.
        if (!(e.getCause() instanceof InterruptedException)) {
          e
            .showMessage(XML_HOOK_NAME + " " + WebtoolConstants.get("failed3") + ": ");
          // Only a PathWalker context can log the failure; other contexts only see the shown
          // message.
          if (context instanceof PathWalker) {
            ((PathWalker) context).logFailure(e);
          }
        }
      }
    }
    else {
      // The transform result is buffered in memory and then wrapped in a reader for the caller.
      StringWriter resultWriter = new StringWriter();
      StreamResult target = new StreamResult(resultWriter);

      TransformerFactory tFactory = TransformerFactory.newInstance();
      // Secure processing is on, while the attribute below lets stylesheets reach external
      // stylesheets over the stylesheet's own protocol only. Processors without the attribute
      // throw IllegalArgumentException, which is ignored.
      tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      String protocol = "";
      try {
        protocol = new URL(xslURL).getProtocol();
      } catch (MalformedURLException e) {
        // no protocol, so no external stylesheets
      }
      try {
        tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, protocol);
      } catch (IllegalArgumentException e) {
        // attribute not supported by this implementation
      }
      // The stylesheet is read into a String so it can be re-parsed through createSource with its
      // own system id.
      String xslText = FileUtil.getContents(xslReader);
      // Giving the stylesheet its URL as system id lets relative xsl:import and xsl:include
      // references resolve against that URL; the document gets its page URL for the same reason.
      Transformer processor = tFactory.newTransformer(createSource(xslText, xslURL));
      processor.transform(createSource(xml, xmlURL), target);
      xslOutput = new StringReader(resultWriter.toString());
    }
    return xslOutput;
  }

  private static XMLReader createXMLReader() throws SAXException {
    // A new reader is built on each call, so no parser state is shared between the scan and the
    // two transform inputs.
    XMLReader reader = XMLReaderFactory.createXMLReader();
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    reader.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        // Any entity or DTD that still reaches the resolver is read as empty input instead of
        // being fetched.
        return new InputSource(new StringReader(""));
      }
    });
    return reader;
  }

  /**
   * The source is parsed with the same hardened reader, so the transformer sees the same entity
   * settings as the scan.
   */
  private static SAXSource createSource(String text, String systemId)
    throws TransformerConfigurationException {
    try {
      InputSource input = new InputSource(new StringReader(text));
      input.setSystemId(systemId);
      return new SAXSource(createXMLReader(), input);
    } catch (SAXException e) {
      // The SAXException is rewrapped so that callers only need to handle the transformer
      // exception types.
      throw new TransformerConfigurationException(e);
    }
  }

}

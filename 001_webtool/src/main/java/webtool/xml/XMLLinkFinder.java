/*
 * Extracts link targets from XML documents with a SAX parse and reports each one to a LinkConsumer
 * as an OtherLink. The constructor creates the reader and picks the element and attribute link
 * rules: from the preferences when the running app is a WebtoolApp, otherwise a newly built
 * XMLLinks. process installs one anonymous handler as entity resolver, content, error and DTD
 * handler. Its callbacks take the current line from the locator, then pass each system id,
 * stylesheet href or matched attribute on for reporting. The consumer field holds a value only
 * during one process call and is cleared in finally, so calls on one instance must not overlap.
 */
package webtool.xml;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExceptionWrapper;
import com.ellelia.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolPreferences;
import webtool.link.LinkConsumer;
import webtool.link.LinkReader;
import webtool.link.OtherLink;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.DataProvider;

public class XMLLinkFinder implements LinkReader {

    public XMLLinkFinder() {
        // If the SAX reader cannot be created, parser stays null, isReady returns false and
        // process parses nothing.
        try {
            parser = XMLReaderFactory.createXMLReader();
        } catch (SAXException e) {
            AppLogger.logException(e);
            parser = null;
        }

        App app = App.getApp();
        if (app instanceof WebtoolApp) {
            final WebtoolApp webtoolApp = (WebtoolApp) app;
            final WebtoolPreferences prefs = webtoolApp.getWebtoolPreferences();
            links = prefs.getXMLLinks();
        } else {
            links = new XMLLinks();
        }
    }

    /**
     * Holds the locator line recorded just before the most recent report, so it is meaningful
     * while the consumer is handling that link.
     */
    public int getLine() {
        return line;
    }

    public boolean isReady() {
        if (parser != null) {
            return true;
        } else {
            return false;
        }
    }


    //
    // Implementation
    //


    public void action(String s) {
        // SAX callbacks cannot throw InterruptedException, so it is wrapped here and unwrapped
        // back into InterruptedException in process. main overrides this method to print links
        // instead.
        try {
            consumer.useLink(s, OtherLink.type);
        } catch (InterruptedException e) {
            throw new ExceptionWrapper(e);
        }
    }

    //
    // LinkReader
    //


    public boolean appliesTo(MIMEType type) {
        if (type != null && type.isXML()) {
            return true;
        }

        return false;
    }

    public boolean appliesTo(WebItem item) {
        // A null MIME type makes this false.
        return (this.appliesTo(item.getMIMEType()));
    }


    public void process(LinkConsumer aConsumer,
                        DataProvider provider)
            throws InterruptedException, IOException {
        // With no encoding given, the SAX parser detects the encoding from the stream itself.
        this.process(aConsumer,
                     provider,
                     provider.getIdentifier(),
                     provider.getInputStream(null),
                     null);  // NEEDSWORK - encoding
    }


    public void process(LinkConsumer aConsumer,
                        Object systemId,
                        String name,
                        InputStream in,
                        String encoding)
            throws InterruptedException, IOException {
        // Stored in a field because the handler callbacks reach the consumer through action and
        // through links.process.
        consumer = aConsumer;

        try {
            DefaultHandler base = new DefaultHandler() {
                @Override
                public void setDocumentLocator(Locator loc) {
                    // Kept so that every callback can record the line of the construct it reports.
                    locator = loc;

                    super.setDocumentLocator(loc);
                }

                @Override
                public InputSource resolveEntity(String publicId,
                                                 String systemId)
                        throws SAXException {
                    // Each external entity's system id is reported as a link.
                    line = locator.getLineNumber();

                    action(systemId);

                    // The entity is reported as a link; its content is not loaded.
                    InputSource ret = new InputSource(new StringReader(""));
                    ret.setPublicId(publicId);
                    ret.setSystemId(systemId);

                    return ret;
                }

                @Override
                public void processingInstruction(String target, String data)
                        throws SAXException {
                    // Reads an href pseudo-attribute from processing-instruction data. For data
                    // `type="text/xsl" href = 'a.xsl'`, the scan starts just after "href", skips
                    // the space, sets reachedEquals at '=', takes the single quote as the
                    // delimiter and collects a.xsl until the closing quote.
                    final String HREF = NL_HREF;
                    int index = data.indexOf(HREF);

                    if (index >= 0) {
                        CharacterIterator it =
                                new StringCharacterIterator(data,
                                                            index + HREF.length());
                        boolean reachedEquals = false;
                        // Zero means the opening quote has not been seen yet.
                        char quote = (char) 0;
                        char c;
                        StringBuilder ref = new StringBuilder();

                        for (c = it.current(); c != CharacterIterator.DONE;
                             c = it.next()) {
                            if (reachedEquals) {
                                if (quote == (char) 0) {
                                    // Before the opening quote, characters that are neither
                                    // whitespace nor a quote are skipped and not collected.
                                    if (!Character.isWhitespace(c)) {
                                        if (c == '\'' || c == '"') {
                                            quote = c;
                                        }
                                    }
                                } else {
                                    // A quote preceded by a backslash does not end the value and
                                    // is appended like any other character.
                                    if (c == quote) {
                                        // Peek at the preceding character and restore the position
                                        char prev = it.previous();
                                        it.next();
                                        if (prev != '\\')
                                            break;
                                    }

                                    ref.append(c);
                                }
                            } else {
                                // Only whitespace may come between the name and '='. For
                                // "hrefx=..." the search still matches "href", then the 'x' ends
                                // the method without reporting anything. Only the first occurrence
                                // of "href" is examined.
                                if (!Character.isWhitespace(c)) {
                                    if (c == '=') {
                                        reachedEquals = true;
                                    } else {
                                        return;
                                    }
                                }
                            }
                        }

                        // If the value is never closed, the loop stops at DONE and the text
                        // collected so far is still reported.
                        line = locator.getLineNumber();

                        action(ref.toString().trim());
                    }
                }

                @Override
                public void startElement(String namespace,
                                         String localName,
                                         String qName,
                                         Attributes atts) {
                    // Checked once per element so that a long parse can be cancelled.
                    // Thread.interrupted clears the flag, and the wrapped exception carries the
                    // interruption out of the parser.
                    if (Thread.interrupted()) {
                        throw new ExceptionWrapper(new InterruptedException());
                    }

                    // Attribute matching and reporting are left to the link rules, which call the
                    // consumer directly.
                    if (!links.isEmpty()) {
                        try {
                            line = locator.getLineNumber();

                            links.process(namespace, localName, atts, consumer);
                        } catch (InterruptedException e) {
                            throw new ExceptionWrapper(e);
                        }
                    }
                }

                @Override
                public void notationDecl(String name,
                                         String publicId,
                                         String systemId) {
                    // Notation declarations and unparsed entity declarations both report their
                    // system ids.
                    line = locator.getLineNumber();

                    action(systemId);
                }

                public void unparsedEntityDecl(String name, String publicId,
                                               String systemId) {
                    line = locator.getLineNumber();

                    action(systemId);
                }
            };

            // When no parser exists, the method does nothing beyond clearing the consumer.
            if (parser != null) {
                parser.setEntityResolver(base);
                parser.setContentHandler(base);
                parser.setErrorHandler(base);
                parser.setDTDHandler(base);

                InputSource source = new InputSource(in);

                source.setEncoding(encoding);
                // Gives the parser a base against which relative system ids in the document can be
                // resolved.
                setSystemId(source, systemId);

                parser.parse(source);
            }
        } catch (ExceptionWrapper e) {
            // Only an interruption propagates to the caller. Any other wrapped cause is logged
            // through the firewall, and the method returns normally.
            Throwable t = e.getCause();

            if (t instanceof InterruptedException) {
                throw (InterruptedException) t;
            } else {
                AppLogger.firewall(NL_UNEXPECTED + Util.debugString(t));
            }
        } catch (SAXException e) {
            // Parse errors are logged and are not thrown to the caller.
            AppLogger.logException(e);
        } finally {
            // Cleared even when parsing fails, so a later process call starts without a stale
            // consumer.
            consumer = null;
        }
    }

    /**
     * Unwraps a ToolUsable first. For a DataProvider its URL is preferred over its File, a WebItem
     * contributes its base URL when it has one, and any other type is logged. A null id leaves the
     * source untouched.
     */
    public static void setSystemId(InputSource source, Object id) {
        if (id != null) {
            if (id instanceof ToolUsable) {
                id = ((ToolUsable) id).getSpecific();
            }

            if (id instanceof DataProvider) {
                final URL url =
                        (URL) ((DataProvider) id).getSpecific(URL.class);
                if (url != null) {
                    source.setSystemId(url.toString());
                } else {
                    final File file =
                            (File) ((DataProvider) id).getSpecific(File.class);
                    if (file != null) {
                        source.setSystemId(FileUtil.toURLString(file));
                    } else {
                        AppLogger.firewall(NL_UNEXPECTED_CASE
                                                   + id.getClass().getName());
                    }
                }
            } else if (id instanceof URL) {
                source.setSystemId(((URL) id).toString());
            } else if (id instanceof File) {
                source.setSystemId(FileUtil.toURLString((File) id));
            } else if (id instanceof WebItem) {
                final String url = ((WebItem) id).getBaseURL();
                if (url != null) {
                    source.setSystemId(url);
                }
            } else {
                if (id != null) {
                    AppLogger.firewall(NL_UNEXPECTED_CASE
                                               + id.getClass().getName());
                }
            }
        }
    }

    /**
     * Prints every link found in each file named on the command line, one "Got [link]" line per
     * link.
     */
    public static void main(String[] args) {
        try {
            XMLLinkFinder f = new XMLLinkFinder() {
                @Override
                public void action(String s) {
                    System.out.println(NL_GOT + s + "]");
                }
            };

            for (int i = 0; i < args.length; i++) {
                FileInputStream fis = new FileInputStream(args[i]);

                try {
                    f.process(null, null, null, fis, null);
                } finally {
                    fis.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only during process.
     */
    LinkConsumer consumer;
    XMLLinks links;
    protected XMLReader parser;
    Locator locator;
    /**
     * Updated from the locator immediately before each link is reported.
     */
    int line;

    private final static String NL_HREF = "href";
    private final static String NL_UNEXPECTED = "Unexpected: ";
    private final static String NL_UNEXPECTED_CASE = "Unexpected case: ";
    private final static String NL_GOT = "Got [";
}

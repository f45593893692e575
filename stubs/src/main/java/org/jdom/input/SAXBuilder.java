// Stand-in: shadows org.jdom.input.SAXBuilder of the served JDOM beta 7 (jdom:jdom:b7), adding
// setFeature(String, boolean) and setLexicalHandler(LexicalHandler), which the project calls and
// no published JDOM has beside the beta 7 API. The document is built by JDOM b7's own
// SAXHandler; written from the callers, not from JDOM code.
package org.jdom.input;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Builds a JDOM Document by parsing XML with a SAX parser.
 */
public class SAXBuilder
{
    private static final String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";

    private static final String DECLARATION_HANDLER = "http://xml.org/sax/properties/declaration-handler";

    /** Makes the JDOM nodes; the default factory when null. */
    protected JDOMFactory factory;

    private final String saxDriverClass;

    private boolean validate;

    private EntityResolver entityResolver;

    private DTDHandler dtdHandler;

    private ErrorHandler errorHandler;

    private XMLFilter xmlFilter;

    private LexicalHandler lexicalHandler;

    private boolean expandEntities = true;

    private boolean ignoringWhite;

    private final Map<String, Boolean> features = new LinkedHashMap<String, Boolean>();

    public SAXBuilder()
    {
        this(null, false);
    }

    public SAXBuilder(boolean validate)
    {
        this(null, validate);
    }

    /** A builder using the SAX driver class named (the JAXP default when null). */
    public SAXBuilder(String saxDriverClass)
    {
        this(saxDriverClass, false);
    }

    public SAXBuilder(String saxDriverClass, boolean validate)
    {
        this.saxDriverClass = saxDriverClass;
        this.validate = validate;
    }

    public void setFactory(JDOMFactory factory)
    {
        this.factory = factory;
    }

    public void setValidation(boolean validate)
    {
        this.validate = validate;
    }

    public void setErrorHandler(ErrorHandler errorHandler)
    {
        this.errorHandler = errorHandler;
    }

    public void setEntityResolver(EntityResolver entityResolver)
    {
        this.entityResolver = entityResolver;
    }

    public void setDTDHandler(DTDHandler dtdHandler)
    {
        this.dtdHandler = dtdHandler;
    }

    public void setXMLFilter(XMLFilter xmlFilter)
    {
        this.xmlFilter = xmlFilter;
    }

    /** Whether entity references are replaced by their text (true) or kept as EntityRef nodes. */
    public void setExpandEntities(boolean expand)
    {
        this.expandEntities = expand;
    }

    /** Whether whitespace in element-only content (known from a DTD) is dropped. */
    public void setIgnoringElementContentWhitespace(boolean ignoringWhite)
    {
        this.ignoringWhite = ignoringWhite;
    }

    /** Sets a SAX feature of the parser for the following builds. */
    public void setFeature(String name, boolean value)
    {
        features.put(name, Boolean.valueOf(value));
    }

    /**
     * A handler told of the lexical events (DTD, entities, CDATA, comments) of the following
     * builds, before the document builder sees them.
     */
    public void setLexicalHandler(LexicalHandler handler)
    {
        this.lexicalHandler = handler;
    }

    // ------------------------------------------------------------------ building

    /**
     * Parses the input. A parse error becomes a JDOMException whose message gives the line (the
     * exception adds its cause's message); unchecked exceptions of the handlers pass through unchanged.
     */
    public Document build(InputSource in) throws JDOMException
    {
        SAXHandler contentHandler = null;
        try {
            contentHandler = createContentHandler();
            configureContentHandler(contentHandler);
            XMLReader parser = createParser();
            configureParser(parser, contentHandler);
            parser.parse(in);
            return contentHandler.getDocument();
        } catch (RuntimeException e) {
            throw e;
        } catch (SAXParseException e) {
            String id = e.getSystemId();
            throw new JDOMException("Error on line " + e.getLineNumber() + (id == null ? "" : " of document " + id), e);
        } catch (SAXException e) {
            Exception inner = e.getException();
            if (inner instanceof RuntimeException) {
                throw (RuntimeException) inner;
            }
            throw new JDOMException("Error in building", e);
        } catch (Exception e) {
            throw new JDOMException("Error in building", e);
        }
    }

    public Document build(InputStream in) throws JDOMException
    {
        return build(new InputSource(in));
    }

    /** systemId resolves relative references of the document. */
    public Document build(InputStream in, String systemId) throws JDOMException
    {
        InputSource src = new InputSource(in);
        src.setSystemId(systemId);
        return build(src);
    }

    public Document build(Reader characterStream) throws JDOMException
    {
        return build(new InputSource(characterStream));
    }

    public Document build(Reader characterStream, String systemId) throws JDOMException
    {
        InputSource src = new InputSource(characterStream);
        src.setSystemId(systemId);
        return build(src);
    }

    public Document build(File file) throws JDOMException
    {
        try {
            return build(fileToURL(file));
        } catch (MalformedURLException e) {
            throw new JDOMException("Error in building", e);
        }
    }

    public Document build(URL url) throws JDOMException
    {
        return build(new InputSource(url.toExternalForm()));
    }

    /** Parses the document at a system id (a URI). */
    public Document build(String systemId) throws JDOMException
    {
        return build(new InputSource(systemId));
    }

    // ------------------------------------------------------------------ hooks for subclasses

    /** The handler that builds the document. */
    protected SAXHandler createContentHandler() throws Exception
    {
        return new SAXHandler(factory == null ? new DefaultJDOMFactory() : factory);
    }

    protected void configureContentHandler(SAXHandler contentHandler) throws Exception
    {
        contentHandler.setExpandEntities(expandEntities);
        contentHandler.setIgnoringElementContentWhitespace(ignoringWhite);
    }

    /** A namespace-aware parser, behind the XML filter when one is set. */
    protected XMLReader createParser() throws Exception
    {
        XMLReader parser;
        if (saxDriverClass != null) {
            parser = XMLReaderFactory.createXMLReader(saxDriverClass);
        } else {
            SAXParserFactory f = SAXParserFactory.newInstance();
            f.setNamespaceAware(true);
            f.setValidating(validate);
            parser = f.newSAXParser().getXMLReader();
        }
        if (xmlFilter != null) {
            XMLFilter last = xmlFilter;
            while (last.getParent() instanceof XMLFilter) {
                last = (XMLFilter) last.getParent();
            }
            last.setParent(parser);
            parser = xmlFilter;
        }
        return parser;
    }

    /** Connects the handlers and sets the features; subclasses may set more afterwards. */
    protected void configureParser(XMLReader parser, SAXHandler contentHandler) throws Exception
    {
        parser.setContentHandler(contentHandler);
        if (entityResolver != null) {
            parser.setEntityResolver(entityResolver);
        }
        parser.setDTDHandler(dtdHandler != null ? dtdHandler : contentHandler);
        parser.setErrorHandler(errorHandler != null ? errorHandler : new BuilderErrorHandler());
        LexicalHandler lexical = lexicalHandler == null ? contentHandler : new LexicalTee(lexicalHandler, contentHandler);
        setOptionalProperty(parser, LEXICAL_HANDLER, lexical);
        setOptionalProperty(parser, DECLARATION_HANDLER, contentHandler);
        parser.setFeature("http://xml.org/sax/features/namespaces", true);
        setOptionalFeature(parser, "http://xml.org/sax/features/namespace-prefixes", true);
        setOptionalFeature(parser, "http://xml.org/sax/features/validation", validate);
        for (Map.Entry<String, Boolean> e : features.entrySet()) {
            parser.setFeature(e.getKey(), e.getValue().booleanValue());
        }
    }

    private static void setOptionalProperty(XMLReader parser, String name, Object value)
    {
        try {
            parser.setProperty(name, value);
        } catch (SAXNotRecognizedException e) {
            // a parser without this handler still builds the elements
        } catch (SAXNotSupportedException e) {
            // as above
        }
    }

    private static void setOptionalFeature(XMLReader parser, String name, boolean value)
    {
        try {
            parser.setFeature(name, value);
        } catch (SAXNotRecognizedException e) {
            // the parser's default stays
        } catch (SAXNotSupportedException e) {
            // as above
        }
    }

    protected URL fileToURL(File file) throws MalformedURLException
    {
        return file.getAbsoluteFile().toURI().toURL();
    }

    /**
     * Passes each lexical event to the user's handler, then to the document builder.
     */
    private static final class LexicalTee implements LexicalHandler
    {
        private final LexicalHandler first;

        private final LexicalHandler second;

        LexicalTee(LexicalHandler first, LexicalHandler second)
        {
            this.first = first;
            this.second = second;
        }

        public void startDTD(String name, String publicId, String systemId) throws SAXException
        {
            first.startDTD(name, publicId, systemId);
            second.startDTD(name, publicId, systemId);
        }

        public void endDTD() throws SAXException
        {
            first.endDTD();
            second.endDTD();
        }

        public void startEntity(String name) throws SAXException
        {
            first.startEntity(name);
            second.startEntity(name);
        }

        public void endEntity(String name) throws SAXException
        {
            first.endEntity(name);
            second.endEntity(name);
        }

        public void startCDATA() throws SAXException
        {
            first.startCDATA();
            second.startCDATA();
        }

        public void endCDATA() throws SAXException
        {
            first.endCDATA();
            second.endCDATA();
        }

        public void comment(char[] ch, int start, int length) throws SAXException
        {
            first.comment(ch, start, length);
            second.comment(ch, start, length);
        }
    }
}

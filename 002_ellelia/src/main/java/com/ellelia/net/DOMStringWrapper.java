package com.ellelia.net;

import com.ellelia.api.internal.IDOMStringWrapper;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A wrapper for maintaining a document in both byte[] and DOM forms.
 * Constructed with only a DOM or string form, it is able to return the other form,
 * should it be requested.
 */
public class DOMStringWrapper implements IDOMStringWrapper {

    /** A DOM representation of the document; may be null if only the byte[] form is provided. */
    private Document _document;

    /** A byte[] representation of the document; will be null if only XML is provided. */
    private ByteStringWrapper _byteString;
    
    /** The character encoding for the document. */
    private final String _characterEncoding;

    /**
     * Constructor for XML-form document.
     * @param xml the XML document
     * @param characterEncoding character encoding
     */
    public DOMStringWrapper(Document xml, String characterEncoding) {
        // Only the DOM form is set; the byte form is serialized on first request.
        _document = xml;
        _characterEncoding = characterEncoding;
    }
    
    /**
     * Constructor for a document read from an input source.
     * @param xml the input source of the XML document
     * @throws IOException 
     * @throws SAXException 
     * @throws ParserConfigurationException 
     */
    public DOMStringWrapper(InputSource xml) throws IOException, ParserConfigurationException, SAXException {
        _document = XMLUtil.buildDocument(xml);
        // The encoding comes from the InputSource and may be null.
        _characterEncoding = xml.getEncoding();
    }
    
    /**
     * Constructor for a document that's still in byte[] or String form.
     * @param bytes The XML document in byte[] form
     */
    public DOMStringWrapper(ByteStringWrapper bytes) {
        _byteString = bytes;
        // The byte wrapper must be non-null; the DOM form is parsed from it on first request.
        _characterEncoding = _byteString.getCharacterEncoding();
    }

    /**
     * Constructor for a document in String form.
     * @param xml The XML document as a string
     * @param characterEncoding character encoding
     */
    public DOMStringWrapper(String xml, String characterEncoding) {
        this(new ByteStringWrapper(xml, characterEncoding));
    }

    /**
     * Get the byte[] version of the response, using the specified or system default charset.
     * @return ByteStringWrapper representation of the response
     */
    public ByteStringWrapper getByteStringWrapper() {
        // The serialized form is built once and cached, so DOM changes made after the first call
        // are not reflected in it.
        if (_byteString == null)
            _byteString = new ByteStringWrapper(XMLUtil.serializeRawDom(_document), _characterEncoding);
        return _byteString;
    }

    /**
     * Get the byte[] version of the document, using the specified charset if available or the system default otherwise.
     * @return the byte[] representation of the document
     */
    @Override
    public byte[] getBytes() {
        return getByteStringWrapper().getBytes();
    }

    /**
     * Get the String version of the document, using the specified charset if available or the system default otherwise.
     * @return the string representation of the document
     */
    @Override
    public String getString() {
        return getByteStringWrapper().getString();
    }

    /**
     * Get an InputStream to the byte[] version of the document, using the specified charset if
     * available or the system default otherwise.
     * @return the InputStream of the document
     */
    @Override
    public InputStream getInputStream() {
        return getByteStringWrapper().getInputStream();
    }
    
    @Override
    public Reader getReader() {
        return getByteStringWrapper().getReader();
    }

    /**
     * Get the Source version of the document: a DOM source if the DOM form is
     * present, otherwise a stream source over the string form.
     * @return the Source of the document
     */
    public Source getSource() {
        // The DOM form is preferred when present; otherwise the source reads the string form
        // rather than a parsed DOM.
        return _document != null ? new DOMSource(_document)
                : new StreamSource(getReader());
    }

	/**
     * Get the DOM form of the document, building it from the byte[] form if needed.
     * Returns null if the document could not be read.
     * @return the DOM Document of the body
     * @throws SAXException 
     * @throws ParserConfigurationException 
     */
    @Override
    public Document getDom() throws SAXException, ParserConfigurationException {
        // Parse errors propagate, but an I/O error is only logged and null is returned; since
        // _document stays null, the next call tries the parse again.
        if (_document == null) {
            try {
                _document = XMLUtil.buildDocument(_byteString.getReader());
            } catch (IOException e) {
                Logger.getLogger().error(e);
            }
        }
        return _document;
    }

	@Override
	public String getCharacterEncoding() {
		return _characterEncoding;
	}

    /**
     * Get the XML document as a String.
     * @return the XML document
     * @see java.lang.Object#toString()
     */
	@Override
    public String toString() {
		// This serializes the DOM when only the DOM form exists.
		return getByteStringWrapper().toString();
	}

	/**
	 * Return the "current" Object
	 */
	public Object getCurrentObject() {
		// Returns the form that already exists, preferring the DOM. Without a DOM the byte form
		// was given at construction, so nothing is converted.
		Object obj = _document;
		if (_document == null) {
			obj = getByteStringWrapper();
		}
		return obj;
	}
}

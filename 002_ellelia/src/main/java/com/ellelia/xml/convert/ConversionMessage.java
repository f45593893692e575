package com.ellelia.xml.convert;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.DOMStringWrapper;
import com.ellelia.xml.XMLUtil;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * <code>ConversionMessage</code> provides a facade over a <code>DOMStringWrapper</code> used during the execution of a
 * <code>ConversionStep</code>.
 * @see ConversionStep
 */
public class ConversionMessage {
	private final DOMStringWrapper _data;
	private final DataModel _dataModel;

	/**
	 * The string is wrapped together with the encoding it should be read and written with.
	 */
	public ConversionMessage(String data, String characterEncoding, DataModel dataModel) {
		this(new ByteStringWrapper(data, characterEncoding), dataModel);
	}

	public ConversionMessage(ByteStringWrapper data, DataModel dataModel) {
		this(new DOMStringWrapper(data), dataModel);
	}

	public ConversionMessage(Document data, DataModel dataModel) {
		// The encoding is taken from the document itself through XMLUtil rather than passed in.
		_data = new DOMStringWrapper(data, XMLUtil.getXmlEncoding(data));
		_dataModel = dataModel;
	}

	/**
	 * Keeps the given wrapper as is, so changes made through it elsewhere show in this message.
	 */
	public ConversionMessage(DOMStringWrapper data, DataModel dataModel) {
		_data = data;
		_dataModel = dataModel;
	}

	public byte[] getBytes() {
		return _data.getBytes();
	}

	public String getString() {
		return _data.getString();
	}

	@Override
	public String toString() {
		return _data.toString();
	}

	/**
	 * Returns the shared wrapper itself, not a copy.
	 */
	public DOMStringWrapper getDOMStringWrapper() {
		return _data;
	}

	public ByteStringWrapper getByteStringWrapper() {
		return _data.getByteStringWrapper();
	}

	public InputStream getInputStream() {
		return _data.getInputStream();
	}

	public Reader getReader() {
		return _data.getReader();
	}

	/**
	 * Returns the data model used to specify this data.
	 *
	 * @return the data model
	 */
	public DataModel getDataModel() {
		return _dataModel;
	}

	/**
	 * Returns a DOM of this message. If this message has not been converted to a DOM before, parse-time exceptions can
	 * be thrown during this call.
	 *
	 * @return a DOM of this message
	 * @throws SAXException
	 *             if a parse error occurs while converting this message to a DOM.
	 * @throws ParserConfigurationException
	 *             if a parser configuration error occurs while converting this message data to a DOM.
	 */
	public Document getDOM() throws SAXException, ParserConfigurationException {
		// Parsing happens here the first time, so callers that only need text should prefer
		// getString.
		return _data.getDom();
	}

	/**
	 * Returns a Trax source usable directly in JAXP components.
	 *
	 * @return a Trax source usable directly in JAXP components
	 */
	public Source getSource() {
		return _data.getSource();
	}

	/**
	 * Returns a wrapped document or <code>null</code> if not yet created.
	 *
	 * @return a wrapped document or <code>null</code> if not yet created
	 */
	public Document getWrappedDocument() {
		// Does not parse. Returns null unless the wrapper currently holds a Document, for example
		// after getDOM or when built from a Document.
		Object obj = _data.getCurrentObject();
		return obj instanceof Document ? (Document) obj : null;
	}

	/**
	 * Returns the encoding used in this document.
	 *
	 * @return the encoding used in this document
	 */
	public String getCharacterEncoding() {
		return _data.getCharacterEncoding();
	}
}

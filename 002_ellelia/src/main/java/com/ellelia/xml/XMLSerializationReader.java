/*
 * Reads serialized XML by pulling events from a StAX parser built over a character reader made
 * from the input stream, stopping only at start elements, end elements and the document end. A
 * three-valued state records whether the current start element is still unread, has been used by
 * the caller, or whether the parser sits on an end element. Callers read a name or attributes
 * while on a start element, call setUsedElement, then advance with positionToReadValue or
 * movePastEndElement. Reaching the document end leaves the state as it was.
 */
package com.ellelia.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class XMLSerializationReader {
	
	//Named states of the reader.
	private static enum ReaderState {UNUSED_START_ELEMENT, USED_START_ELEMENT, CLASS_END_ELEMENT};
	
	private Reader reader;
	private XMLStreamReader parser;
	
	/**
	 * Null until the constructor's first move sets it.
	 */
	private ReaderState state;
	
	XMLSerializationReader(InputStream in) throws IOException {
		try {
			this.reader = XMLSerializationUtil.createXMLSerializationReader(in);
			XMLInputFactory factory = XMLInputFactory.newInstance();
			//Do not resolve DTDs or external entities.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			parser = factory.createXMLStreamReader(reader);
			// Skips the document start and prolog so the parser rests on the root start element.
			moveToNextParserState();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}
	
	void positionToReadValue() throws IOException {
		try {
			// An unused start element is already the element to read, so it only advances past one
			// already consumed.
			if (state == ReaderState.USED_START_ELEMENT) {
				moveToNextParserState();
			}
				
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}
	
	String getCurrentElementName() throws IOException {
		int eventType = parser.getEventType();
		if ((eventType == XMLStreamConstants.START_ELEMENT) ||
			(eventType == XMLStreamConstants.END_ELEMENT)) {
			return parser.getLocalName();
		}
		throw new IOException("Reader must point at a start or end element to read an element name");
	}
	
	String getAttributeValue(String attrName) throws IOException {
		if (parser.getEventType() == XMLStreamConstants.START_ELEMENT) {		
			return parser.getAttributeValue(null, attrName);
		}
		throw new IOException("Reader must point at a start element to read an attribute value");
	}
	
	/**
	 * Reads the text content of the current element.
	 * @return The value between the current tag
	 * @throws IOException
	 */
	String getCurrentElementText() throws IOException {
		try {
			// Requires the parser to be on a start element with text-only content, and leaves it
			// on the matching end element.
			return parser.getElementText();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}
	
	void movePastEndElement() throws IOException {
		// An unread start element has not been entered yet, so there is nothing to move past.
		if (state != ReaderState.UNUSED_START_ELEMENT) {
			try {
				// From a used start element, one move reaches either its first child or its end
				// tag.
				if (state != ReaderState.CLASS_END_ELEMENT) {
					moveToNextParserState();
				}
				// If that move, or the prior state, is an end tag, one more move steps past it to
				// the next element.
				if (state == ReaderState.CLASS_END_ELEMENT) {
					moveToNextParserState();
				}
			} catch (XMLStreamException e) {
				throw new IOException(e);
			}
		}
	}
	
	private void moveToNextParserState() throws XMLStreamException {
		// Starting at zero forces at least one parser.next(), so the parser never stays on its
		// current event.
		int event = 0;
		while ((event != XMLStreamConstants.START_ELEMENT) &&
			   (event != XMLStreamConstants.END_ELEMENT) &&
			   (event != XMLStreamConstants.END_DOCUMENT)) {
			event = parser.next();
		}
		if (event == XMLStreamConstants.START_ELEMENT) {
			state = ReaderState.UNUSED_START_ELEMENT;
		} else if (event == XMLStreamConstants.END_ELEMENT) {
			state = ReaderState.CLASS_END_ELEMENT;
		}
	}
	
	void close() throws IOException {
		try {
			parser.close();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		} finally {
			// Runs even if closing the parser fails, because closing a StAX reader does not close
			// its underlying source.
			reader.close();
		}
	}
	
	void setUsedElement() {
		state = ReaderState.USED_START_ELEMENT;
	}
}

/*
 * Gives correlation code the request body as XML, either through a converter or by parsing the raw
 * body. A converter result is cached per message type id. The plain parse is cached in _doc, with
 * _readDoc marking that the attempt was made. Both public lookups try the converter first and fall
 * back to the raw body when there is no converter or it yields nothing.
 */
package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class AbstractMessageCorrelationPayload implements IMessageCorrelationPayload {
	private final Map<String, Document> _convertedDocs = new HashMap<String, Document> ();
	private Document _doc = null;
	private boolean _readDoc = false;
	
	private int _responseThinkTime;
	
	@Override
	public int getResponseThinkTime() {
		return _responseThinkTime;
	}
	@Override
	public void setResponseThinkTime(int responseThinkTime) {
		_responseThinkTime = responseThinkTime;
	}
	
	/**
	 * Returns a Document when a converter yields one, otherwise an InputSource over the raw body,
	 * or null when there is no body, so callers must handle both result types.
	 */
	@Override
	public Object getRequestBodyForXPath(ICorrelationXmlConverter xmlConverter) {
		Object ret = null;
		if (xmlConverter != null) {
			ret = getConvertedRequestBodyAsDoc(xmlConverter);
		}
		if (ret == null) {
			ByteStringWrapper request = getRequestBody();
			if (request == null) {
				return null;
			}
			
			ret = new InputSource(request.getReader());
		}
		return ret;
	}
	
	@Override
	public Document getRequestBodyAsDoc(ICorrelationXmlConverter xmlConverter) {
		Document ret = null;
		if (xmlConverter != null) {
			ret = getConvertedRequestBodyAsDoc(xmlConverter);
		}
		if (ret == null) {
			ret = getRequestBodyAsDoc();
		}
		return ret;
	}
	
	private Document getRequestBodyAsDoc() {
		if (_readDoc) {
			return _doc;
		}
		
		ByteStringWrapper request = getRequestBody();
		if (request == null) {
			_readDoc = true;
			return _doc;
		}
		
		// A zero-length body is not parsed and leaves _readDoc false, so each later call checks
		// the body again and returns null. A parse failure still sets _readDoc in finally, so the
		// parse is not retried and null is returned from then on.
		if (request.getByteLength() > 0) {
			try {
				_doc = XMLUtil.buildDocument(request.getReader());
			} catch (SAXException | ParserConfigurationException | IOException e) {
			} finally {
				_readDoc = true;
			}
		}
		return _doc;
	}
	
	private Document getConvertedRequestBodyAsDoc(ICorrelationXmlConverter xmlConverter) {
		Document ret = null;
		
		ByteStringWrapper request = getRequestBody();
		if (request == null) {
			return null;
		}
		
		String messageTypeId = xmlConverter.getMessageTypeId();
		if (_convertedDocs.containsKey(messageTypeId)) {
			return _convertedDocs.get(messageTypeId);
		}
		// A converter failure caches nothing, so the next call for the same message type tries the
		// conversion again.
		try {
			ret = xmlConverter.toXML(request);
			_convertedDocs.put(messageTypeId, ret);
		} catch (SAXException | ParserConfigurationException e) {
		}
		
		return ret;
	}
}

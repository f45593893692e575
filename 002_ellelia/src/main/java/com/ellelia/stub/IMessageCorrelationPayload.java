package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;

import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * IMessageCorrelationPayload interface is used to get the message correlation data
 * to do correlation evaluation on the stub side, it provides the headers and messageBody of original
 * message.
 * 
 */

public interface IMessageCorrelationPayload
{

	/**
	 * Returns a map which stores the headers of a message
	 * 
	 * @return the stored headers which has the format of map
	 */
	public abstract Map<String, String> getHeaders();

	/**
	 * Returns original message body
	 * 
	 * @return the message body
	 */
	public abstract ByteStringWrapper getRequestBody();

	/**
	 * Get the request body in a form usable for XPath evaluation.
	 * 
	 * @param converter the converter that how to XML will be converted into a Document
	 * @return the format based on Xpath syntax which could be Document or String. It depends on the
	 *         implementation of converter class.
	 */
	public abstract Object getRequestBodyForXPath(ICorrelationXmlConverter converter);

	/**
	 * Get converted DOM document from byte array
	 * 
	 * @param converter the converter that how to XML will be converted into a Document
	 * @return the DOM document
	 */
	public abstract Document getRequestBodyAsDoc(ICorrelationXmlConverter converter);
	
	/**
	 * Returns response think time.
	 */
	int getResponseThinkTime();

	/**
	 * Set response think time (in ms).
	 * 
	 * @param thinkTime
	 *        Response think time.
	 */
	void setResponseThinkTime(int thinkTime);
	
	/**
	 * Passed in by the caller so one payload can be parsed according to each transport. toXML
	 * throws SAXException when the body cannot be parsed as XML, and ParserConfigurationException
	 * when a parser cannot be created.
	 */
	public static interface ICorrelationXmlConverter {
		/**
		 * Provides a valid XML Document (DOM) that represents the body
		 * based on the transport mechanism and any necessary decoding from Base64
		 * into the native format.  The request body will may be converted to
		 * a different structure depending on whether the converter will return
		 * an XML representation to be used in XPath evaluations or the original
		 * request to be used in string-based evaluations.
		 */
		public Document toXML(ByteStringWrapper requestBody)
			throws SAXException, ParserConfigurationException;
		
		/**
		 * Returns message type id that is responsible for representing the message
		 * during HTML and XML rendering including tag names and icons.  If this method
		 * returns null, then no message type specific transformations should occur.
		 */
		public String getMessageTypeId();
	}
}

package com.ellelia.xml.convert;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

/**
 * Makes the SAX handlers that the conversion strategies write their XML through: the events sent
 * to the handler build the given result.
 */
public final class TransformerHandlerFactory {

	private TransformerHandlerFactory() {
	}

	/**
	 * @param result - where the XML goes, a DOMResult for example
	 * @param encoding - the encoding recorded for the XML; may be null
	 */
	public static TransformerHandler createTransformerHandler(Result result, String encoding)
			throws TransformerConfigurationException {
		TransformerFactory factory = TransformerFactory.newInstance();
		if (!factory.getFeature(SAXTransformerFactory.FEATURE)) {
			throw new TransformerConfigurationException(SAXTransformerFactory.FEATURE);
		}
		TransformerHandler handler = ((SAXTransformerFactory) factory).newTransformerHandler();
		Transformer transformer = handler.getTransformer();
		if (encoding != null) {
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		}
		handler.setResult(result);
		return handler;
	}
}

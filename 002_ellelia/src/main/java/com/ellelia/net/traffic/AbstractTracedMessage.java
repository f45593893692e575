package com.ellelia.net.traffic;

import com.ellelia.net.DOMStringWrapper;
import com.ellelia.xml.XMLUtil;

import java.util.List;

/**
 * TracedMessage is responsible for containing information on request or response
 * transmitted through an invocation. In addition to <code>ICustomMessage</code> it contains
 * the XML message, when the message is not XML, but contains XML or contains
 * datamodel path.
 *
 * <p> Title: Soatest</p>
 */
public abstract class AbstractTracedMessage implements ITracedMessage {

	protected DOMStringWrapper _xmlMsg;
	protected List<String> _xmlDataModelPath;

	/**
	 * Parses the body lazily and caches the result. A set data model path blocks the parse. A body
	 * that is not XML yields null and is checked again on each call.
	 */
	@Override
	public DOMStringWrapper getXmlMessage() {
		if (_xmlMsg != null) {
			return _xmlMsg;
		}

		// There is no message set, let us see if there is data model path
		if ((_xmlDataModelPath == null) && XMLUtil.isGoodXML(getBodyString(), false)) {
			// Then: There is probably a XML message in the body.
			_xmlMsg= new DOMStringWrapper(getBodyString(), getCharacterEncoding());
		}
		return _xmlMsg;
	}

	@Override
	public List<String> getDataModelPath() {
		return _xmlDataModelPath;
	}

	@Override
	public void setConvertedXmlMessage(DOMStringWrapper message) {
		// Replaces any cached parse. Null lets the next getXmlMessage parse the body again.
		_xmlMsg= message;
	}

	@Override
	public void setDataModelPath(List<String> modelPath) {
		_xmlDataModelPath= modelPath;
	}

}

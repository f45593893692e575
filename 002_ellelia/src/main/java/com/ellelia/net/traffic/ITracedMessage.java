package com.ellelia.net.traffic;

import com.ellelia.api.ICustomMessage;
import com.ellelia.net.DOMStringWrapper;

import java.util.List;

/**
 * This interface contains information on the transmitted event. For instance, for HTTP transport this is the
 * information regarding the HTTP Message that was sent through the HTTP request/response.
 *
 * <p> Title: Soatest</p>
 */
public interface ITracedMessage extends ICustomMessage {

	/**
	 * @return the destination or target operation name of the operation for transport.
	 */
	String getDestination();

	/**
	 * <p>
	 * This methods will return the String representation of the source of the message.
	 * </p>
	 *
	 * <p>
	 * For WSDL-mode, this will contain WSDL url, when the probing of the traffic starts.
	 * </p>
	 *
	 * <p>
	 * For JMS mode, this will contain the source from which the message was send. If the source of the message was not
	 * set, this will contain "".
	 * </p>
	 *
	 * <p>
	 * For MQ mode this will contain the MQ QUEUE from which the message was send. If the source of the message was not
	 * set, this will contain "".
	 * </p>
	 *
	 * <p>
	 * For HTTP, this will contain HOST, PORT and PATH part of URI, if the file given to the PROTOCOL provider is an
	 * HTTP stream
	 * </p>
	 *
	 * @deprecated
	 * @return the url, or queue from which the message was send or received.
	 */
	@Deprecated
	String getSource();

	/**
	 * For HTTP, this will be the path to SOAP action.
	 */
	String getSoapAction();

	/**
	 * For HTTP, this will be the path to operation.
	 */
	String getOperationName();

	/**
	 * Check if there is a message that can be viewed by the user.
	 */
	boolean hasMessage();

	/**
	 * This method will return a XML Message parsed out from the body. It may be possible that the creation of the
	 * message failed, when such case will happen, this method will return null.
	 *
	 * @return XML Message, based on BodyString, NULL if the creation of the message failed.
	 */
	DOMStringWrapper getXmlMessage();

	/**
	 * Sets the XML representation of this message.
	 *
	 * @param message the XML representation
	 */
	void setConvertedXmlMessage(DOMStringWrapper message);

	/**
	 * This will return a list of data model names if such exists.
	 *
	 * @return The list of names of datamodel path in the traffic message.
	 */
	List<String> getDataModelPath();

	/**
	 * Sets the list of datamodel path in the traffic message.
	 *
	 * @param modelPath the path to the data model nodes
	 */
	void setDataModelPath(List<String> modelPath);
}

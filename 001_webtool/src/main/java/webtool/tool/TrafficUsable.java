package webtool.tool;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.tool.ToolUsable;

import webtool.mime.MIMEType;

/**
 * Implemented by tool controls that use HTTP traffic.
 */
public interface TrafficUsable extends ToolUsable {
	/**
	 * @return String endpoint - reponse address
	 */
	String getEndpoint();
	
	/**
	 * @return String header - request
	 */
	String getRequestHeader();
	
	/**
	 * @return body - request, the entity enclosed in the request message
	 */
	ByteStringWrapper getRequestBody();
	
	/**
	 * @return the request content type, such as 
	 *    "application/soap; charset=UTF-8".
	 */
	MIMEType getRequestMIMEType();
	
	/**
	 * @return String header - response
	 */
	String getResponseHeader();
	
	/**
	 * @return body - response, the entity enclosed in the response message
	 */
	ByteStringWrapper getResponseBody();
	
	/**
	 * @return the response content type, such as 
	 *    "application/soap; charset=UTF-8".
	 */
	MIMEType getResponseMIMEType();
}

package com.ellelia.starter.message;

/**
 * This request asks a Starter to establish a reverse connection with this Factory's
 * locating ServerSocket.
 */
public class RequestReverse extends Request {
	
	/**
	 * Takes no parameters. The whole message is <request code='reverse'/>.
	 */
	public void construct() throws RequestConstructionException {
		StringBuffer sb = new StringBuffer("<request ");
		sb.append(CODE_ATTR_TAG).append("='reverse'");
		sb.append("/>");
		message = sb.toString();
	}
}

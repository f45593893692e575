/*
 * Builds the locate request, which carries the host and port of the caller's listening socket and
 * its GUI mode. It renders the whole framed message to bytes for sending in a datagram.
 */
package com.ellelia.starter.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This request asks a Starter to respond with its
 * properites, such as installed COM's.
 */
public class RequestLocate extends Request {
	
	protected String host;
	protected int port;
	protected String appMode;
	
	public RequestLocate(String host, int port, String appMode) {
		this.host = host;
		this.port = port;
		this.appMode = appMode;
	}
	
	/**
	 * Yields, for example, <request code='locate' host='pc1' port='6769' mode='...'/>.
	 */
	public void construct() throws RequestConstructionException {
		StringBuffer sb = new StringBuffer("<request ");
		sb.append(CODE_ATTR_TAG).append("='locate'");
		sb.append(" host='").append(host).append("'");
		sb.append(" port='").append(String.valueOf(port)).append("'");
		sb.append(" mode='").append(appMode).append("'");
		sb.append("/>");
		message = sb.toString();
	}

	/**
	 * construct() must run first. Each call renders header and body again into a fresh array, with
	 * attachment size 0, and logs the request again.
	 */
	public byte[] getBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return out.toByteArray();
	}
}

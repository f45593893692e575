package webtool.tool;

/**
 * Implemented by tools that use HTTP traffic.
 */

public interface TrafficAwareTool extends WsdlAwareTool {
	
	/**
	* Returns the request header lines.
	* EXAMPLE: 
	* GET /sicstus/mail/inbox HTTP/1.1\r\n
	* Host: www.sics.se\r\n
	* User-Agent: SICStus Prolog Agent/0.9\r\n
	*
	* @return  String of request header lines
	*/
	String getRequestHeaderValue();

	/**
	 * Returns the response header lines.
	 * EXAMPLE:
	 * Content-Length: 28015\r\n
	 * Accept-Ranges: bytes\r\n
	 * ETag: "0405fb6346eec41:c5b"\r\n
	 * Last-Modified: Tue, 27 Mar 2007 22:13:21 GMT\r\n
	 * Connection: close\r\n
	 * Date: Thu, 05 Apr 2007 21:29:29 GMT\r\n
	 * Content-Type: text/html; charset=utf-8\r\n
	 * Server: IIS\r\n
	*
	* @return  String of response header lines
	*/
	String getResponseHeaderValue();	
}

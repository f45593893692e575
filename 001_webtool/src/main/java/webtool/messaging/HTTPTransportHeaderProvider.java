package webtool.messaging;

public interface HTTPTransportHeaderProvider {
	
	/**
	 * Gets the HTTP method used for this request.
	 */
	public String getHTTPMethod();

	/**
	 * Provides an URL parameter String that should be appended to the
	 * request URL.  Returns <code>null</code> if no URL parameters
	 * should be included with the request.
	 */
	public String getURLParametersToString();
	
	/**
	 * Gets the contetn length of the HTTP request body
	 * @return Length of request body in bytes.
	 * @throws Exception
	 */
    public long getContentLength() throws Exception;

    /**
     * Gets the content type header
     * @return A string with the content type. If <code>null</code>, no content type
     * header is included in the HTTP headers.
     */
    public String getContentType();
    
    /**
     * Gets the SOAP action header
     * @return A string with the SOAP action. If <code>null</code>, no SOAP action
     * header is included in the HTTP headers.
     */
    public String getSOAPAction();

    /**
     * constructContentLengthLine subtracts 2 from the Content-Length when this, removeMIMECRLF and
     * a multipart body all apply.
     */
    public boolean sendingSwA();

    public boolean removeMIMECRLF();
}

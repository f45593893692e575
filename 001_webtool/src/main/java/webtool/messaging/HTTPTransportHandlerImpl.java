package webtool.messaging;

import com.ellelia.data.DataSourceException;
import com.ellelia.tool.BatchContext;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * Only the target URL, content type, content length and the SwA and MIME CRLF flags hold state.
 * Every other member returns a fixed value or discards its argument.
 */
public class HTTPTransportHandlerImpl implements HTTPTransportHandler {

	private String _targetUrl;
	private String _contentType;
    private long _contentLength;
    private boolean _sendingSwA;
    private boolean _removeMIMECRLF;
    
	@Override
	public String getTargetURL() {
        return _targetUrl;
	}
    
    public void setTargetURL(String targetUrl){
        this._targetUrl = targetUrl;
    }
    
	/**
	 * Gets the timeout value in seconds.
	 * 
	 * @return always 0.
	 */
	@Override
	public int getTimeout() {
		// The timeout is always 0, and setTimeout keeps nothing.
		return 0;
	}

	/**
	 * Sets the timeout value in seconds.
	 * 
	 * @param timeout the timeout value in seconds.
	 */
	@Override
	public void setTimeout(int timeout) {
	}

	/**
	 * Get the BatchContext, may be null if we are running in an application. 
	 * @return the batch context.
	 */
	@Override
	public BatchContext getBatchContext() {
		return null;
	}

	/**
	 * Get the request headers that will be sent to the host.
	 * @return header map set for the request, or null if not available.
	 */
	@Override
	public Map<?, ?> getRequestHeaders() {
		// Null, as the interface allows when no header map is available.
		return null;
	}

	/**
	 * Delete the stored status code. This is so future testcases, accessors,
	 * etc., will know there wasn't a status code associated with the most
	 * recent testcase. If a status code has not been handled properly by all
	 * accessors, stale status may be used.
	 */
	@Override
	public void removeStatusCode() {
	}

	/**
	 * Get the status code associated with the most recent output of data.
	 * 
	 * @return int the status code.
	 */
	@Override
	public int getStatusCode() {
		// The status code is always 0, and the status setters keep nothing.
		return 0;
	}

	/**
	 * Set the status code to that in the object parameter.
	 * 
	 * @param code A String, Number, or otherwise that holds the status code.
	 */
	@Override
	public void setStatusCode(Object code) {
	}

	/**
	 * Get the status message associated with the most recent output of data (ex:
	 * "Moved Permanently" for 301 or "Not Found" for 404
	 * 
	 * @return String the status message.
	 */
	@Override
	public String getStatusMessage() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * Set the status message that has the status code, and message. This can be
	 * "404 Not Found" or "OK"
	 * 
	 * @param statusMessage the status message.
	 */
	@Override
	public void setStatusMessage(String statusMessage) {
	}

	/**
	 * Set the headers of the request.
	 * 
	 * @param headers String containing all the headers.
	 */
	@Override
	public void setRequestHTTPHeaders(String headers) {
	}

	/**
	 * Set the content type of the response.
	 * 
	 * @param contentType what the content type is set to.
	 */
	@Override
	public void setResponseContentType(String contentType) {
	}

	/**
	 * Has been set to whether or not the data that is coming back is chunked.
	 * 
	 * @param isChunked
	 *            Whether or not the responded data is chunked.
	 */
	@Override
	public void setResponseIsChunked(boolean isChunked) {
	}

	/**
	 * Set the headers of the response.
	 * 
	 * @param headers String containing all the headers.
	 */
	@Override
	public void setResponseHTTPHeaders(String headers) {
	}

	/**
	 * Set the current test part's headers to match those of the SOAP part.
	 * Since these parts live inside MIME parts, they aren't directly
	 * accessible. This makes them directly accessible by the time the send
	 * request runs.
	 * 
	 * @throws Exception
	 */
	@Override
	public void setSoapPartAttachmentHeaders() throws Exception {
	}

	/**
	 * Handles the actual sending of the request off to the receiver (i.e. the
	 * host which we're publishing a message to).
	 * 
	 * @param m_output an OutputStream containing the message to send.
	 * @exception IOException
	 */
	@Override
	public void handleInput(OutputStream m_output) throws IOException {
	}

	/**
	 * Handles the cookies contained in the given headers.
	 *
	 * @param headers a Hash containing the headers.
	 */
	@Override
	public void handleCookies(Hashtable<String, String> headers) {
	}

	/**
	 * Gets the preloaded (user-defined) cookies data with host, path and
	 * expires as key, and cookies key-value nap pairs as value.
	 * @return Map in which host name, path and expiration date constitute
	 *      the key. Cookie-related variables from CookieManager are associated 
	 *      with the corresponding references.
	 * @throws DataSourceException
	 */
	@Override
	public Map<String, Map<String, String>> getUserDefinedCookies() throws DataSourceException {
		// Null, meaning no user-defined cookies are provided.
		return null;
	}

	/**
	 * Indicates whether auto-loaded header values take precedence over user-defined ones. 
	 * @return Returns True if user-defined header values are to be overwritten by 
	 * auto-loaded ones. Otherwise auto-loaded values will be considered default and will
	 * not override user-defined values.
	 */
	@Override
	public boolean headerWasPreloaded() {
		// False, so auto-loaded header values never override user-defined ones.
		return false;
	}
	
	/**
	 * Supports use_transport_level_cookies property.
	 * @return Whether to use settings from TransportLevelCookieManager (HTTPConnector property).
	 */
	@Override
	public boolean useTransportCookies() {
		return false;
	}
	
	/**
	 * Supports reset_cookies_each_test_case property.
	 * @return Whether to reset cookies when test case is started.
	 */
	@Override
	public boolean getResetCookies() {
		return false;
	}

	/**
	 * Processes the response (for reporting purposes) after the request is sent
	 * to the receiver (i.e. the remote host which the message was published to)
	 * from the publisher (this transport object, means
	 * <code>{@link webtool.messaging.HTTPTransportHandler}</code>).
	 * 
	 * @param response the response bytes.
	 * @param returnCode the response status code.
	 * @param contentType the content type of the response.
	 * @param contentLocation the content location of the response.
	 * @param ignore401 whether authentication errors should be ignored in favor of a retry with new credentials 
	 * @param ignore407 whether proxy authentication errors should be ignored in favor of a retry with new credentials
	 * @param moreResponseData informs this transport handler that more response data is expected, which can only 
	 * 			be received after
	 * 			 {@link HTTPTransportHandler#handleInput(OutputStream)} is called.
	 */
	@Override
	public void processHTTPResponse(byte[] response, int returnCode,
			String contentType, String contentLocation, boolean ignore401, boolean ignore407, boolean moreResponseData)
			throws Exception {
	}

	@Override
	public int getAuthType(URL url) {
		return 0;
	}

	@Override
	public String getUsername(URL url, int type) {
		// A null user name means NTLM and Digest produce no Authorization header.
		return null;
	}

	@Override
	public String getPassword(URL url, int type) {
		return null;
	}

	@Override
	public String getPrincipal() {
		return null;
	}

	@Override
	public String getHTTPMethod() {
		// Always POST. This value goes into the request line and into Digest headers.
		return "POST";
	}

	@Override
	public String getURLParametersToString() {
		// Null leaves the request URL unchanged.
		return null;
	}

	@Override
	public long getContentLength() throws Exception {
		// 0 until setContentLength is called. The value is written to Content-Length as given.
		return _contentLength;
	}

    public void setContentLength(long contentLength) throws Exception{
    	_contentLength = contentLength;
	}
	
	@Override
	public String getContentType() {
        // Null until set, in which case no Content-Type line is written.
        return _contentType;
	}

    public void setContentType(String contentType){
        _contentType = contentType;
	}
	
	/**
	 * Null means no SOAPAction line is written.
	 */
	@Override
	public String getSOAPAction() {
		return null;
	}

	@Override
	public boolean sendingSwA() {
		return _sendingSwA;
	}
	
	public void setSendingSwA(boolean sendingSwA){
		_sendingSwA = sendingSwA;
	}

	/**
	 * When this and removeMIMECRLF are both true for a multipart body, the Content-Length written
	 * is 2 less than getContentLength.
	 */
	@Override
	public boolean removeMIMECRLF() {
		return _removeMIMECRLF;
	}
	
	public void setRemoveMIMECRLF(boolean removeMIMECRLF){
		_removeMIMECRLF = removeMIMECRLF;
	}
	
}

package webtool.messaging;

import com.ellelia.data.DataSourceException;
import com.ellelia.tool.BatchContext;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * Interface needed to enable the communication between HTTPTransport object and
 * other Object.
 * 
 *
 */
public interface HTTPTransportHandler extends HTTPTransportAuthenticationProvider,
		HTTPTransportHeaderProvider {
	
	/**
	 * Get the target URL.
	 * 
	 * @return target URL.
	 */
	public String getTargetURL();

	/**
	 * Gets the timeout value in seconds.
	 * 
	 * @return timeout value in seconds.
	 */
	public int getTimeout();

	/**
	 * Sets the timeout value in seconds.
	 * 
	 * @param timeout the timeout value in seconds.
	 */
	public void setTimeout(int timeout);
	
	/**
	 * Get the BatchContext, may be null if we are running in an application. 
	 * @return the batch context.
	 */
	public BatchContext getBatchContext();

	/**
	 * Get the request headers that will be sent to the host.
	 * @return header map set for the request, or null if not available.
	 */
	public Map<?, ?> getRequestHeaders();

	/**
	 * Delete the stored status code. This is so future testcases, accessors,
	 * etc., will know there wasn't a status code associated with the most
	 * recent testcase. If a status code has not been handled properly by all
	 * accessors, stale status may be used.
	 */
	public void removeStatusCode();

	/**
	 * Get the status code associated with the most recent output of data.
	 * 
	 * @return int the status code.
	 */
	public int getStatusCode();

	/**
	 * Set the status code to that in the object parameter.
	 * 
	 * @param stat A String, Number, or otherwise that holds the status code.
	 */
	public void setStatusCode(Object stat);

	/**
	 * Get the status message associated with the most recent output of data (ex:
	 * "Moved Permanently" for 301 or "Not Found" for 404
	 * 
	 * @return String the status message.
	 */
	public String getStatusMessage();

	/**
	 * Set the status message that has the status code, and message. This can be
	 * "404 Not Found" or "OK"
	 * 
	 * @param statusMessage the status message.
	 */
	public void setStatusMessage(String statusMessage);

	/**
	 * Set the headers of the request.
	 * 
	 * @param headers String containing all the headers.
	 */
	public void setRequestHTTPHeaders(String headers);

	/**
	 * Set the content type of the response.
	 * 
	 * @param contentType what the content type is set to.
	 */
	public void setResponseContentType(String contentType);

	/**
	 * Has been set to whether or not the data that is coming back is chunked.
	 * 
	 * @param isChunked
	 *            Whether or not the responded data is chunked.
	 */
	public void setResponseIsChunked(boolean isChunked);

	/**
	 * Set the headers of the response.
	 * 
	 * @param headers String containing all the headers.
	 */
	public void setResponseHTTPHeaders(String headers);

	/**
	 * Set the current test part's headers to match those of the SOAP part.
	 * Since these parts live inside MIME parts, they aren't directly
	 * accessible. This makes them directly accessible by the time the send
	 * request runs.
	 * 
	 * @throws Exception
	 */
	public void setSoapPartAttachmentHeaders() throws Exception;

	/**
	 * Handles the actual sending of the request off to the receiver (i.e. the
	 * host which we're publishing a message to).
	 * 
	 * @param m_output an OutputStream containing the message to send.
	 * @exception IOException
	 */
	public void handleInput(OutputStream m_output) throws IOException;

	/**
	 * Handles the cookies contained in the given headers.
	 * 
	 * @param headerHolder a Hash containing the headers.
	 */
	public void handleCookies(Hashtable<String, String> headerHolder);

	/**
	 * Gets the preloaded (user-defined) cookies data with host, path and
	 * expires as key, and cookies key-value nap pairs as value.
	 * @return Map in which host name, path and expiration date constitute
	 *      the key. Cookie-related variables from CookieManager are associated 
	 *      with the corresponding references.
	 * @throws DataSourceException
	 */
	public Map<String, Map<String, String>> getUserDefinedCookies() throws DataSourceException;

	/**
	 * Indicates whether auto-loaded header values take precedence over user-defined ones. 
	 * @return Returns True if user-defined header values are to be overwritten by 
	 * auto-loaded ones. Otherwise auto-loaded values will be considered default and will
	 * not override user-defined values.
	 */
	public boolean headerWasPreloaded();
	
	/**
	 * Supports use_transport_level_cookies property.
	 * @return Whether to use settings from TransportLevelCookieManager (HTTPConnector property).
	 */
	public boolean useTransportCookies();
	
	/**
	 * Supports reset_cookies_each_test_case property.
	 * @return Whether to reset cookies when test case is started.
	 */
	public boolean getResetCookies();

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
	public void processHTTPResponse(byte[] response, int returnCode,
			String contentType, String contentLocation, boolean ignore401, boolean ignore407, boolean moreResponseData) throws Exception;
}

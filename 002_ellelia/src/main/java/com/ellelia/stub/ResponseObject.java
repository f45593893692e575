package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * Class used for interim response storage, giving/directing headers usually sent via ResponseOutput,
 * to be sent out later by the container
 *
 */
public class ResponseObject {
    private ByteStringWrapper response;
    private ByteArrayOutputStream outputStream;
    /**
     * -1 means no status was set. ResponseObjectUtil then leaves the container's default status.
     */
    private int status = -1;
    private String statusMessage;
    private String contentType;
    /**
     * -1 means unknown. Only positive lengths are applied to the HTTP response.
     */
    private int contentLength = -1;
    private boolean oneWay = false;
    private Hashtable<String, IStubHeaderProvider> additionalHeaders = new Hashtable<String, IStubHeaderProvider>();

    /**
     * Get the response
     *
     * @return  The response
     */
    public ByteStringWrapper getResponse() {
    	// The bytes are taken from the stream once, using the platform default charset, and
    	// cached. Writes made after the first call are not seen. A value from setResponse takes
    	// precedence over the stream.
    	if(response == null && outputStream != null) {
            response = new ByteStringWrapper(this.outputStream.toByteArray(),
                Charset.defaultCharset().name());
    	}

        return response;
    }

    /**
     * Set the response
     *
     * @param   response    The response
     */
    public void setResponse(ByteStringWrapper response) {
        this.response = response;
    }

    /**
     * Add a new response header
     *
     * @param   provider    IStubHeaderProvider instance
     */
    public void addResponseHeader(IStubHeaderProvider provider) {
        if (provider != null) {
            // Providers are keyed by type, so a second provider of the same type replaces the
            // first. Hashtable rejects a null type with a NullPointerException.
            additionalHeaders.put(provider.getType(), provider);
        }
    }

    /**
     * Return response headers
     *
     * @return  Hashtable containing IStubHeaderProvider objects keyed by header type.
     */
    public Hashtable<String, IStubHeaderProvider> getAdditionalHeaders() {
        // Callers get the live table, so changes to it affect this object.
        return additionalHeaders;
    }

    /**
     * Return a specific response header object
     *
     * @param   type    A string that specifies the header type
     * @return  IStubHeaderProvider object for the indicated header.  Null if no such key.
     */
    public IStubHeaderProvider getStubHeaderProvider(String type) {

        IStubHeaderProvider ret = null;

        if (type != null) {
            ret = additionalHeaders.get(type);
        }

        return ret;
    }

    /**
     * Create a new OuputStream object
     *
     * @return  The output stream
     */
    public OutputStream getOutputStream() {
    	// Each call starts a new buffer and discards anything written to a previously returned
    	// stream.
    	outputStream = new ByteArrayOutputStream();
        return outputStream;
    }

    /**
     * Get the HTTP response status
     *
     * @return  The HTTP response status
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * Set the HTTP response code
     *
     * @param   status  The status
     *
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Sets an HTTP status code and the actual HTTP status message.
     *
     */
    public void setStatus(int status, String message) {
        this.status = status;
        this.statusMessage = message;
    }

    /**
     * Get the HTTP status message that is paired with an HTTP status code
     *
     * @return  The response's status message
     */
    public String getStatusMessage() {
    	return statusMessage;
    }

    /**
     * Get the content type of the response
     *
     * @return  The content type
     */
    public String getContentType() {
        return this.contentType;
    }

    /**
     * Set the response's content type
     *
     * @param   contentType The content type
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Get the content length of the response
     *
     * @return  The content length
     */
    public int getContentLength() {
        return contentLength;
    }

    /**
     * Set the content length of the response
     *
     * @param   contentLength  The content length
     */
    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * Get the request type of one-way or request-response
     *
     * @return  Whether or not the request is one-way. 
     */
    public boolean getOneWay() {
    	return oneWay;
    }

    /**
     * Set the request type to one-way
     *
     * @param  oneWay If the request is one-way 
     */
    public void setOneWay(boolean oneWay) {
    	this.oneWay = oneWay;
    }
}

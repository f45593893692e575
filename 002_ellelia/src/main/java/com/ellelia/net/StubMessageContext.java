package com.ellelia.net;

import java.util.HashMap;
import java.util.Map;

public class StubMessageContext<T> {

    // The contents of the HTTP response.
    private ByteStringWrapper response;

    // Response header properties.
    private Map<String, T> additionalHeaders = new HashMap<String, T>();

    // HTTP status code, e.g. 404.
    private int status = -1;

    // HTTP status message, e.g. "Not Found".
    private String statusMessage;

    // the content length header of the response
    private int contentLength;

    // the content type header of the response
    private String contentType;

    // the xml output document for failed response
    private String failureOutputXML;

    // asset name
    private String virtualAssetName;

    // asset id
    private String virtualAssetId;

    // responder name
    private String responderName;

    private String iteration;
    private String dataSourceName;
    private int dataSourceRow;

    public StubMessageContext() {
        super();
    }

    public ByteStringWrapper getResponse() {
        return response;
    }

    public void setResponse(ByteStringWrapper response) {
        this.response = response;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public Map<String, T> getAdditionalHeaders() {
        return additionalHeaders;
    }

    public void setAdditionalHeaders(Map<String, T> additionalHeaders) {
        this.additionalHeaders = additionalHeaders;
    }

    public int getContentLength() {
        return this.contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFailureOutputXML(String errorOutputXML) {
        this.failureOutputXML = errorOutputXML;
    }

    public String getFailureOutputXML() {
        return failureOutputXML;
    }

    /**
     * @return the responder name
     */
    public String getResponderName() {
        return responderName;
    }

    /**
     * @param responderName
     *            the responderName to set
     */
    public void setResponderName(String responderName) {
        this.responderName = responderName;
    }

    /**
     * @return the virtualAssetName
     */
    public String getVirtualAssetName() {
        return virtualAssetName;
    }

    /**
     * @return the virtualAssetId
     */
    public String getVirtualAssetId() {
        return virtualAssetId;
    }

    /**
     * @param name the virtualAssetName to set
     */
    public void setVirtualAssetName(String name) {
        virtualAssetName = name;
    }

    /**
     * @param id the virtualAssetId to set
     */
    public void setVirtualAssetId(String id) {
        this.virtualAssetId = id;
    }
    
    
    /**
     * @param iterationDescription the iteration description
     */
    public void setIterationDescription(String iterationDescription) {
        this.iteration  = iterationDescription;
    }

    /**
     * @return the iteration description
     */    
    public String getIterationDescription() {
        return this.iteration;
    }


    /**
     * @param dataSourceName
     *            the dataSourceName to set
     */
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /**
     * @param dataSourceRow
     *            the dataSourceRow to set
     */
    public void setDataSourceRow(int dataSourceRow) {
        this.dataSourceRow = dataSourceRow;
    }

    /**
     * @return the dataSourceName
     */
    public String getDataSourceName() {
        return this.dataSourceName;
    }

    /**
     * @return the dataSourceRow
     */
    public int getDataSourceRow() {
        return this.dataSourceRow;
    }


}

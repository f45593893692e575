package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.HttpProxyTransportMessage;
import com.ellelia.net.StubMessageContext;
import com.ellelia.net.TransportMessage;

import java.util.Map;

/**
 * Message Session
 */
public abstract class MessageSession implements MessageErrorHandler, Constants
{
    /**
     * Once this has content, handling will not replace it with the response body.
     */
    private String responseError;

     private MessageErrorHandler messageErrorHandler;

    /**
     * The managers for the Virtual Asset being executed on a particular batch iteration
     */
	protected IStubBatchContext stubBatchContext;

    // maps to router key
    protected String routerKey = "$";

    protected StubMessageContext<?> stubMessageContext;

    // indicates if this message came from a sql responder.  This flag is provided for EventListeners to take into
    // account when reacting to a sql responder message.
    protected boolean _sqlResponder = false;

    protected String _responseHeaders;
    
    protected String _requestOrigin;
    protected String _responseOrigin;
    
    protected Map<String, Object> contextMap;
    
    /**
     * Set once at construction; handling measures the responder delay from this time.
     */
    protected long _requestReceiveTime;
    
    /**
     * meh must not be null, because logException and logMessage delegate to it without a check.
     */
    public MessageSession(MessageErrorHandler meh)
    {
        this.messageErrorHandler = meh;
        _requestReceiveTime = System.currentTimeMillis();
    }

    /**
     * Key used in selecting the appropriate Responder
     * @return String
     * @throws StubException
     */
    public abstract String getStubName() throws StubException;

    public abstract Map<String, String> getHeaders();

    public abstract String getHeadersAsString();

    public abstract byte[] getRequest() throws StubException;

    public abstract TransportMessage getRequestTransportMessage() throws StubException;

    public abstract String getCharacterEncoding();

    public abstract Object getRequestMessageObj();

    /**
     * Each call builds a new payload over this session, and the payload reads the request from the
     * session every time it is asked.
     */
    public MessageSessionCorrelationPayload getMessageCorrelationPayload()
    {
        return new MessageSessionCorrelationPayload(this);
    }

    public String getResponderName()
    {
    	return stubMessageContext == null ? null : stubMessageContext.getResponderName();
    }
    
    public void setStubMessageContext(StubMessageContext<?> smc)
    {
    	this.stubMessageContext = smc;
    }
    
    /**
     * Null until a StubMessageContext is attached, and handling attaches one only when routers
     * were found.
     */
    public ByteStringWrapper getResponse()
    {
    	ByteStringWrapper ret = null;
    	if(stubMessageContext != null)
    		ret = stubMessageContext.getResponse();
    	return ret;
    }
    
    /**
     * The lookup uses the exact key "Content-Type". It finds the header only if the map from
     * getHeaders uses that spelling or matches keys regardless of case.
     */
    public String getContentType()
    {
        String ret = null;
        Map<String, String> headers = getHeaders();
        if(headers != null)
        	ret = headers.get("Content-Type");
        return ret;
    }

    // Implements MessageErrorHandler

    /**
     * Logs an exception that occurs during processing a request
     * 
     * @param e -
     *            the exception
     */
    public final void logException(Exception e)
    {
        messageErrorHandler.logException(e);
    }

    /**
     * Logs a message that occurs during processing a request
     * 
     * @param msg
     */
    public final void logMessage(String msg)
    {
        messageErrorHandler.logMessage(msg);
    }

    public String getResponseError()
    {
        return responseError;
    }

    public void setResponseError(String responseError)
    {
        this.responseError = responseError;
    }
    
    /**
     * Returns null without a context or a format. The cast assumes the context's additional
     * headers map holds IStubHeaderProvider values.
     */
    public IStubHeaderProvider getAdditionalHeaders(String responseFormat)
    {
    	IStubHeaderProvider ret = null;
    	if(stubMessageContext != null)
    	{
    		if(responseFormat != null)
    		{
                Map<String, IStubHeaderProvider> headers =
                	(Map<String, IStubHeaderProvider>)stubMessageContext.getAdditionalHeaders();
                ret = headers.get(responseFormat);
    		}
    	}
    	return ret;
    }

    
    /**
     * Returns the proper 'message' contents from a Null stub
     * @return String
     */
    public abstract String getNullStubMessage();

    /**
     * @return XML data describing a failure that may have occurred in an active iteration within a batch test
     */
    public String getFailureOutputXML()
    {
    	if(stubMessageContext != null)
    		return stubMessageContext.getFailureOutputXML(); 
		return null;
    }
    
    public String getRouterKey()
    {
        return routerKey;
    }

    public void setRouterKey(String stubName)
    {
        this.routerKey = stubName;
    }

    public String getVirtualAssetName()
    {
        return stubMessageContext == null ? null : stubMessageContext.getVirtualAssetName();
    }

    public String getVirtualAssetId()
    {
        return stubMessageContext == null ? null : stubMessageContext.getVirtualAssetId();
    }
    
    public String getIterationDescription()
    {
        return stubMessageContext == null ? null : stubMessageContext.getIterationDescription();
    }

    public String getDataSourceName()
    {
        return stubMessageContext == null ? null : stubMessageContext.getDataSourceName();
    }

    /**
     * Returns 0 when no context is attached.
     */
    public int getDataSourceRow()
    {
        return stubMessageContext == null ? 0 : stubMessageContext.getDataSourceRow();
    }
   
    /**
     * Sets a flag indicating whether this message is processed by a sql responder.
     * @param isSql
     */
    public void setSqlResponder(boolean isSql)
    {
        this._sqlResponder = isSql;
    }
    
    /**
     * Flag indicating whether the message has been processed by a sql responder.
     * @return
     */
    public boolean isSqlResponder()
    {
        return this._sqlResponder;
    }

    public IStubBatchContext getStubBatchContext()
    {
        return stubBatchContext;
    }

    public void setStubBatchContext(IStubBatchContext smces)
    {
        this.stubBatchContext = smces;
    }
      
    public String getResponseHeadersAsString()
    {
    	return _responseHeaders;
    }
    
    public void setResponseHeaders(String headers)
    {
        this._responseHeaders = headers;
    }
    
    
    /**
     * A missing encoding defaults to UTF-8 and a missing body to an empty array, so the message
     * always has a body. Headers and origin may be null.
     */
    public TransportMessage getResponseTransportMessage() throws StubException
    {
    	String ce = getCharacterEncoding();
    	if(ce == null)
    		ce = "UTF-8";
    	byte[] response = null;
    	ByteStringWrapper bsw = getResponse();
    	if(bsw != null)
    		response = bsw.getBytes();
    	if(response == null)
    		response = new byte[0];
    	return new HttpProxyTransportMessage(getResponseHeadersAsString(), new ByteStringWrapper(response, ce), getResponseOrigin());
    }
    
    public String getRequestOrigin()
    {
        return _requestOrigin;
    }
    public void setRequestOrigin(String origin)
    {
        this._requestOrigin = origin;
    }
    public String getResponseOrigin()
    {
        return _responseOrigin;
    }
    public void setResponseOrigin(String origin)
    {
        this._responseOrigin = origin;
    }
    
    public Map<String, Object> getContextMap()
    {
        return contextMap;
    }
    public void setContextMap(Map<String, Object> map)
    {
        this.contextMap = map;
    }
    
    public long getRequestReceiveTime()
    {
        return this._requestReceiveTime;
    }
    
}

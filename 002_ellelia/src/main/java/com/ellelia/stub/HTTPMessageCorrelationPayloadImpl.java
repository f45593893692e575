package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;

import java.util.Map;

/**
 * The correlation mechanism payload for an HTTP message. 
 */
public class HTTPMessageCorrelationPayloadImpl
  extends AbstractMessageCorrelationPayload
  implements IHTTPMessageCorrelationPayload
{
  /**
   * Every field keeps the reference passed to the constructor without copying it, so later changes
   * by the caller show through the getters.
   */
  private Map<String, String> _headers;
  private ByteStringWrapper _request;
  /**
   * Each parameter name maps to all of its values.
   */
  private Map<String, String[]> _urlParams;
  private String _requestURI;
  private String _requestMethod;
  
  /**
   * No argument is checked; nulls are stored as given.
   */
  public HTTPMessageCorrelationPayloadImpl(
    Map<String, String> headers, 
    ByteStringWrapper request, 
    Map<String, String[]> urlParams,
    String requestURI,
    String requestHttpMethod )
  {
    super();
    _headers = headers;
    _request = request;
    _urlParams = urlParams;
    _requestURI = requestURI;
    _requestMethod = requestHttpMethod;
  }
  
  /**
   * Returns the headers received in the message. 
   * 
   * @return the headers.
   */
  public Map<String, String> getHeaders()
  {
    return _headers;
  }
  
  /**
   * Returns the contents of the request, as the virtual responder received it. 
   *  
   * @return the contents of the request.
   */
  public ByteStringWrapper getRequestBody()
  {
    return _request;
  }
  
  /**
   * Returns the URL parameters from the url associated to that request.
   * 
   * @return the URL parameters from the url associated to that request.
   */
  public Map<String, String[]> getUrlParameters()
  {
    return _urlParams;
  }
  
  /**
   * 
   * @return the request URI for the request that actually invoked the responder
   */
  public String getRequestURI()
  {
    return _requestURI;
  }
  
  /**
   * 
   * @return the HTTP method for the request that actually invoked the responder
   */
  public String getMethod()
  {
    return _requestMethod;
  }
    
}

/*
 * Sends one request for a MessagingClient and feeds the response back into the tool's batch
 * context, acting as the callback object that the HTTP transport queries while it sends. invoke
 * either passes the request to a TransportSender supplied by the client or runs the built-in HTTP
 * transport. Only the HTTP path stores the batch context, request wrapper, content type, router
 * and transport in fields. The transport then reads those fields back through the callbacks:
 * content type and length, credentials, SOAPAction, cookies and body bytes. Responses return
 * through processHTTPResponse, which deconstructs the MIME message, reports an event, checks the
 * status code and saves the connection data, so invoke must run before any of these callbacks.
 */
package webtool.messaging;

import com.ellelia.api.Context;
import com.ellelia.data.DataSourceException;
import com.ellelia.event.EventLoggerProvider;
import com.ellelia.event.MessageEvent;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.LoggingOutputStream;
import com.ellelia.net.URLUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.OutputProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.KeyValuePair;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import webtool.app.SOAPConstantsInterface;
import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.data.NameValueProperties;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.mime.MIMETypeUtil;
import webtool.security.Authentication;
import webtool.tool.ErrorOutputBatchContext;
import webtool.traffic.NamedObjectUsable;

public class MessagingClientConfig implements MessagingOutputProviderUser, HTTPTransportHandler, SOAPConstantsInterface
{
  /**
   * Written by setContentType between the MIME type and the charset for textual types, e.g.
   * "text/xml" followed by "; charset=" and "UTF-8".
   */
  public static final String NL_HEADER_CHARSET = "; charset=";

  /**
   * If this marker appears in the client's additional content-type values, getSOAPAction returns
   * null so that no second SOAPAction is sent in a header.
   */
  private static final String NL_ACTION = "action=";

  private MessagingClient messagingClient;
  private TransportProperties transportProperties;
  private SoapLogConfiguration logConfig;
  private RequestWrapper requestWrapper;
  /**
   * Set by the transport through setStatusMessage and passed to the client's response-code check
   * in checkHTTPResponseCode.
   */
  private String statusMessage;
  /**
   * Resolved on each HTTP invoke; it is returned as the target URL and used as the key under which
   * user-defined cookies are stored and read.
   */
  private String router;
  /**
   * Assigned only on the HTTP path of invoke, so callbacks that read it see null until then and
   * after a call that goes through a TransportSender.
   */
  private MessagingToolContext messagingBatchContext;
  /**
   * Complete Content-Type header value built by setContentType and returned to the transport by
   * getContentType.
   */
  private String contentType;
  /**
   * Copied from the client at construction and replaceable through setTimeout; the TransportSender
   * path copies it into the batch context.
   */
  private int timeout;
  /**
   * Created anew on each HTTP invoke and null before the first one, a case that getStatusCode and
   * timeoutOccurred both check.
   */
  private HTTPTransport httpTransport;

  /**
   * The transport properties and timeout are read once here, so a later change to the client's
   * timeout is seen only if setTimeout is called.
   */
  public MessagingClientConfig(MessagingClient messagingClient, SoapLogConfiguration logConfig)
  {
    this.messagingClient = messagingClient;
    this.logConfig = logConfig;
    this.transportProperties = messagingClient.getTransportProperties();
    this.timeout = getTimeout(messagingClient);
  }

  /**
   * Casts the client's timeout to int and turns any non-positive value into zero, e.g. -5 becomes
   * 0 while 30000 stays 30000.
   */
  private int getTimeout(MessagingClient messagingClient)
  {
    int intTimeout = (int) messagingClient.getTimeout();
    if(intTimeout <= 0)
    {
      // 0 value should be infinite timeout
      return 0;
    }
    return intTimeout;
  }

  /**
   * A non-null TransportSender from the client takes the request directly; otherwise the built-in
   * HTTP transport is used, with the batch context kept for its callbacks.
   */
  public void invoke(RequestWrapper requestWrapper,
                     MessagingToolContext bc,
                     Context context) throws InterruptedException, IOException, DetailedMessageException {
    TransportSender sender = messagingClient.getTransportSender(logConfig, bc);
    if (sender != null) {
      invokeOverTransportSender(sender, requestWrapper.getRequest(), bc);
    } else {
      // Must be set before invokeOverHTTP, because setContentType and the transport callbacks
      // resolve values against messagingBatchContext.
      this.messagingBatchContext = bc;
      invokeOverHTTP(requestWrapper, bc);
    }
  }

  /**
   * When test events are enabled, a "Request sent" event is put into the traffic map before
   * sending and reported afterwards. The reply bytes and charset are then handed to
   * MIMEMessageDeconstructor, and a "Response received" event follows. With a null context, the
   * timeout, events and response handling are all skipped.
   */
  private void invokeOverTransportSender(TransportSender sender, ByteStringWrapper request, MessagingToolContext bc) throws DetailedMessageException {
    MessageEvent messageEvent = null;
    if (bc != null) {
      bc.setTimeout(getTimeout());
    
      if (EventLoggerProvider.isTestEventsEnabled()){
        messageEvent = new MessageEvent("Request sent", bc.getRouterURL());
        NamedObjectUsable nou = (NamedObjectUsable)bc.getTraffic();
        nou.put("Request sent",  messageEvent);
      }
    }
    ByteStringWrapper response = sender.invoke(request, bc);
  
    // messageEvent can only be non-null when bc was non-null, so reporting through bc here needs
    // no separate null check.
    if(messageEvent != null){
      bc.report(messageEvent);
    }
    
    if (bc != null && response != null) {
      bc.setResponseCharEncoding(response.getCharacterEncoding());
      // An empty content type is passed because the sender returns only bytes and a character
      // encoding, not header values.
      MIMEMessageDeconstructor.deconstructResponse(response.getBytes(), bc, ""); 
      
      // The response event is always created here, but it is stored and reported only when test
      // events are enabled.
      messageEvent = new MessageEvent("Response received", bc.getRouterURL());
      
      if (EventLoggerProvider.isTestEventsEnabled()){
        NamedObjectUsable nou = (NamedObjectUsable)bc.getTraffic();
        nou.put("Response received",  messageEvent);
        bc.report(messageEvent);
      }
    }
  }

  /**
   * The request content type comes from the context first and from the client's MIME type second.
   * It is written back so that later stages see the same value. The router is then resolved, a
   * transport is built with the URL parameters and invoked, and each failure is wrapped in a
   * DetailedMessageException whose message and detail depend on the exception type.
   */
  private void invokeOverHTTP(RequestWrapper requestWrapper, MessagingToolContext bc) throws DetailedMessageException {
    this.requestWrapper = requestWrapper;
      
    String requestContentType = null;
    if ( bc != null )
    {
      requestContentType = bc.getRequestContentType();
    }
  
    if (null == requestContentType)
    {
      MIMEType requestMIMEType = messagingClient.getRequestMIMEType();
      if (requestMIMEType != null)
      {
        requestContentType = requestMIMEType.toString();
      }
    }
    
    if ( bc != null )
    {
      bc.setRequestContentType(requestContentType);
    }
    
    // The request's own character encoding is passed so that the declared charset matches the body
    // bytes the transport will send.
    setContentType(requestContentType, requestWrapper.getRequest().getCharacterEncoding());
  
    router = messagingClient.getRouter(bc);
  
    if ( bc != null )
    {
      bc.setRouterURL(router);
    }
  
    httpTransport = HTTPTransportUtil.initHTTPTransport(this, transportProperties, logConfig, messagingClient.getURLParams(bc), bc);
  
    try
    {
      httpTransport.invoke(false);
    }
    catch (UnknownHostException e)
    {
      throw new DetailedMessageException(e, WebtoolConstants.get("unknown.host.compound",
              e.getMessage()), "");
    }
    catch (InvocationTargetException e) {
      String message = MessagingClientConfigUtil.getInvocationExceptionMessage(e);
      throw new DetailedMessageException(e, message, "");
    }
    catch (MalformedURLException mue)
    {
      throw new DetailedMessageException(mue, ExceptionUtil.handleMalformedURLException(mue), WebtoolConstants.get("please.check.endpoint"));
    }
    catch (SocketException e)
    {
      throw new DetailedMessageException(e,
                                         ExceptionUtil.handleSocketException(e),
                                         MessagingConstants.get("connection.error.detailed.message"));
    }
    catch (Exception e)
    {
      // A DetailedMessageException raised inside the transport is rethrown as it is, so it is not
      // wrapped twice. SocketTimeoutException is not a SocketException, so it reaches this catch
      // rather than the one above, where it gets the timeout detail message.
      if (e instanceof DetailedMessageException) throw (DetailedMessageException)e;
      if (e instanceof SocketTimeoutException) throw new DetailedMessageException(e, ExceptionUtil.getRootMessage(e), MessagingConstants.get("socket.timed.out"));
      
      throw new DetailedMessageException(e, ExceptionUtil.getRootMessage(e), "");
    }
  }

  /**
   * The type is appended first, then any non-blank additional values with no separator, then a
   * charset for text types. For example, "text/xml" with encoding "UTF-16" gives "text/xml;
   * charset=UTF-16", and a blank encoding falls back to the client's character encoding. With a
   * null type, only the additional values remain and no charset is added.
   */
  private void setContentType(String type, String encoding)
  {
    StringBuilder buff = new StringBuilder();
    if (type != null)
    {
      buff.append(type);
    }
    String addContentType = messagingClient.getAdditionalContentTypeValues(messagingBatchContext);
    if (addContentType != null && addContentType.trim().length() > 0)
    {
      buff.append(addContentType);
    }
    
    if(StringUtil.hasContent(type) && MIMETypeUtil.getMimeType(type).isText()) {
      buff.append(NL_HEADER_CHARSET);
      buff.append(StringUtil.hasContent(encoding) ? encoding : messagingClient.getCharacterEncoding());
    }
    
    contentType = buff.toString();
  }

  /**
   * determine the mime type for the response
   * @return mime type of reply
   */
  public MIMEType getOutputType(String responseContentType)
  {
    // A null response content type yields TEXT_XML; a type the MIME manager does not recognise is
    // downgraded to TEXT_PLAIN.
    MIMEType  outputType = MIMEType.TEXT_XML;
    if ( responseContentType != null )
    {
      MIMEManager manager = MIMEManager.getDefault();
  
      outputType = manager.getType(responseContentType);
      if ( outputType ==  MIMEType.CONTENT_UNKNOWN )
      {
        outputType = MIMEType.TEXT_PLAIN;
      }
    }
    return outputType;
  }

  /**
   * Finds errors in a string of outputs
   */
  public boolean findErrors(String input, MIMEType mime, boolean option)
  {
    return false;
  }

  public boolean acceptsHTML()
  {
    return true;
  }

  public String getName()
  {
    return messagingClient.getName();
  }

  public String getRouter(ErrorOutputBatchContext bc)
  {
    return messagingClient.getRouter(bc);
  }

  public com.ellelia.tool.OutputProvider getTool()
  {
    // The cast requires the client to also implement OutputProvider; otherwise a
    // ClassCastException is thrown at run time.
    return (OutputProvider) messagingClient;
  }

  public boolean isOneWay() {
    return transportProperties.getOneWay();
  }

  public boolean isUsingJMS() {
    // True when either of the two queue-based transport flags is set on the transport properties.
    if(transportProperties.isJMSTransport() || transportProperties.isSonicMQTransport()) {
      return true;
    }
    else {
      return false;
    }
  }
  
  public boolean expectsSOAP()
  {
    // SOAP is expected exactly when the HTTP transport is the one configured.
    return transportProperties.isHTTPTransport();
  }

  /**
   * Give chance to transform the newly received response body from raw bytes.
   *
   * @param responseBody   byte array containing response
   * @param mayHaveAttach indicate if there are possible attachments in the response
   * @return object representing response body after preprocessing
   */
  public Object transformResponse(ByteStringWrapper responseBody, String contentType, boolean mayHaveAttach)
  {
    return responseBody;
  }

  /**
   * Pass through exceptions if needed.
   *
   * @param t Throwable to process
   */
  public void processException(Throwable t) throws InterruptedException
  {
    // no-op
  }

  public String getTargetURL()
  {
    return router;
  }

  /**
   * Get the SOAPAction that should be sent in the SOAP HTTP header based on configuration
   *
   * @return the SOAP action suitable for the HTTP header
   */
  public String getSOAPAction()
  {
    if (!messagingClient.shouldSendSoapAction())
    {
      return null;
    }

    // These are the same values setContentType appended to the Content-Type header, so an action
    // already present there suppresses the separate header.
    String contentTypeStr = messagingClient.getAdditionalContentTypeValues(messagingBatchContext);
    // cannot have two SOAPActions sent
    if (contentTypeStr != null && contentTypeStr.indexOf(NL_ACTION) != -1)
    {
      return null;
    }
    // check the headers for a SOAPAction header and use it
    return getSelectedHTTPProperties().getHeader("SOAPAction", messagingBatchContext);
  }

  /**
   * @return timeout
   */
  public int getTimeout()
  {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  private Authentication getAuthentication() {
     return messagingClient.getTransportProperties().getAuthentication();
  }

  public int  getAuthType(URL url)
  {
    // The URL is ignored; 0 is returned when the transport properties hold no authentication.
    int ret = 0;
    Authentication authentication = getAuthentication();
    if (authentication != null)
    {
       ret = authentication.getAuthType();
    }
    return ret;
  }

  /**
   * Get the principal name from the authentication service.
   */
  public String getPrincipal()
  {
    String ret = null;
    Authentication authentication = getAuthentication();
    // only set principal if Use Authentication is checked
    if (authentication != null)
    {
      // The value is resolved against the batch context even when authentication is off, but it is
      // returned only when useAuth is set, and an empty string becomes null.
      String principal = authentication.getService().getValue(messagingBatchContext);
      if(authentication.getUseAuth())
      {
        ret = StringUtil.equals(principal, "") ? null : principal;
      }
    }
    return ret;
  }

  public String getUsername(URL url, int type)
  {
    String ret = null;
    Authentication authentication = getAuthentication();
    if (authentication != null)
    {
      // Follows the same rule as getPrincipal: the value is returned only when useAuth is set, and
      // an empty value becomes null.
      String username = authentication.getUsername().getValue(messagingBatchContext);
      if(authentication.getUseAuth())
      {
        ret = StringUtil.equals(username, "") ? null : username;
      }
    }
    return ret;
  }

  public String getPassword(URL url, int type)
  {
    String ret = null;
    Authentication authentication = getAuthentication();
    if (authentication != null)
    {
      // Follows the same rule as getUsername; the URL and auth type arguments play no part in the
      // result.
      String password = authentication.getPassword().getValue(messagingBatchContext);
      if(authentication.getUseAuth())
      {
        ret = StringUtil.equals(password, "") ? null : password;
      }
    }
    return ret;
  }

  public String getHTTPMethod()
  {
    return transportProperties.getHTTPMethod();
  }

  public long getContentLength()
  {
    // Reports the byte length of the request stored by invokeOverHTTP, so it is meaningful only
    // after invoke has taken the HTTP path.
    if (requestWrapper == null)
    {
      AppLogger.firewall("Request message must first be set by call to invoke");
    }
    return requestWrapper.getByteLength();
  }

  public String getContentType()
  {
    return contentType;
  }

  public BatchContext getBatchContext()
  {
    return messagingBatchContext;
  }

  public Map<?, ?> getRequestHeaders()
  {
    return null;
  }

  public void removeStatusCode()
  {
    // no-op
  }

  public void setStatusMessage(String msg)
  {
    statusMessage = msg;
  }

  public String getStatusMessage()
  {
    return statusMessage;
  }

  public void setStatusCode(Object o)
  {
    // no-op
  }

  public int getStatusCode()
  {
    // 0 is returned before any HTTP invoke; after one, the value is the transport's return code.
    if (httpTransport == null) return 0;
    return httpTransport.getReturnCode();
  }

  public void setResponseHTTPHeaders(String headers)
  {
    // Both header setters write to the context stored on the HTTP path of invoke.
    messagingBatchContext.setResponseHTTPHeaders(headers);
  }

  public void setRequestHTTPHeaders(String headers)
  {
    messagingBatchContext.setRequestHTTPHeaders(headers);
  }

  public void setSoapPartAttachmentHeaders()
  {
    //not needed for this implementation
  }

  /**
   * Build the URL query string from the URL parameters
   */
  public String getURLParametersToString()
  {
    // Each key and non-null value is URL-encoded as UTF-8, and pairs are joined with "&". A null
    // value emits the key alone, e.g. (id,"7") and (flag,null) give "id=7&flag". The result is
    // empty when URL parameters are unsupported or none are configured.
    StringBuilder url = new StringBuilder();

    if(messagingClient.supportsURLParams())
    {
      List<KeyValuePair<String, String>> urlParameters = messagingClient.getURLParams(messagingBatchContext);
      if( (urlParameters != null) && (!urlParameters.isEmpty()) )
      {
        Iterator<KeyValuePair<String, String>> it = urlParameters.iterator();
        KeyValuePair<String, String> pair;
        String value;
        while (it.hasNext())
        {
          pair = it.next();
          url.append(URLUtil.encode(pair.getKey(), "UTF-8"));
          value = pair.getValue();
          if(value != null)
          {
            url.append("=");
            url.append(URLUtil.encode(value, "UTF-8"));
          }
          if (it.hasNext())
          {
            url.append("&");
          }
        }
      }
    }
    return url.toString();
  }

  public void handleInput(OutputStream m_output) throws IOException
  {
    if(HTTPMethod.shouldSendBody(getHTTPMethod()) && requestWrapper == null)
    {
      AppLogger.firewall("Request message must first be set by call to invoke");
    }
    // The body bytes come from the wrapper stored by invokeOverHTTP; a LoggingOutputStream
    // receives them through writeToMainStreamOnly rather than write.
    byte[] bytes = requestWrapper.getBytes();
    if (m_output instanceof LoggingOutputStream)
    {
      ((LoggingOutputStream) m_output).writeToMainStreamOnly(bytes);
    }
    else
    {
      m_output.write(bytes);
    }
  }

  public void handleCookies(Hashtable<String,String> inCookies)
  {
  }

  /**
   * Handles any user-defined cookies included in this test case
   */
  public Map<String,Map<String,String>> getUserDefinedCookies() throws DataSourceException
  {
    // Each configured cookie value is resolved against the batch context and stored under the
    // router with type "Cookie". The cookies for that same router are then returned.
    NameValueProperties cookies = messagingClient.getCookieParams();
    CookiePot pot = new CookiePot();
    Iterator<NameValuePair> it = cookies.iterator();
    while(it.hasNext())
    {
      NameValuePair cookie = it.next();
      String name = cookie.getName();
      String value = cookie.getValue(messagingBatchContext);
      pot.putCookie(router, name, value, "Cookie");
    }
    return pot.getCookies(router);
  }

  public boolean headerWasPreloaded()
  {
    return messagingClient.headerWasPreloaded();
  }

  public boolean useTransportCookies()
  {
    return messagingClient.useTransportCookies();
  }

  public boolean getResetCookies()
  {
    return getSelectedHTTPProperties().getResetCookies();
  }

  private HTTPProperties getSelectedHTTPProperties()
  {
    return transportProperties.getSelectedHTTPProperties();
  }

  /**
   * Process the output from the http transport.
   *
   * @param response               bytes to process
   * @param moreResponseData      <code>false</code> if should not process output
   * @throws Exception thrown trying to process output
   */
  public void processHTTPResponse(byte[] response, int retCode, String responseContentType,
                              String contentLocation, boolean ignore401, boolean ignore407, boolean moreResponseData) throws Exception {
    // Deconstruction must come first, because it stores on the context the SOAP envelope and
    // character encoding that are read just after it.
    MIMEMessageDeconstructor.deconstructResponse(response, messagingBatchContext, responseContentType);
    byte[] soapEnvelope = (byte[])messagingBatchContext.getResponseSOAPEnvelope(); 

    MessageEvent messageEvent = new MessageEvent("Response received", messagingBatchContext.getRouterURL());
    messageEvent.setCharacterEncoding(messagingBatchContext.getResponseCharEncoding());
    messageEvent.setContentType(responseContentType);
    NamedObjectUsable nou = (NamedObjectUsable)messagingBatchContext.getTraffic();
    nou.put("Response received", messageEvent);
    getBatchContext().report(messageEvent);

    //see if there is a http error
    checkHTTPResponseCode(soapEnvelope, retCode, responseContentType, ignore401, ignore407);

    //save the connection data for the response
    if (moreResponseData && !ignore401 && !ignore407)
    {
      // Saving is skipped when the transport says no more data should be processed or when a 401
      // or 407 response is being ignored.
      handleOutput(soapEnvelope, responseContentType, contentLocation);
    }

  }

  private void checkHTTPResponseCode(byte[] response, int responseCode, String contentType,
                                     boolean ignore401, boolean ignore407)
  throws Exception
  {
    messagingClient.checkHTTPResponseCode(response, responseCode, contentType, ignore401,
                                       ignore407, statusMessage, messagingBatchContext);
  }

  /**
   * Save the connection data for the response.
   */
  private void handleOutput(byte[] output, String outputContentType, String contentLocation)
          throws IOException
  {
    // The output type and content location are not used; only the bytes, the context and the
    // router reach the client.
    messagingClient.saveConnectionData(output, messagingBatchContext, router);
  }

  public void setResponseContentType(String contentType)
  {
    messagingBatchContext.setResponseContentType(contentType);
  }

  public void setResponseIsChunked(boolean chunking)
  {
    messagingBatchContext.setResponseIsChunked(chunking);
  }

  public boolean sendingSwA()
  {
    return false;
  }

  public void timeoutOccurred()
  {
    // Does nothing before the first HTTP invoke or when only the TransportSender path has run.
    if (null != httpTransport)
    {
      httpTransport.timeout();
    }
  }

  public boolean removeMIMECRLF() {
    return messagingClient.removeMIMECRLF();
  }

}

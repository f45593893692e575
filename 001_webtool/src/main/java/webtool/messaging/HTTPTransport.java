/*
 * Sends HTTP requests over a socket that stays open between calls, and parses the replies byte by
 * byte, exchanging the target URL, body, status and headers through an HTTPTransportHandler.
 * invoke derives the host and port, sendRequest opens a plain or TLS socket when none is open and
 * writes the headers from constructHeaders followed by the body, and processResponse reads the
 * status line, the headers and a body framed by length, chunking or end of stream. Response
 * cookies go into a per-instance CookiePot when one is set, otherwise into the static
 * globalCookies that instances without their own pot share. On a 401 or 407 that the
 * authentication state says to answer, processResponse records the challenge and calls invoke
 * again, so authentication rounds recurse. close() clears the streams and the authentication state
 * together, and runs after an error, after each call when keep-alive is off, and when the host,
 * port or client certificate changes.
 */
package webtool.messaging;

import com.ellelia.event.MessageEvent;
import com.ellelia.net.InetAddressProvider;
import com.ellelia.net.InputStreamUtil;
import com.ellelia.net.LoggingInputStream;
import com.ellelia.net.LoggingOutputStream;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.apache.axis_mod.transport.http.ChunkedOutputStream;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.data.NameValueProperties;
import webtool.errview.MiscError;
import webtool.net.ntlm.NTLMUtil;
import webtool.security.KeyStoreData;
import webtool.tool.ErrorOutputBatchContext;
import webtool.traffic.NamedObjectUsable;

public class HTTPTransport
{
  public static final int INPUT_STREAM = 1;
  public static final int BYTE_ARRAY_OUTPUT_STREAM = 2;

  /**
   * Message texts looked up once from WebtoolConstants; they are used in the errors raised for a
   * bad status code or Content-Length.
   */
  private static final String HTTP_RESPONSE_HAS_INVALID = WebtoolConstants.get("http.response.has.invalid");
  private static final String RESPONSE_HEADER_ERROR = WebtoolConstants.get("could.not.read.response.headers");
  private static final String HTTPS_PROTOCOL = "https";
  private static final String HTTP_PROTOCOL = "HTTP";
  private static final String CONNECTION_CLOSE = "close";
  private static final String HEADER_COOKIE = "Cookie";
  private static final String HEADER_COOKIE2 = "Cookie2";
  private static final String HEADER_DEFAULT_CHAR_ENCODING = "iso-8859-1";
  private static final String HEADER_SET_COOKIE = "Set-Cookie";
  private static final String HEADER_SET_COOKIE2 = "Set-Cookie2";
  private static final String HTTP_1_0 = "HTTP/1.0";
  private static final String CHUNKED = "chunked";
  /**
   * A complete header line with its CRLF, appended as is when the body is sent chunked.
   */
  private static final String TRANSFER_ENCODING_CHUNKED = "Transfer-Encoding: chunked\r\n";
  private static final String MULTIPART = "multipart";

  /** Headers found in http request packets. Used to make sure they always get sent out capitalized the same way */
  public static final String[] NL_HTTP_REQUEST_HEADERS = new String[] 
    {"Content-Length", "Content-Type", "Keep-Alive", 
    "Cookie", "Host", "SOAPAction", "Accept", "Accept-Charset", "Accept-Encoding",
    "Accept-Language", "Authorization", "Cache-Control", "Connection",
    "Content-MD5", "Date", "Expect", "Host", "If-Match", "If-Modified-Since",
    "If-None-Match", "If-Range", "If-Unmodified-Since", "Max-Forwards", "Pragma",
    "Proxy-Authorization", "Range", "Referrer", "TE", "Upgrade", "User-Agent",
    "Via", "Warning"};
  
  /**
   * Host and port of the current connection; setHostAndPort compares the next URL against them to
   * decide whether the socket can be reused.
   */
  private String m_host = null;
  private int m_port = -1;
  /**
   * Raw socket streams; a non-null m_output is what sendRequest treats as an open connection.
   */
  private InputStream m_input;
  private OutputStream m_output;
  private KeyStoreData keyStoreData;
  private SoapLogConfiguration logConfig;
  /**
   * Framing stream kept across keep-alive responses and reset for each new body rather than
   * rebuilt; it is dropped whenever a new socket is opened.
   */
  private HTTPInputStream m_httpInput;
  private CookiePot localCookies = null;
  private SSLSocketFactory sslSocketFactory = null;
  /**
   * Cookie header names mapped to values, kept on the instance between requests; entries stay
   * until a new cookie map overwrites them or no cookies are found and Cookie and Cookie2 are
   * removed.
   */
  private final Map<String, String> extraHeaders = new Hashtable<String, String>();
  
  private boolean requestKeepAlive;
  private String m_protocol;
  private boolean use1_1;
  private boolean useChunking;
  private NameValueProperties httpHeaders;
  
  private HTTPTransportHandler handler;
  
  /**
   * Port of the most recently opened socket, set in sendRequest and read by constructHeaders for
   * the Host line; it keeps its last value while a socket is reused.
   */
  private int port = 80;
  private String statusMessage = "";
  private int returnCode = 0;
  /**
   * Starts true and is set false by readResponseHeaders once the end of stream has been reached;
   * it is handed to the handler with each response.
   */
  private boolean moreResponseData = true;  
  private HTTPTransportAuthentication authentication;
  /**
   * When false the response body is still read off the socket, so the connection stays in step,
   * but it is not given to the handler.
   */
  private boolean processResponse = true;
  private InetAddressProvider inetAddressProvider;
  
  /**
   * Static, so every transport without a local CookiePot reads and writes the same cookies.
   */
  public static CookiePot globalCookies = new CookiePot();
  /**
   * Static observer told when any instance opens or closes a socket.
   */
  private static HTTPTransportResetObserver observer = null;
  
  /**
   * Only stores settings and creates fresh authentication state; no connection is opened until the
   * first invoke.
   */
  public HTTPTransport(boolean use1_1, boolean keepAlive, boolean useChunking, 
        NameValueProperties httpHeaders, 
        KeyStoreData keyStoreData, SoapLogConfiguration logConfig,
        HTTPTransportHandler handler)
  {
    this.use1_1 = use1_1;
    this.requestKeepAlive = keepAlive;
    this.useChunking = useChunking;
    this.httpHeaders = httpHeaders;
    this.keyStoreData = keyStoreData;
    this.logConfig = logConfig;
    this.handler = handler;
    this.authentication = new HTTPTransportAuthentication();
  }
  
  public void resetAuthentication()
  {
    this.authentication.reset();
  }
  
  public void setKeepAlive(boolean keepAlive)
  {
    this.requestKeepAlive = keepAlive;
  }  

  /**
   * Returns true, after closing the connection and clearing authentication, when a key store is
   * set where there was none or when the new one does not reference the same certificate. Example:
   * going from null to a key store returns true, and going from null to null returns false. The
   * new value is stored in every case, so the next socket uses it.
   */
  public boolean setKeyStoreData(KeyStoreData keyStoreData)
  {
    boolean reset = false;
    if ((this.keyStoreData == null && keyStoreData != null) ||
        (this.keyStoreData != null && 
         !this.keyStoreData.referencesSameCertificateAs(keyStoreData)))
    {
      reset = true;
      close();
    }
    this.keyStoreData = keyStoreData;
    return reset;
  }  
  
  public InetAddressProvider getInetAddressProvider()
  {
    return inetAddressProvider;
  }

  public void setInetAddressProvider(InetAddressProvider inetAddressProvider)
  {
    this.inetAddressProvider = inetAddressProvider;
  }
  
  public void setHTTPTransportHandler(HTTPTransportHandler handler)
  {
    this.handler = handler;
  }
  
  public void setHTTPHeaders(NameValueProperties httpHeaders)
  {
    this.httpHeaders = httpHeaders;
  }
  
  private void setHostAndPort(URL tmpURL)
  {
    int port = tmpURL.getPort();
    String host = tmpURL.getHost();
    if (port == -1)
    {
      String protocol = tmpURL.getProtocol();
      if (HTTPS_PROTOCOL.equalsIgnoreCase(protocol)) 
      {
        port = 443;
      }
      else
      {
        port = 80;
      }
    }
    if (!host.equals(m_host) || port != m_port)
    {
      close();
    }
    m_host = host;
    m_port = port;
  }
  
  /**
   * Reads one response and may start a further authentication round. lastChance is passed on to
   * readResponseHeaders, which re-sends the request itself and returns false when the connection
   * was stale, and then nothing is left to process here.
   */
  private void processResponse(boolean lastChance) throws Exception
  {
    Hashtable<String, String> headers = new Hashtable<String, String>();
    ByteArrayOutputStream headerBuf = new ByteArrayOutputStream();
    if (!readResponseHeaders(headers, headerBuf, lastChance, handler.getTargetURL()))
    {
      return;
    }
    
    // Assume response headers are pure ASCII
    String responseHTTPHeaders = headerBuf.toString();
    if (StringUtil.hasContent(this.authentication.getServerAuthResponse()))
    {
      // Clear the NTLM off the response headers if this response is 
      // the response from an NTLM authentication scheme
      responseHTTPHeaders = 
        NTLMUtil.extractResponseHeadNTLM(responseHTTPHeaders);
    }
    // The handler gets the raw header block as text, while the parsed lowercase map is used below.
    handler.setResponseHTTPHeaders(responseHTTPHeaders.trim());
    
    // Now that we've got the headers, we can read the the body of the 
    // response.
    boolean closeConnection = readResponseMessage(headers);
    // Only the streams are closed here, not the authentication state, so a Digest or NTLM round
    // can carry on over a new socket.
    if (closeConnection)
    {
      closeStreams();
    }
    
    // Cookies are handed to the handler only after the body has been read, so the socket is at the
    // start of the next response.
    handler.handleCookies(headers);
    
    // was 401 - unauthorized
    if(returnCode == 401 && 
       this.authentication.shouldIgnore401(!closeConnection))
    {
      String wwwAuthenticateHeader = 
          (String) headers.get("WWW-Authenticate".toLowerCase());
      
      if(wwwAuthenticateHeader != null &&
         (StringUtil.startsWithIgnoreCase(wwwAuthenticateHeader.trim(), "Digest") || 
           StringUtil.startsWithIgnoreCase(wwwAuthenticateHeader.trim(), "NTLM")))
      { 
        // Keep the Digest or NTLM challenge for the retry
        this.authentication.setWWWAuthenticateHeader(
          wwwAuthenticateHeader);
      }
      
      // The retry passes lastChance true, so an empty reply to it is not re-sent again.
      this.authentication.setIsFirstRound(false);
      this.invoke(true);
    }
    // Proxy challenge: the first scheme found in the header is chosen, and with no header or no
    // known scheme it falls back to Basic.
    if (returnCode == 407 &&
        this.authentication.shouldIgnore407(!closeConnection))
    {
      // 0 is basic, 1 NTLM, 3 Digest
      int authType = 0;
      String authString = "Basic";
      
      // Proxy-Authenticate may hold several comma delimited challenges
      String proxyAuthenticateHeader = 
        (String) headers.get("Proxy-Authenticate".toLowerCase());
      if (proxyAuthenticateHeader != null)
      {
        // Commas inside a challenge (e.g. in the realm) are not handled here
        for (String authHeader : proxyAuthenticateHeader.split(","))
        {
          if (StringUtil.startsWithIgnoreCase(authHeader.trim(), "Basic"))
          {
            authType = 0;
            authString = authHeader;
            break;
          }
          if (StringUtil.startsWithIgnoreCase(authHeader.trim(), "Digest"))
          {
            authType = 3;
            authString = authHeader;
            break;
          }
          if (StringUtil.startsWithIgnoreCase(authHeader.trim(), "NTLM"))
          {
            authType = 1;
            authString = authHeader;
            break;
          }
        }
      }
      
      this.authentication.setProxyAuthType(authType);
      this.authentication.setProxyAuthenticateHeader(authString);
      
      // Try to handle the proxy authentication
      this.authentication.doProxyRound();
      
      // Call invoke recursively
      this.invoke(true);
    }
  }
  
  /**
   * Performs one request and response, and also runs recursively for authentication and
   * stale-connection retries. Passing false lets readResponseHeaders reconnect once when a reused
   * socket gives end of stream at once. The finally block runs after each nested call as well.
   */
  public void invoke(boolean lastChance) throws Exception 
  {
    String targetURL = handler.getTargetURL();
    try 
    {
      URL tmpURL = targetToURL(targetURL);
      setHostAndPort(tmpURL);
      
      MessageEvent messageEvent = null;
      BatchContext bc = handler.getBatchContext();
      // The event is registered in the traffic store before sending but reported only after
      // sendRequest returns, so a failed send is never reported.
      if (bc instanceof MessagingToolContext)
      {
        messageEvent = new MessageEvent("Request sent", targetURL);
        NamedObjectUsable nou = ((MessagingToolContext)bc).getTraffic();
        nou.put("Request sent", messageEvent);
        messageEvent.setCharacterEncoding(((MessagingToolContext)bc).
            getCharacterEncoding());
      }
      
      sendRequest(tmpURL);
      if ((bc != null) && (messageEvent != null))
      {
        bc.report(messageEvent);
      }
      processResponse(lastChance);
    } 
    catch (Exception e) 
    {
      Logger.getLogger().warn(e);
      close();
      throw e;
    } 
    finally 
    {
      // Without keep-alive each call ends by closing, and the next call therefore always opens a
      // new socket.
      if (!this.requestKeepAlive)
      {
        close();
      }
    }
  }
  
  public void setLogConfig(SoapLogConfiguration logConfig) 
  {
    this.logConfig = logConfig;
  }
  
  public void close()
  {
    closeStreams();
    this.resetAuthentication();
  }

  /**
   * Only a keep-alive transport can still hold a connection between calls, since otherwise invoke
   * has already closed it.
   */
  public void timeout()
  {
    if (this.requestKeepAlive) 
    {
      close();
    }
  }

  /**
   * Each stream is closed in its own try, so a failure on one still closes and nulls the others.
   * The observer is told only when an output stream existed, which matches the connectionOpened
   * call made when a socket was opened.
   */
  private void closeStreams()
  {
    try 
    {
      if (m_httpInput != null) 
      {
        m_httpInput.close();
        m_httpInput = null;
      }
    } 
    catch (IOException ioe) 
    {
      Logger.getLogger().warn(ioe);
    } 
    finally 
    {
      m_httpInput = null;
    }
    try 
    {
      if (m_input != null) 
      {
        m_input.close();
        m_input = null;
      }
    } 
    catch (IOException ioe) 
    {
      Logger.getLogger().warn(ioe);
    } 
    finally 
    {
      m_input = null;
    }
    try 
    {
      if (m_output != null) {
        if (observer != null) observer.connectionClosed(); 
        Logger.getLogger().debug("closing socket");
        m_output.close();
        m_output = null;
      }
    } 
    catch (IOException ioe) 
    {
      Logger.getLogger().warn(ioe);
    } 
    finally 
    {
      m_output = null;
    }
  }
  
  /**
   * A local pot takes precedence, and the static global pot is used only when none is set.
   */
  public void addCookie(String url, String value, String type)
  {
    if (localCookies != null)
      localCookies.putCookie(url, value, type);
    else
      getGlobalCookies().putCookie(url, value, type);
  }
  
  public Map<String, Map<String, String>> getCookies(String url)
  {
    Map<String, Map<String, String>> myCookies = null;
    if (localCookies != null)
      myCookies = localCookies.getCookies(url);
    else
      myCookies = getGlobalCookies().getCookies(url);
    return myCookies;
  }
  
  public void setLocalCookies(CookiePot cookiePot)
  {
    localCookies = cookiePot;
  }
  
  /**
   * Swaps the log targets on logging streams for those currently in logConfig; the input side is
   * finished before its logs are removed.
   */
  public void resetLogs() throws IOException {
    if (m_input instanceof LoggingInputStream) {
      LoggingInputStream li = (LoggingInputStream) m_input;
      li.finish();
      li.removeLogs();
      Iterator<OutputStream> it = logConfig.getIncomingLogs();
      while (it.hasNext()) {
        OutputStream os = (OutputStream) it.next();
        li.addLogStream(os);
      }
    }
    if (m_output instanceof LoggingOutputStream) {
      LoggingOutputStream lo = (LoggingOutputStream) m_output;
      lo.removeLogs();
      Iterator<OutputStream> it = logConfig.getOutgoingLogs();
      while (it.hasNext()) {
        OutputStream os = (OutputStream) it.next();
        lo.addLogStream(os);
      }
    }
  }
  
  public void setUseChunking(boolean useChunking)
  {
    this.useChunking = useChunking;
  }
  
  private void sendRequest(URL tmpURL) throws Exception  
  {
    boolean newSocket = false;
    if (m_output == null)
    {
      Socket sock = null;
      newSocket = true;
      if (tmpURL.getProtocol().equalsIgnoreCase(HTTPS_PROTOCOL)) 
      {
        port = tmpURL.getPort();
        if (port == -1)
        {
          port = 443;
        }
        sock = HTTPTransportSocketUtil.getHTTPSSocket(tmpURL.getHost(),
            port, logConfig, sslSocketFactory, keyStoreData, 
            inetAddressProvider, handler.getBatchContext());
      }
      else
      {
        port = tmpURL.getPort();
        if (port == -1)
        {
          port = 80;
        }
        sock = HTTPTransportSocketUtil.getHTTPSocket(tmpURL.getHost(),
            port, logConfig, inetAddressProvider);
      }
      
      // A timeout of zero or less means the socket read never times out.
      if (handler.getTimeout() <= 0) 
      {
        sock.setSoTimeout(0);
      } 
      else 
      {
        // The socket gets the handler timeout plus 1000 ms, and that value is also stored back
        // into the handler; for example 5000 gives 6000. If the sum overflows to a negative
        // number, neither is changed.
        int timeout = handler.getTimeout() + 1000;
        if (timeout > 0)
        {
          handler.setTimeout(timeout);
          sock.setSoTimeout(timeout);
        }
      }
      
      m_output = sock.getOutputStream();
      m_input = sock.getInputStream();
      // Any framing stream wrapped the old socket's input, so it must not be reused with the new
      // one.
      m_httpInput = null;
      
      if (observer != null) observer.connectionOpened();
    }
    
    // Headers
    String headers = constructHeaders(tmpURL, newSocket);
    handler.setRequestHTTPHeaders(headers.trim());
    
    // beginRequest and endRequest bracket the headers and the body, so the logging stream records
    // them as one request.
    if (m_output instanceof LoggingOutputStream) 
    {
      ((LoggingOutputStream)m_output).beginRequest();
    }
    
    // Post the headers
    m_output.write(headers.getBytes(HEADER_DEFAULT_CHAR_ENCODING));

    // Post the content
    if (useChunking) 
    {
      // eos writes the final zero-length chunk; without it the server would keep waiting for more
      // body.
      OutputStream chunkOut = new ChunkedOutputStream(m_output);
      post(chunkOut);
      ((ChunkedOutputStream)chunkOut).eos();
    } 
    else 
    {
      post(m_output);
    }
    if (m_output instanceof LoggingOutputStream) 
    {
      ((LoggingOutputStream)m_output).endRequest();
    }
  }
  
  /**
   * Only methods that HTTPMethod says carry a body get one, but the stream is flushed either way
   * so the headers go out.
   */
  private void post(OutputStream out) throws IOException
  {
    if(HTTPMethod.shouldSendBody(handler.getHTTPMethod())) 
    {
      // Send the body of the message
      handler.handleInput(out);
    }
    out.flush();
  }
  
  /**
   * Case-sensitive substring test on the whole header line. Example: "Content-Type:
   * multipart/related; ..." is true, while "Multipart/..." is false; null gives false.
   */
  private boolean isMultipart(String contentType)
  {
    boolean ret = false;
    if (contentType != null)
    {
      ret = (contentType.indexOf(MULTIPART) != -1);
    }
    return ret;
  }
  
  /**
   * Builds the complete request header block in this order: request line; then, unless preloaded,
   * Host, the content headers and Connection; then SOAPAction, user headers, proxy authorization,
   * authorization, cookies, handler headers and the blank line that ends the block.
   */
  String constructHeaders(URL tmpURL, boolean newSocket) throws Exception  
  {
    StringBuilder header = new StringBuilder();
    
    String firstLineStr = HTTPTransportHeaderConstructor.constructFirstLine(tmpURL, use1_1, handler);
    header.append(firstLineStr);
    
    boolean isMultipart = false;
    ErrorOutputBatchContext eobContext = null;
    Object obj = handler.getBatchContext();
    if (obj instanceof ErrorOutputBatchContext)
    {
      eobContext = (ErrorOutputBatchContext)obj;
    }
    
    // A preloaded header means the handler already supplies these lines, so Host, the content
    // headers and Connection are not generated.
    if( !handler.headerWasPreloaded() ) 
    {
      if (this.httpHeaders != null && 
        this.httpHeaders.containsNameIgnoreCase("Host"))
      {
        NameValuePair pair = this.httpHeaders.getPairIgnoreCase("Host");
        Object hosthead = pair.getValue(eobContext);
        // A user-defined Host value replaces the generated one; the user-header loop below skips
        // Host, so it is sent once.
        header.append("Host: " + hosthead + "\r\n");
      }
      else
      {
        String hostLine = HTTPTransportHeaderConstructor.constructHostLine(tmpURL.getHost(), this.port);
        header.append(hostLine);
      }
      
      if (HTTPMethod.shouldSendBody(handler.getHTTPMethod()))
      {
        boolean containsContentType = 
          this.httpHeaders != null && this.httpHeaders.containsNameIgnoreCase("Content-Type");
        
        if (!containsContentType)
        {
          String contentTypeLine = HTTPTransportHeaderConstructor.constructContentTypeLine(handler);
          // Multipart is detected only in a generated Content-Type; a user-supplied one leaves
          // isMultipart false.
          isMultipart = this.isMultipart(contentTypeLine);
          header.append(contentTypeLine);
        }
        else
        {
          NameValuePair pair = this.httpHeaders.getPairIgnoreCase("Content-Type");
          Object contentType = pair.getValue(eobContext);
          header.append("Content-Type: " + contentType + "\r\n");
        }
        
        handler.setSoapPartAttachmentHeaders();
        
        boolean containsContentLength = this.httpHeaders != null && 
          this.httpHeaders.containsNameIgnoreCase("Content-Length");
        // With chunking no Content-Length is generated, but a user-supplied one is still written
        // even when the body is chunked.
        if (!useChunking && !containsContentLength)
        {
          String contentLength = HTTPTransportHeaderConstructor.constructContentLengthLine(handler, isMultipart);
          header.append(contentLength);
        }
        if (containsContentLength) 
        {
          NameValuePair pair = this.httpHeaders.getPairIgnoreCase("Content-Length");
          Object length = pair.getValue(eobContext);
          header.append("Content-Length: " + length + "\r\n");
        }
        if (useChunking) 
        {
          header.append(TRANSFER_ENCODING_CHUNKED);
        }
      }

      String connection = HTTPTransportHeaderConstructor.constructConnectionLine(this.use1_1, this.requestKeepAlive);
      header.append(connection);
    }

    String soapAction = HTTPTransportHeaderConstructor.constructSOAPActionLine(handler);
    header.append(soapAction);
    
    // Add the user-defined headers
    if (this.httpHeaders != null)
    {
      // But don't add Host or the content headers again
      Iterator<NameValuePair> it = this.httpHeaders.iterator();
      while(it.hasNext()) 
      {
        NameValuePair onePair = it.next();
        String name = onePair.getName();

        if(!"Host".equalsIgnoreCase(name) && 
           !"Content-Length".equalsIgnoreCase(name) && 
           !"Content-Type".equalsIgnoreCase(name))
        { 
          Object value = onePair.getValue(eobContext);
          // Known header names are sent with the spelling from NL_HTTP_REQUEST_HEADERS, whatever
          // case the user typed.
          header.append(fixHeaderCapitalization(name) + ": " + value + "\r\n");
        }
      }
    }
    
    // Empties the static global pot even when this transport uses a local pot.
    if (handler.getResetCookies()) {
      globalCookies.empty();
    }
    
    Map<String, Map<String, String>> userCookies = handler.getUserDefinedCookies();
    Map<String, Map<String, String>> myCookies = null;
    // Transport cookies stored for the target URL are merged with the user-defined ones; otherwise
    // only the user's cookies are sent.
    if (handler.useTransportCookies())
    {
      myCookies = getCookies(handler.getTargetURL());
      CookiePot.updateCookies(myCookies, userCookies);
    }
    else
    {
      myCookies = userCookies;
    }
    
    if (myCookies != null)
    {
      Map<String, String> cookies = CookiePot.getCookies(myCookies);
      // putAll keeps any older entry whose key is missing from the new map.
      extraHeaders.putAll(cookies);
    }
    else
    {
      // With no cookies at all, Cookie and Cookie2 are removed so values from an earlier request
      // on this instance are not sent again.
      extraHeaders.remove(HEADER_COOKIE);
      extraHeaders.remove(HEADER_COOKIE2);
    }
    
    // A new socket starts proxy authentication over from its first round.
    if (newSocket)
    {
      this.authentication.resetProxyRound();
    }
    
    // builtProxyHeaders records that the proxy header was sent, so the authentication state can
    // move on to its next round.
    if (this.authentication.shouldTryProxyAuth(this.requestKeepAlive))
    {
      header.append(this.authentication.getProxyAuthenticationHeader(tmpURL,handler));
      this.authentication.builtProxyHeaders();
    }
    
    // The auth type is taken from the handler again for each request, so it follows the current
    // URL.
    this.authentication.setAuthType(handler.getAuthType(tmpURL));
    String authenticationHeader = this.authentication.getAuthenticationHeader(tmpURL,handler);
    header.append(authenticationHeader);
    
    // Cookie headers
    for (Map.Entry<String, String> headerEntry : extraHeaders.entrySet()) 
    {
      header.append(headerEntry.getKey())
        .append(": ")
        .append(headerEntry.getValue())
        .append("\r\n");
    }

    // Handle all the headers found from handler interface
    Map<?, ?> headerTable = handler.getRequestHeaders();
    if (headerTable != null) 
    {
      for (Iterator<?> it = headerTable.entrySet().iterator(); it.hasNext();) 
      {
        Map.Entry<?, ?> headerEntry = (Map.Entry<?, ?>)it.next();
        header.append(headerEntry.getKey())
          .append(": ")
          .append(headerEntry.getValue())
          .append("\r\n");
      }
    }
    
    // The blank line is left out only when removeMIMECRLF, multipart and sendingSwA all hold;
    // otherwise the header block ends here.
    if (!handler.removeMIMECRLF() || !isMultipart || !handler.sendingSwA())
    {
      header.append("\r\n");
    }
    return header.toString();
  }
  
  /**
   * Reads the status line and headers one byte at a time. buf holds the current line without CR or
   * LF, len counts its bytes and colonIndex marks its first colon. An LF ends a line, unless the
   * next byte is a space or tab, in which case the folded line keeps accumulating in buf. That
   * peeked byte is handled on the next pass through readTooMuch. An empty line ends the block,
   * except after 100 Continue. Returns false only after it has re-sent the request itself.
   */
  private boolean readResponseHeaders(Hashtable<String, String> headers, 
      ByteArrayOutputStream headerBuf, boolean lastChance, String url) 
      throws Exception 
  {
    byte b = 0;
    int rb = 0;
    int len = 0;
    int colonIndex = -1;
    boolean readResponseHeaderFirstLine = false;
    
    resetResponseHeaderStatusInfo();

    boolean readTooMuch = false;
    // Initial capacity only; the buffer grows for longer lines.
    ByteArrayOutputStream buf = new ByteArrayOutputStream(4097);
    
    while(true) 
    {
      if (!readTooMuch) 
      {
        rb = m_input.read();
        b = (byte)rb;
        headerBuf.write(b);
      }

      // End of stream while the current line is still empty, with lastChance false, is treated as
      // a stale keep-alive socket: the streams are closed and the request is sent once more on a
      // new socket.
      if (rb == -1)
      {
        if (len == 0 && !lastChance)
        {
          closeStreams();
          this.invoke(true);
          return false;
        }
        break;
      }

      readTooMuch = false;

      // CR bytes fall through to the else branch and are dropped; only LF ends a line.
      if (b != '\r' && b != '\n')
      {
        // Only the first colon is recorded, so a value like "Date: 10:00" keeps its later colons.
        if (b == ':' && colonIndex == -1)
        {
          colonIndex = len;
        }
        len++;
        buf.write(b);
      } 
      else
      { 
        if (b != '\r') 
        {
          if (len != 0) 
          {
            rb = m_input.read();
            b = (byte)rb;
            headerBuf.write(b);
            // The peeked byte belongs to the next line, so the next pass handles it instead of
            // reading again.
            readTooMuch = true;
            
            if (b == ' ' || b == '\t') 
            {
              // A line starting with space or tab continues the
              // current header, so keep reading it.
              continue;
            }
            else
            {
              String name, value;

              // split the line at the first colon, if there is one
              if (colonIndex != -1)
              {
                buf.close();
                byte[] hdata = buf.toByteArray();
                buf.reset();
                // The name is the bytes before the colon and the value is everything after it,
                // including any leading space. Both are decoded as ISO-8859-1.
                name = new String(hdata, 0, colonIndex, HEADER_DEFAULT_CHAR_ENCODING);
                value = new String(hdata, colonIndex + 1, len - colonIndex - 1, 
                    HEADER_DEFAULT_CHAR_ENCODING);
                colonIndex = -1;
              } 
              else 
              {
                buf.close();
                byte[] hdata = buf.toByteArray();
                buf.reset();
                name = new String(hdata, 0, len, HEADER_DEFAULT_CHAR_ENCODING);
                value = "";
              }
      
              // The first line of the HTTP headers contains status information
              // Just extract the return code, and preserve the rest of the line
              // as the status message.
              if (!readResponseHeaderFirstLine)
              {
                // The first line must contain "HTTP" in any case; otherwise the status becomes -1
                // with an empty message and parsing carries on.
                if (name.toUpperCase().indexOf(HTTP_PROTOCOL) == -1)
                { 
                  // bogus case if anything besides a protocol marker
                  m_protocol = "";
                  returnCode = -1;
                  handler.setStatusCode("-1");
                  statusMessage = "";
                  handler.setStatusMessage("");
                } 
                else 
                { 
                  // normal case     
                  int start = name.indexOf(' ') + 1;
                  // Example: "HTTP/1.1 200 OK" gives start 9 and tmp "200", so m_protocol is
                  // "HTTP/1.1", returnCode is 200 and the status message is "OK". For "HTTP/1.1
                  // 204" end is -1, so the message becomes "204".
                  String tmp = name.substring(start).trim();
                  int end = tmp.indexOf(' ');
                  if (end != -1)
                  {
                    tmp = tmp.substring(0, end);
                  }
                  m_protocol = name.substring(0, start - 1).trim();
                  try 
                  {
                    returnCode = Integer.parseInt(tmp);
                  } 
                  catch (NumberFormatException e) 
                  {
                    // A status code that is not a number stops the exchange with a detailed error.
                    throw new DetailedMessageException(e, RESPONSE_HEADER_ERROR,e.getMessage());
                  }
                  handler.setStatusCode(new Integer(returnCode));
                  this.statusMessage = name.substring(start + end + 1); 
                  handler.setStatusMessage(this.statusMessage);
                }
                readResponseHeaderFirstLine = true;
              } 
              else
              {
                // Set-Cookie values are stored as type Cookie and Set-Cookie2 values as Cookie2,
                // against the request URL.
                if (StringUtil.equals(name.toLowerCase(), HEADER_SET_COOKIE.toLowerCase())) {
                  addCookie(url, value, HEADER_COOKIE);
                } else if (StringUtil.equals(name.toLowerCase(), HEADER_SET_COOKIE2.toLowerCase())) {
                  addCookie(url, value, HEADER_COOKIE2);
                }
                
                // Names are stored lowercase, and repeated headers are joined with a comma.
                // Example: "Via: a" and "Via: b" give " a, b".
                String headerValue = headers.get(name.toLowerCase()); 
                headerValue = (headerValue == null) ? value : headerValue + ',' + value;
                headers.put(name.toLowerCase(), headerValue);
              }
              len = 0;
            }
          } 
          else 
          {
            // len is zero: end of the header block
            if (returnCode != 100)
            {
              break;
            }
            // if the status code was 100 Continue, reset 
            // the return code and the count header values 
            // to start reading the actual response.
            headers.clear();
            readTooMuch = false;
            b = 0;
            len = 0;
            colonIndex = -1;
            readResponseHeaderFirstLine = false;
            resetResponseHeaderStatusInfo();
          }
        }
      }
    }

    // Headers ended at end of stream, so the server has nothing more on this connection.
    if (rb == -1) 
    {
      // the end of the stream was reached
      moreResponseData = false;
    }
    return true;
  }
  
  /**
   * Clears the status both here and in the handler, so a failed read does not leave the previous
   * response's code in place.
   */
  private void resetResponseHeaderStatusInfo()
  {
    this.m_protocol = null;
    this.returnCode = 0;
    handler.removeStatusCode();
    this.statusMessage = "";
    handler.setStatusMessage("");
  }
  
  private URL targetToURL(String targetURLStr) throws MalformedURLException 
  {
    // Need to translate target name 
    return new URL(StringUtil.replace(targetURLStr.trim(), " ", "%20"));
  }
   
  /**
   * Case-insensitive substring test, so "gzip, chunked" counts as chunked; null gives false.
   */
  private boolean isChunked(String transferEnc) 
  {
    if (transferEnc != null && 
      transferEnc.toLowerCase().indexOf(CHUNKED) != -1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Picks the body stream by framing. When the connection will close, a chunked body gets a new
   * HTTPInputStream and anything else is read from the raw input to end of stream. On a kept
   * connection the shared m_httpInput is reset for chunking (-1) or a known length; with no length
   * and no chunking, the raw input is returned.
   */
  private InputStream getInputStream(String transferEnc, 
    boolean closeConnection, int length) throws IOException
  {
    InputStream ret = null;
    if (closeConnection)
    {
      if (isChunked(transferEnc))
      { 
        // length not known, but HTTPInputStream can do it
        ret = new HTTPInputStream(m_input);
      }
      else
      { 
        // length not known, but can just read to end of stream
        ret = m_input;  
      }
    }
    else if (isChunked(transferEnc))
    {
      if(m_httpInput == null)
      {
        // length not known, but HTTPInputStream can do it
        m_httpInput = new HTTPInputStream(m_input);  
      }
      else
      {
        m_httpInput.reset(-1);  
      }
      ret = m_httpInput;
    }
    else if(length == -1)
    {
      ret = m_input;
    }
    else
    {
      if(m_httpInput == null)
      { 
        // length known, read exactly that many bytes
        m_httpInput = new HTTPInputStream(m_input, length);  
      }
      else
      { 
        m_httpInput.reset(length);  
      }
      ret = m_httpInput;
    }
    return ret;
  }
  
  /**
   * Returns -1 when the header is absent or not a number. A bad value is reported as a MiscError
   * to an error-output context when there is one, and is logged otherwise.
   */
  private int getContentLength(String contentLength)
  {
    int ret = -1;
    if (contentLength != null)
    {
      try
      {
        ret = Integer.parseInt(contentLength);
      }
      catch (NumberFormatException e)
      {
        ErrorOutputBatchContext eobc = null;
        BatchContext bc = handler.getBatchContext();
        if (bc instanceof ErrorOutputBatchContext)
        {
          eobc = (ErrorOutputBatchContext)bc;
        }
        if (eobc == null)
        {
          Logger.getLogger().warn(e);
        }
        else
        {
          eobc.report(new MiscError(null, 
                          HTTP_RESPONSE_HAS_INVALID+ " " + contentLength, null, null));
        }
      }
    }
    return ret;
  }
  
  int getReturnCode()
  {
    return this.returnCode;
  }
  
  /**
   * Reads the whole body with the framing chosen by getInputStream and returns whether the server
   * ends the connection. connectionAlive tells the reader that the socket stays open after the
   * body.
   */
  private boolean readResponseMessage(Hashtable<String, String> headers) 
                                                throws Exception
  {
    String contentLocation = 
      HTTPTransportHeaderConstructor.getContentLocation(headers);
    String contentLength = 
      HTTPTransportHeaderConstructor.getContentLength(headers);
    String transferEnc = 
      HTTPTransportHeaderConstructor.getTransferEncoding(headers);
    String connection = 
      HTTPTransportHeaderConstructor.getConnection(headers);
    String proxyConnection = 
      HTTPTransportHeaderConstructor.getProxyConnection(headers);
    String contentType = 
      HTTPTransportHeaderConstructor.getContentType(headers);
    
    handler.setResponseContentType(contentType);
    
    boolean closeConnection = 
      this.isCloseConnection(connection, proxyConnection);
    int length = getContentLength(contentLength);
    InputStream is = 
      getInputStream(transferEnc, closeConnection, length);
    // Unlike isChunked, this needs the trimmed value to be exactly "chunked", so "gzip, chunked"
    // is framed as chunked but reported to the handler as not chunked.
    boolean isChunked = (transferEnc != null && 
        CHUNKED.equalsIgnoreCase(transferEnc.trim()));
    handler.setResponseIsChunked(isChunked);
    boolean connectionAlive = (!closeConnection && this.requestKeepAlive);

    if (processResponse)
    {
      ByteArrayOutputStream baos = InputStreamUtil.
        readInputStream(is, connectionAlive);
      handler.processHTTPResponse(baos.toByteArray(), returnCode,
        contentType, contentLocation, 
        this.authentication.shouldIgnore401(!closeConnection),
        this.authentication.shouldIgnore407(!closeConnection),
        moreResponseData);
    }
    else
    {
      // The body is still consumed, so the next response on a kept connection starts at the right
      // byte.
      InputStreamUtil.readInputStream(null, is, connectionAlive);
    }
    return closeConnection;
  }

  /**
   * Connection takes precedence over Proxy-Connection. For exactly "HTTP/1.0" the default is to
   * close unless Keep-Alive is given. Any other protocol, including null or empty after a bad
   * status line, stays open unless the value is "close". Example: HTTP/1.1 with no header gives
   * false.
   */
  protected boolean isCloseConnection(String connection, String proxyConnection) 
  {
    boolean ret = true;
    
    if (connection == null)
    {
      connection = proxyConnection;
    }
    
    if (HTTP_1_0.equals(this.m_protocol))
    { // HTTP 1.0
      if (connection != null && 
        connection.trim().equalsIgnoreCase("Keep-Alive")) 
      {
        ret = false;
      }
    } 
    else
    { // otherwise close only when the server asks for it
      ret = (connection != null && 
        connection.trim().equalsIgnoreCase(CONNECTION_CLOSE));
    }
    return ret;
  }
  
  private CookiePot getGlobalCookies()
  {
    return globalCookies;
  }
  
  public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory)
  {
    this.sslSocketFactory = sslSocketFactory;
  }
  
  /**
   * Any error in reading or parsing the target URL is logged and reported as false.
   */
  public boolean isHTTPS()
  {
    boolean isHTTPS = false;
    try
    {
      String protocol = targetToURL(handler.getTargetURL()).getProtocol();
      isHTTPS = HTTPS_PROTOCOL.equalsIgnoreCase(protocol);
    }
    catch (Throwable t)
    {
      Logger.getLogger().error(t);
    }
    return isHTTPS;
  }
  
  /**
   * Set whether we should attempt to process the responses we get back
   * 
   * @param constructResponse true attempt to process the response,
   * false otherwise
   */
  public void setProcessResponse(boolean constructResponse)
  {
    this.processResponse = constructResponse;
  }
  
  /**
   * Static, so the observer is shared by every transport instance.
   */
  public static void setResetObserver(HTTPTransportResetObserver resetObserver)
  {
    observer = resetObserver;
  }

  /**
   * Look at the name, and if that header is one of our predefined ones that
   * must be capitalized a certain way, return that constant
   * 
   * @param name the header to check
   * @return the header with the constant name style
   */
  public String fixHeaderCapitalization(String name) {

    // Case-insensitive scan that returns the first matching constant; for example "content-type"
    // becomes "Content-Type", and names not in the list are returned unchanged.
    for (int i=0; i < NL_HTTP_REQUEST_HEADERS.length; i++) {
      if (NL_HTTP_REQUEST_HEADERS[i].equalsIgnoreCase(name)) {
        return NL_HTTP_REQUEST_HEADERS[i];
      }
    }

    return name;
  }
}

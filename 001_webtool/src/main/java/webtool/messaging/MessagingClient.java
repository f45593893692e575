/*
 * Declares what a messaging client supplies to MessagingClientConfig: an optional transport
 * sender, the router URL, content-type parts, HTTP headers, cookies, URL parameters,
 * authentication and timeout settings, and hooks for checking an HTTP response code and saving
 * connection data afterwards.
 */
package webtool.messaging;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.KeyValuePair;

import java.net.MalformedURLException;
import java.util.List;

import webtool.data.NameValueProperties;
import webtool.mime.MIMEType;
import webtool.tool.ErrorOutputBatchContext;

public interface MessagingClient extends Branch {

  /**
   * A non-null result makes MessagingClientConfig.invoke send through it and skip the HTTP
   * transport entirely.
   */
  TransportSender getTransportSender(SoapLogConfiguration logConfig, ErrorOutputBatchContext bc) throws DetailedMessageException;

  String getRouter(ErrorOutputBatchContext bc);

  MIMEType getRequestMIMEType();

  String getCharacterEncoding();

  NameValueProperties getHTTPHeaders();

  public String getName();

  public TransportProperties getTransportProperties();

  public boolean supportsURLParams();

  public List<KeyValuePair<String, String>> getURLParams(ErrorOutputBatchContext bc);

  public String getValidResponseRange();

  /** @return timeout, 0 or less for none */
  public long getTimeout();

  /**
   * Throwing here rejects the response, and MessagingClientConfig then skips saveConnectionData.
   */
  void checkHTTPResponseCode(byte[] response, int responseCode, String contentType, 
                          boolean ignore401, boolean ignore407, 
                          String statusMessage, MessagingToolContext bc) throws Exception;

  /**
   * The returned text is appended to the content type with no separator added, and if it contains
   * "action=" no SOAPAction header is sent.
   */
  String getAdditionalContentTypeValues(BatchContext bc);

  public boolean shouldSendSoapAction();

  public NameValueProperties getCookieParams();
  
  /**
   * Saves messaging client metadata required for connection.
   * @param response response to save
   * @param bc tool context to use
   * @throws MalformedURLException
   */
  public void saveConnectionData(byte[] response, MessagingToolContext bc, String router) throws MalformedURLException;

  boolean headerWasPreloaded();

  boolean useTransportCookies();

  HTTPProperties createHTTPProperties(Branch envBranch, Protocol protocol);

  boolean canUseOAuth();

  boolean canUseKeepAlive();

  public static final String NL_INPUT = "Input";

  boolean removeMIMECRLF();
}

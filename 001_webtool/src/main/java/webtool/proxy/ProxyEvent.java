/*
 * Carries one proxied exchange through the listener callbacks: the request, the response (which
 * listeners may replace), whether the connection is SSL, and the authentication type. It also
 * holds credentials that listeners can fill in, and a free-form tag. Credential setters are
 * protected, so only subclasses and classes in this package can attach credentials.
 */
package webtool.proxy;

public class ProxyEvent {
  /**
   * -1 marks no authentication; RealmRecordingListener chooses among codes 0 to 3.
   */
  public static final int AUTH_TYPE_NONE = -1;
  private HTTPRequestMessage request;
  private HTTPResponseMessage response;
  private String username;
  private String password;
  private String servicePrincipal;
  private boolean isSSL;
  private int authType = AUTH_TYPE_NONE;
  private String tag;
  protected ProxyEvent(HTTPRequestMessage request, HTTPResponseMessage response, boolean isSSL) {
    this(request, response, isSSL, AUTH_TYPE_NONE);
  } 
  protected ProxyEvent(HTTPRequestMessage request, HTTPResponseMessage response, boolean isSSL,
    int authType) {
    this.request = request;
    this.response = response;
    this.isSSL = isSSL;
    this.authType = authType;
    // servicePrincipal and tag are not set here and start as null as well.
    username = null;
    password = null;
  } 
  /** 
   * HTTP request from client to server. 
   */
  public HTTPRequestMessage getRequest() {
    return request;
  } 
  /** 
   * Returns a wellformed request, which contains the entire server URI.
   */
  public String getWellFormedRequest() {
    // Null when the event has no request, as with errors built from a throwable alone.
    String wellFormedRequest = null;
    if (request != null) {
      wellFormedRequest = request.getWellFormedRequest(this.isSSL);
    } 
    return wellFormedRequest;
  } 
  /** 
   * HTTP response from server to be relayed to client. 
   */
  public HTTPResponseMessage getResponse() {
    return response;
  } 
  /** 
   * Sets the HTTP response to be sent back to the client. 
   */
  public void setResponse(HTTPResponseMessage response) {
    this.response = response;
  } 
  public String getTag() {
    return tag;
  } 
  public void setTag(String tag) {
    this.tag = tag;
  } 
  public int getAuthType() {
    return authType;
  } 
  public String getUsername() {
    return username;
  } 
  /**
   * LoginListener uses this and the next two setters to attach matched credentials during
   * receivedRequest.
   */
  protected void setUsername(String username) {
    this.username = username;
  } 
  public String getPassword() {
    return this.password;
  } 
  protected void setPassword(String password) {
    this.password = password;
  } 
  public String getServicePrincipal() {
    return servicePrincipal;
  } 
  protected void setServicePrincipal(String servicePrincipal) {
    this.servicePrincipal = servicePrincipal;
  } 
}

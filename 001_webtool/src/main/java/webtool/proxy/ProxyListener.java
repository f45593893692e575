package webtool.proxy;

/**
 * Callbacks for each stage of one proxied exchange; ProxyAdapter gives no-op defaults.
 */
public interface ProxyListener {
  public void onRequestFromClient(ProxyEvent message);
  public void onResponseToClient(ProxyEvent message);
  /* 
   * Called when a request from the client is aborted. 
   */
  public void onAbortedRequestFromClient(ProxyEvent message);
  public void onRequestToServer(ProxyEvent message);
  public void onResponseFromServer(ProxyEvent message);
  public void onSSLConnectRequestFromClient(ProxyEvent message);
  /* 
   * login event in case password data needs to be sent to the proxy 
   * callback is made, giving the Proxy an opportunity 
   * to send the password data 
   */
  public void onLogin(ProxyEvent message);
  /**
   * Called, for example, when the proxy cannot listen on its port.
   */
  public void onFatalError(ProxyErrorEvent message);
}

/*
 * Base ProxyListener whose callbacks do nothing, except four that forward to overridable hooks:
 * client request to receivedRequest, response to client to receivedResponse, SSL connect to
 * receivedSSLConnect, and abort to requestAborted. Subclasses override either the hooks or the
 * callbacks themselves.
 */
package webtool.proxy;

public class ProxyAdapter implements ProxyListener {
  public void onAbortedRequestFromClient(ProxyEvent message) {
    requestAborted(message);
  } 
  public void onFatalError(ProxyErrorEvent message) {
  } 
  public void onRequestFromClient(ProxyEvent message) {
    receivedRequest(message);
  } 
  public void onRequestToServer(ProxyEvent message) {
  } 
  public void onResponseFromServer(ProxyEvent message) {
  } 
  public void onSSLConnectRequestFromClient(ProxyEvent message) {
    receivedSSLConnect(message);
  } 
  public void onLogin(ProxyEvent message) {
  } 
  /**
   * Responses reach receivedResponse only at the to-client stage, not when they arrive from the
   * server.
   */
  public void onResponseToClient(ProxyEvent message) {
    receivedResponse(message);
  } 
  public void receivedRequest(ProxyEvent message) {
    // Do nothing.
  } 
  public void receivedResponse(ProxyEvent conversation) {
    // Do nothing.
  } 
  public void receivedSSLConnect(ProxyEvent message) {
    // Do nothing.
  } 
  public void requestAborted(ProxyEvent message) {
    // Do nothing.
  } 
}

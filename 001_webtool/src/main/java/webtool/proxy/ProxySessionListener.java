/*
 * Callback interface for session-level listeners that mirrors the ProxyListener events and adds
 * state-change and three-level logging calls. Each method receives the AggregateEventHandler of
 * the connection concerned, so a single implementation shared by all connections can tell
 * concurrent sessions apart.
 */
package webtool.proxy;

public interface ProxySessionListener {
  public void fireStateChanged(AggregateEventHandler eventHandler);
  public void logHigh(AggregateEventHandler eventHandler, String message);
  public void logMedium(AggregateEventHandler eventHandler, String message);
  public void logLow(AggregateEventHandler eventHandler, String message);
  public void onRequestFromClient(AggregateEventHandler eventHandler, ProxyEvent message);
  public void onResponseToClient(AggregateEventHandler eventHandler, ProxyEvent message);
  public void onAbortedRequestFromClient(AggregateEventHandler eventHandler, ProxyEvent message);
  public void onRequestToServer(AggregateEventHandler eventHandler, ProxyEvent message);
  public void onResponseFromServer(AggregateEventHandler eventHandler, ProxyEvent message);
  public void onSSLConnectRequestFromClient(AggregateEventHandler eventHandler,
    ProxyEvent message);
  public void onLogin(AggregateEventHandler eventHandler, ProxyEvent message);
  public void onFatalError(AggregateEventHandler eventHandler, ProxyErrorEvent message);
}

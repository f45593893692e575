/*
 * Forwards every ProxyListener callback to each registered listener, in registration order. The
 * list is copy-on-write, so listeners can be added or removed from other threads, or from inside a
 * callback, while a dispatch is running. The running loop keeps its snapshot, and changes apply
 * from the next event. A listener registered twice receives each event twice.
 */
package webtool.proxy;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProxyEventDispatcher implements ProxyListener {
  private List<ProxyListener> listeners = new CopyOnWriteArrayList<ProxyListener>();
  public void addProxyListener(ProxyListener listener) {
    listeners.add(listener);
  } 
  public void removeProxyListener(ProxyListener listener) {
    // Removes only the first equal entry if the same listener was added more than once.
    listeners.remove(listener);
  } 
  /**
   * Removes at most one listener of exactly the same runtime class (subclasses do not match), then
   * appends the replacement at the end. The replacement is therefore added even when nothing
   * matched, and its position moves to last.
   */
  public void replaceProxyListenerByClass(ProxyListener replacement) {
    boolean foundMatch = false;
    Iterator<ProxyListener> it = listeners.iterator();
    // try and find a listener of the same class
    while (!foundMatch && it.hasNext()) {
      ProxyListener listener = it.next();
      foundMatch = (listener.getClass() == replacement.getClass());
      if (foundMatch) {
        // Removing while iterating is allowed because the iterator walks a snapshot; the loop
        // stops right after the first match.
        listeners.remove(listener);
      } 
    } 
    addProxyListener(replacement);
  } 
  public void onAbortedRequestFromClient(ProxyEvent message) {
    for (ProxyListener listener : listeners) {
      listener.onAbortedRequestFromClient(message);
    } 
  } 
  public void onFatalError(ProxyErrorEvent message) {
    for (ProxyListener listener : listeners) {
      listener.onFatalError(message);
    } 
  } 
  public void onLogin(ProxyEvent message) {
    for (ProxyListener listener : listeners) {
      listener.onLogin(message);
    } 
  } 
  public void onRequestFromClient(ProxyEvent message) {
    for (ProxyListener listener : listeners) {
      listener.onRequestFromClient(message);
    } 
  } 
  public void onRequestToServer(ProxyEvent message) {
    for (ProxyListener listener : listeners) {
      listener.onRequestToServer(message);
    } 
  } 
  public void onResponseFromServer(ProxyEvent message) {
    for (ProxyListener listener : listeners) {
      listener.onResponseFromServer(message);
    } 
  } 
  public void onResponseToClient(ProxyEvent message) {
    for (ProxyListener listener : listeners) {
      listener.onResponseToClient(message);
    } 
  } 
  public void onSSLConnectRequestFromClient(ProxyEvent message) {
    for (ProxyListener listener : listeners) {
      listener.onSSLConnectRequestFromClient(message);
    } 
  } 
}

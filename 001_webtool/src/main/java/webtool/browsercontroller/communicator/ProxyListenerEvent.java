package webtool.browsercontroller.communicator;

import webtool.proxy.ProxyEvent;
import webtool.proxy.ProxyListenerEventType;

/**
 * This class is used to store ProxyEvent for dispatching to proxy listener.
 */
class ProxyListenerEvent {

  private ProxyListenerEventType type = null;
  private ProxyEvent event;

  /**
   * Holds the event and its type until the queue thread hands them to
   * QueuedProxyListener.dispatch.
   */
  protected ProxyListenerEvent(ProxyEvent event, ProxyListenerEventType type) {
    this.event = event;
    this.type = type;
  }

  protected ProxyListenerEventType getType() {
    return type;
  }

  protected ProxyEvent getEvent() {
    return event;
  }
  
}

package webtool.browsercontroller.communicator;

import com.ellelia.util.StringUtil;

import java.util.LinkedList;

import webtool.browsercontroller.PageLoadEvent;
import webtool.browsercontroller.ResponseData;
import webtool.browsercontroller.communicator.event.BeforeUserActionEventCreator;
import webtool.browsercontroller.communicator.event.BrowserNavigatedEventCreator;
import webtool.browsercontroller.communicator.event.DebugMessageCreator;
import webtool.browsercontroller.communicator.event.EventCreator;
import webtool.browsercontroller.communicator.event.EventMessage;
import webtool.browsercontroller.communicator.event.ExtractElementEventCreator;
import webtool.browsercontroller.communicator.event.LogToFrameworkEventCreator;
import webtool.browsercontroller.communicator.event.ReportErrorEventCreator;
import webtool.browsercontroller.communicator.event.UserActionEventCreator;
import webtool.browsercontroller.communicator.event.WindowContentsEventCreator;
import webtool.browsercontroller.communicator.event.WindowDeletedEventCreator;

/**
 * One thread drains the queue in arrival order, so the controller gets browser events in sequence
 * and never on the thread that added them.
 */
public class BrowserControllerQueue {
  
  private final LinkedList queue;
  private volatile BrowserCommunicatorBrowserEventListener controller;
  private volatile QueuedProxyListener proxyListener;
  
  private Thread queueProcessor;
  
  public BrowserControllerQueue(BrowserCommunicatorBrowserEventListener controller) {
    this.controller = controller;
    this.queue = new LinkedList();
    // The processor thread starts here and runs until stop() interrupts it.
    startThread();
  }

  /**
   * Add a message to the event queue. This method does not block (except
   * for synchronization code).
   * 
   * @param o the message to append to the queue.
   */
  public void add(Object o) {
    // add() and popEvent() lock the same list, and notifyAll wakes the processor if it is waiting
    // for work.
    synchronized (queue) {
      queue.addLast(o);
      queue.notifyAll();
    }
  }

  /**
   * Handle a single event by dispatching it to the controller, the event
   * creators or the proxy listener. Unknown events are logged.
   * 
   * NOTE: This method may block!
   * 
   * @param il the object that needs to be handled
   * @throws InterruptedException
   */
  private void processEvent(Object il) throws InterruptedException {
    if (il instanceof ResponseData) {
      // Read once, since stop() may clear the field from another thread.
      BrowserCommunicatorBrowserEventListener controller = this.controller;
      if (controller != null) {
        controller.responseDataReceivedCallback((ResponseData) il);
      }
    } else if (il instanceof BrowserQueueMessageProvider) {
      String message = ((BrowserQueueMessageProvider) il).getMessage();
      // Strip control characters the browser may include in the message.
      message = StringUtil.removeControlCharacters(message);
      dispatchEvent(new EventMessage(message));
    } else if (il instanceof ProxyListenerEvent) {
      dispatchProxyEvent((ProxyListenerEvent) il);
    } else {
      Logger.getLogger().warn("Unknown event type: " + il);
    }
  }
  
  public QueuedProxyListener getQueuedProxyListener() {
    // Created on first call. Later calls return the same instance until stop() clears it.
    if (proxyListener == null) {
      proxyListener = new QueuedProxyListener(this);
    }
    return proxyListener;
  }

  /**
   * This function is used to notify ProxyListeners asynchronously.
   */
  private void dispatchProxyEvent(ProxyListenerEvent proxyEvent) {
    // Read once, since stop() may clear the field from another thread.
    QueuedProxyListener proxyListener = this.proxyListener;
    if (proxyListener != null) {
      proxyListener.dispatch(proxyEvent);
    } else {
      Logger.getLogger().warn("Could not dispatch ProxyEvent: Listener is undefined");
    }
  }

  private void dispatchEvent(EventMessage msg) throws InterruptedException {
    // Read once, since stop() may clear the field from another thread.
    BrowserCommunicatorBrowserEventListener controller = this.controller;
    if (controller == null) {
      return;
    }
    EventCreator creator = null;
    int eventType = msg.getEventType();
    // Type codes come from the browser. Codes 2, 3, 6, 10 and 11 go straight to the controller.
    // The others get a new creator per event, and unknown codes are logged and dropped.
    switch (eventType) {
      case 0:
        creator = new BrowserNavigatedEventCreator();
        break;
      case 1:
        creator = new WindowDeletedEventCreator();
        break;
      case 2:
        controller.browserClosed();
        break;
      case 3:
        controller.eventResponseReceived(msg);
        break;
      case 4:
        creator = new UserActionEventCreator();
        break;
      case 5:
        creator = new ExtractElementEventCreator();
        break;
      case 6:
        controller.extractedValueReceived(msg);
        break;
      case 7:
        creator = new WindowContentsEventCreator();
        break;
      case 8:
        creator = new BeforeUserActionEventCreator();
        break;
      case 9: // to use for debugging purposes only
        creator = new DebugMessageCreator();
        break;
      case 10:
        controller.onBeforePageLoad(new PageLoadEvent());
        break;
      case 11:
        controller.onPageLoadComplete(new PageLoadEvent());
        break;
      case 12:
        creator = new LogToFrameworkEventCreator();
        break;
      case 13:
        creator = new ReportErrorEventCreator();
        break;
      default:
        Logger.getLogger().warn("Unexpected event type: " + eventType);
        break;
    }
    // Catching Throwable keeps one failing event from ending the processor thread.
    if (creator != null) {
      try {
        creator.fireEvent(controller, msg);
      } catch (Throwable t) {
        Logger.getLogger().warnTrace(t);
      }
    }
  }  
  
  private void startThread() {
    queueProcessor = new Thread() {
      
      public void run() {
        // interrupted() tests and clears this thread's interrupt flag, so stop() ends the loop.
        while (!interrupted()) {
          Object il = popEvent();
          if (il == null) {
            // if nothing is immediately available, then wait for
            // something to be added
            try {
              synchronized (queue) {
                // Check again under the lock. If an add() ran after popEvent() returned null, its
                // notify has already happened, and an unconditional wait would sleep until the
                // next add().
                if (queue.isEmpty()) {
                  queue.wait();
                }
              }
            } catch (InterruptedException ie) {
              // An interrupt while waiting means stop() was called.
              break;
            }

          } else {
            try {
              processEvent(il);
            } catch (InterruptedException ie) {
              break;
            }
          }
        }
      }
    };
    queueProcessor.start();
  }

  // atomically get (and remove) an event from the top of the event queue
  private Object popEvent() {
    Object obj = null;
    synchronized (queue) {
      if (!queue.isEmpty()) {
        obj = queue.removeFirst();
      }
    }
    return obj;
  }

  public void stop() {
    if (queueProcessor != null) {
      // The interrupt wakes the processor from wait(). Events still pending are then discarded by
      // clear().
      queueProcessor.interrupt();
    }
    queueProcessor = null;
    controller = null;
    synchronized (queue) {
      queue.clear();
    }
    // removing all listeners when the queue stops.
    if (proxyListener != null) {
      proxyListener.stop();
      proxyListener = null;
    }
  }
  
}

package webtool.browsercontroller.communicator;

import java.util.Collection;
import java.util.Vector;

import webtool.proxy.ProxyErrorEvent;
import webtool.proxy.ProxyEvent;
import webtool.proxy.ProxyListener;
import webtool.proxy.ProxyListenerEventType;

/**
 * When needed: at the bottom level of the application we need to
 * dispatch the events received from the proxy to the other threads.
 * But the proxy should not wait at one event processing that causes
 * many other events to be sent.
 * I.e. request from client -> response from the server -> response to the client
 * should not wait for the others to be processed at the same time.
 * So: we need to forward all events through a queue to another thread that
 * needs to wait for another thread processing it.
 */
public class QueuedProxyListener implements ProxyListener {

	/**
	 * Upper bound in milliseconds (30000 = 30 s) on how long a proxy thread blocks in addAndWait;
	 * after it the call returns even if the event was not yet dispatched.
	 */
	private static final int LISTENER_TIMEOUT = 30000;

	private BrowserControllerQueue queue;
	private final Collection<ProxyListener> delegates = new Vector<ProxyListener>();
	private final Object lock = new Object();
	private boolean stopped = false;

	protected QueuedProxyListener(BrowserControllerQueue queue) {
		this.queue = queue;
	}

	public void addProxyListener(ProxyListener listener) {
		synchronized (delegates) {
			delegates.add(listener);
		}
	}

	public void removeProxyListener(ProxyListener listener) {
		if (delegates != null) { // if some ProxyListener implementation wants to remove itself in a situation that the instance is at destruction we don't want to cause a NullPointerException on that
			synchronized (delegates) {
				delegates.remove(listener);
			}
		}
	}

	public void onRequestFromClient(ProxyEvent event) {
		addAndWait(new ProxyListenerEvent(event,
				ProxyListenerEventType.REQUEST_FROM_CLIENT));
	}

	public void onResponseToClient(ProxyEvent event) {
		addAndWait(new ProxyListenerEvent(event,
				ProxyListenerEventType.RESPONSE_TO_CLIENT));
	}

	public void onRequestToServer(ProxyEvent event) {
		addAndWait(new ProxyListenerEvent(event,
				ProxyListenerEventType.REQUEST_TO_SERVER));
	}

	public void onResponseFromServer(ProxyEvent event) {
		addAndWait(new ProxyListenerEvent(event,
				ProxyListenerEventType.RESPONSE_FROM_SERVER));
	}

	public void onAbortedRequestFromClient(ProxyEvent event) {
		addAndWait(new ProxyListenerEvent(event, ProxyListenerEventType.ABORT));
	}

	public void onSSLConnectRequestFromClient(ProxyEvent event) {
		addAndWait(new ProxyListenerEvent(event,
				ProxyListenerEventType.SSL_CONNECT));
	}

	public void onLogin(ProxyEvent event) {
		addAndWait(new ProxyListenerEvent(event, ProxyListenerEventType.LOGIN));
	}

	/**
	 * Fatal errors skip the queue and reach the delegates on the calling thread, so the proxy is
	 * never blocked waiting for the dispatch thread here.
	 */
	public void onFatalError(ProxyErrorEvent event) {
		// for errors we should not wait:
		synchronized (delegates) {
			for (ProxyListener listener : delegates) {
				listener.onFatalError(event);
			}
		}
	}

	/**
	 * Blocks the calling proxy thread until a dispatch finishes, stop is called, or
	 * LISTENER_TIMEOUT passes. notifyAll in dispatch wakes every waiting thread, not only the one
	 * whose event was handled.
	 */
	private void addAndWait(ProxyListenerEvent event) {
		try {
			synchronized (lock) {
				// Once stopped, events are dropped without queuing and the caller returns at once.
				if (!stopped) {
					// Adding while holding lock means dispatch cannot reach its notifyAll before
					// this thread is waiting, because wait is what releases the lock.
					queue.add(event);
					lock.wait(LISTENER_TIMEOUT);
				}
			}
		} catch (InterruptedException ie) {
			Logger.getLogger().warnTrace(ie);
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs on the thread that drains the queue. Holding the delegates lock while delivering makes
	 * add and remove calls wait until the event has reached every listener.
	 */
	protected void dispatch(ProxyListenerEvent plEvent) {
		ProxyEvent event = plEvent.getEvent();
		ProxyListenerEventType type = plEvent.getType();
		synchronized (delegates) {
			switch (type) {
			case REQUEST_FROM_CLIENT:
				dispatchRequestFromClient(event);
				break;
			case RESPONSE_FROM_SERVER:
				dispatchResponseFromServer(event);
				break;
			case ABORT:
				dispatchClientRequestAborted(event);
				break;
			case SSL_CONNECT:
				dispatchSSLConnectRequestFromClient(event);
				break;
			case LOGIN:
				dispatchLogin(event);
				break;
			case REQUEST_TO_SERVER:
				dispatchRequestToServer(event);
				break;
			case RESPONSE_TO_CLIENT:
				dispatchResponseToClient(event);
				break;
			default:
				// It should never happen! But if we add more than one event
				// type
				// into the queue and do not process it properly here we might
				// introduce a bug.
				Logger.getLogger().warn(
						"Unexpected event type: " + type.toString());
				break;
			}
		}
		// Waiters are released only after all delegates have seen the event, including for an
		// unknown type.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	private void dispatchRequestFromClient(ProxyEvent event) {
		for (ProxyListener listener : delegates) {
			listener.onRequestFromClient(event);
		}
	}

	private void dispatchResponseToClient(ProxyEvent event) {
		for (ProxyListener listener : delegates) {
			listener.onResponseToClient(event);
		}
	}

	private void dispatchRequestToServer(ProxyEvent event) {
		for (ProxyListener listener : delegates) {
			listener.onRequestToServer(event);
		}
	}

	private void dispatchResponseFromServer(ProxyEvent event) {
		for (ProxyListener listener : delegates) {
			listener.onResponseFromServer(event);
		}
	}

	private void dispatchClientRequestAborted(ProxyEvent event) {
		for (ProxyListener listener : delegates) {
			listener.onAbortedRequestFromClient(event);
		}
	}

	private void dispatchSSLConnectRequestFromClient(ProxyEvent event) {
		for (ProxyListener listener : delegates) {
			listener.onSSLConnectRequestFromClient(event);
		}
	}

	private void dispatchLogin(ProxyEvent event) {
		for (ProxyListener listener : delegates) {
			listener.onLogin(event);
		}
	}

	/**
	 * Wakes every blocked caller and makes later events return immediately without being queued.
	 */
	protected void stop() {
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
		}
	}
}

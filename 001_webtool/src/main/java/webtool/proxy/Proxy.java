/*
 * Runs a proxy listener. start records the port and spawns a thread that binds a server socket.
 * For each accepted socket, the thread builds a numbered AggregateEventHandler and a Connection,
 * all sharing one ConnectionController, then calls connect. Listeners register through one shared
 * ProxyEventDispatcher, which also gets a fatal error event for every I/O failure. stop must
 * follow start: it interrupts the thread and then opens a throwaway connection, since the thread
 * checks its interrupt flag only after accept returns.
 */
package webtool.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import webtool.security.KeyStoreData;

public class Proxy {
  /**
   * System property key read by both start and stop, so stop's wake-up connection reaches the
   * address the server socket is bound to.
   */
  private static final String NL_ADDRESS_PROPERTY = "proxy.address";
  private final ProxyEventDispatcher eventDispatcher = new ProxyEventDispatcher();
  private final ProxySessionListener sessionListener = new TextDebugger();
  /**
   * Stays null until start runs and is reset to null by stop; isStarted relies on this.
   */
  private Thread connectionThread;
  private int port;
  public static ProxySessionListenerLevel debug = ProxySessionListenerLevel.HIGH;
  public static int defaultTimeout = 30000;
  public static boolean junit_allowAnonymousSSLConnections = false;
  public void start(final int port, final boolean allowRetryLogin) {
    start(port, allowRetryLogin, false);
  } 
  public void start(final int port, final boolean allowRetryLogin,
    final boolean useForwardingService) {
    start(port, allowRetryLogin, useForwardingService, false, false, null);
  } 
  /** 
   * Listens for connections 
   */
  public void start(final int port, final boolean allowRetryLogin,
    final boolean useForwardingService, final boolean isServerSSL, final boolean isClientSSL,
    final KeyStoreData clientKSD) {
    this.port = port;
    connectionThread = new Thread("Proxy Connection Listener") {
      public void run() {
        ServerSocket ssock = null;
        AggregateEventHandler eventHandler = null;
        try {
          // Listens on the address that "proxy.address" names where it is set, else on every address.
          String address = System.getProperty(NL_ADDRESS_PROPERTY);
          // The second argument, 50, is the backlog of pending connections; a failure to bind here
          // ends the thread through the outer catch.
          ssock = new ServerSocket(port, 50, address == null ? null : InetAddress.getByName(address));
          // One controller is shared by every connection this listener accepts.
          ConnectionController control = new ConnectionController(allowRetryLogin);
          int id = 0;
          // An I/O error on a single connection is logged and listening goes on
          while (true) {
            try {
              while (true) {
                Socket connsock = ssock.accept();
                // Thread.interrupted also clears the flag; the socket accepted here is normally
                // stop's wake-up connection, so it is closed without being proxied.
                if (Thread.interrupted()) {
                  try {
                    connsock.close();
                  } catch (IOException e) {
                    logError(e, eventHandler, isServerSSL);
                  } 
                  break;
                } 
                // Bump up id so that first concurrent connection has id = 1 instead of id = 0.
                eventHandler = new AggregateEventHandler(sessionListener, eventDispatcher, ++id);
                Connection connection = new Connection(connsock, control, eventHandler,
                  Proxy.this.port, useForwardingService, isClientSSL, isServerSSL, clientKSD);
                connection.connect();
              } 
              // Reached only after an interrupt, so the outer retry loop ends too and the finally
              // block closes the server socket.
              break;
            } catch (IOException ioe) {
              logError(ioe, eventHandler, isServerSSL);
            } 
          } 
        } catch (IOException ioe2) {
          logError(ioe2, eventHandler, isServerSSL);
        } finally {
          if (ssock != null) {
            try {
              ssock.close();
            } catch (IOException e) {
              logError(e, eventHandler, isServerSSL);
            } 
          } 
        } 
      } 
    };
    connectionThread.start();
  } 
  /**
   * eventHandler is null until the first connection is accepted; after that it is the most recent
   * connection's handler, not necessarily the one that failed.
   */
  private void logError(IOException e, AggregateEventHandler eventHandler, boolean isSSL) {
    if (eventHandler != null) {
      eventHandler.logError(e.getMessage());
    } 
    Logger.getLogger().warnTrace(e);
    eventDispatcher.onFatalError(new ProxyErrorEvent(e, isSSL, ProxyErrorEvent.ERROR_TYPE_FAILED_LISTEN));
  } 
  public boolean isStarted() {
    // Reports true from start until stop, whether or not binding succeeded.
    if (this.connectionThread != null) {
      return true;
    } 
    return false;
  } 
  public void replaceProxyListenerByClass(ProxyListener replacement) {
    eventDispatcher.replaceProxyListenerByClass(replacement);
  } 
  public void addProxyListener(ProxyListener listener) {
    eventDispatcher.addProxyListener(listener);
  } 
  public void removeProxyListener(ProxyListener listener) {
    eventDispatcher.removeProxyListener(listener);
  } 
  public void stop() {
    if (isStarted()) {
      connectionThread.interrupt();
      Socket socket = null;
      try {
        // Connects to the listen address; a null host means the loopback address. If this connect
        // fails, the thread stays blocked until the next real connection.
        socket = new Socket(System.getProperty(NL_ADDRESS_PROPERTY), port);
      } catch (IOException e) {
      } finally {
        try {
          if (socket != null) {
            socket.close();
          } 
        } catch (IOException e) {
        } 
        // Cleared even when the wake-up connection failed, so isStarted turns false while the
        // thread may still be waiting in accept.
        connectionThread = null;
      } 
    } 
  } 
  public int getPort() {
    return port;
  } 
  public static void main(String args[]) {
    final DebugProxyListener debug = new DebugProxyListener();
    Proxy p = new Proxy();
    p.addProxyListener(debug);
    // Listens on port 8888 with login retry allowed; the forwarding service and SSL are off.
    p.start(8888, true);
  } 
}

/*
 * Captures HTTP traffic by running a local proxy and collecting the messages it yields. The
 * constructor gives one message collection to both this monitor and a worker that listens to the
 * proxy, so the worker's wrapped requests and responses and anything passed to onMessage end up in
 * the same place. startListening registers the worker, starts the proxy with the configured port
 * and SSL settings, and waits half a second. Any fatal error the worker records in that window is
 * turned into an exception after the proxy is stopped. Listener setters pass straight through to
 * the worker.
 */
package webtool.test.wizard.http;

import com.ellelia.net.StubMessageContext;
import com.ellelia.net.TransportMessage;
import com.ellelia.net.TransportMessageListener;
import com.ellelia.net.TransportMonitor;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.ThreadUtil;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import webtool.proxy.Proxy;
import webtool.proxy.ProxyErrorEvent;
import webtool.test.TestConstants;

public class HTTPMonitor implements TransportMonitor, TransportMessageListener {
  private final Collection<TransportMessage> messages;
  protected HTTPProxySettings proxySettings;
  private final HTTPMonitorWorker worker;
  private final Proxy proxy;

  /**
   * Constructor
   *
   * @param proxySettings the settings used for the HTTP monitor
   */
  public HTTPMonitor( final HTTPProxySettings proxySettings ){
    this.proxySettings= proxySettings;
    // A Vector synchronizes each call, so adds from proxy threads and reads by callers do not
    // corrupt the collection.
    this.messages= new Vector<TransportMessage>();
    this.proxy= new Proxy();
    this.worker= new HTTPMonitorWorker( proxySettings, this.messages);
  }

  // Inherited
  public void startListening() throws DetailedMessageException {
    this.proxy.addProxyListener( this.worker );
    // Only errors raised by this start attempt are considered below.
    int priorErrorCount= this.worker.getErrorEvents().size();
    this.proxy.start( this.proxySettings.getProxyPort(), false, false, this.proxySettings.isServerSSL(),
      this.proxySettings.isClientSSL(), this.proxySettings.getClientKeyStoreData() );
    // wait a little while to catch any startup errors
    ThreadUtil.sleep( 500L );
    List<ProxyErrorEvent> errors= this.worker.getErrorEvents();
    // The worker's error list only grows, so new errors start at the old size. For example, with
    // one error from an earlier attempt and two now, index 1 is this attempt's first error.
    if( errors.size() > priorErrorCount ) {
      // throw DetailedMessageException with the first error of this attempt
      ProxyErrorEvent error= errors.get( priorErrorCount );
      // The proxy is stopped before throwing, so a failed start does not leave it running.
      this.stopListening();
      Logger.getLogger().debug( "Failed to start the HTTP proxy", error.getThrowable() ); // NON-NLS-1
      String errorMessage= TestConstants.get( "proxy.start.error.compound",            //$NON-NLS-1$
        this.proxySettings.getServiceDisplayString(),
        this.proxySettings.getProxyDisplayString() );
      throw new DetailedMessageException( error.getThrowable(), errorMessage, error.getPrettyErrorMessage() );
    }
  }

  // Inherited
  public void stopListening() {
    this.proxy.stop();
  }

  // Inherited
  public boolean isMonitoring() {
    // Monitoring state is read from the proxy itself, not tracked here.
    return this.proxy.isStarted();
  }

  // Inherited
  public void setClientListener( final TransportMessageListener listener ) {
    this.worker.setClientListener(listener);
  }

  // Inherited
  public void setServerListener( final TransportMessageListener listener ) {
    this.worker.setServerListener(listener);
  }

  // Inherited
  public Collection<TransportMessage> getMessages() {
    // This returns the live shared collection, which the worker keeps adding to while the proxy
    // runs.
    return this.messages;
  }

  // Inherited
  public boolean hasMessages() {
    return !this.messages.isEmpty();
  }

  // Inherited
  public void onMessage (final TransportMessage message) {
    this.messages.add(message);
  }

  // Inherited
  public void setMessageContext( StubMessageContext<?> context ) {
    // The context is never stored or used; the call is only logged as a warning.
    Logger.getLogger().warn( "Attempting to set a " + context +
     " on HTTPMonitor");
  }
}

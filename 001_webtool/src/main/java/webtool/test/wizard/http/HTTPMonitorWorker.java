package webtool.test.wizard.http;

import com.ellelia.api.Application;
import com.ellelia.net.TransportMessage;
import com.ellelia.net.TransportMessageListener;
import com.ellelia.net.TransportMonitor;
import com.ellelia.xtest.application.api.ULegacyApplication;
import com.ellelia.xtest.common.SystemInfoUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import webtool.proxy.HTTPRequestMessage;
import webtool.proxy.ProxyErrorEvent;
import webtool.proxy.ProxyEvent;
import webtool.proxy.ProxyListener;
import webtool.proxy.WebtoolProxyUtil;
import webtool.test.TestConstants;
import webtool.test.proxy.http.HTTPMessageWrapper;

/**
 * Proxy listener behind HTTPMonitor. Client requests aimed at the proxy are re-addressed to the
 * service and held as pending. When the server answers one of them, a request and response message
 * pair is recorded and sent to the listeners.
 */
public class HTTPMonitorWorker implements ProxyListener{
  private static final String NL_LOCALHOST = "localhost"; //$NON-NLS-1$
  private static final String NL_PORT_SEPARATOR = ":"; //$NON-NLS-1$
  private final HTTPProxySettings settings;
  private final Collection<TransportMessage> messages;
  private final Collection<HTTPRequestMessage> pendingRequestMessages;
  private TransportMessageListener clientListener;
  private TransportMessageListener serverListener;
  private List<ProxyErrorEvent> errorEvents;

  /**
   * Constructor
   *
   * @param settings the settings to use for the HTTP monitor
   * @param messages a Collection of TransportMessage this MonitorWorker
   *            creates.
   */
  public HTTPMonitorWorker( HTTPProxySettings settings,
    Collection<TransportMessage> messages ){
    this.settings= settings;
    this.messages= messages;
    // Vector is synchronized because requests are added and removed from separate proxy callbacks.
    this.pendingRequestMessages= new Vector<HTTPRequestMessage>();
    this.errorEvents= new LinkedList<ProxyErrorEvent>();
  }

  /**
   * Helper method used in onResponseFromServer to create
   * the HTTPMessageWrapper from proxy events and send the messages to
   * listeners
   *
   * @param event the proxy event used to create and send message
   */
  private void onMessage( final ProxyEvent event){
    // Both wrappers take the well-formed request, the response included. The request always goes
    // to the client listener before the response goes to the server listener, where they are set.
    TransportMessage tRequest= new HTTPMessageWrapper(event.getRequest(),
      event.getWellFormedRequest());
    this.messages.add( tRequest );
    if( this.clientListener != null ) {
      this.clientListener.onMessage(tRequest);
    }
    TransportMessage tResponse= new HTTPMessageWrapper(event.getResponse(),
      event.getWellFormedRequest());
    this.messages.add( tResponse );
    if( this.serverListener != null ) {
      this.serverListener.onMessage(tResponse);
    }
  }

  public void setClientListener( final TransportMessageListener listener ){
    this.clientListener= listener;
  }

  public void setServerListener( final TransportMessageListener listener ){
    this.serverListener= listener;
  }

  /**
   * Constructs the port portion of the host header for the request to the
   * server. Host header should only contain the port number if the port number
   * is neither 80 nor 443.
   *
   * @return the port portion of the host header
   */
  private String constructPort() {
    String port= ""; // NON-NLS-1$
    int servicePort= this.settings.getServicePort();
    // The default HTTP and HTTPS ports are left out of the host header. For example 8080 gives
    // ":8080", while 80 or 443 gives "".
    if( servicePort != 80 && servicePort != 443 ) {
      port= NL_PORT_SEPARATOR + Integer.toString( servicePort );
    }
    return port;
  }

  /**
   * Test to see if the request is a captured service request
   *
   * @param request the request to check
   *
   * @return true if the request is a valid service request, false otherwise
   */
  private boolean isValidRequest( final HTTPRequestMessage request ) {
    // Only requests sent to this machine on the proxy port are captured. A null request or null
    // settings is rejected.
    if( this.settings != null
      && request != null
      && isValidRequestHostName( request.getHost() ) && isValidRequestPort( request
      .getPort( true ) ) ) {
      return true;
    }
    return false;
  }

  /**
   * Test to see if the request's host name is good
   *
   * @return true if the request's host name is the local machine, false
   *         otherwise
   */
  private boolean isValidRequestHostName( final String host ) {
    // The host must equal this machine's name or "localhost", ignoring case.
    if( !host.equalsIgnoreCase( SystemInfoUtil.getHostName() ) &&
      !host.equalsIgnoreCase( NL_LOCALHOST ) ) {
      return false;
    }
    return true;
  }

  /**
   * Test to see if the request's port is good
   *
   * @return true if the request's port is the proxy port, false otherwise
   */
  private boolean isValidRequestPort( final int port ) {
    if( port == this.settings.getProxyPort() ) {
      return true;
    }
    return false;
  }

  @Override
  public void onRequestFromClient( final ProxyEvent event ) {
    WebtoolProxyUtil.stripCachingHeadersFromNonImageRequest( event );
    if ( event != null )
    {
      HTTPRequestMessage request= event.getRequest();
      if( isValidRequest( request ) ) {
        // The host is rewritten to the real service, so the later response check against the
        // service host matches this request.
        request.setHost(this.settings.getServiceHost() + constructPort());
        // Only pending requests get a response recorded, so traffic that was not captured here is
        // ignored.
        this.pendingRequestMessages.add(request);
      }
    }
  }

  @Override
  public void onResponseToClient( final ProxyEvent event){
    // not useful for the Monitor
  }

  @Override
  public void onAbortedRequestFromClient( final ProxyEvent event){
    // not useful for the Monitor
  }

  @Override
  public void onRequestToServer( final ProxyEvent event ) {
    // not useful for the Monitor
  }

  private boolean isValidResponse( final ProxyEvent event) {
    if ( this.settings != null
      && event != null
      && event.getRequest() != null
      && event.getResponse() != null
      && isValidResponseHostName(event.getRequest().getHost())){
      return true;
    }
    return false;
  }

  /**
   * Test to see if the response's host name is good
   *
   * @return true if the response's host name is the service host, false
   *         otherwise
   */
  private boolean isValidResponseHostName( final String host) {
    // Requests were re-addressed on capture to the service host and port; getHost() leaves the
    // port out, so it is compared with the service host alone.
    return host.equalsIgnoreCase(this.settings.getServiceHost());
  }

  @Override
  public void onResponseFromServer( final ProxyEvent event ) {
    // Make sure this is a captured service response
    if( isValidResponse(event)
        && this.pendingRequestMessages.remove(event.getRequest()) ) {
      // notify the listeners without a progress dialog
      ULegacyApplication.get().runWithoutProgress(true, new Runnable() {
        @Override
        public void run() {
          onMessage(event);
        }
      });
    }
  }

  @Override
  public void onSSLConnectRequestFromClient( final ProxyEvent event){
    // do nothing
  }

  @Override
  public void onLogin( final ProxyEvent event){
    // do nothing
  }

  /**
   * The error is shown, then recorded, so startListening can still throw on it if it arrives
   * within the startup wait.
   */
  @Override
  public void onFatalError( final ProxyErrorEvent event ) {
    String errorMessage= TestConstants.get( "proxy.error.compound",    //$NON-NLS-1$
      this.settings.getServiceDisplayString(),
      this.settings.getProxyDisplayString(),
      event.getPrettyErrorMessage() );
    Application.showMessage(errorMessage);
    this.errorEvents.add( event );
    // Listeners that are themselves monitors are stopped as well, so monitoring ends on both
    // sides.
    if( this.clientListener instanceof TransportMonitor ) {
      ( (TransportMonitor)this.clientListener ).stopListening();
    }
    if( this.serverListener instanceof TransportMonitor ) {
      ( (TransportMonitor)this.serverListener ).stopListening();
    }
  }

  /**
   * This returns the live list, not a copy.
   */
  public List<ProxyErrorEvent> getErrorEvents() {
    return this.errorEvents;
  }
}

/*
 * Per-connection ProxyListener that forwards every proxy event twice: first to the session
 * listener, passing itself as the source, then to the wrapped listener. It also carries the
 * connection's id, SSL flag and a state label, and sends error, warning and info messages to the
 * session listener's high, medium and low log levels. The state reads "Undefined" until setState
 * is first called.
 */
package webtool.proxy;

public class AggregateEventHandler implements ProxyListener
{
    /**
     * State labels passed to setState; ClientConnection uses the read-client and building-SSL
     * labels.
     */
    public static final String NL_WRITE_SERVER                =
        "Write Server";
    public static final String NL_WRITE_CLIENT                =
        "Write Client";
    public static final String NL_READ_SERVER                 =
        "Read Server";
    public static final String NL_READ_CLIENT                 =
        "Read Client";
    public static final String NL_READ_WRITE                  =
        "Read Server + Write Client";
    public static final String NL_BUILDING_SSL                =
        "Building SSL";
    public static final String NL_CONNECTING                  =
        "Connecting";
    public static final String NL_CLOSING                     =
        "Closing";
    public static final String NL_CLOSED                      =
        "Closed";

    private static final String NL_UNDEFINED = "Undefined";

    private boolean isSSL;

    /**
     * The -1 default is always replaced by the constructor's id.
     */
    private int id = -1;

    private ProxySessionListener sessionListener;
    private ProxyListener listener;

    private String state = NL_UNDEFINED;

    public AggregateEventHandler(
        ProxySessionListener sessionListener, ProxyListener listener, int id)
    {
        this.sessionListener = sessionListener;
        this.listener = listener;
        this.id = id;
    }

    public String getState() {
        return state;
    }

    /**
     * Each call notifies the session listener, even when the state is unchanged.
     */
    public void setState(String state) {
        this.state = state;
        sessionListener.fireStateChanged(this);
    }

    public int getId() {
        return id;
    }

    public boolean isSSL() {
        return isSSL;
    }

    /**
     * Unlike setState, changing the SSL flag notifies no one.
     */
    public void setIsSSL(boolean isSSL) {
        this.isSSL = isSSL;
    }

    public void logError(String error) {
        sessionListener.logHigh(this, error);
    }

    public void logWarning(String warning) {
        sessionListener.logMedium(this, warning);
    }

    public void logInfo(String info) {
        sessionListener.logLow(this, info);
    }

    /**
     * The session listener is called first; if it throws, the wrapped listener never sees the
     * event. The same order holds for every forwarding method below.
     */
    public void onRequestFromClient(ProxyEvent event) {
        sessionListener.onRequestFromClient(this, event);
        listener.onRequestFromClient(event);
    }

    public void onResponseToClient(ProxyEvent event) {
        sessionListener.onResponseToClient(this, event);
        listener.onResponseToClient(event);
    }

    public void onAbortedRequestFromClient(ProxyEvent event) {
        sessionListener.onAbortedRequestFromClient(this, event);
        listener.onAbortedRequestFromClient(event);
    }

    public void onRequestToServer(ProxyEvent event) {
        sessionListener.onRequestToServer(this, event);
        listener.onRequestToServer(event);
    }

    public void onResponseFromServer(ProxyEvent event) {
        sessionListener.onResponseFromServer(this, event);
        listener.onResponseFromServer(event);
    }

    public void onSSLConnectRequestFromClient(ProxyEvent event) {
        sessionListener.onSSLConnectRequestFromClient(this, event);
        listener.onSSLConnectRequestFromClient(event);
    }

    public void onLogin(ProxyEvent event) {
        sessionListener.onLogin(this, event);
        listener.onLogin(event);
    }

    public void onFatalError(ProxyErrorEvent event) {
        sessionListener.onFatalError(this, event);
        listener.onFatalError(event);
    }
}

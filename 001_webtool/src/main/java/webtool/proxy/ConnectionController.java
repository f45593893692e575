/*
 * Holds the state shared by all connections that use one controller: a single cookie header
 * manager, the socket factory for client-side SSL, the retry-login setting, and the latest proxy
 * authenticator chosen during a proxy challenge.
 */
package webtool.proxy;

import java.io.IOException;
import java.net.Socket;

import webtool.proxy.authenticator.ConnectionAuthenticator;
import webtool.proxy.cookie.CookieHeaderManager;

public class ConnectionController {
    
    private final SpoofedSSLSocketFactory clientSSLSocketFactory;
    /**
     * Null until setProxyAuthenticator is called; until then, setProxyAuth leaves requests
     * unsigned.
     */
    private ConnectionAuthenticator proxyAuthenticator;
    private final CookieHeaderManager cookieMan;
    private boolean allowRetryLogin = true;

    public ConnectionController(boolean allowRetryLogin) {
        this.allowRetryLogin = allowRetryLogin;
        cookieMan = new CookieHeaderManager();
        clientSSLSocketFactory = new SpoofedSSLSocketFactory();
    }

    public Socket getClientToProxySSLSocket(Socket client, String host) throws IOException {
        return clientSSLSocketFactory.getSocket(client, host);
    }
    
    /**
     * Signs the request with the stored proxy authenticator if one has been set; the properties
     * argument plays no part in this.
     */
    protected void setProxyAuth(HTTPRequestMessage request, ServerConnectionProperties service) {
        if (proxyAuthenticator != null) {
            proxyAuthenticator.signRequest(request);
        }
    }

    protected ConnectionAuthenticator getProxyAuthenticator() {
        return proxyAuthenticator;
    }

    protected void setProxyAuthenticator(ConnectionAuthenticator proxyAuthenticator) {
        this.proxyAuthenticator = proxyAuthenticator;
    }

    public boolean isAllowRetryLogin() {
        return allowRetryLogin;
    }

    public CookieHeaderManager getCookieManager() {
        return cookieMan;
    }

}

package webtool.proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import webtool.proxy.authenticator.ConnectionAuthenticator;
import webtool.proxy.authenticator.ConnectionAuthenticatorFactory;
import webtool.proxy.cookie.CookieHeaderManager;
import webtool.security.KeyStoreData;
import webtool.security.Logger;
import webtool.security.SSLUtil;

/**
 * Creates server side sockets to forward proxies, or servers
 * */
public class ServerConnectionSocketFactory {

	private static final String NL_UNABLE_TO_READ_RESPONSE = "Unable to read response from chained proxy!";

	private ConnectionController control;

	public ServerConnectionSocketFactory(ConnectionController control) {
		this.control = control;
	}

	/**
	 * Create a socket to the server at the given host and port. If using a
	 * forward proxy and the request is a CONNECT request, the SSL connection
	 * is built through the proxy.
	 * 
	 * @param serverConnProperties
	 *            Information on how to derive the connection
	 * @param eventHandler
	 *            the eventHandler to which this socket is related
	 * @return The Socket to the server
	 * @throws IOException
	 */
	public Socket getSocket(ServerConnectionProperties serverConnProperties, AggregateEventHandler eventHandler)
			throws IOException {
		// When forwarding, host and port are the proxy's. Port guessing is on, so a default port
		// is used if none is given.
		String host = serverConnProperties.getHost();
		int port = serverConnProperties.getPort(true);

		HTTPRequestMessage request = serverConnProperties.getRequest();

		Socket ret = null;
		if (request.isSSLConnectRequest()) {
			if(serverConnProperties.isForwarding()) {
				//first handshake with proxy, then handshake with server
				ret = sslToForwardProxy(host, port, serverConnProperties, serverConnProperties.getRequest(), eventHandler, null);
			//direct SSL handshake
			}else {
				ret = createSSLSocket(host, port, null, eventHandler);
			}
		}

		// not a CONNECT request, use a plain socket
		else {
			// Non-CONNECT requests get a plain socket, which goes to the proxy when forwarding.
			ret = new Socket(host, port);
		}

		// If the read timeout cannot be set, the socket is closed and null is returned. The caller
		// then keeps its previous socket.
		try {
			if (ret != null) {
				ret.setSoTimeout(Proxy.defaultTimeout);
			}
		} catch (IOException ioe) {
			WebtoolProxyUtil.closeSocket(ret);
			ret = null;
		}

		return ret;
	}

	/**
	 * Create an SSL socket to the server at the given host and port
	 * 
	 * @param host
	 *            The host to which to connect
	 * @param port
	 *            The port to which to connect
	 * @param userKSD
	 *            the client keystore, or null for the default
	 * @return The Socket to the server
	 * @throws IOException
	 */
	protected Socket createSSLSocket(String host, int port, KeyStoreData userKSD, AggregateEventHandler eventHandler) throws IOException {
		return createSSLSocket(host, port, userKSD, null, eventHandler);
	}

	/**
	 * Create an SSL socket to the server at the given host and port
	 * 
	 * @param host
	 *            The host to which to connect
	 * @param port
	 *            The port to which to connect
	 * @param serverConnection
	 *            the connection to the socket
	 * @return The Socket to the server
	 * @throws IOException
	 */
	private Socket createSSLSocket(String host, int port, KeyStoreData clientKSD, ServerConnection serverConnection,
			AggregateEventHandler eventHandler) throws IOException {

		eventHandler.logInfo("Creating direct SSL connection to server.");
		SSLSocketFactory factory = getSSLSocketFactoryToServer(clientKSD);
		
		SSLSocket theSocket = null;
		if (factory != null) {

			if (serverConnection == null) {
				theSocket = (SSLSocket) factory.createSocket(host, port);
			} else {
				// With a proxy connection, SSL is layered over the tunnel socket already opened
				// through the proxy, rather than a new connection.
				theSocket = serverConnection.convertToSSL(factory, host, port);
			}

			// Test-only switch that enables every supported cipher suite, not just the default
			// ones.
			if (Proxy.junit_allowAnonymousSSLConnections) {
				theSocket.setEnabledCipherSuites(theSocket.getSupportedCipherSuites());
			}
			return theSocket;
		} else
			throw new IOException("Failed to create SSL Socket factory!");
	}

	/**
	 * SSL handshake with the forward proxy
	 * 
	 * @param host
	 *            The host to which to connect
	 * @param port
	 *            The port to which to connect
	 * @param serverConnProperties
	 *            the connection properties, specifying the properties of the
	 *            server to which to connect
	 * @param request
	 *            The connect request which must go out on the socket
	 * @param eventHandler
	 *            the event handler
	 * @param userKSD
	 *            the client keystore, or null for the default
	 * @return The Socket to the server
	 * @throws IOException
	 */
	protected synchronized Socket sslToForwardProxy(String host, int port,
			ServerConnectionProperties serverConnProperties, HTTPRequestMessage request,
			AggregateEventHandler eventHandler, KeyStoreData userKSD) throws IOException {

		eventHandler.logInfo("Building an SSL Socket to a forward proxy");
		
		Socket ret = null;
		ServerConnection proxyServerConnection = null;
		try {
			proxyServerConnection = new ProxyServerConnection(host, port, eventHandler, control);
			control.setProxyAuth(request, serverConnProperties);

			// Opens the connection to the proxy and sends the CONNECT. Proxy credentials are
			// applied to the request first.
			proxyServerConnection.rebuildConnection(null);
			proxyServerConnection.writeRequest(request);
			HTTPResponseMessage response = proxyServerConnection.readResponse(true);

			if (response != null) {
				// make sure the connection is available
				if (response.isExplicitlyClosing() || ConnectionAuthenticator.isAuthorizationResponse(response)) {
					proxyServerConnection.rebuildConnection(null);
				}

				if (ConnectionAuthenticator.isProxyLoginRequest(response)) {
					response = authenticate(proxyServerConnection, response, request, serverConnProperties,
							eventHandler);
				}

				int code = response.getResponseCode();

				if (code == HttpURLConnection.HTTP_OK) {
					// Only a 200 answer to the CONNECT means the tunnel is open and the SSL
					// handshake can start, with the server the request names.
					ret = createSSLSocket(request.getHost(), request.getPort(true), userKSD, proxyServerConnection,
							eventHandler);
				} else {
					Logger.getLogger().warn("Bad Response code from chained Proxy: " + code);
				}
			} else {
				eventHandler.logError(NL_UNABLE_TO_READ_RESPONSE);
				Logger.getLogger().warn(NL_UNABLE_TO_READ_RESPONSE);
			}
			if (ret == null) {
				proxyServerConnection.close();
			}
		} catch (IOException ioe) {
			// IOExceptions are logged, not rethrown. Only the proxy connection is closed, and null is
			// returned.
			Logger.getLogger().warnTrace(ioe);
			if (proxyServerConnection != null) {
				proxyServerConnection.close();
			}
		}

		return ret;
	}

	/**
	 * Authenticates a request with a chained proxy
	 * 
	 * @param server
	 *            the proxy server connection
	 * @param response
	 *            the proxy's login request
	 * @param request
	 *            the request which must go out on the socket
	 * @param serverConnProperties
	 *            the connection properties, specifying the properties of the
	 *            server to which to connect
	 * @param eventHandler
	 *            the event handler
	 * @return The authorized response
	 * @throws IOException
	 */
	private HTTPResponseMessage authenticate(ServerConnection server, HTTPResponseMessage response,
			HTTPRequestMessage request, ServerConnectionProperties serverConnProperties,
			AggregateEventHandler eventHandler) throws IOException {
		String username = serverConnProperties.getUsername();
		String password = serverConnProperties.getPassword();

		ConnectionAuthenticator proxyAuthenticator = control.getProxyAuthenticator();
		CookieHeaderManager cookieMan = control.getCookieManager();

		// Builds the authenticator from the configured credentials and the proxy's challenge. The
		// controller's current authenticator is passed in as well.
		proxyAuthenticator = ConnectionAuthenticatorFactory.createAuthenticator(username, password, null, response,
				proxyAuthenticator);

		ConnectionCommunicator communicator = new ConnectionCommunicator(null, server, eventHandler, cookieMan, request,
				true, true, serverConnProperties.isForwarding());
		response = proxyAuthenticator.authenticate(request, response, communicator, eventHandler);

		// Still being asked for credentials after authenticating is reported as fatal. The
		// response is still returned, so the caller sees its code.
		if (ConnectionAuthenticator.isAuthorizationResponse(response)) {
			ProxyErrorEvent error = new ProxyErrorEvent(request, response, true, 0);
			eventHandler.onFatalError(error);
		}

		return response;
	}

	/**
	 * Get the SSLSocketFactory to use for SSL traffic to the server
	 * 
	 * @return The SSLSocketFactory to use for server connection
	 */
	private SSLSocketFactory getSSLSocketFactoryToServer(KeyStoreData userKSD) {

		SSLSocketFactory factory = null;

		// SSL properties are loaded once, before any factory is requested.
		if (!SSLUtil.isSslManagerLoaded()) {
			SSLUtil.setSSLProperties();
		}

		try {
			if (userKSD == null)
				factory = SSLUtil.getSocketFactory();
			else
				factory = SSLUtil.getSocketFactory(userKSD, null);
		} catch (IOException ioe) {
			Logger.getLogger().warnTrace(ioe);
		}

		return factory;
	}
}

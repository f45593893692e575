package webtool.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * ServerConnection is responsible for reading from and writing to the server
 * socket
 * 
 */
public class ServerConnection {

	/**
	 * Subtracted from a keep-alive timeout so the socket counts as stale before the server is
	 * likely to drop it, e.g. 5000 ms becomes 4000 ms.
	 */
	private static final int SOCKET_TIMEOUT_BUFFER = 1000;

	protected final ConnectionController control;
	protected final AggregateEventHandler eventHandler;
	protected final ServerConnectionSocketFactory socketFactory;

	private Socket server = null;
	private InputStream serverIn = null;
	private OutputStream serverOut = null;

	/**
	 * Stays 0 until the first write, so before that the elapsed time is the whole epoch and
	 * socketMatchesRequest never reuses the socket.
	 */
	private long lastRequest = 0;
	/**
	 * In milliseconds. A socket older than this since the last request is rebuilt rather than
	 * reused.
	 */
	private int timeout = 0;

	protected ServerConnection(AggregateEventHandler eventHandler, ConnectionController control) {
		this.eventHandler = eventHandler;
		this.control = control;

		this.socketFactory = new ServerConnectionSocketFactory(control);
	}

	/**
	 * Rebuild the socket to the server if it does not represent the new request
	 * 
	 * @param serverConnProps
	 *            properties describing the desired connection
	 * @throws IOException
	 * */
	protected void rebuildConnectionIfNecessary(ServerConnectionProperties serverConnProps) throws IOException {
		// Reuse needs an open socket to the same resolved address, a matching port when one is
		// given, and the last request made within the timeout.
		if (!socketMatchesRequest(serverConnProps)) {
			eventHandler.logInfo("Socket does not match, rebuilding connection");
			rebuildConnection(serverConnProps);
		}
	}

	/**
	 * Determine if the server socket represents a connection to the server
	 * specified in the new request
	 * 
	 * @param serverConnProperties
	 *            properties describing the desired connection
	 * @throws IOException
	 */
	private boolean socketMatchesRequest(ServerConnectionProperties serverConnProperties) throws IOException {
		boolean matches = false;
		if (server != null && !server.isClosed()) {
			// Resolves the name, so this may do a DNS lookup and may throw UnknownHostException.
			// When forwarding, the host is the proxy's, not the origin's.
			InetAddress host = InetAddress.getByName(serverConnProperties.getHost());
			matches = host.equals(server.getInetAddress());

			// if a port is explicitly declared, it must match the socket
			int port = serverConnProperties.getPort(false);
			matches &= port == -1 || port == server.getPort();

			long elapsed = System.currentTimeMillis() - lastRequest;
			// Strictly less than, so a timeout of 0 never matches.
			matches &= elapsed < timeout;
		}

		return matches;
	}

	/**
	 * Rebuild the connection to the server,
	 * 
	 * @param serverConnProps
	 *            properties describing the desired connection
	 * @throws IOException
	 */
	protected void rebuildConnection(ServerConnectionProperties serverConnProps) throws IOException {
		// The kind of socket is taken from the current socket, not from the new request. With no
		// socket yet, this takes the plain branch.
		boolean isSSL = this.server instanceof SSLSocket;

		Socket socket = null;
		if (isSSL) {
			// Reconnects to the same resolved address and port as the old socket, not to the host
			// named in the new request.
			String host = this.server.getInetAddress().getHostAddress();
			int port = this.server.getPort();
			close();

			if(serverConnProps != null && serverConnProps.isForwarding()) {
				socket = createSSLSocketToForwardProxy(serverConnProps);
		
			}else{
				socket = createSSLSocket(host, port);
			}
		} else {
			close();
			socket = createSocket(serverConnProps);
		}

		// A null socket from any branch is ignored here, so the previous socket and streams stay
		// in place.
		this.setServerSocket(socket);
	}
	
	private Socket createSSLSocketToForwardProxy(ServerConnectionProperties serverConnProps) throws IOException{
		// Host and port come from the original request, so the tunnel targets the origin server;
		// the connection itself goes to the proxy that the properties name.
		HTTPRequestMessage originalRequest = serverConnProps.getRequest();
		if(originalRequest != null){ 
			String host = originalRequest.getHost();
			int port = originalRequest.getPort(true);
			HTTPRequestMessage connectRequest = null;
			// A CONNECT request is resent as is. Any other request gets a CONNECT built for its
			// host and port.
			if(originalRequest.isSSLConnectRequest()){ //if this was already an SSL connect request
				connectRequest = originalRequest;
			}else{
				connectRequest = HTTPMessageFactory.createConnectRequest(host, port);
			}
			return socketFactory.sslToForwardProxy(serverConnProps.getHost(), serverConnProps.getPort(true), serverConnProps,
					connectRequest, eventHandler, null);
		}else{
			eventHandler.logError("Could not reestablish SSL connection with forward proxy via handshake."+
					"Original request was not found. Trying to establish direct SSL connection.");
			return null;
		}
	}

	/**
	 * Create an SSL socket to the server at the given host and port
	 * 
	 * @param host
	 *            The host to which to connect
	 * @param port
	 *            The port to which to connect
	 * @return The Socket to the server
	 * @throws IOException
	 */
	protected Socket createSSLSocket(String host, int port) throws IOException {
		return socketFactory.createSSLSocket(host, port, null, eventHandler);
	}

	/**
	 * Create a socket to the server described by the connection properties. If
	 * using a forward proxy, the socket is opened to the proxy.
	 * 
	 * @param serverConnProps
	 *            Information on how to derive the connection
	 * @return The Socket to the server
	 * @throws IOException
	 */
	protected Socket createSocket(ServerConnectionProperties serverConnProps) throws IOException {
		return socketFactory.getSocket(serverConnProps, eventHandler);
	}

	/**
	 * Set the socket timeout
	 * 
	 * @param timeout
	 *            The timeout for the socket, in millis
	 */
	private void setTimeout(int timeout) {
		this.eventHandler.logInfo("Setting timeout: " + timeout);
		this.timeout = timeout;
	}

	/**
	 * Sets the timeout from the keepalive timeout in the given HTTP response
	 * 
	 * @param response
	 *            an HTTP response message
	 */
	private void setTimeout(HTTPResponseMessage response) {
		// Only a positive keep-alive value changes the timeout. Values of 1000 ms or less are kept
		// unreduced, e.g. 800 stays 800.
		long timeout = response.getTimeout();
		if (timeout > 0) {
			// reduce timeout by constant to account for processing
			if (timeout > SOCKET_TIMEOUT_BUFFER) {
				timeout -= SOCKET_TIMEOUT_BUFFER;
			}

			this.setTimeout((int) timeout);
		}
	}

	/**
	 * @return true if a server socket has been set.
	 */
	protected boolean isSocketEstablished() {
		// True even if the socket has since been closed.
		if (server != null) {
			return true;
		}

		return false;
	}

	protected void close() {
		WebtoolProxyUtil.closeSocket(server, serverIn, serverOut);
	}

	protected void writeRequest(HTTPRequestMessage message) throws IOException {
		this.serverOut.write(message.getRawMessage());
		this.serverOut.flush();
		// Stamped after the flush, so the reuse window in socketMatchesRequest runs from the last
		// completed write.
		this.lastRequest = System.currentTimeMillis();
	}

	protected void writeRequest(HTTPRequestMessage request, ProxyEvent event) throws IOException {
		eventHandler.setState("Write Server");
		eventHandler.logInfo("Forwarding to server");
		writeRequest(request);
		eventHandler.onRequestToServer(event);
	}

	protected HTTPResponseMessage readResponse() throws IOException {
		return readResponse(false);
	}

	protected HTTPResponseMessage readResponse(boolean isProxyConnectResponse) throws IOException {
		return readResponse(null, false, false, isProxyConnectResponse);
	}

	/**
	 * Reads the next response from the server
	 * 
	 * @param clientOut
	 *            the client's outputstream, or null if the response is not
	 *            forwarded to the client
	 * @param alwaysClose
	 *            passed on to the HTTP stream reader
	 * @param isPCHeaderUser
	 *            passed on to the HTTP stream reader
	 * @param isProxyConnectResponse
	 *            true if the response answers a CONNECT request sent to a
	 *            chained proxy, false otherwise
	 * @throws IOException
	 */
	protected HTTPResponseMessage readResponse(OutputStream clientOut, boolean alwaysClose, boolean isPCHeaderUser,
			boolean isProxyConnectResponse) throws IOException {
		if (clientOut == null) {
			eventHandler.setState("Read Server");
		} else {
			eventHandler.setState("Read Server + Write Client");
		}

		HTTPResponseMessage response = null;
		HTTPMessage message = null;
		if (!isProxyConnectResponse) {
			message = HTTPStreamReader.read(serverIn, clientOut, alwaysClose, isPCHeaderUser, eventHandler);
		}

		// performing a handshake with a proxy, read the CONNECT response
		else {
			message = HTTPStreamReader.readProxyConnectResponse(serverIn, alwaysClose, isPCHeaderUser, eventHandler);
		}

		// Anything other than a response, including null, yields null. A request read from the
		// server is only logged.
		if (message != null && message.isResponse()) {
			response = (HTTPResponseMessage) message;
		} else if (message != null && message.isRequest()) {
			eventHandler.logError("Expected an HTTP response but instead saw: \r\n" + new String(message.getHeader().getRawHeader()));
		}

		// Only a parsed response may shorten the timeout. Otherwise the current value is kept.
		if (response != null) {
			this.setTimeout(response);
		}

		return response;
	}

	/**
	 * Sets the server socket and its streams, ignoring null
	 * */
	private void setServerSocket(Socket server) throws IOException {
		if (server != null) {
			this.server = server;
			this.serverIn = server.getInputStream();
			this.serverOut = server.getOutputStream();

			// Every new socket starts with the default timeout until a response supplies a
			// keep-alive value.
			this.setTimeout(Proxy.defaultTimeout);
		}
	}

	protected SSLSocket convertToSSL(SSLSocketFactory factory, String host, int port) throws IOException {
		// The SSL socket wraps the current socket with autoClose set, so closing it also closes
		// the underlying socket. The streams are replaced with the SSL ones.
		this.setServerSocket(factory.createSocket(this.server, host, port, true));
		return (SSLSocket) this.server;
	}

}

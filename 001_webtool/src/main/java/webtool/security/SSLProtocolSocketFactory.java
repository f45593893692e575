/*
 * Supplies HTTPS sockets to Commons HttpClient by delegating to a wrapped SSLSocketFactory. The
 * static setSSLSocketFactory registers an instance for the https scheme, so later HttpClient
 * connections to https URLs reach these createSocket methods. The overload taking
 * HttpConnectionParams opens an unconnected socket itself when a positive connect timeout is set;
 * otherwise it falls back to the four-argument overload.
 */
package webtool.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * This class creates Sockets for HTTPS connections.
 *
 */
public class SSLProtocolSocketFactory implements ProtocolSocketFactory {
	 private static final String HTTPS = "https";
	 
	private static final int DEFAULT_PORT = 443;

    private SSLSocketFactory socketFactory;

    public SSLProtocolSocketFactory(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Logger.getLogger().debug(new StringBuilder("SSLProtocolSocketFactory.createSocket(").append(host).append(", ").append(port).append(")").toString());
        return socketFactory.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        Logger.getLogger().debug(new StringBuilder("SSLProtocolSocketFactory.createSocket(").append(host).append(", ").append(port).append(", ").append(localAddress).append(", ").append(localPort).append(")").toString());
        return socketFactory.createSocket(host, port, localAddress, localPort);
    }

    /**
     * A positive timeout, in milliseconds, bounds only the connect step: with 5000, connect gives
     * up after five seconds. A null params or a timeout of zero or less leaves ret null, so the
     * four-argument overload connects with no timeout of its own.
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        Socket ret = null;
        try {
            if (params != null) {
                int timeout = params.getConnectionTimeout();
                if (timeout > 0) {
                    Logger.getLogger().debug("SSLProtocolSocketFactory: creating SSL socket");
                    ret = socketFactory.createSocket();
                    // The host is resolved only after the socket exists, so an unknown name throws
                    // after creation and the catch below closes the socket.
                    InetSocketAddress remoteAddress = new InetSocketAddress(InetAddress.getByName(host), port);
                    // A null localAddress gives the wildcard address, and localPort 0 lets the
                    // system choose a port.
                    InetSocketAddress finalLocalAddress = new InetSocketAddress(localAddress, localPort);
                    Logger.getLogger().debug(new StringBuilder("SSLProtocolSocketFactory: binding socket to local address ").append(finalLocalAddress).toString());
                    ret.bind(finalLocalAddress);
                    Logger.getLogger().debug(new StringBuilder("SSLProtocolSocketFactory: connecting socket to ").append(remoteAddress).append(" with timeout ").append(timeout).toString());
                    ret.connect(remoteAddress, timeout);
                }
            }
            if (ret == null) {
                ret = createSocket( host, port, localAddress, localPort);
            }
            return ret;
        } catch (UnknownHostException e) {
            if (ret != null) {
                try {
                    ret.close();
                } catch (Exception e1) {
                    Logger.getLogger().warn(e);
                }
            }
            throw e;
        } catch (ConnectTimeoutException e) {
            if (ret != null) {
                try {
                    ret.close();
                } catch (Exception e1) {
                    Logger.getLogger().warn(e);
                }
            }
            throw e;
        } catch (IOException e) {
            if (ret != null) {
                try {
                    ret.close();
                } catch (Exception e1) {
                    Logger.getLogger().warn(e);
                }
            }
            throw e;
        }
    }

    /**
     * Goes into HttpClient's static protocol registry under https with default port 443, so
     * connections opened after this call use the given factory.
     */
    public static void setSSLSocketFactory(SSLSocketFactory socketFactory) {
        Logger.getLogger().debug("Protocol.registerProtocol(\"https\")");
		Protocol.registerProtocol(HTTPS, //$NON-NLS-1$ 
		        new Protocol(HTTPS,//$NON-NLS-1$ 
		                new SSLProtocolSocketFactory(socketFactory), DEFAULT_PORT));
    }

}

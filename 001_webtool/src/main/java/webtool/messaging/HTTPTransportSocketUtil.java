package webtool.messaging;

import com.ellelia.net.InetAddressProvider;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.StringUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import webtool.app.WebtoolConstants;
import webtool.security.KeyStoreData;
import webtool.security.SSLUtil;

/**
 * Opens raw sockets for HTTP and HTTPS calls, going through a proxy when HTTPTransportProxyUtil
 * says the target host needs one. HTTPS through a proxy sends a CONNECT request and layers TLS
 * over that tunnel.
 */
public class HTTPTransportSocketUtil
{
    /** The list of cipher suites to enable. */
    public static String[] ENABLED_SSL_CIPHER_SUITES = null;
    
    private static final String STR_USER_AGENT_AXIS_CLIENT =
        WebtoolConstants.get("user.agent.axisclient");
    private static final String STR_UNEXPECTED_EOF_FROM = WebtoolConstants.get("unexpected.eof.from.proxy");
    /**
     * These pieces build the CONNECT request line, e.g. "CONNECT host:443 HTTP/1.0\r\n".
     */
    private static final String NL_CONNECT = "CONNECT ";
    private static final String NL_HTTP_1_0 = "HTTP/1.0\r\n";
    /**
     * The HTTP/1.1 prefix also includes the 200 status, so only a 200 reply on either version
     * counts as an open tunnel.
     */
    private static final String NL_HTTP_1_0_200 = "HTTP/1.0 200";
    private static final String NL_HTTP_1_1 = "HTTP/1.1 200";
    
    /**
     * Returns an https socket to be used for HTTP calls.
     * 
     * @param host
     *            The name of the host for the socket.
     * @param port
     *            The port for the host.
     * @param logConfiguration
     *            The logging configuration; may be <code>null</code>.
     * @param sslSocketFactory
     *            The javax.net.ssl.SSLSocketFactory to use for creating the SSL
     *            socket; may be <code>null</code>.
     * @param keyStoreData
     *            Contains URL, key store username and password, and
     *            certificates. May be <code>null</code>.
     * @param inetAddressProvider
     *            Provides the address to locally bind to. May be
     *            <code>null</code>.
     * @param bc
     *            The current batch context; may be null.
     * @returns Socket
     */
    public static Socket getHTTPSSocket( final String host, 
                                         final int port, 
                                         final SoapLogConfiguration logConfiguration, 
                                         final SSLSocketFactory sslSocketFactory,
                                         final KeyStoreData keyStoreData,
                                         final InetAddressProvider inetAddressProvider,
                                         final IBatchContext bc ) throws Exception
    {
        Socket sslSocket = null;
        // Stays null when the host is not proxied, which selects the direct-connection branch
        // below.
        String tunnelHost = null;
        if (HTTPTransportProxyUtil.shouldUseProxy(host)) {
            tunnelHost = HTTPTransportProxyUtil.getProxyHost();
        }
        // Get the factory for the SSL socket.
        SSLSocketFactory factory = null;
        // Factory precedence: an explicit factory wins, then one built from key store data that
        // reports itself ready, then the platform default.
        if (sslSocketFactory != null) {
            factory = sslSocketFactory;
        } else if (keyStoreData != null && keyStoreData.isSSLReady(bc)) {
            factory = SSLUtil.getSocketFactory(keyStoreData, bc);
        } else {
            factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        }
        // If we have a proxy host
        if (StringUtil.hasContent(tunnelHost))
        {
            // Get the port used only for the proxy
            String tunnelPortStr = HTTPTransportProxyUtil.getProxyPortString();
            // Start with the default HTTP port
            int tunnelPort = 80;
            // If the port string does not parse, tunnelPort keeps 80 because the assignment never
            // happens. A negative value is also mapped to 80.
            try {
                if (tunnelPortStr != null)
                {
                    tunnelPort = Integer.parseInt(tunnelPortStr);
                    if (tunnelPort < 0) {
                        // Use the default if someone set HTTP_PROXY_PORT=-1
                        tunnelPort = 80;
                    }
                }
            } catch (NumberFormatException nfe) {
                // If it's not a port, don't use it.
                Logger.getLogger().warn(nfe);
            }
            // Establish connection to proxy.
            Socket tunnel = createSocket( tunnelHost, tunnelPort, inetAddressProvider );

            // Create the HTTP CONNECT command
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(tunnel.getOutputStream())));
            
            // Start with the "Connect" header line
            String reqStr = NL_CONNECT + host + ":" + port + " " + NL_HTTP_1_0;
            
            // add the User-Agent header line.
            reqStr += STR_USER_AGENT_AXIS_CLIENT + "\r\n";
            
            // Now add the desired headers to the request.
            String proxyAuth = HTTPTransportProxyUtil.getProxyAuthenticationHeader();
            // The proxy authentication string sits between the User-Agent line and the final CRLF.
            // It must be empty or end in its own CRLF, because the last CRLF is the blank line
            // that closes the request.
            out.print(reqStr + proxyAuth + "\r\n");
            // The request sits in the BufferedWriter until flushed. Without the flush the proxy
            // never sees the CONNECT, and the read below blocks.
            out.flush();
            
            // Read response from tunnel, one char at a time, until an
            // empty line ends the headers.
            InputStream tunnelInputStream = tunnel.getInputStream();
            String replyStr = "";

            // Flag to help us keep track of when the first line ends.
            boolean m_headerDone = false;
            // Counts consecutive LFs, ignoring CR, so the loop ends at the blank line that closes
            // the proxy's headers. Only the first line is kept: for "HTTP/1.1 200 OK\r\nVia:
            // x\r\n\r\n", replyStr becomes "HTTP/1.1 200 OK".
            int newlinesSeen = 0;
            while ( newlinesSeen < 2 ) {
                int i = tunnelInputStream.read();
                // The proxy closing before the blank line is an error, not an empty reply.
                if (i < 0) {
                    tunnel.close();
                    throw new IOException(STR_UNEXPECTED_EOF_FROM);
                }
                if (i == '\n') {
                    m_headerDone = true;
                    newlinesSeen++;
                } else if (i == '\r') { // Ignore CR character

                } else {
                    // Any ordinary character breaks a run of newlines, so the single LF between
                    // two header lines does not end the loop.
                    newlinesSeen = 0;
                    if (!m_headerDone) {
                        replyStr += (char)i;
                    }
                }
            }
            // If no error, it should be HTTP/1.0 200 the first
            //   line if HTTP/1.0, or HTTP/1.1 if HTTP/1.1.
            if (replyStr.startsWith(NL_HTTP_1_0_200) || replyStr.startsWith(NL_HTTP_1_1)){
                // If logConfiguration was provided and it wants logging,
                // wrap the SSLSocket as a logging socket.
                if ( (logConfiguration != null) && ( logConfiguration.doLog() ) ) {
                    // Passing true makes closing the SSL socket also close the tunnel socket
                    // beneath it.
                    Socket ss = factory.createSocket( tunnel, host, port, true );
                    if (ss instanceof SSLSocket) {
                        sslSocket = logConfiguration.createLoggingSSLSocket((SSLSocket)ss, host, port);
                        logConfiguration.addSSLLogs(sslSocket);
                    }
                }
                // Reached when logging is off or the factory did not return an SSLSocket. A plain
                // socket from the factory is then made over the same tunnel.
                if (sslSocket == null) { // just make the socket :)
                    // Tunnel through proxy to open a socket.
                    sslSocket = factory.createSocket( tunnel, host, port, true );
                }
            } else {
                // This is how we deal with proxies that return
                // "407 Proxy Authentication Required"
                // or "403 Forbidden".
                // In this case we close the tunnel and throw an exception.
                tunnel.close();
                throw new IOException( WebtoolConstants.get("unable.to.tunnel.through", tunnelHost, "" + tunnelPort,
                                                            replyStr ) );
            }
        } else { // no proxy hosts.
            // Without a proxy, the factory connects straight to host and port. It binds to the
            // provider's local address when one is given.
            if ( (logConfiguration != null) && ( logConfiguration.doLog() ) ) {
                Socket ss = createSocket( factory, host, port, inetAddressProvider );
                if (ss instanceof SSLSocket) {
                    sslSocket = logConfiguration.createLoggingSSLSocket((SSLSocket)ss, host, port);
                    logConfiguration.addSSLLogs(sslSocket);
                }
            }
            if (sslSocket == null) { // just make the socket :)
                sslSocket = createSocket( factory, host, port, inetAddressProvider );
            }
        }
        // Cipher suites are set before startHandshake, since they only affect handshakes not yet
        // begun. A null ENABLED_SSL_CIPHER_SUITES keeps the factory's defaults.
        if (sslSocket instanceof SSLSocket) {
            // Restrict the cipher suites to use if any are specified.
            if (ENABLED_SSL_CIPHER_SUITES != null)
                ((SSLSocket)sslSocket).setEnabledCipherSuites(ENABLED_SSL_CIPHER_SUITES);
            
            // Forcing the handshake here makes certificate or protocol failures surface from this
            // call rather than on first write. On failure the socket is closed, so the caller
            // never receives a half-open connection.
            try{
                ((SSLSocket)sslSocket).startHandshake();
            }
            catch ( IOException e ) {
                Logger.getLogger().warn( e );
                sslSocket.close();
                throw e;
            }
        }
        
        return sslSocket;
    }
    
    public static Socket getHTTPSocket( final String host, 
                                        final int port,
                                        final SoapLogConfiguration logConfiguration ) throws Exception
    {
        return getHTTPSocket( host, port, logConfiguration, null );
    }

    /**
     * For plain HTTP, a proxied host means connecting to the HTTP proxy's host and port instead of
     * the target, and no CONNECT is sent. This path reads getHTTPProxyHost and getHTTPProxyPort,
     * whereas the HTTPS path uses getProxyHost and getProxyPortString.
     */
    public static Socket getHTTPSocket( final String host, 
                                        final int port,
                                        final SoapLogConfiguration logConfiguration,
                                        final InetAddressProvider inetAddressProvider ) throws Exception
    {
        String thisHost = host;
        int thisPort = port;
        boolean shouldUseProxy = HTTPTransportProxyUtil.shouldUseProxy(host);
        if (shouldUseProxy)
        {
            thisHost = HTTPTransportProxyUtil.getHTTPProxyHost();
            thisPort = HTTPTransportProxyUtil.getHTTPProxyPort();
        }
        
        Socket sock = null;
        
        // With logging on, logConfiguration creates the socket itself, so inetAddressProvider is
        // passed through to it.
        if ( (logConfiguration != null) && ( logConfiguration.doLog() ) )
        {
            sock = logConfiguration.addLogs( thisHost, thisPort, inetAddressProvider );
        }
        else
        {
            sock = createSocket( thisHost, thisPort, inetAddressProvider );
        }
        
        return sock;
    }

    private static Socket createSocket( final String host, 
                                        final int port,
                                        final InetAddressProvider inetAddressProvider ) throws UnknownHostException, IOException
    {
        // Local port 0 lets the operating system pick an ephemeral port while binding to the
        // provider's address.
        return inetAddressProvider != null ? new Socket( host, port, inetAddressProvider.getInetAddress(), 0 ) 
                                           : new Socket( host, port );
    }

    private static Socket createSocket( final SocketFactory factory,
                                        final String host, 
                                        final int port,
                                        final InetAddressProvider inetAddressProvider ) throws UnknownHostException, IOException
    {
        return inetAddressProvider != null ? factory.createSocket( host, port, inetAddressProvider.getInetAddress(), 0 ) 
                                           : factory.createSocket( host, port );
    }

    
    /**
     * Returns an http socket to be used for HTTP calls.
     */
    public static Socket getHTTPSocket( final String endpoint,
                                        final SoapLogConfiguration logConfiguration ) throws Exception
    {
        return getHTTPSocket( endpoint, logConfiguration, null );
    }
    
    public static Socket getHTTPSocket( final String endpoint,
                                        final SoapLogConfiguration logConfiguration,
                                        final InetAddressProvider inetAddressProvider ) throws Exception
    {
        URL url = new URL(endpoint);
        int port = url.getPort();
        // URL.getPort returns -1 when the endpoint names no port. The scheme is not consulted, so
        // any such endpoint maps to 80.
        if (port == -1)
        {
            port = 80;
        }
        
        return getHTTPSocket( url.getHost(), port, logConfiguration, inetAddressProvider );
    }

}

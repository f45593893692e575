/*
 * Wraps an existing SSLSocket so that reads and writes go through logging stream wrappers, while
 * the remaining socket and TLS calls are forwarded unchanged to the wrapped socket. Callers
 * register log sinks with addIncomingLog and addOutgoingLog before they first ask for a stream,
 * because each stream wrapper is built once, on first request, and takes only the sinks registered
 * by then. A handshake abort carrying one fixed message is turned into an authentication failure
 * error.
 */
package webtool.net;

import com.ellelia.net.LoggingInputStream;
import com.ellelia.net.LoggingOutputStream;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import webtool.app.WebtoolConstants;

/**
 * A simple delegating socket implementation which logs incoming and outgoing
 * traffic.
 */
public class LoggingSSLSocket extends SSLSocket {

    /**
     * Compared for exact equality with the message of a SocketException thrown by the handshake;
     * any other wording, including a different locale's text, is rethrown unchanged.
     */
    private static final String SOCKET_ERROR_MESSAGE = "Software caused connection abort: recv failed"; //$NON-NLS-1$

    private static final String STR_AUTHENTICATION_FAILURE = WebtoolConstants.get("authentication.failure"); //$NON-NLS-1$

    /**
     * Sinks that receive a copy of the traffic; they are handed to the stream wrappers in
     * insertion order, and a duplicate entry is added to the wrapper twice.
     */
    private final List<OutputStream> incomingLogs = new ArrayList<OutputStream>();
    private final List<OutputStream> outgoingLogs = new ArrayList<OutputStream>();

    /**
     * Created lazily by the stream getters and then reused, so repeated calls return the same
     * wrapper instead of stacking new ones.
     */
    private LoggingInputStream logInputStream = null;
    private LoggingOutputStream logOutputStream = null;

    /**
     * Target of all delegation; every socket option, address, timeout and shutdown call acts on
     * this object, not on the inherited SSLSocket state of this instance.
     */
    private SSLSocket sslSocket;

    /**
     * Only the socket is stored; the host and port arguments do not affect any later behaviour.
     */
    public LoggingSSLSocket(final SSLSocket socket, String host,
        int port) throws UnknownHostException, IOException {

        sslSocket = socket;
    }

    /**
     * Takes effect only if called before the first getInputStream; once the wrapper exists, sinks
     * added later are not attached to it.
     */
    public void addIncomingLog(OutputStream incomingLog) {
        incomingLogs.add(incomingLog);
    }

    public void addOutgoingLog(OutputStream outgoingLog) {
        outgoingLogs.add(outgoingLog);
    }


    /* ------------------- */
    /* Logging */
    /* ------------------- */

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getInputStream() throws IOException {
        // The first call fixes which sinks see incoming data; later calls skip this block and
        // return the cached wrapper.
        if (logInputStream == null) {
            InputStream is = sslSocket.getInputStream();
            logInputStream = new LoggingInputStream(is);
            // Copies the current registrations into the wrapper, so the list and the wrapper are
            // not linked afterwards.
            for (OutputStream next : incomingLogs) {
                logInputStream.addLogStream(next);
            }
        }
        return logInputStream;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        // Same one-time construction as the input side: outgoing sinks added after this first call
        // are not attached.
        if (logOutputStream == null) {
            OutputStream os = sslSocket.getOutputStream();
            logOutputStream = new LoggingOutputStream(os);
            for (OutputStream next : outgoingLogs) {
                logOutputStream.addLogStream(next);
            }
        }
        return logOutputStream;
    }

    /* --------------------- */
    /* SSLSocket delegation  */
    /* --------------------- */

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        sslSocket.addHandshakeCompletedListener(listener);
    }

    @Override
    public String[] getEnabledCipherSuites() {
        return sslSocket.getEnabledCipherSuites();
    }

    @Override
    public boolean getEnableSessionCreation() {
        return sslSocket.getEnableSessionCreation();
    }

    @Override
    public boolean getNeedClientAuth() {
        return sslSocket.getNeedClientAuth();
    }

    @Override
    public SSLSession getSession() {
        return sslSocket.getSession();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslSocket.getSupportedCipherSuites();
    }

    @Override
    public boolean getUseClientMode() {
        return sslSocket.getUseClientMode();
    }

    @Override
    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        sslSocket.removeHandshakeCompletedListener(listener);
    }

    @Override
    public void setEnabledCipherSuites(String[] suites) {
        sslSocket.setEnabledCipherSuites(suites);
    }

    @Override
    public void setEnableSessionCreation(boolean flag) {
        sslSocket.setEnableSessionCreation(flag);
    }

    @Override
    public void setNeedClientAuth(boolean need) {
        sslSocket.setNeedClientAuth(need);
    }

    @Override
    public void setUseClientMode(boolean mode) {
        sslSocket.setUseClientMode(mode);
    }

    @Override
    public void startHandshake() throws IOException {
        // Runs the handshake on the wrapped socket, so handshake listeners registered through this
        // class are notified by it.
        try {
            sslSocket.startHandshake();
        }
        catch (final SocketException e) {
            // an aborted connection during the handshake is reported as an authentication failure
            if (StringUtil.equals(SOCKET_ERROR_MESSAGE, e.getMessage())) {
                // Keeps the original SocketException as the cause, so its stack trace stays
                // available while callers see the authentication failure text as the message.
                throw new IOException(STR_AUTHENTICATION_FAILURE, e);
            }
            // Any other SocketException, or a null message, propagates as is.
            throw e;
        }
    }

    /**
     * Closes only the wrapped socket; the logging wrappers and the registered sinks are not closed
     * here.
     */
    @Override
    public void close() throws IOException {
        sslSocket.close();
    }

    @Override
    public InetAddress getInetAddress() {
        return sslSocket.getInetAddress();
    }

    @Override
    public boolean getKeepAlive() throws SocketException {
        return sslSocket.getKeepAlive();
    }

    @Override
    public InetAddress getLocalAddress() {
        return sslSocket.getLocalAddress();
    }

    @Override
    public int getLocalPort() {
        return sslSocket.getLocalPort();
    }

    @Override
    public int getPort() {
        return sslSocket.getPort();
    }

    @Override
    public int getReceiveBufferSize() throws SocketException {
        return sslSocket.getReceiveBufferSize();
    }

    @Override
    public int getSendBufferSize() throws SocketException {
        return sslSocket.getSendBufferSize();
    }

    @Override
    public int getSoLinger() throws SocketException {
        return sslSocket.getSoLinger();
    }

    @Override
    public int getSoTimeout() throws SocketException {
        return sslSocket.getSoTimeout();
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        return sslSocket.getTcpNoDelay();
    }

    @Override
    public void setKeepAlive(boolean on) throws SocketException {
        sslSocket.setKeepAlive(on);
    }

    @Override
    public void setReceiveBufferSize(int size) throws SocketException {
        sslSocket.setReceiveBufferSize(size);
    }

    @Override
    public void setSendBufferSize(int size) throws SocketException {
        sslSocket.setSendBufferSize(size);
    }

    @Override
    public void setSoLinger(boolean on, int linger) throws SocketException {
        sslSocket.setSoLinger(on, linger);
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        sslSocket.setSoTimeout(timeout);
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException {
        sslSocket.setTcpNoDelay(on);
    }

    @Override
    public void shutdownInput() throws IOException {
        sslSocket.shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException {
        sslSocket.shutdownOutput();
    }

    /**
     * Returns the wrapped socket's description, so logs and debuggers show the underlying
     * connection rather than this wrapper.
     */
    @Override
    public String toString() {
        return sslSocket.toString();
    }

    @Override
    public boolean getWantClientAuth() {
        return sslSocket.getWantClientAuth();
    }

    @Override
    public void setWantClientAuth(boolean want) {
        sslSocket.setWantClientAuth(want);
    }

    /**
     * Protocol selection, like the cipher suite settings above, must be set before startHandshake
     * to affect the negotiated session.
     */
    public void setEnabledProtocols(final String[] protocols) {
        sslSocket.setEnabledProtocols(protocols);
    }

    public String[] getEnabledProtocols() {
        return sslSocket.getEnabledProtocols();
    }

    public String[] getSupportedProtocols() {
        return sslSocket.getSupportedProtocols();
    }

}

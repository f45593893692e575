package webtool.net;

import com.ellelia.net.InetAddressProvider;
import com.ellelia.net.LoggingInputStream;
import com.ellelia.net.LoggingOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Wraps the socket's streams in logging streams so that data read or written is also passed to the
 * log streams registered before the first get call.
 */
public class LoggingSocket extends Socket {

  /**
   * Static, so it applies to every LoggingSocket. It is read only when a socket first builds its
   * input wrapper, so changing it later leaves existing wrappers as they are.
   */
  private static boolean useInputBuffer = false;

  public static void setUseInputBuffer(boolean state) {
    useInputBuffer = state;
  }

  public static boolean getUseInputBuffer() {
    return useInputBuffer;
  }

  /**
   * log stream for incomming data.
   */
  private final Vector incomingLogs = new Vector();

  /**
   * log stream for outgoing data.
   */
  private final Vector outgoingLogs = new Vector();

  private LoggingInputStream logInputStream = null;

  private LoggingOutputStream logOutputStream = null;

  /**
   * Creates an unconnected socket, with the system-default type of
   * SocksImpl.
   */
  public LoggingSocket() {
    super();
  }

  /**
   *
   * Creates a stream socket and connects it to the specified port
   * number on the named host.
   *
   * If the specified host is not reachable, an IOException is yielded.
   *
   * @param host
   *      the name of the remote host.
   * @param port
   *      the port number.
   *
   * @throws UnknownHostException
   *      if the IP address of the host could not be determined.
   * @throws IOException
   *      if an I/O error occurs when creating the socket.
   */
  public LoggingSocket(String host, int port) throws UnknownHostException, IOException {
    super(host, port);
  }

  /**
   * Creates a socket and connects it to the specified remote host on
   * the specified remote port.  The Socket will also bind to the local
   * address and port supplied.
   *
   * If the specified destination is not reachable, an IOException is yielded.
   *
   * @param host
   *      the name of the remote host the socket is connected to.
   * @param port
   *      the remote port the socket is connected to.
   * @param inetAddress
   *      the local address the socket is bound to.
   * @param localPort
   *      the local port the socket is bound to.
   *
   * @throws IOException
   *      if an I/O error occurs when creating the socket, if either the specified destination is not reachable, or if local port is already in use.
   * @throws IllegalArgumentException
   *      if the port parameter or localPort parameter is outside the specified range of valid port values, which is 0 to 65535, inclusive.
   *
   */
  public LoggingSocket(String host, int port, InetAddress inetAddress, int localPort) throws UnknownHostException, IOException {
    super(host, port, inetAddress, localPort);
  }

  /**
   * Add a log stream for incomming data.
   *
   * This must be set before the getInputStream method is called first time. If set after getInputStream method is called first time,
   * this will have no effect.
   *
   * @param incomingLog
   *      the stream to log data to.
   */
  public void addIncomingLog(OutputStream incomingLog) {
    // Logs are attached in the order added. This list does not filter duplicates, so adding the
    // same stream twice attaches it twice.
    incomingLogs.add(incomingLog);
  }

  /**
   * Add a log stream for outgoing data.
   *
   * This must be set before the getOutputStream method is called first time. If set after getOutputStream method is called first time,
   * this will have no effect.
   *
   * @param outgoingLog
   *      the stream to log data to.
   */
  public void addOutgoingLog(OutputStream outgoingLog) {
    outgoingLogs.add(outgoingLog);
  }

  /**
   * Returns an input stream for this socket.
   *
   * If any log streams for incomming data have been added they will be notified of any further data read via this stream.
   *
   * @return The input stream.
   *
   * @throws IOException
   */
  @Override
  public InputStream getInputStream() throws IOException {
    // The wrapper is built once and cached. Every later call returns the same instance, which is
    // why logs added after the first call are never attached.
    if (logInputStream == null) {
      InputStream is = super.getInputStream();
      // Takes the value of useInputBuffer at this moment, not when the socket was created.
      logInputStream = new LoggingInputStream(is, useInputBuffer);
      Iterator it = incomingLogs.iterator();
      while (it.hasNext()) {
        logInputStream.addLogStream((OutputStream) it.next());
      }
    }
    return logInputStream;
  }

  /**
   * Returns an output stream for this socket.
   *
   * If any log streams for outgoing data have been added they will be notified of any further data written via this stream.
   *
   * @return The output stream.
   *
   * @throws IOException
   */
  @Override
  public OutputStream getOutputStream() throws IOException {
    // Built once and cached, so logs added after the first call are never attached.
    if (logOutputStream == null) {
      OutputStream os = super.getOutputStream();
      logOutputStream = new LoggingOutputStream(os);
      Iterator it = outgoingLogs.iterator();
      while (it.hasNext()) {
        OutputStream temp = (OutputStream) it.next();
        logOutputStream.addLogStream(temp);
      }
    }
    return logOutputStream;
  }

  /**
   * Creates a LoggingSocket using the supplied host and port.  If available, the inetAddressProvider is used to specify the ip address to use as the
   * origin of the connection.  If not available, then the create socket behaves just as if it were created using "new LoggingSocket(host,port);".
   *
   * @param host
   *      the target host name providing the service.
   * @param port
   *      the port number the service is listening on.
   * @param inetAddressProvider
   *      (may be null this will default to selecting an unspecified IP address on the localhost as the originator of the socket)
   *
   * @return the LoggingSocket that will provide access to the service streams.
   *
   * @throws UnknownHostException
   *       if the IP address of the host could not be determined.
   * @throws IOException
   */
  public static LoggingSocket createLoggingSocket(String host, int port, InetAddressProvider inetAddressProvider) throws UnknownHostException, IOException {
    LoggingSocket ls = null;
    // A provider that returns a null address falls back to the plain host and port constructor.
    if (inetAddressProvider != null && inetAddressProvider.getInetAddress() != null) {
      // Local port 0 lets the system choose any free local port; only the local address is fixed.
      ls = new LoggingSocket(host, port, inetAddressProvider.getInetAddress(), 0);
    } else {
      ls = new LoggingSocket(host, port);
    }
    return ls;
  }

}

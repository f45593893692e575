/*
 * A server socket whose accepted connections record their traffic in memory and copy it into every
 * registered log when closed. accept builds a LoggingSocket whose incoming and outgoing logs are
 * one in-memory buffer, binds the connection through implAccept, and on close writes that buffer
 * to each log added by addTrafficLog.
 */
package webtool.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;

/**
 * A ServerSocket implementation whose accepted sockets log incoming and outgoing traffic.
 */
public class LoggingServerSocket extends ServerSocket {

    /**
     * Logs are read when each accepted socket closes, so a log added later still receives the
     * traffic of sockets still open at that time.
     */
    private final Vector logs = new Vector();

    public LoggingServerSocket(int port) throws IOException {
        super(port);
    }

    public LoggingServerSocket(int port, int backlog) throws IOException {
        super(port, backlog);
    }

    public LoggingServerSocket(int port,
                               int backlog,
                               InetAddress bindAddress) throws IOException {
        super(port, backlog, bindAddress);
    }

    public void addTrafficLog(OutputStream log) {
        this.logs.add(log);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Socket accept() throws IOException {
        // One buffer per accepted socket, registered for both directions, so incoming and outgoing
        // bytes end up together in it.
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final LoggingSocket socket = new LoggingSocket() {
            @Override
            public void close() throws IOException {
                // write the recorded traffic to every registered log on close
                Iterator it = LoggingServerSocket.this.logs.iterator();
                OutputStream os;

                while (it.hasNext()) {
                    os = (OutputStream) it.next();
                    // Locks each log while writing, so sockets closing on different threads do not
                    // mix their dumps in the same log.
                    synchronized (os) {
                        os.write(stream.toByteArray());
                    }
                }

                super.close();
            }
        };

        socket.addIncomingLog(stream);
        socket.addOutgoingLog(stream);
        // implAccept waits for a connection and binds it to the custom socket, so the returned
        // socket already carries the logging.
        implAccept(socket);

        return socket;
    }
}

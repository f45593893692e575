package webtool.app;

import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The server of a remote agent (started with -loadtestserver): it listens on a port and talks
 * with one controller at a time, each connection in a ServerThread. While a controller is being
 * served, further connections are answered "busy".
 */
public class WebtoolServer extends Thread
{
    /** Default port of the server */
    public static final int DEFAULT_PORT = 8189;

    private static final int ACCEPT_TIMEOUT = 1000;
    private static final String NL_NAME = "WebtoolServer"; //$NON-NLS-1$

    /** true while a controller is being served */
    static volatile boolean busy = false;
    /** set by a Shutdown message */
    private static volatile boolean shutdownRequested = false;
    private static ServerSocket currentSocket;

    private final WebtoolApp app;
    private final int port;
    private int nextId = 1;

    public WebtoolServer(WebtoolApp app, int port)
    {
        super(NL_NAME);
        this.app = app;
        this.port = port > 0 ? port : DEFAULT_PORT;
    }

    /**
     * Starts serving in a thread of its own.
     */
    public void startDirect()
    {
        start();
    }

    /**
     * Serves connections until the thread is interrupted or a Shutdown message arrives.
     */
    public void run()
    {
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(port);
            serverSocket.setSoTimeout(ACCEPT_TIMEOUT);
            synchronized (WebtoolServer.class) {
                currentSocket = serverSocket;
                shutdownRequested = false;
            }
            while (!isInterrupted() && !shutdownRequested) {
                Socket socket;
                try {
                    socket = serverSocket.accept();
                } catch (InterruptedIOException timeout) {
                    continue;
                }
                boolean wasBusy;
                synchronized (WebtoolServer.class) {
                    wasBusy = busy;
                    busy = true;
                }
                new ServerThread(app, this, socket, nextId++, wasBusy, port).start();
            }
        } catch (IOException e) {
            if (!shutdownRequested) {
                AppLogger.logException(e);
            }
        } finally {
            synchronized (WebtoolServer.class) {
                if (currentSocket == serverSocket) {
                    currentSocket = null;
                }
            }
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    /**
     * Stops the server: no further connections are accepted.
     */
    public static synchronized void shutdown()
    {
        shutdownRequested = true;
        if (currentSocket != null) {
            try {
                currentSocket.close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * @return true while a controller is being served
     */
    public static boolean isBusy()
    {
        return busy;
    }
}

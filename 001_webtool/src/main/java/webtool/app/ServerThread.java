/*
 * Serves one accepted socket connection on its own thread. It reads a Hello, checks its
 * compatibility version against the app's, answers Busy or Hello, then loops reading messages
 * until done is set. Requests are answered with the result of doRequest on the app; a Goodbye, a
 * Shutdown or any other message gets a Goodbye reply, which ends the loop through close. Every
 * message in or out passes through readMessage or respond, so the optional LogEcho sees it. On
 * exit the socket is closed, the server's static busy flag is cleared for a non-busy connection,
 * and a Shutdown also stops the server and interrupts the main thread.
 */
package webtool.app;

import com.ellelia.util.AppLogger;
import com.ellelia.util.DataSerializationInputStream;
import com.ellelia.util.DataSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import javax.swing.SwingUtilities;

import webtool.app.message.Busy;
import webtool.app.message.Goodbye;
import webtool.app.message.Hello;
import webtool.app.message.Shutdown;
import webtool.app.message.WebtoolMessage;
import webtool.app.message.WebtoolRequest;
import webtool.gui.WebtoolConsole;

public class ServerThread extends Thread {
    private static final String EXPECTED_HELLO = WebtoolConstants.get("expected.hello");
    private static final String RECEIVED_GOODBYE = WebtoolConstants.get("received.goodbye");
    private static final String SHUTTING_DOWN = WebtoolConstants.get("shutting.down");
    private static final String EOF = WebtoolConstants.get("eof");
    private static final String NL_IOEXCEPTION = "IOException";
    
    WebtoolApp app;
    Thread mainThread;
    LogEcho echo;  // don't create unless logging
    int id;
    Socket incoming;
    SerializationInput in;
    SerializationOutput out;
    /**
     * done ends the run loop; close sets it, and so does run right after a Busy reply, so that no
     * requests are read.
     */
    boolean done = false;
    /**
     * When busy is true, this connection only gets a Busy reply and leaves WebtoolServer.busy
     * untouched on exit.
     */
    boolean busy;
    int port;
    
    ServerThread(WebtoolApp webtoolApp, Thread main, Socket socket, int threadId, boolean busyFlag, int listenPort) {
        app = webtoolApp;
        incoming = socket;
        id = threadId;
        mainThread = main;
        busy = busyFlag;
        port = listenPort;
        if (app.serverLog) {
            echo = new LogEcho();
        } else {
            echo = null;
        }
    }
    
    /**
     * Sends a Goodbye carrying the reason, then sets done through close, so the caller's loop
     * exits after this message.
     */
    void goodbye(String reason) throws IOException {
        respond(new Goodbye(reason));
        close();
    }

    void close() throws IOException {
        // Pause briefly before marking the connection as done
        try {
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {
        }
        if (echo != null) {
        	Object[] msgArgs = {Integer.toString(id)};
            echo.message(WebtoolConstants.get("closing.connection.compound", msgArgs));
        }
        done = true;
    }
    
    public void respond(WebtoolMessage msg) throws IOException {
        if (echo != null) {
            echo.send(msg);
        }
        // out is only assigned in run, so respond must not be called before run has opened the
        // streams.
        msg.writeOn(out);
    }

    /**
     * A closed stream or a read failure arrives as an IOException, which run catches to end the
     * connection.
     */
    WebtoolMessage readMessage() throws IOException {
        WebtoolMessage message = WebtoolMessage.readFrom(in);
        if (echo != null) {
            echo.receive(message);
        }
        return message;
    }
    
    public void run() {
        boolean shutdown = false;
        try {
            
            in = new DataSerializationInputStream(incoming.getInputStream());
            out = new DataSerializationOutputStream(incoming.getOutputStream());
            
            // The first message must be a Hello; anything else gets a Goodbye and the method
            // returns, still passing through the finally cleanup.
            WebtoolMessage msg = readMessage();
            if (!(msg instanceof Hello)) {
                goodbye(EXPECTED_HELLO);
                return;
            }
                
            String version = ((Hello) msg).getVersion();
            // Versions must match exactly: for example, an app version of 2.1 and a client version
            // of 2.0 give a version.mismatch Goodbye that quotes both values.
            if (!version.equals(app.getCompatibilityVersion())) {
            	Object[] msgArgs = {app.getCompatibilityVersion(), version};
                goodbye(WebtoolConstants.get("version.mismatch.compound", msgArgs));
                return;
            }
                
            if (busy) {
                respond(new Busy());
                // Setting done directly skips the request loop without the one-second pause in
                // close.
                done = true;
            }
            else {
                respond(new Hello(app));
            }
                
            while (!done) {
                msg = readMessage();
                if (msg instanceof WebtoolRequest) {
                    WebtoolMessage response = ((WebtoolRequest) msg).doRequest(app);
                    respond(response);                    
                } else if (msg instanceof Goodbye) {
                    // Each branch here calls goodbye, which sets done, so the loop ends after its
                    // reply.
                    goodbye(RECEIVED_GOODBYE);
                } else if (msg instanceof Shutdown) {
                    goodbye(SHUTTING_DOWN);
                    // The flag is acted on only after the finally block, once the socket is
                    // closed.
                    shutdown = true;
                } else {
                	Object[] msgArgs= {msg.toString()};
                    goodbye(WebtoolConstants.get("unknown.message.compound", msgArgs));
                }
            }
            
        } catch (IOException e) {
            AppLogger.logException(e);
            String message = e.getMessage();
            // An exception without a message gets a fallback text: the EOF constant for an
            // EOFException, otherwise the plain word IOException.
            if (message == null) {
                if (e instanceof EOFException) {
                    message = EOF;
                } else {
                    message = NL_IOEXCEPTION;
                }
            }
            if (echo != null) {
            	Object[] msgArgs = {Integer.toString(id), message.toString()};
                echo.message(WebtoolConstants.get("closing.connection.compound2", msgArgs));
            }
        } finally {
            try {
                incoming.close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
            // On every way out, clear the server's busy flag and refresh the console status bar
            if (!busy) {
                WebtoolServer.busy = false;
                final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
                if (console != null) {
                	SwingUtilities.invokeLater(new Runnable() {
                		public void run() {
                			console.refreshStatusBar();
                        }
                	});
                }
            }
        }
        
        // This runs after the socket is closed and the busy flag is handled; it stops the server,
        // then interrupts the thread that was passed in as main.
        if (shutdown) {
            WebtoolServer.shutdown();
            mainThread.interrupt();
        }
    }
}

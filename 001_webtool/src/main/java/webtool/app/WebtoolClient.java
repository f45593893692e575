/*
 * Acts as a socket client for another running instance: it opens a connection, greets the peer
 * with a Hello, and reads the reply before the object is usable. Every later exchange goes through
 * send, which writes one message and then blocks until one reply message arrives. The socket and
 * its input and output streams are shared state set by connect and released by disconnect. If a
 * TelnetEcho is attached, each connect, disconnect, sent message and received reply is also
 * reported to it.
 */
package webtool.app;

import com.ellelia.app.App;
import com.ellelia.net.TelnetEcho;
import com.ellelia.util.DataSerializationInputStream;
import com.ellelia.util.DataSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

import webtool.app.message.Busy;
import webtool.app.message.Goodbye;
import webtool.app.message.Hello;
import webtool.app.message.PreferenceTransfer;
import webtool.app.message.Shutdown;
import webtool.app.message.SiteTransfer;
import webtool.app.message.WebtoolMessage;
import webtool.project.WebProject;

public
class WebtoolClient {
    /**
     * Message texts for the Busy reply and for a failed handshake, looked up once when the class
     * loads.
     */
    private static final String FOREIGN_MELRIRIX_BUSY
        = WebtoolConstants.get("foreign.melririx.is.busy");
    private static final String FOREIGN_SOAPTEST_BUSY
        = WebtoolConstants.get("foreign.soaptest.is.busy");
    private static final String REMOTE_LOADTEST_BUSY
        = WebtoolConstants.get("remote.loadtest.is.busy");
    private static final String UNABLE_TALK_FOREIGN
        = WebtoolConstants.get("unable.to.talk.to");

    String host;
    TelnetEcho echo;
    private Socket socket;
    private SerializationInput in;
    private SerializationOutput out;

    int port;

    /**
     * Opens the connection and runs the handshake, so callers receive either a connected client or
     * an exception. A Busy, Goodbye or unexpected reply closes the socket before the matching
     * exception is thrown.
     */
    public WebtoolClient(String _host, int _port)
        throws IOException {
        this.host = _host;
        this.port = _port;
        this.echo = null;

        WebtoolMessage msg = null;

        try {
            // Socket reports argument problems such as an out-of-range port as
            // IllegalArgumentException, which is rethrown as a ConnectException so callers only
            // need to handle IOException.
            connect(host, port);
        } catch (IllegalArgumentException e) {
            throw new ConnectException(e.getMessage());
        }

        try {
            WebtoolApp app = WebtoolApp.getWebtoolApp();
            // A failed handshake leaves msg null; null is not an instance of Hello, so it ends up
            // in the last branch below and is reported as an inability to talk to the peer.
            msg = send(new Hello(app));
        } catch (IOException e) {
            // the handshake failed; msg stays null and is reported below
            disconnect();
        }

        // The Busy text depends on which plug-in is registered. The load-test plug-in is checked
        // first, so it wins when both plug-ins are present; with neither, the default text is
        // kept.
        if (msg instanceof Busy) {
            String busyStr = FOREIGN_MELRIRIX_BUSY;

            final String NL_SOAP_PLUG_IN =
                "webtool.soap.SOAPPlugIn";
            final String NL_LOAD_TEST_PLUG_IN =
                "webtool.loadtest.app.LoadTestAppPlugIn";

            if (App.getAppPlugIn(NL_LOAD_TEST_PLUG_IN) != null) {
                busyStr = REMOTE_LOADTEST_BUSY;
            }
            else if (App.getAppPlugIn(NL_SOAP_PLUG_IN) != null) {
                busyStr = FOREIGN_SOAPTEST_BUSY;
            }
            disconnectUnconditionally();
            throw new BusyException(busyStr);
        } else if (msg instanceof Goodbye) {
            disconnectUnconditionally();
            throw new GoodbyeException(((Goodbye)msg).getReason());
        }
        else if (! (msg instanceof Hello)) {
            disconnectUnconditionally();
            throw new IOException(UNABLE_TALK_FOREIGN);
        }
    }


    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public SerializationOutput getOutput() {
        return out;
    }

    /**
     * Replaces the stream that send writes to; the input side still reads from the socket.
     */
    public void setOutput(SerializationOutput newOut) {
        out = newOut;
    }

    /**
     * Waits for the peer's reply to the Goodbye before closing, because send always reads one
     * response.
     */
    public void goodbye() throws IOException {
        send(new Goodbye());
        disconnect();
    }

    public void shutdown() throws IOException {
        send(new Shutdown());
        disconnect();
    }

    /**
     * Stream wrappers are built only after the socket is open. If wrapping fails, the socket is
     * closed before the error is rethrown so it does not stay open.
     */
    public void connect(String address, int port) throws IOException {
        if (echo != null) {
            echo.connect(host);
        }

        socket = new Socket(address, port);
        try {
            in  = new DataSerializationInputStream(socket.getInputStream());
            out = new DataSerializationOutputStream(socket.getOutputStream());

        } catch(IOException e) {
            socket.close();
            throw e;
        }
    }

    /**
     * Used on the constructor's failure paths, where a close error must not replace the exception
     * about to be thrown.
     */
    private void disconnectUnconditionally() {
        try {
            disconnect();
        } catch (IOException ioe) {
            //do nothing.
        }
    }

    /**
     * The socket is set to null after closing, so calling disconnect again does nothing to the
     * socket. The in and out fields keep their old streams.
     */
    public void disconnect() throws IOException {
        if (echo != null) {
            echo.disconnect();
        }

        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Request and reply are strictly paired: the reply is read right after the write, so
     * concurrent callers on one client would interleave on the same streams.
     */
    public WebtoolMessage send(WebtoolMessage msg) throws IOException {
        WebtoolMessage response;

        if (echo != null) {
            Object[] msgArgs = new Object[] {msg.toString()};
            echo.output(WebtoolConstants.get("send.compound2", msgArgs));
        }
        msg.writeOn(out);
        response = WebtoolMessage.readFrom(in);
        if (echo != null) {
            Object[] msgArgs = new Object[] {response.toString()};
            echo.output(WebtoolConstants.get("receive.compound2", msgArgs));
        }

        return response;
    }

    /**
     * With no open project, nothing is sent and no reply is read. Otherwise the reply is read but
     * not examined.
     */
    public void synchronizeSite() throws IOException {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        WebProject project = app.getProject();

        if (project == null) {
            return;
        }

        send(new SiteTransfer(app));
    } // synchronizeSite()

    /**
     * Unlike synchronizeSite, this always sends and has no project precondition; the reply is
     * ignored.
     */
    public void synchronizePrefs() throws IOException {
        WebtoolApp app = WebtoolApp.getWebtoolApp();

        send(new PreferenceTransfer(app));
    } // synchronizePrefs()
}

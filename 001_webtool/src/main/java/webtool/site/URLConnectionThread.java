package webtool.site;

import com.ellelia.net.URLConnectionHandle;

import java.io.IOException;

/**
 * A worker thread that opens a connection, so that the caller can give up
 * after a timeout. Subclasses open the connection in openConnection() and set
 * <code>connection</code>, or <code>exception</code> on failure.
 */
public abstract class URLConnectionThread extends Thread
{
    /** The connection opened, or null. */
    protected URLConnectionHandle connection;

    /** The error met, or null. */
    protected IOException exception;

    protected URLConnectionThread()
    {
    }

    /** Opens the connection. */
    public abstract void openConnection();

    public void run()
    {
        openConnection();
    }

    public URLConnectionHandle getConnection()
    {
        return connection;
    }

    public IOException getException()
    {
        return exception;
    }
}

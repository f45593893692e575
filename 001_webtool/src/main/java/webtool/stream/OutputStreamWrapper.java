package webtool.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A saved output stream that passes every byte on to a wrapped stream (standard output,
 * standard error, a file). Writes are dropped while no stream is set. The standard streams of
 * the process are flushed but never closed.
 */
public abstract class OutputStreamWrapper extends UpstreamNameHoldingSerializedOutputStream
{
    /** The stream written to; null while none is open. */
    protected OutputStream stream;

    protected OutputStreamWrapper(OutputStream stream)
    {
        this.stream = stream;
    }

    public void write(int b) throws IOException
    {
        if (stream != null)
            stream.write(b);
    }

    public void write(byte[] b) throws IOException
    {
        if (stream != null)
            stream.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        if (stream != null)
            stream.write(b, off, len);
    }

    public void flush() throws IOException
    {
        if (stream != null)
            stream.flush();
    }

    public void close() throws IOException
    {
        if (stream == null)
            return;
        if (stream == System.out || stream == System.err) {
            stream.flush();
        } else {
            stream.close();
            stream = null;
        }
    }
}

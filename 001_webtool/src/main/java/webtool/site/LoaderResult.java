package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The response a loader thread read for an item ahead of the scanner
 * (kept on the item under "LoaderResult" until the scanner uses it).
 */
public class LoaderResult implements AuxData
{
    /** The error met, or null. */
    public Exception e;
    /** The HTTP response code, or -1. */
    public int code = -1;
    /** The Location header of a redirection, or null. */
    public String location;
    /** The P3P header, or null. */
    public String p3p;
    /** The body. */
    public byte[] data = new byte[0];
    /** The character encoding of the body, or null. */
    public String encoding;
    /** The Last-Modified time, or 0. */
    public long lastModified;

    public LoaderResult()
    {
    }

    /** @return a stream over the body */
    public InputStream getInputStream()
    {
        return new ByteArrayInputStream((data == null) ? new byte[0] : data);
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        // transient: nothing is saved
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return 0;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return true;
    }
}

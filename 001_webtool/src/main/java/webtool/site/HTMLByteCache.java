package webtool.site;

import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;

/**
 * Transient in-memory copy of the content of an item. The bytes are held
 * softly, so the garbage collector may drop them; isAlive() tells whether
 * they are still there.
 */
public class HTMLByteCache implements AuxData
{
    private SoftReference<byte[]> bytes;
    private SoftReference<HTMLData> html;
    private String encoding;

    public HTMLByteCache(byte[] b, String encoding)
    {
        this.bytes = new SoftReference<byte[]>(b);
        this.encoding = encoding;
    }

    public HTMLByteCache(HTMLData data)
    {
        this.html = new SoftReference<HTMLData>(data);
        this.encoding = data.getEncoding();
        try {
            String s = data.getData();
            if (s != null) {
                byte[] b = (encoding == null) ? s.getBytes() : s.getBytes(encoding);
                this.bytes = new SoftReference<byte[]>(b);
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        }
    }

    /** @return true while the content is still in memory */
    public boolean isAlive()
    {
        return getBytes() != null || (html != null && html.get() != null);
    }

    /** @return the bytes, or null if they were dropped */
    public byte[] getBytes()
    {
        return (bytes == null) ? null : bytes.get();
    }

    public String getEncoding()
    {
        return encoding;
    }

    /** @return the content as text, or null if it was dropped */
    public String getString()
    {
        byte[] b = getBytes();
        if (b == null) {
            return null;
        }
        if (encoding != null) {
            try {
                return new String(b, encoding);
            } catch (UnsupportedEncodingException e) {
                AppLogger.logException(e);
            }
        }
        return new String(b);
    }

    /** @return the parsed content, parsing the bytes if needed; null if dropped */
    public HTMLData getHTML()
    {
        HTMLData data = (html == null) ? null : html.get();
        if (data == null) {
            String s = getString();
            if (s != null) {
                try {
                    data = HTMLDataReader.parse(s, encoding, false);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
                html = new SoftReference<HTMLData>(data);
            }
        }
        return data;
    }

    public InputStream getStream() throws IOException
    {
        byte[] b = getBytes();
        if (b == null) {
            throw new IOException();
        }
        return new ByteArrayInputStream(b);
    }

    public Reader getReader() throws IOException
    {
        InputStream in = getStream();
        return (encoding == null) ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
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

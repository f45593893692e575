package webtool.site;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Hashtable;

/**
 * A cache of the responses read while scripts of a page run (scripts,
 * style sheets, frames), so that each URL is read once per scan. Responses
 * are kept in memory, or in temporary files.
 */
public class HttpCache
{
    private static final String NL_PREFIX = "httpcache";

    /** A cached response. */
    private static final class Entry
    {
        byte[] data;
        File file;
        String encoding;
        String contentType;
    }

    private final boolean inMemory;
    private final boolean onDisk;
    private final Hashtable<String, Entry> entries = new Hashtable<String, Entry>();

    /** A cache keeping responses in memory. */
    public HttpCache()
    {
        this(true, false);
    }

    /**
     * @param inMemory keep responses in memory
     * @param onDisk keep responses in temporary files
     */
    public HttpCache(boolean inMemory, boolean onDisk)
    {
        this.inMemory = inMemory;
        this.onDisk = onDisk;
    }

    private static String key(URL url)
    {
        String s = url.toString();
        int hash = s.indexOf('#');
        return (hash >= 0) ? s.substring(0, hash) : s;
    }

    /** Stores the response read for a URL. */
    public synchronized void store(URL url, byte[] data, String encoding, String contentType)
    {
        if (!inMemory && !onDisk) {
            return;
        }
        Entry e = new Entry();
        e.encoding = encoding;
        e.contentType = contentType;
        if (inMemory) {
            e.data = data;
        } else {
            try {
                File f = File.createTempFile(NL_PREFIX, null);
                f.deleteOnExit();
                OutputStream out = new FileOutputStream(f);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                e.file = f;
            } catch (IOException ex) {
                AppLogger.logException(ex);
                return;
            }
        }
        Entry old = entries.put(key(url), e);
        if (old != null && old.file != null) {
            old.file.delete();
        }
    }

    /** @return true if a response is cached for a URL */
    public synchronized boolean contains(URL url)
    {
        return entries.containsKey(key(url));
    }

    /** @return the cached response for a URL, or null */
    public synchronized InputStream getInputStream(URL url) throws IOException
    {
        Entry e = entries.get(key(url));
        if (e == null) {
            return null;
        }
        if (e.data != null) {
            return new ByteArrayInputStream(e.data);
        }
        return new FileInputStream(e.file);
    }

    /** @return a reader of the cached response for a URL, or null */
    public Reader getReader(URL url) throws IOException
    {
        InputStream in = getInputStream(url);
        if (in == null) {
            return null;
        }
        return FileUtil.createReader(in, getEncoding(url));
    }

    /** @return the encoding of the cached response for a URL, or null */
    public synchronized String getEncoding(URL url)
    {
        Entry e = entries.get(key(url));
        return (e == null) ? null : e.encoding;
    }

    /** @return the content type of the cached response for a URL, or null */
    public synchronized String getContentType(URL url)
    {
        Entry e = entries.get(key(url));
        return (e == null) ? null : e.contentType;
    }

    /** Drops every cached response. */
    public synchronized void clear()
    {
        for (Entry e : entries.values()) {
            if (e.file != null) {
                e.file.delete();
            }
        }
        entries.clear();
    }
}

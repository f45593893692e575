package webtool.site;

import com.ellelia.net.URLConnectionHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * A URL opener that reads each URL once: responses are kept in an HttpCache
 * and later requests for the same URL are answered from it.
 */
public class CachingURLOpener extends DefaultHttpLoader
{
    private final HttpCache cache;

    public CachingURLOpener(HttpCache cache)
    {
        super((ScanningEngineUser) null);
        this.cache = cache;
    }

    /** A connection answering from the cache. */
    private static final class CachedConnection extends HttpURLConnection
    {
        private final HttpCache cache;

        CachedConnection(URL url, HttpCache cache)
        {
            super(url);
            this.cache = cache;
            this.responseCode = HTTP_OK;
        }

        public void connect()
        {
            connected = true;
        }

        public void disconnect()
        {
        }

        public boolean usingProxy()
        {
            return false;
        }

        public int getResponseCode()
        {
            return HTTP_OK;
        }

        public InputStream getInputStream() throws IOException
        {
            return cache.getInputStream(url);
        }

        public String getContentType()
        {
            return cache.getContentType(url);
        }

        public String getContentEncoding()
        {
            return null;
        }
    }

    public URLConnectionHandle openConnection(URL url, Hashtable extraHeaders) throws IOException, InterruptedException
    {
        return openConnection(url, 0);
    }

    /**
     * Opens a URL, from the cache when it was read before.
     * @param count the number of redirections followed to reach it
     */
    public URLConnectionHandle openConnection(URL url, int count) throws IOException, InterruptedException
    {
        if (!cache.contains(url)) {
            URLConnectionHandle handle = SiteUtil.openConnection2(this, this, url, null);
            if (handle.getResponseCode() / 100 != 2) {
                return handle;
            }
            InputStream in = handle.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            try {
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            cache.store(url, out.toByteArray(), null, handle.getContentType());
        }
        return URLConnectionHandle.create(new CachedConnection(url, cache));
    }
}

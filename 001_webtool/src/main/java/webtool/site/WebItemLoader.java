package webtool.site;

import com.ellelia.api.Context;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.gui.WebtoolLockWatcher;

/**
 * Reloads single items of a site (rather than scanning the whole site):
 * each item is requested again, its type and content are updated, and the
 * tools added are applied to it.
 */
public class WebItemLoader extends HttpLoader
{
    private final Vector<WSLToolInfo> tools = new Vector<WSLToolInfo>();
    private HttpCache cache;
    private String lockName;
    private boolean suspendGRSReporting;
    private Exception error;
    private int code = -1;

    public WebItemLoader(ScanningEngineUser user)
    {
        super(user, (user == null) ? null : user.getSitesContainer(), null);
    }

    /** Reloads an item in the background. */
    public static void refresh(final WebItem item)
    {
        Thread t = new Thread() {
            public void run() {
                try {
                    new WebItemLoader(item.getScanningEngineUser()).refresh(item, 0);
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        };
        t.start();
    }

    public void setLockName(String name)
    {
        lockName = name;
    }

    public void setCache(HttpCache cache)
    {
        this.cache = cache;
    }

    public void addTool(Tool tool)
    {
        addTool(tool, null, null);
    }

    public void addTool(Tool tool, BatchContext batchContext, Context context)
    {
        tools.addElement(new WSLToolInfo(tool, batchContext, context));
    }

    /** Test results are not reported to the report server while this loader runs in a batch. */
    public void suspendGRSReporting()
    {
        suspendGRSReporting = true;
    }

    public boolean isGRSReportingSuspended()
    {
        return suspendGRSReporting;
    }

    /** @return the error met by the last scan, or null */
    public Exception getError()
    {
        return error;
    }

    /** @return the response code of the last scan, -1 if none */
    public int getCode()
    {
        return code;
    }

    /** @return true if the content read is dropped rather than kept on the item */
    protected boolean shouldClearCache()
    {
        return false;
    }

    /**
     * Requests an item again and updates its type and content.
     * @param props extra request headers, may be null
     */
    public void scan(WebItem item, Hashtable props) throws IOException, InterruptedException
    {
        error = null;
        code = -1;
        URL url = new URL(item.getURL());
        if (isRestricted(url)) {
            item.setMIMEType(WebItem.RESTRICTED);
            return;
        }
        try {
            URLConnectionHandle handle = openConnection(url, props);
            code = handle.getResponseCode();
            if (code >= 400) {
                error = new IOException(Integer.toString(code));
                item.setMIMEType(WebItem.FAILED);
                return;
            }
            InputStream in = handle.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            try {
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                }
            } finally {
                in.close();
            }
            byte[] data = out.toByteArray();
            applyContentType(item, handle);
            addCookies(handle);
            String encoding = handle.getContentEncoding();
            if (cache != null) {
                cache.store(url, data, encoding, handle.getContentType());
            }
            if (shouldClearCache()) {
                item.clearCache();
            } else {
                item.setCache(data, encoding);
            }
            item.clearData(WebItem.IS_UNTESTED);
        } catch (IOException e) {
            error = e;
            throw e;
        }
    }

    /**
     * Reloads an item (or each item of an assorted batch) and applies the tools to it.
     * @param depth unused levels of links below the items (0 reloads the items only)
     */
    public void refresh(Usable usable, int depth) throws InterruptedException
    {
        Vector<WebItem> items = new Vector<WebItem>();
        if (usable instanceof WebItem) {
            items.addElement((WebItem) usable);
        } else if (usable instanceof AssortedBatch) {
            for (Iterator<?> it = ((AssortedBatch) usable).iterator(); it.hasNext(); ) {
                Object o = it.next();
                if (o instanceof WebItem) {
                    items.addElement((WebItem) o);
                }
            }
        }
        BatchUsable batch = (usable instanceof BatchUsable) ? (BatchUsable) usable : null;
        for (WSLToolInfo info : tools) {
            info.beginBatch(batch, null);
        }
        try {
            for (WebItem item : items) {
                try {
                    scan(item, (Hashtable) null);
                } catch (IOException e) {
                    AppLogger.logException(e);
                    continue;
                }
                item.iconStateChanged();
                for (WSLToolInfo info : tools) {
                    info.apply(item);
                }
            }
        } finally {
            WebtoolLockWatcher watcher = new WebtoolLockWatcher(lockName);
            for (WSLToolInfo info : tools) {
                info.endBatch(watcher);
            }
        }
    }
}

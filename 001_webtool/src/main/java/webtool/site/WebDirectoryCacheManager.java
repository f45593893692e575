package webtool.site;

import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Iterator;

/**
 * Keeps count of the items held in memory by WebDirectoryCache directories.
 * Past the limit, the cached content of the oldest items is swapped out to
 * StaticItem.storedCache and read back on demand.
 */
public class WebDirectoryCacheManager
{
    /** The limit given on the command line; used by new managers. */
    public static int totalInMemoryLimitDefault = 5000;

    private long totalInMemoryLimit = totalInMemoryLimitDefault;
    private long hwm;
    private long swapOuts;
    private long swapIns;
    private boolean warned;

    private final LinkedHashSet<StaticItem> inMemory = new LinkedHashSet<StaticItem>();

    public WebDirectoryCacheManager()
    {
    }

    /** Records an item held in memory; swaps out the oldest items past the limit. */
    public synchronized void loaded(StaticItem item)
    {
        inMemory.remove(item);
        inMemory.add(item);
        if (inMemory.size() > hwm) {
            hwm = inMemory.size();
        }
        while (inMemory.size() > totalInMemoryLimit) {
            Iterator<StaticItem> it = inMemory.iterator();
            StaticItem oldest = it.next();
            it.remove();
            swapOut(oldest);
        }
    }

    /** Forgets an item removed from its directory. */
    public synchronized void removed(StaticItem item)
    {
        inMemory.remove(item);
    }

    private static String key(StaticItem item)
    {
        WebSite site = item.getSite();
        return ((site == null) ? "" : Integer.toString(site.getSiteID())) + ":" + item.getRelativePath('/');
    }

    /** Writes the cached content of an item to the stored cache and drops it from memory. */
    private void swapOut(StaticItem item)
    {
        byte[] bytes = item.getCachedBytes();
        if (bytes == null) {
            return;
        }
        if (StaticItem.storedCache == null) {
            warned = true;
            return;
        }
        try {
            StaticItem.storedCache.put(key(item), bytes);
            item.putData("swappedencoding", new TransientString(item.getEncoding()));
            item.clearCache();
            swapOuts++;
        } catch (IOException e) {
            warned = true;
            AppLogger.logException(e);
        }
    }

    /**
     * Reads back the content of an item swapped out before.
     * @return true if the content was restored
     */
    public synchronized boolean swapIn(StaticItem item)
    {
        if (StaticItem.storedCache == null) {
            return false;
        }
        try {
            byte[] bytes = StaticItem.storedCache.get(key(item));
            if (bytes == null) {
                return false;
            }
            TransientString enc = (TransientString) item.getData("swappedencoding");
            item.setCache(bytes, (enc == null) ? null : enc.getValue());
            item.clearData("swappedencoding");
            StaticItem.storedCache.remove(key(item));
            swapIns++;
            loaded(item);
            return true;
        } catch (IOException e) {
            AppLogger.logException(e);
            return false;
        }
    }

    public synchronized long getTotalInMemory()
    {
        return inMemory.size();
    }

    public synchronized long getTotalInMemoryLimit()
    {
        return totalInMemoryLimit;
    }

    public synchronized void setTotalInMemoryLimit(long limit)
    {
        totalInMemoryLimit = limit;
    }

    public synchronized long getHWM()
    {
        return hwm;
    }

    public synchronized long getSwapOuts()
    {
        return swapOuts;
    }

    public synchronized long getSwapIns()
    {
        return swapIns;
    }

    /** @return true if content could not be swapped out and memory use grew past the limit */
    public synchronized boolean getWarned()
    {
        return warned;
    }

    /** Forgets all items and counts. */
    public synchronized void reset()
    {
        inMemory.clear();
        hwm = 0;
        swapOuts = 0;
        swapIns = 0;
        warned = false;
        totalInMemoryLimit = totalInMemoryLimitDefault;
    }
}

package webtool.site;

/**
 * A directory whose resources may have their content swapped out to the
 * stored cache when too many are held in memory (see WebDirectoryCacheManager).
 */
public class WebDirectoryCache extends WebDirectory
{
    /** The manager shared by all cache directories. */
    public static final WebDirectoryCacheManager manager = new WebDirectoryCacheManager();

    /**
     * Required for de-serialization.
     */
    public WebDirectoryCache()
    {
    }

    public WebDirectoryCache(WebDirectory parent, String name)
    {
        super(parent, name);
    }

    protected int getKind()
    {
        return WEBDIRECTORYCACHE;
    }

    public synchronized void add(StaticItem item)
    {
        super.add(item);
        if (!(item instanceof WebDirectory)) {
            manager.loaded(item);
        }
    }

    public synchronized void remove(StaticItem item)
    {
        super.remove(item);
        manager.removed(item);
    }
}

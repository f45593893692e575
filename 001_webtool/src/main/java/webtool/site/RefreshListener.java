package webtool.site;

/**
 * Told about the items a loader creates and erases while it scans or
 * refreshes a site.
 */
public interface RefreshListener extends EraseListener
{
    /** Called when an item is created. */
    void create(WebItem item);
}

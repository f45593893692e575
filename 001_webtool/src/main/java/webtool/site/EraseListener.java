package webtool.site;

/**
 * Told about each item removed when temporary items are cleaned from a site.
 */
public interface EraseListener
{
    /** Called when an item is removed. */
    void erase(WebItem item);
}

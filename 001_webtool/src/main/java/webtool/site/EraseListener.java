package webtool.site;

/**
 * Told about each item removed when temporary items are cleaned from a site.
 */
public interface EraseListener
{
    /** Called after an item was removed. */
    void erased(WebItem item);
}

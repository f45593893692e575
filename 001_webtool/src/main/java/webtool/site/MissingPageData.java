package webtool.site;

/**
 * A page found missing during a scan, reported when the scan ends.
 */
class MissingPageData
{
    /** The missing item. */
    final WebItem item;
    /** The URL, or the message of the error met. */
    final String brokenUrl;
    /** The HTTP response code, or -1 when the page could not be read at all. */
    final int code;

    MissingPageData(WebItem item, String brokenUrl, int code)
    {
        this.item = item;
        this.brokenUrl = brokenUrl;
        this.code = code;
    }
}

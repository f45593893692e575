package webtool.site;

import com.ellelia.util.AppLogger;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * A WebSiteLoader that stops the scan once it has loaded a number of pages
 * or the tools have reported a number of errors (0 means no limit).
 */
public class LimitedSiteLoader extends WebSiteLoader
{
    private final int maxPages;
    private final int maxErrors;
    private int pages;
    private int errors;

    public LimitedSiteLoader(WebtoolApp app, ScanningEngineUser user, WebSite site, int depth, int maxPages, int maxErrors)
    {
        super(app, user, site, depth);
        this.maxPages = maxPages;
        this.maxErrors = maxErrors;
    }

    /** Counts a loaded page; stops the scan past the page limit. */
    public synchronized void incrementPages()
    {
        pages++;
        if (maxPages > 0 && pages > maxPages) {
            stop(WebtoolConstants.get("limit.of.pages.reached.compound", Integer.toString(maxPages)));
        }
    }

    /** Counts errors reported by the tools; stops the scan past the error limit. */
    public synchronized void incrementErrors(int count)
    {
        errors += count;
        if (maxErrors > 0 && errors >= maxErrors) {
            stop(WebtoolConstants.get("limit.of.errors.reached.compound", Integer.toString(maxErrors)));
        }
    }

    public synchronized int getPages()
    {
        return pages;
    }

    public synchronized int getErrors()
    {
        return errors;
    }

    /** Stops the scan: the scanning thread sees the interruption at its next check. */
    private void stop(String message)
    {
        AppLogger.showMessage(message);
        Thread.currentThread().interrupt();
    }
}

package webtool.site;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

/**
 * What a WebSiteLoader scans for: the sites being built, the restrictions
 * and passwords to use, and the hooks called as the scan goes.
 */
public interface ScanningEngineUser extends PasswordProvider
{
    ScanningOptions getScanningOptions();

    WebSiteCollectionManipulator getSitesContainer();

    Iterator<WebSite> getSites();

    /** @return the site a URL belongs to, or null */
    WebSite lookup(URL url);

    /** @return the item of a URL, or null */
    StaticItem lookupItem(String url);

    /** Adds a site found during the scan. */
    void add(WebSite site);

    /** @return the number of sites */
    int size();

    /** Creates a site for a URL. */
    WebSite createWebSite(String url, boolean createPage) throws MalformedURLException;

    boolean isRestricted(String url, boolean caseSensitive);

    boolean isRestricted(String url);

    boolean isRestricted(WebItem item);

    /** Removes the items that were never loaded. */
    void cleanTemps(EraseListener listener);

    /** Called when loading is aborted. */
    void abortLoading();

    /** Called after the pages of a scan were loaded over HTTP. */
    void doAdditionalAfterHttpLoadActions();

    /** Called when the scan is finished. */
    void finished();
}

package webtool.link;

import com.ellelia.html.HTMLData;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.DataProvider;

/**
 * A LinkEngine that scans the pages of a site tree: while a page is scanned,
 * <code>page</code> is the page and <code>base</code> the static item its
 * relative links resolve against.
 */
public abstract class DefaultLinkEngine extends LinkEngine
{
    /** The page being scanned, null between scans. */
    protected WebItem page;

    /** The static item of the page being scanned, null between scans. */
    protected StaticItem base;

    /** The base URL as text, computed on demand; null when not yet known. */
    protected String baseString;

    /** The base URL, computed on demand; null when not yet known. */
    protected URL baseURL;

    /** Whether pages are scanned with JavaScript even in simple mode. */
    protected boolean forceJS;

    protected DefaultLinkEngine()
    {
    }

    /**
     * Scans already parsed HTML of a page.
     */
    public void scan(WebItem item, HTMLData data) throws InterruptedException
    {
        WebItem prevPage = page;
        StaticItem prevBase = base;
        String prevBaseString = baseString;
        URL prevBaseURL = baseURL;
        page = item;
        base = item.getItem();
        baseString = null;
        baseURL = null;
        try {
            _scan(item, data);
        } finally {
            page = prevPage;
            base = prevBase;
            baseString = prevBaseString;
            baseURL = prevBaseURL;
        }
    }

    /**
     * Scans parsed HTML: when the reference is an item of a site tree, that item is the page
     * whose relative links resolve against its URL.
     */
    protected void _scan(WebItemReference ref, HTMLData data) throws InterruptedException
    {
        WebItem item = (ref == null) ? null : ref.getWebItem();
        if (item == null || item == page) {
            super._scan(ref, data);
        } else {
            scan(item, data);
        }
    }

    /**
     * Scans the content of a file or URL: its relative links resolve against its own URL.
     */
    public void scan(DataProvider provider) throws IOException, InterruptedException
    {
        WebItem prevPage = page;
        StaticItem prevBase = base;
        String prevBaseString = baseString;
        URL prevBaseURL = baseURL;
        Object url = provider.getSpecific(URL.class);
        page = null;
        base = null;
        baseString = null;
        baseURL = (url instanceof URL) ? (URL) url : null;
        try {
            super.scan(provider);
        } finally {
            page = prevPage;
            base = prevBase;
            baseString = prevBaseString;
            baseURL = prevBaseURL;
        }
    }

    /**
     * @return the index in a link where its arguments start, -1 if it has none
     */
    public int findURLArguments(String s)
    {
        return SiteUtil.findURLArguments(page, s);
    }

    /** @return the URL that relative links of the current page resolve against, or null */
    protected URL getCurrentBaseURL()
    {
        if (baseURL == null) {
            if (baseString == null && page != null) {
                baseString = page.getBaseURL();
            }
            if (baseString != null) {
                try {
                    baseURL = new URL(baseString);
                } catch (MalformedURLException e) {
                    malformedBase(baseString, e);
                }
            }
        }
        return baseURL;
    }

    /** @return the URL relative links of the current page resolve against, or null */
    public URL getBase()
    {
        return getCurrentBaseURL();
    }

    /**
     * Resolves a link of the current page to an absolute URL.
     * @return the absolute URL, or the link unchanged if it cannot be resolved
     */
    public String fixedURL(String s)
    {
        URL b = getCurrentBaseURL();
        if (b == null || s == null) {
            return s;
        }
        try {
            return new URL(b, s.replace('\\', '/')).toString();
        } catch (MalformedURLException e) {
            return s;
        }
    }

    /**
     * Called when the base URL of the current page is malformed.
     */
    protected void malformedBase(String base, MalformedURLException e)
    {
        AppLogger.logException(e);
    }
}

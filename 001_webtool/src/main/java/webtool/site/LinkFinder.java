package webtool.site;

import com.ellelia.html.HTMLData;
import com.ellelia.util.AppLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import webtool.form.FormData;
import webtool.html.TagAction;
import webtool.link.DefaultLinkEngine;
import webtool.link.LinkType;

/**
 * The link engine of a scan: each link found on a page is resolved, the
 * item it leads to is created in its site tree (untested), and new items
 * that may be loaded are queued for the scanner.
 */
public class LinkFinder extends DefaultLinkEngine
{
    private static final String[] NL_KNOWN_PROTOCOLS = {
        "http:", "https:", "ftp:", "file:", "mailto:", "javascript:", "vbscript:", "news:",
        "nntp:", "gopher:", "telnet:", "tel:", "data:", "about:", "ldap:", "rtsp:", "mms:",
    };

    private static final String[] NL_SUPPORTED_PROTOCOLS = { "http:", "https:", "file:" };

    /** Told about each item created. */
    public RefreshListener listener;

    /** The HTML of the page scanned last, or null. */
    public HTMLData lastData;

    private final ScanningEngineUser user;
    private final WebSiteLoader loader;
    private final LoaderManager manager;
    private final ToDoList todo;
    private final boolean followAllCGI;

    /**
     * @param user what the scan is for
     * @param loader the loader running the scan
     * @param manager the manager of the scanner threads, or null
     * @param todo the items still to load
     * @param followAllCGI whether links with arguments are followed too
     */
    public LinkFinder(ScanningEngineUser user, WebSiteLoader loader, LoaderManager manager, ToDoList todo, boolean followAllCGI)
    {
        this.user = user;
        this.loader = loader;
        this.manager = manager;
        this.todo = todo;
        this.followAllCGI = followAllCGI;
        htmlReader.setFormAction(new TagAction() {
            String tag;

            protected void check(StringBuffer sb, int offset, String match, LinkType type) throws InterruptedException
            {
                tag = sb.toString();
                super.check(sb, offset, match, type);
            }

            protected void check(String str, int offset, String match, LinkType type) throws InterruptedException
            {
                tag = str;
                super.check(str, offset, match, type);
            }

            protected void action(String s, LinkType type) throws InterruptedException
            {
                LinkFinder.this.offset = index;
                addForm(tag, s);
                processForm(s);
            }
        });
    }

    // ------------------------------------------------------------------ protocols

    private static boolean startsWithAny(String s, String[] prefixes)
    {
        if (s == null) {
            return false;
        }
        String lower = s.trim().toLowerCase(Locale.ENGLISH);
        for (int i = 0; i < prefixes.length; i++) {
            if (lower.startsWith(prefixes[i])) {
                return true;
            }
        }
        return false;
    }

    /** @return true if a link starts with a protocol known to browsers */
    public static boolean isKnownProtocol(String s)
    {
        return startsWithAny(s, NL_KNOWN_PROTOCOLS);
    }

    /** @return true if a link can be loaded by a scan: http, https, file, or relative */
    public static boolean isSupportedProtocol(String s)
    {
        if (s == null) {
            return false;
        }
        if (startsWithAny(s, NL_SUPPORTED_PROTOCOLS)) {
            return true;
        }
        int colon = s.indexOf(':');
        int slash = SiteLookupResult.staticIndexOfSeparator(s);
        // a relative link has no scheme before its first separator
        return colon < 0 || (slash >= 0 && slash < colon);
    }

    // ------------------------------------------------------------------ state

    /** Sets the page whose links are processed. */
    public void setPage(WebItem page)
    {
        this.page = page;
        this.baseString = null;
        this.baseURL = null;
    }

    /** Sets the item relative links resolve against. */
    public void setBase(StaticItem base)
    {
        this.base = base;
        this.baseString = null;
        this.baseURL = null;
    }

    protected void _scan(webtool.site.WebItemReference ref, HTMLData data) throws InterruptedException
    {
        lastData = data;
        super._scan(ref, data);
    }

    // ------------------------------------------------------------------ links

    /** Queues an item to be loaded. */
    public void push(WebItem item)
    {
        if (manager != null) {
            manager.push(item);
        } else {
            todo.push(item);
        }
    }

    public void processLink(String url, LinkType type) throws InterruptedException
    {
        manipulateLink(url, type, true);
    }

    /**
     * Forms are read into the page's form data (see addForm) and submitted by the scanner;
     * only the action URL is recorded as a link, so that it appears in the tree.
     */
    public void processForm(String form) throws InterruptedException
    {
        if (form != null && form.length() > 0) {
            manipulateLink(form, webtool.link.FormLink.type, false);
        }
    }

    /**
     * Records a form tag of the current page in the page's form data, made on the page's first
     * form; the scanner ends it with the page's HTML.
     */
    private void addForm(String tag, String action)
    {
        if (page == null) {
            return;
        }
        FormData data = (FormData) page.getData(WebItem.FORMDATA);
        if (data == null) {
            data = new FormData(page);
            data.begin(page);
            page.putData(WebItem.FORMDATA, data);
        }
        data.addTag(tag, fixedURL(action), null);
    }

    /** Adds the item of a link found on a page (a redirection target, for example). */
    public void addURL(WebItem origin, String url) throws InterruptedException
    {
        WebItem prevPage = page;
        StaticItem prevBase = base;
        setPage(origin);
        setBase(origin.getItem());
        try {
            manipulateLink(url, webtool.link.RedirectLink.type, true);
        } finally {
            setPage(prevPage);
            setBase(prevBase);
        }
    }

    /**
     * Resolves a link of the current page and creates its item.
     * @param url the link
     * @param type the kind of the link
     * @param queue whether a new item may be queued for loading
     * @return the item of the link, or null if it is outside the sites or not loadable
     */
    public WebItem manipulateLink(String url, LinkType type, boolean queue) throws InterruptedException
    {
        if (url == null || !isSupportedProtocol(url)) {
            return null;
        }
        int hash = url.indexOf('#');
        if (hash == 0) {
            return null;
        }
        if (hash > 0) {
            url = url.substring(0, hash);
        }
        WebItem origin = page;
        WebItem relativeTo = (base != null) ? base : page;
        String absolute;
        try {
            absolute = (relativeTo == null) ? new URL(url).toString()
                : new URL(new URL(relativeTo.getBaseURL()), url.replace('\\', '/')).toString();
        } catch (MalformedURLException e) {
            return null;
        }
        if (user != null && user.isRestricted(absolute)) {
            return null;
        }
        boolean hasArgs = findURLArguments(url) >= 0;
        if (hasArgs && !followAllCGI && type != webtool.link.RedirectLink.type) {
            WebSite site = (origin == null) ? null : origin.getSite();
            if (site != null && !site.getSource().getInvokeMultipleCGI()) {
                return null;
            }
        }
        SiteLookupResult slr = (user != null)
            ? new SiteLookupResult(user.getSitesContainer())
            : new SiteLookupResult(origin);
        try {
            slr.createIfNecessary(origin, relativeTo, absolute, hasArgs);
        } catch (MalformedURLException e) {
            AppLogger.logException(e);
            return null;
        }
        WebItem item = slr.getActualItem();
        if (item == null) {
            return null;
        }
        if (origin != null) {
            item.addOriginPage(origin, getLine());
        }
        // a refresh clears the depth of the items it will reload, so the first link reaching one sets it
        boolean refreshing = item.getData(WebSiteLoader.REFRESH) != null && item.getDepthObject() == null;
        if ((refreshing || item.isUntested() && item.getData(WebItem.IS_UNTESTED) == null)
            && item.getData(WebItem.LOADING) == null) {
            item.putData(WebItem.IS_UNTESTED, WebItem.TRANSIENT_TRUE);
            if (origin != null && origin.getDepthObject() != null) {
                // a depth counts the clicks left; -1 (no limit) stays as it is
                int depth = origin.getDepth();
                item.setDepth(depth < 0 ? depth : depth - 1, origin.getDepthObject());
            } else {
                item.setDepth(0, null);
            }
            if (listener != null && !refreshing) {
                listener.create(item);
            }
            if (queue && canLoad(item)) {
                push(item);
            }
        }
        return item;
    }

    /** @return true if an item has clicks left and is within the sites of the scan */
    private boolean canLoad(WebItem item)
    {
        if (loader == null) {
            return true;
        }
        int max = loader.maxLoadingDepth;
        if (max >= 0 && item.getDepth() < 0) {
            return false;
        }
        return loader.okToLoad(item);
    }
}

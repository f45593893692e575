package webtool.site;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import webtool.project.WebProject;

/**
 * Finds (and on demand creates) the item of a site tree that a link leads to.
 * The link is resolved against the page holding it, the site it falls in is
 * looked up in a project's sites (or in one site), and the result is kept:
 * the static item, the script item for the link's arguments, whether the
 * link stays on the project, and the defects found in the link.
 */
public class SiteLookupResult
{
    private WebSiteCollectionManipulator container;
    private WebSite onlySite;

    private StaticItem item;
    private WebItem actualItem;
    private WebSite site;
    private String args;
    private URL url;
    private boolean onProject;
    private boolean offSite;
    private final Vector<String> defects = new Vector<String>();

    public SiteLookupResult(WebSiteCollectionManipulator container)
    {
        this.container = container;
    }

    public SiteLookupResult(WebProject project)
    {
        this((project == null) ? null : project.getSitesContainer());
    }

    /** Looks up in one site only. */
    public SiteLookupResult(WebSite site)
    {
        this.onlySite = site;
        this.container = (site == null) ? null : (WebSiteCollectionManipulator) site.getParentBranch();
    }

    /** Looks up in the sites of an item's project, or in its site. */
    public SiteLookupResult(WebItem item)
    {
        WebSite s = item.getSite();
        WebSiteCollectionManipulator c = item.getSitesContainer();
        if (c != null) {
            this.container = c;
        } else {
            this.onlySite = s;
        }
    }

    // ------------------------------------------------------------------ static helpers

    /** @return the index of the first '/' or '\\', or -1 */
    public static int staticIndexOfSeparator(String s)
    {
        int a = s.indexOf('/');
        int b = s.indexOf('\\');
        if (a < 0) {
            return b;
        }
        if (b < 0) {
            return a;
        }
        return Math.min(a, b);
    }

    /** @return the index of the last '/' or '\\', or -1 */
    public static int indexOfLastSeparator(String s)
    {
        return Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
    }

    /**
     * Creates an untested item in a directory, or returns the existing one.
     * @param hasArgs whether the item is requested with arguments (then it is a script)
     */
    public static StaticItem createUntested(WebDirectory dir, String name, boolean hasArgs)
    {
        StaticItem item = dir.lookup(name);
        if (item == null) {
            item = dir.createItem(name);
            item.setMIMEType(WebItem.UNTESTED);
        }
        return item;
    }

    /** @return the item a link leads to in a collection of sites, or null */
    public static StaticItem lookupItem(WebSiteCollectionManipulator container, WebItem page, WebItem base, String url)
    {
        SiteLookupResult slr = new SiteLookupResult(container);
        try {
            slr.lookup(page, base, url);
        } catch (MalformedURLException e) {
            return null;
        }
        return slr.getItem();
    }

    /**
     * Mends the common defects of a link (backslashes, spaces) and describes each.
     * @param base the URL the link is relative to, or null
     * @param url the link
     * @param defects receives a description of each defect found, may be null
     * @return the mended link
     */
    public static String patchURL(URL base, String url, Vector<String> defects)
    {
        if (url == null) {
            return null;
        }
        String ret = url.trim();
        if (!ret.equals(url) && defects != null) {
            defects.addElement(webtool.app.WebtoolConstants.get("url.has.surrounding.spaces"));
        }
        if (ret.indexOf('\\') >= 0) {
            if (defects != null) {
                defects.addElement(webtool.app.WebtoolConstants.get("url.has.backslashes"));
            }
            ret = ret.replace('\\', '/');
        }
        int q = ret.indexOf('?');
        String path = (q < 0) ? ret : ret.substring(0, q);
        if (path.indexOf(' ') >= 0) {
            if (defects != null) {
                defects.addElement(webtool.app.WebtoolConstants.get("url.has.spaces"));
            }
            ret = path.replace(" ", "%20") + ((q < 0) ? "" : ret.substring(q));
        }
        return ret;
    }

    // ------------------------------------------------------------------ lookups

    private void reset()
    {
        item = null;
        actualItem = null;
        site = null;
        args = null;
        url = null;
        onProject = false;
        offSite = false;
        defects.removeAllElements();
    }

    private URL resolve(WebItem page, WebItem base, String link) throws MalformedURLException
    {
        String patched = patchURL(null, link, defects);
        WebItem from = (base != null) ? base : page;
        if (from != null) {
            String b = from.getBaseURL();
            if (b != null) {
                return new URL(new URL(b), patched);
            }
        }
        return new URL(patched);
    }

    private WebSite findSite(URL u)
    {
        if (onlySite != null && onlySite.matches(u)) {
            return onlySite;
        }
        if (container != null) {
            return container.lookup(u);
        }
        return null;
    }

    private void find(TargetLocation target, WebItem page, WebItem base, String link, boolean create)
        throws MalformedURLException
    {
        reset();
        url = resolve(page, base, link);
        site = findSite(url);
        onProject = site != null;
        offSite = onProject && onlySite != null && site != onlySite;
        if (site == null) {
            return;
        }
        String file = url.getFile();
        if (url.getProtocol().equals("file")) {
            file = url.getPath();
            // a file is named by its path below the local directory of its site
            String local = site.getSource().getLocalDirectory();
            String root = (local == null) ? null : new java.io.File(local).toURI().getPath();
            if (root != null && file.startsWith(root)) {
                file = file.substring(root.length() - 1);
            }
        }
        LookupInfo info = new LookupInfo();
        item = site.lookup(target, file, create, info);
        if (item == null && create) {
            WebDirectory dir = site.findDirectory(file, true);
            if (dir != null) {
                String path = file;
                int idx = SiteUtil.findURLArguments(path);
                String a = null;
                if (idx >= 0) {
                    a = path.substring(idx);
                    path = path.substring(0, idx);
                }
                info.setArg(a);
                String name = path.substring(indexOfLastSeparator(path) + 1);
                item = createUntested(dir, name, a != null);
            }
        }
        args = info.getArg();
        if (item != null && args != null && args.length() > 0) {
            ScriptItem si = item.lookupScript(args);
            if (si == null && create) {
                si = new ScriptItem(item, args);
                if (!item.addScriptItem(si)) {
                    si = item.getDuplicate(si);
                }
            }
            actualItem = si;
        } else {
            actualItem = item;
        }
    }

    /** Looks up a link found on a page; base is the item the link is relative to. */
    public void lookup(WebItem page, WebItem base, String link) throws MalformedURLException
    {
        find(null, page, base, link, false);
    }

    /** Looks up a link among the items published to a target. */
    public void lookup(TargetLocation target, WebItem page, WebItem base, String link) throws MalformedURLException
    {
        find(target, page, base, link, false);
    }

    /**
     * Looks up a link, creating the missing directories and item when the link
     * falls in one of the sites.
     * @return the item created for the link, or null if it existed already or lies off the sites
     */
    public StaticItem createIfNecessary(WebItem page, WebItem base, String link, boolean hasArgs)
        throws MalformedURLException, InterruptedException
    {
        if (Thread.interrupted()) {
            throw new InterruptedException(link);
        }
        find(null, page, base, link, false);
        StaticItem existing = item;
        find(null, page, base, link, true);
        return (item != null && item != existing) ? item : null;
    }

    /**
     * @return the names from the site down to the item a link from a page leads to,
     *   or null if the link cannot be resolved
     */
    public Vector<String> getPath(WebItemReference ref, String link)
    {
        WebItem page = (ref == null) ? null : ref.getWebItem();
        URL u;
        try {
            u = resolve(page, page, link);
        } catch (MalformedURLException e) {
            return null;
        }
        Vector<String> v = new Vector<String>();
        WebSite s = findSite(u);
        String file = u.getPath();
        if (s != null) {
            v.addElement(s.getName());
            String base = s.getSource().getHTTPBase();
            if (base != null && file.startsWith(base)) {
                file = file.substring(base.length());
            }
        } else {
            v.addElement(u.getProtocol() + "://" + u.getHost() + ((u.getPort() < 0) ? "" : ":" + u.getPort()));
        }
        while (file.length() > 0) {
            int t = staticIndexOfSeparator(file);
            if (t < 0) {
                v.addElement(file);
                break;
            }
            if (t > 0) {
                v.addElement(file.substring(0, t));
            }
            file = file.substring(t + 1);
        }
        if (u.getQuery() != null) {
            v.addElement("?" + u.getQuery());
        }
        return v;
    }

    // ------------------------------------------------------------------ results

    /** @return the static item found, or null */
    public StaticItem getItem()
    {
        return item;
    }

    /** @return the script item for the link's arguments, or the static item; null if not found */
    public WebItem getActualItem()
    {
        return actualItem;
    }

    /** @return the site the link falls in, or null */
    public WebSite getSite()
    {
        return site;
    }

    /** @return the arguments of the link, or null */
    public String getArgs()
    {
        return args;
    }

    /** @return the resolved URL of the last lookup, or null */
    public URL getURL()
    {
        return url;
    }

    /** @return true if the link falls in one of the sites */
    public boolean isOnProject()
    {
        return onProject;
    }

    /** @return true if the link falls in another site than the one looked up in */
    public boolean getOffSite()
    {
        return offSite;
    }

    /** @return the defects found in the link of the last lookup */
    public Iterator<String> getFoundDefects()
    {
        return defects.iterator();
    }
}

package webtool.site;

import com.ellelia.api.Context;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.NameProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import webtool.ecmascript.interpret.ECMAConfiguration;
import webtool.project.WebProject;

/**
 * The web sites of a project (or of a scanning tool): adding, removing,
 * looking up by URL or id, creating sites for URLs, saving and loading them.
 */
public class WebSiteCollectionManipulator implements RelocatableBranch, ArgInfoProvider, BatchUsable
{
    private static final int VERSION = 1;

    private final Vector<WebSite> sites = new Vector<WebSite>();

    private Branch parent;

    private NameProvider nameProvider;

    private MultipleCookieJar cookieJar;

    private ECMAConfiguration configuration;

    public WebSiteCollectionManipulator()
    {
    }

    /**
     * @param nameProvider gives the name of the owner (the project), may be null
     */
    public WebSiteCollectionManipulator(NameProvider nameProvider)
    {
        this.nameProvider = nameProvider;
    }

    /** @return the name of the owner, or null */
    public String getName()
    {
        return (nameProvider == null) ? null : nameProvider.getName();
    }

    // ------------------------------------------------------------------ branch

    public Branch getParentBranch()
    {
        return parent;
    }

    public void setParentBranch(Branch parent)
    {
        this.parent = parent;
    }

    private WebProject getProject()
    {
        return (parent instanceof WebProject) ? (WebProject) parent : null;
    }

    /** @return the scanning engine user owning the sites, or null */
    public ScanningEngineUser getScanningEngineUser()
    {
        return (parent instanceof ScanningEngineUser) ? (ScanningEngineUser) parent : null;
    }

    // ------------------------------------------------------------------ the sites

    public synchronized void addSite(WebSite site)
    {
        if (!sites.contains(site)) {
            sites.addElement(site);
        }
    }

    public synchronized void removeSite(WebSite site)
    {
        sites.removeElement(site);
    }

    public synchronized void clear()
    {
        sites.removeAllElements();
    }

    public synchronized boolean containsSite(WebSite site)
    {
        return sites.contains(site);
    }

    /** @return the sites, in the order they were added */
    public synchronized Iterator<WebSite> getSites()
    {
        return new Vector<WebSite>(sites).iterator();
    }

    /** @return the sites read over HTTP */
    public synchronized Iterator<WebSite> getHTTPSites()
    {
        Vector<WebSite> v = new Vector<WebSite>();
        for (WebSite site : sites) {
            if (site.getSource().hasHTTPConnection()) {
                v.addElement(site);
            }
        }
        return v.iterator();
    }

    public synchronized int httpSitesCount()
    {
        int n = 0;
        for (WebSite site : sites) {
            if (site.getSource().hasHTTPConnection()) {
                n++;
            }
        }
        return n;
    }

    public synchronized int getSitesCount()
    {
        return sites.size();
    }

    public synchronized WebSite getSiteAt(int index)
    {
        return sites.elementAt(index);
    }

    public synchronized int getIndexOfSite(WebSite site)
    {
        return sites.indexOf(site);
    }

    /** @return true if a site is read over HTTP */
    public synchronized boolean hasHTTPConnection()
    {
        return httpSitesCount() > 0;
    }

    /** @return true if a site is read from a local directory */
    public synchronized boolean isLocal()
    {
        for (WebSite site : sites) {
            if (site.getSource().isLocal()) {
                return true;
            }
        }
        return false;
    }

    /** @return the site with an id, or null */
    public synchronized WebSite lookup(int siteID)
    {
        for (WebSite site : sites) {
            if (site.getSiteID() == siteID) {
                return site;
            }
        }
        return null;
    }

    /** @return the site a URL or path (or a site name) belongs to, or null */
    public synchronized WebSite lookup(String base)
    {
        for (WebSite site : sites) {
            if (site.getName().equals(base)) {
                return site;
            }
        }
        for (WebSite site : sites) {
            if (site.matches(base)) {
                return site;
            }
        }
        return null;
    }

    /** @return the site a URL belongs to, or null */
    public synchronized WebSite lookup(URL url)
    {
        for (WebSite site : sites) {
            if (site.matches(url)) {
                return site;
            }
        }
        return null;
    }

    /**
     * Creates a site for a URL (or a local directory given as a file URL or path).
     * @param createPage whether to create the item of the URL in the new site
     * @param addToProject whether to add the site to this collection
     */
    public WebSite createWebSite(String url, boolean createPage, boolean addToProject) throws MalformedURLException
    {
        Location loc = new Location();
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            java.io.File f = new java.io.File(url);
            if (!f.exists()) {
                throw e;
            }
            u = f.toURI().toURL();
        }
        if (u.getProtocol().equals("file")) {
            java.io.File f = new java.io.File(u.getPath());
            loc.setLocalDirectory(f.isDirectory() ? f.getPath() : f.getParent());
        } else {
            loc.setURL(u);
        }
        WebSite site = new WebSite(getProject(), this, new CookieJar());
        site.setSource(loc);
        site.createRoot();
        if (addToProject) {
            addSite(site);
        }
        if (createPage) {
            SiteLookupResult slr = new SiteLookupResult(site);
            try {
                slr.createIfNecessary(null, null, u.toString(), u.getQuery() != null);
            } catch (InterruptedException e) {
                // the site stands without the page; the interrupt is kept for the caller
                Thread.currentThread().interrupt();
            }
        }
        return site;
    }

    /** Removes the items that were never loaded from every site. */
    public void cleanTemps(boolean killUnloaded, EraseListener listener)
    {
        for (Iterator<WebSite> it = getSites(); it.hasNext(); ) {
            it.next().cleanTemps(killUnloaded, listener);
        }
    }

    /** @return the cookies of all the sites */
    public synchronized MultipleCookieJar getCookieJar()
    {
        if (cookieJar == null) {
            cookieJar = new MultipleCookieJar(this);
        }
        return cookieJar;
    }

    /** @return the browser configuration scripts run with */
    public synchronized ECMAConfiguration getConfiguration()
    {
        if (configuration == null) {
            configuration = new ECMAConfiguration();
        }
        return configuration;
    }

    // ------------------------------------------------------------------ ArgInfoProvider

    public boolean isTransientArg(String arg)
    {
        return isTransientArg(arg, null);
    }

    public boolean isTransientArg(String arg, String url)
    {
        if (parent instanceof ArgInfoProvider) {
            return ((ArgInfoProvider) parent).isTransientArg(arg, url);
        }
        return false;
    }

    // ------------------------------------------------------------------ tools

    public boolean iterate(Tool tool, BatchContext batchContext, Context context) throws InterruptedException
    {
        boolean ret = true;
        for (Iterator<WebSite> it = getSites(); it.hasNext(); ) {
            WebSite site = it.next();
            boolean success;
            if (tool.wrapBatchUsable(site)) {
                success = ToolUtil.isSuccess(tool, new BatchWrapper(site), batchContext, context);
            } else {
                success = site.iterate(tool, batchContext, context);
            }
            if (!success) {
                ret = false;
            }
        }
        return ret;
    }

    public boolean contains(ToolUsable usable, boolean recurse)
    {
        for (Iterator<WebSite> it = getSites(); it.hasNext(); ) {
            WebSite site = it.next();
            if ((Object) site == usable || site.contains(usable, recurse)) {
                return true;
            }
        }
        return false;
    }

    /** @return whether any site holds items */
    public synchronized boolean hasNestedItems()
    {
        for (int i = 0; i < sites.size(); i++) {
            if (sites.elementAt(i).hasNestedItems()) {
                return true;
            }
        }
        return false;
    }

    /** @return null: the arguments are those of each site */
    public Vector<String> getArguments()
    {
        return null;
    }

    // ------------------------------------------------------------------ serialization

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.startClass(this);
        out.writeByteVersion(VERSION);
        Vector<WebSite> v;
        synchronized (this) {
            v = new Vector<WebSite>(sites);
        }
        out.startList("site", v.size());
        for (WebSite site : v) {
            out.prepareForListItem();
            site.writeOn(out);
        }
        out.endList();
        out.endClass();
    }

    /**
     * Reads the sites written by writeOn.
     * @param project the project the sites belong to, or null
     */
    public static WebSiteCollectionManipulator readFrom(WebProject project, SerializationInput in) throws IOException, ClassNotFoundException
    {
        WebSiteCollectionManipulator c = new WebSiteCollectionManipulator(
            (project == null) ? null : project.getNameProvider());
        if (project != null) {
            c.setParentBranch(project);
        }
        in.startClass();
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        int n = in.startList("site");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            c.addSite(WebSite.readFrom(in, project, c));
        }
        in.endList();
        in.endClass();
        return c;
    }
}

package webtool.site;

import com.ellelia.html.HTMLData;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.reporting.Test;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.linktool.LinkContext;
import webtool.mime.MIMEType;
import webtool.project.WebProject;

/**
 * Opens the connections of a scan or of a script: requests go out with the
 * headers and cookies of the site they belong to, and through the realm
 * passwords of the project or scanning tool.
 */
public class HttpLoader implements URLOpener, PasswordProvider
{
    private static final int SEVERITY_ERROR = 2;

    private static final String NL_LOCATION = "Location";

    /** The project whose sites are requested, or null. */
    protected WebProject project;

    /** The scanning tool or context the requests are made for, or null. */
    protected ScanningEngineUser user;

    /** The sites requests are matched against, or null. */
    protected WebSiteCollectionManipulator sites;

    /** The cookies of requests to no known site. */
    protected CookieJar cookieJar;

    public HttpLoader(WebProject project, CookieJar jar)
    {
        this.project = project;
        this.sites = (project == null) ? null : project.getSitesContainer();
        this.cookieJar = (jar == null) ? new CookieJar() : jar;
    }

    public HttpLoader(ScanningEngineUser user, WebSiteCollectionManipulator sites, CookieJar jar)
    {
        this.user = user;
        this.sites = sites;
        this.cookieJar = (jar == null) ? new CookieJar() : jar;
    }

    /** @return the site a URL belongs to, or null */
    protected WebSite lookupSite(URL url)
    {
        if (user != null) {
            WebSite site = user.lookup(url);
            if (site != null) {
                return site;
            }
        }
        return (sites == null) ? null : sites.lookup(url);
    }

    // ------------------------------------------------------------------ URLOpener

    public URLConnectionHandle openConnection(URL url) throws IOException, InterruptedException
    {
        return openConnection(url, (Hashtable) null);
    }

    public URLConnectionHandle openConnection(URL url, Hashtable extraHeaders) throws IOException, InterruptedException
    {
        return SiteUtil.openConnection(this, this, url, extraHeaders);
    }

    public URLConnectionHandle openPostConnection(URL url, byte[] postData) throws IOException, InterruptedException
    {
        return openPostConnection(url, postData, null);
    }

    public URLConnectionHandle openPostConnection(URL url, byte[] postData, Hashtable extraHeaders) throws IOException, InterruptedException
    {
        return SiteUtil.openPostConnection(this, this, url, postData, extraHeaders);
    }

    public void setRequestProperties(URLConnectionHandle connection)
    {
        setRequestProperties(connection, null);
    }

    /**
     * Sets the headers of the site the request goes to; a request to no known
     * site gets the extra headers and the loader's own cookies.
     */
    public void setRequestProperties(URLConnectionHandle connection, Hashtable extraHeaders)
    {
        WebSite site = lookupSite(connection.getURL());
        if (site != null) {
            site.setRequestProperties(connection, extraHeaders);
            return;
        }
        if (extraHeaders != null) {
            for (Object o : extraHeaders.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (entry.getKey() != null && entry.getValue() != null) {
                    connection.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        }
        cookieJar.applyCookies(connection);
    }

    /** Stores the cookies a response sets, in the jar of the site it came from. */
    public void addCookies(URLConnectionHandle connection)
    {
        WebSite site = lookupSite(connection.getURL());
        CookieJar jar = (site != null) ? site.getCookieJar() : cookieJar;
        jar.addCookies(connection);
    }

    /** @return true if a URL may not be requested (the scan's restrictions) */
    public boolean isRestricted(URL url)
    {
        if (user != null) {
            return user.isRestricted(url.toString());
        }
        if (project != null) {
            return project.isRestricted(url);
        }
        return false;
    }

    // ------------------------------------------------------------------ PasswordProvider

    public Vector<RealmPassword> getPasswords()
    {
        if (user != null) {
            return user.getPasswords();
        }
        if (project != null) {
            return project.getScanningOptions().getPasswords();
        }
        return new Vector<RealmPassword>();
    }

    public void addPassword(RealmPassword password)
    {
        if (user != null) {
            user.addPassword(password);
        } else if (project != null) {
            project.addPassword(password);
        }
    }

    public RealmPassword getPassword(String realm, URL url, boolean create, boolean ntlm)
    {
        if (user != null) {
            return user.getPassword(realm, url, create, ntlm);
        }
        WebSite site = lookupSite(url);
        boolean caseSensitive = (site == null) || site.isCaseSensitive();
        return PasswordProviderUtil.getMatchingPassword(realm, url, null, null, ntlm, caseSensitive, getPasswords(), create);
    }

    // ------------------------------------------------------------------ items

    /** Opens the request of an item (a POST when it has post data). */
    public URLConnectionHandle openConnection(WebItem item) throws IOException, InterruptedException
    {
        URL url = new URL(item.getURL());
        String post = item.getPostData();
        WebSite site = item.getSite();
        if (site == null) {
            site = lookupSite(url);
        }
        if (post != null) {
            byte[] bytes = SiteUtil.getPostBytes(post);
            return (site != null) ? site.openPostConnection(url, bytes) : openPostConnection(url, bytes);
        }
        return (site != null) ? site.openConnection(url) : openConnection(url);
    }

    /**
     * Requests an item and hands the response to the hooks: accept for a
     * page, acceptRedirect for a redirection, logFailure for an error.
     */
    public void load(WebItem item) throws IOException, InterruptedException
    {
        URLConnectionHandle handle;
        try {
            handle = openConnection(item);
        } catch (IOException e) {
            logFailure(e);
            return;
        }
        scan(item, handle);
    }

    /**
     * Hands the response of an item's request to the hooks.
     */
    public void scan(WebItem item, URLConnectionHandle handle) throws IOException, InterruptedException
    {
        int code = handle.getResponseCode();
        addCookies(handle);
        if (code >= 300 && code < 400) {
            String location = handle.getHeaderField(NL_LOCATION);
            if (location != null) {
                acceptRedirect(item, new URL(handle.getURL(), location).toString());
                return;
            }
        }
        if (code >= 400) {
            logFailure(code);
            return;
        }
        accept(item, handle);
    }

    /** Called with the response of a request that succeeded; sets the item's type. */
    protected void accept(WebItem item, URLConnectionHandle handle) throws IOException, InterruptedException
    {
        applyContentType(item, handle);
    }

    /** Called when a request is redirected; records the redirection on the item. */
    protected void acceptRedirect(WebItem item, String location) throws IOException, InterruptedException
    {
        item.putRedirect(location);
    }

    /** Called when a request fails with an HTTP error code. */
    protected void logFailure(int code)
    {
        AppLogger.showMessage(WebtoolConstants.get("request.failed.compound", Integer.toString(code)));
    }

    /** Called when a request cannot be made. */
    protected void logFailure(Exception e)
    {
        AppLogger.logException(e);
    }

    /** @return the MIME type an item's URL suggests, for a response without content */
    public MIMEType getDefaultContentType(WebItem item)
    {
        try {
            return WebtoolApp.getWebtoolApp().getMIME().getType(new URL(item.getURL()));
        } catch (MalformedURLException e) {
            return MIMEType.CONTENT_UNKNOWN;
        }
    }

    /** Stores the cookies set by META tags of a page read through a connection. */
    public void addMetaCookies(HTMLData data, URLConnectionHandle handle)
    {
        addMetaCookies(data, handle.getURL());
    }

    /** Stores the cookies set by META tags of a page read from a URL. */
    public void addMetaCookies(HTMLData data, URL url)
    {
        Vector<String> cookies = data.getMetaCookies();
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        WebSite site = lookupSite(url);
        CookieJar jar = (site != null) ? site.getCookieJar() : cookieJar;
        for (String cookie : cookies) {
            jar.setCookie(url, cookie, url.toString(), (com.ellelia.net.CookieListener) null);
        }
    }

    /** @return the MIME type of a response */
    public static MIMEType getMIMEType(URLConnectionHandle handle)
    {
        return WebtoolApp.getWebtoolApp().getMIME().getType(handle);
    }

    /** Sets the MIME type of an item from its response. */
    public static void applyContentType(WebItem item, URLConnectionHandle handle)
    {
        item.setMIMEType(getMIMEType(handle));
    }

    /**
     * Reports an error met during a scan through the link checker of the context,
     * which counts it, and to the links test of the scan when there is one.
     */
    public static void report(LinkContext context, Test test, ErrorContext error)
    {
        context.getLinkChecker().report(error);
        if (test != null) {
            test.message(error.getMessage(), SEVERITY_ERROR);
        }
    }
}

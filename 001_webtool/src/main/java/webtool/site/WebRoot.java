package webtool.site;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import webtool.locale.WebLocale;

/**
 * The root directory of a web site tree. It stands for the directory of the
 * site's source URL (its HTTP base), or for the site's local directory.
 */
public class WebRoot extends WebDirectory
{
    private WebSite site;

    /**
     * Required for de-serialization; the site is bound afterwards with setSite.
     */
    public WebRoot()
    {
        name = "";
    }

    public WebRoot(WebSite site)
    {
        super(null, "");
        this.site = site;
    }

    public WebSite getSite()
    {
        return site;
    }

    public void setSite(WebSite site)
    {
        this.site = site;
    }

    public WebLocale getLocale()
    {
        Object data = getData(LOCALE);
        if (data instanceof WebLocale) {
            return (WebLocale) data;
        }
        return (site == null) ? null : site.getLocale();
    }

    protected int getKind()
    {
        return WEBROOT;
    }

    public String getURL()
    {
        return (site == null) ? "" : computeRootURL(site);
    }

    /**
     * @return the URL of a site's root directory, ending with '/': the directory of its
     *   source URL, or the URL of its local directory
     */
    static String computeRootURL(WebSite site)
    {
        Location source = site.getSource();
        if (source == null) {
            return "";
        }
        URL url = source.getURL();
        if (url != null) {
            String base = source.getHTTPBase();
            if (base == null) {
                base = "/";
            }
            try {
                return new URL(url.getProtocol(), url.getHost(), url.getPort(), base).toString();
            } catch (MalformedURLException e) {
                return url.toString();
            }
        }
        String local = source.getLocalDirectory();
        if (local != null) {
            try {
                String s = new File(local).toURI().toURL().toString();
                return s.endsWith("/") ? s : s + "/";
            } catch (MalformedURLException e) {
                return "";
            }
        }
        return "";
    }

    public String displayString()
    {
        return getURL();
    }
}

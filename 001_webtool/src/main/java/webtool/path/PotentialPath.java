package webtool.path;

import com.ellelia.util.Util;

import webtool.html.LinkIdentifier;
import webtool.site.StaticItem;

/**
 * A link found on a page loaded by a path: where a path could go next.
 */
public class PotentialPath
{
    /** The absolute URL of the link. */
    public String url;

    protected final StaticItem item;
    protected final String args;
    protected final String referrer;
    protected final LinkIdentifier identifier;

    /**
     * @param url the absolute URL of the link
     * @param item the site item the link leads to, or null
     * @param args the arguments of the link, or null
     * @param referrer the URL of the page holding the link
     * @param identifier how the link is identified on its page, or null
     */
    public PotentialPath(String url, StaticItem item, String args, String referrer, LinkIdentifier identifier)
    {
        this.url = url;
        this.item = item;
        this.args = args;
        this.referrer = referrer;
        this.identifier = identifier;
    }

    public String getURL()
    {
        return url;
    }

    public StaticItem getItem()
    {
        return item;
    }

    public String getArgs()
    {
        return args;
    }

    public String getReferrer()
    {
        return referrer;
    }

    public LinkIdentifier getIdentifier()
    {
        return identifier;
    }

    /** @return the window a walk following this link loads it in */
    public webtool.browser.BrowserContainer getLaunchWindow(webtool.browser.BrowserContext context)
    {
        return context.getTop();
    }

    /** @return the window the link targets, or null */
    public String getTarget()
    {
        return null;
    }

    /** @return true if both links carry the same identifier (index aside) */
    public boolean identifierMatches(PotentialPath other)
    {
        if (identifier == null || other.identifier == null) {
            return identifier == other.identifier;
        }
        return LinkIdentifier.matches(identifier, other.identifier);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof PotentialPath)) {
            return false;
        }
        PotentialPath p = (PotentialPath) o;
        return Util.equals(url, p.url) && Util.equals(identifier, p.identifier) && Util.equals(getTarget(), p.getTarget());
    }

    public int hashCode()
    {
        return (url == null) ? 0 : url.hashCode();
    }

    public String toString()
    {
        return url;
    }
}

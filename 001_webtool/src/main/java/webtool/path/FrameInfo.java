package webtool.path;

import java.util.Vector;

import webtool.browser.BrowserContainer;
import webtool.link.LinkType;
import webtool.link.MetaRefreshLink;
import webtool.link.RedirectLink;
import webtool.site.StaticItem;

/**
 * A frame (or redirection) to load in a window after the current page:
 * the window, what to load in it (a site item with arguments, or a URL),
 * and the frames loaded so far on the way to it.
 */
class FrameInfo
{
    /** The window or frame to load in. */
    final BrowserContainer frame;

    /** The frames loaded so far when this one was found. */
    final Vector context;

    /** The site item to load, or null when only the URL is known. */
    StaticItem item;

    /** The arguments of the request, or null. */
    String args;

    /** The URL when there is no site item. */
    final String url;

    final String referrer;
    final LinkType type;

    /** Whether this load follows a redirection rather than a frame. */
    final boolean isRedirect;

    FrameInfo(BrowserContainer frame, StaticItem item, String args, Vector context, String referrer, LinkType type)
    {
        this.frame = frame;
        this.item = item;
        this.args = args;
        this.context = context;
        this.url = null;
        this.referrer = referrer;
        this.type = type;
        this.isRedirect = (type instanceof RedirectLink) || (type instanceof MetaRefreshLink);
    }

    FrameInfo(BrowserContainer frame, String url, String referrer, LinkType type)
    {
        this.frame = frame;
        this.item = null;
        this.args = null;
        this.context = null;
        this.url = url;
        this.referrer = referrer;
        this.type = type;
        this.isRedirect = (type instanceof RedirectLink) || (type instanceof MetaRefreshLink);
    }

    /** @return the URL to load */
    String getURL()
    {
        if (item == null) {
            return url;
        }
        return (args == null) ? item.getURL() : item.getURL() + args;
    }
}

package webtool.path;

import webtool.html.LinkIdentifier;
import webtool.site.StaticItem;

/**
 * A link found in a window or frame of a multi-window browse, with the
 * signature of the window holding it and the window it targets.
 */
public class PotentialPathTarget extends PotentialPath
{
    private final String source;
    private final String target;

    public PotentialPathTarget(String url, StaticItem item, String args, String source, String target,
                               String referrer, LinkIdentifier identifier)
    {
        super(url, item, args, referrer, identifier);
        this.source = source;
        this.target = target;
    }

    /** @return the signature of the window holding the link */
    public String getSource()
    {
        return source;
    }

    /** @return the window holding the link (created if needed), with its target applied */
    public webtool.browser.BrowserContainer getLaunchWindow(webtool.browser.BrowserContext context)
    {
        webtool.browser.BrowserContainer from = context.decodeSignature(source, true);
        if (from == null) {
            from = context.getTop();
        }
        return (target == null) ? from : from.useTarget(target, false);
    }

    public String getTarget()
    {
        return target;
    }
}

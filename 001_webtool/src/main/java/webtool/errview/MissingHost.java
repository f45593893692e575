/*
 * A MissingPage whose host name could not be resolved; it inherits the URL data and storage and
 * changes only its ID, help page and label, so it is listed under its own category.
 */
package webtool.errview;

import webtool.app.WebtoolConstants;
import webtool.site.WebItemReference;

/**
 * A link whose host name could not be resolved (the DNS lookup failed).
 */
public class MissingHost extends MissingPage
{
    private static final String STR_MISSING_HOSTS = WebtoolConstants.get("missing.host2");

    public MissingHost()
    {
    }

    public MissingHost(WebItemReference handle, ErrorContextSourceRange range, long stamp, String url)
    {
        super(handle, range, stamp, url);
    }

    public int getID()
    {
        return MISSINGHOST_ID;
    }

    public String getHelp()
    {
        return "misshost.htm";
    }

    public String getLabel()
    {
        return STR_MISSING_HOSTS;
    }
}

package webtool.linktool;

import webtool.app.WebtoolConstants;

/**
 * A URL pattern that the link tool reports as a broken link wherever it is
 * linked to. The type tells how a link is matched against the pattern.
 */
public class BrokenLinkURL
{
    /** The link equals the pattern. */
    public static final int EQUALS = 0;
    /** The link contains the pattern. */
    public static final int CONTAINS = 1;
    /** The link starts with the pattern. */
    public static final int STARTS_WITH = 2;
    /** The link ends with the pattern. */
    public static final int ENDS_WITH = 3;

    /** Labels of the types, indexed by type. */
    public static final String[] OPTIONS = {
        WebtoolConstants.get("equals2"),
        WebtoolConstants.get("contains2"),
        WebtoolConstants.get("starts.with2"),
        WebtoolConstants.get("ends.with2"),
    };

    private final String url;
    private final int type;

    public BrokenLinkURL(String url, int type)
    {
        this.url = url;
        this.type = (type < 0 || type >= OPTIONS.length) ? EQUALS : type;
    }

    public String getURL()
    {
        return url;
    }

    public int getType()
    {
        return type;
    }

    public String getTypeAsString()
    {
        return OPTIONS[type];
    }

    public boolean equals(Object o)
    {
        return (o instanceof BrokenLinkURL) && ((BrokenLinkURL) o).type == type
            && ((BrokenLinkURL) o).url.equals(url);
    }

    public int hashCode()
    {
        return url.hashCode() + type;
    }

    public String toString()
    {
        return url;
    }
}

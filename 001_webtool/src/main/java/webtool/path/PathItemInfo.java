package webtool.path;

import com.ellelia.util.Util;

/**
 * Identifies a request of a path by what it asks for (URL, arguments and
 * post data), so that saved information can be found again for an equal
 * request of a later walk.
 */
class PathItemInfo
{
    private final String url;
    private final String post;

    PathItemInfo(PathItem item)
    {
        this.url = item.getURL();
        this.post = item.getPostData();
    }

    /** @return true if a request asks for the same URL with the same post data */
    boolean matches(PathItem item)
    {
        return Util.equals(url, item.getURL()) && Util.equals(post, item.getPostData());
    }

    public boolean equals(Object o)
    {
        return (o instanceof PathItemInfo) && Util.equals(url, ((PathItemInfo) o).url)
            && Util.equals(post, ((PathItemInfo) o).post);
    }

    public int hashCode()
    {
        return (url == null) ? 0 : url.hashCode();
    }
}

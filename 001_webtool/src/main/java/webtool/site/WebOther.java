package webtool.site;

import webtool.mime.MIMEType;

/**
 * A resource of a web site tree that is not a directory: a page, an image,
 * a script... Its MIME type stays UNTESTED until it is loaded.
 */
public class WebOther extends StaticItem
{
    /**
     * Required for de-serialization.
     */
    public WebOther()
    {
    }

    /**
     * Create an untested resource in a directory.
     */
    public WebOther(WebDirectory parent, String name)
    {
        super(parent, name);
    }

    /**
     * Create a resource of a known type in a directory.
     */
    public WebOther(WebDirectory parent, String name, MIMEType type)
    {
        super(parent, name);
        setMIMEType(type);
    }

    public boolean isDirectory()
    {
        return false;
    }

    protected int getKind()
    {
        return WEBOTHER;
    }
}

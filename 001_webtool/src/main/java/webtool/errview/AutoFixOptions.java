package webtool.errview;

/**
 * How an error is to be fixed: either with a URL that the user types (askURL), or with a link
 * to an object, typically a StaticItem dropped on the error, written as a relative or absolute
 * link.
 */
public class AutoFixOptions
{
    private final boolean askURL;
    private final boolean askRelative;
    private String newURL;
    private final Object fix;
    private boolean relative = true;

    /**
     * Options that ask the user for a URL, starting with the given one.
     */
    public AutoFixOptions(String url)
    {
        this.askURL = true;
        this.askRelative = false;
        this.newURL = url;
        this.fix = null;
    }

    /**
     * Options that fix the error with a link to the object.
     * @param askRelative whether the user is asked for a relative or an absolute link
     */
    public AutoFixOptions(Object fix, boolean askRelative)
    {
        this.askURL = false;
        this.askRelative = askRelative;
        this.fix = fix;
    }

    public boolean askURL()
    {
        return askURL;
    }

    public boolean askRelative()
    {
        return askRelative;
    }

    public String getNewURL()
    {
        return newURL;
    }

    public void setNewURL(String url)
    {
        newURL = url;
    }

    /**
     * @return the object the fix links to, or null when a URL is asked for
     */
    public Object getFix()
    {
        return fix;
    }

    public boolean isRelative()
    {
        return relative;
    }

    public void setRelative(boolean relative)
    {
        this.relative = relative;
    }
}

package webtool.link;

/**
 * A redirection sent by the server.
 */
public class RedirectLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final RedirectLink type = new RedirectLink();

    public RedirectLink()
    {
    }

    public RedirectLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}

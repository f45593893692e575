package webtool.link;

/**
 * A link that a user follows to another page.
 */
public class UserLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final UserLink type = new UserLink();

    public static final UserLink A_HREF = new UserLink("a", "href");

    public static final UserLink AREA_HREF = new UserLink("area", "href");

    public UserLink()
    {
    }

    public UserLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}

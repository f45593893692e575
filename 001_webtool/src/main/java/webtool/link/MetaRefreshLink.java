package webtool.link;

/**
 * A refresh or redirection given by a META tag.
 */
public class MetaRefreshLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final MetaRefreshLink type = new MetaRefreshLink();

    public MetaRefreshLink()
    {
    }

    public MetaRefreshLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}

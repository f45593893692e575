package webtool.link;

/**
 * A link to a privacy policy (P3P).
 */
public class PolicyLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final PolicyLink type = new PolicyLink();

    public PolicyLink()
    {
    }

    public PolicyLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}

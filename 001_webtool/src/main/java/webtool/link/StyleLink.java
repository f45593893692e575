package webtool.link;

/**
 * A link loading a style sheet.
 */
public class StyleLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final StyleLink type = new StyleLink();

    public StyleLink()
    {
    }

    public StyleLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}

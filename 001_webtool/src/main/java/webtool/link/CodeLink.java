package webtool.link;

/**
 * A link loading code (an applet or an object).
 */
public class CodeLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final CodeLink type = new CodeLink();

    public CodeLink()
    {
    }

    public CodeLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}

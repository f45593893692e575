package webtool.link;

/**
 * A link loading a script.
 */
public class ScriptLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final ScriptLink type = new ScriptLink();

    public ScriptLink()
    {
    }

    public ScriptLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}

/*
 * Names the tag and attribute pairs of other links, such as script sources, LINK HREF, citations
 * and long descriptions. Under LinkType's case-blind equality, each constant equals any other
 * OtherLink with the same pair.
 */
package webtool.link;

/**
 * A link of another kind (scripts, style sheets, descriptions...).
 */
public class OtherLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final OtherLink type = new OtherLink();

    public static final OtherLink BLOCKQUOTE_CITE = new OtherLink("blockquote", "cite");

    public static final OtherLink EMBED_PLUGINSPACE = new OtherLink("embed", "pluginspace");

    public static final OtherLink EMBED_SRC = new OtherLink("embed", "src");

    public static final OtherLink FRAME_LONGDESC = new OtherLink("frame", "longdesc");

    public static final OtherLink HEAD_PROFILE = new OtherLink("head", "profile");

    public static final OtherLink ILAYER_SRC = new OtherLink("ilayer", "src");

    public static final OtherLink IMG_LONGDESC = new OtherLink("img", "longdesc");

    public static final OtherLink LAYER_SRC = new OtherLink("layer", "src");

    public static final OtherLink LINK_HREF = new OtherLink("link", "href");

    /**
     * toString shows this one as "META URL", the tag and attribute in upper case.
     */
    public static final OtherLink META_URL = new OtherLink("meta", "url");

    public static final OtherLink Q_CITE = new OtherLink("q", "cite");

    public static final OtherLink SCRIPT_SRC = new OtherLink("script", "src");

    /**
     * Reflective reading in LinkType.readFrom needs this public no-argument constructor; tag and
     * attribute are then filled in from the stream.
     */
    public OtherLink()
    {
    }

    public OtherLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}

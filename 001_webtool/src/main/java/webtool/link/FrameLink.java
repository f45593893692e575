package webtool.link;

/**
 * The source of a frame.
 */
public class FrameLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final FrameLink type = new FrameLink();

    public static final FrameLink FRAME_SRC = new FrameLink("frame", "src");

    public static final FrameLink IFRAME_SRC = new FrameLink("iframe", "src");

    public FrameLink()
    {
    }

    public FrameLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}

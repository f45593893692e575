/*
 * Names the tag and attribute pairs that load a sound: BGSOUND SRC and the bgsound attribute of
 * tables and cells, which toString shows as, for example, "TD BGSOUND".
 */
package webtool.link;

/**
 * A link loading a sound.
 */
public class SoundLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final SoundLink type = new SoundLink();

    public static final SoundLink BGSOUND_SRC = new SoundLink("bgsound", "src");

    public static final SoundLink TABLE_BGSOUND = new SoundLink("table", "bgsound");

    public static final SoundLink TD_BGSOUND = new SoundLink("td", "bgsound");

    public static final SoundLink TH_BGSOUND = new SoundLink("th", "bgsound");

    public SoundLink()
    {
    }

    public SoundLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}

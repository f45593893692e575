/*
 * Names, as shared constants, each tag and attribute pair through which a page can load an image;
 * since LinkType equality ignores case, a link found as img/SRC equals IMG_SRC.
 */
package webtool.link;

/**
 * A link loading an image.
 */
public class ImageLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final ImageLink type = new ImageLink();

    public static final ImageLink BODY_BACKGROUND = new ImageLink("body", "background");

    public static final ImageLink IMG_DYNSRC = new ImageLink("img", "dynsrc");

    public static final ImageLink IMG_LOWSRC = new ImageLink("img", "lowsrc");

    public static final ImageLink IMG_SRC = new ImageLink("img", "src");

    public static final ImageLink INPUT_SRC = new ImageLink("input", "src");

    public static final ImageLink TABLE_BACKGROUND = new ImageLink("table", "background");

    public static final ImageLink TD_BACKGROUND = new ImageLink("td", "background");

    public static final ImageLink TH_BACKGROUND = new ImageLink("th", "background");

    /**
     * LinkType.readFrom builds link types through this constructor by reflection, so it must stay
     * public and take no arguments.
     */
    public ImageLink()
    {
    }

    public ImageLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}

package webtool.monkey;

import com.ellelia.app.App;

import javax.swing.Icon;

import webtool.app.WebtoolConstants;
import webtool.link.FormLink;
import webtool.link.FrameLink;
import webtool.link.ImageLink;
import webtool.link.LinkType;
import webtool.link.OtherLink;
import webtool.link.SoundLink;
import webtool.link.UserLink;

/**
 *  MonkeyLink is a wrapper class for a LinkType<br>
 *  <br>
 */
public class MonkeyLink {

    // L10N: Get the constants for the type strings.
    private static final String STR_USER_LINK = WebtoolConstants.get("user.link");
    /**
     * Read once when the class loads, so a later change to the constants is not seen.
     */
    private static final String STR_IMAGE_LINK = WebtoolConstants.get("image.link");
    private static final String STR_SOUND_LINK = WebtoolConstants.get("sound.link");
    private static final String STR_FRAME_LINK = WebtoolConstants.get("frame.link");
    private static final String STR_OTHER_LINK = WebtoolConstants.get("other.link");

    // L10N: These are names for Icons that are retrieved from the Application.
    private static final String NL_HTML = "html";
    private static final String NL_IMAGE = "image";
    private static final String NL_AUDIO = "audio";
    private static final String NL_BROWSERITEM2 = "browseritem2";
    private static final String NL_WEBITEM = "webitem";

    /** Link is followed automatically*/
    public static final int ALWAYS_LOAD = 0;
    /** Link is followed by random chance*/
    public static final int RANDOM_LOAD = 1;
    /** Link is never followed*/
    public static final int NEVER_LOAD = 2;

    /** LinkType reference*/
    private LinkType link;

    /** Number indicating how the MonkeySession loads this link*/
    private int loadType;

    /**
     * Constructor for MonkeyLink. It will set it to use the default load type.
     *
     * @param _link The LinkType that this wraps
     */
    public MonkeyLink(LinkType _link) {
        link = _link;
        // Derived from the wrapped link, so a null link starts as NEVER_LOAD.
        loadType = getDefaultLoadType();
    }

    /**
     * Constructor for MonkeyLink.
     *
     * @param _link The LinkType that this wraps
     * @param load  The load type
     */
    public MonkeyLink(LinkType _link, int load) {
        link = _link;
        loadType = load;
    }

    /**
     * Get the proper tag name of the tag associated with this MonkeyLink
     *
     * @return  The tag name
     */
    public String getTag() {
        return link.getTag();
    }

    /**
     * Get the proper attribute name to use when creating test links
     *
     * @return  The attribute name
     */
    public String getAttr() {
        return link.getAttribute();
    }

    /**
     * Returns the load type to indicating how often this MonkeyLink is followed
     * in any given virtual tree.
     *
     * @return int Indicating the number for the load type.
     */
    public int getLoadType() {
        return loadType;
    }

    /**
     * Sets the load type for how often this MonkeyLink is followed in any given
     * virtual tree.
     *
     * @param load The load type Indicating the number to be used for the load
     *  type.
     */
    public void setLoadType(int load) {
        loadType = load;
    }


    /**
     * Gets the LinkType that this wraps
     *
     * @return LinkType The link type
     */
    public LinkType getLinkType() {
        return link;
    }

    /**
     * Get a human readable that represents the link type of this MonkeyLink
     *
     * @return String The link's type string
     */
    public String getTypeString() {
        return getTypeString (link);
    }

    /**
     * Get the human readable that represents the link type of a MonkeyLink
     *
     * @return String The link's type string
     */
    public static String getTypeString(LinkType lt) {
        // Form actions share the user link label. Any link type not listed falls into the
        // other-link label.
        if (lt instanceof UserLink || lt instanceof FormLink) {
            return STR_USER_LINK;
        } else if (lt instanceof ImageLink) {
            return STR_IMAGE_LINK;
        } else if (lt instanceof SoundLink) {
            return STR_SOUND_LINK;
        } else if (lt instanceof FrameLink) {
            return STR_FRAME_LINK;
        } else {
            return STR_OTHER_LINK;
        }
    }

    /**
     * Returns the plural label, using the same grouping as getTypeString.
     */
    public static String getPluralTypeString (LinkType lt) {
        if (lt instanceof UserLink || lt instanceof FormLink) {
            return WebtoolConstants.get ("user.links");
        } else if (lt instanceof ImageLink) {
            return WebtoolConstants.get ("image.links");
        } else if (lt instanceof SoundLink) {
            return WebtoolConstants.get ("sound.links");
        } else if (lt instanceof FrameLink) {
            return WebtoolConstants.get ("frame.links");
        } else {
            return WebtoolConstants.get ("other.links");
        }
    }

    /**
     * Get an Icon appropriate for the link type of a MonkeyLink
     *
     * @return Icon An Icon to stand for the link's type
     */
    public Icon getIcon() {
        return getIcon(link);
    }

    /**
     * Get an Icon appropriate for the link type of a MonkeyLink
     *
     * @return Icon An Icon to stand for the link's type
     */
    public static Icon getIcon(LinkType lt) {
        // Icons follow the same grouping as getTypeString.
        if (lt instanceof UserLink || lt instanceof FormLink) {
            return App.getApp().getIcon(NL_HTML);
        } else if (lt instanceof ImageLink) {
            return App.getApp().getIcon(NL_IMAGE);
        } else if (lt instanceof SoundLink) {
            return App.getApp().getIcon(NL_AUDIO);
        } else if (lt instanceof FrameLink) {
            return App.getApp().getIcon(NL_BROWSERITEM2);
        } else {
            return App.getApp().getIcon(NL_WEBITEM);
        }
    }

    /**
     * Get the proper default load type
     *
     * @return The default load type
     */
    public int getDefaultLoadType() {
        if (link == null) {
            return NEVER_LOAD;
        }

        // Links are compared by their string form, so any LinkType whose toString equals one of
        // the listed constants gets that constant's load type.
        String linkType = link.toString();

        if(
            linkType.equals(UserLink.A_HREF.toString()) ||
            linkType.equals(UserLink.AREA_HREF.toString()) ||
            linkType.equals(FormLink.FORM_ACTION.toString())
        ) {
            // User-followed links, area links and form actions are loaded only by random chance.
            return RANDOM_LOAD;
        } else if(
            linkType.equals(SoundLink.BGSOUND_SRC.toString()) ||
            linkType.equals(ImageLink.BODY_BACKGROUND.toString()) ||
            linkType.equals(FrameLink.FRAME_SRC.toString()) ||
            linkType.equals(FrameLink.IFRAME_SRC.toString()) ||
            linkType.equals(OtherLink.ILAYER_SRC.toString()) ||
            linkType.equals(ImageLink.IMG_DYNSRC.toString()) ||
            linkType.equals(ImageLink.IMG_LOWSRC.toString()) ||
            linkType.equals(ImageLink.IMG_SRC.toString()) ||
            linkType.equals(ImageLink.INPUT_SRC.toString()) ||
            linkType.equals(OtherLink.LAYER_SRC.toString()) ||
            linkType.equals(OtherLink.LINK_HREF.toString()) ||
            linkType.equals(OtherLink.META_URL.toString()) ||
            linkType.equals(OtherLink.SCRIPT_SRC.toString()) ||
            linkType.equals(ImageLink.TABLE_BACKGROUND.toString()) ||
            linkType.equals(SoundLink.TABLE_BGSOUND.toString()) ||
            linkType.equals(ImageLink.TD_BACKGROUND.toString()) ||
            linkType.equals(SoundLink.TD_BGSOUND.toString()) ||
            linkType.equals(ImageLink.TH_BACKGROUND.toString()) ||
            linkType.equals(SoundLink.TH_BGSOUND.toString())
        ) {
            // Resources the page itself pulls in, such as images, sounds, frames, scripts and
            // layers, are always loaded.
            return ALWAYS_LOAD;
        }
        // Any link type not listed is never followed by default.
        return NEVER_LOAD;
    }
}

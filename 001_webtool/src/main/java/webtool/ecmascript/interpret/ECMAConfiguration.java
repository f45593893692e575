package webtool.ecmascript.interpret;

import java.util.Locale;

/**
 * The browser that the JavaScript emulation imitates, worked out from the user agent name:
 * whether it is Internet Explorer (document.all, elements published by name and id on window),
 * a Netscape 4 browser (layers), or another browser that follows the W3C DOM. The set* methods
 * tell, for a tag id (see HTMLNode.getTagID), where an element's name or id is published.
 */
public class ECMAConfiguration
{
    private static final String NL_MSIE = "msie";
    private static final String NL_TRIDENT = "trident";
    private static final String NL_OPERA = "opera";
    private static final String NL_MOZILLA4 = "mozilla/4";
    private static final String NL_COMPATIBLE = "compatible";

    // tag ids
    private static final int ID_APPLET = 11;
    private static final int ID_EMBED = 52;
    private static final int ID_FORM = 58;
    private static final int ID_FRAME = 59;
    private static final int ID_IFRAME = 73;
    private static final int ID_ILAYER = 74;
    private static final int ID_IMG = 76;
    private static final int ID_LAYER = 95;
    private static final int ID_OBJECT = 118;

    /** Whether document.all exists. */
    public boolean d_all = false;

    private String agentName = null;
    private boolean ie = false;
    private boolean opera = false;
    private boolean layers = false;

    public ECMAConfiguration()
    {
    }

    /**
     * Sets the configuration up for a user agent.
     *
     * @param agent - the user agent name, as sent in the User-Agent header; null for a
     *        browser that follows the W3C DOM only
     */
    public void create(String agent)
    {
        agentName = agent;
        String a = (agent != null) ? agent.toLowerCase(Locale.ENGLISH) : "";
        opera = a.indexOf(NL_OPERA) >= 0;
        ie = !opera && (a.indexOf(NL_MSIE) >= 0 || a.indexOf(NL_TRIDENT) >= 0);
        layers = a.startsWith(NL_MOZILLA4) && a.indexOf(NL_COMPATIBLE) < 0 && !ie && !opera;
        d_all = ie || opera;
    }

    public String getAgentName()
    {
        return agentName;
    }

    /**
     * @return true when Internet Explorer is imitated
     */
    public boolean isIE()
    {
        return ie;
    }

    /**
     * @return true when layers (document.layers) are supported, as in Netscape 4
     */
    public boolean supportLayers()
    {
        return layers;
    }

    /**
     * @return true when an element of the tag is published on window under its name
     */
    public boolean setWindowName(int tagID)
    {
        switch (tagID)
        {
        case ID_FRAME:
        case ID_IFRAME:
            return true;
        case ID_FORM:
        case ID_IMG:
        case ID_APPLET:
        case ID_EMBED:
        case ID_OBJECT:
            return ie;
        default:
            return false;
        }
    }

    /**
     * @return true when an element of the tag is published on document under its name
     */
    public boolean setDocumentName(int tagID)
    {
        switch (tagID)
        {
        case ID_FORM:
        case ID_IMG:
        case ID_APPLET:
        case ID_EMBED:
            return true;
        case ID_OBJECT:
        case ID_IFRAME:
            return ie;
        case ID_LAYER:
        case ID_ILAYER:
            return layers;
        default:
            return false;
        }
    }

    /**
     * @return true when an element of the tag is published on document.all under its name
     */
    public boolean setAllName(int tagID)
    {
        return d_all;
    }

    /**
     * @return true when an element of the tag is published on window under its id
     */
    public boolean setWindowID(int tagID)
    {
        return ie;
    }

    /**
     * @return true when an element of the tag is published on document under its id
     */
    public boolean setDocumentID(int tagID)
    {
        if (!ie)
            return false;
        switch (tagID)
        {
        case ID_FORM:
        case ID_IMG:
        case ID_APPLET:
        case ID_EMBED:
        case ID_OBJECT:
            return true;
        default:
            return false;
        }
    }

    /**
     * @return true when an element of the tag is published on document.all under its id
     */
    public boolean setAllID(int tagID)
    {
        return d_all;
    }
}

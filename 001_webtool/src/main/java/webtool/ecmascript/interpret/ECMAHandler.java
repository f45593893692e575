package webtool.ecmascript.interpret;

import FESI.Data.ESObject;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;

import java.net.URL;

import webtool.link.LinkType;

/**
 * Told by the JavaScript emulation what page scripts do that concerns the program running them
 * (a crawler, a path walker): new locations, rewritten documents, new frames and the HTML that
 * scripts add.
 */
public interface ECMAHandler
{
    /**
     * A script set a window's location.
     *
     * @param base - the base URL the location is relative to
     * @param post - the data to post, or null for a get
     * @param type - the kind of link, or null
     */
    public void locationChanged(ECMAWindow window, String base, String url, byte[] post, LinkType type)
        throws InterruptedException;

    /**
     * A script replaced the content of a window's document (document.open/write/close or a
     * javascript: URL).
     */
    public void documentRewrite(ECMAWindow window, String base, String text);

    /**
     * A frame or iframe made a new window.
     */
    public void createFrame(ECMAWindow window);

    /**
     * A script added HTML (document.write, innerHTML).
     */
    public void addHTML(HTMLData data) throws InterruptedException;

    /**
     * A script object was made for a tag of the page.
     */
    public void associate(BeginAnchor tag, ESObject object);

    /**
     * The page loads another resource, such as an external script.
     */
    public void nestedLoad(URL url);
}

package webtool.linktool;

import java.util.Hashtable;

import webtool.site.WebItem;
import webtool.site.WebItemReference;

/**
 * This class is the base class for item link checkers. You can access the checker and linkTool fields
 * from a derived class.
 */
public abstract class ItemLinkChecker {

    /**
     * Stays null unless checkMissingAnchor was set when this checker was built. In that case the
     * map methods below do nothing.
     */
    private MapLinkChecker mapLinkChecker = null;
    private AnchorSet myAnchors = null;
    /**
     * Subclasses set this value; it stays 0 until one of them does.
     */
    protected long timestamp;
    protected WebItemReference responsible = null;
    protected LinkChecker checker = null;
    protected LinkTool linkTool = null;

    /**
     * Creates an {@link ItemLinkChecker}.
     * 
     * @param checker           the LinkChecker associated with this ItemLinkChecker.
     * @param linkTool          the LinkTool to which this ItemLinkChecker belongs
     */
    ItemLinkChecker(LinkChecker checker, LinkTool linkTool) {
        this.checker = checker;
        this.linkTool = linkTool;
        // The flag is read only once, here. Changing it later does not add or remove map checking
        // for this instance.
        if (linkTool.checkMissingAnchor) {
            mapLinkChecker = new MapLinkChecker(checker);
        }
    }

    /**
     * Creates a <code>java.util.Hashtable</code> to be used with {@link com.ellelia.net.URLUtil}.
     * 
     * @return <code>java.util.Hashtable</code>
     */
    Hashtable<String, String> createConnectionProperties() {
        Hashtable<String, String> props = new Hashtable<String, String>();
        String referer = null;
        WebItem page = getPage();
        // The page URL is preferred as the referer, then the checker's base URL. If neither
        // exists, the returned table is empty and no Referer is sent.
        if (page != null) {
            referer = page.getURL();
        } else if (checker.getBaseURL() != null) {
            referer = checker.getBaseURL().toString();
        }
        if (referer != null) {
            // The key uses the HTTP header's own spelling, "Referer", which connection code
            // matches by name.
            String NL_REFERER = "Referer";
            props.put(NL_REFERER, referer);
        }
        return props;
    }

    /**
     * Returns the timestamp of the document being checked.
     * 
     * @return the timestamp of the document
     */
    long getTimestamp() {
        return timestamp;
    }
    
    /**
     * Returns the web page being checked or null if this {@link ItemLinkChecker} is not checking a page.
     * 
     * @return the web page being checked.
     */
    WebItem getPage() {
        // The base class checks no page. Subclasses that check a page override this, and
        // createConnectionProperties relies on that override to find the referer.
        return null;
    }

    /**
     * Returns an {@link AnchorSet} of anchors in the document being checked. Builds the {@link AnchorSet} (empty) if it does not
     * exist.
     * 
     * @return {@link AnchorSet} of anchors in the document.
     */
    AnchorSet getAnchors() {
        // Created empty on first use, and the same set is returned afterwards, so anchors added by
        // callers accumulate in it.
        if (myAnchors == null) {
            myAnchors = new AnchorSet();
        }
        return myAnchors;
    }

    /**
     * Does post-processing of <code>&lt;map&gt;</code> tags and <code>usemap</code> attributes in the document.
     */
    void doMapChecks() {
        if (mapLinkChecker != null) {
            mapLinkChecker.doMapChecks();
        }
    }

    /**
     * Processes a <code>usemap</code> attribute of <code>&lt;img&gt;</code> or
     * <code>&lt;object&gt;</code> tags.
     * 
     * @param s	<code>usemap</code> attribute.
     */
    void processMapUse(String s) throws InterruptedException {
        if (mapLinkChecker != null) {
            mapLinkChecker.processMapUse(s);
        }
    }

    /**
     * Processes a <code>name</code> attribute of the <code>&lt;map&gt;</code>
     * tag.
     * 
     * @param s	<code>name</code> attribute.
     */
    void processMapName(String s) throws InterruptedException {
        if (mapLinkChecker != null) {
            mapLinkChecker.processMapName(s);
        }
    }

    /**
     * Returns the WebItem that is responsible for this document. If this item is a frame in a frameset, the method returns the
     * WebItemReference to the frameset. If this item is a container for a frame, the method returns the WebItem itself. 
     * @return the WebItemReference to the frameset; may be null if this item is not a frame. 
     */
    WebItemReference getResponsible() {
        return responsible;
    }

    /**
     * Sets the WebItem that is responsible for this document. If this item is a frame in a frameset, the method should be called
     * with the WebItem of the frameset. If this item is a container for a frame, the method should be called with the current
     * WebItem itself.
     * @param responsible the WebItemReference to the frameset; may be null if this item is not a frame. 
     */
    void setResponsible(WebItemReference responsible) {
        this.responsible = responsible;
    }

    /**
     * Perform checks on a page currently being analyzed.
     * 
     * @throws InterruptedException
     */
    abstract void doCheckLinks() throws InterruptedException;
}

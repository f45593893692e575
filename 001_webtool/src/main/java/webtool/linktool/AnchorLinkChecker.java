package webtool.linktool;

import com.ellelia.util.AppLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.html.TagAction;
import webtool.link.LinkType;
import webtool.site.NamedReference;
import webtool.site.WebItemReference;

/**
 * This class helps the link checker determine whether anchors are correct.
 */

public class AnchorLinkChecker
{

    /**
     * Anchors named top or bottom, in any case, are never checked.
     */
    private static final String   TOP    = "top";
    private static final String   BOTTOM = "bottom";

    /**
     * Created lazily. Maps a full page URL to the checks waiting for that page's anchors.
     */
    private Hashtable<String, Vector<DeferredCheck>> deferredAnchors;

    // parent
    private LinkChecker   checker           = null;

    // cached
    private TagAction     anchorTagAction   = null;
    /**
     * Keys are full URLs, so lookups must use the same getFullURL or cleanURL form.
     */
    private HashMap<String, AnchorSet> allAnchors       = null;

    /**
     * Constructs a AnchorLinkChecker instance.
     * 
     * @param chkr
     *            the parent LinkChecker instance.
     */
    AnchorLinkChecker(LinkChecker chkr)
    {
        checker = chkr;
        allAnchors = new HashMap<String, AnchorSet>();
    }

    /*
     * ------------------------- package methods
     * -----------------------------
     */
    /**
     * Gets the TagAction plugged into the HTMLLinkReader for counting anchors.
     * The TagAction is created on first use.
     * 
     * @return the TagAction plugged into the HTMLLinkReader for counting anchors.
     */
    TagAction getAnchorTagAction()
    {
        // One action per checker, reused across pages; its list only suppresses repeats within a
        // single tag and is cleared when each tag begins.
        if (anchorTagAction == null)
            anchorTagAction = new TagAction()
            {
                private Vector<String>        linkAnchors = new Vector<String>();

                protected void action(String s, LinkType type)
                        throws InterruptedException
                {

                    // The offset is set first so any report from processAnchor carries this
                    // anchor's position.
                    checker.setOffset(index);

                    // add the anchor only if it doesn't already exist in the
                    // list
                    if (!linkAnchors.contains(s))
                    {
                        processAnchor(s);
                        linkAnchors.add(s);
                    }

                }

                protected void beginCheckingTag()
                {
                    linkAnchors.clear();
                }

            }; // anchorTagAction
        return anchorTagAction;
    }

    /**
     * Several checks can wait on the same page; all of them are kept.
     */
    void addToDeferredAnchors(String s, DeferredCheck dc)
    {
        if (deferredAnchors == null)
            deferredAnchors = new Hashtable<String, Vector<DeferredCheck>>();
        Vector<DeferredCheck> v = deferredAnchors.get(s);
        if (v == null)
            v = new Vector<DeferredCheck>();
        v.add(dc);
        deferredAnchors.put(s, v);
    }

    /**
     * Only hrefs containing '#' are handled, and the anchor is everything after the first '#'.
     * Example: "p.html#s" checks anchor "s" in p.html, and "#s" checks it in the current page.
     */
    void doAnchorCheck(String href)
    {

        // do we have an anchor
        int idx = href.indexOf('#');

        if (idx > -1)
        {

            // get the anchor
            String anchor = href.substring(idx + 1);

            // discard the top and bottom anchors
            if ((!anchor.equalsIgnoreCase(TOP))
                    && (!anchor.equalsIgnoreCase(BOTTOM)))
            {

                // get the full URL
                String fullURL = getAnchorPage(href.substring(0, idx));

                // if this page was already checked before then don't
                // store it in the deferred anchors but check if the anchor
                // exists
                boolean hasBeenChecked = hasBeenChecked(fullURL);

                // get target reference of anchor's page
                WebItemReference target = getTargetReference(fullURL);
                
                // A page that cannot be resolved is reported as a broken anchor page instead.
                if (target != null)
                {

                    // get the deferred check instance
                    DeferredCheck deferred = checker.getDeferredCheck(href,
                            getTargetReference(fullURL));

                    // Links into the current page are always deferred, because its anchors are
                    // incomplete until its end tag. Other pages are deferred only until they have
                    // been fully checked; after that the anchor is verified at once.
                    if (isReference(href) || !hasBeenChecked)
                    {
                        addToDeferredAnchors(fullURL, deferred);
                    }
                    else if (hasBeenChecked)
                    {
                        if (!anchorExists(fullURL, deferred.getAnchor()))
                        {
                            checker.reportMissingAnchor(deferred, allAnchors
                                    .get(fullURL));
                        }
                    }
                }
                else
                {
                    checker.reportBrokenAnchorPageURL(fullURL);
                }

            }
        }
    }
    
    /**
     * If the URL is the source page's own, the source reference is reused rather than creating a
     * new one.
     */
    private WebItemReference getTargetReference(String fullURL)
    {
        WebItemReference target = null;
        
        // get source reference
        WebItemReference source = checker.getRef();
        
        // get the full url for source reference
        String sourceURL = LinkCheckerUtil.getFullURL(source);
        
        // get a reference for the target
        if(sourceURL.equals(fullURL))
        {
            target = source;
        }
        else
        {
            target = LinkCheckerUtil.createReference(fullURL);
        }
        
        return target;
    }

    /**
     * Get the full url for page that contains the anchor.
     * 
     * @param anchorPage
     *            the page containing the anchor (all of href up to the first
     *            '#').
     */
    private String getAnchorPage(String anchorPage)
    {
        // Empty after trimming means the href was only "#anchor".
        anchorPage = anchorPage.trim();

        if (anchorPage.length() > 0)
        {
            // convert relative to full URL
            try
            {
                // On a malformed or null URL the trimmed relative text is returned and used as the
                // key.
                URL url = LinkCheckerUtil.createURL(anchorPage, checker);
                if(url != null) 
                {
                    anchorPage = url.toString();
                    anchorPage = LinkCheckerUtil.cleanURL(anchorPage);
                }
            }
            catch (MalformedURLException mue)
            {
                checker.malformedURL(anchorPage, mue);
            }
        }
        else
        {
            // only the anchor was encountered in the href
            anchorPage = LinkCheckerUtil.getFullURL(checker.getResponsible());
        }

        return anchorPage;
    }

    /**
     * Tests whether the href is an anchor reference to the page that is
     * currently being checked. The href may or may not contain the actual
     * anchor. A zero length href is also acceptable.
     * 
     * href || '#' <anchor>
     * 
     * @param href
     *            the anchor reference
     * @return true if the href contains a reference to the current page being
     *         checked.
     */

    private boolean isReference(String href)
    {
        boolean isReference = false;

        // trim the anchor portion from the href
        String cleaned = LinkCheckerUtil.trimAnchor(href);

        // decide if the href is a reference to the page being processed
        // a zero length href will also evaluate to true

        WebItemReference responsible = checker.getResponsible();

        // Named references compare by name, and an href with an empty page part also counts as a
        // reference to the current page.
        if (responsible instanceof NamedReference)
        {
            isReference = cleaned
                    .equals(((NamedReference) responsible).getName());

            isReference |= (cleaned.length() == 0);
        }
        else if (responsible != null)
        {

            // get a URL object for the href and use it to
            // construct a WebItemReference then check for
            // matches()
            URL url = null;
            try
            {
                url = LinkCheckerUtil.createURL(href, checker);
            }
            catch (MalformedURLException mue)
            {
                checker.malformedURL(href, mue);
            }

            // use the url to check if it is a reference to the
            // page being processed
            if (url != null)
            {
                isReference = responsible.matches(LinkCheckerUtil
                        .createReference(url));
            }
        }
        else if (responsible == null)
        {
            String NULL_RESPONSIBLE = "Null responsible in checkURL";
            AppLogger.firewall(NULL_RESPONSIBLE);
        }

        return isReference;
    }

    /**
     * Called by the anchor TagAction for each anchor found in the page. It
     * records all anchors found in the page and reports duplicates.
     * <p>
     * The anchors found are kept by the checker in a list that is specific
     * to the page being processed. These are later used to process the deferred
     * and cached references for verifying anchors for a given page.
     * 
     * @param anchor
     *            the anchor name.
     * @throws InterruptedException
     */
    void processAnchor(String anchor) throws InterruptedException
    {
        // retrieve the anchor set for the current page
        AnchorSet myAnchors = checker.getCurrentAnchors();

        // test if the anchor already exists in the AnchorSet
        if (myAnchors.contains(anchor))
        {
            checker.reportDuplicateAnchor(anchor);
        }
        else
        {
            // no use adding an anchor that is empty
            if (anchor.trim().length() > 0)
            {
                myAnchors.add(anchor);
            }
        }

    } // processAnchor

    /**
     * After the end tag is reached, this method resolves deferred anchor
     * references which are coming from other pages (either cached or being
     * processed).
     */
    void doDeferredAnchors(WebItemReference ref)
    {

        // The page's anchors are stored before deferred checks run, so anchorExists can find them.
        String fullURL = LinkCheckerUtil.getFullURL(ref);

        // put the anchors of the completed page in the hashtable
        allAnchors.put(fullURL, checker.getCurrentAnchors());

        // process the deferred anchors if any exist
        if (deferredAnchors != null)
        {
            Vector<DeferredCheck> v = deferredAnchors.get(fullURL);
            if (v != null)
            {

                // scan all the requests and report broken anchors
                Iterator<DeferredCheck> elements = v.iterator();
                DeferredCheck currentDC = null;

                while (elements.hasNext())
                {
                    currentDC = elements.next();
                    boolean anchorExists = anchorExists(fullURL, currentDC
                            .getAnchor());
                    if (!anchorExists)
                    {
                        checker.reportMissingAnchor(currentDC, allAnchors
                                .get(fullURL));
                    }
                }
            }
        }
    }

    /**
     * Returns true if the AnchorSet warehoused under reference contains anchor.
     * 
     * @param reference
     *            a string WebItemReference
     * @param anchor
     *            a string representing a value for an HTML anchor tag
     * @return true if the AnchorSet warehoused under reference contains anchor,
     *         false otherwise
     */
    private boolean anchorExists(String reference, String anchor)
    {
        // An unknown page counts as missing the anchor.
        AnchorSet anchors = allAnchors.get(reference);

        if (anchors != null)
        {
            return anchors.contains(anchor);
        }

        return false;
    }

    /**
     * Returns true if the AnchorSet warehoused under reference exists and has
     * been completely verified
     * 
     * @param reference
     *            a string WebItemReference
     * @return true if the AnchorSet warehoused under reference exists and has
     *         been completely verified
     */
    private boolean hasBeenChecked(String reference)
    {

        AnchorSet anchors = allAnchors.get(reference);

        if (anchors != null)
        {
            // Only a set marked complete counts as checked.
            return anchors.getIsComplete();
        }

        return false;
    }

    /**
     * Creates an AnchorSet instance for wir (if necessary) and marks anchor set
     * as complete (verified)
     * 
     * @param wir
     *            a WebItemReference pointing to the web item whose anchor set is
     *            being verified
     */
    void doneTestingAnchors(WebItemReference wir)
    {
        String fullURL = LinkCheckerUtil.getFullURL(wir);
        AnchorSet anchors = allAnchors.get(fullURL);

        // A page with no recorded anchors gets an empty complete set, so any later anchor into it
        // is reported missing.
        if (anchors == null)
        {
            anchors = new AnchorSet();
        }

        anchors.setIsComplete(true);

        allAnchors.put(fullURL, anchors);
    }
}

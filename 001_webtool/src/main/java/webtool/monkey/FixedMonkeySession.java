/*
 * Replays a recorded browser path one element at a time, mapping each recorded link step onto a
 * matching link on the page the session is now showing. The constructor queues the first path
 * element as the next choice, and each later call to pickNextChoice takes the following element
 * from the same enumeration. Transient argument values from chosen links are recorded in argsUsed
 * so that later steps can prefer, or be rewritten to, the same values. Pages whose next step uses
 * extracted values stay cached until finish. The transaction is reported once, the first time
 * finished runs.
 */
package webtool.monkey;

import com.ellelia.data.DataSourceException;
import com.ellelia.html.HTMLData;
import com.ellelia.util.ThreadUtil;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.data.ArgumentVariable;
import webtool.errview.MiscError;
import webtool.html.LinkIdentifier;
import webtool.path.BrowserItem;
import webtool.path.PathItem;
import webtool.site.DynamicItem;
import webtool.site.StaticItem;
import webtool.site.WebItem;

/**
 * An <code>webtool.monkey.MonkeySession</code> that runs a fixed path.
 */
public class FixedMonkeySession extends MonkeySession {
    /**
     * Text of the error logged when a recorded link step can no longer be matched on the current
     * page.
     */
    private static final String
        STR_FIXED_PATH_NO = WebtoolConstants.get("fixed.path.no.longer");

    //fixed path 
    private Enumeration enumr;
    /**
     * Transient argument name to last value used; names are lower-cased when the site is not case
     * sensitive.
     */
    private Hashtable argsUsed;
    /**
     * Pages kept cached for a following step; created lazily by cacheIfNecessary and emptied by
     * clearCache.
     */
    private Vector cachedItems;
    
    //transaction
    private boolean hasMoreItems;
    /**
     * Set when the session is built, so the reported transaction time covers the whole replay.
     */
    private long transactionStartTime;
    /**
     * Summed by addToResponseTime and passed to the transaction report in finished.
     */
    private long totalResponseTime = 0;
    private BrowserItem fixedPath;
    
    public FixedMonkeySession(MonkeyManager manager, MonkeyProfile profile, int id,
                       BrowserItem fixedPath)
        throws DataSourceException, InterruptedException
    {
        super (manager, profile, id);
        this.fixedPath = fixedPath;
        // The start time is taken before the first element is fetched, because an empty path calls
        // finished inside getNext, which reads this value.
        transactionStartTime = System.currentTimeMillis();
        enumr = fixedPath.getPathElements ();
        hasMoreItems = true;
        // The first path element becomes the pending choice; on an empty path getNext returns null
        // and the session is already marked finished.
        setNextChoice(getNext());
        argsUsed = new Hashtable();
				if (requiresJavaScript (fixedPath))
					buildDOM = true;
    }
    
    /**
     * Gets the next choice, first waiting for the other sessions
     * if its item is synchronized.
     * @return the next choice, null if none.
     */
    public Choice getNextChoice(){
        // A null choice from the superclass ends the transaction; finished ignores any later call,
        // so calling it here is harmless.
        Choice choice = super.getNextChoice();
        if (choice == null) {
            finished();
            return null;
        } else {
            MonkeyChoice mc = choice.choice;
            BrowserItem item = mc.getBrowserItem();
            if (item == null) {
            } else if (!profile.getUnique() && profile.isSynchronize(item)) {
                if (manager.setSessionIsWaiting(this, item)) {
                    while (!manager.okToGo()) {
                        ThreadUtil.sleep(100);
                    }
                }
            }
        }
        return choice;
    }
	
	public boolean hasNext() {
			return hasMoreItems;
	}
			
	private Choice getNext() throws InterruptedException{
			// When the path runs out, the transaction is closed here so that callers only need to
			// test for null.
			if (!enumr.hasMoreElements ()) {
            finished();
            return null;
        }
			BrowserItem item = (BrowserItem)enumr.nextElement ();		
            return createBrowserItemChoice(item);
    }
    
    //finds the links or forms that fit the user data
    public Choice pickNextChoice (Monkey monkey) throws InterruptedException {
        // Each call consumes one path element, so the order of calls to this method follows the
        // order of the recorded path.
        Choice theChoice = getNext();
				if (theChoice == null) {
						finished ();
						return null;
				}

        if (theChoice.choice instanceof MonkeyLinkChoice) {
            MonkeyLinkChoice choice = (MonkeyLinkChoice)theChoice.choice;
            // A recorded link is looked up again on the live pages, because its target and
            // arguments can differ from those recorded; manually added items skip the search.
            if (!choice.getBrowserItem ().isAddedManually ()) {
                Vector results = null; //elements of type Choice
                Choice use = null;
                
                LinkIdentifier linkId = choice.getIdentifier();
                Vector frames = context.getContainerList();
                Iterator it = frames.iterator();
                while (it.hasNext()) {
                    BrowserContainer container = (BrowserContainer)it.next();
                    // With a link identifier every frame is searched, since the index counts
                    // matches across all of them; without one only the frame of the recorded
                    // choice is searched.
                    if (linkId != null || container == theChoice.window) {
                        MonkeyLinks links = 
                            (MonkeyLinks)container.getData("monkeychoices");
                        // Frames that have no link data stored under "monkeychoices" cannot hold a
                        // match and are skipped.
                        if (links == null) continue;
                        Enumeration e2 = links.elements();
                        while (e2.hasMoreElements()) {
                            MonkeyChoice c = (MonkeyChoice)e2.nextElement();
                            if (c.matches(choice)) {
                                if (results == null) results = new Vector();
                                results.add(new Choice(links.item, container,
                                    (MonkeyLinkChoice)c));
                            }
                        }
                    }
                }
                // The identifier picks one match by position; an index past the end clears results
                // so that the step is reported as a broken path.
                if (linkId != null) {
                    int index = linkId.getIndex();
                    if ((results != null) && index < results.size()) 
                        use = (Choice)results.elementAt(index);
                    else results = null; //tells code below there was an error
                } 
                
                if (results == null) {
                    MonkeyItem ref = null;
                    // The error is tied to the top page's item only for a simple context;
                    // otherwise it is logged with no item.
                    if (context.isSimple()) {
                        MonkeyLinks links = (MonkeyLinks)
                            context.getTop().getData("monkeychoices");
                        if (links != null) ref = links.item;
                    }
                    logError(new MiscError(ref, STR_FIXED_PATH_NO, 
                        choice.displayString(), WebtoolApp.ERRORS_PATHBROKEN),
                        null, -1);
                    finished();
                    return null;
                }
                
                if (use == null) {
                    int i, j;
                    // Without an identifier, the first candidate whose recorded transient args
                    // agree is used: a differing value rejects it at once, names with no recorded
                    // value are ignored, and at least one value must match.
                    for (i = 0; i < results.size(); i++) {
                        Choice sub = (Choice)results.elementAt(i);
                        MonkeyLinkChoice c = (MonkeyLinkChoice)sub.choice;
                        StaticItem item = c.getItem();
                        boolean okToUse = false;
                        ArgumentVariable[] av = 
                            DynamicItem.getTransientArgs(item, c.getArgs());    
                        if (av != null) {
                            for (j = 0; j < av.length; j++) {
                                String name = av[j].getName();
                                if (!item.getSite().isCaseSensitive()) {
                                    name = name.toLowerCase();
                                }
                                String value = (String)argsUsed.get(name);
                                if (value != null) {
                                    if (!value.equals(av[j].getValue())) {
                                        okToUse = false; break;
                                    } else okToUse = true;
                                }
                            }
                            if (okToUse) {
                                use = sub;
                                break;
                            } //have one that has the same arg values
                        } 
                    }
                } 
                
                if (use == null) {
                    // Falls back to a random candidate; with 3 results, a random value of 0.7
                    // gives 2.1 and index 2, and the check on the next line keeps the index inside
                    // the range.
                    int index = (int)(Math.random()*results.size());
                    if (index == results.size()) index = 0;
                    use = (Choice)results.elementAt(index);
                }
                MonkeyLinkChoice useChoice = (MonkeyLinkChoice)use.choice;
                
                // The chosen link's item, arguments, source and window are copied into the path
                // choice, and its transient args are recorded for later steps.
                choice.setItem(useChoice.getItem());
                String arg = useChoice.getArgs();
                addArgsUsed (useChoice.getItem(), arg);
                choice.setArg (arg);
                theChoice.setSource(use.source);
                theChoice.window = use.window;
                return theChoice;
            } else {
                // Manually added links keep their target but take the transient values already
                // used in this session, in both the query and the post data.
                choice.setArg(
                    updateTransientArgs(choice.getItem(), choice.getArgs(), 
                        argsUsed)
                    );
                choice.setPostData(
                    updateTransientPostData(choice.getItem(), choice.getPostData(),
                        argsUsed)
                    );
            } 
        } else if (theChoice.choice instanceof MonkeyFormChoice) {
            //form choices are used as they are
		}
        return theChoice;
    }
		
    /**Records the transient args used by an item*/
    void addArgsUsed(StaticItem item, String arg) {
        ArgumentVariable[] av = DynamicItem.getTransientArgs(item, arg);    
        if (av != null) {
            for (int i = 0; i < av.length; i++) {
                String name = av[i].getName();
                if (!item.getSite().isCaseSensitive()) 
                    name = name.toLowerCase();
                argsUsed.put(name, av[i].getValue());
            }
        }
    }
    
    void addToResponseTime(long responseTime) {
        totalResponseTime = totalResponseTime + responseTime;
    }

    void finished () {
        // Runs only once: the flag makes later calls return early, and it also makes hasNext
        // report false.
        if (!hasMoreItems) return;
        hasMoreItems = false;
        long transactionTime = System.currentTimeMillis() - transactionStartTime;
        // The monkey id is reported as -1 when no monkey is attached.
        if (report != null)
            report.updateTransactionReport(this, fixedPath, transactionStartTime, transactionTime, totalResponseTime, vuID, monkey == null ? -1 : monkey.getId());
    }
    
    public Hashtable getArgsUsed () {
        return argsUsed;
    }
    
    public void finish () {
        // Cached pages are released before the superclass finishes the session.
        if (cachedItems != null && cachedItems.size() > 0) 
            clearCache();
        super.finish();
    }
			
    /**
     * Never restricted, so a recorded path may lead to any URL.
     */
    public boolean isRestricted(URL url) {
        return false;
    }
    
    
    protected void cacheIfNecessary(WebItem page, HTMLData data, 
        String encoding) 
    {
        // Only pages whose next path step uses extracted values are cached, and each is tracked so
        // that finish can release it.
        if (childUsesExtractedValues(page)) {
            page.setCache(data, encoding);
            if (cachedItems == null) cachedItems = new Vector();
            cachedItems.add(page);
        }
    }
     
    private boolean childUsesExtractedValues(WebItem page) {
        // The current path element comes from the current choice, or, when that has none, from the
        // fixed path item of a monkey page.
        if (currentChoice != null) {
            BrowserItem current = currentChoice.getBrowserItem();
            if (current == null && page instanceof MonkeyItem) {
                Object fixed = ((MonkeyItem)page).getFixed();
                if (fixed instanceof PathItem) {
                    current = ((PathItem)fixed).getBrowserItem();
                }
            }
            if (current != null) {
                BrowserItem child = getChild(current);
                if (child != null) return child.usesExtractedValues();
            }
        }
        return false;
    }
    
    private BrowserItem getChild(BrowserItem parent) {
        // Walks upward from fixedPath through parent links and returns the element whose parent is
        // the given one, or null when it is not on that chain.
        BrowserItem item = fixedPath;
        while (item != null) {
            if (item.getParent() == parent) return item;
            else item = item.getParent();
        }
        return null;
    } 
    
 protected void clearCache(WebItem page) {
        // Pages listed in cachedItems keep their data, because the next step still needs it; all
        // other pages are cleared at once.
        if (cachedItems == null || !cachedItems.contains(page)) {
            page.clearCache();
        }
    }
    
    protected void clearCache() {
        if (cachedItems != null) {
            Iterator it = cachedItems.iterator();
            while (it.hasNext()) {
                MonkeyItem mi = (MonkeyItem)it.next();
                mi.clearCache();
                // Each page is removed as it is cleared, so a second call finds nothing left to
                // clear.
                it.remove();
            }
        }
    }
    
}

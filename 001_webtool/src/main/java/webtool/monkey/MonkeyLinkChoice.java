package webtool.monkey;

import com.ellelia.net.URLConnectionHandle;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import webtool.html.LinkIdentifier;
import webtool.link.LinkType;
import webtool.link.UserLink;
import webtool.path.BrowserItem;
import webtool.site.AuxDataVector;
import webtool.site.PostData;
import webtool.site.ScriptItem;
import webtool.site.StaticItem;
import webtool.site.TransientString;
import webtool.site.WebItem;

/**
 * This class is constructed by MonkeyLinkFinder and contains information about one
 * link on a page.
 * @see MonkeyLinkFinder
 * @see MonkeyItem
 * */
public class MonkeyLinkChoice implements MonkeyChoice
{
    
    
    private static final String NL_REFERER = "Referer";
    StaticItem item;
    private String args;
    private PostData post;	/* post data associated with this link. */
    String target = null;
    LinkType type;
    int line = 0, start = 0, end = 0, offset = 0;	/* context in the html source page */
    boolean failed = false;
    private BrowserItem bi = null;
    boolean unvisited = false;
    String referrer = null;
    /** May be null! @see #getIdentifier */
	private LinkIdentifier identifier;
    
    MonkeyLinkChoice(MonkeySession session, WebItem item,
                     String args, String referrer) {
        this(session, item, args, referrer, null);
    }
    
    MonkeyLinkChoice(MonkeySession session, WebItem item,
                     String args, String referrer, LinkIdentifier identifier) {
        this(session, item, args, UserLink.type, referrer, identifier);
    }
        
    MonkeyLinkChoice(MonkeySession session, WebItem anItem,
                     String args, LinkType type,
                     String referrer) {
        this(session, anItem, args, type, referrer, null);
    }
    
    MonkeyLinkChoice(MonkeySession session, WebItem anItem,
                     String args, LinkType type,
                     String referrer, LinkIdentifier identifier) {

        // The static item comes from anItem, but the post data is read from anItem itself, so a
        // choice made from a script item keeps that item's post data.
        this.item = anItem.getItem();
        this.args = args;
        this.type = type;
        this.referrer = referrer;
		this.identifier = identifier;
        post = anItem.getPostData2();
        // first we need to get the item
	    if (args != null) {
            buildScriptItem(this.item, args, session, this);
        } else {
            if (this.item.isUntested() && !this.item.isRedirect())
                unvisited = true;
        }
        // If we found either the script or the URL item,
        // we need to set the referrer.
        WebItem wi = getClosestItem();
        if (wi != null)
            wi.putData("referrer", new TransientString(referrer));
    }
    
    public static ScriptItem buildScriptItem(StaticItem parent, String args,
                                      MonkeySession session) 
    {
        return buildScriptItem(parent, args, session, null);
    }

    /** this creates a new script item or finds an existing one.
     * It also adds it to the static item's item list.*/
    private static ScriptItem buildScriptItem(StaticItem parent,
													   String args,
                                                       MonkeySession session,
                                                       MonkeyLinkChoice choice) 
    {
        // Returns null when the parent allows no scripts (-1) or is at its script limit. Even with
        // no scripts, the choice is still marked unvisited.
        ScriptItem sItem = null;
        if (parent.getMaxScriptItems() == -1) {	/* no scripts */
            if (choice != null)
                choice.unvisited = true;
        } else if (parent.checkLimitOfScriptItems()) {  /* too many items */
            // At the limit, nothing is created and the choice is left as it was.
            ;
        } else {
            sItem = parent.lookupScript(args);
            if (sItem == null) {
                sItem = new ScriptItem(parent, args);
                boolean added;
                added = parent.addScriptItem(sItem);
                // Only a newly added item marks the choice unvisited and is reported to the
                // manager. If the add is refused, the unadded item is still returned.
                if (added) {
                    if (choice != null)
                        choice.unvisited = true;
                    if (session != null)
                        session.manager.added(sItem);
                }
            } else if (sItem.isUntested() && !sItem.isRedirect()) {
                if (choice != null)
                    choice.unvisited = true;
            }
        }

        return sItem;
    }

    void setContext(int line, int start, int end, int offset)
    {
        this.line = line;
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public void setItem(StaticItem item) {
        this.item = item;
    }

    public void setArg(String newArgs) {
        args = newArgs;
    }

    public String getArgs() {
        return args;
    }
    
    public void setPostData(PostData p) {
        post = p;
    }
    
    public PostData getPostData() {
        return post;
    }
    
    String displayString() {
        // An attached browser item controls the display text.
        if (bi != null)
            return bi.displayString();
        if (args == null)
            return item.displayString();
        else
            return item.displayString() + args;
    }
    
    /** builds a URLConnectionHandle from this connection. */
    public URLConnectionHandle openConnection(MonkeySession loader) 
        throws IOException, InterruptedException
    {
        URL url;
        // Arguments are appended with no separator, so they must carry their own, e.g. "page.cgi"
        // + "?a=1".
        if (args == null)
            url = new URL(item.getURL());
        else
            url = new URL(item.getURL() + args);

        Hashtable props = new Hashtable();
        // A Referer header is sent only when a referrer is known.
        if (referrer != null)
            props.put(NL_REFERER, referrer);

        // Post data turns the request into a POST whose body is built by the session.
        if (post == null)
            return loader.openConnection(url, props);
        else {
            byte []postData = loader.getPostBytes(post);
            return loader.openPostConnection(url, postData, props);
		}
	}
	
	public String getURL() {
	    if (args == null)
	        return item.getURL();
	    else
	        return item.getURL() + args;
	}
	
	/**
	 * Get the item that this method links from.
	 * @see #getStatistics
	 */
	public StaticItem getItem() {
	    return item;
	}
	
	/**
	 * Get the item that contains statistics for this node.
	 * This represents the static item field item, unless args <> null,
	 * in which case we use the arguments looked up from the Script
	 * table.
	 * @see #getItem
	 */
	public WebItem getStatistics() {
	    if (args != null) {
	        // Falls back to the static item when no script entry has exactly these arguments.
	        ScriptItem s = item.lookupScript(args);
	        if (s != null)
	            return s;
        }
	    return item;
	}
        
        @Override
	public String toString() {
		return displayString();
	}

	/** true iff we are accessing a set of arguments. */
	public boolean isDynamic() {
	    if (args != null)
	        return true;
        return false;
    }
    
    @Override
    public boolean matches(MonkeyChoice aChoice) {
        if (!(aChoice instanceof MonkeyLinkChoice))
            return false;
        MonkeyLinkChoice choice = (MonkeyLinkChoice) aChoice;
		LinkIdentifier ident1 = getIdentifier();
		LinkIdentifier ident2 = choice.getIdentifier();
		// When both sides carry an identifier, only the identifiers decide the match; item and
		// arguments are ignored.
		if (ident1 != null && ident2 != null) {
			return LinkIdentifier.matches(ident2, ident1);
		}
		
        // Items are compared by reference. Null arguments count as "", so two argument-less links
        // to the same item match.
        if (this.item != choice.item)
            return false;
            
        String a = (this.args == null)? "": 
            ScriptItem.getImportantArgs(this.item, this.args);
        // Both argument strings are reduced against this item, which equals choice.item at this
        // point.
        String b = (choice.args == null)? "":
            ScriptItem.getImportantArgs(this.item, choice.args);
        return (a.equals(b));
    }

    public void setTarget(String target) { this.target = target; }
    
    public String getTarget() { return target; }
    
    public LinkType getLinkType() {
        return type;
    }
    
    /** returns the script item that this placeholder represents, or
     * null if there is no such item.
     */
    public ScriptItem getScriptItem() {
        if (args == null || item == null)
			return null;
		AuxDataVector adv = item.getScriptArgs();
		if (adv == null)
			return null;
		// The vector is locked while it is walked, and the first entry with the same important
		// arguments wins.
		synchronized (adv.getVector()) {
			Iterator it = adv.iterator();
			while (it.hasNext()) {
				ScriptItem si = (ScriptItem)it.next();
				if (ScriptItem.sameImportantArgs(item,args,si.getArg())) {
					return si;
				}
			}
		}
		return null;
	}
        
    /** same as getScriptItem, but if there is no script item, it returns
      * the static item instead.
      * @see #getScriptItem
      */
    public WebItem getClosestItem() {
		ScriptItem si = getScriptItem();
        if (si != null)
            return si;
		else
			return item;
    }
    
    @Override
    public BrowserItem getBrowserItem() { return bi; }
    public void setBrowserItem(BrowserItem bi) { this.bi = bi; }
    
    public LinkIdentifier getIdentifier() {
		// An attached browser item's identifier takes precedence over the one given at
		// construction.
		if (bi != null) {
			return bi.getIdentifier();
		} else {
			return identifier;
		}
    }
}

package webtool.path;

import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

/**
 * After the walk to a browser item, turns the links found on its last page
 * into child paths (down to a depth) and walks them.
 */
public class ExpandLinksPathAction extends KnowledgeablePathAction
{
    private final BrowserItem item;
    private final int depth;
    private final Object[] links;
    private final boolean newLinksOnly;
    private final boolean revisitKids;

    /**
     * @param item the browser item whose links are expanded
     * @param depth how many levels of links to expand, negative for no limit
     * @param links the links to expand (PotentialPath), or null for every link found
     * @param newLinksOnly skip links already in the path tree
     * @param revisitKids walk again the children that already exist
     */
    public ExpandLinksPathAction(BrowserItem item, int depth, Object[] links, boolean newLinksOnly, boolean revisitKids)
    {
        this.item = item;
        this.depth = depth;
        this.links = links;
        this.newLinksOnly = newLinksOnly;
        this.revisitKids = revisitKids;
    }

    public void everyPageAction()
    {
    }

    public void endAction(boolean success)
    {
        PathWalker walker = getPathWalker();
        if (!success || walker == null) {
            return;
        }
        Object[] toExpand = links;
        if (toExpand == null) {
            Vector v = new Vector();
            for (Iterator it = PathWalker.getPotentialPaths(walker.getContext()); it.hasNext(); ) {
                v.addElement(it.next());
            }
            toExpand = v.toArray();
        }
        try {
            walker.expandLinks(item, toExpand, newLinksOnly, depth, revisitKids, false);
        } catch (InterruptedException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Links outside the sites of the project are not turned into new sites by an expansion.
     * @return true if a site was created for the link
     */
    public boolean createNewSite(PotentialPath pp)
    {
        return false;
    }
}

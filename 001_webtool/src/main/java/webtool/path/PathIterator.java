package webtool.path;

import java.util.Enumeration;

/**
 * Walks a tree of browser items, handing each browser item and each of its
 * path items to a visitor.
 */
public class PathIterator
{
    private final PathVisitor visitor;

    public PathIterator(PathVisitor visitor)
    {
        this.visitor = visitor;
    }

    /**
     * Visits a browser item and its path items.
     * @param recurse whether the children are visited too
     */
    public void visit(BrowserItem item, boolean recurse)
    {
        visitor.action(item);
        for (Enumeration e = item.getItems(); e.hasMoreElements(); ) {
            visitor.action(e.nextElement());
        }
        if (recurse && item.getChildren() != null) {
            for (BrowserItem child : new java.util.Vector<BrowserItem>(item.getChildren())) {
                visit(child, true);
            }
        }
    }
}

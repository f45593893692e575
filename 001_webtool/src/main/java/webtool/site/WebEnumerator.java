package webtool.site;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Enumerates the items below a directory depth first, directories before
 * their children; skipDirectory leaves out the children of a directory just
 * returned.
 */
public class WebEnumerator implements Enumeration<StaticItem>
{
    private final LinkedList<StaticItem> pending = new LinkedList<StaticItem>();
    private final TargetLocation target;
    private WebDirectory lastDirectory;

    /**
     * @param dir the directory whose items are enumerated (not itself)
     * @param target only items published to this target, or null for all
     */
    public WebEnumerator(WebDirectory dir, TargetLocation target)
    {
        this.target = target;
        addChildren(dir, 0);
    }

    private void addChildren(WebDirectory dir, int at)
    {
        int i = at;
        for (StaticItem item : dir.getChildren()) {
            if (target == null || item.skip(target) == 0) {
                pending.add(i++, item);
            }
        }
    }

    /** Leaves out the children of a directory that was just returned. */
    public void skipDirectory(WebDirectory dir)
    {
        if (dir == lastDirectory) {
            lastDirectory = null;
        }
    }

    public boolean hasMoreElements()
    {
        expand();
        return !pending.isEmpty();
    }

    public StaticItem nextElement()
    {
        expand();
        if (pending.isEmpty()) {
            throw new NoSuchElementException();
        }
        StaticItem item = pending.removeFirst();
        lastDirectory = (item instanceof WebDirectory) ? (WebDirectory) item : null;
        return item;
    }

    /** Puts the children of the directory returned last in front of the pending items. */
    private void expand()
    {
        if (lastDirectory != null) {
            WebDirectory dir = lastDirectory;
            lastDirectory = null;
            addChildren(dir, 0);
        }
    }
}

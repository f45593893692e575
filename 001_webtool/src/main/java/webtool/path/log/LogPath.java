package webtool.path.log;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One visit read from a server log, as a tree of entries: the first
 * request is the root, and every later one hangs under the page it was
 * reached from (its referrer, else the page before it). Equal visits are
 * counted once, with their number of hits.
 */
class LogPath
{
    private final LogEntry root;
    private final long start;
    private final long end;
    private String key;

    /** The number of visits that took this path. */
    int hits = 1;

    /**
     * Builds the tree from the entries of one visit, in the order they were read.
     */
    LogPath(Vector entries)
    {
        LogEntry first = (LogEntry)entries.elementAt(0);
        root = first;
        root.removeFromParent();
        long s = first.date;
        long e = first.date;
        LogEntry lastPage = first;
        for (int i = 1; i < entries.size(); i++) {
            LogEntry entry = (LogEntry)entries.elementAt(i);
            s = Math.min(s, entry.date);
            e = Math.max(e, entry.date);
            LogEntry parent = entry.findReferrer();
            if (parent == null)
                parent = lastPage;
            // A page is reached from its parent page; its delay counts from there.
            if (!entry.isSubitem())
                entry.setDelayFrom(parent);
            entry.setParent(parent);
            if (!entry.isSubitem())
                lastPage = entry;
        }
        start = s;
        end = e;
    }

    /** Returns {time of the first request, time of the last request}, in ms. */
    long[] getDates()
    {
        return new long[] {start, end};
    }

    LogEntry getRoot()
    {
        return root;
    }

    int getHits()
    {
        return hits;
    }

    /** Adds the hits and delays of an equal path to this one. */
    void incrementHits(LogPath other)
    {
        hits += other.hits;
        addDelays(root, other.root);
    }

    private static void addDelays(LogEntry a, LogEntry b)
    {
        a.addDelays(b);
        int n = Math.min(a.children.size(), b.children.size());
        for (int i = 0; i < n; i++)
            addDelays((LogEntry)a.children.elementAt(i), (LogEntry)b.children.elementAt(i));
    }

    /**
     * True when the pages can be found again by requesting them: a path with a form post
     * needs its form filled in first.
     */
    boolean isResolved()
    {
        return !hasPost(root);
    }

    private static boolean hasPost(LogEntry entry)
    {
        if (entry.isPost())
            return true;
        for (Enumeration en = entry.getChildren(); en.hasMoreElements(); ) {
            if (hasPost((LogEntry)en.nextElement()))
                return true;
        }
        return false;
    }

    /** The pages of the path (not their images and the like), in the order of the tree. */
    String[] getPath()
    {
        Vector v = new Vector();
        addPages(root, v);
        String[] path = new String[v.size()];
        v.copyInto(path);
        return path;
    }

    private static void addPages(LogEntry entry, Vector v)
    {
        if (!entry.isSubitem())
            v.addElement(entry.file);
        for (Enumeration en = entry.getChildren(); en.hasMoreElements(); )
            addPages((LogEntry)en.nextElement(), v);
    }

    /** The tree as text: each entry's file followed by its children in brackets. */
    private String getKey()
    {
        if (key == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(root.id).append(':');
            appendKey(root, sb);
            key = sb.toString();
        }
        return key;
    }

    private static void appendKey(LogEntry entry, StringBuffer sb)
    {
        sb.append(entry.file);
        if (entry.children.size() > 0) {
            sb.append('[');
            for (Enumeration en = entry.getChildren(); en.hasMoreElements(); ) {
                appendKey((LogEntry)en.nextElement(), sb);
                sb.append('\n');
            }
            sb.append(']');
        }
    }

    /** Two paths are equal when they request the same files in the same tree on the same site. */
    public boolean equals(Object o)
    {
        return (o instanceof LogPath) && getKey().equals(((LogPath)o).getKey());
    }

    public int hashCode()
    {
        return getKey().hashCode();
    }
}

package webtool.path;

import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.project.ProjectContext;
import webtool.project.WebProject;
import webtool.site.AuxData;
import webtool.site.DynamicItem;
import webtool.site.StaticItem;

/**
 * The browser paths of a project: the root BrowserItems of the path trees.
 * Older projects kept it as site data, hence AuxData.
 */
public class PathData implements AuxData, ProjectContext, RelocatableBranch
{
    private static final int VERSION = 1;

    private final Vector<BrowserItem> roots = new Vector<BrowserItem>();

    private Branch parent;

    public PathData()
    {
    }

    // ------------------------------------------------------------------ roots

    public synchronized Iterator<BrowserItem> getRoots()
    {
        return new Vector<BrowserItem>(roots).iterator();
    }

    public synchronized void add(BrowserItem root)
    {
        if (!roots.contains(root)) {
            roots.addElement(root);
        }
    }

    public synchronized void remove(BrowserItem root)
    {
        roots.removeElement(root);
    }

    public synchronized int size()
    {
        return roots.size();
    }

    public synchronized int indexOf(BrowserItem root)
    {
        return roots.indexOf(root);
    }

    public synchronized BrowserItem elementAt(int i)
    {
        return roots.elementAt(i);
    }

    /** @return the browser items that end a path (have no children) */
    public synchronized Vector<BrowserItem> getLeaves()
    {
        Vector<BrowserItem> leaves = new Vector<BrowserItem>();
        for (BrowserItem root : roots) {
            collectLeaves(root, leaves);
        }
        return leaves;
    }

    private static void collectLeaves(BrowserItem item, Vector<BrowserItem> leaves)
    {
        Vector<BrowserItem> children = item.getChildren();
        if (children == null || children.isEmpty()) {
            leaves.addElement(item);
            return;
        }
        for (BrowserItem child : new Vector<BrowserItem>(children)) {
            collectLeaves(child, leaves);
        }
    }

    /** Drops the paths whose first request no longer exists. */
    public synchronized void removeInvalidItems()
    {
        for (Iterator<BrowserItem> it = roots.iterator(); it.hasNext(); ) {
            if (it.next().isInvalid()) {
                it.remove();
            }
        }
    }

    /** Clears data stored under a key on every browser item. */
    public synchronized void clearData(String key)
    {
        for (BrowserItem root : roots) {
            clearData(root, key);
        }
    }

    private static void clearData(BrowserItem item, String key)
    {
        item.clearData(key);
        Vector<BrowserItem> children = item.getChildren();
        if (children != null) {
            for (BrowserItem child : new Vector<BrowserItem>(children)) {
                clearData(child, key);
            }
        }
    }

    // ------------------------------------------------------------------ matching

    /**
     * @return true if the key request of a browser item is a site item with the given arguments
     */
    public static boolean matches(BrowserItem bi, StaticItem item, String args)
    {
        PathItem key = bi.getKeyItem();
        if (key == null || key.getItem() == null || item == null) {
            return false;
        }
        if (!key.getItem().matches(item)) {
            return false;
        }
        return DynamicItem.sameImportantArgs(item, key.getArg(), args);
    }

    /**
     * Finds the child of a browser item whose key request is a site item with arguments.
     * @param recurse whether the children's children are searched too
     * @return the browser item, or null
     */
    public static BrowserItem find(BrowserItem parent, StaticItem item, String args, boolean recurse)
    {
        Vector<BrowserItem> children = parent.getChildren();
        if (children == null) {
            return null;
        }
        for (BrowserItem child : new Vector<BrowserItem>(children)) {
            if (matches(child, item, args)) {
                return child;
            }
            if (recurse) {
                BrowserItem found = find(child, item, args, true);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Finds a browser item of any path whose key request is a site item with arguments.
     * @param recurse whether the whole trees are searched, or only the roots
     */
    public synchronized BrowserItem find(StaticItem item, String args, boolean recurse)
    {
        for (BrowserItem root : roots) {
            if (matches(root, item, args)) {
                return root;
            }
            if (recurse) {
                BrowserItem found = find(root, item, args, true);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ ProjectContext

    /** Binds the paths to their project once it is loaded. */
    public void startup(WebtoolApp app, WebProject project)
    {
        setParentBranch(project);
        for (BrowserItem root : roots) {
            root.resolve(project);
        }
    }

    public void saving(WebtoolApp app, WebProject project)
    {
        removeInvalidItems();
    }

    public void shutdown(WebtoolApp app, WebProject project)
    {
    }

    public Branch getParentBranch()
    {
        return parent;
    }

    public void setParentBranch(Branch parent)
    {
        this.parent = parent;
    }

    // ------------------------------------------------------------------ serialization

    public synchronized void writeOn(SerializationOutput out) throws IOException
    {
        out.startClass(this);
        writeExternal(out, false);
        out.endClass();
    }

    public static PathData readFrom(SerializationInput in, WebProject project) throws IOException, ClassNotFoundException
    {
        PathData data = new PathData();
        data.parent = project;
        in.startClass();
        data.read(in, project);
        in.endClass();
        return data;
    }

    public synchronized void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.startList("root", roots.size());
        for (BrowserItem root : roots) {
            out.prepareForListItem();
            root.writeOn(out);
        }
        out.endList();
    }

    private void read(SerializationInput in, Branch owner) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        roots.removeAllElements();
        int n = in.startList("root");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            roots.addElement(BrowserItem.readFrom(in, owner));
        }
        in.endList();
    }

    public synchronized int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        read(in, parent);
        return VERSION;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return false;
    }
}

package webtool.site;

import com.ellelia.api.Context;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.Sorter;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import webtool.gui.WebtoolConsole;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;

/**
 * A directory of a web site tree: a StaticItem holding other StaticItems.
 * While a loader adds children it may lock the directory; lock() and
 * unlock() nest and block other threads.
 */
public class WebDirectory extends StaticItem
{
    private static final String NL_DEFAULT_PAGE_NAME = "index.html";

    /** The children, in the order they were added (or sorted). */
    protected Vector<StaticItem> children = new Vector<StaticItem>();

    private Thread lockOwner;
    private int lockCount;

    /**
     * Required for de-serialization.
     */
    public WebDirectory()
    {
        mimeType = MIMEType.CONTENT_UNKNOWN;
    }

    /**
     * Create a directory and add it to a parent directory.
     */
    public WebDirectory(WebDirectory parent, String name)
    {
        super(parent, name);
        mimeType = MIMEType.CONTENT_UNKNOWN;
    }

    /**
     * Creates a subdirectory, or returns the existing one of that name.
     */
    public static WebDirectory create(WebDirectory parent, String name)
    {
        StaticItem existing = parent.lookup(name);
        if (existing instanceof WebDirectory) {
            return (WebDirectory) existing;
        }
        return new WebDirectory(parent, name);
    }

    public boolean isDirectory()
    {
        return true;
    }

    protected int getKind()
    {
        return WEBDIRECTORY;
    }

    // ------------------------------------------------------------------ children

    public synchronized Vector<StaticItem> getChildren()
    {
        return new Vector<StaticItem>(children);
    }

    public synchronized int size()
    {
        return children.size();
    }

    /**
     * Adds an item, replacing a child of the same name and kind.
     */
    public synchronized void add(StaticItem item)
    {
        if (item.parent != null && item.parent != this) {
            item.parent.remove(item);
        }
        item.setParent(this);
        if (!children.contains(item)) {
            children.addElement(item);
        }
    }

    public synchronized void remove(StaticItem item)
    {
        if (children.removeElement(item)) {
            item.setParent(null);
        }
    }

    private boolean nameEquals(String a, String b)
    {
        WebSite site = getSite();
        if (site == null || site.isCaseSensitive()) {
            return a.equals(b);
        }
        return a.equalsIgnoreCase(b);
    }

    /** @return the child of a name, or null */
    public synchronized StaticItem lookup(String name)
    {
        for (StaticItem item : children) {
            if (nameEquals(item.getName(), name)) {
                return item;
            }
        }
        return null;
    }

    /** @return the child of a name that is published to a target, or null */
    public synchronized StaticItem lookup(TargetLocation target, String name)
    {
        StaticItem item = lookup(name);
        if (item != null && target != null && item.skip(target) != 0) {
            return null;
        }
        return item;
    }

    /**
     * Creates a resource in this directory, typed by its name, or returns the existing child.
     */
    public StaticItem createItem(String name)
    {
        synchronized (this) {
            StaticItem existing = lookup(name);
            if (existing != null) {
                return existing;
            }
            return new WebOther(this, name, MIMEManager.getDefault().getType(name, false));
        }
    }

    /** @return the default page of the directory, or null */
    public synchronized StaticItem getDefaultPage()
    {
        for (StaticItem item : children) {
            if (!(item instanceof WebDirectory) && item.getData(DEFAULT) != null) {
                return item;
            }
        }
        Object name = getData(DEFAULTPAGE);
        if (name instanceof AuxString) {
            StaticItem item = lookup(((AuxString) name).getValue());
            if (item != null) {
                return item;
            }
        } else if (name instanceof String) {
            StaticItem item = lookup((String) name);
            if (item != null) {
                return item;
            }
        }
        StaticItem item = lookup("");
        return (item instanceof WebDirectory) ? null : item;
    }

    /** @return the name a copy of the default page is stored under */
    public String createDefaultPageName()
    {
        StaticItem page = getDefaultPage();
        if (page != null && page.getName().length() > 0) {
            return page.getName();
        }
        Object name = getData(DEFAULTPAGE);
        if (name instanceof AuxString) {
            return ((AuxString) name).getValue();
        }
        if (name instanceof String && ((String) name).length() > 0) {
            return (String) name;
        }
        return NL_DEFAULT_PAGE_NAME;
    }

    /** @return a file name for this directory with a suffix, unique among the children */
    public String createPage(String suffix)
    {
        String base = (getName().length() == 0) ? "index" : getName();
        String candidate = base + suffix;
        int i = 1;
        while (lookup(candidate) != null) {
            candidate = base + "_" + i + suffix;
            i++;
        }
        return candidate;
    }

    /**
     * Finds the item at a path of segments below this directory.
     * @return the item, or null
     */
    public StaticItem restore(String[] path, int idx)
    {
        if (idx >= path.length) {
            return this;
        }
        StaticItem item = lookup(path[idx]);
        if (item == null) {
            return null;
        }
        if (idx == path.length - 1) {
            return item;
        }
        if (item instanceof WebDirectory) {
            return ((WebDirectory) item).restore(path, idx + 1);
        }
        return null;
    }

    // ------------------------------------------------------------------ enumeration

    /** @return every item below this directory that is not a directory, depth first */
    public Enumeration<StaticItem> elements()
    {
        return elements(null);
    }

    /** @return every item below this directory that is not a directory and is published to a target */
    public Enumeration<StaticItem> elements(TargetLocation t)
    {
        Vector<StaticItem> v = new Vector<StaticItem>();
        for (Enumeration<StaticItem> e = allElements(t); e.hasMoreElements();) {
            StaticItem item = e.nextElement();
            if (!(item instanceof WebDirectory)) {
                v.addElement(item);
            }
        }
        return v.elements();
    }

    /** @return every item below this directory, depth first, directories included */
    public Enumeration<StaticItem> allElements()
    {
        return allElements(null);
    }

    /** @return every item below this directory that is published to a target */
    public Enumeration<StaticItem> allElements(TargetLocation t)
    {
        return new WebEnumerator(this, t);
    }

    /**
     * Sorts the children of this directory and of every directory below.
     */
    public void sort(final Sorter sorter)
    {
        synchronized (this) {
            Collections.sort(children, new Comparator<StaticItem>() {
                public int compare(StaticItem a, StaticItem b) {
                    return sorter.compare(a, b);
                }
            });
        }
        for (StaticItem item : getChildren()) {
            if (item instanceof WebDirectory) {
                ((WebDirectory) item).sort(sorter);
            }
        }
    }

    /**
     * Removes items marked for erasing (a refresh found them gone), items that were never loaded
     * and directories left empty.
     * @param killEmpty remove empty directories
     * @param killUnloaded remove untested items that were not added by hand
     * @param listener told about each removed item, may be null
     */
    public void cleanTemps(boolean killEmpty, boolean killUnloaded, EraseListener listener)
    {
        for (StaticItem item : getChildren()) {
            if (item.getData(ERASE) != null) {
                erase(item, listener);
            } else if (item instanceof WebDirectory) {
                WebDirectory dir = (WebDirectory) item;
                dir.cleanTemps(killEmpty, killUnloaded, listener);
                if (killEmpty && dir.size() == 0 && dir.getData(MANUALLY_ADDED) == null) {
                    erase(dir, listener);
                }
            } else {
                if (killUnloaded) {
                    AuxDataVector scripts = item.getScriptArgs();
                    if (scripts != null) {
                        for (AuxData data : scripts.getCopy()) {
                            ScriptItem si = (ScriptItem) data;
                            if (si.isUntested()) {
                                item.removeScriptItem(si);
                                if (listener != null) {
                                    listener.erase(si);
                                }
                            }
                        }
                    }
                    if (item.isUntested() && item.getData(MANUALLY_ADDED) == null
                        && item.getTotalScriptItems() == 0) {
                        erase(item, listener);
                    }
                }
            }
        }
    }

    private void erase(StaticItem item, EraseListener listener)
    {
        remove(item);
        if (listener != null) {
            listener.erase(item);
        }
    }

    // ------------------------------------------------------------------ locking

    /**
     * Locks the directory for the current thread; waits while another thread holds it.
     */
    public synchronized void lock()
    {
        Thread me = Thread.currentThread();
        while (lockOwner != null && lockOwner != me) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        lockOwner = me;
        lockCount++;
    }

    public synchronized void unlock()
    {
        if (lockOwner == Thread.currentThread() && --lockCount <= 0) {
            lockCount = 0;
            lockOwner = null;
            notifyAll();
        }
    }

    /**
     * Refreshes the display of this directory in the console's site tree.
     */
    public void refreshPath(WebtoolConsole console)
    {
        iconStateChanged();
    }

    // ------------------------------------------------------------------ visiting and tools

    public void accept(WebSiteVisitor visitor)
    {
        visitor.dirAction(this);
        for (StaticItem item : getChildren()) {
            item.accept(visitor);
        }
    }

    public boolean iterate(Tool tool, BatchContext batchContext, Context context) throws InterruptedException
    {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        boolean ret = ToolUtil.isSuccess(tool, this, batchContext, context);
        for (StaticItem child : getChildren()) {
            boolean success;
            if (tool.wrapBatchUsable(child)) {
                success = ToolUtil.isSuccess(tool, new BatchWrapper(child), batchContext, context);
            } else if (batchContext.isRecursive() || !(child instanceof WebDirectory)) {
                success = child.iterate(tool, batchContext, context);
            } else {
                success = ToolUtil.isSuccess(tool, child, batchContext, context);
            }
            if (!success) {
                ret = false;
            }
        }
        return ret;
    }

    public boolean hasNestedItems()
    {
        return size() > 0;
    }

    public boolean contains(ToolUsable usable, boolean recurse)
    {
        for (StaticItem child : getChildren()) {
            if (child == usable || child.contains(usable, recurse)) {
                return true;
            }
            if (recurse && child instanceof WebDirectory && ((WebDirectory) child).contains(usable, true)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ serialization

    protected void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        super.writeExternal(out, cache);
        Vector<StaticItem> v = getChildren();
        out.startList("children", v.size());
        for (StaticItem item : v) {
            out.prepareForListItem();
            item.writeOn(out, cache);
        }
        out.endList();
    }

    protected int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = super.readExternal(in, cache);
        int size = in.startList("children");
        for (int i = 0; i < size; i++) {
            in.prepareForListItem();
            StaticItem.readFrom(this, in, cache);
        }
        in.endList();
        return version;
    }
}

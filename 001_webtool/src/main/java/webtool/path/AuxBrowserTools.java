/*
 * Holds the tools a browser item runs: an optional method run before the item and one run after
 * it, and a list of action tools. Each method has an on/off flag and a flag saying whether its
 * failure ends the path; the actions share a single on/off flag. Every tool stored through a
 * setter, or read back from a stream, gets this object as its parent branch. The data-source calls
 * fan out to all stored tools, enabled or not. readExternal reads the fields in the order
 * writeExternal writes them, so the two must change together.
 */
package webtool.path;

import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.tool.Tool;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.scripting.MethodTool;
import webtool.site.AuxData;

/**
 * The tools of a browser item: a method run before and one run after the
 * item is loaded (each may stop the path when it fails), and actions (tools)
 * applied to the page.
 */
public class AuxBrowserTools implements AuxData, RelocatableBranch
{
    /**
     * A stream carrying any other version is rejected by readExternal with UnsupportedVersion.
     */
    private static final int VERSION = 1;

    private MethodTool runBefore;
    private boolean useRunBefore;
    private boolean beforeTerminates;
    private MethodTool runAfter;
    private boolean useRunAfter;
    private boolean afterTerminates;
    private Vector<Tool> actions = new Vector<Tool>();
    private boolean useActions;
    private Branch parent;

    public AuxBrowserTools()
    {
    }

    public MethodTool getRunBeforeMethod()
    {
        return runBefore;
    }

    public boolean useRunBeforeMethod()
    {
        // A method counts as in use only when its flag is on and a tool is set, so a true flag
        // with a null tool still reports false.
        return useRunBefore && runBefore != null;
    }

    public void setRunBeforeMethod(MethodTool tool, boolean use)
    {
        // The flag is stored even when the tool is null; a non-null tool is made a child branch of
        // this object.
        runBefore = tool;
        useRunBefore = use;
        if (tool != null) {
            tool.setParentBranch(this);
        }
    }

    public MethodTool getRunAfterMethod()
    {
        return runAfter;
    }

    public boolean useRunAfterMethod()
    {
        return useRunAfter && runAfter != null;
    }

    public void setRunAfterMethod(MethodTool tool, boolean use)
    {
        runAfter = tool;
        useRunAfter = use;
        if (tool != null) {
            tool.setParentBranch(this);
        }
    }

    public boolean getBeforeMethodTerminatesPath()
    {
        return beforeTerminates;
    }

    public void setBeforeMethodTerminatesPath(boolean b)
    {
        beforeTerminates = b;
    }

    public boolean getAfterMethodTerminatesPath()
    {
        return afterTerminates;
    }

    public void setAfterMethodTerminatesPath(boolean b)
    {
        afterTerminates = b;
    }

    /** @return the actions (tools) of the item */
    public Vector getActions()
    {
        // Returns a copy, so a caller can change the returned vector without touching the stored
        // actions.
        return new Vector<Tool>(actions);
    }

    public boolean hasActions()
    {
        return !actions.isEmpty();
    }

    public boolean useActions()
    {
        // Differs from hasActions: returning true needs both a non-empty list and the flag
        // switched on.
        return useActions && !actions.isEmpty();
    }

    /** @return the actions to apply, none when actions are switched off */
    public Iterator getEnabledActions()
    {
        // Yields an iterator over a copy of the list when the flag is on, even if the list is
        // empty, and an empty iterator otherwise.
        return useActions ? new Vector<Tool>(actions).iterator() : new Vector<Tool>().iterator();
    }

    public void setActions(Enumeration e, boolean use)
    {
        // Replaces the whole list. Each element must be a Tool or the cast throws
        // ClassCastException; that leaves actions holding only the elements before it, with
        // useActions unchanged.
        actions = new Vector<Tool>();
        while (e.hasMoreElements()) {
            Tool t = (Tool) e.nextElement();
            t.setParentBranch(this);
            actions.addElement(t);
        }
        useActions = use;
    }

    /** @return true if a method or actions are in use */
    public boolean useTools()
    {
        return useRunBeforeMethod() || useRunAfterMethod() || useActions();
    }

    /** @return true if a failure of a tool ends the path */
    public boolean stopOnError(Tool tool)
    {
        // Matched by identity, not equals; any other tool, including every action, never stops the
        // path.
        if (tool == runBefore) {
            return beforeTerminates;
        }
        if (tool == runAfter) {
            return afterTerminates;
        }
        return false;
    }

    // --- data sources ---

    private Vector<Tool> allTools()
    {
        // Actions come first, then the before and after methods when set; disabled tools are
        // included, so renames and visitors reach every stored tool.
        Vector<Tool> v = new Vector<Tool>(actions);
        if (runBefore != null) {
            v.addElement(runBefore);
        }
        if (runAfter != null) {
            v.addElement(runAfter);
        }
        return v;
    }

    public void addDataSources(TopBatchContext context)
    {
        for (Tool t : allTools()) {
            t.addDataSources(context);
        }
    }

    public void dataSourceNameChanged(String oldName, String newName)
    {
        for (Tool t : allTools()) {
            t.dataSourceNameChanged(oldName, newName);
        }
    }

    public void acceptVisitor(DataSourceUserVisitor visitor)
    {
        for (Tool t : allTools()) {
            t.acceptVisitor(visitor);
        }
    }

    public Branch getParentBranch()
    {
        return parent;
    }

    public void setParentBranch(Branch parent)
    {
        this.parent = parent;
    }

    // --- serialization ---

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        // A presence flag precedes each optional method, so readExternal knows whether a tool
        // follows it.
        out.writeBoolean(runBefore != null, "hasBefore");
        if (runBefore != null) {
            runBefore.writeOn(out);
        }
        out.writeBoolean(useRunBefore, "useBefore");
        out.writeBoolean(beforeTerminates, "beforeTerminates");
        out.writeBoolean(runAfter != null, "hasAfter");
        if (runAfter != null) {
            runAfter.writeOn(out);
        }
        out.writeBoolean(useRunAfter, "useAfter");
        out.writeBoolean(afterTerminates, "afterTerminates");
        // The list header carries the count that readExternal loops over; each item is preceded by
        // prepareForListItem on both sides.
        out.startList("action", actions.size());
        for (Tool t : actions) {
            out.prepareForListItem();
            t.writeOn(out);
        }
        out.endList();
        out.writeBoolean(useActions, "useActions");
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        // Any version other than VERSION throws before a field is read, so a failed read leaves
        // the earlier field values in place.
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        // Tool.readFrom is given this object as parent; the cast throws ClassCastException if the
        // stored tool is not a MethodTool.
        runBefore = in.readBoolean("hasBefore") ? (MethodTool) Tool.readFrom(in, this) : null;
        useRunBefore = in.readBoolean("useBefore");
        beforeTerminates = in.readBoolean("beforeTerminates");
        runAfter = in.readBoolean("hasAfter") ? (MethodTool) Tool.readFrom(in, this) : null;
        useRunAfter = in.readBoolean("useAfter");
        afterTerminates = in.readBoolean("afterTerminates");
        actions = new Vector<Tool>();
        int n = in.startList("action");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            actions.addElement(Tool.readFrom(in, this));
        }
        in.endList();
        // Read last to match writeExternal, where the flag follows the list.
        useActions = in.readBoolean("useActions");
        return version;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        // This object is filled in place by readExternal; load itself reads nothing and returns
        // null.
        return null;
    }

    public boolean isTransient()
    {
        return false;
    }
}

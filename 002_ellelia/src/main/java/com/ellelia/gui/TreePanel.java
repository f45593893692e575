/*
 * Hosts an editable tree of OutputMutableTreeNode objects and keeps the on-screen tree, tool
 * listeners and name uniqueness in step with it. Subclasses call init with a root node, which
 * builds the ActiveTree, its selection handling and its scroll panel. addTool then places a node
 * under the root or under a group node for its descriptor, and refreshes the view. The counter
 * updating is shared by updateTree, checkForCycles, checkForCycle and the disable/enable pair:
 * while it is above zero, refreshes and cycle checks are skipped. Cycle results are stored in each
 * node's cycle flag, which isOkToClose reads.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.help.HelpCallback;
import com.ellelia.help.HelpProvider;
import com.ellelia.swing.SwingUtil;
import com.ellelia.swing.TreeSnapshot;
import com.ellelia.swing.TreeUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.NamedObjectReference;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.UniqueNameProvider;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Custom GUI panel using an ActiveTree.
 */
public abstract class TreePanel extends PreferencesPanel implements NamedObjectProvider, Branch, HelpProvider {
    // NON-NLS-START
    private static final String NL_CENTER = "Center";
    // NON-NLS-END

    protected ActiveTree toolTree;
    /**
     * Set by init and null before it, so any method that walks the tree must not run until init
     * has been called.
     */
    protected OutputMutableTreeNode root;

    /**
     * The same instance goes to every control built by createControl, so each name check sees
     * every object this panel provides.
     */
    protected UniqueNameProvider nameProvider;

    /**
     * Built around this panel; checkForCycle asks it for a cycle through one node and gets null or
     * a stack holding the path.
     */
    protected TreePathFinder cycleFinder;

    /**
     * Determines whether tools should be grouped under their descriptors.
     */
    protected boolean allowGrouping;

    /**
     * Simple mechanism to assign unique IDs to nodes.
     */
    protected int id = 0;

    /**
     * Set to non-zero during times when the tree should not be updated.
     */
    protected int updating = 0;

    /**
   * Listeners for when nodes added/removed.
   */
    Vector listeners;

    public TreePanel(LayoutManager layout) {
        super(layout);
        allowGrouping = true;
        this.cycleFinder = new TreePathFinder(this);
        // The default clash rules are widened: two tools that areEquivalentTools links as a node's
        // original and modified copy do not count as a clash. This means editing a tool does not
        // flag its own earlier name as taken.
        this.nameProvider = new UniqueNameProvider(this) {
            protected boolean ignore(NamedObject nob1, NamedObject nob2) {
                if (super.ignore(nob1, nob2)) {
                    return true;
                }
                if (nob1 instanceof Tool && nob2 instanceof Tool) {
                    Tool tool1 = (Tool)nob1;
                    Tool tool2 = (Tool)nob2;
                    if (areEquivalentTools(tool1, tool2)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * updating is raised for the whole setup, so refreshes or cycle checks set off while the tree
     * is being built do nothing. toolTree must exist before addTree, because addTree wraps it in a
     * viewport.
     */
    protected void init(OutputMutableTreeNode root)
    {
        this.updating++;
        this.root = root;
        this.toolTree = createActiveTree(root);
        this.toolTree.setCellRenderer(new ReferenceIndicatingRenderer());
        addTreeSelectionListener();

        // The callback asks getHelp on each request, so the help id follows whatever is selected
        // at that moment.
        App.setHelp(addTree(), new HelpCallback() {
            public String getID() {
                return TreePanel.this.getHelp();
            }
        });

        this.updating--;

        TreeUtil.expand(this.toolTree);
    }

    /**
     * Allow custom behavior whenever a tree node is selected.
     */
    protected abstract void addTreeSelectionListener();

    public Branch getParentBranch() {
        return App.getApp();
    }

    public ActiveTree createActiveTree(OutputMutableTreeNode root) {
        return new ActiveTree(root);
    }

    public ActiveTree getTree() {
        return toolTree;
    }

    public DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel)toolTree.getModel();
    }

    public OutputMutableTreeNode getRoot() {
        return root;
    }

    /**
     * Every node, root included, applies its pending edits before one refresh, so the view shows
     * the applied names.
     */
    public void apply() {
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements(); ) {
            OutputMutableTreeNode child = (OutputMutableTreeNode)e.nextElement();
            child.apply();
        }

        updateTree();
    }

    /**
     * Only nodes whose control is a ToolControl revert a name; other nodes are left as they are.
     */
    public void undoNameChanges() {
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements(); ) {
            OutputMutableTreeNode child = (OutputMutableTreeNode)e.nextElement();
            Component ctrl = child.getControl();
            if (ctrl instanceof ToolControl) {
                ToolControl tc = (ToolControl)ctrl;
                tc.undoNameChange();
            }
        }
    }

    protected abstract JPanel createTreePanel();

    /**
     * The scroll pane goes in the Center slot of the subclass panel. Its preferred width is 200
     * and its minimum is 150, while the height is held at 300. The panel is returned so that init
     * can attach help to it.
     */
    protected JPanel addTree() {
        JPanel panel = createTreePanel();

        JScrollPane pane = new JScrollPane();
        pane.setViewport(new GradientViewport(toolTree));
        pane.setPreferredSize(new Dimension(200, 300));
        pane.setMinimumSize(new Dimension(150, 300));
        panel.add(NL_CENTER, pane);

        return panel;
    }

    /**
     * Runs only when updating is 0, and raises it while working, so nested calls made during the
     * refresh return at once. The work runs through invokeAndWait: it records the expansion state,
     * refreshes each node's named object, reports a structure change, then restores the expansion
     * and the selection. Interrupts and invocation failures are logged, and the counter is still
     * lowered afterward.
     */
    public void updateTree() {
        if (updating == 0) {
            updating++;

            try {
                SwingUtil.invokeAndWait(new Runnable() {
                    public void run() {
                        TreeSnapshot snap = TreeUtil.makeSnapshot(toolTree);

                        // Refresh the named objects of all nodes
                        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements(); ) {
                            OutputMutableTreeNode node = (OutputMutableTreeNode)e.nextElement();
                            node.refreshNamedObject();
                        }

                        // The selection is read before the structure change, which can drop it, so
                        // that it can be set again afterward.
                        TreePath path = toolTree.getSelectionPath();
                        getTreeModel().nodeStructureChanged(root);
                        TreeUtil.applySnapshot(toolTree, snap);
                        toolTree.setSelectionPath(path);
                    }
                });
            } catch (InterruptedException ie) {
                AppLogger.logException(ie);
            } catch (InvocationTargetException ite) {
                AppLogger.logException(ite);
            }

            updating--;
        }
    }

    public abstract void clear();

    /**
     * The shared name provider goes to the control when it is a NamedObjectControl, and to its
     * tool control when it provides a non-null one. A null result from the factory is returned
     * unchanged.
     */
    public Component createControl(ControlFactory factory, String title) {
        Component ret = factory.createControl();

        if (ret != null) {
            if (ret instanceof NamedObjectControl) {
                NamedObjectControl control = (NamedObjectControl)ret;
                control.setUniqueNameProvider(nameProvider);
            }

            if (ret instanceof ToolControlProvider) {
                ToolControlProvider provider = (ToolControlProvider)ret;
                ToolControl control = provider.getToolControl();
                if (control != null) {
                    control.setUniqueNameProvider(nameProvider);
                }
            }
        }

        return ret;
    }

    /**
     * A null tool is ignored. Grouping needs all three of allowGrouping, App.groupRelatedTools()
     * and a non-singleton tool. For example, two such tools with one descriptor end up as two
     * children of a single group node. That group node is created on first use, and it takes
     * descriptor.toString() as its id instead of a counter value.
     */
    public void addTool(Tool tool) {
        if (tool == null) {
            return;
        }

        OutputMutableTreeNode newNode = createNode(tool);

        // Group non-singleton tools under their descriptor when allowed
        if (allowGrouping && App.groupRelatedTools() && !tool.isSingleton()) {
            ToolDescriptor descriptor = tool.getDescriptor();
            OutputMutableTreeNode cat = getGroup(descriptor);
            if (cat == null) {
                cat = createNode(descriptor, descriptor.toString());
                root.add(cat);
            }
            cat.add(newNode);
        } else {
            root.add(newNode);
        }

        // The refresh happens before selecting the new node, and listeners are told last.
        updateTree();
        toolTree.setSelectionPath(new TreePath(newNode.getPath()));

        addedTool(tool);
    }

    /**
     * The ids come from the panel's counter, so the first nodes get "0", "1" and so on; createNode
     * also adds each node's outputs.
     */
    public final OutputMutableTreeNode createNode(Object src) {
        return createNode(src, getNewIdentifier());
    }

    protected OutputMutableTreeNode createNode(Object src, String id) {
        OutputMutableTreeNode node = new OutputMutableTreeNode(src, this, id);
        node.addOutputs();
        return node;
    }

    /**
     * src must not be null. The search is breadth-first, so the shallowest match wins. A node
     * matches when src equals its new or current user object. Failing that, a node matches by name
     * when src and the node's new user object are both NamedObjects and neither is a
     * NamedObjectReference.
     */
    public OutputMutableTreeNode findNode(Object src) {
        String key = null;
        if (src instanceof NamedObject && !(src instanceof NamedObjectReference)) {
            key = ((NamedObject)src).getName();
        }
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
            OutputMutableTreeNode node = (OutputMutableTreeNode)e.nextElement();
            Object obj = node.newUserObject();
            if (src.equals(obj) || src.equals(node.getUserObject())) {
                return node;
            }
            if (key != null && obj instanceof NamedObject && !(obj instanceof NamedObjectReference)) {
                NamedObject no = (NamedObject)obj;
                if (key.equals(no.getName())) {
                    return node;
                }
            }
        }
        return null;
    }

    public UniqueNameProvider getUniqueNameProvider() {
        return nameProvider;
    }

    /**
     * The flags are reset and a full check runs; the panel may close only if no node ended up
     * flagged.
     */
    public boolean isOkToClose() {
        clearCycles();
        checkForCycles();

        return !hasCycles();
    }

    /**
     * Returns false without checking while updates are suspended. If no cycle is found, only this
     * node's flag is cleared. On a cycle, the node and every tree node on the path are flagged and
     * one message is shown. A node that is already flagged returns true with no new message until
     * the flags are cleared.
     */
    public boolean checkForCycle(OutputMutableTreeNode node) {
        if (updating > 0) {
            return false;
        }

        Stack path = cycleFinder.findCycle(node);
        if (path == null) {
            node.cycle = false;
        } else if (!node.cycle) {
            node.cycle = true;
            for (Iterator p = path.iterator(); p.hasNext(); ) {
                Object obj = p.next();
                if (obj instanceof OutputMutableTreeNode) {
                    OutputMutableTreeNode child = (OutputMutableTreeNode)obj;
                    child.cycle = true;
                }
            }

            AppLogger.showMessage(GuiConstants.get("the.object.is.in.a.cyclical.graph.compound", new Object[] { node }), // NON-NLS
                                  0);
        }

        return node.cycle;
    }

    protected void clearCycles() {
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
            OutputMutableTreeNode node = (OutputMutableTreeNode)e.nextElement();
            node.cycle = false;
        }
    }

    protected boolean hasCycles() {
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
            OutputMutableTreeNode node = (OutputMutableTreeNode)e.nextElement();
            if (node.cycle) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only leaves are checked, in tree order. A root that is itself a leaf is skipped while it is
     * hidden, and the walk stops at the first leaf found in a cycle. The refreshes before and
     * after bring the names and the drawn flags up to date.
     */
    public void checkForCycles() {
        if (updating > 0) {
            return;
        }

        updateTree();

        OutputMutableTreeNode node = (OutputMutableTreeNode)root.getFirstLeaf();
        if (node == root && !toolTree.isRootVisible()) {
            node = (OutputMutableTreeNode)node.getNextLeaf();
        }
        while (node != null) {
            if (checkForCycle(node)) {
                break;
            }
            node = (OutputMutableTreeNode)node.getNextLeaf();
        }

        updateTree();
    }

    /**
     * Returns a unique ID for this tree.
     * The default implementation returns a sequential integer.
     */
    protected final String getNewIdentifier() {
        // Post-increment means the first call returns "0" and the next returns "1"; the count is
        // kept per panel.
        return Integer.toString(id++);
    }

    /**
     * Returns an iterator over all objects in the tree that can be referenced,
     * sorted by name ignoring case.
     */
    public final Iterator<NamedObject> getNamedObjects() {
        // Sorting uses compareToIgnoreCase, so every collected object must have a non-null name.
        SortableVector<NamedObject> namedObjects = getNamedObjectsVector();
        namedObjects.sort(new Sorter<NamedObject>() {
            public int compare(NamedObject a, NamedObject b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return namedObjects.iterator();
    }

    /**
     * Collects only two levels: the root's new user object, each direct child's user object, and
     * the children of descriptor group nodes. Reassigning node inside the inner loop does not
     * disturb the outer enumeration.
     */
    protected SortableVector<NamedObject> getNamedObjectsVector() {
        SortableVector<NamedObject> namedObjects = new SortableVector<NamedObject>();
        if (root.newUserObject() instanceof NamedObject) {
            namedObjects.add((NamedObject)root.newUserObject());
        }
        for (Enumeration e = root.children(); e.hasMoreElements(); ) {
            OutputMutableTreeNode node = (OutputMutableTreeNode)e.nextElement();
            Object source = node.getUserObject();
            if (source instanceof NamedObject) {
                namedObjects.add((NamedObject)source);
            }
            if (source instanceof ToolDescriptor) {
                for (Enumeration f = node.children(); f.hasMoreElements(); ) {
                    node = (OutputMutableTreeNode)f.nextElement();
                    source = node.getUserObject();
                    if (source instanceof NamedObject) {
                        namedObjects.add((NamedObject)source);
                    }
                }
            }
        }
        return namedObjects;
    }

    /**
     * The list is created on first use, and duplicates are kept, so a listener added twice is told
     * twice.
     */
    public void addToolChangeListener(ToolChangeListener listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.add(listener);
    }

    protected void addedTool(Tool tool) {
        if (listeners != null) {
            for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                ToolChangeListener listener = (ToolChangeListener)i.next();
                listener.addedTool(tool);
            }
        }
    }

    /**
     * Only tool nodes lead to a notification; descriptor nodes produce none here.
     */
    public void added(OutputMutableTreeNode node) {
        Object source = node.getUserObject();
        if (source instanceof Tool) {
            addedTool((Tool)source);
        } else if (source instanceof ToolDescriptor) {
        }
    }

    protected void removedTool(Tool tool) {
        if (listeners != null) {
            for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                ToolChangeListener listener = (ToolChangeListener)i.next();
                listener.removedTool(tool);
            }
        }
    }

    protected void removedToolDescriptor(ToolDescriptor descriptor) {
        if (listeners != null) {
            for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                ToolChangeListener listener = (ToolChangeListener)i.next();
                listener.removedToolDescriptor(descriptor);
            }
        }
    }

    /**
     * Unlike added, a removed descriptor node is reported to listeners as well.
     */
    protected void removed(OutputMutableTreeNode node) {
        Object source = node.getUserObject();
        if (source instanceof Tool) {
            removedTool((Tool)source);
        } else if (source instanceof ToolDescriptor) {
            removedToolDescriptor((ToolDescriptor)source);
        }
    }

    /**
     * Returns true if either one is the modified tool of the other.
     **/
    public boolean areEquivalentTools(Tool tool1, Tool tool2) {
        // Compares by reference in both directions, so argument order does not matter; the first
        // matching node ends the search.
        boolean result = false;

        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
            OutputMutableTreeNode node = (OutputMutableTreeNode)e.nextElement();
            if (node.getModifiedTool() == tool1 && node.getUserObject() == tool2) {
                result = true;
                break;
            } else if (node.getModifiedTool() == tool2 && node.getUserObject() == tool1) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Looks only at the root's direct children and compares with equals; each child's user object
     * must be non-null.
     */
    public OutputMutableTreeNode getGroup(ToolDescriptor descriptor) {
        for (Enumeration e = root.children(); e.hasMoreElements(); ) {
            OutputMutableTreeNode node = (OutputMutableTreeNode)e.nextElement();
            Object obj = node.getUserObject();
            if (obj.equals(descriptor)) {
                return node;
            }
        }

        return null;
    }

    /**
     * Defers all updating of the tree until enableUpdating is called.
     */
    public void disableUpdating() {
        // Calls nest: each call needs its own matching enableUpdating before refreshes resume.
        updating++;
    }

    /**
     * Enables updating of the tree.
     */
    public void enableUpdating() {
        updating--;
    }

    /**
     * True as soon as any node holds a reference whose target resolves to null.
     */
    protected boolean hasUnresolvedReferences() {
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
            OutputMutableTreeNode node = (OutputMutableTreeNode)e.nextElement();
            Object obj = node.getUserObject();
            if (obj instanceof NamedObjectReference) {
                NamedObjectReference ref = (NamedObjectReference)obj;
                if (ref.getNamedObject() == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the control associated with the current selection, if any.
     */
    public Component getCurrentControl() {
        // Uses the last node of the selection path; with nothing selected the result is null.
        TreePath path = toolTree.getSelectionPath();
        Component control = null;
        if (path != null) {
            OutputMutableTreeNode lastNode = (OutputMutableTreeNode)path.getLastPathComponent();
            control = lastNode.getControl();
        }
        return control;
    }

    /**
     * Returns the default help ID to use if no help is associated with the
     * current control.
     */
    protected String getDefaultHelp() {
        return null;
    }

    /**
     * When the control is a HelpProvider, its answer replaces the default even if that answer is
     * null.
     */
    public String getHelp() {
        Component ctrl = getCurrentControl();
        String help = getDefaultHelp();
        if (ctrl instanceof HelpProvider) {
            HelpProvider provider = (HelpProvider)ctrl;
            help = provider.getHelp();
        }
        return help;
    }

    public String toString() {
        return getName();
    }

    /**
     * The tree's popup menu is switched along with its enabled state.
     */
    public void setEnabled(boolean enb) {
        this.toolTree.setEnabled(enb);
        this.toolTree.setPopup(enb);
    }
}

/*
 * Displays a rule fragment as a fully expanded JTree inside a scroll pane. refreshViewer builds a
 * new tree model from the fragment's components, wrapping each component's RuleComponentUI in a
 * tree node. The selection and scroll methods find rows by looking for that same UI object.
 * Changes go through ruleFragmentChanged, which rebuilds the tree and reports to the manager. Undo
 * actions pile up on a stack that undo pops and close clears.
 */
package wizard.rule.gui;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.ellelia.gui.ResultWindow;

import wizard.node.NodeDictionary;
import wizard.rule.OutputComponent;
import wizard.rule.RuleComponent;
import wizard.rule.RuleFragment;
import wizard.rule.UndoAction;

/**
 * Shows the component tree of a rule as a tree, with a selection and an undo stack.
 */
public class RuleViewer implements FragmentViewer {

    protected RuleViewerManager manager;
    protected DefaultRuleViewerUI ui;
    protected RuleFragment fragment;
    /**
     * Starts with an empty root; every refresh replaces the model, so rows built earlier are gone.
     */
    protected final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
    protected final JScrollPane scrollPane = new JScrollPane(tree);
    protected final Stack<UndoAction> undoActions = new Stack<UndoAction>();
    protected ResultWindow resultWindow;

    public RuleViewer(RuleViewerManager manager, DefaultRuleViewerUI ui, RuleFragment fragment) {
        this.manager = manager;
        this.ui = ui;
        this.fragment = fragment;
        if (ui != null) {
            // Registers this viewer with its look before the first refresh, which reads the look's
            // font and showOutputs setting.
            ui.setViewer(this);
        }
        refreshViewer();
    }

    /** The Swing component that shows the rule. */
    public JComponent getComponent() {
        return scrollPane;
    }

    public RuleFragment getRuleFragment() {
        return fragment;
    }

    public void setRuleFragment(RuleFragment fragment) {
        this.fragment = fragment;
        ruleFragmentChanged();
    }

    public NodeDictionary getDictionary() {
        return fragment == null ? null : fragment.getDictionary();
    }

    public void setResultWindow(ResultWindow window) {
        this.resultWindow = window;
    }

    public ResultWindow getResultWindow() {
        return resultWindow;
    }

    /** Rebuilds the tree and tells the manager, after the rule changed. */
    public void ruleFragmentChanged() {
        refreshViewer();
        if (manager != null) {
            manager.updateRuleStatus(this);
        }
    }

    public void refreshViewer() {
        refreshViewer(false);
    }

    /** Rebuilds the tree from the fragment; with resize, also re-lays out the view. */
    public void refreshViewer(boolean resize) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(
            fragment == null ? "" : String.valueOf(fragment.getRule() == null ? "" : fragment.getRule().getMetaData().getHeader()));
        if (fragment != null) {
            addChildren(root, fragment);
        }
        tree.setModel(new DefaultTreeModel(root));
        // getRowCount grows as rows expand, because each expanded node's children become rows
        // right after it, so this one pass opens every level.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        if (ui != null) {
            // The font is set on each rebuild so that a changed font size shows.
            tree.setFont(ui.getFont());
        }
        if (resize) {
            scrollPane.revalidate();
        }
        scrollPane.repaint();
    }

    private void addChildren(DefaultMutableTreeNode node, RuleComponent c) {
        // When outputs are hidden, an OutputComponent is skipped together with all its children.
        boolean showOutputs = ui == null || ui.getUIProperties().getShowOutputs();
        for (Enumeration<RuleComponent> e = c.getChildren(); e.hasMoreElements(); ) {
            RuleComponent child = e.nextElement();
            if (!showOutputs && child instanceof OutputComponent) {
                continue;
            }
            RuleComponentUI cui = child.getUI();
            cui.refresh();
            // The node holds the component's own UI object, which findPath later matches by
            // identity.
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(cui);
            node.add(n);
            addChildren(n, child);
        }
    }

    private TreePath findPath(RuleComponentUI cui) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements(); ) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
            // Compared by identity, so only the UI object of a component now in the tree matches;
            // a hidden output or a component outside the fragment gives null.
            if (n.getUserObject() == cui) {
                return new TreePath(n.getPath());
            }
        }
        return null;
    }

    public void clearCurrentSelections() {
        tree.clearSelection();
    }

    /** Adds the component to the selection; with scroll, shows it too. */
    public void addCurrentSelection(RuleComponentUI cui, boolean scroll) {
        TreePath path = findPath(cui);
        if (path != null) {
            // Adds to the current selection rather than replacing it, as scrollComponentToTop
            // does; an unknown component is ignored.
            tree.addSelectionPath(path);
            if (scroll) {
                tree.scrollPathToVisible(path);
            }
        }
    }

    public boolean isComponentInView(RuleComponentUI cui) {
        TreePath path = findPath(cui);
        if (path == null) {
            return false;
        }
        Rectangle bounds = tree.getPathBounds(path);
        // True only when the whole row lies in the visible area; a partly visible row counts as
        // out of view.
        return bounds != null && tree.getVisibleRect().contains(bounds);
    }

    public void scrollComponentToTop(RuleComponentUI cui, boolean select) {
        TreePath path = findPath(cui);
        if (path == null) {
            return;
        }
        Rectangle bounds = tree.getPathBounds(path);
        if (bounds != null) {
            Rectangle visible = tree.getVisibleRect();
            // Asks for a viewport-sized rectangle starting at the row, so the view scrolls until
            // the row is at the top, as far as the tree's height allows.
            tree.scrollRectToVisible(new Rectangle(bounds.x, bounds.y, visible.width, visible.height));
        }
        if (select) {
            tree.setSelectionPath(path);
        }
    }

    public void addUndoAction(UndoAction action) {
        undoActions.push(action);
    }

    /** Undoes the last change, if any. */
    public boolean undo() {
        if (undoActions.isEmpty()) {
            return false;
        }
        // Last in, first out: the most recent change is reverted first, and false means there was
        // nothing to undo.
        undoActions.pop().fire();
        return true;
    }

    /** Whether the viewer may close now. */
    public boolean isReadyToClose() {
        return true;
    }

    public void close() {
        // After close nothing can be undone, and the manager is told to release this viewer's
        // unnamed file name.
        undoActions.clear();
        if (manager != null) {
            manager.releaseUnnamedFileName(this);
        }
    }
}

/*
 * Builds and shows a context menu for a dictionary tree. A trigger calls actionPerformed, which
 * asks createPopupMenu for the items. That method reads the selected AnyNode through
 * getSelectedNode, and this class adds only a disabled line with its description. The flags, the
 * wizard and the context are protected, so subclasses that override createPopupMenu can read them.
 */
package wizard.rule.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.ellelia.gui.ActiveTree;

import webtool.app.WebtoolConstants;
import webtool.gui.NewFileWizard;
import wizard.autocreate.AutoCreationContext;
import wizard.node.AnyNode;
import wizard.node.NodeDictionary;

/**
 * Shows the popup menu of a dictionary tree: the selected node's description and, where
 * allowed, creating a rule from a sample. Subclasses add items in createPopupMenu.
 */
public class DictionaryPopupListener implements ActionListener {

    protected static final String STR_AUTO_CREATE = WebtoolConstants.get("auto.create");
    private static final String STR_DESCRIPTION = WebtoolConstants.get("description");

    protected NodeDictionary dictionary;
    protected ActiveTree nodeTree;
    protected AutoCreationContext context;
    protected NewFileWizard wizard;
    protected boolean showAutoCreate = true;
    protected boolean showDescription = true;
    protected boolean showCreate = false;

    public DictionaryPopupListener(NodeDictionary dictionary, ActiveTree tree) {
        this.dictionary = dictionary;
        this.nodeTree = tree;
        // The dictionary must be non-null, since it is asked here for the auto-creation context
        // the listener keeps.
        this.context = dictionary.createAutoCreationContext();
    }

    public DictionaryPopupListener(NodeDictionary dictionary, ActiveTree tree, NewFileWizard wizard,
            boolean showAutoCreate, boolean showDescription, boolean showCreate) {
        // Chains to the two-argument constructor first, so the context is created before the flags
        // are set.
        this(dictionary, tree);
        this.wizard = wizard;
        this.showAutoCreate = showAutoCreate;
        this.showDescription = showDescription;
        this.showCreate = showCreate;
    }

    /** The dictionary entry selected in the tree, or null. */
    protected AnyNode getSelectedNode() {
        TreePath path = nodeTree.getSelectionPath();
        if (path == null) {
            return null;
        }
        Object last = path.getLastPathComponent();
        if (last instanceof DefaultMutableTreeNode) {
            // Tree nodes may wrap the dictionary entry as their user object; unwrapping it lets
            // both plain and wrapped nodes work. Anything that is not an AnyNode gives null.
            last = ((DefaultMutableTreeNode)last).getUserObject();
        }
        return last instanceof AnyNode ? (AnyNode)last : null;
    }

    /** The menu for the current selection. */
    protected JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        final AnyNode node = getSelectedNode();
        if (showDescription && node != null && node.getDescription().length() > 0) {
            JMenuItem item = new JMenuItem(STR_DESCRIPTION + ": " + node.getDescription());
            // Disabled, so the description reads as information and cannot be clicked.
            item.setEnabled(false);
            menu.add(item);
        }
        return menu;
    }

    public void actionPerformed(ActionEvent e) {
        JPopupMenu menu = createPopupMenu();
        // With no items there is nothing worth showing, so no empty menu opens.
        if (menu.getComponentCount() == 0) {
            return;
        }
        int x = 0;
        int y = 0;
        // The position comes from the source only when it is a MouseEvent; otherwise the menu
        // opens at the tree's top-left corner.
        if (e.getSource() instanceof MouseEvent) {
            x = ((MouseEvent)e.getSource()).getX();
            y = ((MouseEvent)e.getSource()).getY();
        }
        // JPopupMenu.show needs its invoker on screen, so a hidden tree gets no menu.
        if (nodeTree.isShowing()) {
            menu.show(nodeTree, x, y);
        }
    }
}

package webtool.rulewizard.treeview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Stack;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree of rule nodes: selecting a node selects it, a double click activates it, the popup
 * trigger shows its menu. Changes can be undone in reverse order.
 */
public class GenericRuleTree extends JTree {

    private final Stack<GenericUndoAction> undoActions = new Stack<GenericUndoAction>();

    public GenericRuleTree(DefaultMutableTreeNode root) {
        super(new DefaultTreeModel(root));
        addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                Object node = e.getPath().getLastPathComponent();
                if (node instanceof GenericRuleTreeNode) {
                    ((GenericRuleTreeNode)node).doSelect(e);
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    Object node = nodeAt(e);
                    if (node instanceof GenericRuleTreeNode) {
                        ((GenericRuleTreeNode)node).doActivate();
                    }
                }
            }
        });
    }

    private Object nodeAt(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        return path == null ? null : path.getLastPathComponent();
    }

    private void popup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            Object node = nodeAt(e);
            if (node instanceof GenericRuleTreeNode) {
                ((GenericRuleTreeNode)node).getPopupMenu().show(this, e.getX(), e.getY());
            }
        }
    }

    /** Tells the tree its nodes changed. */
    public void reload() {
        ((DefaultTreeModel)getModel()).reload();
    }

    /** Called when a rule shown in the tree changed. */
    public void ruleChanged() {
        repaint();
    }

    public void addUndoAction(GenericUndoAction action) {
        undoActions.push(action);
    }

    /** The action the next undo would fire, or null. */
    public GenericUndoAction peekUndoAction() {
        return undoActions.isEmpty() ? null : undoActions.peek();
    }

    /** Fires the last undo action, if any, and reloads. */
    public boolean undo() {
        if (undoActions.isEmpty()) {
            return false;
        }
        undoActions.pop().fire();
        reload();
        return true;
    }
}

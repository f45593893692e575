/*
 * Implements a checkbox node for the output filter tree, whose settings live in the owning
 * FilterTreeView. A checkbox click applies the view's selection mode, then has the view
 * revalidate, repaint, update its configuration and apply the filter. Selection can be set to one
 * value, decided per node by a FilterTreeNodeSelector, or split between leaves and inner nodes,
 * each recursing through getChildAt. getNodePath turns the user objects from the root down to this
 * node into a Path, and paintCheck styles the label from the check state.
 */
package com.ellelia.simulator.output.view.filter;

import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathElement;
import com.ellelia.simulator.api.path.PathElementProvider;
import com.ellelia.simulator.view.BasicCheckTreeNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

/**
 * A tree node rendered as label with checkbox. User clicking on the node performs check, as well
 * as right click displays popup menu.
 *
 */
public class FilterTreeNode extends BasicCheckTreeNode {

    /**
     * The owning view, which supplies the selection-mode flags, the popup menu and the refresh and
     * apply calls.
     */
    private FilterTreeView _treeView;

    public FilterTreeNode(Object userObj, FilterTreeView treeView) {
        super(userObj);
        _treeView = treeView;

        // first time
        paintCheck();

        check.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The checkbox has already toggled by the time this runs. Single-node mode
                // unchecks every ancestor and every descendant, so the clicked node stays the only
                // checked node on its root-to-leaf path.
                if (_treeView.getSingleNodeOnPath()) {
                    selectParentNodes(false);
                    selectChildNodes(false, true);
                } else if (_treeView.getPropagateSelection()) {
                    // In propagate mode the whole subtree takes the clicked node's new state, for
                    // example unchecking a parent unchecks all its descendants.
                    selectChildNodes(check.isSelected(), true);
                }

                // Display refresh comes first, then the configuration is recorded, and only then
                // is the filter applied.
                _treeView.revalidate();
                _treeView.repaint();
                _treeView.updateTreeViewConfig();
                _treeView.apply();
            }
        });

        //popup menu
        check.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent me) {
                    // The menu is built for the tree's last selected node, which may differ from
                    // the node whose checkbox was right-clicked.
                    if (SwingUtilities.isRightMouseButton(me)) {
                        FilterTreeNode node =
                            (FilterTreeNode) _treeView._filterTree.getLastSelectedPathComponent();
                        _treeView.getPopupMenu(node).show(check, me.getX(), me.getY());
                    }
                }
            });
    }

    /**
     * Each ancestor is set with recursive false, so only the direct line up to the root changes
     * and siblings keep their state.
     */
    protected void selectParentNodes(boolean select) {
        FilterTreeNode node = (FilterTreeNode) getParent();
        if (node != null) {
            node.select(select, false);
            node.selectParentNodes(select);
        }
    }

    /**
     * Every node, the root included, must hold a PathElement as its user object, or the cast
     * fails.
     */
    public Path getNodePath() {
        Path path = new Path();
        Vector<PathElement> nodePath = new Vector<PathElement>();
        FilterTreeNode node = this;
        while (node != null) {
            nodePath.add((PathElement) node.getUserObject());
            TreeNode obj = node.getParent();
            if (obj != null) {
                node = (FilterTreeNode) obj;
            } else {
                node = null;
            }
        }

        // Elements were gathered from this node upward, so they are added in reverse. For root R,
        // child A and this node B, the list B, A, R becomes the path R, A, B.
        for (int i = nodePath.size() - 1; i >= 0; --i) {
            path.addPathElement(nodePath.elementAt(i));
        }

        return path;
    }

    public void select(boolean select, boolean recursive) {
        check.setSelected(select);
        if (recursive) {
            selectChildNodes(select, recursive);
        }
    }

    public void select(FilterTreeNodeSelector selector, boolean recursive) {
        check.setSelected(selector.select(this));
        if (recursive) {
            selectChildNodes(selector, recursive);
        }
    }

    /**
     * With true, every leaf is checked and every inner node unchecked; with false, the reverse.
     */
    public void selectLeafs(boolean select) {
        if (!isLeaf()) {
            check.setSelected(!select);

            for (int i = 0; i < getChildCount(); ++i) {
                FilterTreeNode childNode = (FilterTreeNode) getChildAt(i);
                childNode.selectLeafs(select);
            }
        } else {
            check.setSelected(select);
        }
    }

    /**
     * Mirror of selectLeafs: with true, inner nodes are checked and leaves unchecked.
     */
    public void selectNonLeafs(boolean select) {
        if (!isLeaf()) {
            check.setSelected(select);

            for (int i = 0; i < getChildCount(); ++i) {
                FilterTreeNode childNode = (FilterTreeNode) getChildAt(i);
                childNode.selectNonLeafs(select);
            }
        } else {
            check.setSelected(!select);
        }
    }

    /**
     * The selector judges each child on its own; with recursive false only the direct children
     * change.
     */
    protected void selectChildNodes(final FilterTreeNodeSelector selector, boolean recursive) {
        for (int i = 0; i < getChildCount(); ++i) {
            FilterTreeNode childNode = (FilterTreeNode) getChildAt(i);
            childNode.select(selector, recursive);
        }
    }

    protected void selectChildNodes(boolean select, boolean recursive) {
        for (int i = 0; i < getChildCount(); ++i) {
            FilterTreeNode childNode = (FilterTreeNode) getChildAt(i);
            childNode.select(select, recursive);
        }
    }

    /**
     * The view reloads first, so observers of the filter view are notified after the tree has been
     * rebuilt.
     */
    protected void reloadTreeView() {
        // do reload
        _treeView.reloadTreeView();

        // Notify parent filter view
        OutputFilterView view = _treeView.getOutputFilterView();
        view.notifyObservers();
    }

    /* (non-Javadoc)
     * @see com.ellelia.simulator.view.BasicCheckTreeNode#paintCheck()
     */
    @Override
    public void paintCheck() {
        // The style resets to plain first, because deriveFont with a style replaces the whole
        // style rather than adding to it.
        Font f = check.getFont().deriveFont(Font.PLAIN);
        check.setFont(f);
        if (check.isSelected()) {
            check.setForeground(Color.BLACK);
            // Inner path elements are drawn bold. Unchecked nodes are gray and italic, and
            // unchecked inner nodes are bold italic.
            if (userObject instanceof PathElementProvider && !((PathElementProvider) userObject)
                .isLeaf()) {
                f = check.getFont().deriveFont(Font.BOLD);
                check.setFont(f);
            } else {
                f = check.getFont().deriveFont(Font.PLAIN);
                check.setFont(f);
            }
        } else {
            check.setForeground(Color.GRAY);
            if (userObject instanceof PathElementProvider && !((PathElementProvider) userObject)
                .isLeaf()) {
                f = check.getFont().deriveFont(Font.BOLD | Font.ITALIC);
                check.setFont(f);
            } else {
                f = check.getFont().deriveFont(Font.ITALIC);
                check.setFont(f);
            }
        }
    }

}

/*
 * Builds a Swing tree from a monitor's nested channel providers: providers become plain nodes
 * labelled with their names, and other channels become leaves holding a ChannelTreeNode. One
 * shared check box draws those leaves with their selection state, and clicking a leaf flips that
 * selection through its ChannelTreeNode, then repaints. The last tree built is kept in a field for
 * expandAll, so getTree must run first or expandAll does nothing.
 */
package com.ellelia.monitor.deployable.view;

import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.ChannelProvider;
import com.ellelia.monitor.deployable.api.DeployableMonitor;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows the channels of a deployable monitor as a tree: channel providers as
 * folders, channels as check boxes that select them for monitoring.
 */
public class ChannelProviderTree {

  /**
   * Holds only the tree from the latest getTree call; each call replaces it.
   */
  private JTree tree;

  public ChannelProviderTree() {
  }

  /**
   * Builds the tree of the monitor's channels.
   */
  public JTree getTree(final DeployableMonitor dmon) {
    ChannelProvider root = dmon.getChannelProvider();
    // With no provider, the root holds null and is hidden below, so the tree shows nothing.
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root == null ? null : root.getName());
    if (root != null) {
      addChildren(rootNode, root, dmon);
    }
    tree = new JTree(new DefaultTreeModel(rootNode));
    tree.setRootVisible(root != null);
    // A single check box serves every leaf; it is re-set for each row as that row is painted.
    final JCheckBox box = new JCheckBox();
    box.setOpaque(false);
    tree.setCellRenderer(new DefaultTreeCellRenderer() {
      private static final long serialVersionUID = 1L;

      public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
                                                    boolean leaf, int row, boolean hasFocus) {
        Object user = ((DefaultMutableTreeNode) value).getUserObject();
        // The root and provider nodes hold plain names, so they fall through to the default label.
        if (user instanceof ChannelTreeNode) {
          ChannelTreeNode node = (ChannelTreeNode) user;
          box.setText(node.toString());
          box.setSelected(node.isSelected());
          return box;
        }
        return super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
      }
    });
    tree.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
          return;
        }
        Object user = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (user instanceof ChannelTreeNode) {
          ChannelTreeNode node = (ChannelTreeNode) user;
          // The tree model is not told of this change, so the repaint below is what shows the new
          // state.
          node.select(!node.isSelected());
          tree.repaint();
        }
      }
    });
    return tree;
  }

  private void addChildren(DefaultMutableTreeNode parent, ChannelProvider provider, DeployableMonitor dmon) {
    // A provider whose channel list is null adds no children.
    if (provider.getChannels() == null) {
      return;
    }
    for (Iterator<?> it = provider.getChannels().iterator(); it.hasNext();) {
      Channel ch = (Channel) it.next();
      if (ch instanceof ChannelProvider) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(ch.getName());
        parent.add(node);
        addChildren(node, (ChannelProvider) ch, dmon);
      } else {
        parent.add(new DefaultMutableTreeNode(new ChannelTreeNode(ch, dmon)));
      }
    }
  }

  /**
   * Expands every row of the tree built last.
   */
  public void expandAll() {
    if (tree == null) {
      return;
    }
    // getRowCount grows as rows expand, so the loop also reaches descendants that newly become
    // visible.
    for (int i = 0; i < tree.getRowCount(); i++) {
      tree.expandRow(i);
    }
  }
}

/*
 * Lets a JTree's direct root children be reordered by drag and drop while a parallel Vector is
 * kept in step with the model. exportData records the selected paths and returns their user
 * objects. importData inserts new nodes at the drop position in both the model and the Vector.
 * cleanup then removes the originally selected nodes unless the import was refused. The paths
 * field carries the selection from export into import and cleanup, so export must run first;
 * cleanup clears it afterwards.
 */
package com.ellelia.gui.datatransfer;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationNode;
import com.ellelia.util.Util;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DefaultTreeTransferHandler
    extends DefaultTransferHandler {
  /**
   * Element i is meant to match root child i: both are inserted and removed at the same index.
   */
  protected Vector data;
  protected TreePath paths[] = null;
  protected boolean importRefused = false;

  public DefaultTreeTransferHandler(TransferFactory factory, Vector data) {
    super(factory);
    this.data = data;
  }

  protected void finishImport(Vector importData) {
  }

  protected void finishCleanup() {
  }

  protected Vector exportData(JComponent c) {
    JTree tree = (JTree) c;
    paths = tree.getSelectionPaths();
    Vector exportData = new Vector();
    for (int i = 0; paths != null && i < paths.length; ++i) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)
          paths[i].getLastPathComponent();
      exportData.add(getExportObject(node.getUserObject()));
    }
    return exportData;
  }

  protected Object getExportObject(Object o) {
    return o;
  }

  protected void importData(JComponent c, Vector importData) {
    JTree target = (JTree) c;
    DefaultTreeModel model = (DefaultTreeModel) target.getModel();
    MutableTreeNode root = (MutableTreeNode) model.getRoot();
    TreeNode targetNode = getTargetNode(target);
    // Insertion lands just after the target. A target that is not a direct root child (including
    // the root itself) gives getIndex -1, so dropIndex becomes 0.
    int dropIndex = root.getIndex(targetNode) + 1;
    importRefused = false;
    if (!allowImport(target)) {
      importRefused = true;
      return;
    }
    int max = model.getChildCount(root);
    if (dropIndex < 0) {
      dropIndex = max;
    } else if (movingUp(dropIndex - 1, target)) {
      dropIndex = Math.max(dropIndex - 1, 0);
    }
    for (Iterator iter = importData.iterator(); iter.hasNext(); ) {
      Object o = iter.next();
      MutableTreeNode node = getImportNode(o);
      model.insertNodeInto(node, root, dropIndex);
      // Using the same index as the model insert keeps the Vector aligned with the root's
      // children.
      data.insertElementAt(o, dropIndex);
      dropIndex++;
    }
    finishImport(importData);
  }

  protected MutableTreeNode getImportNode(Object o) {
    return new ApplyableConfigurationNode((ApplyableConfiguration) o);
  }

  protected void cleanup(JComponent c, boolean remove) {
    // A refused import skips removal, so the dragged nodes survive a failed move.
    if (remove && paths != null && !importRefused) {
      JTree source = (JTree) c;
      DefaultTreeModel model = (DefaultTreeModel) source.getModel();
      MutableTreeNode root = (MutableTreeNode) model.getRoot();
      for (int i = paths.length - 1; i >= 0; --i) {
        TreePath path = paths[i];
        MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
        // The index is read before the node is removed, so the Vector entry removed is the one
        // that matched the node. Nodes that are not direct root children give -1 and are skipped.
        int index = root.getIndex(node);
        if (index >= 0) {
          model.removeNodeFromParent(node);
          data.removeElementAt(index);
        }
      }
      finishCleanup();
    }
    paths = null;
  }

  private boolean movingUp(int dropIndex, JTree tree) {
    DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
    TreeNode root = (TreeNode) model.getRoot();
    boolean movingUp = false;
    if (paths != null) {
      TreeNode node = (TreeNode)
           paths[paths.length - 1].getLastPathComponent();
      // Climbs to the ancestor directly under the root, so a nested selection compares by its
      // top-level position.
      while (!Util.equals(node.getParent(), root)) {
        node = node.getParent();
      }
      int index = root.getIndex(node);
      if (dropIndex < index) {
        movingUp = true;
      }
      return movingUp;
    }
    return movingUp;
  }

  protected boolean allowImport(JTree target) {
    boolean allow = true;
    TreePath targetPath = target.getSelectionPath();
    if (targetPath != null) {
      TreeNode targetNode = (TreeNode) targetPath.getLastPathComponent();
      DefaultTreeModel model = (DefaultTreeModel) target.getModel();
      // With no selection the import is allowed; a selected node that is not a direct root child
      // refuses it.
      if (model.getIndexOfChild(model.getRoot(), targetNode) < 0) {
        allow = false;
      }
    }
    return allow;
  }

  private TreeNode getTargetNode(JTree target) {
    TreeNode targetNode = null;
    TreePath targetPath = target.getSelectionPath();
    if (targetPath != null) {
      targetNode = (TreeNode) targetPath.getLastPathComponent();
    } else {
      targetNode = getDefaultTargetNode(target);
    }
    return targetNode;
  }

  private TreeNode getDefaultTargetNode(JTree target) {
    TreeNode targetNode = null;
    TreeNode root = (TreeNode) target.getModel().getRoot();
    // The last visible row is the default target; with no visible rows the root is used instead.
    int maxRow = target.getRowCount() - 1;
    if (maxRow < 0) {
      targetNode = root;
    } else {
      targetNode = (TreeNode) target.getPathForRow(maxRow).
                   getLastPathComponent();
      targetNode = getChildOfNode(root, targetNode);
    }
    return targetNode;
  }

  private TreeNode getChildOfNode(TreeNode parent, TreeNode node) {
    // Stops at the parent itself or at the ancestor whose parent is the given parent.
    while (!Util.equals(node, parent) && !Util.equals(node.getParent(), parent)) {
      node = node.getParent();
    }
    return node;
  }
}

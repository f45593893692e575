package com.ellelia.swing;

import com.ellelia.html.HTMLUtil;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Helpers for trees: expanding and collapsing, snapshots of the expanded paths, searching, and
 * writing a tree as text or HTML.
 */
public final class TreeUtil {
  // NON-NLS-START
  private static final String NL_INDENT = "  ";
  private static final String NL_UL = "<UL>";
  private static final String NL_UL_END = "</UL>";
  private static final String NL_LI = "<LI>";
  // NON-NLS-END

  private TreeUtil() {
  }

  /** Expands every node of the tree. */
  public static void expand(JTree tree) {
    expand(tree, Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  /** Expands the tree row by row until it shows at most maxRows rows. */
  public static void expand(JTree tree, int maxRows) {
    expand(tree, maxRows, Integer.MAX_VALUE);
  }

  /**
   * Expands the tree row by row, down to the given depth below the root, until it shows at most
   * maxRows rows.
   */
  public static void expand(JTree tree, int maxRows, int depth) {
    for (int row = 0; row < tree.getRowCount() && tree.getRowCount() < maxRows; row++) {
      TreePath path = tree.getPathForRow(row);
      if (path != null && path.getPathCount() <= depth) {
        tree.expandRow(row);
      }
    }
  }

  /** Collapses every node below the root. */
  public static void collapse(JTree tree) {
    collapse(tree, Integer.MAX_VALUE);
  }

  /** Collapses the tree from the bottom up, looking at no more than maxRows rows. */
  public static void collapse(JTree tree, int maxRows) {
    int start = Math.min(tree.getRowCount(), maxRows) - 1;
    int last = tree.isRootVisible() ? 0 : -1;
    for (int row = start; row > last; row--) {
      tree.collapseRow(row);
    }
  }

  /** Scrolls the tree so that the path shows, with its start at the left. */
  public static void scrollToVisible(JTree tree, TreePath path) {
    if (path == null) {
      return;
    }
    tree.makeVisible(path);
    java.awt.Rectangle bounds = tree.getPathBounds(path);
    if (bounds != null) {
      bounds.width += bounds.x;
      bounds.x = 0;
      tree.scrollRectToVisible(bounds);
    }
  }

  /** Records the expanded and selected paths of the tree. */
  public static TreeSnapshot makeSnapshot(JTree tree) {
    TreeSnapshot snap = new TreeSnapshot();
    Object root = tree.getModel().getRoot();
    if (root != null) {
      Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(root));
      while (e != null && e.hasMoreElements()) {
        snap.expanded.add(e.nextElement());
      }
    }
    snap.selected = tree.getSelectionPaths();
    return snap;
  }

  /** Expands and selects again the paths of a snapshot that are still in the tree. */
  public static void applySnapshot(JTree tree, TreeSnapshot snap) {
    if (snap == null) {
      return;
    }
    for (TreePath path : snap.expanded) {
      TreePath current = find(tree.getModel(), path);
      if (current != null) {
        tree.expandPath(current);
      }
    }
    if (snap.selected != null) {
      Vector<TreePath> paths = new Vector<TreePath>();
      for (int i = 0; i < snap.selected.length; i++) {
        TreePath current = find(tree.getModel(), snap.selected[i]);
        if (current != null) {
          paths.add(current);
        }
      }
      tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
    }
  }

  /**
   * The path in the model to the same nodes, matched first by identity and otherwise by their
   * text; null when a node is gone.
   */
  private static TreePath find(TreeModel model, TreePath path) {
    Object node = model.getRoot();
    if (node == null) {
      return null;
    }
    TreePath ret = new TreePath(node);
    for (int i = 1; i < path.getPathCount(); i++) {
      Object wanted = path.getPathComponent(i);
      Object found = null;
      if (model.getIndexOfChild(node, wanted) >= 0) {
        found = wanted;
      } else {
        String text = String.valueOf(wanted);
        for (int j = 0; j < model.getChildCount(node); j++) {
          Object child = model.getChild(node, j);
          if (text.equals(String.valueOf(child))) {
            found = child;
            break;
          }
        }
      }
      if (found == null) {
        return null;
      }
      node = found;
      ret = ret.pathByAddingChild(node);
    }
    return ret;
  }

  /**
   * Selects, and makes visible, every node whose text contains the given text (ignoring case).
   *
   * @return the number of nodes found
   */
  public static int search(JTree tree, String text) {
    TreeModel model = tree.getModel();
    Object root = model.getRoot();
    Vector<TreePath> found = new Vector<TreePath>();
    if (root != null && text != null) {
      search(model, new TreePath(root), text.toLowerCase(), found);
    }
    tree.clearSelection();
    for (TreePath path : found) {
      tree.makeVisible(path);
    }
    tree.setSelectionPaths(found.toArray(new TreePath[found.size()]));
    if (!found.isEmpty()) {
      scrollToVisible(tree, found.firstElement());
    }
    return found.size();
  }

  private static void search(TreeModel model, TreePath path, String text, Vector<TreePath> found) {
    Object node = path.getLastPathComponent();
    if (String.valueOf(node).toLowerCase().indexOf(text) >= 0) {
      found.add(path);
    }
    for (int i = 0; i < model.getChildCount(node); i++) {
      search(model, path.pathByAddingChild(model.getChild(node, i)), text, found);
    }
  }

  /** Tells the model that every node changed, keeping the expanded paths. */
  public static void nodesChanged(DefaultTreeModel model) {
    Object root = model.getRoot();
    if (root instanceof TreeNode) {
      nodesChanged(model, (TreeNode)root);
    }
  }

  private static void nodesChanged(DefaultTreeModel model, TreeNode node) {
    model.nodeChanged(node);
    for (int i = 0; i < node.getChildCount(); i++) {
      nodesChanged(model, node.getChildAt(i));
    }
  }

  /** Writes the tree as text, one node a line, indented by depth. */
  public static void writeText(Writer out, TreeModel model) {
    PrintWriter pw = new PrintWriter(out);
    Object root = model.getRoot();
    if (root != null) {
      writeText(pw, model, root, "");
    }
    pw.flush();
  }

  private static void writeText(PrintWriter pw, TreeModel model, Object node, String indent) {
    pw.println(indent + node);
    for (int i = 0; i < model.getChildCount(node); i++) {
      writeText(pw, model, model.getChild(node, i), indent + NL_INDENT);
    }
  }

  /** Writes the tree as nested HTML lists. */
  public static void writeHTML(Writer out, TreeModel model) {
    PrintWriter pw = new PrintWriter(out);
    Object root = model.getRoot();
    if (root != null) {
      pw.println(NL_UL);
      writeHTML(pw, model, root);
      pw.println(NL_UL_END);
    }
    pw.flush();
  }

  private static void writeHTML(PrintWriter pw, TreeModel model, Object node) {
    pw.println(NL_LI + HTMLUtil.toHTML(String.valueOf(node)));
    int count = model.getChildCount(node);
    if (count > 0) {
      pw.println(NL_UL);
      for (int i = 0; i < count; i++) {
        writeHTML(pw, model, model.getChild(node, i));
      }
      pw.println(NL_UL_END);
    }
  }
}

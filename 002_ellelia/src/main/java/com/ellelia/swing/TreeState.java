/*
 * Captures a tree's expanded paths and its single selected path as arrays of child indexes from
 * the root, so they still fit a rebuilt model whose nodes are new objects. The constructor turns
 * the tree's expanded descendants and its selection into index arrays, and apply turns each array
 * back into a path by walking the current model from its root, expanding and selecting whatever
 * still fits. writeOn and readFrom store the same fields in a fixed order behind a version byte,
 * and readFrom fills a private empty instance.
 */
package com.ellelia.swing;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The expanded paths and the selected path of a tree, kept as child indexes from the root so
 * that they can be saved and applied to the tree built again from the same data.
 */
public class TreeState {
  /**
   * Written first by writeOn; readFrom rejects any version outside 1 to this value.
   */
  private static final int VERSION = 1;

  /**
   * One index array per expanded path; each array on its own reaches its node from the root.
   */
  private Vector<int[]> expanded = new Vector<int[]>();
  private int[] selected;

  /**
   * Used only by readFrom, which then fills the fields from the stream.
   */
  private TreeState() {
  }

  /** Records the state of a tree. */
  public TreeState(JTree tree) {
    TreeModel model = tree.getModel();
    Object root = model.getRoot();
    // With no root the state stays empty, so apply later does nothing.
    if (root == null) {
      return;
    }
    // JTree returns null here when the root is not expanded, hence the null check in the loop.
    Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(root));
    while (e != null && e.hasMoreElements()) {
      // A path holding a node that is no longer a child of its parent in the model gives null and
      // is left out.
      int[] indexes = toIndexes(model, e.nextElement());
      if (indexes != null) {
        expanded.add(indexes);
      }
    }
    TreePath selection = tree.getSelectionPath();
    if (selection != null) {
      selected = toIndexes(model, selection);
    }
  }

  private static int[] toIndexes(TreeModel model, TreePath path) {
    Object[] nodes = path.getPath();
    // One index per step below the root: root, A, B with A child 2 of root and B child 0 of A
    // gives {2, 0}; the root alone gives an empty array.
    int[] indexes = new int[nodes.length - 1];
    for (int i = 1; i < nodes.length; i++) {
      indexes[i - 1] = model.getIndexOfChild(nodes[i - 1], nodes[i]);
      if (indexes[i - 1] < 0) {
        return null;
      }
    }
    return indexes;
  }

  private static TreePath toPath(TreeModel model, int[] indexes) {
    Object node = model.getRoot();
    if (node == null) {
      return null;
    }
    TreePath path = new TreePath(node);
    for (int i = 0; i < indexes.length; i++) {
      // An index at or past the current child count means the tree shrank, so the whole path is
      // dropped rather than cut short.
      if (indexes[i] >= model.getChildCount(node)) {
        return null;
      }
      node = model.getChild(node, indexes[i]);
      path = path.pathByAddingChild(node);
    }
    return path;
  }

  /** Expands and selects in the tree what was expanded and selected; missing nodes are skipped. */
  public void apply(JTree tree) {
    TreeModel model = tree.getModel();
    // Paths are expanded in the order recorded; expandPath also makes the parents of each path
    // viewable.
    for (int[] indexes : expanded) {
      TreePath path = toPath(model, indexes);
      if (path != null) {
        tree.expandPath(path);
      }
    }
    if (selected != null) {
      TreePath path = toPath(model, selected);
      if (path != null) {
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
      }
    }
  }

  public void writeOn(SerializationOutput out) throws IOException {
    // The order here must match readFrom exactly: version, count, the expanded arrays, the
    // selection flag, then the selection.
    out.writeByteVersion(VERSION);
    out.writeInt(expanded.size(), "expandedSize");
    for (int[] indexes : expanded) {
      writeIndexes(out, indexes);
    }
    out.writeBoolean(selected != null, "hasSelection");
    if (selected != null) {
      writeIndexes(out, selected);
    }
  }

  private static void writeIndexes(SerializationOutput out, int[] indexes) throws IOException {
    // Each array is written as its length followed by its indexes, so readIndexes can size the
    // array before reading.
    out.writeInt(indexes.length, "length");
    for (int i = 0; i < indexes.length; i++) {
      out.writeInt(indexes[i], "index");
    }
  }

  private static int[] readIndexes(SerializationInput in) throws IOException {
    int[] indexes = new int[in.readInt("length")];
    for (int i = 0; i < indexes.length; i++) {
      indexes[i] = in.readInt("index");
    }
    return indexes;
  }

  public static TreeState readFrom(SerializationInput in) throws IOException {
    int version = in.readByteVersion();
    // Accepts versions 1 to VERSION; any other value throws UnsupportedVersion before a field is
    // read.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    TreeState state = new TreeState();
    int size = in.readInt("expandedSize");
    for (int i = 0; i < size; i++) {
      state.expanded.add(readIndexes(in));
    }
    if (in.readBoolean("hasSelection")) {
      state.selected = readIndexes(in);
    }
    return state;
  }
}

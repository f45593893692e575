package com.ellelia.swing;

import java.util.Vector;

import javax.swing.tree.TreePath;

/**
 * The expanded and selected paths of a tree at one moment, by node, made by
 * TreeUtil.makeSnapshot and restored by TreeUtil.applySnapshot after the tree changes.
 */
public class TreeSnapshot {
  final Vector<TreePath> expanded = new Vector<TreePath>();
  TreePath[] selected;

  TreeSnapshot() {
  }

  public Vector<TreePath> getExpandedPaths() {
    return expanded;
  }

  public TreePath[] getSelectionPaths() {
    return selected;
  }
}

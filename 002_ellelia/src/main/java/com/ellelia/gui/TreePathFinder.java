package com.ellelia.gui;

import com.ellelia.tool.ToolReference;
import com.ellelia.util.NamedObject;

import java.util.Enumeration;
import java.util.Stack;

/**
 * Finds cycles of tool references in a TreePanel: a node that refers, directly or through the
 * outputs of the tools it refers to, to a tool above it.
 */
public class TreePathFinder {
  private final TreePanel treePanel;

  public TreePathFinder(TreePanel treePanel) {
    this.treePanel = treePanel;
  }

  /**
   * The path of nodes from the node to the one that closes a cycle through it, or null when the
   * node is in no cycle.
   */
  public Stack findCycle(OutputMutableTreeNode node) {
    Stack<Object> path = new Stack<Object>();
    path.push(node);
    Object target = resolve(node.getUserObject());
    if (target != null && isAbove(target, node) && target != node.getUserObject()) {
      return path;
    }
    if (target != null && target != node.getUserObject() && refersUp(target, node, path)) {
      return path;
    }
    return null;
  }

  /**
   * Whether referring to the named object below the node would make a cycle.
   */
  public static boolean find(NamedObject namedObject, OutputMutableTreeNode node, TreePanel treePanel) {
    Object target = resolve(namedObject);
    if (target == null) {
      return false;
    }
    if (isAbove(target, node) || target == node.getUserObject()) {
      return true;
    }
    return new TreePathFinder(treePanel).refersUp(target, node, new Stack<Object>());
  }

  /**
   * Whether a node of the target tool has, below it, a reference to a tool at or above the
   * given node. The nodes passed are pushed on the path.
   */
  private boolean refersUp(Object target, OutputMutableTreeNode node, Stack<Object> path) {
    OutputMutableTreeNode targetNode = (treePanel == null) ? null : treePanel.findNode(target);
    if (targetNode == null || path.contains(targetNode)) {
      return false;
    }
    path.push(targetNode);
    for (Enumeration e = targetNode.depthFirstEnumeration(); e.hasMoreElements();) {
      Object child = e.nextElement();
      if (!(child instanceof OutputMutableTreeNode) || child == targetNode) {
        continue;
      }
      OutputMutableTreeNode childNode = (OutputMutableTreeNode)child;
      Object childTarget = resolve(childNode.getUserObject());
      if (childTarget != childNode.getUserObject() && childTarget != null) {
        if (isAbove(childTarget, node) || childTarget == resolve(node.getUserObject())) {
          path.push(childNode);
          return true;
        }
        if (refersUp(childTarget, node, path)) {
          return true;
        }
      }
    }
    path.pop();
    return false;
  }

  /** The object a reference refers to, or the object itself. */
  private static Object resolve(Object obj) {
    if (obj instanceof ToolReference) {
      return ((ToolReference)obj).getTool();
    }
    return obj;
  }

  /** Whether the object is held by a node above the given one. */
  private static boolean isAbove(Object obj, OutputMutableTreeNode node) {
    for (javax.swing.tree.TreeNode p = node.getParent(); p != null; p = p.getParent()) {
      if (p instanceof OutputMutableTreeNode && ((OutputMutableTreeNode)p).getUserObject() == obj) {
        return true;
      }
    }
    return false;
  }
}

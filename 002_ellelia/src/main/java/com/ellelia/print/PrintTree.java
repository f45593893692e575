package com.ellelia.print;

import com.ellelia.swing.TreeUtil;

import java.io.StringWriter;

import javax.swing.JTree;

/**
 * The text of a tree, for printing: one node a line, indented by depth.
 */
public class PrintTree {
  private final JTree tree;

  public PrintTree(JTree tree) {
    this.tree = tree;
  }

  public String getText() {
    StringWriter out = new StringWriter();
    TreeUtil.writeText(out, tree.getModel());
    return out.toString();
  }
}

/*
 * When the control is added, builds a fully expanded tree of the tool's output providers and
 * outputs and puts it in a split pane left of the control. addOutputs recurses through it, adding
 * the providers an OutputProviderProvider lists and then the outputs an OutputProvider gives, and
 * exploring each new child the same way.
 */
package com.ellelia.gui;

import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A ControlDialog for a tool that has outputs: the outputs of the tool are shown as a tree
 * beside its control.
 */
public class TreeControlDialog extends ControlDialog {
  // NON-NLS-START
  private static final String NL_CENTER = "Center";
  // NON-NLS-END

  public TreeControlDialog(Frame owner, ToolControl control) {
    super(owner, control);
  }

  public TreeControlDialog(Dialog owner, ToolControl control) {
    super(owner, control);
  }

  public void addControl() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(control.tool);
    addOutputs(root, control.tool);
    JTree tree = new JTree(root);
    // getRowCount grows as rows open, so the loop also reaches and expands the rows it has just
    // revealed, leaving every node open.
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree),
        control.embedInScrollPane() ? new JScrollPane(control) : control);
    split.setOneTouchExpandable(true);
    borderPanel.add(NL_CENTER, split);
  }

  private static void addOutputs(DefaultMutableTreeNode node, Object obj) {
    if (obj instanceof OutputProviderProvider) {
      for (Iterator<OutputProvider> it = ((OutputProviderProvider)obj).getOutputProviders(); it.hasNext();) {
        OutputProvider provider = it.next();
        // Skips a provider that lists itself, which would otherwise recurse on the same object
        // without end.
        if (provider != obj) {
          DefaultMutableTreeNode child = new DefaultMutableTreeNode(provider);
          node.add(child);
          addOutputs(child, provider);
        }
      }
    }
    // An object of both kinds gets its provider children first, then its outputs.
    if (obj instanceof OutputProvider) {
      // A null iterator counts as no outputs.
      for (Iterator<?> it = ((OutputProvider)obj).getOutputs(); it != null && it.hasNext();) {
        Object output = it.next();
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(output);
        node.add(child);
        addOutputs(child, output);
      }
    }
  }
}

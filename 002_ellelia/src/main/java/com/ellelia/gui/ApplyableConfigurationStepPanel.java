/*
 * Shows the configurations as a flat, numbered list of wizard steps, with the root, root handles
 * and icons hidden. The constructor lets the superclass build the tree, then changes only how it
 * is drawn.
 */
package com.ellelia.gui;

import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * The list of the steps of a step wizard: the steps are numbered, and the selected (current)
 * step is shown in bold.
 */
public class ApplyableConfigurationStepPanel extends ApplyableConfigurationNodePanel {
  // NON-NLS-START
  private static final String NL_STEP_SEPARATOR = ". ";
  // NON-NLS-END

  public ApplyableConfigurationStepPanel(Vector applyableConfigurations, ApplyableConfigurationPanel panel,
      NodeController controller) {
    super(applyableConfigurations, panel, controller);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(false);
    tree.setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
          boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof DefaultMutableTreeNode) {
          TreeNode parent = ((DefaultMutableTreeNode)value).getParent();
          // The step number is the node's position among its siblings plus one, e.g. the third
          // child is drawn as "3. " followed by the node's text; a node without a parent is drawn
          // as step 1.
          int index = (parent == null) ? 0 : parent.getIndex((TreeNode)value);
          setText((index + 1) + NL_STEP_SEPARATOR + value);
        }
        setIcon(null);
        // The font is derived anew on each call, so a row drawn bold once goes back to plain when
        // it is drawn again unselected.
        setFont(getFont().deriveFont(selected ? Font.BOLD : Font.PLAIN));
        return this;
      }
    });
  }
}

package com.ellelia.gui;

import com.ellelia.tool.ToolReference;
import com.ellelia.util.NamedObjectReference;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of a tool tree with the icons of their objects; references to other
 * objects are shown in italics, and nodes in a cycle of references in red.
 */
public class ReferenceIndicatingRenderer extends DefaultTreeCellRenderer {
  public ReferenceIndicatingRenderer() {
    super();
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    Font font = tree.getFont();
    if (value instanceof OutputMutableTreeNode) {
      OutputMutableTreeNode node = (OutputMutableTreeNode)value;
      Object obj = node.getUserObject();
      Icon icon = node.findIcon(obj);
      if (icon != null) {
        setIcon(icon);
      }
      if (obj instanceof ToolReference || obj instanceof NamedObjectReference) {
        font = font.deriveFont(Font.ITALIC);
      }
      if (node.cycle) {
        setForeground(Color.RED);
      }
    }
    setFont(font);
    setOpaque(selected && !isGradientTrees());
    return this;
  }

  private static boolean isGradientTrees() {
    GUIPreferences prefs = GradientPanel.getGUIPreferences();
    return prefs != null && prefs.useGradientTrees();
  }
}

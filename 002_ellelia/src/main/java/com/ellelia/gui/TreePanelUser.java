package com.ellelia.gui;

/**
 * A control that uses the TreePanel that shows it.
 */
public interface TreePanelUser {
  void setTreePanel(TreePanel treePanel, OutputMutableTreeNode node);
}

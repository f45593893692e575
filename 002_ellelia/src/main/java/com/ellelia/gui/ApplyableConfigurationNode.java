package com.ellelia.gui;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node holding an ApplyableConfiguration; its children hold the configuration's child
 * configurations.
 */
public class ApplyableConfigurationNode extends DefaultMutableTreeNode {
  public ApplyableConfigurationNode(ApplyableConfiguration config) {
    super(config);
    reloadChildren();
  }

  /** A root (holding no configuration) whose children hold the given configurations. */
  public static DefaultMutableTreeNode getRootNode(Vector configs) {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    if (configs != null) {
      for (Object config : configs) {
        root.add(new ApplyableConfigurationNode((ApplyableConfiguration)config));
      }
    }
    return root;
  }

  public ApplyableConfiguration getConfiguration() {
    return (ApplyableConfiguration)getUserObject();
  }

  /** Builds the children again from the configuration's child configurations. */
  public void reloadChildren() {
    removeAllChildren();
    ApplyableConfiguration config = getConfiguration();
    Vector<ApplyableConfiguration> children = (config == null) ? null : config.getApplyableConfigurations();
    if (children != null) {
      for (ApplyableConfiguration child : children) {
        add(new ApplyableConfigurationNode(child));
      }
    }
  }

  public String toString() {
    ApplyableConfiguration config = getConfiguration();
    return (config == null) ? "" : config.getName();
  }
}

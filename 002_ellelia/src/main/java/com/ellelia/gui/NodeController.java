package com.ellelia.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.TransferHandler;

/**
 * Controls the nodes of an ApplyableConfigurationNodePanel: the buttons below its tree (one
 * for each action label, or a drop-down where an action has compound actions), what they do,
 * and how nodes are dragged and dropped.
 */
public abstract class NodeController {
  private static final Dimension DEFAULT_INSETS = new Dimension(2, 2);

  /** The labels of the actions; their order gives the action indexes. */
  protected Vector<String> actionLabels = new Vector<String>();

  public int getNumActions() {
    return actionLabels.size();
  }

  public String getActionLabel(int index) {
    return actionLabels.elementAt(index);
  }

  /**
   * The actions (Actions or menu items) of a drop-down button for the action index, or null for
   * a plain button.
   */
  public Vector getCompoundActions(int index) {
    return null;
  }

  /** Performs the action of the given index. */
  public abstract void actionPerformed(int index, ActionEvent e);

  /** The horizontal and vertical gaps between the buttons. */
  public Dimension getInsets() {
    return new Dimension(DEFAULT_INSETS);
  }

  /** The transfer handler of the tree, or null when nodes cannot be dragged. */
  public TransferHandler getTransferHandler() {
    return null;
  }
}

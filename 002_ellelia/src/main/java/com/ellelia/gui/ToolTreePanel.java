package com.ellelia.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * A TreePanel of tools with, beside the tree, the control of the selected node. The controls
 * are kept as cards under the identifiers of their nodes.
 */
public abstract class ToolTreePanel extends TreePanel {
  // NON-NLS-START
  private static final String NL_EMPTY = "";
  private static final String NL_CENTER = "Center";
  // NON-NLS-END

  protected final CardLayout cardLayout = new CardLayout();
  protected final JPanel cards = new JPanel(cardLayout);
  protected boolean showControls;

  /**
   * @param allowGrouping whether tools are grouped under their descriptors
   * @param showControls whether the control of the selected node is shown beside the tree
   */
  public ToolTreePanel(boolean allowGrouping, boolean showControls) {
    super(new BorderLayout());
    this.allowGrouping = allowGrouping;
    this.showControls = showControls;
    cards.add(new JPanel(), NL_EMPTY);
  }

  /** Adds the control of the node with the given identifier. */
  public void addCard(String id, Component control) {
    cards.add(control, id);
  }

  public void removeCard(Component control) {
    cards.remove(control);
  }

  /** Shows the control of the node with the given identifier (or none, for null). */
  public void showCard(String id) {
    cardLayout.show(cards, (id == null) ? NL_EMPTY : id);
  }

  protected JPanel createTreePanel() {
    return new JPanel(new BorderLayout());
  }

  /** Adds the tree, and the controls beside it when they are shown. */
  protected JPanel addTree(boolean withControls) {
    JPanel treePanel = super.addTree();
    if (withControls) {
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, cards);
      split.setOneTouchExpandable(true);
      add(split, NL_CENTER);
    } else {
      add(treePanel, NL_CENTER);
    }
    return treePanel;
  }

  protected JPanel addTree() {
    return addTree(showControls);
  }

  /** Shows the control of the selected node. */
  protected void addTreeSelectionListener() {
    toolTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        TreePath path = toolTree.getSelectionPath();
        if (path != null && path.getLastPathComponent() instanceof OutputMutableTreeNode) {
          OutputMutableTreeNode node = (OutputMutableTreeNode)path.getLastPathComponent();
          node.getControl();
          showCard(node.getIdentifier());
        } else {
          showCard(null);
        }
      }
    });
  }

  /** Removes every node and control. */
  public void clear() {
    if (root != null) {
      for (Enumeration e = root.children(); e.hasMoreElements();) {
        Object child = e.nextElement();
        if (child instanceof OutputMutableTreeNode) {
          Component control = ((OutputMutableTreeNode)child).getControl();
          if (control != null) {
            removeCard(control);
          }
        }
      }
      root.removeAllChildren();
      updateTree();
    }
    showCard(null);
  }

  /** The tools directly below the root, and below its groups. */
  public Enumeration getTools() {
    Vector<Tool> tools = new Vector<Tool>();
    if (root != null) {
      collectTools(root, tools);
    }
    return tools.elements();
  }

  private static void collectTools(OutputMutableTreeNode node, Vector<Tool> tools) {
    for (Enumeration e = node.children(); e.hasMoreElements();) {
      Object child = e.nextElement();
      if (!(child instanceof OutputMutableTreeNode)) {
        continue;
      }
      Object obj = ((OutputMutableTreeNode)child).getUserObject();
      if (obj instanceof Tool) {
        tools.add((Tool)obj);
      } else if (obj instanceof ToolDescriptor) {
        collectTools((OutputMutableTreeNode)child, tools);
      }
    }
  }

  /** The first tool of the given class, or null. */
  public Tool getTool(Class cl) {
    for (Enumeration e = getTools(); e.hasMoreElements();) {
      Tool tool = (Tool)e.nextElement();
      if (cl.isInstance(tool)) {
        return tool;
      }
    }
    return null;
  }
}

package com.ellelia.simulator.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Edits the check box nodes of a tree ({@link BasicCheckTreeNode} and its
 * subclasses): a click on a node toggles its check box, whose own listeners
 * apply the change, and editing ends at once.
 */
public class CheckTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {

  private static final long serialVersionUID = 1L;

  private transient BasicCheckTreeNode node;
  private final CheckTreeCellRenderer renderer = new CheckTreeCellRenderer();

  public CheckTreeCellEditor() {
  }

  /**
   * Only check box nodes are edited, and only by a mouse click.
   */
  public boolean isCellEditable(EventObject event) {
    if (!(event instanceof MouseEvent) || !(event.getSource() instanceof JTree)) {
      return false;
    }
    MouseEvent me = (MouseEvent) event;
    JTree tree = (JTree) event.getSource();
    TreePath path = tree.getPathForLocation(me.getX(), me.getY());
    return path != null && path.getLastPathComponent() instanceof BasicCheckTreeNode;
  }

  public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
                                              boolean leaf, int row) {
    if (!(value instanceof BasicCheckTreeNode)) {
      node = null;
      return new JLabel(String.valueOf(value));
    }
    node = (BasicCheckTreeNode) value;
    final JCheckBox check = node.getCheckBox();
    Component c = renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
    check.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        check.removeActionListener(this);
        // The check box has applied the change itself; cancelling keeps the tree model from
        // replacing the node's user object with the editor value.
        cancelCellEditing();
      }
    });
    return c;
  }

  /**
   * Returns whether the edited node is checked.
   */
  public Object getCellEditorValue() {
    return node == null ? null : Boolean.valueOf(node.isSelected());
  }
}

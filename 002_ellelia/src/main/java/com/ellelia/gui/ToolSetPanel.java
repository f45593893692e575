package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolManager;
import com.ellelia.util.AppLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

/**
 * A ToolTreePanel holding a set of tools, with buttons to add a new tool and to delete the
 * selected one.
 */
public abstract class ToolSetPanel extends ToolTreePanel {
  // NON-NLS-START
  private static final String NL_SOUTH = "South";
  // NON-NLS-END

  protected JButton addButton;
  protected JButton deleteButton;

  public ToolSetPanel(boolean allowGrouping) {
    super(allowGrouping, true);
  }

  /** Asks whether the node may be deleted. */
  public static boolean getDeletionConfirmed(OutputMutableTreeNode node) {
    return getDeletionConfirmed(String.valueOf(node));
  }

  /** Asks whether the named object may be deleted. */
  public static boolean getDeletionConfirmed(String name) {
    int answer = JOptionPane.showConfirmDialog(App.getAppConsole(),
        GuiConstants.get("delete") + " " + name + "?", GuiConstants.get("delete"),
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    return answer == JOptionPane.YES_OPTION;
  }

  /** Adds the Add and Delete buttons below the tree. */
  protected void addButtons() {
    JPanel buttons = new JPanel();
    addButton = new JButton(GuiConstants.get("add"));
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        add();
      }
    });
    deleteButton = new JButton(GuiConstants.get("delete"));
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        delete();
      }
    });
    buttons.add(addButton);
    buttons.add(deleteButton);
    add(buttons, NL_SOUTH);
  }

  /** Lets the user choose a kind of tool and adds a new tool of that kind. */
  protected void add() {
    ToolManager manager = AppFeatureProvider.getAppFeature(ToolManager.class);
    if (manager == null) {
      return;
    }
    Vector<ToolDescriptor> descriptors = new Vector<ToolDescriptor>();
    for (Iterator<ToolDescriptor> it = manager.getToolDescriptors(); it.hasNext();) {
      descriptors.add(it.next());
    }
    if (descriptors.isEmpty()) {
      return;
    }
    Object choice = JOptionPane.showInputDialog(this, GuiConstants.get("create.new.tool"),
        GuiConstants.get("new.tool"), JOptionPane.PLAIN_MESSAGE, null, descriptors.toArray(),
        descriptors.firstElement());
    if (choice instanceof ToolDescriptor) {
      Tool tool = ((ToolDescriptor)choice).createTool();
      if (tool == null) {
        AppLogger.firewall("Cannot create " + choice);
        return;
      }
      tool.setName(getUniqueNameProvider().getUniqueName(choice.toString(), tool));
      addTool(tool);
    }
  }

  /** Deletes the selected node, when the user confirms it. */
  protected void delete() {
    TreePath path = toolTree.getSelectionPath();
    if (path == null || !(path.getLastPathComponent() instanceof OutputMutableTreeNode)) {
      return;
    }
    OutputMutableTreeNode node = (OutputMutableTreeNode)path.getLastPathComponent();
    if (node == root || !getDeletionConfirmed(node)) {
      return;
    }
    node.performDeleteAction();
    toolTree.clearSelection();
    updateTree();
  }
}

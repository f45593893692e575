/*
 * Shows configurations in a JTree with a hidden root, built by
 * ApplyableConfigurationNode.getRootNode. Selecting a node asks the owning
 * ApplyableConfigurationPanel to show that configuration's control, and right-click popups come
 * from the same panel. An optional NodeController adds a row of action buttons and drag transfer.
 * The panel listens to its own tree model: inserts expand the tree, and removing the last row
 * resets the owning panel. Row-based lookups such as setSelected, remove and getTreePath scan only
 * visible rows, so they find only nodes whose ancestors are expanded.
 */
package com.ellelia.gui;

import com.ellelia.swing.DropDownButton;
import com.ellelia.swing.TreeUtil;
import com.ellelia.util.Util;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ApplyableConfigurationNodePanel extends JPanel
  implements TreeSelectionListener, TreeModelListener
{
  protected ApplyableConfigurationPanel panel;
  protected JTree tree;
  protected JScrollPane treePane;
  /**
   * May be null; then no buttons are added and drag transfer is not enabled.
   */
  protected NodeController controller;

  public ApplyableConfigurationNodePanel(Vector applyableConfigurations, ApplyableConfigurationPanel panel, NodeController controller)
  {
    super(new GridBagLayout());
    this.panel = panel;
    this.controller = controller;

    init(applyableConfigurations);
  }

  private void init(Vector applyableConfigurations) {
    GridBagLayout bag = (GridBagLayout)getLayout();
    GridBagConstraints c = new GridBagConstraints();
    // The same constraints object is shared by the decoration, the tree and the button row. It
    // uses BOTH fill, NORTHWEST anchor and REMAINDER width, and attemptAddButtons later changes
    // it.
    c.insets = new Insets(0, 0, 0, 0);

    c.weightx = 1.0D;
    c.weighty = 1.0D;
    c.fill = 1;
    c.anchor = 18;
    c.gridwidth = 0;
    c.gridy = 0;

    // Subclass hook that receives the shared constraints before the tree is placed, so any change
    // it makes to c carries into the tree and button rows.
    addDecoration(bag, c);

    initTree(applyableConfigurations);

    this.treePane = new JScrollPane(this.tree);
    bag.setConstraints(this.treePane, c);
    add(this.treePane);

    attemptAddButtons(bag, c);

    attemptEnableNodeTransfer();

    setBackground(Color.WHITE);

    // Expanding after the tree is built makes every node visible to the row-based lookups.
    TreeUtil.expand(this.tree);
  }

  protected void addDecoration(GridBagLayout bag, GridBagConstraints c) {
  }

  private void initTree(Vector applyableConfigs) {
    DefaultTreeModel newModel = new DefaultTreeModel(ApplyableConfigurationNode.getRootNode(applyableConfigs));
    // Listening to the model it creates lets add and remove trigger treeNodesInserted and
    // treeNodesRemoved here.
    newModel.addTreeModelListener(this);
    this.tree = new JTree(newModel);

    this.tree.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) { processPopup(e); }

      public void mouseReleased(MouseEvent e)
      {
        processPopup(e);
      }

      protected void processPopup(MouseEvent e) {
        // Checked on both press and release because Swing platforms differ in which event is the
        // popup trigger.
        if (e.isPopupTrigger()) {
          JPopupMenu menu = ApplyableConfigurationNodePanel.this.getPopupMenu();
          if (menu != null)
            PopupUtil.show(menu, ApplyableConfigurationNodePanel.this.tree, e.getX(), e.getY());
        }
      }
    });
    this.tree.setRootVisible(false);
    this.tree.setBorder(new EmptyBorder(4, 4, 4, 4));

    this.tree.setCellRenderer(new ApplyableConfigurationNodeRenderer());

    // Single selection by default; attemptEnableNodeTransfer switches to discontiguous selection
    // when drag transfer is available.
    this.tree.getSelectionModel().setSelectionMode(1);

    this.tree.addTreeSelectionListener(this);
  }

  private void attemptAddButtons(GridBagLayout bag, GridBagConstraints c) {
    if (this.controller == null) {
      return;
    }
    // Uses centered flow, and the controller's insets serve as the horizontal and vertical gaps
    // between buttons.
    JPanel buttonPanel = new JPanel(new FlowLayout(1, this.controller.getInsets().width, this.controller.getInsets().height));

    for (int i = 0; i < this.controller.getNumActions(); i++) {
      // Final copy of the loop index so each listener reports its own action number to the
      // controller.
      final int index = i;
      Vector compoundActions = this.controller.getCompoundActions(index);
      JButton button;
      if (compoundActions != null) {
        button = new DropDownButton(this.controller.getActionLabel(i));
        ((DropDownButton)button).addNamedActionListeners(compoundActions);
      } else
        button = new JButton(this.controller.getActionLabel(i));
      ActionListener listener = new ActionListener()
      {
        public void actionPerformed(ActionEvent e) {
          ApplyableConfigurationNodePanel.this.controller.actionPerformed(index, e);
        }
      };
      button.addActionListener(listener);

      buttonPanel.add(button);
    }

    // Zero vertical weight lets the tree take all extra height; incrementing gridy puts the
    // buttons on the row below.
    c.weighty = 0.0D;
    c.gridy += 1;
    bag.setConstraints(buttonPanel, c);
    add(buttonPanel);
  }

  private void attemptEnableNodeTransfer() {
    if ((this.controller == null) || (this.controller.getTransferHandler() == null)) {
      return;
    }
    this.tree.setDragEnabled(true);
    this.tree.setTransferHandler(this.controller.getTransferHandler());
    // Multiple selection is needed so several nodes can be dragged at once.
    this.tree.getSelectionModel().setSelectionMode(4);
  }

  public void setSelected(Object key) {
    // Matches by key and does not stop at the first hit, so with duplicate keys the last visible
    // match ends up selected. Every row must be an ApplyableConfigurationNode or the cast fails.
    for (int i = 0; i < this.tree.getRowCount(); i++) {
      TreePath path = this.tree.getPathForRow(i);
      ApplyableConfigurationNode node = (ApplyableConfigurationNode)path.getLastPathComponent();
      if ((!(node.getUserObject() instanceof ApplyableConfiguration)) || 
        (!((ApplyableConfiguration)node.getUserObject()).getKey().equals(key))) continue;
      this.tree.setSelectionPath(path);
      this.tree.requestFocusInWindow();
    }
  }

  public void valueChanged(TreeSelectionEvent event)
  {
    // Null when nothing is selected or the node holds something other than a configuration; the
    // shown control then stays as it was.
    ApplyableConfiguration selected = getSelected();
    if (selected != null)
      this.panel.showControl(selected);
  }

  public void setInitialSelection() {
    if (this.tree.getRowCount() > 0)
      this.tree.setSelectionRow(0);
  }

  protected void select(ApplyableConfiguration config) {
    setSelected(config.getKey());
  }

  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    if (this.tree != null)
      this.tree.setEnabled(enable);
  }

  public ApplyableConfiguration getSelected()
  {
    Object node = this.tree.getLastSelectedPathComponent();
    if ((node instanceof ApplyableConfigurationNode)) {
      Object userObject = ((ApplyableConfigurationNode)node).getUserObject();
      if ((userObject instanceof ApplyableConfiguration)) {
        return (ApplyableConfiguration)userObject;
      }
    }
    return null;
  }

  public Vector getSelections() {
    Vector selections = new Vector();
    // getSelectionPaths returns null when nothing is selected, which is why an empty vector is
    // returned early.
    TreePath[] paths = this.tree.getSelectionPaths();
    if (paths == null) {
      return selections;
    }
    for (int i = 0; i < paths.length; i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
      if ((node.getUserObject() instanceof ApplyableConfiguration))
        selections.add(node.getUserObject());
    }
    return selections;
  }
  public void addTreeSelectionListener(TreeSelectionListener listener) {
    if (this.tree != null)
      this.tree.addTreeSelectionListener(listener);
  }

  /**
   * Selects each row in turn, and each change fires valueChanged, so every visible configuration's
   * control is shown once; the last row ends up selected in single-selection mode.
   */
  protected void prepopulate()
  {
    int numRows = this.tree.getRowCount();
    for (int i = 0; i < numRows; i++)
      this.tree.setSelectionRow(i);
  }

  public void add(ApplyableConfiguration config)
  {
    // The root's child count as the index appends the node after the existing top-level nodes.
    int lastPosition = ((TreeNode)this.tree.getModel().getRoot()).getChildCount();
    add(new ApplyableConfigurationNode(config), lastPosition);
  }

  public void add(ApplyableConfiguration config, int index) {
    add(new ApplyableConfigurationNode(config), index);
  }

  public void add(ApplyableConfigurationNode node, int index) {
    DefaultTreeModel model = (DefaultTreeModel)this.tree.getModel();
    MutableTreeNode root = (MutableTreeNode)model.getRoot();
    // insertNodeInto fires a nodes-inserted event, which reaches treeNodesInserted and re-expands
    // the tree.
    model.insertNodeInto(node, root, index);
  }

  public void remove(ApplyableConfiguration config) {
    // Matches with Util.equals on the user object, not by key as setSelected does. After removal
    // the same index is selected again, or the previous one if the last row was removed. Example:
    // removing row 2 of 3 leaves 2 rows, so row 1 is selected.
    for (int i = 0; i < this.tree.getRowCount(); i++) {
      TreePath path = this.tree.getPathForRow(i);

      ApplyableConfigurationNode node = (ApplyableConfigurationNode)path.getLastPathComponent();

      if (Util.equals(node.getUserObject(), config)) {
        DefaultTreeModel model = (DefaultTreeModel)this.tree.getModel();
        model.removeNodeFromParent(node);
        this.tree.setSelectionRow(i < this.tree.getRowCount() ? i : i - 1);
        this.tree.requestFocusInWindow();
      }
    }
  }

  private JPopupMenu getPopupMenu() {
    return this.panel.getPopupMenu(this);
  }

  public void treeNodesChanged(TreeModelEvent e)
  {
  }

  public void treeNodesInserted(TreeModelEvent e)
  {
    TreeUtil.expand(this.tree);
  }

  public void treeNodesRemoved(TreeModelEvent e)
  {
    // Resets the owning panel once the last row is gone, so it stops showing a control for a
    // removed configuration.
    if (this.tree.getRowCount() == 0)
      this.panel.reset();
  }

  public void treeStructureChanged(TreeModelEvent e)
  {
  }

  public void refreshTree() {
    TreeUtil.nodesChanged((DefaultTreeModel)this.tree.getModel());
  }

  public void reload(ApplyableConfiguration ac) {
    if (ac != null) {
      // Finds the node by key, rebuilds its children, tells the model, then calls
      // treeNodesInserted directly so the new children are expanded.
      TreePath path = getTreePath(ac);
      ApplyableConfigurationNode node = (ApplyableConfigurationNode)path.getLastPathComponent();
      node.reloadChildren();
      ((DefaultTreeModel)this.tree.getModel()).reload(node);
      treeNodesInserted(new TreeModelEvent(this, path));
    }
  }
  private TreePath getTreePath(ApplyableConfiguration ac) {
    TreePath path = null;
    if (ac != null) {
      // The path == null condition ends the scan at the first visible row whose key matches.
      for (int i = 0; (i < this.tree.getRowCount()) && (path == null); i++) {
        TreePath p = this.tree.getPathForRow(i);
        DefaultMutableTreeNode n = (DefaultMutableTreeNode)p.getLastPathComponent();
        if ((n.getUserObject() instanceof ApplyableConfiguration) && 
          (((ApplyableConfiguration)n.getUserObject()).getKey().equals(ac.getKey()))) {
          path = p;
        }
      }
    }
    return path;
  }

  public void setNodeRenderer(TreeCellRenderer x) {
    this.tree.setCellRenderer(x);
  }

  public NodeController getNodeController() {
    return this.controller;
  }

  public JTree getTree() {
    return this.tree;
  }

  public ApplyableConfigurationPanel getPanel() {
    return this.panel;
  }

  /**
   * Clearing the leaf, open and closed icons makes every node render as text only.
   */
  private class ApplyableConfigurationNodeRenderer extends DefaultTreeCellRenderer
  {
    ApplyableConfigurationNodeRenderer()
    {
      setLeafIcon(null);
      setOpenIcon(null);
      setClosedIcon(null);
    }
  }
}

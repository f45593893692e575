package com.ellelia.gui;

import com.ellelia.swing.TreeUtil;
import com.ellelia.tool.Usable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree whose nodes react to the user: a node that is (or holds) an ActiveNode gets the popup
 * trigger, double clicks and selection. Where no node handles the popup trigger, the popup
 * listeners get an ActionEvent whose source is the MouseEvent. The tree selects one node at a
 * time unless allowMultipleSelections() is called.
 */
public class ActiveTree extends JTree {
  // NON-NLS-START
  private static final String NL_POPUP = "popup";
  // NON-NLS-END

  protected boolean supportDND = false;
  protected boolean popupEnabled = true;
  protected Vector<ActionListener> popupListeners = new Vector<ActionListener>();

  public ActiveTree(TreeNode root) {
    this(new DefaultTreeModel(root), false);
  }

  public ActiveTree(TreeNode root, boolean supportDND) {
    this(new DefaultTreeModel(root), supportDND);
  }

  public ActiveTree(TreeModel model) {
    this(model, false);
  }

  public ActiveTree(TreeModel model, boolean supportDND) {
    super(model);
    this.supportDND = supportDND;
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    setShowsRootHandles(true);
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        doMousePressed(e);
      }

      public void mouseReleased(MouseEvent e) {
        doMouseReleased(e);
      }

      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
          TreePath path = getPathForLocation(e.getX(), e.getY());
          if (path != null) {
            ActiveNode node = createActiveNode(path.getLastPathComponent());
            if (node != null) {
              node.doActivate();
            }
          }
        }
      }
    });
    addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        TreePath path = e.getNewLeadSelectionPath();
        if (path != null) {
          ActiveNode node = createActiveNode(path.getLastPathComponent());
          if (node != null) {
            node.doSelect(e);
          }
        }
      }
    });
  }

  public boolean getSupportDND() {
    return supportDND;
  }

  /** Handles a mouse press on the tree; the default shows the popup on a popup trigger. */
  protected void doMousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) {
      handlePopup(e);
    }
  }

  /** Handles a mouse release on the tree; the default shows the popup on a popup trigger. */
  protected void doMouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) {
      handlePopup(e);
    }
  }

  /** Lets the user select several nodes. */
  public void allowMultipleSelections() {
    getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
  }

  /** Whether a popup trigger shows a popup now. */
  protected boolean canPopup() {
    return popupEnabled;
  }

  /** Turns the popup menus of the tree on or off. */
  public void setPopup(boolean enabled) {
    this.popupEnabled = enabled;
  }

  /**
   * Adds a listener told of popup triggers that no node handles. The source of its ActionEvent
   * is the MouseEvent.
   */
  public void addPopupListener(ActionListener listener) {
    popupListeners.add(listener);
  }

  public void removePopupListener(ActionListener listener) {
    popupListeners.remove(listener);
  }

  /**
   * Selects the node under the mouse (keeping a selection that already holds it) and shows the
   * popup for the selection.
   */
  protected void handlePopup(MouseEvent e) {
    if (!canPopup()) {
      return;
    }
    TreePath path = getPathForLocation(e.getX(), e.getY());
    if (path != null && !isPathSelected(path)) {
      setSelectionPath(path);
    }
    if (path != null && getSelectionCount() > 1) {
      doMultiPopup(this, e);
    } else if (path != null) {
      doPopup(path.getLastPathComponent(), e);
    } else {
      firePopupListeners(e);
    }
  }

  /**
   * Shows the popup of one node: that of its ActiveNode, or else the one the popup listeners
   * build.
   */
  public void doPopup(Object node, MouseEvent e) {
    ActiveNode active = createActiveNode(node);
    if (active != null && popupListeners.isEmpty()) {
      active.doPopup(this, e);
    } else {
      firePopupListeners(e);
    }
  }

  /** Shows the popup for several selected nodes; by default the popup listeners build it. */
  protected void doMultiPopup(ActiveTree tree, MouseEvent e) {
    firePopupListeners(e);
  }

  protected void firePopupListeners(MouseEvent e) {
    ActionEvent ae = new ActionEvent(e, ActionEvent.ACTION_PERFORMED, NL_POPUP);
    for (ActionListener listener : new Vector<ActionListener>(popupListeners)) {
      listener.actionPerformed(ae);
    }
  }

  /** The ActiveNode of a tree node: the node itself or its user object, or null. */
  protected ActiveNode createActiveNode(Object node) {
    if (node instanceof ActiveNode) {
      return (ActiveNode)node;
    }
    Object user = getUserObject(node);
    return (user instanceof ActiveNode) ? (ActiveNode)user : null;
  }

  /** The Usable of a tree node: the node itself or its user object, or null. */
  protected Usable createUsable(Object node) {
    if (node instanceof Usable) {
      return (Usable)node;
    }
    Object user = getUserObject(node);
    return (user instanceof Usable) ? (Usable)user : null;
  }

  private static Object getUserObject(Object node) {
    if (node instanceof javax.swing.tree.DefaultMutableTreeNode) {
      return ((javax.swing.tree.DefaultMutableTreeNode)node).getUserObject();
    }
    return null;
  }

  /** The Usable of the selected node, or null. */
  public Usable getSelectedUsable() {
    TreePath path = getSelectionPath();
    return (path == null) ? null : createUsable(path.getLastPathComponent());
  }

  /** Adds Expand all and Collapse all for this tree to a menu. */
  public void addExpandCollapsePopup(JPopupMenu menu) {
    addExpandCollapsePopup(this, menu);
  }

  /** Adds Expand all and Collapse all for a tree to a menu. */
  public static void addExpandCollapsePopup(final JTree tree, JPopupMenu menu) {
    JMenuItem item = new JMenuItem(GuiConstants.get("expand.all"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TreeUtil.expand(tree);
      }
    });
    menu.add(item);
    item = new JMenuItem(GuiConstants.get("collapse.all"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TreeUtil.collapse(tree);
      }
    });
    menu.add(item);
  }
}

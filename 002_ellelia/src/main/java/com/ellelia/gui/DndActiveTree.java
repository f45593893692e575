/*
 * Lets the user move one node of the tree by dragging it onto another row. A left-button drag of a
 * single selected non-root node starts a move drag. While dragging, dragOver tracks the row under
 * the cursor as dropCandidate and switches the highlight flag on or off. On drop, dropAction picks
 * an insert mode, either directly or through a two-item popup, and insert relocates the node. The
 * moved node is read from the current selection rather than from the transferred data, so
 * dragSource, dropCandidate and the selection must stay consistent from gesture to drop.
 */
package com.ellelia.gui;

import com.ellelia.data.DataSource;
import com.ellelia.swing.TreeSnapshot;
import com.ellelia.swing.TreeUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * JTree tree that may contains some features of DND (drag and drop).
 */
public class DndActiveTree extends ActiveTree
  implements DragSourceListener, DropTargetListener, DragGestureListener, Autoscroll, PopupMenuListener {

  public static final String STR_INSERT_BEFORE = GuiConstants.get("insert.before");
  public static final String STR_INSERT_INTO = GuiConstants.get("insert.into");

  /**
   * Insert modes passed to insert; INSERT_DATASOURCE is chosen by dropAction when the dragged
   * node's user object is a DataSource.
   */
  public static final int INSERT_BEFORE = 1;
  public static final int INSERT_INTO = 2;
  public static final int INSERT_DATASOURCE = -1;

  private static final String NL_DATA_SOURCES = "Data Sources";

  protected static final String DATA_SOURCES = NL_DATA_SOURCES;
  protected DropTarget dropTarget = null;
  protected DragSource dragSource = null;
  /**
   * Row node under the cursor during a drag; cleared when a drag starts and required to be
   * non-null by insert, which reads its parent.
   */
  protected MutableTreeNode dropCandidate = null;
  /**
   * Read by others through enableTargetHighlight(); cleared whenever a drag ends, is rejected,
   * completes an insert or its popup closes.
   */
  protected boolean enableTargetHighlight = false;
  /**
   * Set by drop so dragDropEnd does not clear the highlight while a popup opened by dropAction may
   * still be choosing the target.
   */
  protected boolean dropPerformed = false;
  
  protected JPopupMenu popup = new JPopupMenu();
  protected JMenuItem insertBefore;
  protected JMenuItem insertInto;

  public DndActiveTree() {
    this(new DefaultMutableTreeNode());
  }
  
  public DndActiveTree(TreeModel newModel, boolean supportDND) {
    super(newModel, supportDND);
    setDndDefaults();
  }

  public DndActiveTree(MutableTreeNode tn) {
    super(tn);
    setDndDefaults();
  }

  /**
   * Registers this tree as its own drop target and as the listener for move-only drag gestures;
   * the menu items route back into insert.
   */
  protected void setDndDefaults() {
    this.dropTarget = new DropTarget(this,this);
    this.dragSource = new DragSource();
    dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this); 

    popup.addPopupMenuListener(this);

    insertBefore = new JMenuItem(GuiConstants.get("insert.before"));
    insertBefore.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        insert(INSERT_BEFORE);
      }
    });
    // Label comes from an overridable method, unlike insertBefore, so a subclass can reword only
    // this item.
    insertInto = new JMenuItem(getInsertIntoText());
    insertInto.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        insert(INSERT_INTO);
      }
    });
    popup.add(insertBefore);
    popup.add(insertInto);
  }

  protected String getInsertIntoText() {
    return STR_INSERT_INTO;
  }

  /**
   * Uses only the first selected row; returns null when nothing is selected.
   */
  protected MutableTreeNode getDragSource() {
    int [] rows = getSelectionRows();
    MutableTreeNode source = null;
    if (rows != null && rows.length > 0) {
      TreePath sourcePath = getPathForRow(rows[0]);
      source = (MutableTreeNode)sourcePath.getLastPathComponent();
    }
    return source;
  }

  /**
   * Detaches the selected node and reattaches it relative to dropCandidate. BEFORE computes the
   * index after removal: with siblings A,B,C and A dropped before C, removal leaves B,C, C is at
   * index 1, and the result is B,A,C.
   */
  protected void insert(final int insertMode) {
    MutableTreeNode source = getDragSource();
    if (source == null) {
      return;
    }
    // Captured before removal; null when the candidate is the root.
    MutableTreeNode targetParent = (MutableTreeNode)dropCandidate.getParent();

    // The snapshot is taken before the structure changes and reapplied after nodeStructureChanged
    // refreshes the affected subtree.
    TreeSnapshot snap = TreeUtil.makeSnapshot(this);
    source.removeFromParent();
    switch (insertMode) {
      case INSERT_DATASOURCE:
        targetParent = insertDataSource(targetParent, source);
        break;
      case INSERT_BEFORE: {
          int index = targetParent.getIndex(dropCandidate);
          targetParent.insert(source, index);
        }
        break;
      case INSERT_INTO: {
          int childCount = dropCandidate.getChildCount();
          dropCandidate.insert(source, childCount);
        }
        break;
    }
    enableTargetHighlight = false;
    // Falls back to the candidate itself when it has no parent; the cast requires the model to be
    // a DefaultTreeModel.
    TreeNode refreshNode = targetParent;
    if (refreshNode == null)
      refreshNode = dropCandidate;
    ((DefaultTreeModel)getModel()).nodeStructureChanged(refreshNode);
    TreeUtil.applySnapshot(this, snap);
    // Selecting the moved node keeps getDragSource pointing at it afterwards.
    TreePath treePath = getTreePath(source);
    setSelectionPath(treePath);
  }

  /**
   * Always appends the source as the candidate's last child, whatever its level, and returns the
   * node whose subtree must be refreshed.
   */
  protected MutableTreeNode insertDataSource(MutableTreeNode targetParent, MutableTreeNode source) {
    MutableTreeNode ret = targetParent;
    if (ret == null)
      ret = dropCandidate;
    dropCandidate.insert(source, dropCandidate.getChildCount());
    return ret;
  }

  /**
   * Walks parents up to the root, then reverses: C under B under A gives [C,B,A], then the path
   * A,B,C.
   */
  protected TreePath getTreePath(TreeNode node) {
    Vector v = new Vector();
    while (node != null) {
      v.add(node);
      node = node.getParent();
    }
    int len = v.size();
    TreeNode[] nodes = new TreeNode[len];
    for (int i = 0; i < len; i++) {
      nodes[i] = (TreeNode)v.elementAt(len - i - 1);
    }
    return new TreePath(nodes);
  }

  public void popupMenuCanceled(PopupMenuEvent e) {
  }

  /**
   * Fires whether an item was chosen or the popup was dismissed, so the highlight never outlives
   * the menu.
   */
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    enableTargetHighlight = false;
    repaint();
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
  }

  /**
   * A drag starts only for a left-button mouse gesture on an allowed selection; the string
   * transferable carries nothing the drop reads.
   */
  public void dragGestureRecognized(DragGestureEvent event) {
    dropCandidate = null;
    if (allowDragForSelection()) {
      if (event.getTriggerEvent() instanceof MouseEvent) {
        MouseEvent me = (MouseEvent)event.getTriggerEvent();
        if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
          dragSource.startDrag(event, DragSource.DefaultMoveDrop, new StringSelection(""), this);
          enableTargetHighlight = true;
          dropPerformed = false;
        }
      }
    }
  }

  /**
   * Only a drag that never reached drop needs its highlight cleared here.
   */
  public void dragDropEnd(DragSourceDropEvent dsde) {
    if (!dropPerformed) {
      enableTargetHighlight = false;
      repaint();
    }
  }

  public void dragEnter(DragSourceDragEvent dsde) {
  }
  
  public void dragExit(DragSourceEvent dse) {
  }
  
  public void dragOver(DragSourceDragEvent dsde) {
  }

  public void dropActionChanged(DragSourceDragEvent dsde) {
  }

  // dropTarget methods
  public void dragEnter(DropTargetDragEvent dtde) {
  }
  
  public void dragExit(DropTargetEvent dte) {
  }
  
  /**
   * Repaints only when the candidate changes, not on every mouse move; an invalid row clears both
   * candidate and highlight.
   */
  public void dragOver(DropTargetDragEvent event) {
    // here we are defining a visual indication of the drop location
    Point p = event.getLocation();
    int row = getClosestRowForLocation(p.x, p.y);
    MutableTreeNode node = getDropCandidate(row);
    if (node != null) {
      if (dropCandidate != node ) {
        dropCandidate = node;
        enableTargetHighlight = true;
        repaint();
      }
    }
    else {
      dropCandidate = null;
      enableTargetHighlight = false;
      repaint();
    }
  }

  /**
   * Accepted only when dragOver has left a valid candidate; dropPerformed is set in both branches.
   */
  public void drop(DropTargetDropEvent event) {
    // make sure the target is selected
    if (dropCandidate != null) {
      event.acceptDrop(DnDConstants.ACTION_MOVE);
      dropAction(event);
      event.getDropTargetContext().dropComplete(true);
    }
    else {
      event.rejectDrop();
      enableTargetHighlight = false;
      repaint();
    }
    dropPerformed = true;
  }

  public void dropActionChanged(DropTargetDragEvent dtde) {
  }

  /**
   * Each inset is the distance from the component edge to the visible area plus 20 px. With
   * visible y=100, height=200 and component height 500, top is 120 and bottom 500-100-200+20=220.
   */
  public Insets getAutoscrollInsets() {
    int margin = 20;
    Rectangle r = getVisibleRect();
    Dimension s = getSize();
    return new Insets(r.y + margin, r.x + margin,
                      s.height - r.y - r.height + margin,
                      s.width - r.x - r.width + margin);
  }

  /**
   * Scrolls so that a 40x40 square centred on the cursor becomes visible.
   */
  public void autoscroll(Point cursorLocn) {
    Point topLeft = new Point(cursorLocn.x - 20, cursorLocn.y - 20);
    scrollRectToVisible( new Rectangle(topLeft, new Dimension(40, 40)));
  }

  public MutableTreeNode getDropCandidate() {
    return dropCandidate;
  }
  
  public boolean enableTargetHighlight() {
    return enableTargetHighlight;
  }

  /**
   * Returning true makes dropAction insert before any non-root candidate; a subclass returning
   * false gets the popup instead.
   */
  public boolean mustBeLeaf(MutableTreeNode node) {
    return true;
  }

  /**
   * Only the root (level 0) forces an INTO drop, since nothing can be placed before it.
   */
  protected boolean mustDropInto(MutableTreeNode node) {
    if (getLevel(node) == 0) {
      return true;
    }
    return false;
  }

  /**
   * Order of checks: DataSource nodes first, then the root, then leaf-only placement, and the
   * popup last.
   */
  protected void dropAction(DropTargetDropEvent event) {
    MutableTreeNode dragSource = getDragSource();
    if (dragSource instanceof DefaultMutableTreeNode) {
      Object userObject = ((DefaultMutableTreeNode) dragSource).getUserObject();
      if (userObject instanceof DataSource) {
        insert(INSERT_DATASOURCE);
        return;
      }
    }
    if (mustDropInto(dropCandidate)) {
      insert(INSERT_INTO);
    }
    else if (mustBeLeaf(dropCandidate)) {
      insert(INSERT_BEFORE);
    }
    else {
      popup.show(this, event.getLocation().x, event.getLocation().y);
    }
  }

  /**
   * Counts the parents above the node, so the root is 0; the node must not be null.
   */
  protected int getLevel(TreeNode node) {
    int levels = 0;
    TreeNode ancestor = node;
    while ((ancestor = ancestor.getParent()) != null) {
      levels++;
    }
    return levels;
  }

  /**
   * Requires exactly one selected node that is not the root, whose path has a single element.
   */
  protected boolean allowDragForSelection() {
    if (getSelectionCount()==1 && getSelectionPath().getPathCount()!=1) {
      return allowDragForSelection((MutableTreeNode)getSelectionPath().getLastPathComponent());
    }
    else
      return false;
  }
  
  protected boolean allowDragForSelection(MutableTreeNode node) {
    return true;
  }
  
  /**
   * Rejects the source itself, any node inside the source's subtree, and a parent whose only child
   * is the source; nodes barred by allowDragForSelection are rejected unless they are the root.
   */
  protected MutableTreeNode getDropCandidate(int treeRow) {
    // determine if this is a valid drop target
    TreePath path = getPathForRow(treeRow);
    MutableTreeNode node = (MutableTreeNode)path.getLastPathComponent();
    if ((!allowDragForSelection(node)&&getLevel(node)!=0) || node == getDragSource()
      || isAncestor(node, getDragSource())
      || isTheOnlyChild(getDragSource(), node)) {
      node = null;
    }
    return node;
  }
  
  /**
   * True when the new parent has exactly one child and that child is the candidate node.
   */
  protected boolean isTheOnlyChild(MutableTreeNode possibleChild, MutableTreeNode potentialNewParent) {
    if (potentialNewParent.getChildCount() == 1 && potentialNewParent.getChildAt(0) == possibleChild) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Climbs from potentialChild towards the root and counts a node as its own ancestor, so dropping
   * onto the source or any of its descendants is caught.
   */
  protected boolean isAncestor(MutableTreeNode potentialChild, MutableTreeNode potentialParent) {
    // determine if potential parent is in the path to potential child
    // this check is used to see if the drop selection is the selection or a
    // decendent of the selection
    if ((potentialParent != null) && (potentialChild != null)) {
      TreeNode node = potentialChild;
      do {
        if (node == potentialParent) {
          return true;
        }
      } while ((node = node.getParent()) != null);
    }
    return false;
  }
}

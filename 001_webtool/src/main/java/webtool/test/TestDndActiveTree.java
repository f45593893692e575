/*
 * Drives a drag-and-drop tree of tests, test suites and data sources for a test panel. Drop checks
 * use the app lock and the user objects of the drag source and target to decide which moves are
 * allowed. After the superclass performs a drop, the dropped object is pointed at its node, and
 * the move is registered with the app as an undoable command built on saved node states.
 * Right-clicking a multi-selection builds a menu of enable, disable, regression and remove items
 * whose actions call back into the shared panel.
 */
package webtool.test;

import com.ellelia.app.App;
import com.ellelia.app.AppCommand;
import com.ellelia.data.DataSource;
import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.DndActiveTree;
import com.ellelia.gui.PopupUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.Usable;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DisableProvider;
import com.ellelia.util.RestorableState;

import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;

public class TestDndActiveTree extends DndActiveTree {

  private static final String STR_REMOVE = WebtoolConstants.get("remove");
  private static final String STR_DISABLE = WebtoolConstants.get("disable");
  private static final String STR_ENABLE  = WebtoolConstants.get("enable");

  /**
   * Owning panel; popup actions and undo or redo call it to delete the selection and rebuild the
   * tree.
   */
  private TestTreePanel panel = null;

  public TestDndActiveTree(DefaultMutableTreeNode top,
                           TestTreePanel panel) {
    super(top);
    this.panel = panel;
    allowMultipleSelections();
  }

  /**
   * Returns the type that the nearest enclosing TestSuite reports for a Test, or -1 when the
   * object is not a Test or has no such suite; -1 never matches the 0 or 2 that
   * allowDragForSelection checks.
   */
  private int getTestType(Object obj) {
    int type = -1;
    if (obj instanceof Test) {
      TestSuite suite = (TestSuite)
        BranchUtil.getBranch((Test)obj, TestSuite.class);
      if (suite != null) {
        type = suite.getTestType((Test)obj);
      }
    }
    return type;
  }

  /**
   * Decides whether the dragged node may be dropped on the given node.
   * @param node the node to decide on
   * @return true if the drop is allowed
   */
  protected boolean allowDragForSelection(MutableTreeNode node) {
    Object obj = ((DefaultMutableTreeNode)node).getUserObject();
    int type = getTestType(obj);
    // The drag source may be null, which leaves source null so only the Test branch below can
    // allow the drop.
    DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode)getDragSource();
    Object source = null;
    if (sourceNode != null) {
      source = sourceNode.getUserObject();
    }
    // data sources may not be dropped on tools or tool tests
    if (!App.isAppLocked() && source instanceof DataSource &&
        (!(obj instanceof Tool)) && (!(obj instanceof ToolTest)) &&
        !(obj instanceof Test && ((Test)obj).getIsReferenced())) {
      return true;
    } else if (!App.isAppLocked() &&
               obj instanceof Test &&
               !((Test)obj).getIsReferenced()) {
      // suites may not be dropped on tests whose suite type is 0 or 2
      if ((source instanceof TestSuite) &&
          ((type == 0) ||
           (type == 2))) {
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

  protected void doMultiPopup(final ActiveTree tree, MouseEvent e) {
    boolean justTests = true;
    boolean hasReferences = false;
    boolean hasNonReferences = false;

    TreePath[] paths = tree.getSelectionPaths();
    // Any non-removable node in the selection aborts with no menu; otherwise the loop records
    // whether every node holds a Test and whether referenced and unreferenced nodes are present.
    for (int i = 0; i < paths.length; i++) {
      TestTreeNode node = (TestTreeNode)paths[i].getLastPathComponent();
      if (!node.isRemovable()) {
        return;
      }
      if (!(node.getUserObject() instanceof Test)) {
        justTests = false;
      }
      if (node.getIsReferenced()) {
        hasReferences = true;
      } else {
        hasNonReferences = true;
      }
    }

    JPopupMenu menu = new JPopupMenu();
    // Regression items appear only when the whole selection is unreferenced tests.
    if (justTests && !hasReferences) {
      panel.addRegressionsMenu(menu);
    }
    addEnableTestMenu(menu);

    // Remove appears when at least one node is unreferenced, and it deletes the panel's current
    // selection.
    if (hasNonReferences) {
      JMenuItem item = new JMenuItem(STR_REMOVE);
      item.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	    panel.deleteSelection();
	  }
	});
      menu.add(item);
    }
    PopupUtil.show(menu, tree, e.getX(), e.getY());
  }

  protected boolean canPopup() {
    if (!App.isAppLocked() && super.canPopup()) {
      return true;
    }
      return false;
  }

  protected void dropAction(DropTargetDropEvent evt) {
    super.dropAction(evt);

    // Now point the dropped object at its new node.
    int[] targetRows = getSelectionRows();
    // Takes the node at the first selected row as the drop result; with no selection nothing is
    // repointed.
    if (targetRows != null) {
      TreePath targetPath = getPathForRow(targetRows[0]);
      TestTreeNode targetNode = (TestTreeNode)targetPath.getLastPathComponent();
      Object obj = targetNode.getUserObject();
      if (obj instanceof Test) {
        Test test = (Test)obj;
        test.setNode(targetNode);
      }
      if (obj instanceof DataSource) {
        DataSource data = (DataSource)obj;
        data.setNode(targetNode);
      }
    }
  }

  /**
   * Tests suites need to be drop targets.
   * @return true unless the node holds a test suite
   */
  public boolean mustBeLeaf(MutableTreeNode node) {
    return (!(((DefaultMutableTreeNode)node).getUserObject() instanceof TestSuite));
  }

  private void addEnableTestMenu(JPopupMenu menu) {
    TreePath [] paths = panel.getTree().getSelectionPaths();
    if(paths == null)
      return;
    
    // Parallel to paths; slots for nodes whose user object is not a DisableProvider stay null and
    // are skipped by the actions, which act on the providers captured here rather than on the
    // selection at click time.
    final DisableProvider[] events = new DisableProvider[paths.length];
    boolean addEnable = false;
    boolean addDisable = false;
    
    for(int i = 0; i < paths.length; i++) {
      Object o = paths[i].getLastPathComponent();
      if(o instanceof TestTreeNode &&
      ((TestTreeNode)o).getUserObject() instanceof DisableProvider) {
        DisableProvider event = (DisableProvider)((TestTreeNode)o).getUserObject();
        addDisable |= event.isEnabled();
        addEnable |= !event.isEnabled();
        events[i] = event;
      }
    }
    
    // A mixed selection gets both items: with one enabled and one disabled provider, addDisable
    // and addEnable are both true.
    if(addDisable) {
      JMenuItem disable = new JMenuItem(STR_DISABLE);
      disable.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          for (int i = 0; i < events.length; i++) {
            DisableProvider event = events[i];
            if(event != null)
              event.setEnabled(false);
          }
        }
      });
      menu.add(disable);
    }
    
    if(addEnable) {
      JMenuItem enable = new JMenuItem(STR_ENABLE);
      enable.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          for (int i = 0; i < events.length; i++) {
            DisableProvider event = events[i];
            if(event != null)
            event.setEnabled(true);
          }
        }
      });
      menu.add(enable);
    }
  }
  
  protected Usable createUsable(Object refObj) {
    if(refObj instanceof TestTreeNode) {
      Object obj = ((TestTreeNode)refObj).getUserObject();
      if(obj instanceof Test)
        return (Test)obj;
      else {
        // otherwise use the nearest ancestor that holds a test
        TreeNode candidate = (TreeNode)refObj;
        // Climbs while the parent is a TestTreeNode and returns the first ancestor holding a Test;
        // the result is null once the walk leaves TestTreeNodes or reaches the root.
        while (candidate != null && candidate.getParent() instanceof TestTreeNode) {
            obj = ((TestTreeNode)candidate.getParent()).getUserObject();
            if (obj instanceof Test) {
              return (Test)obj;
            }
            candidate = candidate.getParent();
        }
      }
    }
    return null;
  }
  
  protected void insert(int index) {
    // The drag node's state must be captured before super.insert moves it, since undo restores
    // exactly this state.
    RestorableState originalState =  ((TestTreeNode)getDragSource()).getState();
    
    super.insert(index);
    
    // registers an undoable command with the app
    new DropInsert(this, originalState, ((TestTreeNode)getDragSource()));
  }
  
  protected MutableTreeNode insertDataSource(MutableTreeNode dropone, MutableTreeNode candidate) {
    // Returns dropone, or, when it is null, the drop candidate as it was before being redirected
    // to a suite; the dragged node goes in as the suite's last child, and the dropCandidate field
    // stays pointing at the suite.
    MutableTreeNode returnNode = dropone;
    if(returnNode == null)
      returnNode = dropCandidate;
    
    dropCandidate = this.findTestSuiteTarget(dropCandidate);
    dropCandidate.insert(candidate, dropCandidate.getChildCount());    
    return returnNode;
  }
  
  /**
   * Walks up from the given node to the first node, itself included, whose user object is a
   * TestSuite; it stops early at a node that is not a DefaultMutableTreeNode and returns null past
   * the root.
   */
  private MutableTreeNode findTestSuiteTarget(MutableTreeNode dropCandidate2) {
    MutableTreeNode target = dropCandidate2;
    
    while(target != null && target instanceof DefaultMutableTreeNode &&
          !(((DefaultMutableTreeNode)target).getUserObject() instanceof TestSuite)) {
      target = (MutableTreeNode)target.getParent();
    }
    
    return target;
  }
  
  /**
   * Undoable record of one drop: originalState is the drag node's state before the move and
   * dragState its state after it; the constructor registers the command through the app's
   * doCommand.
   */
  private final static class DropInsert implements AppCommand {
    private TestDndActiveTree tree;
    private RestorableState originalState;
    private RestorableState dragState;
    
    private TestTreeNode dragNode;
    
    public DropInsert(TestDndActiveTree tree, RestorableState original, TestTreeNode dragNode) {
      this.tree = tree;
      this.originalState = original;
      this.dragNode = dragNode;
      App.getApp().doCommand(this);
    }
    
    public void execute() {
      // With no recorded post-drop state this only captures it, since the drop has already
      // happened; later calls replay the drop by restoring that state.
      if(dragState == null && dragNode != null) {
        dragState = dragNode.getState();
      } else {
        changeState(dragState);
      }
    }
    
    public void undo(Object o) {
      if(originalState == null || dragNode == null) {
        return;
      }
      changeState(originalState);
    }
    
    private void changeState(RestorableState state) {
      // Detaches the drag node before restoring a saved state, then clears and rebuilds the
      // panel's tree so the view matches.
      dragNode.removeFromParent();
      if(state != null) {
        state.restore();
      }
      
      tree.panel.clear();
      tree.panel.updateTree();
    }
  }
}

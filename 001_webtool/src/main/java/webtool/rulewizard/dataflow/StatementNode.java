/*
 * Represents one statement of a data flow rule as a leaf in the rule tree, and owns the viewer and
 * result window that display the statement's fragment. The viewer, its default look and feel and
 * its FragmentViewWindow are built once, on the first setStatement call. The tree is registered
 * there to hear rule changes from the viewer. Selecting or activating the node repaints the viewer
 * and asks the plug-in to show the window. The popup menu reorders the node among its siblings or
 * deletes it, with a tree reload after each change, and deletion also registers an undo action
 * with the tree.
 */
package webtool.rulewizard.dataflow;

import com.ellelia.gui.ResultWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;

import webtool.app.WebtoolConstants;
import webtool.rulewizard.treeview.GenericRuleNode;
import webtool.rulewizard.treeview.GenericRuleTree;
import webtool.rulewizard.treeview.GenericRuleTreeNode;
import webtool.rulewizard.treeview.GenericUndoAction;

import wizard.rule.RuleFragment;
import wizard.rule.dataflow.DataFlowStatement;
import wizard.rule.gui.DefaultRuleViewerUI;

/**
 * This node represents a single statement in a DataFlowRule.
 */
public class StatementNode extends GenericRuleTreeNode {
   private final static String STR_DELETE = WebtoolConstants.get("delete");
   private final static String STR_MOVE_TOP = WebtoolConstants.get("dataflow.move.to.top");
   private final static String STR_MOVE_UP_ONE = WebtoolConstants.get("dataflow.move.up.one");
   private final static String STR_MOVE_DOWN_ONE = WebtoolConstants.get("dataflow.move.down.one");
   private final static String STR_MOVE_BOTTOM = WebtoolConstants.get("dataflow.move.to.bottom");
   private final static String NL_UNDO_DELETE = "Undo Delete Statement";
   /**
    * Statement type number, which the group node uses to keep its children ordered by type.
    */
   protected int type = 0;
   protected DataFlowStatement statement;
   protected FragmentViewWindow window;
   protected DataFlowFragmentViewer viewer;
      
   public StatementNode(Object data, GenericRuleTree tree, int t) {
      super(data, false, tree); 
      setStatement((DataFlowStatement)data);
      type = t;
   }
      
   public String toString() {
      // The label is the 1-based position among siblings plus the head's text cut at the first
      // comma. For example, at index 2 a head reading a,b shows as 3 a.
      int index = parent.getIndex(this);
      RuleFragment fragment = statement.getFragment();
      String label = fragment.getHead().toString();
      int comma = label.indexOf(",");
      if (comma >= 0) {
         label = label.substring(0,comma);
      }
      return new StringBuilder().append(Integer.toString(index+1))
                                .append(" ")
                                .append(label)
                                .toString();
   }
   
   public void setStatement(DataFlowStatement s) {
      statement = s;
      // The viewer is created only once. Later calls replace the statement but keep the viewer and
      // window built for the first one.
      if (viewer == null) {
         createViewer(s);
      }
   }
   
   public void createViewer(DataFlowStatement s) {
      RuleFragment f = s.getFragment();
      viewer = new DataFlowFragmentViewer(f, this);
      DefaultRuleViewerUI ui = new DefaultRuleViewerUI(viewer);
      viewer.setLookAndFeel(ui);
      window = new FragmentViewWindow(viewer);
      viewer.setResultWindow(window);
      // The tree is registered here so it hears rule changes made in the viewer.
      viewer.addRuleChangedListener(tree);
   }

   public JPopupMenu getPopupMenu() {
      JPopupMenu menu = new JPopupMenu();
      JMenuItem item = new JMenuItem(STR_MOVE_TOP);
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            moveToTop();
         }
      });      
      menu.add(item);
      // Move to top and move up are disabled when there is no previous sibling. The two move-down
      // items likewise need a next sibling.
      item.setEnabled(canMoveUp());
      
      item = new JMenuItem(STR_MOVE_UP_ONE);
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
           moveUpOne();
        }
      });
      menu.add(item);
      item.setEnabled(canMoveUp());
      
      item = new JMenuItem(STR_MOVE_DOWN_ONE);
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            moveDownOne();
         }
      });
      menu.add(item);
      item.setEnabled(canMoveDown());

      item = new JMenuItem(STR_MOVE_BOTTOM);
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           moveToBottom();
        }
      });
      item.setEnabled(canMoveDown());
      menu.add(item);

      item = new JMenuItem(STR_DELETE);
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            deleteThisNode();
         }
      });
      menu.add(item);

      return menu;
   }
   
   private void deleteThisNode() {                  
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)getParent();
      parent.remove(this);
      
      final StatementNode deletedNode = this;
      tree.reload();
      DataFlowGuiUtil.removeWindow(this);
      
      tree.addUndoAction(new GenericUndoAction() {
         public String getMenuLabel() {
            return NL_UNDO_DELETE;
         }

         // Undo appends the node as the parent's last child rather than at its old index, and this
         // action reloads nothing itself.
         public void fire() {
            parent.add(deletedNode);
         }
         
         public GenericRuleNode getRuleNode() {
            // The undo action belongs to the group's parent when that parent is a GenericRuleNode;
            // otherwise it belongs to no rule node.
            Object o = parent.getParent();
            if (o instanceof GenericRuleNode) {
               return (GenericRuleNode)o;
            }
            else {
               return null;
            }
         }
      });
   }
   
   public void doSelect(TreeSelectionEvent e) {
      viewer.repaint();
      DataFlowPlugIn.getPlugIn().showResults(this.window);
   }
   
   public void doActivate() {
      viewer.repaint();
      DataFlowPlugIn.getPlugIn().showResults(this.window);
   }

   public void closeWindow() {
      window.close();
   }

   public ResultWindow getWindow() {
      return window;
   }

   public DataFlowFragmentViewer getViewer() {
      return this.viewer;
   }

   public DataFlowStatement getStatement() {
      return this.statement;
   }
   
   public int getType() {
      return this.type;
   }
   
   private boolean canMoveUp() {
      return getPreviousSibling() != null;
   }
   
   private boolean canMoveDown() {
      return getNextSibling() != null;
   }
   
   private void moveUpOne() {
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)getParent();
      int index = parent.getIndex(this);
      // A node that is already first stays put. Removal leaves lower indexes unchanged, so
      // re-inserting at index-1 swaps the node with its previous sibling.
      if (index <= 0) {
         return;
      }
      parent.remove(this);
      parent.insert(this, index-1);
      tree.reload();
   }
   
   private void moveDownOne() {
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)getParent();
      int index = parent.getIndex(this);
      int count = parent.getChildCount();
      // Example: with 4 children, a node at index 3 stays where it is. A node at index 1 is
      // removed, leaving 3 children, and is inserted at 2, just past its old next sibling.
      if ((index+1) >= count) {
         return;
      }
      parent.remove(this);
      parent.insert(this, index+1);
      tree.reload();
   }
   
   private void moveToTop() {
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)getParent();
      parent.remove(this);
      parent.insert(this, 0);
      tree.reload();
   }
   
   private void moveToBottom() {
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)getParent();
      // The count is read before removal. With 5 children, removal leaves 4, and inserting at
      // index 4 appends the node at the end.
      int count = parent.getChildCount();
      parent.remove(this);
      parent.insert(this, count-1);
      tree.reload();
   }  
}

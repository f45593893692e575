/*
 * Shows one allowable state of a data flow rule as a leaf in the rule tree. It is labelled with
 * the state name, plus a localized default marker when flagged. Its popup offers two actions.
 * Marking it as default hands the choice to the parent AllowableStatesNode. Deleting it removes
 * the state from the rule and the tree, then scrolls to the last remaining sibling or, if none is
 * left, to the parent. The default flag itself is only stored here and is changed through
 * setIsDefault.
 */
package webtool.rulewizard.dataflow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.NoSuchElementException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;
import webtool.rulewizard.treeview.GenericRuleTree;
import webtool.rulewizard.treeview.GenericRuleTreeNode;

import wizard.rule.dataflow.DataFlowRule;

/**
 * This class represents a 'state' in the DataFlow Rule tree view. These are
 * leaf nodes.
 */
public class StateNode extends GenericRuleTreeNode {
   private final static String STR_IS_DEFAULT = WebtoolConstants.get("default");
   private final static String STR_SET_AS_DEFAULT = WebtoolConstants.get("dataflow.set.default");
   protected DataFlowRule rule;
   protected String state;
   protected boolean isDefault = false;
   
   /**
    * The data object must be the DataFlowRule the state belongs to. It is cast and kept so that
    * deletion can update the rule.
    */
   public StateNode(Object data, GenericRuleTree tree, String s) {
      super(data, false, tree);
      rule = (DataFlowRule)data;
      state = s;
   }
   
   public String toString() {
      if (isDefault) {
         return new StringBuilder().append(state)
                                   .append(" (")
                                   .append(STR_IS_DEFAULT)
                                   .append(")")
                                   .toString();
      }
      else {
         return state;
      }
   }   
   
   public JPopupMenu getPopupMenu() {
      JPopupMenu menu = new JPopupMenu();
      JMenuItem item = new JMenuItem(STR_SET_AS_DEFAULT);
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Object parent = StateNode.this.parent;
            // Only an AllowableStatesNode parent can change the default. For any other parent the
            // tree is still reloaded, but nothing changes.
            if (parent instanceof AllowableStatesNode) {
               ((AllowableStatesNode)parent).setDefaultState(StateNode.this);
            }
            tree.reload();
         }
      });
      menu.add(item);
      
      item = new JMenuItem(WebtoolConstants.get("delete"));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The rule is changed first. The tree node is then removed and the tree reloaded
            // before the scroll target is chosen.
            rule.removeState(state);
            AllowableStatesNode parent = (AllowableStatesNode)getParent();
            parent.removeNode(StateNode.this);
            tree.reload();
            StateNode lastChild = null;
            // An empty parent makes getLastChild throw NoSuchElementException. Catching it leaves
            // lastChild null, so the view scrolls to the parent instead.
            try {
               lastChild = (StateNode)parent.getLastChild();
            }
            catch (NoSuchElementException e1) {
               // do nothing
            }
            if (lastChild == null) {
               tree.scrollPathToVisible(new TreePath(parent.getPath()));
            }
            else {
               tree.scrollPathToVisible(new TreePath(lastChild.getPath()));               
            }
         }
      });
      menu.add(item);
      return menu;
   }
   
   public void doActivate() {
      // Nothing to view
   }
   
   public boolean getIsDefault() {
      return isDefault;
   }

   public void setIsDefault(boolean value) {
      isDefault = value;
   }

   public String getState() {
      return state;
   }
}

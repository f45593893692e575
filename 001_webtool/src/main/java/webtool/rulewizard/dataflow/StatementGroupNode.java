/*
 * Base class for a tree node grouping all statements of one type in a data flow rule, with each
 * subclass fixing that type through getStatementType. Its single popup action creates a new
 * statement of the group's type and inserts its node in type order. It then opens the node in the
 * plug-in's result area together with a ModifyNodeDialog for editing. updateRule writes the group
 * back into the rule by dropping every statement of this type and re-adding the children's
 * statements in tree order.
 */
package webtool.rulewizard.dataflow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;
import webtool.rulewizard.treeview.GenericRuleTree;
import webtool.rulewizard.treeview.GenericRuleTreeNode;

import wizard.node.DictionaryServer;
import wizard.node.NodeDictionary;
import wizard.rule.NodeComponent;
import wizard.rule.RuleFragment;
import wizard.rule.dataflow.AssertionStatement;
import wizard.rule.dataflow.DataFlowRule;
import wizard.rule.dataflow.DataFlowStatement;
import wizard.rule.gui.ModifyNodeDialog;

/**
 * StatementGroupNode is a non-leaf node in the DataFlow Rule tree view.
 * This class is an abstract class for collections of statements. 
 */
public abstract class StatementGroupNode extends GenericRuleTreeNode {
   private final static String STR_CREATE_STATEMENT = WebtoolConstants.get("dataflow.create.statement");
   protected DataFlowRule rule;
   /**
    * Every statement node created through the popup menu is also appended here, in creation order.
    */
   protected Vector fragmentNodes = new Vector();
   
   
   public StatementGroupNode(Object data, GenericRuleTree tree) {
      super(data, true, tree);
      rule = (DataFlowRule)data;
   }
   
   public JPopupMenu getPopupMenu() {
      JPopupMenu menu = new JPopupMenu();
      JMenuItem item = new JMenuItem(STR_CREATE_STATEMENT);
      item.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            StatementNode f = createStatement(getStatementType());
            editNewStatement(f);         
         }
      });
      menu.add(item);
      return menu;
   }
   
   public void doActivate() {
      // none
   }

   /**
    * Gets the integer value of the subclass that implements StatementGroupNode.
    */
   abstract int getStatementType();
   
   
   /**
    * Create a statement of type given by <code>type</code>.
    */
   private StatementNode createStatement(int type) {
      // Each lookup below returns null when its piece is missing, and editNewStatement then does
      // nothing. A missing system property, server or dictionary therefore cancels creation
      // without any message.
      final String NL_DATAFLOW = "wizard.rule.dataflow";
      String dictionaryName = System.getProperty(NL_DATAFLOW);
      if (dictionaryName == null) {
         return null;
      }
      
      DictionaryServer server = DictionaryServer.getDictionaryServer();
      if (server == null) {
         return null;
      }
      
      NodeDictionary dictionary = server.getDictionary(dictionaryName);
      if (dictionary == null) {
         return null;
      }
      
      RuleFragment fragment = new RuleFragment(rule, dictionary);
      fragment.setHead(new NodeComponent(fragment));
      DataFlowStatement statement = DataFlowStatement.createStatement(type, rule, dictionary);
      StatementNode node = null;
      // Assertion statements get their own node subclass. Every other statement type gets a plain
      // StatementNode carrying the type number.
      if(statement instanceof AssertionStatement) {
         node = new AssertionStatementNode(statement, tree);
      }
      else {
         node = new StatementNode(statement, tree, type);
      }
      
      // new nodes are inserted in order of statement type
      if (!insertStatementNode(node)) {
         add(node);
      }
      fragmentNodes.add(node);
      tree.reload();
      tree.scrollPathToVisible(new TreePath(node.getPath()));
      return node;
   }
   
   /**
    * Opens a ModifyNodeDialog to edit the new node. 
    */
   private void editNewStatement(StatementNode statementNode) {
      if (statementNode != null) {
         DataFlowFragmentViewer viewer = statementNode.getViewer();
         DataFlowPlugIn.getPlugIn().showResults(statementNode.getWindow());
         RuleFragment fragment = statementNode.getStatement().getFragment();
         JDialog dlg = new ModifyNodeDialog(fragment.getHead(), viewer, false);
         dlg.setVisible(true);
      }
   }
   
   /**
    * Insert <b>node</b> as a child of this tree node before the first
    * statement node with a greater statement type.
    */
   private boolean insertStatementNode(StatementNode node) {
      Enumeration enumr = children();
      while(enumr.hasMoreElements()) {
         Object o = enumr.nextElement();
         if (o instanceof StatementNode) {
            StatementNode current = (StatementNode)o;
            // The comparison is strictly less-than, so a new node lands after all existing nodes
            // of equal type.
            if (node.getType() < current.getType()) {
               int index = getIndex(current);
               insert(node, index);
               return true;
            }
         }
      }
      return false;
   }
   
   public void updateRule(DataFlowRule rule) {
      // Statements of this type are dropped first and then re-added one per child. As a result
      // their order in the rule follows the current tree order, including moves made from the
      // popup menu.
      rule.removeStatementsByType(getStatementType());
      Enumeration enumr = children();
      while(enumr.hasMoreElements()) {
         // Every child is assumed to be a StatementNode; any other child makes this cast fail.
         StatementNode node = (StatementNode)enumr.nextElement();
         DataFlowStatement statement = node.getStatement();
         rule.insertStatement(statement);
      }
   }
}

/*
 * Builds the SOATest profile tree recursively. When a runnable wraps a test suite, visit first
 * adds setup and teardown groups. Next it adds a checkbox-bearing ProfileRunnablesTreeNode for
 * each child runnable and recurses into it. Last it adds the suite's own tests as
 * SoatestRunnableSubNodes, skipping any nested suite whose name already matches a child runnable's
 * checkbox. A sub node's selection follows its nearest ProfileRunnablesTreeNode ancestor.
 */
package webtool.loadtest.sim.component.soatest.view;

import com.ellelia.simulator.api.ProfileRunnable;
import com.ellelia.simulator.api.view.ProfileRunnableTreeView;
import com.ellelia.simulator.api.view.ProfileRunnableVisitor;
import com.ellelia.simulator.api.view.ProfileRunnablesTreeNode;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import webtool.loadtest.sim.component.soatest.SoatestTestSuiteWrapper;
import webtool.test.Test;
import webtool.test.TestSuite;

public class SoatestProfileRunnableVisitor extends ProfileRunnableVisitor
{
   public static final String STR_SET_UP_TESTS      = ResourceBundleManager.getString("set.up.tests");
   public static final String STR_TEAR_DOWN_TESTS   = ResourceBundleManager.getString("tear.down.tests");
   
   public void visit(
      ProfileRunnable pr,
      ProfileRunnableTreeView view,
      ProfileRunnablesTreeNode rootNode,
      JTree tree)
   {
      // The setup and teardown groups are added before the child runnables, so they come first
      // among this node's children.
      if (pr instanceof SoatestTestSuiteWrapper)
      {
         SoatestTestSuiteWrapper wrapper = (SoatestTestSuiteWrapper) pr;
         addSetUpTearDown(wrapper.getTestSuite(), rootNode);
      }

      Iterator i = pr.getProfileRunnables().iterator();
      while(i.hasNext())
      {
         ProfileRunnable innerPr = (ProfileRunnable)i.next();
         ProfileRunnablesTreeNode node = new ProfileRunnablesTreeNode(innerPr, view, tree);
         rootNode.add(node);
         this.visit(innerPr, view, node, tree);
      }
      
      // This runs after the child runnables are added, so nodeAdded can find their checkboxes and
      // skip suites that already have a runnable node.
      if (pr instanceof SoatestTestSuiteWrapper)
      {
         SoatestTestSuiteWrapper wrapper = (SoatestTestSuiteWrapper) pr;
         visitNonSelectable(wrapper.getTestSuite(), rootNode);
      }
   }
   
   /**
    * Adds a setup group only when the suite has setups and a teardown group only when it has
    * teardowns, with one child per test in list order; for example, 2 setups and 0 teardowns give
    * one group with 2 children.
    */
   protected void addSetUpTearDown(TestSuite suite, DefaultMutableTreeNode parentNode)   
   {
      List<Test> setUps = suite.getSetUps();
      if (setUps.size() > 0)
      {
         SoatestRunnableSubNode stNode = 
            new SoatestRunnableSubNode(STR_SET_UP_TESTS);
         for (Test setUpTest : setUps)
         {
            SoatestRunnableSubNode setUpNode = 
               new SoatestRunnableSubNode(setUpTest);
            stNode.add(setUpNode);
         }
         parentNode.add(stNode);
      }
      List<Test> tearDowns = suite.getTearDowns();
      if (tearDowns.size() > 0)
      {
         SoatestRunnableSubNode tdNode = 
            new SoatestRunnableSubNode(STR_TEAR_DOWN_TESTS);
         for (Test tearDownTest : tearDowns)
         {
            SoatestRunnableSubNode tearDownNode = 
               new SoatestRunnableSubNode(tearDownTest);
            tdNode.add(tearDownNode);
         }
         parentNode.add(tdNode);
      }
   }
   
   protected void visitNonSelectable(TestSuite suite, DefaultMutableTreeNode parentNode)   
   {
      // Walks the suite's tests in order. A plain test always gets a sub node. A nested suite gets
      // a node, its own setup and teardown groups and its tests recursively, unless nodeAdded
      // finds a match; in that case the nested suite and everything under it are skipped here.
      Iterator i = suite.getTests().iterator();
      while(i.hasNext())
      {
         Test test = (Test)i.next();
         if (test instanceof TestSuite)
         {
            TestSuite innerSuite = (TestSuite) test;
            SoatestRunnableSubNode subNode =
               new SoatestRunnableSubNode(test);
            if (!nodeAdded(parentNode, subNode))
            {
               parentNode.add(subNode);
               addSetUpTearDown(innerSuite, subNode);
               this.visitNonSelectable(
                  innerSuite,
                  subNode);
            }
         }
         else
         {
            parentNode.add(new SoatestRunnableSubNode(test));
         }
      }
   }

   /**
    * A child counts as a match only if it is a ProfileRunnablesTreeNode whose checkbox text equals
    * the sub node's toString, which for a Test is its display name. Only direct children are
    * checked, and a node with no children yields false.
    */
   protected boolean nodeAdded(DefaultMutableTreeNode parentNode, SoatestRunnableSubNode subNode)
   {
      boolean added = false;
      for (int i = 0; i < parentNode.getChildCount(); i++)
      {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentNode.getChildAt(i);
         if (node instanceof ProfileRunnablesTreeNode)
         {
            ProfileRunnablesTreeNode prTreeNode = (ProfileRunnablesTreeNode) node;
            if (prTreeNode.getCheckBox().getText().equals(subNode.toString()))
            {
               added = true;
               break;
            }
         }
      }
      return added;
   }
}

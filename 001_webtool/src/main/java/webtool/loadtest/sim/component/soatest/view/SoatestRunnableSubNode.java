/*
 * Tree node in the SOATest profile tree for a test, a suite or a group label. It shows a Test by
 * its display name and takes its selected state from the checkbox of its nearest
 * ProfileRunnablesTreeNode ancestor.
 */
package webtool.loadtest.sim.component.soatest.view;

import com.ellelia.simulator.api.view.ProfileRunnablesTreeNode;
import com.ellelia.simulator.view.SelectableTreeNode;

import javax.swing.tree.TreeNode;

import webtool.test.Test;

public class SoatestRunnableSubNode extends SelectableTreeNode
{
   public SoatestRunnableSubNode(Object userObject)
   {
      super(userObject);
   }

   public String toString()
   {
      // The superclass text is kept only when userObject is null.
      String s = super.toString();
      
      if (userObject instanceof Test)
      {
         Test test = (Test) userObject;
         s = test.getDisplayName();
      }
      else if (userObject != null)
      {
         s = userObject.toString();
      }
      return s;
   }

   public boolean isSelected()
   {
      // Stays true when no ProfileRunnablesTreeNode ancestor exists, including for a node that has
      // no parent.
      boolean selected = true;
      TreeNode parentNode = getParent();
      while (parentNode != null &&
             !(parentNode instanceof ProfileRunnablesTreeNode))
      {
         parentNode = parentNode.getParent();
      }
      if (parentNode instanceof ProfileRunnablesTreeNode)
      {
         selected =
            ((ProfileRunnablesTreeNode) parentNode).getCheckBox().isSelected();
      }
      return selected;
   }

}

/*
 * Tree node with a checkbox that ties a test suite to one agent group. Checking or unchecking adds
 * or removes the group's name in the suite's profile names, optionally for every descendant node
 * too. getCheckBox rebuilds the label and checked state from the suite each time it is called, so
 * the suite, not the checkbox, holds the state.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.view.BasicCheckTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JTree;

import webtool.test.TestSuite;

public class CheckTreeNode extends BasicCheckTreeNode
{
	protected AgentGroup profile;
	
	public CheckTreeNode(TestSuite suite, AgentGroup profile, final JTree tree)
	{
		super(suite);
		this.profile = profile;
				
		check.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Whether the change spreads to child nodes comes from
				// LoadTestRunnableView.propagateSelection, and the repaint shows the new states.
				select(check.isSelected(), LoadTestRunnableView.propagateSelection());
				tree.repaint();
			}
		});
	}

	public void select(boolean state, boolean propagate)
	{
		selectCheckBox(state);
		
		TestSuite suite = (TestSuite) userObject;
		if (state)
		{
			suite.addProfileName(profile.getName());
		}
		else
		{
			suite.removeProfileName(profile.getName());
		}
		
		if (propagate)
		{
			// The depth-first enumeration includes this node itself, hence the skip. Every node in
			// the subtree must be a CheckTreeNode or the cast fails.
			Enumeration nodes = depthFirstEnumeration();
			while (nodes.hasMoreElements())
			{
				CheckTreeNode node = (CheckTreeNode)nodes.nextElement();
				if (node != this)
				{
					node.select(state, propagate);
				}
			}
		}
	}
	
	public JCheckBox getCheckBox()
	{
		check.setText(userObject.toString());

		// The checked state is read back from the suite's profile membership.
		if (((TestSuite) userObject).runsInProfile(profile.getName()))
		{
			selectCheckBox(true);
		}
		else
		{
			selectCheckBox(false);
		}
		return check;
	}
	
}

package com.ellelia.simulator.api.view;

import com.ellelia.simulator.api.ProfileRunnable;

import java.util.Iterator;

import javax.swing.JTree;

/**
 * <code>ProfileRunnableVisitor</code> visits all nodes in a {@link
 * ProfileRunnable} and creates a tree node for each <code>ProfileRunnable</code>.
 */
public class ProfileRunnableVisitor
{
    /**
     * Adds one child node per inner runnable, depth first and in iteration order, so the tree
     * mirrors the structure of pr.
     */
    public void visit
    (
        ProfileRunnable pr, 
        ProfileRunnableTreeView view, 
        ProfileRunnablesTreeNode rootNode,
        JTree tree
    )
    {
        Iterator i = pr.getProfileRunnables().iterator();

        while (i.hasNext())
        {
            // Elements are assumed to be ProfileRunnable. Any other type causes a
            // ClassCastException.
            ProfileRunnable innerPr = (ProfileRunnable)i.next();
            ProfileRunnablesTreeNode node = new ProfileRunnablesTreeNode(innerPr, view, tree);
            rootNode.add(node);
            visit(innerPr, view, node, tree);
        }
    }
}

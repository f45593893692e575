package com.ellelia.simulator.output.view.treetable;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.output.SimRunnableOutputSorter;

/**
 * <code>TreeTableNodeSorter</code> sorts the tree table nodes
 * by their index.
 */
public class TreeTableNodeSorter extends SimRunnableOutputSorter {
    
    /**
     * Compares <code>o1</code> and <code>o2</code> using their
     * index field.
     *
     * @param o1 tree table node
     * @param o2 tree table node
     *
     * @return a negative value, zero or a positive value if o1 is
       smaller than, equal to or greater than o2
     */
    public int compare(Object o1, Object o2) {
        // Both arguments must be OutputTreeTableNode or the cast throws ClassCastException. The
        // result orders nodes by ascending index, so a lower index comes first.
        OutputTreeTableNode node1 = (OutputTreeTableNode) o1;
        OutputTreeTableNode node2 = (OutputTreeTableNode) o2;
        return (node1.getIndex() - node2.getIndex());
    }
    
    /**
     * Always returns 0; nodes are compared in {@link #compare(Object, Object)}.
     */
    protected int doCompare(SimRunnableOutput output1, SimRunnableOutput output2) {
        return 0; 
    }
}

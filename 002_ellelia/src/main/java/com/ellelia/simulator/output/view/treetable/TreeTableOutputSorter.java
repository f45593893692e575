/*
 * Adapts an output sorter to tree table nodes by comparing the outputs the nodes hold.
 */
package com.ellelia.simulator.output.view.treetable;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.output.SimRunnableOutputSorter;

public class TreeTableOutputSorter extends SimRunnableOutputSorter {
    private SimRunnableOutputSorter outputSorter;
    
    public TreeTableOutputSorter(SimRunnableOutputSorter outputSorter) {
        this.outputSorter = outputSorter;    
    }
    
    public int compare(Object o1, Object o2) {
        int result = 0;
        OutputTreeTableNode node1 = (OutputTreeTableNode)o1;
        OutputTreeTableNode node2 = (OutputTreeTableNode)o2;
        CommonTestOutput co1 = node1.getOutput();
        CommonTestOutput co2 = node2.getOutput();
        
        // Nodes without an output, such as intermediate path nodes, compare as equal to every
        // node; when reversed, the wrapped sorter gets its arguments swapped instead of having its
        // result negated.
        if(co1 != null && co2 != null) {
            result = getReversed() ? outputSorter.compare(co2, co1) : outputSorter.compare(co1, co2);
        }
        
        return result;
    }
    
    /**
     * Always returns 0; nodes are compared in {@link #compare(Object, Object)}.
     */
    protected int doCompare(SimRunnableOutput output1, SimRunnableOutput output2) {
        return 0; 
    }
}

/*
 * Builds the node tree behind the tree table from test outputs, under a localized root node. Both
 * constructors end in init, which first appends the direct children of container outputs to the
 * list. It then places each output by walking its path elements, reusing or creating one node per
 * element name, and finally sorts from the root by node index. Path nodes above the last element
 * hold no output. getRootNode returns null if the SimulationOutput constructor got no merged
 * output.
 */
package com.ellelia.simulator.output.view.treetable;

import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;
import com.ellelia.simulator.api.path.PathElement;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimRunnableOutputStringSorter;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.SortableVector;
import com.ellelia.util.StringUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>OutputTreeTableNodeBuilder</code> builds 
 * a tree table structure out of a vector of tests run.
 */
public class OutputTreeTableNodeBuilder {

    private OutputTreeTableNode _rootNode;
    private static final String STR_ROOT = ResourceBundleManager.getString("root");

    /**
     * Creates a new <code>OutputTreeTableNodeBuilder</code> instance.
     *
     * @param outputs a vector of all output objects in the simulation
     */
    public OutputTreeTableNodeBuilder(SortableVector<SimRunnableOutput> outputs) {
        init(outputs);
    }

    /**
     * Creates a new <code>OutputTreeTableNodeBuilder</code> instance.
     *
     * @param output a simulation output object
     */
    public OutputTreeTableNodeBuilder(SimulationOutput output) {
        // Orders outputs by the string form of their ID; an output without an ID compares as "-".
        SimRunnableOutputStringSorter sorter = new SimRunnableOutputStringSorter() {
            protected String getComparatoryValue(SimRunnableOutput o) {
                String compValue = "-";
                Object id = o.getID();
                if (id != null) {
                    compValue = id.toString(); 
                }
                return compValue;
            }
        };
        // Merges every instance and profile ID of the simulation into one profile output; if that
        // gives null, init is skipped and no tree is built.
        ProfileOutput po = output.merge(output.getInstanceIDs(), output.getProfileIDs(), new ExecutionMode(0));
        if (po != null) {
            SortableVector<SimRunnableOutput> sorted = new SortableVector<SimRunnableOutput>();
            Enumeration<SimRunnableOutput> outEnum = po.getOutputs();

            while (outEnum.hasMoreElements()) {
                sorted.insert(sorter, outEnum.nextElement());
            }
            init(sorted);
        }
    }

    private void treeToList(SortableVector<SimRunnableOutput> sortedOutputs) {
        // Children are gathered in a separate vector because adding them to sortedOutputs inside
        // the loop would change the collection being iterated; it also means appended children are
        // not themselves expanded.
        Vector<SimRunnableOutput> innerOutouts = new Vector<SimRunnableOutput>();
        for (SimRunnableOutput out : sortedOutputs)
        {
            if (out instanceof SimRunnableOutputContainer) {
                SimRunnableOutputContainer container = (SimRunnableOutputContainer) out;
                Collection<SimRunnableOutput> outputs = container.getOutputs(1);
                for (SimRunnableOutput so : outputs) {
                    innerOutouts.add(so);
                }
            }
        }
        // Appended behind the sorted outputs, so they are out of sorter order until init sorts the
        // tree by index.
        for (SimRunnableOutput out : innerOutouts) {
            sortedOutputs.add(out);
        }
    }

    /**
     * Returns a root node of a resultant tree table structure.
     *
     * @return the root tree table node
     */
    public OutputTreeTableNode getRootNode() {
        return _rootNode; 
    }

    protected void init(SortableVector<SimRunnableOutput> outputs) {
        _rootNode = new OutputTreeTableNode(null, 1, STR_ROOT, null);
        treeToList(outputs);
        // Every output, including the appended container children, must be a CommonTestOutput or
        // this cast fails.
        for (SimRunnableOutput o : outputs) {
            addPathNodes((CommonTestOutput) o);
        }
        _rootNode.sort(new TreeTableNodeSorter());
    }

    private void addPathNodes(CommonTestOutput out) {
        if (out.getPath() != null) {
            // doAddPathNodes removes one element per level from the vector it is given, so it gets
            // the vector from getPathElementsCopy; an empty vector would make its firstElement
            // call throw.
            Vector<PathElement> pathElements = out.getPath().getPathElementsCopy();
            doAddPathNodes(out, pathElements, _rootNode);
        } else {
            // Outputs without a path are added directly under the root.
            _rootNode.addChildNode(new OutputTreeTableNode(out, out.getIndex(), out.getName(), _rootNode)); 
        }
    }

    /**
     * Recursively places out under parentNode: for the path [Suite, Case] it finds or creates an
     * output-less node named Suite under the root, then adds a node named Case holding out beneath
     * it; a later output with the path [Suite, Other] reuses Suite.
     */
    private void doAddPathNodes(CommonTestOutput out, Vector<PathElement> pathElements, OutputTreeTableNode parentNode) {
        boolean nodeExists = false;
        PathElement topPathElement = pathElements.firstElement();
        if (pathElements.size() > 1) {
            pathElements.remove(0);
            for (Object child : parentNode.getChildNodes()) {
                OutputTreeTableNode node = (OutputTreeTableNode) child;
                if (StringUtil.equals(node.getName(), topPathElement.getName())) {
                    doAddPathNodes(out, pathElements, node);
                    nodeExists = true;
                }
            }
            if (!nodeExists) {
                OutputTreeTableNode newNode = new OutputTreeTableNode(null, topPathElement.getIndex(), topPathElement.getName(), parentNode);
                parentNode.addChildNode(newNode);
                doAddPathNodes(out, pathElements, newNode);
            }
        } else {
            // At the last element a node is added only if no sibling has the same name, so a later
            // output with the same final path under the same parent is not added.
            for (Object child : parentNode.getChildNodes()) {
                OutputTreeTableNode node = (OutputTreeTableNode) child;
                if (StringUtil.equals(node.getName(), topPathElement.getName())) {
                    nodeExists = true;
                }
            }
            if (!nodeExists) {
                OutputTreeTableNode newNode = new OutputTreeTableNode(out, topPathElement.getIndex(), topPathElement.getName(), parentNode);
                parentNode.addChildNode(newNode);
            }
        } 
    }
}

/*
 * Exposes the output tools of the tool behind a ToolReference as a read-only output provider, each
 * one wrapped in a new ToolReference. getOutputs asks the referenced tool for its outputs, either
 * across all of its output providers or directly when the tool is itself an output provider, and
 * addTool filters them. Every mutating method does nothing, and no output is possible or valid, so
 * the list only mirrors the referenced tool's current state.
 */
package com.ellelia.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.RelocatableBranch;

import java.util.Iterator;
import java.util.Vector;

/**
 * Output provider listing the output tools of a referenced tool.
 */
public class ToolReferenceOutputProvider implements NamedOutputProvider {

    private static final String NL_TRAFFIC_VIEWER = "TrafficViewer"; //$NON-NLS-1$

    private ToolReference _toolReference;

    private String _name;

    public ToolReferenceOutputProvider(ToolReference ref, String name) {
        _toolReference = ref;
        _name = name;
    }

    public void addOutput(RelocatableBranch output) {
    }

    public void addOutput(RelocatableBranch output, int index) {
    }

    public RelocatableBranch createOutput(Object outputType) {
        return null;
    }

    /**
     * A fresh snapshot is built on each call, so an iterator already handed out does not see later
     * changes to the referenced tool; a null reference, or a tool that is neither kind, gives an
     * empty iterator rather than null.
     */
    public Iterator<ToolReference> getOutputs() {
        // returns references to the output tools of the referenced tool (traffic viewers excluded)
        Iterator<ToolReference> ret = null;
        if (_toolReference != null) {
            Tool tool = _toolReference.getTool();
            if (tool instanceof OutputProviderProvider) {
                Vector<ToolReference> v = new Vector<ToolReference>();
                Iterator<OutputProvider> it = ((OutputProviderProvider) tool).getOutputProviders();
                for (; it.hasNext();) {
                    OutputProvider op = it.next();
                    Iterator<?> outputs = op.getOutputs();
                    addTool(outputs, v);
                }
                ret = v.iterator();
            } else if (tool instanceof OutputProvider) {
                // for any other output provider
                Iterator<?> outputs = ((OutputProvider) tool).getOutputs();
                Vector<ToolReference> v = new Vector<ToolReference>();
                addTool(outputs, v);
                ret = v.iterator();
            }
        }
        if (ret == null) {
            ret = new EmptyIterator<ToolReference>();
        }
        return ret;
    }

    /**
     * Appends a reference for each Tool whose class text lacks the traffic-viewer marker; null
     * entries are skipped silently and other objects are only logged, so the vector holds
     * references to Tools alone.
     */
    private void addTool(Iterator<?> outputs, Vector<ToolReference> v) {
        if (outputs != null) {
            while (outputs.hasNext()) {
                Object obj = outputs.next();
                if (obj instanceof Tool) {
                    // skip traffic viewer tools
                    if (obj.getClass().toString().indexOf(NL_TRAFFIC_VIEWER) == -1) {
                        v.add(new ToolReference((Tool) obj));
                    }
                } else if (obj != null) {
                    Logger.getLogger().warn(
                            "Expected Tool but got " + obj.getClass()); //$NON-NLS-1$
                }
            }
        }
    }

    public Iterator<?> getPossibleOutputs(Vector<?> currentOutputs) {
        return new EmptyIterator<Object>();
    }

    public boolean isValidOutput(Object outputType) {
        return false;
    }

    public void removeOutput(RelocatableBranch output) {
    }

    public void removeOutputs() {
    }

    /**
     * The parent reported here is the reference itself, not the referenced tool.
     */
    public Branch getParentBranch() {
        return _toolReference;
    }

    public String getOutputProviderName() {
        return _name;
    }

}

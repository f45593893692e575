/*
 * Turns each output tool of the tool behind a ToolReference into its own single-tool output
 * provider, tagged with the name of the provider it came from. getOutputProviders walks the
 * referenced tool's output providers, or uses the tool itself when it is a single output provider,
 * and addOutputTool filters and wraps each output.
 */
package com.ellelia.tool;

import com.ellelia.util.EmptyIterator;

import java.util.Iterator;
import java.util.Vector;

/**
 * Provides one output provider per output tool of a referenced tool.
 */
public class ToolReferenceOutputProviderProvider implements OutputProviderProvider {

    private static final String NL_TRAFFIC_VIEWER = "TrafficViewer"; //$NON-NLS-1$

    private ToolReference _toolReference;

    public ToolReferenceOutputProviderProvider(ToolReference toolReference) {
        _toolReference = toolReference;
    }

    /**
     * A new vector is built on every call; with no reference, or with a tool offering neither
     * interface, an empty iterator comes back, never null. For example, two source providers
     * holding two tools and one tool give three providers, and the first two share one name.
     */
    public Iterator<OutputProvider> getOutputProviders() {
        // wraps each output tool (traffic viewers excluded) in a provider named after its source provider
        Iterator<OutputProvider> ret = null;
        if (_toolReference != null) {
            Tool tool = _toolReference.getTool();
            if (tool instanceof OutputProviderProvider) {
                Vector<OutputProvider> v = new Vector<OutputProvider>();
                Iterator<OutputProvider> it = ((OutputProviderProvider) tool).getOutputProviders();
                for (; it.hasNext();) {
                    OutputProvider op = it.next();
                    Iterator<?> outputs = op.getOutputs();
                    addOutputTool(outputs, v, ToolUtil.getOutputProviderName(op));
                }
                ret = v.iterator();
            } else if (tool instanceof OutputProvider) {
                // for any other output provider
                Iterator<?> outputs = ((OutputProvider) tool).getOutputs();
                Vector<OutputProvider> v = new Vector<OutputProvider>();
                addOutputTool(outputs, v, ToolUtil.getOutputProviderName((OutputProvider) tool));
                ret = v.iterator();
            }
        }
        if (ret == null) {
            ret = new EmptyIterator<OutputProvider>();
        }
        return ret;
    }

    /**
     * Tools whose class text contains the traffic-viewer marker are dropped, null entries are
     * skipped, and non-Tool objects are logged as warnings rather than wrapped.
     */
    private void addOutputTool(Iterator<?> outputs, Vector<OutputProvider> v, String name) {
        if (outputs != null) {
            while (outputs.hasNext()) {
                Object obj = outputs.next();
                if (obj instanceof Tool) {
                    // skip traffic viewer tools
                    if (obj.getClass().toString().indexOf(NL_TRAFFIC_VIEWER) == -1) {
                        v.add(new OutputToolReferenceOutputProvider(new ToolReference((Tool) obj), name));
                    }
                } else if (obj != null) {
                    Logger.getLogger().warn(
                            "Expected Tool but got " + obj.getClass()); //$NON-NLS-1$
                }
            }
        }
    }

}

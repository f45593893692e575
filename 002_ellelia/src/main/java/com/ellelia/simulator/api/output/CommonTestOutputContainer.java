/*
 * Provides a test output that also holds child outputs in insertion order. On top of its own
 * result, it can return its children nested or flattened depth-first, and find a descendant by
 * path. Serialization writes the container's own version, then the full parent record, then the
 * child count and each child.
 */
package com.ellelia.simulator.api.output;

import com.ellelia.simulator.api.output.transaction.TransactionOutputProvider;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class CommonTestOutputContainer extends CommonTestOutput
    implements SimRunnableOutputContainer {
    private static final int VERSION = 1;

    protected Vector<SimRunnableOutput> outputs =
        new Vector<SimRunnableOutput>();

    /**
     * Constructor provided for {@link com.ellelia.util.ParasoftExternalizable}
     */
    public CommonTestOutputContainer() {
    }

    /**
     * Copies the enumerated outputs in order. The implicit parent constructor supplies empty
     * statistics.
     */
    public CommonTestOutputContainer(Enumeration<SimRunnableOutput> outputsEnum) {
        while (outputsEnum.hasMoreElements()) {
            outputs.add(outputsEnum.nextElement());
        }
    }

    public SimRunnableOutput getOutput(Path path) {
        return SimRunnableOutputContainerUtil.getOutputByPath(this, path);
    }

    /**
     * ORDER_NESTED returns the live children vector itself, not a copy. ORDER_FLAT_DEPTH_FIRST
     * builds a new list. Any other order value yields an empty vector.
     */
    public Collection<SimRunnableOutput> getOutputs(int order) {
        Vector<SimRunnableOutput> v = new Vector<SimRunnableOutput>();
        switch (order) {
            case ORDER_NESTED:  // nested order
                v = outputs;
                break;
            case ORDER_FLAT_DEPTH_FIRST:  // depth-first flat order
                getOutputsDepthFirst(outputs, v);
                break;

        }
        return v;
    }

    protected Collection getOutputsNested() {
        return this.outputs;
    }

    /**
     * Appends the nested outputs to flat, recursing into containers. A container is listed itself
     * only if it is also a TransactionOutputProvider. Example: children [A, C] where C is a
     * transaction container holding B give [A, C, B]. A plain container D holding E contributes
     * only E.
     */
    protected void getOutputsDepthFirst(Collection nested, Collection flat) {
        Iterator i = nested.iterator();
        while (i.hasNext()) {
            SimRunnableOutput out = (SimRunnableOutput)i.next();
            if (out instanceof SimRunnableOutputContainer) {
                if (out instanceof TransactionOutputProvider) {
                    flat.add(out);
                }
                Collection innerOuts = ((SimRunnableOutputContainer)out).
                    getOutputs(SimRunnableOutputContainer.ORDER_FLAT_DEPTH_FIRST);
                flat.addAll(innerOuts);
            } else {
                flat.add(out);
            }
        }
    }

    /*******************START EXTERNALIZABLE IMPLEMENTATION*******************/

    public void writeExternal(SerializationOutput out) throws IOException {
        // The container version is written before the parent record, so readExternal must read it
        // before calling the parent method.
        out.writeIntVersion(VERSION);

        super.writeExternal(out);

        out.writeInt(outputs.size(), "outputsSize");
        Iterator i = outputs.iterator();
        while (i.hasNext()) {
            SimRunnableOutput simOutput = (SimRunnableOutput) i.next();
            simOutput.writeExternal(out);
        }
    }

    public void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
        super.readExternal(in);
        switch (version) {
            case 1:
                // Clears existing children so that reading into a reused instance does not append
                // to old entries.
                outputs.removeAllElements();
                int size = in.readInt("outputsSize");
                for (int i = 0; i < size; ++i) {
                    outputs.add(SimRunnableOutput.readFrom(in));
                }
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

}

/*
 * Lets an output expose its child outputs, listed nested or depth-first according to an order
 * constant, and look one up by path.
 */
package com.ellelia.simulator.api.output;

import com.ellelia.simulator.api.path.Path;

import java.util.Collection;

public interface SimRunnableOutputContainer {

    public static final int ORDER_NESTED = 0;
    public static final int ORDER_FLAT_DEPTH_FIRST = 1;

    public Collection<SimRunnableOutput> getOutputs(int order);

    public SimRunnableOutput getOutput(Path path);
}

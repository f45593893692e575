package com.ellelia.simulator;

import com.ellelia.simulator.api.output.SimRunnableOutput;

import java.util.Collection;

/** 
 * This class is used for classes that have a collection of SimRunnableOutput
 * instances to be used for reporting in a SimSnapshot.
 */
public interface SimRunnableOutputCollection {
    Collection<SimRunnableOutput> getOutputs();
}

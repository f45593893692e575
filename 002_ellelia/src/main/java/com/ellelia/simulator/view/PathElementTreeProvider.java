/*
 * Builds a PathElementTree for a context, from either a simulation output or a simulator
 * configuration.
 */
package com.ellelia.simulator.view;

import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.path.PathElementTree;
import com.ellelia.simulator.output.SimulationOutput;

import java.util.Vector;

/**
 * Tree provider
 *
 */
public interface PathElementTreeProvider {
    public PathElementTree getPathElementTree(SimulationOutput output, Vector<String> context);
	public PathElementTree getPathElementTree(SimulatorConfiguration config, Vector<String> context);
}

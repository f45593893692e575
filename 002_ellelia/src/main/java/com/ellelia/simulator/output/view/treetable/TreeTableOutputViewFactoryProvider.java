/*
 * Supplies the factories for the tree table output view: addFactories adds a single
 * CommonTestOutputTreeTableViewFactory built from the profile output's outputs with the inherited
 * simulation output and filter.
 */
package com.ellelia.simulator.output.view.treetable;

import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.OutputViewFactoryProvider;

/**
 * <code>TreeTableOutputViewFactoryProvider</code> creates output factories
 * for each of the output view types specific for the <code>TreeTableOutputView</code>.
 */
public class TreeTableOutputViewFactoryProvider extends OutputViewFactoryProvider {
 
    public TreeTableOutputViewFactoryProvider(ProfileOutput output, SimulationOutput simOutput, OutputFilter filter) {
        super(output, simOutput, filter);
    }

    protected void addFactories(ProfileOutput output) {
        // A null profile output is rejected with IllegalArgumentException.
        if (output == null) throw new IllegalArgumentException();
        factories.add(new CommonTestOutputTreeTableViewFactory(output.getOutputs(), simOutput, filter));
    }    
}

/*
 * Accepts exactly the paths that LeafPathFilter rejects, using the same tree built from an output
 * or a configuration.
 */
package webtool.loadtest.sim.view.filter;

import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.output.SimulationOutput;

public class NonLeafPathFilter extends LeafPathFilter {

	public NonLeafPathFilter(SimulationOutput output) {
		super(output);
	}

	public NonLeafPathFilter(SimulatorConfiguration config) {
		super(config);
	}

	@Override
	public boolean accept(Path path) {
		return !super.accept(path);
	}

}

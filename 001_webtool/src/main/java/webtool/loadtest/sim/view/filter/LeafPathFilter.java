/*
 * Accepts a path only when it ends at a leaf of a path element tree. The tree is built once, in
 * the constructor, from either a simulation output or a configuration together with its profile
 * IDs.
 */
package webtool.loadtest.sim.view.filter;

import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathElementTree;
import com.ellelia.simulator.api.path.PathFilter;
import com.ellelia.simulator.output.SimulationOutput;

import webtool.loadtest.sim.util.PathElementTreeBuilder;

public class LeafPathFilter implements PathFilter {

	/**
	 * Fixed after construction, so later profile changes are not seen.
	 */
	private PathElementTree _tree;

	public LeafPathFilter(SimulationOutput output) {
		_tree = new PathElementTreeBuilder().getPathElementTree(output, output.getProfileIDs());
	}
	
	public LeafPathFilter(SimulatorConfiguration config) {
		_tree = new PathElementTreeBuilder().getPathElementTree(config, config.getProfileIDs());
	}

	public boolean accept(Path path) {
		return _tree.isLeaf(path);
	}
}

/*
 * Selects a filter tree node when a TestPathFilter accepts the node's path, using one filter
 * instance for all calls.
 */
package webtool.loadtest.sim.view.filter;

import com.ellelia.simulator.output.view.filter.FilterTreeNode;
import com.ellelia.simulator.output.view.filter.FilterTreeNodeSelector;

public class FilterTreeNodeTestSelector implements FilterTreeNodeSelector {
	
	private TestPathFilter _filter = new TestPathFilter();
	
	public boolean select(FilterTreeNode node) {
    	return _filter.accept(node.getNodePath());
    }

}

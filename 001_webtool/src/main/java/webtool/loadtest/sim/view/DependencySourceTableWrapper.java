/*
 * Holds a dependency source as a table cell: the cell shows the dependency type, and deletion
 * reads the source back.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.component.dependency.ComponentDependencySource;

class DependencySourceTableWrapper {

	ComponentDependencySource	ds;


	DependencySourceTableWrapper(ComponentDependencySource ds) {
		this.ds = ds;
	}


	public String toString() {
		return ds.getComponentDependency().getType();
	}
}

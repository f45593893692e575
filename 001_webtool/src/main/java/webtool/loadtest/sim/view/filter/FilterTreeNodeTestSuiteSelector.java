/*
 * Selects filter tree nodes whose PathElement name begins with the localized scenario or test
 * suite label. Any node whose user object is not a PathElement is rejected.
 */
package webtool.loadtest.sim.view.filter;

import com.ellelia.simulator.api.path.PathElement;
import com.ellelia.simulator.output.view.filter.FilterTreeNode;
import com.ellelia.simulator.output.view.filter.FilterTreeNodeSelector;
import com.ellelia.simulator.view.ResourceBundleManager;

public class FilterTreeNodeTestSuiteSelector implements FilterTreeNodeSelector {

	final static String STR_SCENARIO = ResourceBundleManager.getString("scenario");
	final static String STR_TEST_SUITE = ResourceBundleManager.getString("test.suite");

	@Override
	public boolean select(FilterTreeNode node) {
		Object o = node.getUserObject();
		if (o instanceof PathElement) {
			PathElement pe = (PathElement) o;
			// This is a case-sensitive prefix test, so a name that only contains the label
			// somewhere later is not selected.
			if (pe.getName().startsWith(STR_SCENARIO) || pe.getName().startsWith(STR_TEST_SUITE)) {
				return true;
			}else{
				return false;
			}
		} else {
			return false;
		}
	}

}

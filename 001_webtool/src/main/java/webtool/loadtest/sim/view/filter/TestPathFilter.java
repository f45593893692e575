package webtool.loadtest.sim.view.filter;

import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathElement;
import com.ellelia.simulator.api.path.PathFilter;
import com.ellelia.simulator.view.ResourceBundleManager;

/**
 * Accepts paths whose last element is named with the localized test prefix.
 */
public class TestPathFilter implements PathFilter {

	final static String STR_TEST = ResourceBundleManager.getString("test");
	final static String STR_TEST_SUITE = ResourceBundleManager.getString("test.suite");

	@Override
	public boolean accept(Path path) {
		boolean accept = false;
		// Null and empty paths are rejected. Only the last element is checked, so the names of
		// parent elements do not matter.
		if (path != null && path.getElementCount() > 0) {
			PathElement pe = path.getElementAt(path.getElementCount() - 1);
			// The path element can be starting with Test Suite text. We consider this case and avoid such a entry into the filter tree area. 
			accept = pe.getName().startsWith(STR_TEST) && !pe.getName().startsWith(STR_TEST_SUITE);
		}

		return accept;
	}

}

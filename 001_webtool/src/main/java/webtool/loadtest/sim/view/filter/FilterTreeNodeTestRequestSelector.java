/*
 * Selects filter tree nodes that are leaves and whose PathElement name begins with the localized
 * request label. Nodes without a PathElement user object are never selected. This check replaces
 * the parent's test-path check rather than adding to it.
 */
package webtool.loadtest.sim.view.filter;

import com.ellelia.simulator.api.path.PathElement;
import com.ellelia.simulator.output.view.filter.FilterTreeNode;
import com.ellelia.simulator.view.ResourceBundleManager;

public class FilterTreeNodeTestRequestSelector extends FilterTreeNodeTestSelector
{
	final static String STR_REQUEST = ResourceBundleManager.getString("request");
	@Override
	public boolean select(FilterTreeNode node)
	{
		boolean select = false;
		Object o = node.getUserObject();
		if(o instanceof PathElement){
			PathElement pe = (PathElement)o;
			select = node.isLeaf() && pe.getName().startsWith(STR_REQUEST);
		}
		
		return select;
	}
	
	

}

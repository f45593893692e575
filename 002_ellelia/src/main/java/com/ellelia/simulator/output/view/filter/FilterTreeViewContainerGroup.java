/*
 * Lets several containers share one filter tree view and one divider location. Only the active
 * container is given the shared tree view; every other container gets null, so it shows its view
 * alone the next time it rebuilds. The shared location changes only through the active container's
 * divider moves. The view set through setFilterTreeView is handed out on the next
 * setActiveViewContainer call.
 */
package com.ellelia.simulator.output.view.filter;

import java.util.Vector;

public class FilterTreeViewContainerGroup {

	private FilterTreeView _sharedFilterTreeView;
	private int _sharedDividerLocation;
	private FilterTreeViewContainer _activeViewContainer;
	private Vector<FilterTreeViewContainer> _viewContainers = new Vector<FilterTreeViewContainer>();
	
	public FilterTreeViewContainerGroup() {	
	}

	public void setActiveViewContainer(FilterTreeViewContainer filterViewContainer) {
		_activeViewContainer = filterViewContainer;
		// Passing null only clears the active container. Inactive containers lose the tree view
		// but are not rebuilt here.
		if(null != _activeViewContainer) {
			_activeViewContainer.setFilterTreeView(_sharedFilterTreeView);
			for(FilterTreeViewContainer container : _viewContainers) {
				if(container != _activeViewContainer) {
					container.setFilterTreeView(null);
				}
			}
	 		_activeViewContainer.showFilterView();
	 		_activeViewContainer.setDividerLocation(_sharedDividerLocation);
		}
	}

	public void addViewContainer(FilterTreeViewContainer container) {
		_viewContainers.add(container);
	}
	
	public void setDividerLocation(int location, FilterTreeViewContainer container) {
		// Moves reported by inactive containers are ignored, so they cannot overwrite the shared
		// location.
		if(container == _activeViewContainer) {
			_sharedDividerLocation = location;
		}
	}

	public int getSharedDividerLocation() {
		return _sharedDividerLocation;
	}

	public void setFilterTreeView(FilterTreeView filterTreeView) {
		_sharedFilterTreeView = filterTreeView;
	}
}

/*
 * Shows a content view either alone or in a horizontal split with the filter tree view on the
 * right. showFilterView rebuilds the children on each call. While the split is shown, divider
 * moves go to the group, which keeps one shared location, and that location is applied to each new
 * split pane. On the first paint after a split pane exists, the divider is placed so the filter
 * gets MIN_FILTER_WIDTH pixels.
 */
package com.ellelia.simulator.output.view.filter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class FilterTreeViewContainer extends JPanel {
	
	private final int MIN_FILTER_WIDTH = 250;
	private FilterTreeViewContainerGroup _group;
	private JPanel _view;
	private FilterTreeView _filterTreeView;
	private JSplitPane _splitPane;
	private boolean _showFilter = true;
	private boolean _formated = false;
	
	
 	public FilterTreeViewContainer(JPanel view, FilterTreeView filterTreeVeiw, FilterTreeViewContainerGroup group) {
 		_view = view;
 		_filterTreeView = filterTreeVeiw;
 		_group = group;
 		setLayout(new BorderLayout());
	}

	public void setView(JPanel newView) {
		_view = newView;
	}
	
	/**
	 * Clamps so the filter keeps at least MIN_FILTER_WIDTH: with a width of 800, a request of 600
	 * becomes 550, while 400 stays 400.
	 */
	public void setDividerLocation(int location) {
		if(_splitPane != null) {
			if (location < (this.getWidth()-MIN_FILTER_WIDTH)){
				_splitPane.setDividerLocation(location);
			}else{
				_splitPane.setDividerLocation(this.getWidth()-MIN_FILTER_WIDTH);
			}
		}
	}
	
	public void setFilterTreeView(FilterTreeView filterTreeView) {
		_filterTreeView = filterTreeView;
	}
	
	public FilterTreeView getFilterTreeView() {
		return _filterTreeView;
	}

	public void showFilterView() {
		showFilterView(_showFilter);
	}
	
	public void showFilterView(boolean show) {
		_showFilter = show;
		while(getComponentCount() > 0) remove(0);
		
	 	if( _showFilter && _filterTreeView != null) {
	 		_filterTreeView.reloadTreeView();
	 		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _view, _filterTreeView);  
	 		_splitPane.addPropertyChangeListener(new PropertyChangeListener(){
	 			public void propertyChange(PropertyChangeEvent evt){
	 				String property = evt.getPropertyName();
	 				if (property.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
	 					// The group stores this value only while this container is the active one.
	 					if(_group != null) _group.setDividerLocation(_splitPane.getDividerLocation(), FilterTreeViewContainer.this);
	 				}

	 			}
	 		});
	 		
	 		// The shared location is clamped against this panel's current width before the pane is
	 		// added.
	 		if(_group != null) setDividerLocation(_group.getSharedDividerLocation());
			add(_splitPane, BorderLayout.CENTER);
			setUpSplitPane();
	 	}
	 	else {
			add(_view, BorderLayout.CENTER);
	 	}
	 	revalidate();
	 	repaint();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		format();
	}
	
	  public void format(){
		  // _formated is never reset, so this runs once per container even when the split pane is
		  // rebuilt later.
		  if (!_formated && _splitPane != null){
			  _formated = true;
			  _splitPane.setDividerLocation(this.getWidth()-MIN_FILTER_WIDTH);
		  }
	  }
	
	  public void setUpSplitPane(){
		  Dimension minimumSize = new Dimension(MIN_FILTER_WIDTH,0);
		  _filterTreeView.setMinimumSize(minimumSize);      
		  // A weight of 1.0 gives all extra width to the left view, so resizing leaves the
		  // filter's width unchanged.
		  _splitPane.setResizeWeight(1.0);
		  
		  _splitPane.setUI(new BasicSplitPaneUI() {
			  public BasicSplitPaneDivider createDefaultDivider() {
				    return new BasicSplitPaneDivider(this) {
				      // The divider ignores any border the UI tries to set on it.
				      public void setBorder(Border b) {
				      }
				    };
			  	}
		  	});
		  _splitPane.setBorder(null);
	  }
}

/*
 * Tree-table form of the statistics view: it reuses the superclass's chooser, filtering and
 * view-switching logic, but builds its views through tree-table factories, shows no bottom path
 * panel and has its own default title.
 */
package com.ellelia.simulator.output.view;

import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.treetable.TreeTableOutputViewFactoryProvider;
import com.ellelia.simulator.view.ResourceBundleManager;

import javax.swing.JPanel;

public class StatOutputTreeTableView extends StatOutputView {
	
	private static final String STR_STATISTICS_TREE = ResourceBundleManager.getString("statistics.tree");

	
	public StatOutputTreeTableView(SimulationOutput output, SimulationOutputView parentView) {
		super(output,parentView);
	}

	@Override
	protected OutputViewFactoryProvider getViewFactoryProvider(ProfileOutput po, OutputFilter filter) {
		return new TreeTableOutputViewFactoryProvider(po,output,filter);
	}
	
	@Override
	protected JPanel createPathPanel() {
		// The superclass constructor calls this and adds a south panel only for a non-null result,
		// so this view has no path strip and rowSelected does nothing here.
		return null;
	}
	
	@Override
	public String getTitle() {
		return title != null ? title : STR_STATISTICS_TREE;
	}
}

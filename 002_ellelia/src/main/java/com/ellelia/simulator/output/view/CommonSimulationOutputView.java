package com.ellelia.simulator.output.view;

import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.view.ApplyableView;

/**
 * Base for views that only display a SimulationOutput; subclasses supply the title.
 */
public abstract class CommonSimulationOutputView extends ApplyableView
{
	protected SimulationOutput output;
	public CommonSimulationOutputView(SimulationOutput output)
	{
		this.output = output;
	}
	
	public abstract String getTitle();
	
	// implement this to not have "Table" default apply algorithm used
	public String canApply()
	{
		// can always apply a view
		return null;
	}
	
	/**
	 * These views only display output, so there is nothing to commit.
	 */
	public void apply()
	{
		// nothing to apply
	}
}

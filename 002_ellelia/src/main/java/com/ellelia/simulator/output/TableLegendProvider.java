package com.ellelia.simulator.output;

import java.awt.Component;

/**
 * Something that supports showing a legend underneath a table. 
 * 
 */
public interface TableLegendProvider
{
	/**
	 * Returns the component that contains the legend.
	 * @return the legend component.
	 */
	public Component getTableLegend();
}

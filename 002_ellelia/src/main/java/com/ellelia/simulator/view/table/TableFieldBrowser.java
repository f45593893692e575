/*
 * Lets a detail field find the fields beside it in the same row pair.
 */
package com.ellelia.simulator.view.table;

public interface TableFieldBrowser
{
	public DetailsTableField getRightField(int row, int col);
	
	public DetailsTableField getLeftField(int row, int col);
}

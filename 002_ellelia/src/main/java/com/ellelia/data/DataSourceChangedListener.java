package com.ellelia.data;

/**
 * A control that shows data source column names and is told when they change.
 */
public interface DataSourceChangedListener
{
	/**
	 * Reloads the column names from <code>toolControl</code>.
	 */
	public void updateColumnNames(ToolControlDataSourceUser toolControl);
}

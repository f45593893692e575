package com.ellelia.data;

/**
 * A run context that holds the current row of each data source it iterates over.
 */
public interface DataRowProvider
{
	/**
	 * @return the current row of the data source <code>dataSourceName</code>, or null
	 */
	public DataRow getDataRow(String dataSourceName);
}

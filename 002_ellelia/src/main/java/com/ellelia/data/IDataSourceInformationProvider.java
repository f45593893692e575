package com.ellelia.data;

import java.util.List;

/**
 * Tells which data sources an object iterates over.
 */
public interface IDataSourceInformationProvider
{
	/**
	 * @return the name of the main data source, or null
	 */
	public String getDataSourceName();

	/**
	 * @return the names of all data sources used
	 */
	public List<String> getDataSourceNames();

	/**
	 * True when a data source is available to the object.
	 */
	public boolean isDataSourceAvailable();
}

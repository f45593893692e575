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

	/**
	 * Makes the named data source the only one used.
	 */
	public void setDataSourceName(String dataSourceName);

	/**
	 * True when data sources of the given type can be chosen.
	 */
	public boolean acceptsDataSourceType(String dsType);

	/**
	 * @return the label shown beside the data source chooser, or null for the default
	 */
	public String getDataSourceLabel();

	/**
	 * True when the data source chooser shows an edit button.
	 */
	public boolean showEditDataSourceButton();
}

package com.ellelia.data;

import java.util.List;
import java.util.Vector;

/**
 * A control (usually a tool's control) whose fields may take their values from data source
 * columns: it tells the fields which columns they may choose from.
 */
public interface ToolControlDataSourceUser
{
	/**
	 * True when a data source (or virtual columns) is available to the control.
	 */
	public boolean isDataSourceAvailable();

	/**
	 * The data source the control uses, or null.
	 */
	public DataSource getDataSource();

	/**
	 * All column names: those of the data source and the virtual ones.
	 */
	public List<String> getColumnNames();

	/**
	 * The virtual column names only.
	 */
	public List<String> getVirtualColumnNames();

	/**
	 * The column names usable in data source correlations.
	 */
	public List<String> getDataSourceCorrelationColumnNames();

	/**
	 * The column names of the standard (not virtual) data source.
	 */
	public Vector<String> getStandardDataSourceColumnNames();
}

package com.ellelia.data;

import com.ellelia.util.Branch;

import java.util.Vector;

/**
 * A branch that adds virtual data source columns (for instance values extracted from a
 * response) which the branches after it may use like data source columns.
 */
public interface VirtualDataSourceCreator extends Branch
{
	/**
	 * True when the creator currently adds columns.
	 */
	public boolean isActive();

	/**
	 * Tells the <code>VirtualDataSourceOwner</code> above the creator about its current
	 * columns.
	 */
	public void updateOwner();

	/**
	 * The names of the columns the creator adds, if <code>filter</code> (when not null)
	 * accepts the creator.
	 */
	public Vector<String> getColumnNames(VirtualDataSourceColumnFilter filter);

	/**
	 * As {@link #getColumnNames(VirtualDataSourceColumnFilter)}, without the columns
	 * that write to a standard data source.
	 */
	public Vector<String> getColumnNamesExcludingDataSource(VirtualDataSourceColumnFilter filter);
}

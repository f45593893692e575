package com.ellelia.data;

import com.ellelia.util.Branch;

import java.util.SortedSet;

/**
 * A branch that holds <code>DataSource</code>s and resolves them by name for the objects
 * below it.
 */
public interface DataSourceOwner
{
	/**
	 * The source called <code>name</code>, or another suitable source when there is none
	 * of that name.
	 */
	public DataSource findBestDataSource(String name);

	/**
	 * The source called <code>name</code>, or null.
	 */
	public DataSource resolveDataSource(String name);

	/**
	 * The names of the sources visible from <code>branch</code>.
	 */
	public SortedSet<String> getDataSourceNames(Branch branch);

	/**
	 * The names of the sources that are not built from other sources.
	 */
	public SortedSet<String> getPrimitiveDataSourceNames();

	/**
	 * The names of the sources that can be written to.
	 */
	public SortedSet<String> getWritableDataSourceNames();
}

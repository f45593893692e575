package com.ellelia.data;

/**
 * Chooses the <code>VirtualDataSourceCreator</code>s whose columns are listed.
 */
public interface VirtualDataSourceColumnFilter
{
	/**
	 * True when the columns of <code>creator</code> are to be listed.
	 */
	public boolean acceptsColumns(VirtualDataSourceCreator creator);
}

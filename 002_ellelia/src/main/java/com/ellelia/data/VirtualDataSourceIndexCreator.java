package com.ellelia.data;

import com.ellelia.util.Branch;

/**
 * A branch that decides the <code>VirtualDataSourceIndex</code> of the branches below it.
 */
public interface VirtualDataSourceIndexCreator
{
	/**
	 * Creates the index of <code>branch</code>, found at <code>index</code> with the test
	 * type <code>type</code>.
	 */
	public VirtualDataSourceIndex createIndex(int type, int index, Branch branch);
}

package com.ellelia.data;

/**
 * Something that writes values into writable data sources.
 */
public interface WritableDataSourceUser
{
	/**
	 * True when this object writes into the writable data source <code>name</code>.
	 */
	public boolean usesWritableDataSource(String name);
}

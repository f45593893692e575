package com.ellelia.data;

/**
 * A run context that holds virtual values (values extracted while the test runs) by column
 * name.
 */
public interface VirtualValuesProvider
{
	/**
	 * @return the value of the virtual column <code>id</code>, or null
	 */
	public String getVirtualValue(String id);

	public void addVirtualValue(String id, String value);
}

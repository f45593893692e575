package com.ellelia.data;

/**
 * Told each time a value is read from a data source column.
 */
public interface DataRetrievedListener
{
	public void dataRetrieved(String columnName, String value);
}

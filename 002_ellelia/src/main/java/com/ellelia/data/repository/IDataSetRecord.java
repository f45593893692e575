package com.ellelia.data.repository;

import java.util.Map;

/**
 * An entry of a data set: its key values, by key name, and the record they select.
 */
public interface IDataSetRecord
{
	public Map<String, String> getKey() throws RepositoryException;

	public IDataRecord getValue() throws RepositoryException;
}

package com.ellelia.data.repository;

import java.util.List;
import java.util.Map;

/**
 * A connection to a data repository: a server holding data sets (keyed collections of
 * records) that data sources read their rows from.
 */
public interface IDataRepository
{
	/**
	 * Opens the connection, if it is not open.
	 * @return true when connected
	 */
	public boolean connect() throws RepositoryUpdateException;

	public void disconnect();

	/**
	 * @throws RepositoryException when the repository does not answer as expected
	 * @throws RepositoryUpdateException when there is no connection
	 */
	public void checkConnection() throws RepositoryException, RepositoryUpdateException;

	/**
	 * The entries of the data set <code>dataSetName</code>.
	 * @param includeValues true to read the records of the entries as well as their keys
	 */
	public List<IDataSetRecord> getDataSetRows(String dataSetName, boolean includeValues) throws RepositoryException;

	/**
	 * The number of entries of the data set <code>dataSetName</code>.
	 */
	public int getDataSetRowCount(String dataSetName) throws RepositoryException;

	/**
	 * @return the entry of the data set whose key values are <code>keyValues</code>, or null
	 */
	public IDataSetRecord getDataSetRecord(String dataSetName, Map<String, String> keyValues) throws RepositoryException;

	/**
	 * The entries of the data set whose key values are criteria (expressions matched against
	 * the values looked up).
	 */
	public List<IDataSetRecord> getDataSetCriteria(String dataSetName) throws RepositoryException;

	/**
	 * The type of the data set itself.
	 */
	public IRecordType getDataSetRecordType(String dataSetName) throws RepositoryException;

	/**
	 * The types of the records the entries of the data set select.
	 */
	public List<IRecordType> getDataSetValueRecordTypes(String dataSetName) throws RepositoryException;

	/**
	 * @return the record type called <code>name</code>, or null
	 */
	public IRecordType getRecordType(String name) throws RepositoryException;
}

package com.ellelia.data.repository;

/**
 * A record of a data repository: typed fields whose values are text, lists or nested records.
 */
public interface IDataRecord
{
	public IRecordType getRecordType();

	/**
	 * @return the value of the field: a String, a List (of values or records) or an
	 * <code>IDataRecord</code>
	 */
	public Object getField(String field) throws RepositoryException;

	public FieldType getFieldType(String field) throws RepositoryException;

	/**
	 * A short form of the record's identity, for display.
	 */
	public String getPrettyId();
}

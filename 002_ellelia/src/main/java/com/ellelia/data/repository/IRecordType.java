package com.ellelia.data.repository;

import java.util.List;

/**
 * The type (class) of repository records: its name and fields.
 */
public interface IRecordType
{
	public String getName();

	/**
	 * The names of the fields, in order.
	 */
	public List<String> getFields();

	public FieldType getFieldType(String field) throws RepositoryException;
}

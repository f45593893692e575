package com.ellelia.data.repository;

/**
 * The type of a field of a repository record.
 */
public enum FieldType
{
	/** A single value, read as text. */
	STRING,
	/** A list of values or records. */
	LIST,
	/** A nested record. */
	RECORD
}

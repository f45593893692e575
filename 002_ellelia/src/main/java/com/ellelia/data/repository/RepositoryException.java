package com.ellelia.data.repository;

/**
 * Thrown when a data repository cannot give what was asked for (a missing data set, record
 * or field, or a failed query).
 */
public class RepositoryException extends com.ellelia.data.DataSourceException
{
	private static final long serialVersionUID = 1L;

	public RepositoryException(String message)
	{
		super(message);
	}

	public RepositoryException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RepositoryException(Throwable cause)
	{
		super(cause == null ? null : cause.getMessage(), cause);
	}
}

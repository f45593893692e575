package com.ellelia.data.repository;

/**
 * Thrown when the connection to a data repository cannot be opened or kept up.
 */
public class RepositoryUpdateException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RepositoryUpdateException(String message)
	{
		super(message);
	}

	public RepositoryUpdateException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RepositoryUpdateException(Throwable cause)
	{
		super(cause == null ? null : cause.getMessage(), cause);
	}
}

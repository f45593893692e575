package com.ellelia.net;

/**
 * Thrown by <code>SFTPAdapter</code> when an SFTP operation fails or there is no connection.
 */
public class SFTPAdapterException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SFTPAdapterException(String message)
	{
		super(message);
	}

	public SFTPAdapterException(Throwable cause)
	{
		super(cause == null ? null : cause.getMessage(), cause);
	}
}

package com.ellelia.net;

/**
 * Gives the echo for a new FTP connection, or null when its conversation is not shown.
 */
public interface FTPEchoFactory
{
	public FTPEcho getFTPEcho(AbstractFTPConnection connection);
}

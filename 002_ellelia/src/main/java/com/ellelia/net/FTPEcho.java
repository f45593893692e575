package com.ellelia.net;

/**
 * Shows the conversation of an FTP connection (commands and replies) to the user.
 */
public interface FTPEcho
{
	/**
	 * A connection to <code>host</code> is being opened.
	 */
	public void connect(String host);

	/**
	 * The connection is being closed.
	 */
	public void disconnect();

	public void output(String text);
}

package com.ellelia.net;

/**
 * Shows the conversation of a plain socket connection to the user.
 */
public interface TelnetEcho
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

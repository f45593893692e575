package com.ellelia.net;

/**
 * Settings shared by the program's plain socket connections.
 */
public class TelnetConnection
{
	/**
	 * The time in milliseconds to wait when connecting to or reading from a server; a
	 * negative value waits without limit. Set from the preferences.
	 */
	public static long defaultTimeout = 30000;

	private TelnetConnection()
	{
	}
}

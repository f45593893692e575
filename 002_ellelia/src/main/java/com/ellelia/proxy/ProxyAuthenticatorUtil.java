package com.ellelia.proxy;

import java.net.Authenticator;

/**
 * Switches the default authenticator (which answers proxy and server password requests) off
 * and back on, for code that must not be prompted.
 */
public final class ProxyAuthenticatorUtil
{
	private static Authenticator saved;
	private static int disabledCount;

	private ProxyAuthenticatorUtil()
	{
	}

	/**
	 * Removes the default authenticator until {@link #enableAuthenticators()} is called as
	 * many times.
	 */
	public static synchronized void disableAuthenticators()
	{
		if (disabledCount == 0)
		{
			saved = Authenticator.getDefault();
			Authenticator.setDefault(null);
		}
		disabledCount++;
	}

	/**
	 * Puts back the authenticator removed by {@link #disableAuthenticators()}.
	 */
	public static synchronized void enableAuthenticators()
	{
		if (disabledCount == 0)
		{
			return;
		}
		disabledCount--;
		if (disabledCount == 0)
		{
			Authenticator.setDefault(saved);
			saved = null;
		}
	}
}

package com.ellelia.proxy;

/**
 * Holds the provider of the application's proxy settings (its proxy preferences).
 */
public final class AppProxySpecificsProvider
{
	private static ProxySpecificsProvider provider;

	private AppProxySpecificsProvider()
	{
	}

	public static synchronized void setProvider(ProxySpecificsProvider newProvider)
	{
		provider = newProvider;
	}

	public static synchronized ProxySpecificsProvider getProvider()
	{
		return provider;
	}

	/**
	 * The application's proxy settings, or null when there is no provider or no proxy is used.
	 */
	public static ProxySpecifics getProxySpecifics()
	{
		ProxySpecificsProvider p = getProvider();
		return p == null ? null : p.getProxySpecifics();
	}
}

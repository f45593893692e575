package com.ellelia.proxy;

/**
 * Gives the proxy settings in use.
 */
public interface ProxySpecificsProvider
{
	/**
	 * @return the settings, or null when no proxy is used
	 */
	public ProxySpecifics getProxySpecifics();
}

package com.ellelia.xml;

/**
 * Holds the SchemaLocationProvider of the application: where the schemas of namespaces are, and
 * which namespaces are not validated. The application sets it at start.
 */
public final class SchemaLocationProviderUtil
{
	private static SchemaLocationProvider provider = null;

	private SchemaLocationProviderUtil()
	{
	}


	/**
	 * @return the provider, or null when none was set
	 */
	public static synchronized SchemaLocationProvider getProvider()
	{
		return provider;
	}


	public static synchronized void setProvider(SchemaLocationProvider newProvider)
	{
		provider = newProvider;
	}
}

/*
 * Holds one set of proxy settings as plain mutable fields: a host and port for each protocol, a
 * bypass list, an auto-configuration script URL and optional credentials. Setters store values
 * exactly as given, nulls included, with no checks and no synchronization. ProxyUtil reads these
 * values to fill in the Java proxy system properties.
 */
package com.ellelia.proxy;

/**
 * The proxy settings in use: the proxy host and port for each protocol, the hosts that
 * bypass the proxy, an optional proxy auto-configuration script, and the credentials.
 * Ports are kept as text, as the user typed them.
 */
public class ProxySpecifics
{
	/**
	 * Created once, when the class loads; getInstance returns this same object every time, while
	 * the public constructor builds separate, independent settings.
	 */
	private static final ProxySpecifics INSTANCE = new ProxySpecifics();

	private String httpProxyHost;
	/**
	 * The port is kept as text, such as "8080", and passed on unparsed; null means no port was
	 * given.
	 */
	private String httpProxyPort;
	private String httpsProxyHost;
	private String httpsProxyPort;
	private String ftpProxyHost;
	private String ftpProxyPort;
	/**
	 * A list of bypass entries separated by semicolons, for example "*.internal;<local>".
	 */
	private String proxyOverride;
	/**
	 * When set and its script names a proxy, ProxyUtil uses that host and port for every protocol
	 * instead of the fields above.
	 */
	private String proxyAutoConfigURL;
	/**
	 * Defaults to false, so ProxyUtil ignores the user id and password until this is set.
	 */
	private boolean useProxyAuthentication;
	private String proxyUserId;
	private String proxyPassword;

	public ProxySpecifics()
	{
	}

	/**
	 * The shared instance that the application's proxy preferences fill in.
	 */
	public static ProxySpecifics getInstance()
	{
		return INSTANCE;
	}

	public String getHttpProxyHost()
	{
		return httpProxyHost;
	}

	public void setHttpProxyHost(String httpProxyHost)
	{
		this.httpProxyHost = httpProxyHost;
	}

	public String getHttpProxyPort()
	{
		return httpProxyPort;
	}

	public void setHttpProxyPort(String httpProxyPort)
	{
		this.httpProxyPort = httpProxyPort;
	}

	public String getHttpsProxyHost()
	{
		return httpsProxyHost;
	}

	public void setHttpsProxyHost(String httpsProxyHost)
	{
		this.httpsProxyHost = httpsProxyHost;
	}

	public String getHttpsProxyPort()
	{
		return httpsProxyPort;
	}

	public void setHttpsProxyPort(String httpsProxyPort)
	{
		this.httpsProxyPort = httpsProxyPort;
	}

	public String getFtpProxyHost()
	{
		return ftpProxyHost;
	}

	public void setFtpProxyHost(String ftpProxyHost)
	{
		this.ftpProxyHost = ftpProxyHost;
	}

	public String getFtpProxyPort()
	{
		return ftpProxyPort;
	}

	public void setFtpProxyPort(String ftpProxyPort)
	{
		this.ftpProxyPort = ftpProxyPort;
	}

	public String getProxyOverride()
	{
		return proxyOverride;
	}

	public void setProxyOverride(String proxyOverride)
	{
		this.proxyOverride = proxyOverride;
	}

	public String getProxyAutoConfigURL()
	{
		return proxyAutoConfigURL;
	}

	public void setProxyAutoConfigURL(String proxyAutoConfigURL)
	{
		this.proxyAutoConfigURL = proxyAutoConfigURL;
	}

	public boolean getUseProxyAuthentication()
	{
		return useProxyAuthentication;
	}

	public void setUseProxyAuthentication(boolean useProxyAuthentication)
	{
		this.useProxyAuthentication = useProxyAuthentication;
	}

	public String getProxyUserId()
	{
		return proxyUserId;
	}

	public void setProxyUserId(String proxyUserId)
	{
		this.proxyUserId = proxyUserId;
	}

	public String getProxyPassword()
	{
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword)
	{
		this.proxyPassword = proxyPassword;
	}

}

package com.ellelia.proxy;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * The operating system's proxy settings, read from the standard environment variables
 * (<code>http_proxy</code>, <code>https_proxy</code>, <code>ftp_proxy</code>,
 * <code>no_proxy</code> and <code>auto_proxy</code>, in lower or upper case).
 */
public final class SystemProxySettings
{
	private static final String NL_HTTP_PROXY = "http_proxy"; //$NON-NLS-1$
	private static final String NL_HTTPS_PROXY = "https_proxy"; //$NON-NLS-1$
	private static final String NL_FTP_PROXY = "ftp_proxy"; //$NON-NLS-1$
	private static final String NL_NO_PROXY = "no_proxy"; //$NON-NLS-1$
	private static final String NL_AUTO_PROXY = "auto_proxy"; //$NON-NLS-1$

	private static final SystemProxySettings INSTANCE = new SystemProxySettings();

	private boolean useProxy;
	private String httpHost;
	private String httpPort;
	private String httpsHost;
	private String httpsPort;
	private String ftpHost;
	private String ftpPort;
	private String override;
	private String autoConfigURL;

	private SystemProxySettings()
	{
		updateSystemProxySettings();
	}

	public static SystemProxySettings getInstance()
	{
		return INSTANCE;
	}

	private static String getVariable(Map<String, String> env, String name)
	{
		String value = env.get(name);
		if (value == null || value.trim().length() == 0)
		{
			value = env.get(name.toUpperCase());
		}
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}

	/* {host, port} of a proxy variable such as http://proxy:8080/ */
	private static String[] parse(String value)
	{
		if (value == null)
		{
			return new String[] {null, null};
		}
		String v = value.indexOf("://") < 0 ? "http://" + value : value; //$NON-NLS-1$ //$NON-NLS-2$
		try
		{
			URI uri = new URI(v);
			String port = uri.getPort() > 0 ? String.valueOf(uri.getPort()) : null;
			return new String[] {uri.getHost(), port};
		}
		catch (URISyntaxException e)
		{
			return new String[] {null, null};
		}
	}

	/**
	 * Reads the settings again.
	 */
	public synchronized void updateSystemProxySettings()
	{
		Map<String, String> env = System.getenv();
		String[] http = parse(getVariable(env, NL_HTTP_PROXY));
		String[] https = parse(getVariable(env, NL_HTTPS_PROXY));
		String[] ftp = parse(getVariable(env, NL_FTP_PROXY));
		httpHost = http[0];
		httpPort = http[1];
		httpsHost = https[0];
		httpsPort = https[1];
		ftpHost = ftp[0];
		ftpPort = ftp[1];
		String noProxy = getVariable(env, NL_NO_PROXY);
		// no_proxy separates hosts with commas; the override list uses semicolons
		override = noProxy == null ? null : noProxy.replace(',', ';').replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		autoConfigURL = getVariable(env, NL_AUTO_PROXY);
		useProxy = httpHost != null || httpsHost != null || ftpHost != null || autoConfigURL != null;
	}

	public synchronized boolean getUseProxy()
	{
		return useProxy;
	}

	/**
	 * True when HTTPS and FTP use the HTTP proxy (no proxy of their own is set).
	 */
	public synchronized boolean getUseSameSettings()
	{
		return httpHost != null && (httpsHost == null || (httpsHost.equals(httpHost)
				&& String.valueOf(httpsPort).equals(String.valueOf(httpPort))))
				&& (ftpHost == null || (ftpHost.equals(httpHost)
				&& String.valueOf(ftpPort).equals(String.valueOf(httpPort))));
	}

	public synchronized String getHttpHost()
	{
		return httpHost;
	}

	public synchronized String getHttpPort()
	{
		return httpPort;
	}

	public synchronized String getHttpsHost()
	{
		return httpsHost;
	}

	public synchronized String getHttpsPort()
	{
		return httpsPort;
	}

	public synchronized String getFtpHost()
	{
		return ftpHost;
	}

	public synchronized String getFtpPort()
	{
		return ftpPort;
	}

	/**
	 * The hosts that bypass the proxy, separated by semicolons, or null.
	 */
	public synchronized String getOverride()
	{
		return override;
	}

	/**
	 * The URL of the proxy auto-configuration script, or null.
	 */
	public synchronized String getAutoConfigURL()
	{
		return autoConfigURL;
	}
}

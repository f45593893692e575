package com.ellelia.proxy;

import com.ellelia.util.AppLogger;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Properties;

/**
 * Applies proxy settings to Java's networking through the standard proxy system properties,
 * globally or for one URL, honouring the list of hosts that bypass the proxy.
 */
public final class ProxyUtil
{
	private static final String NL_PROXY_SET = "proxySet"; //$NON-NLS-1$
	private static final String NL_PROXY_HOST = "proxyHost"; //$NON-NLS-1$
	private static final String NL_PROXY_PORT = "proxyPort"; //$NON-NLS-1$
	private static final String NL_HTTP_PROXY_HOST = "http.proxyHost"; //$NON-NLS-1$
	private static final String NL_HTTP_PROXY_PORT = "http.proxyPort"; //$NON-NLS-1$
	private static final String NL_HTTPS_PROXY_HOST = "https.proxyHost"; //$NON-NLS-1$
	private static final String NL_HTTPS_PROXY_PORT = "https.proxyPort"; //$NON-NLS-1$
	private static final String NL_FTP_PROXY_HOST = "ftp.proxyHost"; //$NON-NLS-1$
	private static final String NL_FTP_PROXY_PORT = "ftp.proxyPort"; //$NON-NLS-1$
	private static final String NL_NON_PROXY_HOSTS = "http.nonProxyHosts"; //$NON-NLS-1$
	private static final String NL_FTP_NON_PROXY_HOSTS = "ftp.nonProxyHosts"; //$NON-NLS-1$
	private static final String NL_PROXY_USER = "http.proxyUser"; //$NON-NLS-1$
	private static final String NL_PROXY_PASSWORD = "http.proxyPassword"; //$NON-NLS-1$
	private static final String NL_LOCAL = "<local>"; //$NON-NLS-1$
	private static final String NL_TRUE = "true"; //$NON-NLS-1$

	private static final String[] NL_KEYS = {NL_PROXY_SET, NL_PROXY_HOST, NL_PROXY_PORT,
		NL_HTTP_PROXY_HOST, NL_HTTP_PROXY_PORT, NL_HTTPS_PROXY_HOST, NL_HTTPS_PROXY_PORT,
		NL_FTP_PROXY_HOST, NL_FTP_PROXY_PORT, NL_NON_PROXY_HOSTS, NL_FTP_NON_PROXY_HOSTS,
		NL_PROXY_USER, NL_PROXY_PASSWORD};

	/* the settings last applied globally */
	private static ProxySpecifics current;

	private ProxyUtil()
	{
	}

	/**
	 * Applies <code>ps</code> to the whole program (the system properties); null removes
	 * the proxy.
	 */
	public static synchronized void applyProxyConfiguration(ProxySpecifics ps)
	{
		current = ps;
		Properties props = System.getProperties();
		clear(props);
		if (ps == null)
		{
			return;
		}
		String http = ps.getHttpProxyHost();
		String https = ps.getHttpsProxyHost();
		String ftp = ps.getFtpProxyHost();
		String[] pac = readAutoConfig(ps);
		if (pac != null)
		{
			http = https = ftp = pac[0];
		}
		if (!hasContent(http) && !hasContent(https) && !hasContent(ftp))
		{
			return;
		}
		props.put(NL_PROXY_SET, NL_TRUE);
		if (hasContent(http))
		{
			String port = pac != null ? pac[1] : ps.getHttpProxyPort();
			put(props, NL_PROXY_HOST, http);
			put(props, NL_PROXY_PORT, port);
			put(props, NL_HTTP_PROXY_HOST, http);
			put(props, NL_HTTP_PROXY_PORT, port);
		}
		if (hasContent(https))
		{
			put(props, NL_HTTPS_PROXY_HOST, https);
			put(props, NL_HTTPS_PROXY_PORT, pac != null ? pac[1] : ps.getHttpsProxyPort());
		}
		if (hasContent(ftp))
		{
			put(props, NL_FTP_PROXY_HOST, ftp);
			put(props, NL_FTP_PROXY_PORT, pac != null ? pac[1] : ps.getFtpProxyPort());
		}
		String nonProxy = toNonProxyHosts(ps.getProxyOverride());
		put(props, NL_NON_PROXY_HOSTS, nonProxy);
		put(props, NL_FTP_NON_PROXY_HOSTS, nonProxy);
		if (ps.getUseProxyAuthentication())
		{
			put(props, NL_PROXY_USER, ps.getProxyUserId());
			put(props, NL_PROXY_PASSWORD, ps.getProxyPassword());
		}
	}

	/**
	 * Sets the proxy of the application's settings for <code>url</code> in
	 * <code>props</code>: no proxy when the URL's host bypasses it.
	 * @return true when <code>props</code> changed (undo with
	 * {@link #resetProxyBypass(Properties)})
	 */
	public static synchronized boolean applyProxyConfiguration(URL url, Properties props)
	{
		if (url == null)
		{
			return false;
		}
		Properties wanted = getProxyConfiguration(url.toString());
		boolean changed = false;
		for (String key : NL_KEYS)
		{
			Object now = props.get(key);
			Object value = wanted.get(key);
			if (value == null ? now != null : !value.equals(now))
			{
				changed = true;
				if (value == null)
				{
					props.remove(key);
				}
				else
				{
					props.put(key, value);
				}
			}
		}
		return changed;
	}

	/**
	 * Puts back in <code>props</code> the proxy settings applied to the whole program.
	 */
	public static synchronized void resetProxyBypass(Properties props)
	{
		if (props == System.getProperties())
		{
			applyProxyConfiguration(current);
			return;
		}
		Properties global = System.getProperties();
		clear(props);
		for (String key : NL_KEYS)
		{
			Object value = global.get(key);
			if (value != null)
			{
				props.put(key, value);
			}
		}
	}

	/**
	 * Sets the proxy for <code>url</code> in the system properties.
	 * @return true when they changed; then call {@link #resetProxy()} afterwards
	 */
	public static boolean setProxy(URL url)
	{
		return applyProxyConfiguration(url, System.getProperties());
	}

	/**
	 * Puts back the proxy settings applied to the whole program.
	 */
	public static void resetProxy()
	{
		resetProxyBypass(System.getProperties());
	}

	/**
	 * The proxy properties for <code>url</code> from the application's proxy settings:
	 * empty when there is no proxy or the URL's host bypasses it; otherwise
	 * <code>proxySet</code>, the host and port keys, and the credentials when used.
	 */
	public static Properties getProxyConfiguration(String url)
	{
		Properties props = new Properties();
		ProxySpecifics ps = AppProxySpecificsProvider.getProxySpecifics();
		if (ps == null || url == null)
		{
			return props;
		}
		URL u;
		try
		{
			u = new URL(url);
		}
		catch (MalformedURLException e)
		{
			return props;
		}
		if (isBypassed(u, ps.getProxyOverride()))
		{
			return props;
		}
		String[] pac = readAutoConfig(ps);
		String httpHost = pac != null ? pac[0] : ps.getHttpProxyHost();
		String httpPort = pac != null ? pac[1] : ps.getHttpProxyPort();
		String httpsHost = pac != null ? pac[0] : ps.getHttpsProxyHost();
		String httpsPort = pac != null ? pac[1] : ps.getHttpsProxyPort();
		String protocol = u.getProtocol().toLowerCase(Locale.ENGLISH);
		String host = "https".equals(protocol) ? httpsHost : httpHost; //$NON-NLS-1$
		if (!hasContent(host))
		{
			return props;
		}
		props.put(NL_PROXY_SET, NL_TRUE);
		put(props, NL_PROXY_HOST, httpHost);
		put(props, NL_PROXY_PORT, httpPort);
		put(props, NL_HTTP_PROXY_HOST, httpHost);
		put(props, NL_HTTP_PROXY_PORT, httpPort);
		put(props, NL_HTTPS_PROXY_HOST, httpsHost);
		put(props, NL_HTTPS_PROXY_PORT, httpsPort);
		if (ps.getUseProxyAuthentication())
		{
			put(props, NL_PROXY_USER, ps.getProxyUserId());
			put(props, NL_PROXY_PASSWORD, ps.getProxyPassword());
		}
		return props;
	}

	/**
	 * True when <code>url</code> matches an entry of <code>override</code>, a list
	 * separated by semicolons. An entry is a host (with <code>*</code> wildcards), optionally
	 * with a scheme (<code>https://host</code>) and a port (<code>host:80</code>);
	 * <code>&lt;local&gt;</code> stands for this machine.
	 */
	public static boolean isBypassed(URL url, String override)
	{
		if (override == null || url == null || url.getHost() == null)
		{
			return false;
		}
		String host = url.getHost().toLowerCase(Locale.ENGLISH);
		String protocol = url.getProtocol().toLowerCase(Locale.ENGLISH);
		int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
		for (String entry : override.split(";")) //$NON-NLS-1$
		{
			String e = entry.trim().toLowerCase(Locale.ENGLISH);
			if (e.length() == 0)
			{
				continue;
			}
			if (NL_LOCAL.equals(e))
			{
				if (isLocal(host))
				{
					return true;
				}
				continue;
			}
			int scheme = e.indexOf("://"); //$NON-NLS-1$
			if (scheme >= 0)
			{
				if (!e.substring(0, scheme).equals(protocol))
				{
					continue;
				}
				e = e.substring(scheme + 3);
			}
			int slash = e.indexOf('/');
			if (slash >= 0)
			{
				e = e.substring(0, slash);
			}
			int colon = e.lastIndexOf(':');
			if (colon >= 0)
			{
				try
				{
					if (Integer.parseInt(e.substring(colon + 1)) != port)
					{
						continue;
					}
				}
				catch (NumberFormatException ex)
				{
					continue;
				}
				e = e.substring(0, colon);
			}
			if (wildcardMatch(e, host))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean isLocal(String host)
	{
		if ("localhost".equals(host) || host.startsWith("127.") || "::1".equals(host) || host.indexOf('.') < 0) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			return true;
		}
		try
		{
			InetAddress local = InetAddress.getLocalHost();
			return host.equalsIgnoreCase(local.getHostName())
					|| host.equalsIgnoreCase(local.getCanonicalHostName())
					|| host.equals(local.getHostAddress());
		}
		catch (UnknownHostException e)
		{
			return false;
		}
	}

	private static boolean wildcardMatch(String pattern, String text)
	{
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray())
		{
			if (c == '*')
			{
				regex.append(".*"); //$NON-NLS-1$
			}
			else
			{
				regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
			}
		}
		return text.matches(regex.toString());
	}

	/* {host, port} from the auto-configuration script of ps, or null */
	private static String[] readAutoConfig(ProxySpecifics ps)
	{
		if (!hasContent(ps.getProxyAutoConfigURL()))
		{
			return null;
		}
		try
		{
			ProxyConfigurationReader reader = new ProxyConfigurationReader(ps.getProxyAutoConfigURL());
			String host = reader.getProxyHost();
			return host == null ? null : new String[] {host, reader.getProxyPort()};
		}
		catch (FileNotFoundException e)
		{
			AppLogger.logException(e);
			return null;
		}
	}

	/* "a;*.b;<local>" to "a|*.b|localhost|127.*" */
	private static String toNonProxyHosts(String override)
	{
		if (!hasContent(override))
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String entry : override.split(";")) //$NON-NLS-1$
		{
			String e = entry.trim();
			int scheme = e.indexOf("://"); //$NON-NLS-1$
			if (scheme >= 0)
			{
				e = e.substring(scheme + 3);
			}
			int colon = e.lastIndexOf(':');
			if (colon >= 0)
			{
				e = e.substring(0, colon);
			}
			if (NL_LOCAL.equalsIgnoreCase(e))
			{
				e = "localhost|127.*"; //$NON-NLS-1$
			}
			if (e.length() > 0)
			{
				if (sb.length() > 0)
				{
					sb.append('|');
				}
				sb.append(e);
			}
		}
		return sb.toString();
	}

	private static void clear(Properties props)
	{
		for (String key : NL_KEYS)
		{
			props.remove(key);
		}
	}

	private static void put(Properties props, String key, String value)
	{
		if (value != null)
		{
			props.put(key, value);
		}
	}

	private static boolean hasContent(String s)
	{
		return s != null && s.trim().length() > 0;
	}
}

package com.ellelia.proxy;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a proxy auto-configuration (PAC) script. The proxy is taken from the first
 * <code>PROXY host:port</code> result the script names; a script that names none means a
 * direct connection.
 */
public class ProxyConfigurationReader
{
	private static final Pattern PROXY = Pattern.compile("PROXY\\s+([^\\s;:\"']+)(?::(\\d+))?"); //$NON-NLS-1$

	private final String script;

	/**
	 * Reads the script at <code>location</code> (a URL).
	 * @throws FileNotFoundException when the script cannot be found or read
	 */
	public ProxyConfigurationReader(String location) throws FileNotFoundException
	{
		URL url;
		try
		{
			url = new URL(location);
		}
		catch (MalformedURLException e)
		{
			throw new FileNotFoundException(location);
		}
		try
		{
			InputStream in = url.openStream();
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
				{
					out.write(buf, 0, n);
				}
				script = out.toString("ISO-8859-1"); //$NON-NLS-1$
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			FileNotFoundException fnfe = new FileNotFoundException(location);
			fnfe.initCause(e);
			throw fnfe;
		}
	}

	public String getScript()
	{
		return script;
	}

	/**
	 * The proxy host named by the script, or null for a direct connection.
	 */
	public String getProxyHost()
	{
		Matcher m = PROXY.matcher(script);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * The proxy port named by the script (80 when the script gives none), or null for a direct
	 * connection.
	 */
	public String getProxyPort()
	{
		Matcher m = PROXY.matcher(script);
		if (!m.find())
		{
			return null;
		}
		return m.group(2) != null ? m.group(2) : "80"; //$NON-NLS-1$
	}
}

package com.ellelia.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An HTTP connection whose response headers are given as text (an optional status line, then
 * one <code>Name: value</code> line each) instead of being read from the network.
 */
public abstract class CustomURLConnection extends HttpURLConnection
{
	private static final String NL_HTTP = "HTTP/"; //$NON-NLS-1$

	/* keys and values in order; the key of a status line is null */
	private final List<String> keys = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	protected CustomURLConnection(URL url, String headers)
	{
		super(url);
		parseHeaders(headers);
		connected = true;
	}

	private void parseHeaders(String headers)
	{
		if (headers == null)
		{
			return;
		}
		String[] lines = headers.split("\r\n|\n|\r"); //$NON-NLS-1$
		for (String line : lines)
		{
			if (line.length() == 0)
			{
				continue;
			}
			if (keys.isEmpty() && line.startsWith(NL_HTTP))
			{
				keys.add(null);
				values.add(line.trim());
				parseStatusLine(line.trim());
				continue;
			}
			int colon = line.indexOf(':');
			if (colon > 0)
			{
				keys.add(line.substring(0, colon).trim());
				values.add(line.substring(colon + 1).trim());
			}
		}
	}

	private void parseStatusLine(String line)
	{
		// Example: "HTTP/1.1 404 Not Found"
		String[] parts = line.split(" ", 3); //$NON-NLS-1$
		if (parts.length >= 2)
		{
			try
			{
				responseCode = Integer.parseInt(parts[1].trim());
			}
			catch (NumberFormatException e)
			{
				responseCode = -1;
			}
			responseMessage = parts.length > 2 ? parts[2] : null;
		}
	}

	/**
	 * The value of the header <code>name</code> (ignoring case) in the header text
	 * <code>headers</code>, or null.
	 */
	public static String getHeaderField(String name, String headers)
	{
		if (name == null || headers == null)
		{
			return null;
		}
		String[] lines = headers.split("\r\n|\n|\r"); //$NON-NLS-1$
		for (String line : lines)
		{
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
			{
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	@Override
	public int getResponseCode()
	{
		return responseCode;
	}

	@Override
	public String getResponseMessage()
	{
		return responseMessage;
	}

	@Override
	public String getHeaderFieldKey(int n)
	{
		return n >= 0 && n < keys.size() ? keys.get(n) : null;
	}

	@Override
	public String getHeaderField(int n)
	{
		return n >= 0 && n < values.size() ? values.get(n) : null;
	}

	@Override
	public String getHeaderField(String name)
	{
		if (name == null)
		{
			return keys.isEmpty() || keys.get(0) != null ? null : values.get(0);
		}
		// the last value given for a name counts
		for (int i = keys.size() - 1; i >= 0; i--)
		{
			if (name.equalsIgnoreCase(keys.get(i)))
			{
				return values.get(i);
			}
		}
		return null;
	}

	@Override
	public Map<String, List<String>> getHeaderFields()
	{
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		for (int i = 0; i < keys.size(); i++)
		{
			String key = keys.get(i);
			List<String> list = map.get(key);
			if (list == null)
			{
				list = new ArrayList<String>();
				map.put(key, list);
			}
			list.add(values.get(i));
		}
		return Collections.unmodifiableMap(map);
	}

	@Override
	public String getContentType()
	{
		return getHeaderField("Content-Type"); //$NON-NLS-1$
	}

	@Override
	public String getContentEncoding()
	{
		return getHeaderField("Content-Encoding"); //$NON-NLS-1$
	}

	@Override
	public int getContentLength()
	{
		String value = getHeaderField("Content-Length"); //$NON-NLS-1$
		if (value != null)
		{
			try
			{
				return Integer.parseInt(value.trim().toLowerCase(Locale.ENGLISH));
			}
			catch (NumberFormatException e)
			{
				// fall through
			}
		}
		return -1;
	}

	@Override
	public void connect() throws IOException
	{
		connected = true;
	}

	@Override
	public void disconnect()
	{
		connected = false;
	}

	@Override
	public boolean usingProxy()
	{
		return false;
	}
}

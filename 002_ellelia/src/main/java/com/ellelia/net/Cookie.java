package com.ellelia.net;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An HTTP cookie as set by a <code>Set-Cookie</code> or <code>Set-Cookie2</code> header:
 * name, value, domain, path, expiry and the secure flag.
 */
public class Cookie
{
	private static final String NL_DOMAIN = "domain";
	private static final String NL_PATH = "path";
	private static final String NL_EXPIRES = "expires";
	private static final String NL_MAX_AGE = "max-age";
	private static final String NL_SECURE = "secure";
	private static final String NL_VERSION = "version";

	/** Date formats of the expires attribute, most common first. */
	private static final String[] NL_DATE_FORMATS = {
		"EEE, dd MMM yyyy HH:mm:ss zzz", //$NON-NLS-1$
		"EEE, dd-MMM-yyyy HH:mm:ss zzz", //$NON-NLS-1$
		"EEE, dd-MMM-yy HH:mm:ss zzz", //$NON-NLS-1$
		"EEEE, dd-MMM-yy HH:mm:ss zzz", //$NON-NLS-1$
		"EEE MMM d HH:mm:ss yyyy" //$NON-NLS-1$
	};

	private String name;
	private String value;
	private String domain;
	private String path;
	/* null for a session cookie */
	private Date expires;
	private boolean secure;
	private int version;

	public Cookie(String name, String value, String domain, String path)
	{
		this.name = name;
		this.value = value;
		this.domain = domain;
		this.path = path;
	}

	/**
	 * Parses the value of a <code>Set-Cookie</code> header received from <code>url</code>.
	 * The domain defaults to the URL's host and the path to the URL's directory.
	 * @return the cookie, or null when <code>header</code> holds no name
	 */
	public static Cookie parse(URL url, String header)
	{
		if (header == null)
		{
			return null;
		}
		String[] parts = header.split(";");
		String first = parts[0].trim();
		int eq = first.indexOf('=');
		if (eq <= 0)
		{
			return null;
		}
		String defaultPath = "/";
		String host = null;
		if (url != null)
		{
			host = url.getHost();
			String p = url.getPath();
			int slash = p == null ? -1 : p.lastIndexOf('/');
			if (slash > 0)
			{
				defaultPath = p.substring(0, slash);
			}
		}
		Cookie cookie = new Cookie(first.substring(0, eq).trim(), unquote(first.substring(eq + 1).trim()),
				host, defaultPath);
		boolean maxAgeSet = false;
		for (int i = 1; i < parts.length; i++)
		{
			String part = parts[i].trim();
			if (part.length() == 0)
			{
				continue;
			}
			int e = part.indexOf('=');
			String key = (e < 0 ? part : part.substring(0, e)).trim().toLowerCase(Locale.ENGLISH);
			String val = e < 0 ? "" : unquote(part.substring(e + 1).trim());
			if (NL_DOMAIN.equals(key) && val.length() > 0)
			{
				cookie.domain = val;
			}
			else if (NL_PATH.equals(key) && val.length() > 0)
			{
				cookie.path = val;
			}
			else if (NL_SECURE.equals(key))
			{
				cookie.secure = true;
			}
			else if (NL_VERSION.equals(key))
			{
				try
				{
					cookie.version = Integer.parseInt(val);
				}
				catch (NumberFormatException ex)
				{
					// keep version 0
				}
			}
			else if (NL_MAX_AGE.equals(key))
			{
				try
				{
					long seconds = Long.parseLong(val);
					cookie.expires = new Date(System.currentTimeMillis() + seconds * 1000L);
					maxAgeSet = true;
				}
				catch (NumberFormatException ex)
				{
					// ignored: an unreadable max-age leaves the expiry as it is
				}
			}
			else if (NL_EXPIRES.equals(key) && !maxAgeSet)
			{
				cookie.expires = parseDate(val);
			}
		}
		return cookie;
	}

	private static String unquote(String s)
	{
		if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"')
		{
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	private static Date parseDate(String s)
	{
		for (String format : NL_DATE_FORMATS)
		{
			SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
			try
			{
				return f.parse(s);
			}
			catch (ParseException e)
			{
				// try the next format
			}
		}
		return null;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getPath()
	{
		return path;
	}

	public boolean isSecure()
	{
		return secure;
	}

	public int getVersion()
	{
		return version;
	}

	/**
	 * The expiry date, or null for a cookie that lasts for the session.
	 */
	public Date getExpires()
	{
		return expires;
	}

	/**
	 * True when the cookie's expiry date has passed.
	 * @param sessionEnded when true, a session cookie (one without expiry) counts as expired
	 */
	public boolean isExpired(boolean sessionEnded)
	{
		if (expires == null)
		{
			return sessionEnded;
		}
		return expires.getTime() <= System.currentTimeMillis();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(name).append('=').append(value);
		if (domain != null)
		{
			sb.append("; domain=").append(domain); //$NON-NLS-1$
		}
		if (path != null)
		{
			sb.append("; path=").append(path); //$NON-NLS-1$
		}
		if (secure)
		{
			sb.append("; secure"); //$NON-NLS-1$
		}
		return sb.toString();
	}
}

package com.ellelia.net;

import com.ellelia.util.LineProvider;

import java.net.MalformedURLException;

/**
 * A <code>PartialURL</code> found at a known line of a file.
 */
public class LinedPartialURL extends PartialURL
{
	/**
	 * @param urlStr the URL text
	 * @param line the line it was found at
	 * @throws MalformedURLException when <code>urlStr</code> is empty
	 */
	public LinedPartialURL(String urlStr, final int line) throws MalformedURLException
	{
		super(check(urlStr), new LineProvider()
		{
			@Override
			public int getLine()
			{
				return line;
			}
		});
	}

	private static String check(String urlStr) throws MalformedURLException
	{
		if (urlStr == null || urlStr.trim().length() == 0)
		{
			throw new MalformedURLException(String.valueOf(urlStr));
		}
		return urlStr.trim();
	}
}

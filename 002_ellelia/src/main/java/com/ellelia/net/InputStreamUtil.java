package com.ellelia.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads streams of a connection to their end.
 */
public final class InputStreamUtil
{
	private static final int BUFFER_SIZE = 8192;

	private InputStreamUtil()
	{
	}

	/**
	 * Reads <code>in</code> to its end.
	 * @param keepAlive true when the connection stays open for further requests; otherwise the
	 * stream is closed after reading
	 * @return the bytes read
	 */
	public static ByteArrayOutputStream readInputStream(InputStream in, boolean keepAlive)
		throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		readInputStream(out, in, keepAlive);
		return out;
	}

	/**
	 * Reads <code>in</code> to its end into <code>out</code>; with a null <code>out</code> the
	 * bytes are read and dropped.
	 * @param keepAlive true when the connection stays open for further requests; otherwise the
	 * stream is closed after reading
	 * @return <code>out</code>
	 */
	public static ByteArrayOutputStream readInputStream(ByteArrayOutputStream out, InputStream in,
		boolean keepAlive) throws IOException
	{
		if (in == null)
		{
			return out;
		}
		try
		{
			byte[] buf = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				if (out != null)
				{
					out.write(buf, 0, n);
				}
			}
		}
		finally
		{
			if (!keepAlive)
			{
				in.close();
			}
		}
		return out;
	}
}

package com.ellelia.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A connection over a response that has already been received: its header text and body
 * bytes are given, and nothing goes over the network.
 */
public class OpenedURLConnection extends CustomURLConnection
{
	private final byte[] data;

	/**
	 * @param data the body, or null for none
	 * @param headers the header text, see <code>CustomURLConnection</code>
	 */
	public OpenedURLConnection(URL url, byte[] data, String headers)
	{
		super(url, headers);
		this.data = data == null ? new byte[0] : data;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return new ByteArrayInputStream(data);
	}

	@Override
	public int getContentLength()
	{
		int length = super.getContentLength();
		return length >= 0 ? length : data.length;
	}
}

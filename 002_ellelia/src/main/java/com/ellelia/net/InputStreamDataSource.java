package com.ellelia.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * An activation data source over the bytes of a stream with a known content type (for
 * instance a received MIME message). The stream is read once, on first use, so the data
 * can be read any number of times.
 */
public class InputStreamDataSource implements DataSource
{
	private static final String NL_NAME = "InputStreamDataSource"; //$NON-NLS-1$

	private InputStream in;
	private byte[] bytes;
	private final String contentType;

	public InputStreamDataSource(InputStream in, String contentType)
	{
		this.in = in;
		this.contentType = contentType;
	}

	@Override
	public synchronized InputStream getInputStream() throws IOException
	{
		if (bytes == null)
		{
			bytes = in == null ? new byte[0] : InputStreamUtil.readInputStream(in, false).toByteArray();
			in = null;
		}
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * The data cannot be written.
	 */
	@Override
	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException(NL_NAME + ": read only"); //$NON-NLS-1$
	}

	@Override
	public String getContentType()
	{
		return contentType;
	}

	@Override
	public String getName()
	{
		return NL_NAME;
	}
}

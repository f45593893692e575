package com.ellelia.net;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.ArrayList;

/**
 * An input stream that copies every byte read to its log streams (for instance the traffic
 * view of a connection). When buffered, the bytes are gathered and written to the logs in
 * one piece by {@link #finish()}. <code>TimedOutputStream</code> logs are told when bytes
 * arrive.
 */
public class LoggingInputStream extends FilterInputStream
{
	protected List<OutputStream> logs = new ArrayList<OutputStream>();

	private final boolean useBuffer;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public LoggingInputStream(InputStream in)
	{
		this(in, false);
	}

	/**
	 * @param useBuffer when true, the bytes read are kept until {@link #finish()}
	 */
	public LoggingInputStream(InputStream in, boolean useBuffer)
	{
		super(in);
		this.useBuffer = useBuffer;
	}

	public void addLogStream(OutputStream log)
	{
		if (log != null && !logs.contains(log))
		{
			logs.add(log);
		}
	}

	public void removeLogs()
	{
		logs.clear();
	}

	@Override
	public int read() throws IOException
	{
		int c = super.read();
		if (c != -1)
		{
			markTimes();
			if (useBuffer)
			{
				buffer.write(c);
			}
			else
			{
				writeToLogs((char)c);
			}
		}
		return c;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = super.read(b, off, len);
		if (n > 0)
		{
			markTimes();
			if (useBuffer)
			{
				buffer.write(b, off, n);
			}
			else
			{
				writeToLogs(b, off, n);
			}
		}
		return n;
	}

	private void markTimes()
	{
		long now = System.currentTimeMillis();
		for (OutputStream os : logs)
		{
			if (os instanceof TimedOutputStream)
			{
				((TimedOutputStream)os).markBytes(now);
			}
		}
	}

	/**
	 * Writes the bytes gathered so far (when buffered) to the logs and flushes them.
	 */
	public void finish()
	{
		if (buffer.size() > 0)
		{
			byte[] bytes = buffer.toByteArray();
			buffer.reset();
			writeToLogs(bytes, 0, bytes.length);
		}
		for (OutputStream os : logs)
		{
			try
			{
				os.flush();
			}
			catch (IOException e)
			{
				Logger.getLogger().warn(e);
			}
		}
	}

	/**
	 * Copies bytes to every log. A log that fails is dropped.
	 */
	protected void writeToLogs(byte[] b, int off, int len)
	{
		for (Iterator<OutputStream> it = logs.iterator(); it.hasNext();)
		{
			OutputStream os = it.next();
			try
			{
				os.write(b, off, len);
			}
			catch (IOException e)
			{
				it.remove();
				Logger.getLogger().warn(e);
			}
		}
	}

	protected void writeToLogs(char c)
	{
		for (Iterator<OutputStream> it = logs.iterator(); it.hasNext();)
		{
			OutputStream os = it.next();
			try
			{
				os.write(c);
			}
			catch (IOException e)
			{
				it.remove();
				Logger.getLogger().warn(e);
			}
		}
	}

	@Override
	public void close() throws IOException
	{
		finish();
		super.close();
	}
}

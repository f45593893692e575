package com.ellelia.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An output stream that copies every byte written to its log streams (for instance the
 * traffic view of a connection). <code>TimedOutputStream</code> logs are told when bytes
 * go out; {@link #beginRequest()} and {@link #endRequest()} bracket one request.
 */
public class LoggingOutputStream extends FilterOutputStream
{
	protected List<OutputStream> logs = new ArrayList<OutputStream>();

	public LoggingOutputStream(OutputStream out)
	{
		super(out);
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

	/**
	 * Starts a request: the timed logs measure from its first byte.
	 */
	public void beginRequest()
	{
		for (OutputStream os : logs)
		{
			if (os instanceof TimedOutputStream)
			{
				((TimedOutputStream)os).setFirstByteTime(-1);
			}
		}
	}

	/**
	 * Ends a request: sends what is buffered, and flushes the logs.
	 */
	public void endRequest() throws IOException
	{
		out.flush();
		markTimes();
		for (OutputStream os : logs)
		{
			os.flush();
		}
	}

	@Override
	public void write(int b) throws IOException
	{
		out.write(b);
		markTimes();
		for (Iterator<OutputStream> it = logs.iterator(); it.hasNext();)
		{
			OutputStream os = it.next();
			try
			{
				os.write(b);
			}
			catch (IOException e)
			{
				it.remove();
				Logger.getLogger().warn(e);
			}
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
		markTimes();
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

	/**
	 * Writes <code>bytes</code> to the connection only, not to the logs (for a body that is
	 * logged in another form).
	 */
	public void writeToMainStreamOnly(byte[] bytes) throws IOException
	{
		out.write(bytes, 0, bytes.length);
		markTimes();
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
}

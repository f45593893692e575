package com.ellelia.net;

import java.io.ByteArrayOutputStream;

/**
 * A log stream that keeps the bytes of one message together with the times (in
 * milliseconds) its first and last bytes went over the wire. The times are -1 until set;
 * the logging streams of a connection set them as bytes pass.
 */
public class TimedOutputStream extends ByteArrayOutputStream
{
	private long firstByteTime = -1;
	private long lastByteTime = -1;

	public TimedOutputStream()
	{
	}

	public long getFirstByteTime()
	{
		return firstByteTime;
	}

	public void setFirstByteTime(long firstByteTime)
	{
		this.firstByteTime = firstByteTime;
	}

	public long getLastByteTime()
	{
		return lastByteTime;
	}

	public void setLastByteTime(long lastByteTime)
	{
		this.lastByteTime = lastByteTime;
	}

	/**
	 * Records that bytes passed at <code>time</code>: sets the first byte time if it is not
	 * set yet, and the last byte time.
	 */
	public void markBytes(long time)
	{
		if (firstByteTime == -1)
		{
			firstByteTime = time;
		}
		lastByteTime = time;
	}

	/**
	 * Drops the bytes and the times.
	 */
	@Override
	public synchronized void reset()
	{
		super.reset();
		firstByteTime = -1;
		lastByteTime = -1;
	}
}

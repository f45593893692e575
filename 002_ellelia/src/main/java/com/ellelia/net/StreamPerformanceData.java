package com.ellelia.net;

/**
 * The size of a message and the times (in milliseconds) its first and last bytes passed.
 */
public class StreamPerformanceData
{
	private long size;
	private long firstByteTime = -1;
	private long lastByteTime = -1;

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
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
	 * The time from the first to the last byte, or -1 when either time is unknown.
	 */
	public long getDuration()
	{
		if (firstByteTime == -1 || lastByteTime == -1)
		{
			return -1;
		}
		return lastByteTime - firstByteTime;
	}
}

/*
 * Keeps a running total of started items and a running mean of agent counts with its sample count,
 * so two instances can be merged as a weighted mean. It is saved and restored through a versioned
 * record, and its public methods lock the instance.
 */
package com.ellelia.simulator.output;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class ProfileStat
{
	private static final int		version = 1;
	
	protected int																					started;
	protected float																					avgAgentCount;
	protected int																					  samples;

	public ProfileStat()
	{
		reset();
	}

  public synchronized void addStarted(int count)
	{
		started += count;
	}
	
	public synchronized int getStarted()
	{
		return started;
	}

	public synchronized void appendAgentCount(int count)
	{
		// The old mean is weighted by its sample count, e.g. mean 4 over 2 samples plus 7 gives
		// (8+7)/3 = 5.
		avgAgentCount = (avgAgentCount * samples + count) / (samples+1);
		samples++;
	}
	
	public synchronized float getAvgAgentCount()
	{
		return avgAgentCount;
	}

	/**
	 * If reset is true, the other stats object is reset.
	 */
	public synchronized void merge(ProfileStat other, boolean reset)
	{
		// Both locks are held, so other cannot change or be reset between reading and clearing it.
		synchronized (other)
		{
			started += other.started;

			// Skipping this when both have no samples avoids 0/0; e.g. 2 samples at 3 and 1 at 6
			// give (6+6)/3 = 4.
			if (samples + other.samples > 0)
				avgAgentCount = (avgAgentCount * samples + other.avgAgentCount * other.samples) / (samples + other.samples);
			samples += other.samples;
			
			if (reset)
				other.reset();
		}
	}
	
	protected void reset()
	{
		started = 0;

		samples = 0;
		avgAgentCount = 0;
	}
	
	public synchronized void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		// Only version 1 is accepted, and fields are read in the order writeExternal writes them.
		int ver = in.readIntVersion();
		switch (ver)
		{
			case 1:
				started = in.readInt("started");
				
				avgAgentCount = in.readFloat("avgAgentCount");
				samples = in.readInt("samples");
				break;
			default:
				throw new UnsupportedVersion(ver);
		}
	}
		
	public synchronized void writeExternal(SerializationOutput out)
		throws IOException
	{
		out.writeIntVersion(version);
		
		out.writeInt(started, "started");
		
		out.writeFloat(avgAgentCount, "avgAgentCount");
		out.writeInt(samples, "samples");
	}
		
	public static ProfileStat readFrom(SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		ProfileStat output = null;
    
    in.startClass();
		String className = in.readClassName();
		
		try
		{
			// Requires a public no-argument constructor; any failure becomes an IOException with
			// only the message.
			output = (ProfileStat)Class.forName(className).newInstance();
		}
		catch(Exception e)
		{
			throw new IOException(e.getMessage());
		}
		
		output.readExternal(in);
    in.endClass();
	
		return output;
	}
		
	public void writeOn(SerializationOutput out) throws IOException
	{
    out.startClass(this);
		out.writeClassName();
    writeExternal(out);
    out.endClass();
	}


}

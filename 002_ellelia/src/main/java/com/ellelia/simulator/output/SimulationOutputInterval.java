package com.ellelia.simulator.output;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.raw.FileRawOutput;
import com.ellelia.simulator.output.raw.NullRawOutput;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.raw.RawOutputException;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.util.Iterator;

/**
 * A subset of the output of a simulation.
 * 
 */
public class SimulationOutputInterval
{

	private SimulationOutput output;

	private long[] intervalMs;

	public SimulationOutputInterval(SimulationOutput output, double[] intervalSec)
	{
		this.output = output;
		// Seconds are converted to milliseconds and truncated toward zero, e.g. {1.5, 3.0} gives
		// {1500, 3000}. Needs at least two elements.
		intervalMs = new long[]
		{ (long) (intervalSec[0] * 1000), (long) (intervalSec[1] * 1000) };
	}

	/**
	 * Gets the output that's the part that falls between the times specified.
	 * Times relative to the start of the test.
	 */
	public SimulationOutput getIntervalOutput() throws RawOutputException
	{
		FileSimulationOutput interval = new FileSimulationOutput(output.getID());
		interval.init();
		// Keep track of objects we create, in case they need cleanup
		Simulator sim = Simulator.instance();
		sim.getSimulationOutputManager().addManagedOutput(interval);

		/*
		 * What type of raw output do we have?
		 */
		RawOutput raw = output.getRawOutput();
		if (raw instanceof FileRawOutput)
		{
			RawOutput rawOutput = new FileRawOutput();
			rawOutput.init(interval);
			interval.setRawOutput(rawOutput);
		}
		else
		{
			interval.setRawOutput(new NullRawOutput());
		}

		// Collection times are relative to the test start; this absolute start turns them into
		// wall-clock times.
		long start = output.getDescriptor().getStartTime().getTime();
		long segmentStart = -1;
		long segmentStop = -1;

		Iterator iterator = raw.getClusterOutputIterator(1);
		if (iterator != null)
		{
			while (iterator.hasNext())
			{
				ClusterOutput clusterOutput = (ClusterOutput) iterator.next();
				long collectionTime = clusterOutput.getCollectionTime();
				// Both bounds are exclusive: a cluster collected exactly at 1500 or 3000 ms is
				// left out.
				if (collectionTime > intervalMs[0]
						&& collectionTime < intervalMs[1])
				{
					interval.merge(clusterOutput);
					// Also track the actual starting and ending times:
					if (segmentStart < 0)
					{
						// The first match sets both ends, so a single matching cluster gives a
						// zero-length segment.
						segmentStart = start
								+ clusterOutput.getCollectionTime();
						segmentStop = segmentStart;
					}
					else
					{
						segmentStop = start
								+ clusterOutput.getCollectionTime();
					}
				}
			}
		}
		else
		{
			final String NL_ERR = "No cluster output iterator.";
			Log.firewall(NL_ERR);
		}
		// Raw output is ended before the cache is filled, the same order as afterStop.
		interval.endRawOutput();
		interval.fillRawOutputCache("",
				ResourceBundleManager.getString("applying.metrics"));

		// Same config.
		interval.setViewConfiguration(output.getViewConfiguration());
		// Same start time and such:
		interval.setDescriptor(output.getDescriptor());
		// Stays -1 for both start and stop when no cluster falls inside the interval.
		interval.getDescriptor().setStartTime(segmentStart);
		interval.getDescriptor().setStopTime(segmentStop);
		interval.getDescriptor().reapplyMetrics(interval);

		return interval;
	}
}

package com.ellelia.simulator.output;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;

import java.util.Enumeration;

/**
 * Provides methods that would best not be part of the SimulationOutput, because
 * they are GUI related.
 * 
 */

public class SimulationOutputHelper
{

	private SimulationOutput _output;

	private class Initializable
	{
		boolean _initialized;

		private Initializable()
		{
			_initialized = false;
		}
	}
	private class InitializableBoolean
			extends Initializable
	{
		boolean _value;

		private InitializableBoolean()
		{
			_value = false;
		}
	}

	private InitializableBoolean _hasRunnableOutputPaths;

	public SimulationOutputHelper(SimulationOutput output)
	{
		_hasRunnableOutputPaths = new InitializableBoolean();
		_output = output;
	}

	/**
	 * Returns true if all of the outputs in this simulation output are
	 * common test outputs with a runnable output path. The result is computed
	 * once and cached.
	 * @return true if all of the outputs have valid runnable output paths.
	 */
	public boolean hasRunnableOutputPaths()
	{
		// The flag is set before the outputs are checked. After the first call the answer is never
		// recomputed, even if the merged output changes later.
		if (!_hasRunnableOutputPaths._initialized)
		{
			// Starts as true, so an output with no runnable outputs reports true.
			_hasRunnableOutputPaths._value = true;
			_hasRunnableOutputPaths._initialized = true;
			MergedOutput merged = _output.getMergedOutput();
			ProfileOutput profileOutput = merged.merge(merged.getInstanceIDs(),
					merged.getProfileIDs());
			Enumeration<SimRunnableOutput> outputs = profileOutput.getOutputs();
			while (outputs.hasMoreElements())
			{
				SimRunnableOutput runnableOutput = outputs.nextElement();
				// Stops at the first output that is not a CommonTestOutput or has a null path.
				if (!(runnableOutput instanceof CommonTestOutput))
				{
					_hasRunnableOutputPaths._value = false;
					break;
				}
				CommonTestOutput commonOutput = (CommonTestOutput) runnableOutput;
				if (commonOutput.getPath() == null)
				{
					_hasRunnableOutputPaths._value = false;
					break;
				}
			}
		}
		return _hasRunnableOutputPaths._value;
	}
}

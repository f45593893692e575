package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathProvider;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.PathOutputFilter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Map;

/**
 * Filter for RawOutput based on settings configured in RawOutputFilter.
 *
 */
public class SingleOutputFilter extends RawOutputFilter
{
	private static final int VERSION = 1;

	private OutputFilter outputFilter;
	/**
	 * Maps the Integer numeric ids of SingleOutputs to their SimRunnableOutput.
	 * accept(SingleOutput, ...) requires an entry for every hit it is given.
	 */
	private Map reportMap;


	/**
	 * Constructor method.
	 *
	 * @param reportFilter The OutputFilter.
	 * @param reportMap The map of Integer = SimRunnableOutput.
	 */
	public SingleOutputFilter(OutputFilter reportFilter, Map reportMap)
	{
		this.outputFilter = reportFilter;
		this.reportMap = reportMap;
	}


	public boolean accept(SimRunnableOutput out, String instanceID, String profileID)
	{
		Object outID = out.getID();

		// An output with a null id cannot be matched by id, so it is rejected with
		// IllegalStateException instead of being filtered.
		if (outID == null)
		{
			throw new IllegalStateException();
		}

		// Instance and profile are checked first. The output id check runs only if both pass.
		if (accept(instanceID, profileID) && outputFilter.acceptOutputID(outID.toString()))
		{
			return true;
		}

		return false;
	}


	/**
	 * Determine if the give object matches filter settings.
	 *
	 * @param so The SingleOutput to be filtered.
	 * @param instanceID The instance id.
	 * @param profileID The profile id.
	 * @return true if acceptable.
	 */
	public boolean accept(SingleOutput so, String instanceID, String profileID)
	{
		// The hit's id is boxed to look up its runnable output. A missing entry, or an output with
		// a null id, throws below.
		SimRunnableOutput out = (SimRunnableOutput) reportMap.get(new Integer(so.getID()));
		Object outID = (out != null) ? out.getID() : null;

		if (outID == null)
		{
			throw new IllegalStateException();
		}

		boolean accept = accept(instanceID, profileID);
		if (accept)
		{
			// A path filter matches by path when the output provides a non-null one. Otherwise,
			// and for any other filter, matching falls back to the output id.
			if (outputFilter instanceof PathOutputFilter)
			{
				PathOutputFilter pathOutputFilter = (PathOutputFilter) outputFilter;
				if (out instanceof PathProvider)
				{
					Path path = ((PathProvider) out).getPath();
					if (path != null)
					{
						accept = pathOutputFilter.acceptOutputPath(path);
					}
					else // this Runnable should be filtered by ID
						accept = ((out != null) && outputFilter.acceptOutputID(outID.toString()));
				}
				else // this Runnable should be filtered by ID
					accept = ((out != null) && outputFilter.acceptOutputID(outID.toString()));
			}
			else // not a path filter
				accept = ((out != null) && outputFilter.acceptOutputID(outID.toString()));
		}

		return accept;
	}


	private boolean accept(String instanceID, String profileID)
	{
		if (acceptInstanceID(instanceID) && acceptProfileID(profileID))
		{
			return true;
		}

		return false;
	}


	public boolean acceptInstanceID(String instanceID)
	{
		return outputFilter.acceptInstanceID(instanceID);
	}


	public boolean acceptProfileID(String profileID)
	{
		return outputFilter.acceptProfileID(profileID);
	}


	public boolean acceptOutputID(String testID)
	{
		return outputFilter.acceptOutputID(testID);
	}


	/**
	 * @see com.ellelia.simulator.output.raw.RawOutputFilter#writeExternal(com.ellelia.util.SerializationOutput)
	 */
	public void writeExternal(SerializationOutput out) throws IOException
	{
		// Writes only this class's version: neither the base class version nor outputFilter or
		// reportMap. readExternal reads the same single field.
		out.writeIntVersion(VERSION);
	}


	/**
	 * @see com.ellelia.simulator.output.raw.RawOutputFilter#readExternal(com.ellelia.util.SerializationInput)
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int read = in.readIntVersion();

		switch (read)
		{
			case 1:
				break;
			default:
				throw new UnsupportedVersion(read);
		}
	}
}

package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A filter implementation on instance id, profile id and test id.
 *
 */
public abstract class RawOutputFilter implements ParasoftExternalizable, OutputFilter
{
	/**
	 * SingleOutputFilter overrides both externalization methods without calling these, so this
	 * base version is not written for it.
	 */
	private static final int version = 1;


	/**
	 * Filter accept method based on SimRunnableOutput.
	 *
	 * @param output the SimRunnableOutput
	 * @param instanceID the instance id
	 * @param profileID the profile id
	 * @return true if specified are accepted
	 */
	public abstract boolean accept(SimRunnableOutput output, String instanceID, String profileID);


	/**
	 * Filter accept method based on SingleOutput.
	 *
	 * @param single The SingleOutput.
	 * @param instanceID The instance id.
	 * @param profileID The profile id.
	 * @return a boolean.
	 */
	public abstract boolean accept(SingleOutput single, String instanceID, String profileID);


	/**
	 * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
	 */
	public void writeExternal(SerializationOutput out) throws IOException
	{
		// The base filter holds no state, so only the version is written.
		out.writeIntVersion(version);
	}


	/**
	 * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int read = in.readIntVersion();

		switch (read)
		{
			case 1:
				break;
			// Any version other than 1 is rejected.
			default:
				throw new UnsupportedVersion(read);
		}
	}


	/**
	 * Read a Filter from SerializationInput.
	 *
	 * @param in SerializationInput stream.
	 * @return RawOutputFilter
	 * @exception IOException if there is a problem during deserialization.
	 * @exception ClassNotFoundException if the class of the serialized object cannot be found.
	 */
	public static RawOutputFilter readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		RawOutputFilter rps = null;

		// Reads the class name written by writeOn and creates that subclass through its
		// no-argument constructor.
		in.startClass();

		String className = in.readClassName();

		try
		{
			Class clazz = Class.forName(className);
			rps = (RawOutputFilter)clazz.newInstance();
		}
		catch (Exception e)
		{
			// Reflection failures, including an unknown class, become IOException with the message
			// only.
			throw new IOException(e.getMessage());
		}

		rps.readExternal(in);

		in.endClass();

		return rps;
	}


	/**
	 * Write a RawOutputFilter to a SerializationOutput stream.
	 *
	 * @param out SerializationOutput.
	 * @exception IOException if there is an error during the write.
	 */
	public void writeOn(SerializationOutput out) throws IOException
	{
		out.startClass(this);
		// Must come before writeExternal, because readFrom needs the class name before the data.
		out.writeClassName();

		writeExternal(out);

		out.endClass();
	}
}

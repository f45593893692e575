package com.ellelia.simulator.output.raw;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Represents the configuration settings for a RawOutput.
 *
 */
public abstract class RawOutputConfiguration 
{
	/**
	 * Current format. readExternal also accepts the older versions 1, 2 and 3.
	 */
	private static final int version = 4;

	protected boolean createOutput = true;
	protected boolean recordIndividualHits = false;
	protected RunnableOutputConfig roConfig = new RunnableOutputConfig();

	/**
	 * Whether or not to record test results in current simulation.
	 *
	 * @return true if results should be recorded
	 */
	public boolean getCreateOutput()
	{
		return createOutput;
	}

	
	/**
	 * Set value controlling whether or not to record test results in current simulation.
	 *
	 * @param createOutput true if results should be recorded
	 */
	public void setCreateOutput(boolean createOutput)
	{
		this.createOutput = createOutput;
	}
	
	/**
	 * Whether or not this output should record individual test data.
	 *
	 * @return true if individual test data is to be recorded
	 */
	public boolean getRecordIndividualHits()
	{
		return recordIndividualHits;
	}

	
	/**
	 * Set whether or not this output should record individual test data.
	 *
	 * @param b true if individual test data is to be recorded
	 */
	public void setRecordIndividualHits(boolean b)
	{
		recordIndividualHits = b;
	}

	
	
	/**
	 * Return the RunnableOutputConfig.
	 *
	 * @return RunnableOutputConfig
	 */
	public RunnableOutputConfig getRunnableOutputConfig() {
		return roConfig;
	}

	
	
	/**
	 * Get the filter associated with this configuration.
	 *
	 * @return the filter
	 */
	public abstract RawOutputFilter getFilter();


	/**
	 * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
	 */
	public void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeIntVersion(version);

		// Write order must match the version 4 path in readExternal: the runnable config, then
		// recordIndividualHits, then createOutput.
		roConfig.writeOn(out);
		
		out.writeBoolean(recordIndividualHits, "recordIndividualHits");		

		out.writeBoolean(createOutput, "createOutput", true);
	}


	/**
	 * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int read = in.readIntVersion();

		switch (read)
		{
			// Version 1 holds only createOutput, which is read after the switch.
			case 1:
				break;
				
			case 4:
				// There is no break here. Cases 4, 3 and 2 fall through, so every version from 2
				// up also reads recordIndividualHits.
				roConfig = RunnableOutputConfig.readFrom(in);
				
			case 3: // old
				// Only version 3 stored the error limit as loose fields. Version 4 carries them
				// inside the runnable config.
				if (read == 3) {
					roConfig.setLimited(in.readBoolean("limitErrorDetails", true));
					// setLimitCountValue ignores zero or negative values, so such a stored limit
					// keeps the current count, 100 by default.
					roConfig.setLimitCountValue(in.readInt("errorLimit", 100));					
				}
				
			case 2:
			  	recordIndividualHits = in.readBoolean("recordIndividualHits");
				break;
				
			default:
				throw new UnsupportedVersion(read);
		}

		// Read for every accepted version, after the versioned fields.
		createOutput = in.readBoolean("createOutput", true);
	}


	/**
	 * Read a RawOutputConfiguration from SerializationInput.
	 *
	 * @param in SerializationInput stream
	 * @return RawOutputConfiguration
	 * @exception IOException if there is a problem during deserialization
	 * @exception ClassNotFoundException if the class of a serialized object cannot be found
	 */
	public static RawOutputConfiguration readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		RawOutputConfiguration rps = null;

		in.startClass();

		String className = in.readClassName();

		try
		{
			Class clazz = Class.forName(className);
			rps = (RawOutputConfiguration)clazz.newInstance();
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}

		rps.readExternal(in);

		in.endClass();

		return rps;
	}


	/**
	 * Write a RawOutputConfiguration to a SerializationOutput stream.
	 *
	 * @param out output stream
	 * @exception IOException if there is an error during the write
	 */
	public void writeOn(SerializationOutput out) throws IOException
	{
		out.startClass(this);
		out.writeClassName();

		writeExternal(out);

		out.endClass();
	}
}
